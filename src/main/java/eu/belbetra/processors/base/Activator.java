/*
 * Registers the package's nine processor classes with the processor repository when the bundle
 * starts, and unregisters the same classes when it stops. The repository reference fetched at
 * start is kept in a field so that stop can use it, which means stop relies on start having run
 * first.
 */
package eu.belbetra.processors.base;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.processors.base.logging.Logger;
import eu.belbetra.processors.base.routing.DummyProcessor;
import eu.belbetra.processors.base.routing.OutputOnReload;
import eu.belbetra.processors.base.routing.QueryResponder;
import eu.belbetra.processors.base.routing.QueryToMessage;
import eu.belbetra.processors.base.timerelated.Countdown;
import eu.belbetra.processors.base.timerelated.MessageDelay;
import eu.belbetra.processors.base.timerelated.MessageGenerator;
import eu.belbetra.processors.base.timerelated.MessageScheduler;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ProcRepos;
import eu.belbetra.proj.processorcontainer.service.Processor;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

	/**
	 * The unchecked warning is suppressed because Java cannot create a generic array directly.
	 * This array is passed unchanged to both register and unregister, so adding a processor here
	 * covers both steps.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Processor>[] PROCS = new Class[]{MessageGenerator.class, MessageDelay.class, Logger.class, DummyProcessor.class,
		OutputOnReload.class, Countdown.class, MessageScheduler.class, QueryResponder.class, QueryToMessage.class};

	private ProcRepos repo;
	protected void startBundle() {
		APQLog.info("Registering Base Processors...");
		// The service is looked up once and kept, so that stopBundle unregisters from the same
		// repository instance.
		repo = getService(ProcRepos.class);
		repo.register(PROCS);
		APQLog.info("Registered.");
	}

	protected void stopBundle() {
		repo.unregister(PROCS);
		// Clearing the field after unregistering means a second stop without a new start would
		// fail on a null repository.
		repo = null;
	}

}
