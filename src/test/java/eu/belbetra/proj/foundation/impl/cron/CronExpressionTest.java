/*
 * Checks CronExpression.next, which takes a start instant in milliseconds and gives the first
 * matching minute after it. Expected instants are built in the default time zone. On another
 * weekday the match starts at that day's first allowed hour and minute, and on the same day the
 * time only moves forward. A day number that a month lacks is skipped, not carried into the next
 * month.
 */
package eu.belbetra.proj.foundation.impl.cron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CronExpressionTest {

	/**
	 * GregorianCalendar counts months from zero, hence the Calendar constants; seconds and
	 * milliseconds stay zero, so every expected value falls on a whole minute.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void nextTimeOnAnotherWeekdayStartsAtThatDaysFirstAllowedTime() throws Exception {
		// 2026-12-15 is a Tuesday, 2026-12-21 the next Monday
		long tuesday10 = at(2026, Calendar.DECEMBER, 15, 10, 0);
		assertEquals(at(2026, Calendar.DECEMBER, 21, 0, 30), new CronExpression("30 * * * 1").next(tuesday10));
		assertEquals(at(2026, Calendar.DECEMBER, 21, 0, 0), new CronExpression("* * * * 1").next(tuesday10));
		assertEquals(at(2026, Calendar.DECEMBER, 17, 8, 15), new CronExpression("15 8,9 * * 4").next(tuesday10));
		// the same day: hours and minutes move forward only
		assertEquals(at(2026, Calendar.DECEMBER, 15, 10, 1), new CronExpression("* * * * 2").next(tuesday10));
		assertEquals(at(2026, Calendar.DECEMBER, 15, 12, 5), new CronExpression("5 12 * * *").next(tuesday10));
	}

	@Test
	public void aDayMissingFromAShorterMonthIsNotRolledIntoTheNext() throws Exception {
		long nov15 = at(2026, Calendar.NOVEMBER, 15, 10, 0);
		assertEquals(at(2026, Calendar.DECEMBER, 31, 0, 0), new CronExpression("0 0 31 * *").next(nov15));
		// February 2027 has no 31st, so from 11 February the next match is 1 March, not a 31
		// February rolled into 3 March.
		assertEquals(at(2027, Calendar.MARCH, 1, 0, 0), new CronExpression("0 0 1,31 * *").next(at(2027, Calendar.FEBRUARY, 11, 10, 0)));
		assertEquals(at(2027, Calendar.MARCH, 30, 0, 0), new CronExpression("0 0 30 * *").next(at(2027, Calendar.JANUARY, 31, 10, 0)));
		// 2027 is not a leap year, so the first 29 February after November 2026 is in 2028.
		assertEquals(at(2028, Calendar.FEBRUARY, 29, 0, 0), new CronExpression("0 0 29 2 *").next(nov15));
		try {
			new CronExpression("0 0 30 2 *");
			fail("a day that never comes is refused");
		} catch (ParseException e) {
			// expected
		}
	}
}
