package eu.belbetra.proj.routing.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.scripting.service.APQScript;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.Language;
import eu.belbetra.proj.scripting.service.Scope;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * body of a routing rule - we can have multiple rules per routing ruleset; tested in order, and all potentially matching are included
 */
public class Rule {
	/**
	 * Result indexes follow this order: 0 condition, 1 ifTrue, 2 ifFalse.
	 */
	private static final XPaths XP_PARSE_REST = XPaths.compile(
		"/rule/condition",
		"/rule/ifTrue",
		"/rule/ifFalse"
	);
	/**
	 * null value means no condition - such a rule yields no routes
	 */
	private final APQScript condition;
	private final List<Outlet> ifTrues;
	private final List<Outlet> ifFalses;
	protected Rule(String xml, APQScriptingContext scripter) throws ScriptCompilationException {
		List<String>[] parsed = XP_PARSE_REST.getValues(xml);
		if (!parsed[0].isEmpty()) {
			// Only the first condition node is compiled; any further ones are ignored.
			condition = scripter.compile(Language.LUA, Scope.CONDITION, parsed[0].get(0));
		} else {
			condition = null;
		}
		ifTrues = Rules.list2outlets(parsed[1]);
		ifFalses = Rules.list2outlets(parsed[2]);
	}
	/**
	 * Adds to tmpOutlets without clearing it, so routes from earlier rules are kept.
	 */
	protected void getRoutes(Message msg, Map<String, String> varMapping, Collection<String> tmpOutlets) {
		if (condition == null) {
			return;
		}
		try {
			// The condition must yield a Boolean; only ScriptRuntimeException is caught below, and
			// any other failure reaches the caller.
			Boolean res = (Boolean)condition.execute(msg);
			if (res) {
				// condition matches
				for (Outlet outlet : ifTrues) {
					tmpOutlets.add(outlet.getValue(varMapping));
				}
			} else {
				// condition does not match
				for (Outlet outlet : ifFalses) {
					tmpOutlets.add(outlet.getValue(varMapping));
				}
			}
		} catch (ScriptRuntimeException e) {
			// A failing condition adds no routes, and the remaining rules still run.
			APQLog.error("Executing routing rule", e);
		}
	}
}
