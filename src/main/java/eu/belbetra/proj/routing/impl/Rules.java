package eu.belbetra.proj.routing.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * a ordered list of {@link Rule}s, each returning a set of routes
 */
public class Rules {
	/** sub-documents of the ruleset; the rule nodes are built into {@link Rule}s */
	private static final XPaths XP_SUB_XMLS = XPaths.compile(
		"/rules/var",
		"/rule/var",
		"/rules/rule",
		"/rule"
	);
	/**
	 * direct and error outlets, applied regardless of any rule condition
	 */
	private static final XPaths XP_UNCONDITIONAL = XPaths.compile(
		"/rule/direct",
		"/rules/direct",
		"/rule/error",
		"/rules/error"
	);
	private final Rule[] rules;
	private List<Outlet> directs;
	private List<Outlet> errors;
	private Set<String> premadeDirects;
	private Set<String> premadeErrors;
	private boolean isDirectsPrecomputed;
	private boolean isErrorsPrecomputed;
	
	public Rules(String xml, APQScriptingContext scripter) throws ScriptCompilationException {
		// build all rules
		List<String>[] subXmls = XP_SUB_XMLS.getSubnodes(xml);
		List<Rule> rulez = new ArrayList<Rule>();
		// Rules under /rules come before a root /rule; this is their evaluation order.
		for (String x : subXmls[2]) { // those ones should parse to rules
			rulez.add(new Rule(x, scripter));
		}
		for (String x : subXmls[3]) {
			rulez.add(new Rule(x, scripter));
		}
		rules = rulez.toArray(new Rule[rulez.size()]);
		
		// and then the unconditional ones
		List<String>[] unconditional = XP_UNCONDITIONAL.getValues(xml);
		// Outlets of a root rule come before those under /rules.
		directs = list2outlets(unconditional[0], unconditional[1]);
		errors = list2outlets(unconditional[2], unconditional[3]);

		// optimization: if all directs are constants, pre-build once for all
		isDirectsPrecomputed = true;
		for (Outlet outlet : directs) {
			if (outlet instanceof VariableOutlet) {
				isDirectsPrecomputed = false;
				break;
			}
		}
		// Rule results differ per message, so directs are prebuilt only when there are no rules.
		// Example: <rules><direct>a</direct><direct>b</direct></rules> always yields {a, b}.
		isDirectsPrecomputed &= rulez.isEmpty();
		if (isDirectsPrecomputed) {
			premadeDirects = new THashSet<String>();
			for (Outlet outlet : directs) {
				premadeDirects.add(outlet.getValue(null));
			}
			// Once prebuilt, directs is null, so getRoutes must test the flag before iterating it.
			directs = null;
		}
		// and the same thing for errors (this time even if rules are there)
		isErrorsPrecomputed = true;
		for (Outlet outlet : errors) {
			if (outlet instanceof VariableOutlet) {
				isErrorsPrecomputed = false;
				break;
			}
		}
		// Rules never add error routes, so errors can be prebuilt even when rules exist.
		if (isErrorsPrecomputed) {
			premadeErrors = new THashSet<String>();
			for (Outlet outlet : errors) {
				premadeErrors.add(outlet.getValue(null));
			}
			errors = null;
		}
	}
	
	/**
	 * compute all matching rules
	 * @param message the message to compute forwarding for
	 * @param addTo a collection where we are autorized to add routes (may be a hash or a tree). Routes may be cleared before adding.
	 */
	public synchronized Set<String> getRoutes(Message message, Set<String> addTo) {
		// A null message yields an immutable empty set, even when prebuilt routes exist.
		if (message == null)
			return Collections.emptySet();
		// there are no rules: directly by direct parts
		if (isDirectsPrecomputed) {
			// The shared prebuilt set is returned itself, not copied into addTo; callers must not
			// modify it.
			return premadeDirects;
		}
		// Anything the caller had put in addTo is discarded.
		addTo.clear();
		for (Outlet outlet : directs) {
			addTo.add(outlet.getValue(message.getPayload()));
		}
		for (Rule rule : rules) {
			rule.getRoutes(message, message.getPayload(), addTo);
		}
		return addTo;
	}
	public synchronized Set<String> getErrorRoutes(Message message, Set<String> addTo) {
		if (message == null)
			return Collections.emptySet();
		// precomputed when no error outlet uses a variable
		if (premadeErrors != null)
			return premadeErrors;
		addTo.clear();
		for (Outlet outlet : errors) {
			addTo.add(outlet.getValue(message.getPayload()));
		}
		return addTo;
	}
	
	/**
	 * Lists are concatenated in argument order; empty lists add nothing.
	 */
	protected static List<Outlet> list2outlets(List<String>...lists) {		
		List<Outlet> ret = new ArrayList<Outlet>();
		for (List<String> list : lists) {
			for (String out : list) {
				// "$dest" becomes a variable outlet reading "dest" from the payload; anything else
				// is a literal route.
				if (out.startsWith("$")) {
					ret.add(new VariableOutlet(out.substring(1)));
				} else {
					ret.add(new ConstantOutlet(out));
				}
			}			
		}
		return ret;
	}
}
