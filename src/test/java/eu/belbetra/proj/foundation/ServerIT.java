/*
 * Starts the packaged server once for the class through ServerProcess, logs in to its Flow service
 * and loads CONFIG. CONFIG is a graph of processors whose messages end in the logger, which prints
 * them in the "LOGGER %s: %m" format. The tests then wait for those lines in the process output,
 * or query the server over HTTP and Flow. All tests share one server process, the Flow client and
 * the session id sid. The restart test logs in again after starting the server anew and stores the
 * new sid for the tests that follow.
 */
package eu.belbetra.proj.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.stringwrapper.client.ABCStringClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server as its users run it: configured over the Flow service, observed through its output,
 * its log files and HTTP.
 */
public class ServerIT {

	/**
	 * The routing rule escaped for use as an item text: every message goes to log, and a rule
	 * sends messages whose kind is tick to delay and all others to cd.
	 */
	private static final String RULE = "&lt;rules&gt;&lt;direct&gt;log&lt;/direct&gt;&lt;rule&gt;&lt;condition&gt;"
			+ "message.kind == \"tick\"&lt;/condition&gt;&lt;ifTrue&gt;delay&lt;/ifTrue&gt;&lt;ifFalse&gt;cd&lt;/ifFalse&gt;&lt;/rule&gt;&lt;/rules&gt;";
	private static final String TO_LOG = "&lt;rules&gt;&lt;direct&gt;log&lt;/direct&gt;&lt;/rules&gt;";

	private static ServerProcess server;
	private static ABCStringClient flow;
	private static String sid;

	/**
	 * Builds one Processor entity in the shape the server reads: the signature, the escaped
	 * routing rule and the started flag as props, and the given items as configs.
	 */
	private static String processor(String id, String signature, String rule, String configs) {
		return "<entity type=\"Processor\" id=\"" + id + "\"><props><item key=\"signature\">" + signature
				+ "</item><item key=\"routing.rule\">" + rule + "</item><item key=\"started\">1</item></props><configs>"
				+ configs + "</configs><attribs/></entity>";
	}

	private static String item(String key, String value) {
		return "<item key=\"" + key + "\">" + value + "</item>";
	}

	/**
	 * q forwards queries as messages to dyn, whose delay "=message.d" is read from each message's
	 * own d element; delaysEachMessageByItsOwnDelay depends on this.
	 */
	private static final String CONFIG = "<configuration>"
			+ processor("gen", "Time related/MessageGenerator", RULE, item("message_interval", "1000")
					+ item("message_content", "&lt;m&gt;&lt;kind&gt;tick&lt;/kind&gt;&lt;/m&gt;"))
			+ processor("other", "Time related/MessageGenerator", RULE, item("message_interval", "4000")
					+ item("message_content", "&lt;m&gt;&lt;kind&gt;other&lt;/kind&gt;&lt;/m&gt;"))
			+ processor("log", "Logging/Logger", "&lt;rules/&gt;", item("log_format", "LOGGER %s: %m"))
			+ processor("delay", "Time related/MessageDelay", TO_LOG, item("delay_millis", "300"))
			+ processor("cd", "Time related/Countdown", TO_LOG, item("timeout", "1"))
			+ processor("sched", "Time related/MessageScheduler", TO_LOG, item("schedule", "* * * * *")
					+ item("message", "&lt;cron/&gt;"))
			+ processor("resp", "Routing/QueryResponder", "&lt;rules/&gt;", item("response", "pong"))
			+ processor("q", "Routing/QueryToMessage", "&lt;rules&gt;&lt;direct&gt;dyn&lt;/direct&gt;&lt;/rules&gt;", "")
			+ processor("dyn", "Time related/MessageDelay", TO_LOG, item("delay_millis", "=message.d"))
			+ "</configuration>";

