/*
 * Starts and stops the Flow server bundle: it builds an RPCFlowServer over the EntityStore
 * service, registers its string service under the name Flow when a registrar is available, and
 * opens a LogReader on the directory named by the logs_location system property. The server calls
 * back here for the configuration, processor and decoration services, which are looked up anew on
 * each call, and for the LogReader created here.
 */
package eu.belbetra.flow.flowserver;

import eu.belbetra.flow.flowserver.impl.LogReader;
import eu.belbetra.flow.flowserver.impl.RPCFlowServer;
import eu.belbetra.libs.abclibs.server.ABCLibServiceRegistrar;
import eu.belbetra.libs.abclibs.server.ErrorHandler;
import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.configmanager.service.ConfigurationManager;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.storage.service.EntityStore;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

	/**
	 * Passed to RPCFlowServer as its version; auth accepts a client only when its version string
	 * equals this exactly.
	 */
	private static final String FLOW_COMPATIBILITY_BASELINE = "3";
	protected static final String SERVICE_NAME = "Flow";

	private RPCFlowServer service;
	private ABCLibServiceRegistrar reg;
	private LogReader lr;

	@Override
	protected void startBundle() throws IOException {
		APQLog.info("Starting service FlowServer...");
		//get the required services from the OSGi container.
		EntityStore storageFactoryService = getService(EntityStore.class);

		service = new RPCFlowServer(this, FLOW_COMPATIBILITY_BASELINE, storageFactoryService);

		// The registrar is optional: without it the server is built but not registered, and
		// stopBundle skips unregistering.
		reg = getService(ABCLibServiceRegistrar.class);
		if (reg != null) {
			reg.registerService(SERVICE_NAME, service.getService(), new ErrorHandler() {
				public void handleError(Exception e) {
					APQLog.error(SERVICE_NAME, e);
				}
			});
		}
		// Checked after registration; a missing property, or a path that does not exist or is not
		// a directory, makes the start throw IOException before lr is assigned.
		String sLogDir = System.getProperty("logs_location");
		if (sLogDir == null)
			throw new IOException("LogReader: Missing configuration \"logFileLocation\"");
		File logDir = new File(sLogDir);
		if (logDir == null || !logDir.exists() || !logDir.isDirectory())
			throw new IOException("LogReader: Malformed configuration \"logFileLocation\"");
		lr = new LogReader(logDir);

		APQLog.info("Service started.");
	}

	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service FlowServer...");
		//removes the references to services requested before.
		if (reg != null)
			reg.unregisterService(SERVICE_NAME);
		service = null;
		lr = null;
		APQLog.info("Service stopped.");
	}

	public ConfigurationManager getCM() {
		return getService(ConfigurationManager.class);
	}

	public ProcessorContainer getPM() {
		return getService(ProcessorContainer.class);
	}

	public DecorationContainer getDC() {
		return getService(DecorationContainer.class);
	}

	/**
	 * Null before startBundle builds the reader and after stopBundle.
	 */
	public LogReader getLR() {
		return lr;
	}
}
