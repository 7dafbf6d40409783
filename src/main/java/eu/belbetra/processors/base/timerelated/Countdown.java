package eu.belbetra.processors.base.timerelated;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.processors.base.timerelated.internals.TimerThread;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.service.procattributes.ThreadSafeProcessor;
import eu.belbetra.proj.processorcontainer.utils.Utils;

/**
 * Raises an alert when predefined amount of time elapsed since last {@link Message} submitted to the {@link Processor}.
 * The resulting missing alert message is the last submitted message or <code>&lt;timeoutAlert/&gt;</code> if no message was submitted yet
 * 
 *         Queries:<br/>
 *         <ul>
 *         <li><code>reset</code>: resets the countdown, if it is running</li>
 *         <li><code>trigger</code>: resets the countdown and sends the timeout alert</li>
 *         <li><code>setTimeout &lt;seconds&gt;</code>: set a new timeout for the processor. The change lasts until the next reload
 *         of the processor</li>
 *         <li><code>getTimeout</code>: get the current setting for timeout</li>
 *         <li><code>getResidualTime</code>: the time in milliseconds before the timeout </li>
 *         <li><code>stop</code>: stops the countdown</li>
 *         </ul>
 * 
 */
@ProcessorGroup("Time related")
@CfgDef(key = Countdown.KEY_TIMEOUT, mandatory = true, dynamic = false)
@ThreadSafeProcessor
public class Countdown implements Processor {
	/**
	 * Guards tTimer and alertSent, which are shared between query callers, onMessage and the timer
	 * thread that runs sendAlert.
	 */
	private final Object MUTEX = new Object();
	protected static final String KEY_TIMEOUT = "timeout";
	private static final String QRY_RESET = "reset";
	private static final String QRY_TRIGGER = "trigger";
	private static final String QRY_STOP = "stop";
	private static final String QRY_SET_TIMEOUT = "setTimeout";
	private static final String QRY_GET_TIMEOUT = "getTimeout";
	private static final String QRY_GET_TIME = "getResidualTime";
	private static final String ALREADY_EXPIRED = "Already expired";
	private ProcessorContext context;
	private TimerThread tTimer;
	/**
	 * At most one alert is sent per countdown. Only resetTimer clears this flag, and startup
	 * clears it too.
	 */
	private boolean alertSent = false;
	private int lackTimeout;
	private static final String DEFAULT_ALERT = "<timeoutAlert/>";
	private Message lastMessage;
	
	@Override
	public void startup(final ProcessorContext context) throws NotProperlyConfiguredException {
		this.context = context;
		loadConfiguration();
		synchronized (MUTEX) {
			alertSent = false;
		}
	}

	@Override
	public void shutdown() {
		stopTimer();
		context = null;
	}

	@Override
	public void reload() throws NotProperlyConfiguredException {
		loadConfiguration();
		// Dropping the timer after the new configuration is loaded means the next message builds a
		// fresh timer with the new lackTimeout. An existing timer keeps the value it was created
		// with.
		stopTimer();
	}
	
	private void stopTimer() {
		synchronized (MUTEX) {
			if (tTimer != null) {
				// stops the threads to avoid excess junk threads
				tTimer.terminate(false);
				tTimer = null;				
			}
		}
	}

	private void loadConfiguration() throws NotProperlyConfiguredException {
		try {
			int tmpLackTimeout = context.getConfigStore().getConfigAsInt(KEY_TIMEOUT);
			if (tmpLackTimeout <= 0) {
				throw new NotProperlyConfiguredException("Invalid configuration \""
						+ KEY_TIMEOUT + "\"");
			}
			lackTimeout = tmpLackTimeout;
		} catch (NumberFormatException e) {
			throw new NotProperlyConfiguredException(e.getMessage(), e);
		}
	}