	@BeforeClass
	public static void startAndConfigure() throws Exception {
		server = new ServerProcess(17378, 17380);
		server.start();
		flow = new ABCStringClient("127.0.0.1", server.tcpPort, "Flow");
		// auth answers a session id, which every later Flow call passes as its first argument.
		sid = flow.call("auth", "3", "0");
		// The configuration must carry its own checksum, computed by withMac, or the server
		// refuses it, as refusesAConfigurationWithAFixedChecksum shows.
		flow.call("setConfigurations", sid, ServerProcess.withMac(CONFIG), "0");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + path).openConnection();
		// Any status other than 200 is returned as its number in text, so the tests compare
		// against "404".
		if (c.getResponseCode() != 200)
			return String.valueOf(c.getResponseCode());
		try (InputStream is = c.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void runsTheConfigurationAndRestoresItAfterARestart() throws Exception {
		// gen's tick reaches log directly and through the rule's delay branch; other is not a
		// tick, so it takes the ifFalse branch to cd and then on to log.
		server.waitForOutput("LOGGER gen: <m><kind>tick</kind></m>", 10000);
		server.waitForOutput("LOGGER delay: <m><kind>tick</kind></m>", 10000);
		server.waitForOutput("LOGGER cd: <m><kind>other</kind></m>", 10000);
		// The first file in the logs folder is read, where the server writes its registration and
		// configuration-load lines.
		String log = new String(Files.readAllBytes(new File(server.dir, "logs").listFiles()[0].toPath()));
		assertTrue(log, log.contains("Registered.") && log.contains("Server configuration has been loaded."));

		// out.log is appended across runs, and start records its current length, so waits after
		// the restart only see new output.
		server.stop();
		String out = server.output();
		assertTrue(out, out.contains("Removed APQFoundation."));
		server.start();
		sid = flow.call("auth", "3", "0");
		// Output after the restart shows the stored configuration was restored without being set
		// again.
		server.waitForOutput("LOGGER delay: ", 10000);
		// The "* * * * *" schedule fires once a minute, so this wait allows up to 70 s.
		server.waitForOutput("LOGGER sched: <cron/>", 70000);
		String cfg = flow.call("getConfigurations", sid);
		assertTrue(cfg, cfg.contains("id=\"sched\"") && cfg.contains("<item key=\"started\">1</item>"));

		File jar = new File(server.dir, "modules/Processors/belbetra-0.1-processors.jar");
		// Moving the processors jar's modification time forward makes the server register its
		// processors again.
		jar.setLastModified(jar.lastModified() + 1000);
		server.waitForOutput("[Processor Deployer Thread] Registering Base Processors...", 25000);
	}

	@Test
	public void reloadsTheLoggingSettingsWhenTheyChange() throws Exception {
		// Rewrites the dynamic configuration to log at DEBUG to stdout and to file; the server
		// sees the changed file and reloads it.
		server.write("conf/dynConfig.dic", "logging_level: [DEBUG]\nlogging_log_to_stdout: [1]\nlogging_log_to_file: [1]\n");
		server.waitForOutput("Dynamic Configurations reloaded", 25000);
		server.waitForOutput(" DEBUG [", 10000);
	}

	@Test
	public void servesStaticFilesAndQueriesOverHttp() throws Exception {
		// /static/ serves the index.html that ServerProcess copied into the web folder.
		assertTrue(get("/static/").contains("Belbetra server"));
		assertEquals("404", get("/static/missing.html"));
		// /querypoint/ followed by a processor id sends the query to that processor: resp answers
		// its configured response, and an unknown id gives 404.
		assertEquals("pong", get("/querypoint/resp?query=x"));
		assertEquals("404", get("/querypoint/nobody?query=x"));
		// cd accepts "setTimeout 2", and getTimeout then reports the new value.
		assertEquals("Ok", get("/querypoint/cd?query=setTimeout%202"));
		assertEquals("2", get("/querypoint/cd?query=getTimeout"));
	}

	@Test
	public void delaysEachMessageByItsOwnDelay() throws Exception {
		long start = System.currentTimeMillis();
		// The query is the URL-encoded message <m><d>1500</d></m>; q turns it into a message for
		// dyn, which delays it by that value.
		assertEquals("Ok.", get("/querypoint/q?query=%3Cm%3E%3Cd%3E1500%3C/d%3E%3C/m%3E"));
		server.waitForOutput("LOGGER dyn: <m><d>1500</d></m>", 10000);
		// At least 1500 ms must pass between sending the query and the logged line.
		assertTrue(System.currentTimeMillis() - start >= 1500);
	}

	@Test
	public void exportsLoadsAndMergesTheConfiguration() throws Exception {
		String exported = flow.call("getConfigurations", sid);
		// An export carries a mac attribute of hex digits ahead of its entities.
		assertTrue(exported, exported.matches("(?s)<configuration mac=\"[0-9a-f]+\">.*id=\"resp\".*"));
		try {
			// Changing one word after export breaks the checksum, so the server refuses the
			// configuration.
			flow.call("setConfigurations", sid, exported.replace("pong", "ping"), "0");
			fail("a changed configuration is refused");
		} catch (ABCLibException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Checksum verification failed."));
		}
		try {
			// The checksum is correct here, but the changed signature names no known processor.
			flow.call("setConfigurations", sid, ServerProcess.withMac(CONFIG.replace("Routing/QueryResponder", "Routing/Nothing")), "0");
			fail("unknown processors are refused");
		} catch (ABCLibException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Some of the processors are not available"));
		}
		String snippet = flow.call("getConfigSnippet", sid, "entity_0: [resp]");
		// The snippet holding resp is merged with a rename of resp to resp2, so the result holds
		// both the old entity and the renamed one.
		String merged = flow.call("mergeConfigurations", sid, snippet, "resp: [resp2]", "0");
		assertTrue(merged, merged.contains("id=\"resp2\"") && merged.contains("id=\"resp\""));
	}

	@Test
	public void countsAndResetsStatistics() throws Exception {
		server.waitForOutput("LOGGER gen:", 10000);
		// Statistics come back as "key: [value]" lines; after a logged tick the processed count is
		// no longer 0.
		String stats = flow.call("getStatistics", sid, "log");
		assertTrue(stats, stats.contains("msgProcessing: [1]") && !stats.contains("msgProcessing_processed: [0]"));
		flow.call("resetStatistics", sid, "log");
		stats = flow.call("getStatistics", sid, "log");
		// After the reset the count starts over, allowing up to two messages that arrive in
		// between.
		assertTrue(stats, stats.matches("(?s).*msgProcessing_processed: \\[[0-2]\\].*"));
	}

	@Test
	public void refusesAConfigurationWithAFixedChecksum() throws Exception {
		try {
			// A mac that is not the configuration's own checksum is refused in the same way as a
			// changed text.
			flow.call("setConfigurations", sid, CONFIG.replace("<configuration>", "<configuration mac=\"1717\">"), "0");
			fail("a configuration without its own checksum is refused");
		} catch (ABCLibException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Checksum verification failed."));
		}
	}
}
