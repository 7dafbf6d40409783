/*
 * Starts the TCP service server when the bundle starts and shuts it down when the bundle stops. On
 * start it reads the port from the tcp_comm_port system property, runs connections on the shared
 * ThreadPool, logs errors through APQLog and publishes the server as the ABCLibServiceRegistrar.
 */
package eu.belbetra.libs.abclibs;

import eu.belbetra.libs.abclibs.server.ABCLibServer;
import eu.belbetra.libs.abclibs.server.ABCLibServiceRegistrar;
import eu.belbetra.libs.abclibs.server.ErrorHandler;
import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.foundation.service.ThreadPool;

import org.osgi.framework.BundleActivator;

/**
 * Activates, or shuts down, the ABCLib services.
 * 
 */
public class Activator extends BaseActivator implements BundleActivator {
	private ABCLibServer abc;

	@Override
	protected void startBundle() throws Exception {
		APQLog.info("Starting ABCLib Services...");
		ThreadPool tp = getService(ThreadPool.class);

		// A missing property aborts startup with IllegalArgumentException, and a non-numeric value
		// makes parseInt throw NumberFormatException.
		String sPort = System.getProperty("tcp_comm_port");
		if (sPort != null) {
			int port = Integer.parseInt(sPort);
			// The pool is passed in from outside, so close() on the server leaves it running.
			abc = new ABCLibServer(port, tp.getRawPool());
			abc.setErrorHandler(new ErrorHandler() {
				@Override
				public void handleError(Exception e) {
					APQLog.error(e);
				}
			});
			abc.open();
			registerService(ABCLibServiceRegistrar.class, abc);
			APQLog.info("Services started.");
		} else {
			throw new IllegalArgumentException("Wrong parameter tcp.comm.port in config.dic");
		}
	}

	@Override
	protected void stopBundle() {
		APQLog.info("Stopping ABCLib Services...");
		if (abc != null) {
			abc.close();
			// Clearing the field makes a repeated stop only log.
			abc = null;
		}
		APQLog.info("Services stopped.");
	}
}
