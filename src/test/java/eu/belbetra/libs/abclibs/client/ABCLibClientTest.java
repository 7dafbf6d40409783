package eu.belbetra.libs.abclibs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.server.ABCLibServer;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.libs.commons.util.misc.IOUtils;
import eu.belbetra.proj.foundation.impl.threadpool.ThreadPoolImpl;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ABCLibClientTest {

	private static String call(ABCLibClient client, boolean compress, String arg) throws Exception {
		CommHandler comm = client.call(compress, compress);
		IOUtils.writeNumber(1, comm.getWritingStream());
		IOUtils.writeString(arg, comm.getWritingStream());
		comm.getWritingStream().flush();
		return IOUtils.readString(comm.getReadingStream());
	}

	/** L2: the caller's AuthProvider gives the passkey; wrong passkey and unknown user are refused */
	@Test(timeout = 20000)
	public void authenticatedRoundTrip() throws Exception {
		int port;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = ss.getLocalPort();
		}
		ThreadPoolImpl tp = new ThreadPoolImpl();
		ABCLibServer srv = new ABCLibServer("127.0.0.1", port, tp.getRawPool());
		srv.registerService("vault", new ABCStringService() {
			@Override
			public String answer(String... args) {
				return "secret for " + args[0];
			}
		}, null, user -> "alice".equals(user) ? "s3cret" : null);
		srv.open();
		try {
			ABCLibClient alice = new ABCLibClient("127.0.0.1", port, "vault", "alice", "s3cret", 5);
			assertEquals("secret for x", call(alice, false, "x"));
			assertEquals("secret for " + "y".repeat(70000), call(alice, true, "y".repeat(70000)));

			String[][] refused = { { "alice", "wrong" }, { "bob", "s3cret" } };
			Class<?>[] causes = { AuthFailedException.class, UnknownServiceException.class };
			for (int i = 0; i < refused.length; i++) {
				try {
					call(new ABCLibClient("127.0.0.1", port, "vault", refused[i][0], refused[i][1], 5), false, "x");
					fail("refusal expected");
				} catch (TransmissionException e) {
					assertTrue(String.valueOf(e.getCause()), causes[i].isInstance(e.getCause()));
				}
			}
		} finally {
			srv.close();
			tp.close();
		}
	}
}
