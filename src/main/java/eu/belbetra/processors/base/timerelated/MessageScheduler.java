package eu.belbetra.processors.base.timerelated;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.foundation.service.TimerService;
import eu.belbetra.proj.foundation.service.TimerServiceUtils;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDefs;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generates Messages at moments specified in the schedule expression. The schedule is
 * configured, and the content of the message as well. Can also inject the
 * current world time in the message as a new payload property called "timestamp". The time stamp is configured in a format
 * configurable in the inject_timestamp_format configuration through the {@link java.text.SimpleDateFormat SimpleDateFormat} class
 */
@ProcessorGroup("Time related")
@NoInputMessages
@NoQueriesAllowed
@CfgDefs({ 
	@CfgDef(key = MessageScheduler.KEY_SCHEDULE, mandatory = true, dynamic = false),
	@CfgDef(key = MessageScheduler.KEY_MESSAGE, mandatory = true, dynamic = false),
	@CfgDef(key = MessageScheduler.KEY_INJECT_TIMESTAMP_FORMAT, mandatory = false, dynamic = false)	})
public class MessageScheduler implements Processor {
	// scheduler message specification
	protected static final String KEY_SCHEDULE = "schedule";
	protected static final String KEY_MESSAGE = "message";
	protected static final String KEY_INJECT_TIMESTAMP_FORMAT = "inject_timestamp_format";
	private TimerService scheduler;

	// Holds the schedule expression and the handler id, which shutdown needs to unschedule the
	// task.
	private class MsgSender implements Runnable {
		private final String message;
		private final String schedule;
		private final SimpleDateFormat tstampFormat;
		private int id;

		public MsgSender(String schedule, String message, String tstampFormat) {
			this.schedule = schedule;
			this.message = message;
			if (tstampFormat == null) {
				this.tstampFormat = null;
			} else {
				this.tstampFormat = new SimpleDateFormat(tstampFormat);		
			}
		}
		
		public String getSchedule() {
			return schedule;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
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
					toSend.getPayload().put("timestamp", tstamp);									
				}
				context.sendMessage(toSend);
			}
		}
	}

	private MsgSender sender = null;
	// Volatile because run reads it on a timer thread. shutdown nulls it so that a run still
	// pending sends nothing.
	private volatile ProcessorContext context;

	public void startup(ProcessorContext context) throws EntityNotFoundException {
		this.context = context;
		ProcessorConfigStore pcs = context.getConfigStore();
		scheduler = this.context
				.getOSGIService(TimerService.class);
		String tsf = pcs.getConfig(KEY_INJECT_TIMESTAMP_FORMAT);
		if (tsf != null) {
			// A bad pattern throws IllegalArgumentException here, before anything is scheduled.
			new SimpleDateFormat(tsf);//check the format
		}
		String schedule = pcs.getConfig(KEY_SCHEDULE);
		String message = pcs.getConfig(KEY_MESSAGE);
		// We scheduler the message sender
		sender = new MsgSender(schedule, message, tsf);
		try {
			// The expression is validated in checkConfigurations, so a ParseException is not
			// expected. If one occurs, nothing is scheduled and the id stays 0.
			int handler = scheduler.schedule("MessageScheduler scheduling task - \""+context.getProcessorName()+"\"", sender,
					sender.getSchedule());
			sender.setId(handler);
		} catch (ParseException e) {
			//should not happen
		}
	}

	// All keys are non-dynamic, so a changed schedule takes effect only through stop and start.
	@Override
	public void reload() throws Exception {
		throw new UnsupportedOperationException(
				"Reload not supported. Please stop and start it again.");
	}

	@Override
	public void shutdown() {
		// The id stored at startup identifies the task to cancel.
		scheduler.unschedule(sender.getId());		
		sender = null;
		scheduler = null;
		this.context = null;		
	}

	@Override
	public void onMessage(Message message) {
		// will never be called since this processor does not have an input
	}

		
	@Override
	public void checkConfigurations(ProcessorConfigStore cfgStore)
			throws NotProperlyConfiguredException {
		//check timestamp format
		String tsf = cfgStore.getConfig(KEY_INJECT_TIMESTAMP_FORMAT);
		if (tsf != null) {
			try{
				new SimpleDateFormat(tsf);
			} catch (Exception e) {
				throw new NotProperlyConfiguredException(e.getMessage());
			}
		}
		//check schedule format
		String schedule = cfgStore.getConfig(KEY_SCHEDULE);
		// The expression is checked with the same utility the timer service offers, so startup can
		// treat parsing as already valid.
		if (!TimerServiceUtils.isExpressionValid(schedule)) {
			throw new NotProperlyConfiguredException("Invalid schedule expression");
		}
	}

	@Override
	public String onQuery(String request) {
		return null;
	}
}
