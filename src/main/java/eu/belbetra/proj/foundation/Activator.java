/*
 * At bundle start, takes an exclusive file lock so that a second process in the same working
 * directory fails early, then reads the base and optional local configuration dictionaries,
 * initialises logging, copies selected entries into JVM system properties, and registers a thread
 * pool and a timer service built on that pool. A timer task rereads the dynamic logging
 * configuration every 10 seconds, but reapplies it only when a file timestamp changed. stopBundle
 * undoes these steps in reverse: the reload task, the timer, the pool, and finally the lock.
 */
package eu.belbetra.proj.foundation;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.libs.commons.util.dictserialization.DictSerializer;
import eu.belbetra.libs.commons.util.misc.FileUtils;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.libs.commons.util.threads.ThreadUtils;
import eu.belbetra.proj.foundation.impl.cron.TimerServiceImpl;
import eu.belbetra.proj.foundation.impl.threadpool.ThreadPoolImpl;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.foundation.service.ThreadPool;
import eu.belbetra.proj.foundation.service.TimerService;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;

import org.osgi.framework.BundleActivator;

/**
 * Activator which Loads Config params and exposes services.
 */
public class Activator extends BaseActivator implements BundleActivator {
	/**
	 * The path is relative, so the lock file is created in the process working directory, and two
	 * processes contend only when started from the same directory.
	 */
	private static final String APQ_LOCK_FILE = "Belbetra.lock";
	
	/**
	 * Paired by index with DEST: SRC[i] names a config key and DEST[i] the system property it is
	 * copied to, e.g. "/configs/engine/httpPort" becomes "org.osgi.service.http.port"; both arrays
	 * must keep the same length and order.
	 */
	private static final String[] SRC
		= {
		"/configs/paths/jettyContextPath",
		"/configs/engine/httpPort",
		"/configs/engine/httpsPort",
		"procs_location",
		"docs_location",
		"logs_location",
		"distro_name",
		"distro_version",
		"procs_queue_size",
		"storage_location",
		"web_location",
		"db_external_connections",
		"tcp_comm_port",
		"http_comm_port",
		"fail_on_unsupported_procs"
		};
	private static final String[] DEST
		= {
		"jetty.context.path",
		"org.osgi.service.http.port",
		"org.osgi.service.http.port.secure",
		"procs_location",
		"docs_location",
		"logs_location",
		"distro_name",
		"distro_version",
		"procs_queue_size",
		"storage_location",
		"web_location",
		"db_external_connections",
		"tcp_comm_port",
		"http_comm_port",
		"fail_on_unsupported_procs"
		};


	private TimerService ts;
	private ThreadPool tp;

	private File dynConfigs;
	private File dynConfigsLocal;
	/**
	 * Handle returned by ts.schedule, needed by stopBundle to unschedule the reloader.
	 */
	private int dynConfigsReloaderHandler;
	/**
	 * Newest modification time of the two dynamic files at the last load; starts at 0 and is
	 * written from pool threads as well as the starting thread.
	 */
	private volatile long dynCfgTStamp;

	/**
	 * Kept open from lock() until unlock(); closing the stream would release the lock.
	 */
	private FileOutputStream lockFOS;
	private FileChannel lockFC;
	private FileLock lock;

