/*
 * Drives a real ABCLibServer on the loopback interface with ABCLibClient calls. The helper call
 * writes a number and a string on the request stream of a CommHandler and reads one string back.
 * assertRefused expects such a call to fail with a TransmissionException whose cause is of a given
 * class. Each test builds its own thread pool and server, opens it, and closes the server and then
 * the pool in a finally block, so a failed assertion does not leave the port bound.
 */
package eu.belbetra.libs.abclibs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.server.ABCLibServer;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.libs.commons.util.misc.IOUtils;
import eu.belbetra.proj.foundation.impl.threadpool.ThreadPoolImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class ABCLibClientTest {

	/**
	 * Writes the number 1 and then the argument, and uses the same compress flag for both
	 * directions. The flush sends the request before the blocking read.
	 */
	private static String call(ABCLibClient client, boolean compress, String arg) throws Exception {
		CommHandler comm = client.call(compress, compress);
		IOUtils.writeNumber(1, comm.getWritingStream());
		IOUtils.writeString(arg, comm.getWritingStream());
		comm.getWritingStream().flush();
		return IOUtils.readString(comm.getReadingStream());
	}

	private static void assertRefused(ABCLibClient client, Class<?> cause) throws Exception {
		try {
			call(client, false, "x");
			fail("refusal expected");
		} catch (TransmissionException e) {
			// The cause's text becomes the failure message, so a refusal of the wrong kind shows
			// what was actually thrown.
			assertTrue(String.valueOf(e.getCause()), cause.isInstance(e.getCause()));
		}
	}

	/**
	 * L2: the caller's AuthProvider gives the passkey; wrong passkey, unknown user, anonymous caller
	 * and unknown service are refused, and so is a cached key once the passkey or registration changes
	 */
	@Test(timeout = 20000)
	public void authenticatedRoundTrip() throws Exception {
		int port;
		// Port 0 lets the system choose a free loopback port; the socket is released so the server
		// can bind that port.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = ss.getLocalPort();
		}
		ThreadPoolImpl tp = new ThreadPoolImpl();
		ABCLibServer srv = new ABCLibServer("127.0.0.1", port, tp.getRawPool());
		ABCStringService vault = new ABCStringService() {
			@Override
			public String answer(String... args) {
				return "secret for " + args[0];
			}
		};
		// A one-element array lets the lambda below, which may only capture effectively final
		// locals, see a passkey that the test changes later.
		String[] pass = { "s3cret" };
		// The last argument maps a user name to its passkey; null for any other name makes that
		// user unknown to the service.
		srv.registerService("vault", vault, null, user -> "alice".equals(user) ? pass[0] : null);
		srv.open();
		try {
			ABCLibClient alice = new ABCLibClient("127.0.0.1", port, "vault", "alice", "s3cret", 5);
			assertEquals("secret for x", call(alice, false, "x"));
			// A 70000-character argument, larger than 64 KB, is sent and answered with compression
			// on in both directions.
			assertEquals("secret for " + "y".repeat(70000), call(alice, true, "y".repeat(70000)));

			assertRefused(new ABCLibClient("127.0.0.1", port, "vault", "alice", "wrong", 5), AuthFailedException.class);
			// A user the provider doesn't know is refused as an unknown service, not as failed
			// authentication.
			assertRefused(new ABCLibClient("127.0.0.1", port, "vault", "bob", "s3cret", 5), UnknownServiceException.class);
			// The constructor without user and passkey calls anonymously, which a service with a
			// passkey provider refuses.
			assertRefused(new ABCLibClient("127.0.0.1", port, "vault", 5), AuthFailedException.class);
			assertRefused(new ABCLibClient("127.0.0.1", port, "nosuch", 5), UnknownServiceException.class);

			pass[0] = "n3w";
			// The same client object that succeeded above now fails, because the provider answers
			// a different passkey.
			assertRefused(alice, AuthFailedException.class);
			ABCLibClient alice2 = new ABCLibClient("127.0.0.1", port, "vault", "alice", "n3w", 5);
			assertEquals("secret for z", call(alice2, false, "z"));
			// Registering the name again without a provider replaces the service, and the client
			// that still authenticates is then refused as if the service were unknown.
			srv.registerService("vault", vault, null);
			assertRefused(alice2, UnknownServiceException.class);
		} finally {
			srv.close();
			tp.close();
		}
	}

	/** a service that fails closes the connection: the caller is not left waiting for its timeout */
	@Test(timeout = 20000)
	public void failedServiceClosesConnection() throws Exception {
		ThreadPoolImpl tp = new ThreadPoolImpl();
		ABCLibServer srv = new ABCLibServer("127.0.0.1", 18241, tp.getRawPool());
		// The service throws before it writes any answer.
		srv.registerService("broken", comm -> {
			throw new ABCLibException("broken");
		}, null);
		// Replaces the server's error handler with one that ignores the service's exception.
		srv.setErrorHandler(e -> { });
		srv.open();
		try {
			IOUtils.readString(new ABCLibClient("127.0.0.1", 18241, "broken", 3).call(false, false).getReadingStream());
			fail("no answer expected");
		} catch (IOException e) {
			// Any IOException passes except a read timeout, which would mean the connection stayed
			// open until the client gave up.
			assertFalse(String.valueOf(e), e instanceof SocketTimeoutException);
		} finally {
			srv.close();
			tp.close();
		}
	}
}
