/*
 * Static helper that checks cron expression syntax without scheduling anything.
 */
package eu.belbetra.proj.foundation.service;

import eu.belbetra.proj.foundation.impl.cron.CronExpression;

import java.text.ParseException;

public class TimerServiceUtils {

	private TimerServiceUtils(){
	}
	
	/**
	 * A string is valid when the CronExpression constructor accepts it; only ParseException is
	 * caught and yields false.
	 */
	public static final boolean isExpressionValid(String cronExp){
		boolean result;
		try {
			new CronExpression(cronExp);
			result = true;
		} catch (ParseException e) {
			result = false;
		}
		return result;
	}

}