	@Override
	protected void startBundle() throws IOException {
		try {
			// Locking comes first so a second instance fails before touching logs or registering
			// services.
			lock();
		} catch (IllegalMonitorStateException e) {
			IOException e2 = new IOException("Another process is running on this environment. Try stopping it.");
			APQLog.error(e2.getMessage());
			throw e2;
		} catch (IOException e) {
			APQLog.error("Cannot write/acquire log file");
			throw e;
		}

		// The base dictionary is mandatory: a missing file propagates and aborts start, unlike the
		// local one below.
		String dic = loadConfigDictionary("apq.config.path", "conf/config.dic");

		String dicLocal;
		try {
			dicLocal = loadConfigDictionary("apq.config_local.path", "conf/config_local.dic");
		} catch (FileNotFoundException fnfe) {
			dicLocal = "";
		}

		Map<String, String> params = new THashMap<String, String>();
		DictSerializer.toMap(dic, params);
		// Both dictionaries are parsed into the same map, base first and local second.
		DictSerializer.toMap(dicLocal, params);

		// Checked by hand because APQLog cannot report anything before init receives a writable
		// directory.
		if (! params.containsKey("logs_location"))
			throw new IllegalArgumentException("Logging: Missing param logs_location in config.dic");
		File logDir = new File(params.get("logs_location"));
		if (! logDir.isDirectory() || !logDir.canWrite())
			throw new IllegalArgumentException("Logging: Cannot write in directory logs_location");
		
		APQLog.init(logDir);

		String path = System.getProperty("apq.dynconfig.path", "conf/dynConfig.dic");
		dynConfigs = new File(path);
		path = System.getProperty("apq.dynconfig_local.path", "conf/dynConfig_local.dic");
		dynConfigsLocal = new File(path);

		// The first load runs synchronously, before any service exists; since dynCfgTStamp is
		// still 0, it loads whenever either file has a nonzero modification time.
		reloadDynConfigs();

		// make system vars from the ones in config.dic
		for (int i = 0; i < SRC.length; i++) {
			if (params.containsKey(SRC[i])) {
				System.setProperty(DEST[i], params.get(SRC[i]).trim());
			}
		}

		tp = new ThreadPoolImpl();
		registerService(ThreadPool.class, tp);
		// The timer shares the pool's executor and is built with the external-pool constructor, so
		// ts.stop() leaves the pool running and stopBundle closes it separately.
		ts = new TimerServiceImpl(tp.getRawPool());
		registerService(TimerService.class, ts);

		dynConfigsReloaderHandler = ts.schedule("DynConfigs reloading task", ThreadUtils.nonConcurrent(
				new Runnable() {
					@Override
					public void run() {
						try {
							// Only IOException is caught and logged, so the task stays scheduled
							// after a failed read.
							if (reloadDynConfigs()) {
								APQLog.info("Dynamic Configurations reloaded");
							}
						} catch (IOException e) {
							APQLog.error("Reloading configs", e);
						}
					}}),
					10000L /* 10 secs */, 10000L /* 10 secs */);
		
		APQLog.info("Put APQFoundation in place.");
	}

	/**
	 * Returns true after reconfiguring logging, false when nothing changed; an absent local file
	 * counts as 0, e.g. base at 1000 and no local file gives 1000, and a stored 1000 means no
	 * reload. The stamp is stored before reading, so a failed read is not retried until a file
	 * changes again.
	 */
	private boolean reloadDynConfigs() throws IOException {
		long dcTs = dynConfigs.lastModified();
		long dclTs = dynConfigsLocal.exists() ? dynConfigsLocal.lastModified() : 0;
		long dcTsMax = Math.max(dcTs, dclTs);

		if (dynCfgTStamp == dcTsMax) return false;
		dynCfgTStamp = dcTsMax;

		String dic = loadConfigDictionary(dynConfigs);

		String dicLocal;
		try {
			dicLocal = loadConfigDictionary(dynConfigsLocal);
		} catch (FileNotFoundException fnfe) {
			dicLocal = "";
		}

		// This local map hides the File field of the same name for the rest of the method.
		Map<String, String> dynConfigs = new THashMap<String, String>();
		DictSerializer.toMap(dic, dynConfigs);
		DictSerializer.toMap(dicLocal, dynConfigs);

		APQLog.Level level = APQLog.Level.byID(dynConfigs.get("logging_level"));
		boolean doStdOut = GeneralUtils.s2b(dynConfigs.get("logging_log_to_stdout"));
		boolean doFile =  GeneralUtils.s2b(dynConfigs.get("logging_log_to_file"));
		String baseName = dynConfigs.get("logging_log_file_basename");
		APQLog.configure(level, doStdOut, doFile, baseName);

		return true;
	}

	@Override
	protected void stopBundle() throws Exception {
		// The reloader is unscheduled and the timer stopped before the pool they run on is closed;
		// the lock is released last.
		ts.unschedule(dynConfigsReloaderHandler);
		ts.stop();
		ts = null;
		((ThreadPoolImpl) tp).close();
		tp = null;
		unlock();
		APQLog.info("Removed APQFoundation.");
	}

	private static String loadConfigDictionary(String key, String deflt) throws IOException{
		String path = System.getProperty(key, deflt);
		return loadConfigDictionary(new File(path));
	}

	private static String loadConfigDictionary(File file) throws IOException {
		return FileUtils.loadFileContentsAsUTF8String(file);
	}
	
	/**
	 * Opening the stream creates or truncates the lock file; tryLock returns null instead of
	 * blocking when another process holds the lock.
	 */
	public void lock() throws IOException {
		lockFOS = new FileOutputStream(APQ_LOCK_FILE);
		lockFC = lockFOS.getChannel();
		
		lock = lockFC.tryLock();
		if(lock == null) {
			lockFOS.close(); // closes lockFC too
			throw new IllegalMonitorStateException();
		}
	}
	
	/**
	 * Requires a successful lock(); the file is deleted only after the lock and channel are
	 * released.
	 */
	public void unlock() throws IOException {
		lock.release();
		lockFC.close();
		lockFOS.close();
		new File(APQ_LOCK_FILE).delete();
	}
}
