/*
 * Static process-wide logger: configure sets the threshold, the outputs and the file base name,
 * and init sets the folder. Each line holds a timestamp, the level, the thread name and the
 * message, then a stack trace if one is given. log, init and configure synchronize on the class,
 * so lines written here don't interleave.
 */
package eu.belbetra.proj.foundation.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's log. Lines go to standard output and/or to a daily file in the logs folder.
 * Before init everything goes to standard error.
 */
public final class APQLog {

	public enum Level {
		DEBUG, INFO, WARN, ERROR;

		/**
		 * The level named by id (case ignored); INFO when id is null or unknown.
		 */
		public static Level byID(String id) {
			// Trims and ignores case, so " warn " gives WARN and "verbose" gives INFO.
			if (id != null)
				for (Level l : values())
					if (l.name().equalsIgnoreCase(id.trim()))
						return l;
			return INFO;
		}
	}

	private static File logDir;
	private static Level level = Level.INFO;
	private static boolean toStdout = true;
	private static boolean toFile = false;
	private static String fileBaseName = "belbetra";

	private APQLog() {
	}

	public static synchronized void init(File logDir) {
		APQLog.logDir = logDir;
	}

	public static synchronized void configure(Level level, boolean toStdout, boolean toFile, String fileBaseName) {
		// A null level falls back to INFO; a null base name keeps the current one.
		APQLog.level = level == null ? Level.INFO : level;
		APQLog.toStdout = toStdout;
		APQLog.toFile = toFile;
		if (fileBaseName != null)
			APQLog.fileBaseName = fileBaseName;
	}

	public static void debug(String fmt, Object... args) {
		log(Level.DEBUG, format(fmt, args), null);
	}

	public static void info(String msg) {
		log(Level.INFO, msg, null);
	}

	public static void warn(String msg) {
		log(Level.WARN, msg, null);
	}

	public static void error(String msg) {
		log(Level.ERROR, msg, null);
	}

	public static void error(Throwable t) {
		log(Level.ERROR, String.valueOf(t), t);
	}

	public static void error(String msg, Throwable t) {
		log(Level.ERROR, msg, t);
	}

	/**
	 * error(msg, t) resolves to the non-varargs Throwable overload, so t is not taken as a format
	 * argument.
	 */
	public static void error(String fmt, Object... args) {
		log(Level.ERROR, format(fmt, args), null);
	}

	public static void error(String fmt, Throwable t, Object... args) {
		log(Level.ERROR, format(fmt, args), t);
	}

	private static String format(String fmt, Object... args) {
		// Without args the text is used verbatim, so debug("100%") logs as is instead of throwing.
		return args == null || args.length == 0 ? fmt : String.format(fmt, args);
	}

	private static synchronized void log(Level l, String msg, Throwable t) {
		// Enum order is DEBUG < INFO < WARN < ERROR: with WARN set, info and debug lines are
		// dropped.
		if (l.compareTo(level) < 0)
			return;
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now)).append(' ').append(l)
				.append(" [").append(Thread.currentThread().getName()).append("] ").append(msg);
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(System.lineSeparator()).append(sw.toString().trim());
		}
		String line = sb.append(System.lineSeparator()).toString();
		// Before init, the output and file settings are ignored.
		if (logDir == null) {
			System.err.print(line);
			return;
		}
		if (toStdout)
			System.out.print(line);
		if (toFile) {
			// One file per day, named from the line's own timestamp and opened in append mode for
			// each line, so a new day starts a new file.
			File f = new File(logDir, fileBaseName + "_" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
			try (FileOutputStream fos = new FileOutputStream(f, true)) {
				fos.write(line.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// Falls back to standard error so the line is not lost.
				System.err.print(line);
			}
		}
	}
}
