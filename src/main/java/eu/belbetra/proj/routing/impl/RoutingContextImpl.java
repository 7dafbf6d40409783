/*
 * Compiles routing XML into routers, using the scripting service for rule conditions.
 */
package eu.belbetra.proj.routing.impl;

import eu.belbetra.proj.routing.service.Router;
import eu.belbetra.proj.routing.service.RoutingContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

public class RoutingContextImpl implements RoutingContext {
	private final APQScriptingContext scripter;
	
	public RoutingContextImpl(APQScriptingContext scripter) {
		this.scripter = scripter;
	}
	public Router compile(String xml) throws ScriptCompilationException {
		// Only an exact string match returns the shared empty router; any other spelling is
		// parsed.
		if (RoutingContext.EMPTY_RULE_XML.equals(xml))
			return EMPTY_RULE;
		return new RouterImpl(xml, scripter);
	}
}
