package eu.belbetra.proj.foundation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import gnu.trove.map.hash.THashMap;

/**
 * Starts the server: Apache Felix with the project's bundle activators as the system bundle's
 * activator, started in the order their service look-ups need and stopped in the reverse order.
 * The processor bundles are installed later by the processor deployer; they see the packages
 * listed in EXPORTS. Returns when the framework stops.
 */
public class Launcher implements BundleActivator {

	private static final String EXPORTS = "eu.belbetra.libs.commons.basics, eu.belbetra.libs.commons.exception, "
			+ "eu.belbetra.libs.commons.osgi, eu.belbetra.libs.commons.util.composer, eu.belbetra.libs.commons.util.threads, "
			+ "eu.belbetra.proj.foundation.service, eu.belbetra.proj.processorcontainer.service, "
			+ "eu.belbetra.proj.processorcontainer.service.procattributes, eu.belbetra.proj.processorcontainer.utils, "
			+ "eu.belbetra.proj.scripting.service, gnu.trove.iterator, gnu.trove.map, gnu.trove.set, gnu.trove.set.hash";

	private final List<BundleActivator> activators = Arrays.<BundleActivator>asList(
			new eu.belbetra.proj.foundation.Activator(),
			new eu.belbetra.proj.transport.Activator(),
			new eu.belbetra.proj.scripting.Activator(),
			new eu.belbetra.proj.storage.Activator(),
			new eu.belbetra.proj.routing.Activator(),
			new eu.belbetra.proj.decorationscontainer.Activator(),
			new eu.belbetra.proj.webserver.Activator(),
			new eu.belbetra.libs.abclibs.Activator(),
			new eu.belbetra.proj.processorcontainer.Activator(),
			new eu.belbetra.proj.processordeployer.Activator(),
			new eu.belbetra.proj.configmanager.Activator(),
			new eu.belbetra.flow.flowserver.Activator());

	@Override
	public void start(BundleContext context) throws Exception {
		for (BundleActivator activator : activators)
			activator.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		for (int i = activators.size() - 1; i >= 0; i--)
			activators.get(i).stop(context);
	}

	public static void main(String[] args) throws Exception {
		Map<String, Object> config = new THashMap<String, Object>();
		config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, Arrays.asList(new Launcher()));
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTS);
		config.put(Constants.FRAMEWORK_STORAGE, System.getProperty("felix.cache", "felix-cache"));
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

		final Felix felix = new Felix(config);
		// The configuration manager's shutdown hook stops the framework on JVM exit; this one lets
		// the JVM end only once every bundle has stopped.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				felix.waitForStop(30000);
			} catch (InterruptedException e) {
				// exit anyway
			}
		}));
		felix.start();
		felix.waitForStop(0);
	}
}
