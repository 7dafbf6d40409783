/*
 * Starts one server process for the whole class and drives its Flow service through a string
 * client. Name-ascending order runs shutdown last, which it must be, since it ends the shared
 * server. Each test logs in again, so a later login replaces any earlier session.
 */
package eu.belbetra.flow.flowserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.exceptions.TransferredException;
import eu.belbetra.libs.abclibs.stringwrapper.client.ABCStringClient;
import eu.belbetra.libs.commons.util.dictserialization.DictSerializer;
import eu.belbetra.proj.foundation.ServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Flow service (and the querypoint service) of the started server; shutdown runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowServiceIT {

	private static ServerProcess server;
	private static ProcessHandle serverProc;
	private static ABCStringClient flow;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerProcess(17478, 17480);
		Set<ProcessHandle> before = ProcessHandle.current().children().collect(Collectors.toSet());
		server.start();
		// The server's process is the child that was not present before start; get() fails the
		// setup if no new child appeared.
		serverProc = ProcessHandle.current().children().filter(p -> !before.contains(p)).findFirst().get();
		flow = new ABCStringClient("127.0.0.1", server.tcpPort, "Flow");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Logs in with the arguments that, as sessionRules shows, open a new session even when another
	 * is open, ending the older one.
	 */
	private static String login() throws ABCLibException {
		return flow.call("auth", "3", "1");
	}

	private static void assertRefused(String... call) {
		try {
			// An AssertionError from fail is not an ABCLibException, so it escapes the catch and
			// fails the test.
			flow.call(call);
			fail("refused expected: " + call[0]);
		} catch (ABCLibException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("kicked off"));
		}
	}

	/** S10: version check, a second login refused until forced, the old session refused after it */
	@Test(timeout = 30000)
	public void sessionRules() throws Exception {
		assertEquals("1", flow.call("auth", "2", "1"));
		String first = login();
		// Without forcing, a login while a session is open answers "0", and the open session stays
		// valid.
		assertEquals("0", flow.call("auth", "3", "0"));
		assertEquals(null, flow.call("checkSession", first));
		String second = login();
		assertFalse(second.equals(first));
		assertRefused("checkSession", first);
		assertRefused("getDescriptions", first);
		assertTrue(flow.call("getDescriptions", second).contains("proc_0_signature"));
		flow.call("logOff", second);
		assertRefused("checkSession", second);
		assertFalse("0".equals(flow.call("auth", "3", "0")));
	}

	/** S10: the private helpers are no calls of the service: nothing written without a session */
	@Test(timeout = 30000)
	public void privateMethodsAreNotCalls() throws Exception {
		String sid = login();
		flow.call("installProcessor", sid, "Routing/DummyProcessor", "dummy");
		try {
			// Called with no session id; the server must report the method as missing rather than
			// run it.
			flow.call("putComment", "dummy", "unasked");
			fail("a private method answered");
		} catch (TransferredException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchMethodException"));
		}
		assertFalse(flow.call("getConfigurations", sid).contains("unasked"));
	}

	/** S6: a QueryResponder answers over the ABCLib service "querypoint" */
	@Test(timeout = 30000)
	public void querypoint() throws Exception {
		String sid = login();
		flow.call("installProcessor", sid, "Routing/QueryResponder", "resp");
		// The response config makes the responder answer "pong"; the querypoint client then names
		// the processor as the method.
		flow.call("setConfigs", sid, "resp", DictSerializer.toString(Collections.singletonMap("response", "pong")));
		flow.call("startProcessor", sid, "resp");
		ABCStringClient qp = new ABCStringClient("127.0.0.1", server.tcpPort, "querypoint");
		assertEquals("pong", qp.call("resp", "ping"));
		try {
			qp.call("nosuch", "ping");
			fail("unknown processor answered");
		} catch (TransferredException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("EntityNotFoundException"));
		}
	}

	/** S11: log files listed, read at the tail and at an offset (in KB), deleted; nothing outside logs/ */
	@Test(timeout = 30000)
	public void logFiles() throws Exception {
		StringBuilder sb = new StringBuilder();
		// 300 lines of 10 bytes each make a 3000-byte file, listed as 2.92 kb.
		for (int i = 0; i < 300; i++)
			sb.append(String.format("line %04d\n", i));
		String text = sb.toString();
		File old = new File(server.dir, "logs/old.log");
		Files.writeString(old.toPath(), text);

		String sid = login();
		Map<String, String> list = DictSerializer.toMap(flow.call("getLogFiles", sid));
		assertTrue(list.toString(), list.values().stream().anyMatch(v -> v.startsWith("belbetra")));
		String key = list.entrySet().stream().filter(e -> e.getValue().equals("old.log")).findFirst().get().getKey();
		assertEquals("2.92 kb", list.get(key.replace("file_", "size_")));

		// A 1 KB tail is the last 1024 bytes, from index 1976, behind the "D" prefix of a data
		// reply; getLog with both arguments 1 returns bytes 1024 to 2047.
		assertEquals("D" + text.substring(3000 - 1024), flow.call("getLastLog", sid, "old.log", "1"));
		assertEquals("D" + text.substring(1024, 2048), flow.call("getLog", sid, "old.log", "1", "1"));
		// A path leaving logs/ and a 2000 KB tail of a 3000-byte file both answer with an "E"
		// reply.
		assertTrue(flow.call("getLog", sid, "../conf/config.dic", "0", "1").startsWith("E"));
		assertTrue(flow.call("getLastLog", sid, "old.log", "2000").startsWith("E"));

		assertEquals("File deleted.", flow.call("delLogFile", sid, "old.log"));
		assertFalse(old.exists());
		assertFalse(flow.call("getLogFiles", sid).contains("old.log"));
	}

	/** S12: shutdown needs the session, then the server process ends */
	@Test(timeout = 60000)
	public void shutdown() throws Exception {
		String sid = login();
		assertRefused("shutdown", "nope");
		assertTrue(serverProc.isAlive());
		assertEquals(null, flow.call("shutdown", sid));
		// Waits up to 50 seconds, inside the 60-second test timeout, for the process to end.
		serverProc.onExit().get(50, TimeUnit.SECONDS);
		assertFalse(serverProc.isAlive());
	}
}
