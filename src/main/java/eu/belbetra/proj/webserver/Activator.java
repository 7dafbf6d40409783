/*
 * Starts and stops the web server bundle. On start it reads the port and web root from system
 * properties, builds a server on the thread pool's executor, mounts a static file handler under
 * the "static" service name and registers the server as a service. The server is kept in a field
 * so stop can shut it down and drop the reference.
 */
package eu.belbetra.proj.webserver;

import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.foundation.service.ThreadPool;
import eu.belbetra.proj.webserver.impl.ServerImpl;
import eu.belbetra.proj.webserver.instance.FileHandler;
import eu.belbetra.proj.webserver.service.Server;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

	private Server srv;

	@Override
	protected void startBundle() throws NotProperlyConfiguredException, IOException {
		
		APQLog.info("Starting service APQWebServer...");
		// Init all required fields
		final ThreadPool tp = getService(ThreadPool.class);
		int port;
		try {
			// A missing or non-numeric property makes parseInt throw, and the fallback of -1 lets
			// the single check below reject it. Port 0 passes that check.
			port = Integer.parseInt(System.getProperty("http_comm_port"));
		} catch (Exception e) {
			port = -1;
		}
		if (port < 0) {
			APQLog.error("Invalid port configuration, cannot start server");
			throw new NotProperlyConfiguredException("APQHttpServerLib: misconfigured port");
		}
		// The root must be an existing, readable directory before any socket is opened.
		final File root = new File(System.getProperty("web_location"));
		if (!root.exists() || !root.isDirectory() || !root.canRead()) {
			APQLog.error("Invalid root configuration, cannot start server");
			throw new NotProperlyConfiguredException("APQHttpServerLib: misconfigured root");
		}

		// The server binds and starts in its constructor, so the handler is added to a server that
		// is already running.
		srv = new ServerImpl(port, tp.getRawPool());
		srv.addHttpHandler("static", new FileHandler(root));
		
		registerService(Server.class, srv);
		
		APQLog.info("Service started.");
	}
	
	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service APQWebServer...");
		// This guard covers a stop after startBundle threw before srv was assigned.
		if (srv != null) {
			srv.close();
			srv = null;
		}
		APQLog.info("Service stopped.");
	}

}
