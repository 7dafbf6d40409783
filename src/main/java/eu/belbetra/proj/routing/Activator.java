/*
 * Builds the routing service when the bundle starts: it fetches the scripting service, wraps it in
 * a routing context and registers that context under the RoutingContext interface. Stopping only
 * drops the held reference.
 */
package eu.belbetra.proj.routing;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.routing.impl.RoutingContextImpl;
import eu.belbetra.proj.routing.service.RoutingContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {
	
	private RoutingContext routingContext;
	
	@Override
	protected void startBundle() {
		APQLog.info("Starting service APQRouting...");
		
		APQScriptingContext sc = getService(APQScriptingContext.class);
		// Every router compiled later through this context shares this scripting service for its
		// Lua rule conditions.
		routingContext = new RoutingContextImpl(sc);
		
		registerService(RoutingContext.class, routingContext);
		
		APQLog.info("Service started.");
	}
	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service APQRouting...");
		routingContext = null;
		APQLog.info("Service stopped.");
	}
	
}
