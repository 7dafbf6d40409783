/*
 * Wraps another Processor and forwards every call to it unchanged, adding synchronization on the
 * wrapper instance to startup, shutdown, reload, onMessage and onQuery. Because these five share
 * one monitor, a message, a query and a lifecycle call never run at the same time through the same
 * wrapper.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;

public class SyncProcWrapper implements Processor {

	private final Processor proc;

	public SyncProcWrapper(Processor proc) {
		super();
		this.proc = proc;
	}

	@Override
	public synchronized void startup(ProcessorContext context) throws Exception, NotProperlyConfiguredException {
		this.proc.startup(context);
	}

	@Override
	public synchronized void shutdown() throws Exception {
		this.proc.shutdown();
	}

	@Override
	public synchronized void reload() throws Exception, NotProperlyConfiguredException {
		this.proc.reload();
	}

	@Override
	public synchronized void onMessage(Message message) throws Exception {
		this.proc.onMessage(message);
	}

	@Override
	public synchronized String onQuery(String request) throws Exception {
		return this.proc.onQuery(request);
	}

	/**
	 * Left unsynchronized, so a configuration check can run alongside any of the locked calls.
	 */
	@Override
	public void checkConfigurations(ProcessorConfigStore cfgStore) throws NotProperlyConfiguredException {
		this.proc.checkConfigurations(cfgStore);
	}

}
