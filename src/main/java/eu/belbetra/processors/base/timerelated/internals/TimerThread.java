/*
 * Runs a countdown on its own thread that, once armed by resetTimer, runs the alert callback
 * whenever the timeout elapses since the last reset, then rearms itself.
 */
package eu.belbetra.processors.base.timerelated.internals;

import eu.belbetra.libs.commons.util.threads.TerminableThread;
import eu.belbetra.proj.foundation.service.APQLog;

public class TimerThread extends TerminableThread
{
	private Runnable alert;

	private String processorName;

	private volatile int timeoutInMillis;
	
	private static final long ONE_SECOND = 1000;
	
	/**
	 * Zero means unarmed, and only resetTimer sets it, so no alert fires before the first reset.
	 */
	private volatile long resetTime = 0;

	public TimerThread(String processorName, int timeoutInSecs, Runnable alert)
	{
		super("Countdown '" + processorName + "' TimerThread");

		this.alert = alert;
		this.processorName = processorName;
		this.timeoutInMillis = timeoutInSecs * 1000;
		
		APQLog.debug("Processor <%s> Timer timeout is = %d", processorName, timeoutInSecs);
		
		start();
	}

	@Override
	protected long doCycle()
	{
		// The resetTime check is needed because getResidualTime returns 0 when unarmed, which
		// would otherwise fire the alert.
		if (resetTime > 0 && getResidualTime() <= 0)
		{
			alert.run();
			resetTimer();
		}
		return ONE_SECOND;
	}

	public void resetTimer()
	{
		APQLog.debug("Processor <%s> Reset timer", processorName);
		resetTime = System.currentTimeMillis();
	}

	public void setTimeoutInMillis(int timeoutInMillis)
	{
		this.timeoutInMillis = timeoutInMillis;
	}

	public long getResidualTime()
	{
		if (resetTime == 0)
			return 0;
		
		long now = System.currentTimeMillis();
		long timeWhenAlert = resetTime + timeoutInMillis;
		// For example, a reset at 10000 with a 5000 timeout, queried at 12000, gives 3000; the
		// result goes negative once overdue.
		return timeWhenAlert - now;
		
	}
}
