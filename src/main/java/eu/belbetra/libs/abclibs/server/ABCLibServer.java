/*
 * Serves named services over TCP. One acceptor thread accepts connections on a socket bound in the
 * constructor and hands each one to the executor as a Servant. The Servant reads the request
 * header using the shared KeyBroker, answers auth, unknown-service and version failures with an
 * error code, and otherwise runs the named service with a CommHandler over the connection's
 * streams. Lookups and registrations lock the same instance, so the service map, the handler map
 * and the broker change together. Call open() after construction and close() to stop.
 */
package eu.belbetra.libs.abclibs.server;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.components.common.ExceptionTransferOutputStream;
import eu.belbetra.libs.abclibs.components.common.KeyBroker;
import eu.belbetra.libs.abclibs.components.common.Srv2CliResponseType;
import eu.belbetra.libs.abclibs.components.req.RequestInputStream;
import eu.belbetra.libs.abclibs.components.res.ResponseOutputStream;
import eu.belbetra.libs.abclibs.components.res.ResponseParams;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.exceptions.WrongVersionException;

import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ABCLibServer implements ABCLibServiceRegistrar {

	/**
	 * The thread, which accepts incoming connections.
	 */
	private final class Worker extends Thread {
		/**
		 * Volatile so that terminate(), called from another thread, is seen by the accept loop.
		 */
		private volatile boolean terminated;

		public Worker() {
			terminated = false;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("ABCLib connection acceptor");
			while (!terminated) {
				Socket s = null;
				try {
					// The one-second socket timeout wakes accept so the flag is rechecked; a
					// timeout just loops again.
					s = serverSocket.accept();
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					// Closing the socket in terminate() makes accept throw; the flag is already
					// set, so that expected exception is not printed.
					if (!terminated)
						e.printStackTrace();
					return;
				}
				// The Servant owns the socket from here and closes it.
				threadPool.execute(new Servant(s));
			}
		}

		public void terminate() {
			terminated = true;
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private final class Servant implements Runnable {
		private final Socket s;

		public Servant(Socket s) {
			this.s = s;
		}

		public void run() {
			Thread.currentThread().setName("ABCLib connection servant");
			// Until the service is looked up, failures go to the server-wide errHandler.
			ErrorHandler handler = null; // the service's own, once the service is known
			try {
				final InputStream is = s.getInputStream();
				final OutputStream rawStream = s.getOutputStream();
				final RequestInputStream ris;
				final ExceptionTransferOutputStream ros;
				try {
					ris = new RequestInputStream(is, keyBroker);
					ResponseParams resp = new ResponseParams(ris.getTrxParams(), true);
					ros = new ResponseOutputStream(rawStream, resp);
				} catch (AuthFailedException afe) {
					// The service is never called; the code goes straight onto the raw stream, and
					// closing that stream also closes the socket.
					rawStream.write(Srv2CliResponseType.ERR_AUTH_FAILED.getCode());
					rawStream.close();
					return;
				} catch (UnknownServiceException use) {
					rawStream.write(Srv2CliResponseType.ERR_UNKNOWN_SERVICE.getCode());
					rawStream.close();
					return;
				} catch (WrongVersionException wve) {
					rawStream.write(Srv2CliResponseType.ERR_INVALID_VERSION.getCode());
					rawStream.close();
					return;
				}
				ABCLibService service;
				// Same monitor as the register methods, so both values come from one registration.
				synchronized (ABCLibServer.this) {
					service = services.get(ris.getTrxParams().getService());
					handler = errHandlers.get(ris.getTrxParams().getService());
				}
				// If the name has no entry now, service is null and the resulting
				// NullPointerException is reported by the catch below.
				service.implementation(new CommHandler() {

					@Override
					public ExceptionTransferOutputStream getWritingStream() {
						return ros;
					}

					@Override
					public InputStream getReadingStream() {
						return ris;
					}

					@Override
					public void close() throws TransmissionException {
						// Closes the response stream first, then the socket; an IOException
						// becomes a TransmissionException.
						try {
							ros.close();
							s.close();
						} catch (IOException e) {
							throw new TransmissionException(e);
						}
					}

					@Override
					public void signalError(String msg, Throwable e) throws TransmissionException {
						// Only closes the socket; msg and e are not sent or logged here.
						try {
							s.close();
						} catch (IOException e1) {
							throw new TransmissionException(e1);
						}
					}
				});
			} catch (Exception e) {
				// Any failure, including one thrown by the service, closes the socket before it is
				// reported to the service's handler or the fallback.
				try {
					s.close();
				} catch (IOException e1) {
				}
				(handler != null ? handler : errHandler).handleError(e);
			}
		}
	}

	private final Worker thread;
	private final ExecutorService threadPool;

	/**
	 * Whether the thread pool is given as a parameter from outside or it's
	 * created internally
	 * */
	private final boolean externalPool;

	private final Map<String, ABCLibService> services = new THashMap<>();
	private final Map<String, ErrorHandler> errHandlers = new THashMap<>();
	/**
	 * Each RequestInputStream uses this broker; registration keeps it in step with the two maps.
	 */
	private final KeyBroker keyBroker = new KeyBroker(256);
	/**
	 * Fallback used before a service is known; prints stack traces unless setErrorHandler replaces
	 * it.
	 */
	private ErrorHandler errHandler;

	private final ServerSocket serverSocket = new ServerSocket();

	private ABCLibServer(final String host, final int port, final ExecutorService threadPool, final boolean externalPool)
			throws IOException {
		// The timeout is set before binding so the acceptor can poll the terminated flag.
		serverSocket.setSoTimeout(1000);
		InetSocketAddress isa = null;
		// A null host binds the port on the wildcard address.
		if (host != null) {
			isa = new InetSocketAddress(host, port);
		} else {
			isa = new InetSocketAddress(port);
		}

		serverSocket.bind(isa);
		thread = new Worker();
		this.threadPool = threadPool;
		this.externalPool = externalPool;
		errHandler = new ErrorHandler() {
			@Override
			public void handleError(Exception e) {
				e.printStackTrace();
			}
		};
	}

	public ABCLibServer(final int port, final ExecutorService threadPool) throws IOException {
		this(null, port, threadPool, true);
	}

	/**
	 * Creates its own cached pool, which close() shuts down.
	 */
	public ABCLibServer(final int port) throws IOException {
		this(null, port, Executors.newCachedThreadPool(), false);
	}

	public ABCLibServer(final String host, final int port, final ExecutorService threadPool) throws IOException {
		this(host, port, threadPool, true);
	}

	public ABCLibServer(final String host, final int port) throws IOException {
		this(host, port, Executors.newCachedThreadPool(), false);
	}

	public void setErrorHandler(final ErrorHandler errHandler) {
		this.errHandler = errHandler;
	}

	public void open() {
		// Only starts the acceptor; a second call throws IllegalThreadStateException from
		// Thread.start.
		thread.start();
	}

	public void close() {
		thread.terminate();
		// Only an internal pool is shut down; with an external pool, running servants finish on
		// their own.
		if (!externalPool) {
			threadPool.shutdownNow();
		}
	}

	@Override
	public synchronized void registerService(final String name, final ABCLibService service,
			final ErrorHandler errorHandler, final AuthProvider authProvider) {
		services.put(name, service);
		errHandlers.put(name, errorHandler);
		keyBroker.register(name, authProvider);
	}

	@Override
	public synchronized void registerService(final String name, final ABCLibService service,
			final ErrorHandler errorHandler) {
		services.put(name, service);
		errHandlers.put(name, errorHandler);
		// Same as the four-argument form, with no auth provider.
		keyBroker.register(name, null);
	}

	@Override
	public synchronized void unregisterService(final String name) {
		services.remove(name);
		errHandlers.remove(name);
		keyBroker.unregister(name);
	}

	/**
	 * Removes every registration; the socket and acceptor stay open.
	 */
	public synchronized void clearHooks() {
		services.clear();
		errHandlers.clear();
		keyBroker.clear();
	}
}
