/*
 * Delays each incoming message by a delay read from the configuration against that message,
 * scheduling one timer task per message on the container's TimerService. The handlers of pending
 * tasks are kept in a shared int set, and every access to it is guarded by the set's own monitor.
 * Each task removes its own handler once it has sent its message, and shutdown unschedules the
 * handlers still left. startup must run first, because it sets the context and the timer that
 * onMessage uses.
 */
package eu.belbetra.processors.base.timerelated;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.foundation.service.TimerService;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.utils.Utils;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

@ProcessorGroup("Time related")
@NoQueriesAllowed
@CfgDef(key = MessageDelay.KEY_DELAY, mandatory = true, dynamic = true)
public class MessageDelay implements Processor {
	protected static final String KEY_DELAY = "delay_millis";
	/**
	 * One-shot task for a single message; its handler is filled in only after scheduling, by
	 * onMessage.
	 */
	private class MsgSender implements Runnable {
		private final Message message;
		private int handler;

		public MsgSender(Message message) {
			this.message = message;		
		}
		
		public void setHandler(int handler) {
			this.handler = handler;
		}
		
		@Override
		public void run() {
			context.sendMessage(message);
			synchronized(processes) {
				processes.remove(handler);
			}
		}

	}

	/**
	 * Handlers of tasks that have been scheduled but have not yet finished; shutdown relies on
	 * this set to cancel them.
	 */
	private final TIntSet processes = new TIntHashSet();
	private ProcessorContext context;
	private TimerService timer;

	@Override
	public void onMessage(Message message)
			throws NotProperlyConfiguredException, ScriptRuntimeException {
		// Dynamic settings are applied to the message first, so the delay can differ per message;
		// a resolved value of 500 sends the message about 500 ms later.
		context.getConfigStore().applyMessageForDynamicCfgs(message);
		int delay = context.getConfigStore().getConfigAsInt(KEY_DELAY);
		// A delay of 0 or less fails the call, and nothing is scheduled for that message.
		if (delay <= 0) {
			throw new NotProperlyConfiguredException("Invalid configuration \""
					+ KEY_DELAY + "\"");
		}
		// one timer task for each message, sending it after the delay
		MsgSender sender = new MsgSender(message);
		// The handler is known only after scheduling, so it is set on the sender afterwards, under
		// the set's lock: a sender that fires first waits for it before removing its handler.
		synchronized(processes) {
			int handler = timer.schedule("MessageDelay timer task - \""
					+ context.getProcessorName() + "\"", sender, delay);
			sender.setHandler(handler);
			processes.add(handler);
		}
	}

	
	@Override
	public String onQuery(String request) {
		return null;
	}

	@Override
	public void startup(ProcessorContext context) throws Exception {
		this.context = context;
		this.timer = this.context
				.getOSGIService(TimerService.class);
	}

	@Override
	public void reload() {
		//nothing to do here
	}

	@Override
	public void shutdown() {
		// Cancelling and clearing under the same lock means a task that fires meanwhile waits,
		// then removes its handler from an empty set.
		synchronized(processes) {
			TIntIterator ii = processes.iterator();
			while (ii.hasNext()) {
				timer.unschedule(ii.next());
			}
			processes.clear();
		}
		timer = null;
		context = null;
	}
	
	@Override
	public void checkConfigurations(ProcessorConfigStore cfgStore)
			throws NotProperlyConfiguredException {
		// A static delay must be a strictly positive integer; a script is checked on each message.
		Utils.checkConfigForInt(cfgStore, MessageDelay.KEY_DELAY, true);	
		// Only a plain integer value can be range-checked here; other values are left for
		// onMessage.
		if (cfgStore.isConfigInt(MessageDelay.KEY_DELAY) && cfgStore.getConfigAsInt(MessageDelay.KEY_DELAY) <= 0) {
			throw new NotProperlyConfiguredException("Invalid configuration \""
					+ KEY_DELAY + "\"");
		}		
	}
}
