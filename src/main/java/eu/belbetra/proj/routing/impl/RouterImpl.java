/*
 * Router backed by a compiled ruleset. The XML is parsed and its Lua conditions are compiled once,
 * at construction. Both route queries delegate to that ruleset, which may return its own shared
 * precomputed set instead of the caller's.
 */
package eu.belbetra.proj.routing.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.routing.service.Router;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

import java.util.Set;

public class RouterImpl implements Router {
	private final Rules ruleset;
	private String xml;
	protected RouterImpl(String xml, APQScriptingContext scripter) throws ScriptCompilationException {
		this.xml = xml;
		this.ruleset = new Rules(xml, scripter);
	}
	public String getXml() {
		return xml;
	}
	public Set<String> getOutRoutes(Message message, Set<String> whereToAdd) {
		return ruleset.getRoutes(message, whereToAdd);
	}
	public Set<String> getErrorRoutes(Message message, Set<String> whereToAdd) {
		return ruleset.getErrorRoutes(message, whereToAdd);
	}
}
