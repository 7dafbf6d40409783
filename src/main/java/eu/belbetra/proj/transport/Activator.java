/*
 * Bundle lifecycle hooks: starting creates one TransportImpl and passes it to the inherited
 * registerService under the Transport interface, while stopping only writes log lines.
 */
package eu.belbetra.proj.transport;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.transport.impl.TransportImpl;
import eu.belbetra.proj.transport.service.Transport;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

	/*
	 * (non-Javadoc)
	 * @see eu.belbetra.libs.commons.osgi.BaseActivator#startBundle()
	 */
	@Override
	public void startBundle() {
		// Every start builds a new TransportImpl with an empty queue map, so queues from a prior
		// start are not carried over.
		APQLog.info("Starting service APQTransportLayer...");
		
		// Instantiation
		Transport transportService = new TransportImpl();
		// Service publication
		registerService(Transport.class, transportService);
		
		APQLog.info("Service started.");
	}
	
	/*
	 * (non-Javadoc)
	 * @see eu.belbetra.libs.commons.osgi.BaseActivator#stopBundle()
	 */
	@Override
	public void stopBundle() {
		APQLog.info("Stopping service APQTransportLayer...");
		
		APQLog.info("Service stopped.");
	}
}
