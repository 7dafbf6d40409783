/*
 * Tests ABCStringClient against a live ABCLibServer for anonymous echo calls, streaming replies,
 * exceptions thrown by the service and a slow service protected by a passkey. The last test uses a
 * server built by hand instead. freePort gives a loopback port that is free when asked, while the
 * other two tests use fixed ports. In the last test the server side is built directly from
 * KeyBroker, RequestInputStream and ResponseOutputStream, so the test can watch what the client
 * does on the socket after it gets its answer.
 */
package eu.belbetra.libs.abclibs.stringwrapper.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.exceptions.TransferredException;
import eu.belbetra.libs.abclibs.components.common.KeyBroker;
import eu.belbetra.libs.abclibs.components.req.RequestInputStream;
import eu.belbetra.libs.abclibs.components.res.ResponseOutputStream;
import eu.belbetra.libs.abclibs.components.res.ResponseParams;
import eu.belbetra.libs.abclibs.server.ABCLibServer;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.libs.commons.util.misc.IOUtils;
import eu.belbetra.proj.foundation.impl.threadpool.ThreadPoolImpl;

import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class ABCStringClientTest {

	/**
	 * Binds port 0 so the system chooses a port, then closes the socket and returns the number for
	 * the server to bind.
	 */
	static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return ss.getLocalPort();
		}
	}

	/** L1: anonymous calls, plain and compressed, string and streaming replies, a transferred exception */
	@Test(timeout = 20000)
	public void anonymousRoundTrip() throws Exception {
		int port = freePort();
		ThreadPoolImpl tp = new ThreadPoolImpl();
		ABCLibServer srv = new ABCLibServer("127.0.0.1", port, tp.getRawPool());
		srv.registerService("echo", new ABCStringService() {
			@Override
			public String answer(String... args) throws Exception {
				// A call with no arguments becomes a service failure, which reaches the client as
				// a TransferredException.
				if (args.length == 0) {
					throw new IllegalStateException("no arguments");
				}
				// The echo joins the arguments with '|', so call("a", big) answers "a|" followed
				// by big.
				return String.join("|", args);
			}
		}, null);
		srv.open();
		try {
			ABCStringClient c = new ABCStringClient("127.0.0.1", port, "echo", 5);
			// 65536 UTF-8 bytes: spans two 64 KB chunks with the length before it, and the streaming
			// Reader's 8 KB reads end exactly at the end chunk
			String big = "àè0123456789ab".repeat(4096);
			assertEquals("a|" + big, c.call("a", big));
			// In this overload the first argument is the compression flag, not a string to echo.
			assertEquals(big + "|b", c.call(true, big, "b"));

			// callForStreaming hands back a Reader over the reply instead of a String; reading
			// until -1 gathers the whole reply.
			Reader r = c.callForStreaming(true, big);
			StringBuilder got = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = r.read(buf)) != -1;) {
				got.append(buf, 0, n);
			}
			assertEquals(big, got.toString());

			// Plain and compressed calls with no arguments must both carry the service's exception
			// class and message across.
			for (boolean compress : new boolean[] { false, true }) {
				try {
					c.call(compress);
					fail("exception expected");
				} catch (TransferredException e) {
					// getOriginalClass gives the class name from the service side, and the message
					// puts that name in brackets before the original text.
					assertEquals("java.lang.IllegalStateException", e.getOriginalClass());
					assertEquals("Original exception: [java.lang.IllegalStateException] no arguments", e.getMessage());
				}
			}
		} finally {
			srv.close();
			tp.close();
		}
	}

	/** the timeout given with a passkey holds */
	@Test(timeout = 20000)
	public void timeoutWithPasskey() throws Exception {
		ThreadPoolImpl tp = new ThreadPoolImpl();
		ABCLibServer srv = new ABCLibServer("127.0.0.1", 18242, tp.getRawPool());
		srv.registerService("slow", new ABCStringService() {
			@Override
			public String answer(String... args) throws Exception {
				// The 2500 ms sleep outlasts the client timeout of 1 given below, so no answer
				// comes in time.
				Thread.sleep(2500);
				return "done";
			}
		}, null, user -> "s3cret");
		srv.setErrorHandler(e -> { });
		srv.open();
		try {
			// The timeout is the fourth argument here, before the user and the passkey.
			new ABCStringClient("127.0.0.1", 18242, "slow", 1, "alice", "s3cret").call();
			fail("timeout expected");
		} catch (ABCLibException e) {
			// The timeout reaches the caller as an ABCLibException that wraps the socket's
			// SocketTimeoutException.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
		} finally {
			srv.close();
			tp.close();
		}
	}

	/** a call that got its answer ends its request and closes its connection */
	@Test(timeout = 20000)
	public void callClosesConnection() throws Exception {
		// The client call blocks until it is answered, so it runs on its own thread while this
		// thread acts as the server.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try (ServerSocket ss = new ServerSocket(18243, 1, InetAddress.getLoopbackAddress())) {
			Future<String> answer = ex.submit(() -> new ABCStringClient("127.0.0.1", 18243, "echo", 5).call("x"));
			Socket s = ss.accept();
			// Bounds the server-side reads, so a client that never closes makes the read fail
			// instead of hanging.
			s.setSoTimeout(5000);
			// The broker knows the service "echo" with no key, so the request stream accepts the
			// anonymous request.
			KeyBroker kb = new KeyBroker(2);
			kb.register("echo", null);
			RequestInputStream ris = new RequestInputStream(s.getInputStream(), kb);
			// The response is framed with the request's transaction parameters.
			OutputStream ros = new ResponseOutputStream(s.getOutputStream(), new ResponseParams(ris.getTrxParams(), false));
			// Skips the leading number the client writes before its argument, then echoes the
			// string back.
			IOUtils.readNumber(ris);
			IOUtils.writeString(IOUtils.readString(ris), ros);
			ros.flush();
			assertEquals("x", answer.get());
			// -1 from the request stream shows the client ended its request; -1 from the raw
			// socket stream shows it closed the connection.
			assertEquals(-1, ris.read());
			assertEquals(-1, s.getInputStream().read());
			s.close();
		} finally {
			// shutdownNow interrupts the client thread if it is still waiting.
			ex.shutdownNow();
		}
	}
}
