package eu.belbetra.processors.base.timerelated;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.util.threads.ThreadUtils;
import eu.belbetra.proj.foundation.service.TimerService;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDefs;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generates Messages at regular {@link TimerService timings}. The interval between two messages generation is
 * configured, and the content of the message as well. Can also inject the
 * current world time in the message as a new payload property called "timestamp". The time stamp is configured in a format
 * configurable in the inject_timestamp_format configuration through the {@link java.text.SimpleDateFormat SimpleDateFormat} class
 *  
 * 
 */
@ProcessorGroup("Time related")
@NoInputMessages
@NoQueriesAllowed
@CfgDefs({ 
	@CfgDef(key = MessageGenerator.KEY_INTERVAL, mandatory = true, dynamic = false),
	@CfgDef(key = MessageGenerator.KEY_CONTENT, mandatory = true, dynamic = false),
	@CfgDef(key = MessageGenerator.KEY_INJECT_TIMESTAMP_FORMAT, mandatory = false, dynamic = false)
	})
public class MessageGenerator implements Processor {
	// message generation configuration keys
	protected static final String KEY_INTERVAL = "message_interval";
	protected static final String KEY_CONTENT = "message_content";
	protected static final String KEY_INJECT_TIMESTAMP_FORMAT = "inject_timestamp_format";
	private ProcessorContext context;
	private TimerService timer;
	private int handler;
	
	// The formatter is built once per sender and shared across runs. SimpleDateFormat is not
	// thread-safe, hence the lock around format.
	private class MsgSender implements Runnable {
		private final String message;
		private final SimpleDateFormat tstampFormat;
		
		public MsgSender(String message, String tstampFormat) {
			this.message = message;
			if (tstampFormat == null) {
				this.tstampFormat = null;
			} else {
				this.tstampFormat = new SimpleDateFormat(tstampFormat);		
			}
		}
		
		@Override
		public void run() {
			// if the scheduler was stopped, we don't want to send another
			// message
			if (context != null) {
				Message toSend = new Message(message);				
				if (tstampFormat != null) {
					String tstamp;
					synchronized (tstampFormat) {
						tstamp = tstampFormat.format(new Date());					
					}
					// The formatted time is added under the payload key "timestamp".
					toSend.getPayload().put("timestamp", tstamp);									
				}
				context.sendMessage(toSend);
			}
		}
	}

	@Override
	public void onMessage(Message message) {
		// will never be called since this processor does not have an input
	}

	@Override
	public String onQuery(String request) {
		return null;
	}

	@Override
	public void reload() throws Exception, NotProperlyConfiguredException {
		// shutdown nulls context, so it is kept locally to restart with the reloaded
		// configuration.
		ProcessorContext ctx = context;
		shutdown();
		startup(ctx);
	}

	@Override
	public void shutdown() {
		// Cancels the periodic task. After this, context is null, so a run already in progress
		// sends nothing.
		timer.unschedule(handler);
		timer = null;
		context = null;
	}

	@Override
	public void startup(final ProcessorContext context)
			throws NotProperlyConfiguredException, EntityNotFoundException {
		this.context = context;
		timer = this.context
				.getOSGIService(TimerService.class);
		
		String tsf = context.getConfigStore().getConfig(KEY_INJECT_TIMESTAMP_FORMAT);
		if (tsf != null) {
			try{
				// A bad pattern is turned into a NotProperlyConfiguredException here. Otherwise it
				// would escape as an IllegalArgumentException from the MsgSender constructor.
				new SimpleDateFormat(tsf);
			} catch (Exception e) {
				throw new NotProperlyConfiguredException(e.getMessage());
			}
		}
		String xml = context.getConfigStore()
				.getConfig(KEY_CONTENT);
		int interval = context.getConfigStore().getConfigAsInt(KEY_INTERVAL);
		// the sender is wrapped so that two of its runs never overlap
		handler = timer.schedule("MessageGenerator generation task - \""+context.getProcessorName()+"\"", ThreadUtils.nonConcurrent(new MsgSender(xml, tsf)), 0L, interval);
	}
	
	@Override
	public void checkConfigurations(ProcessorConfigStore cfgStore)
			throws NotProperlyConfiguredException {
		// Only the interval is checked here. It must be a strictly positive integer, and content
		// and timestamp format are not checked.
		Utils.checkConfigForInt(cfgStore, MessageGenerator.KEY_INTERVAL, true);	
		int interval = cfgStore.getConfigAsInt(MessageGenerator.KEY_INTERVAL);
		if (interval <= 0) {
			throw new NotProperlyConfiguredException("Invalid configuration \""
					+ KEY_INTERVAL + "\"");
		}		
	}
}