	/**
	 * Creates the timer lazily on first need. lackTimeout is read only at creation, so later
	 * config changes reach it only through a new timer.
	 */
	private TimerThread getTTimer() {
		synchronized (MUTEX) {
			if (tTimer == null) {
				Runnable alertSender = new Runnable() {
					@Override
					public void run() {
						sendAlert();
					}
				};
				tTimer = new TimerThread(context.getProcessorName(), lackTimeout,
						alertSender);
			}
			return tTimer;
		}
	}

	@Override
	public void onMessage(Message message) {
		APQLog.debug("Processor <%s> test condition on message ... try",
				context.getProcessorName());
		lastMessage = message; //keep the last message
		// The timer must exist first, because resetTimer does nothing when tTimer is null.
		getTTimer();
		resetTimer();
		APQLog.debug("Processor <%s> countdown reset",
				context.getProcessorName());
	}

	/**
	 * Does nothing after a stop, so a reset query alone never restarts a stopped countdown.
	 */
	private void resetTimer() {
		synchronized (MUTEX) {
			// resets the timer
			if (tTimer != null) {
				alertSent = false;
				tTimer.resetTimer();
			}
		}
	}

	/**
	 * Runs on the timer thread or from a trigger query. The alertSent check keeps a trigger and an
	 * expiry from both sending before the next reset.
	 */
	private void sendAlert() {
		synchronized (MUTEX) {
			if (alertSent) {
				return;
			}
			if (lastMessage == null) { // use the default empty message alert
				context.sendMessage(DEFAULT_ALERT);
			} else { //use last injected message instead
				context.sendMessage(lastMessage);
			}
			alertSent = true;
		}
		APQLog.debug("Processor <%s>: timeout alert sent", context.getProcessorName());
	}

	@Override
	public String onQuery(String request) {
		request = request.trim();
		if (request.trim().isEmpty()) {
			return "Invalid request";
		} else if (request.startsWith(QRY_GET_TIMEOUT)) {
			return Integer.toString(lackTimeout);
		} else if (request.startsWith(QRY_RESET)) {
			resetTimer();
			return "Ok";
		} else if (request.startsWith(QRY_TRIGGER)) {
			synchronized (MUTEX) {
				// This restarts the countdown but leaves alertSent as it is. If an alert was
				// already sent, the trigger sends nothing more.
				getTTimer().resetTimer();
			}
			sendAlert();
			return "Ok";
		} else if (request.startsWith(QRY_SET_TIMEOUT)) {
			int millis;
			try {
				// Seconds are converted to milliseconds, for example "setTimeout 30" gives 30000.
				// A bare "setTimeout" fails the substring and returns the format message.
				millis = Integer.parseInt(request.substring(QRY_SET_TIMEOUT.length() + 1).trim()) * 1000;
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				return "Invalid format: should be \"" + QRY_SET_TIMEOUT
						+ " <seconds>\".";
			}
			synchronized (MUTEX) {
				lackTimeout = millis / 1000;
				// Creates the timer if it was stopped, so this also restarts the countdown.
				getTTimer().setTimeoutInMillis(millis);
			}
			return "Ok";
		} else if (request.startsWith(QRY_GET_TIME)) {
			synchronized (MUTEX) {
				if (alertSent) {
					return ALREADY_EXPIRED;
				} else {
					return Long.toString(getTTimer().getResidualTime());
				}
			}
		} else if (request.startsWith(QRY_STOP)) {
			stopTimer();
			return "Ok";
		}
		return "Request not understood";
	}

	@Override
	public void checkConfigurations(ProcessorConfigStore cfgStore)
			throws NotProperlyConfiguredException {
		// Beyond being an integer, the timeout must be strictly positive.
		Utils.checkConfigForInt(cfgStore, Countdown.KEY_TIMEOUT, true);
		int tmpLackTimeout = cfgStore.getConfigAsInt(Countdown.KEY_TIMEOUT);
		if (tmpLackTimeout <= 0) {
			throw new NotProperlyConfiguredException("Invalid configuration \""
					+ KEY_TIMEOUT + "\"");
		}
	}
}
