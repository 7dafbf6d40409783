package eu.belbetra.proj.foundation.impl.cron;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CronExpressionTest {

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
}
