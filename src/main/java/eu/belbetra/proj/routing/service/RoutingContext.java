/*
 * Service for turning routing XML into routers. The shared empty router routes nothing and ignores
 * the caller's buffer.
 */
package eu.belbetra.proj.routing.service;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

import java.util.Collections;
import java.util.Set;

public interface RoutingContext {
	String EMPTY_RULE_XML = "<rules/>";
	Router EMPTY_RULE = new Router() {
		public String getXml() {
			return EMPTY_RULE_XML;
		}
		public Set<String> getErrorRoutes(Message message, Set<String> whereToAdd) {
			// The result is immutable, so callers must not add to it.
			return Collections.emptySet();
		}
		public Set<String> getOutRoutes(Message message, Set<String> whereToAdd) {
			return Collections.emptySet();
		}
	};
	Router compile(String xml) throws ScriptCompilationException;
}
