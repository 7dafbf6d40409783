package eu.belbetra.proj.foundation.service;

import java.text.ParseException;
import java.util.Date;

/**
 * Contains the minimal information to work with a timer
 * 
 */
public interface TimerService {
	

	/**
	 * Schedules the job from a cron expression and returns the task id. Throws ParseException when
	 * cronExp cannot be parsed. Callers can check the expression first with
	 * TimerServiceUtils.isExpressionValid, which parses it with CronExpression. Ids are meant for
	 * unschedule.
	 */
	public int schedule(String taskName, Runnable job, String cronExp) throws ParseException;

	/**
	 * Creates and starts a timer that will fire once after the specified delay
	 *
	 * @param taskName the name of the task to schedule
	 * @param job the task to perform when the timer will fire
	 * @param time the number of milliseconds to elapse before the task fires
	 * 
	 * @return a unique identifier for this task
	 */
	public int schedule(String taskName, Runnable job, long time);

	/**
	 * Creates and starts a timer that will fire at the specified delay
	 *
	 * @param taskName the name of the task to schedule
	 * @param job the task to perform when the chron will fire
	 * @param time the number of milliseconds to elapse before the task fires
	 * @param period the number of milliseconds to elapse between two occurrences of the task
	 * 
	 * @return a unique identifier for this task
	 */
	public int schedule(String taskName, Runnable job, long time,
			long period);

	/**
	 * Creates and start a timer that will run once (one shot) at the specified data
	 *
	 * @param taskName the name of the task to schedule
	 * @param job the task to perform when the chron will fire
	 * @param date the date at which this should run
	 * 
	 * @return a unique identifier for this task
	 * 
	 */
	public int schedule(String taskName, Runnable job, Date date);

	/**
	 * Remove an item from the list of timers in the timerservice.
	 * 
	 * @param id The id returned when calling {@link #schedule(String, Runnable, long)}
	 */
	public void unschedule(int id);

	/**
	 * Permanently stops all the tasks schedules, and sets the TimerService into a shuting down mode.
	 */
	public void stop();

}
