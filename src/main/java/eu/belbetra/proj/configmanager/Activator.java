/*
 * Registers a ConfigurationManagerImpl as the ConfigurationManager service and shares one stopper
 * Runnable between that manager and a JVM shutdown hook. The stopper calls stopEverything, which
 * stops bundle 0, the OSGi system bundle, and with it the whole framework. After registration,
 * stored configuration is restored and a version banner is printed by performAtStart. By default
 * that waits for the framework STARTED event; the workaroundForEclipse property runs it at once
 * instead. stopBundle unregisters the hook so that a normal bundle stop does not leave it behind.
 */
package eu.belbetra.proj.configmanager;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.proj.configmanager.impl.ConfigurationManagerImpl;
import eu.belbetra.proj.configmanager.service.ConfigurationManager;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.batch.BatchStorage;
import eu.belbetra.proj.transport.service.Transport;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

public class Activator extends BaseActivator implements BundleActivator {

	/**
	 * Set in startBundle and read by stopBundle and stopEverything to unregister the same hook
	 * thread.
	 */
	private Thread stopperThread;

	protected void startBundle() {

		APQLog.info("Starting service APQConfigurationManager...");

		// The same instance goes to the manager, for shutdownSystem, and to the shutdown hook
		// thread, so both paths end in stopEverything.
		final Runnable stopperRunnable = new Runnable() {
			public void run() {
				stopEverything();
			}
		};

		final Transport transport = getService(Transport.class);

		final EntityStore storage = getService(EntityStore.class);
		final BatchStorage batchStorage = getService(BatchStorage.class);
		final ProcessorContainer processorContainer = getService(ProcessorContainer.class);
		
		final DecorationContainer decorationContainer = getService(DecorationContainer.class);

		final ConfigurationManagerImpl configManager = new ConfigurationManagerImpl(
			stopperRunnable,
			System.getProperty("distro_name"),
			System.getProperty("distro_version"),
			transport,
			storage,
			batchStorage,
			processorContainer,
			decorationContainer
		);

		registerService(ConfigurationManager.class, configManager);

		// When the flag is set, restore runs inside startBundle itself; otherwise it waits until
		// every bundle is up, so services used during restore are already registered.
		if (GeneralUtils.s2b(System.getProperty("workaroundForEclipse"))) {
			performAtStart(configManager);
		} else {
			context.addFrameworkListener(new FrameworkListener() {
				public void frameworkEvent(FrameworkEvent event) {
					// Every other framework event, such as errors or warnings, is ignored; restore
					// runs only on STARTED.
					if (event.getType() != FrameworkEvent.STARTED)
						return;
					performAtStart(configManager);
				}
			});
		}

		stopperThread = new Thread(stopperRunnable);
		Runtime.getRuntime().addShutdownHook(stopperThread);
		
		APQLog.info("Service started.");
	}

	/**
	 * restoreAll runs only when storage.is.new is not true, since a new store has nothing to
	 * restore. fail_on_unsupported_procs is inverted into restoreAll's ignore flag, so true makes
	 * a missing processor throw. The banner is printed either way.
	 */
	protected void performAtStart(ConfigurationManagerImpl configManager) {
		final boolean dbIsNew = GeneralUtils.s2b(System.getProperty("storage.is.new"));
		final boolean failOnUnsupportedProcs = GeneralUtils.s2b(System.getProperty("fail_on_unsupported_procs"));
		if (!dbIsNew)
			configManager.restoreAll(!failOnUnsupportedProcs, "started");
		dumpVersion(System.getProperty("distro_name"), System.getProperty("distro_version"));
	}

	private static void dumpVersion(final String name, final String version) {

		final String user = System.getProperty("user.name");
		final String runtime = System.getProperty("java.runtime.name");
		final String vendor = System.getProperty("java.vm.vendor");
		final String jversion = System.getProperty("java.runtime.version");
		String jit = System.getProperty("java.vm.name");
		// A VM name such as "Java X VM" becomes "X VM".
		if (jit.startsWith("Java ")) {
			jit = jit.substring("Java ".length());
		}
		final String os = System.getProperty("os.name");

		// Eleven slots: 3, 5, 7 and 8 hold text, 1 and 10 hold the dash rules, and the rest stay
		// blank lines.
		String[] lines = new String[11];

		lines[3] = "Welcome to " + name + " " + version + ", " + user + ".";

		lines[5] = "Running on " + os;

		lines[7] = runtime + " by "
		+ vendor;
		lines[8] = "Version " + jversion + " - " + jit;

		int max = 0;
		int i;
		for (i = 0; i < lines.length; i++) {
			if (lines[i] == null) {
				lines[i] = "";
			} else {
				lines[i] = "  " + lines[i];
				int l = lines[i].length() + 2;
				if (l > max) {
					max = l;
				}
			}
		}

		for (i = 0; i < max; i++) {
			lines[1] += '-';
		}

		// The bottom rule reuses the top rule, so both are max dashes long.
		lines[10] = lines[1];

		StringBuilder output = new StringBuilder();
		for (i = 0; i < lines.length; i++) {
			output.append(lines[i]);
			output.append(System.lineSeparator());
		}
		System.out.println(output.toString());

	}

	protected void stopBundle() {
		APQLog.info("Stopping service APQConfigurationManager...");
		try {
			// removeShutdownHook throws IllegalStateException once the JVM has begun shutting
			// down.
			Runtime.getRuntime().removeShutdownHook(stopperThread);
		} catch (IllegalStateException e) {
			// The JVM is already shutting down: its hook is what stops the framework.
		}

		APQLog.info("Service stopped.");
	}
	
	protected void stopEverything() {
		try {
			try {
				Runtime.getRuntime().removeShutdownHook(stopperThread);
			} catch (IllegalStateException e) {
				// Running as the shutdown hook itself: the JVM is already shutting down.
			}
			// Stopping bundle 0 stops the whole framework, and this bundle's stopBundle runs as
			// part of that.
			context.getBundle(0).stop();
		} catch (BundleException e) {
			APQLog.error(e);
		}
	}

}
