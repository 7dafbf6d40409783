package eu.belbetra.proj.foundation;

import eu.belbetra.proj.configmanager.impl.ConfigurationManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test helper: runs the built server (target/belbetra-0.1.jar) the way its users do, with
 * {@code java -jar} in a working folder of its own that holds the project's conf/ (on the given
 * ports), web/ and the processors' bundle jar.
 */
public class ServerProcess {

	public final File dir;
	public final int tcpPort;
	public final int httpPort;
	private Process process;
	private int since;

	public ServerProcess(int tcpPort, int httpPort) throws IOException {
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		dir = Files.createTempDirectory("belbetra").toFile();
		for (String d : new String[] { "conf", "logs", "web", "modules/Processors" })
			new File(dir, d).mkdirs();
		String cfg = Files.readString(new File("conf/config.dic").toPath());
		write("conf/config.dic", cfg.replace("[17178]", "[" + tcpPort + "]").replace("[17180]", "[" + httpPort + "]"));
		copy(new File("conf/dynConfig.dic"), "conf/dynConfig.dic");
		copy(new File("web/index.html"), "web/index.html");
		copy(new File("modules/Processors/belbetra-0.1-processors.jar"), "modules/Processors/belbetra-0.1-processors.jar");
	}

	/**
	 * Gives a configuration that starts with "&lt;configuration&gt;" the mac checksum the server
	 * checks before loading it.
	 */
	public static String withMac(String xml) throws Exception {
		Method csum = ConfigurationManagerImpl.class.getDeclaredMethod("calcChecksumNoWhiteSpace", String.class);
		csum.setAccessible(true);
		return xml.replaceFirst("<configuration>", "<configuration mac=\"" + csum.invoke(null, xml) + "\">");
	}

	public void write(String path, String text) throws IOException {
		Files.writeString(new File(dir, path).toPath(), text, StandardCharsets.UTF_8);
	}

	private void copy(File from, String to) throws IOException {
		Files.copy(from.toPath(), new File(dir, to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Starts the server and returns once its Flow port answers and its start banner is out.
	 */
	public void start() throws Exception {
		since = output().length();
		String java = System.getProperty("java.home") + "/bin/java";
		process = new ProcessBuilder(java, "-jar", new File("target/belbetra-0.1.jar").getAbsolutePath())
				.directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "out.log"))).start();
		waitForOutput("Welcome to", 60000);
		try (Socket s = new Socket("127.0.0.1", tcpPort)) {
			// the Flow port answers
		}
	}

	public String output() throws IOException {
		File f = new File(dir, "out.log");
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	/**
	 * Waits until the server's output since its last start holds text, at most ms milliseconds;
	 * fails past that.
	 */
	public String waitForOutput(String text, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		for (;;) {
			String out = output();
			if (out.indexOf(text, since) >= 0)
				return out;
			if (System.currentTimeMillis() > end || (process != null && !process.isAlive() && !text.isEmpty()))
				throw new AssertionError("No \"" + text + "\" in the server's output:\n" + out);
			Thread.sleep(200);
		}
	}

	/**
	 * Stops the server as Ctrl-C does (SIGTERM) and waits for the process to end.
	 */
	public void stop() throws InterruptedException {
		if (process != null && process.isAlive()) {
			process.destroy();
			process.waitFor();
		}
	}
}
