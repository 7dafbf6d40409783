/*
 * Wraps the JDK HttpServer. Each service name becomes the context path "/name", served through a
 * HandlerWrapper, and contexts can be added or removed while the server runs.
 */
package eu.belbetra.proj.webserver.impl;

import com.sun.net.httpserver.HttpServer;

import eu.belbetra.proj.webserver.service.Handler;
import eu.belbetra.proj.webserver.service.Server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

public class ServerImpl implements Server {

	private final HttpServer server;
	
	public ServerImpl(int port, Executor executor) throws IOException {
		// A backlog of 0 leaves the queue length to the system default.
		this.server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(executor);
		server.start();
	}

	@Override
	public void addHttpHandler(String service, Handler handler) {
		server.createContext("/" + service, new HandlerWrapper(handler, service));
	}

	@Override
	public void removeHandler(String service) {
		server.removeContext("/" + service);
	}

	@Override
	public void close() {
		// Waits at most one second for exchanges in progress before stopping.
		server.stop(1);
	}
	
}
