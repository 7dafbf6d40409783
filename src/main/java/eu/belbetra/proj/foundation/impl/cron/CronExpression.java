package eu.belbetra.proj.foundation.impl.cron;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Instances of this class are created from cron expressions of the form
 * "minute hour day month weekday". 
 */
public class CronExpression {
	private byte[] minutes;
	private byte[] hours;
	private byte[] days;
	private byte[] months;
	private byte[] weekdays;

	/**
	 * Creates a cron expression from the specified cron-formatted
	 * String. The string must contain five space-separated
	 * specifications for minute, hour, day, month, and
	 * weekday. Each of the specifications may be a list of numbers
	 * separated by single comma characters; a contiguous range
	 * indicated by an initial number, a hyphen, and a final number;
	 * or a wildcard (*).
	 *
	 * @throws ParseException If the specified expression cannot be parsed.
	 */
	public CronExpression(String input) throws ParseException {
		if (input == null) throw new ParseException("Invalid cron expression: null", -1);

		String[] pieces = input.split(" ");
		if (pieces.length != 5) throw new ParseException("Invalid cron expression (not in the correct form): "+input,0);

		// minutes
		if (pieces[0] == null || pieces[0].length() == 0) throw new ParseException("Invalid cron expression, minutes: "+input, 0);
		else if ("*".equals(pieces[0])) minutes = null;
		else if (pieces[0].indexOf('-') != -1) { // range
			int min = Integer.parseInt(pieces[0].substring(0, pieces[0].indexOf('-')));
			int max = Integer.parseInt(pieces[0].substring(pieces[0].indexOf('-')+1));
			// A range expands to every value from min to max. For example, "10-12" becomes {10,
			// 11, 12}.
			minutes = new byte[max-min+1];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = (byte)(min+i);
			}
		} else if (pieces[0].indexOf(',') != -1) { // list
			String[] items = pieces[0].split(",");
			minutes = new byte[items.length];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = Byte.parseByte(items[i]);
			}
			Arrays.sort(minutes);
		} else { // single
			minutes = new byte[1];
			minutes[0] = Byte.parseByte(pieces[0]);
		}

		// Only the first and last entries are checked against 0..59: lists are sorted, ranges are
		// ascending by construction.
		if (minutes != null && (minutes[0] < 0 || minutes[minutes.length-1] > 59))
			throw new ParseException("Invalid cron expression, minutes: "+input, 0);


		// hours
		if (pieces[1] == null || pieces[1].length() == 0) throw new ParseException("Invalid cron expression, hours: "+input, 0);
		else if ("*".equals(pieces[1])) hours = null;
		else if (pieces[1].indexOf('-') != -1) { // range
			int min = Integer.parseInt(pieces[1].substring(0, pieces[1].indexOf('-')));
			int max = Integer.parseInt(pieces[1].substring(pieces[1].indexOf('-')+1));
			hours = new byte[max-min+1];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = (byte)(min+i);
			}
		} else if (pieces[1].indexOf(',') != -1) { // list
			String[] items = pieces[1].split(",");
			hours = new byte[items.length];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = Byte.parseByte(items[i]);
			}
			Arrays.sort(hours);
		} else { // single
			hours = new byte[1];
			hours[0] = Byte.parseByte(pieces[1]);
		}

		if (hours != null && (hours[0] < 0 || hours[hours.length-1] > 23))
			throw new ParseException("Invalid cron expression, hours: "+input, 0);


		// days
		if (pieces[2] == null || pieces[2].length() == 0) throw new ParseException("Invalid cron expression, days: "+input, 0);
		else if ("*".equals(pieces[2])) days = null;
		else if (pieces[2].indexOf('-') != -1) { // range
			int min = Integer.parseInt(pieces[2].substring(0, pieces[2].indexOf('-')));
			int max = Integer.parseInt(pieces[2].substring(pieces[2].indexOf('-')+1));
			days = new byte[max-min+1];
			for (int i = 0; i < days.length; i++) {
				days[i] = (byte)(min+i);
			}
		} else if (pieces[2].indexOf(',') != -1) { // list
			String[] items = pieces[2].split(",");
			days = new byte[items.length];
			for (int i = 0; i < days.length; i++) {
				days[i] = Byte.parseByte(items[i]);
			}
			Arrays.sort(days);
		} else { // single 
			days = new byte[1];
			days[0] = Byte.parseByte(pieces[2]);
		}

		if (days != null && (days[0] < 1 || days[days.length-1] > 31))
			throw new ParseException("Invalid cron expression, days: "+input, 0);


		// months
		if (pieces[3] == null || pieces[3].length() == 0) throw new ParseException("Invalid cron expression, months: "+input, 0);
		else if ("*".equals(pieces[3])) months = null;
		else if (pieces[3].indexOf('-') != -1) { // range
			int min = Integer.parseInt(pieces[3].substring(0, pieces[3].indexOf('-')));
			int max = Integer.parseInt(pieces[3].substring(pieces[3].indexOf('-')+1));
			months = new byte[max-min+1];
			for (int i = 0; i < months.length; i++) {
				// Months are stored zero-based to match Calendar.MONTH. For example, "3-4" becomes
				// {2, 3}.
				months[i] = (byte)(min+i-1);
			}
		} else if (pieces[3].indexOf(',') != -1) { // list
			String[] items = pieces[3].split(",");
			months = new byte[items.length];
			for (int i = 0; i < months.length; i++) {
				months[i] = (byte)(Byte.parseByte(items[i])-1);
			}
			Arrays.sort(months);
		} else { // single
			months = new byte[1];
			months[0] = (byte)(Byte.parseByte(pieces[3])-1);
		}

		if (months != null && (months[0] < 0 || months[months.length-1] > 11))
			throw new ParseException("Invalid cron expression, months: "+input, 0);
		// A day that none of the months has would never come (2000 was a leap year: the 29th of
		// February comes).
		int maxDay = months == null ? 31 : 0;
		for (int i = 0; months != null && i < months.length; i++)
			maxDay = Math.max(maxDay, new GregorianCalendar(2000, months[i], 1).getActualMaximum(Calendar.DAY_OF_MONTH));
		if (days != null && days[0] > maxDay)
			throw new ParseException("Invalid cron expression, days: "+input, 0);


		// weekdays
		if (pieces[4] == null || pieces[4].length() == 0) throw new ParseException("Invalid cron expression, weekdays: "+input, 0);
		else if ("*".equals(pieces[4])) weekdays = null;
		else if (pieces[4].indexOf('-') != -1) { // range
			int min = Integer.parseInt(pieces[4].substring(0, pieces[4].indexOf('-')));
			int max = Integer.parseInt(pieces[4].substring(pieces[4].indexOf('-')+1));
			// Both 0 and 7 mean Sunday, so "0-7" is reduced to 0-6 to avoid listing Sunday twice.
			if (max == 7 && min == 0) max = 6;
			weekdays = new byte[max-min+1];
			for (int i = 0; i < weekdays.length; i++) {
				// Values are stored as Calendar.DAY_OF_WEEK (Sunday = 1). Input n becomes n+1, and
				// 7 wraps from 8 to 1. For example, "5-7" gives {6, 7, 1}, which sorts to {1, 6,
				// 7}.
				weekdays[i] = (byte)(min+i+1);
				if (weekdays[i] == 8) weekdays[i] = 1;
			}
			Arrays.sort(weekdays);
		} else if (pieces[4].indexOf(',') != -1) { // list
			String[] items = pieces[4].split(",");
			weekdays = new byte[items.length];
			for (int i = 0; i < weekdays.length; i++) {
				weekdays[i] = (byte)(Byte.parseByte(items[i])+1);
				if (weekdays[i] == 8) weekdays[i] = 1;
			}
			Arrays.sort(weekdays);
		} else { // single
			weekdays = new byte[1];
			weekdays[0] = (byte)(Byte.parseByte(pieces[4])+1);
			if (weekdays[0] == 8) weekdays[0] = 1;
		}

		// Valid stored weekdays are 1..7, which means input 0..7.
		if (weekdays != null && (weekdays[0] < 1 || weekdays[weekdays.length-1] > 7 ))
			throw new ParseException("Invalid cron expression, weekdays: "+input, 0);
	}

	/**
	 * Returns the next time after the current time (accurate up to the
	 * minute level) that the cron indicates.
	 *
	 * @return The next time.
	 */
	public long next() {
		// The reference time is taken slightly ahead of now.
		return next(System.currentTimeMillis() + 10);
	}

	/**
	 * Returns the next time after the specified time (accurate up to
	 * the minute level) that the cron indicates.
	 *
	 * @param t The reference time as a Unix timestamp (in ms).
	 *
	 * @return The next time.
	 */
	public long next(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		// This always advances at least one minute, so the result is later than the minute
		// containing t.
		moveMinutes(cal);
		if (hours != null) moveHours(cal);
		// When the weekday does not match, or the first allowed day, past the end of a shorter
		// month, rolled over into the next month's first days, the calendar moves forward to the first allowed time of the
		// next day and the day and month constraints are applied again. The loop stops only on a
		// date that satisfies all three.
		for(;;) {
			if (days != null) moveDay(cal);
			if (months != null) moveMonth(cal);
			if (checkWeekDay(cal) && (days == null || Arrays.binarySearch(days, (byte) cal.get(Calendar.DAY_OF_MONTH)) >= 0)) break;
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, hours == null ? 0 : hours[0]);
			cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
		}
		// Seconds and milliseconds are cleared, so results fall on whole minutes. For example, a t
		// of 12:00:30 with "* * * * *" gives 12:01:00.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private void moveMinutes(Calendar cal) {
		if (minutes == null) {
			cal.add(Calendar.MINUTE, 1);
			return;
		}

		int cval = cal.get(Calendar.MINUTE);
		for (int i = 0; i < minutes.length; i++) {
			// The comparison is strict, so the current minute itself is never returned.
			if (cval < minutes[i]) {
				cal.set(Calendar.MINUTE, minutes[i]);
				return;
			}
		}

		// j'en suis venu à terminer ma course dans l'heure qui suit
		cal.set(Calendar.MINUTE, minutes[0]);
		cal.add(Calendar.HOUR_OF_DAY, 1);
	}

	private void moveHours(Calendar cal) {
		int cval = cal.get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < hours.length; i++) {
			// If the current hour is allowed, the minute chosen by moveMinutes is kept.
			if (cval == hours[i]) return;
			if (cval < hours[i]) {
				cal.set(Calendar.HOUR_OF_DAY, hours[i]);
				// On moving to a later hour, the minute resets to the earliest allowed value, or 0
				// for a wildcard.
				cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
				return;
			}
		}

		// encore une fois on a fini dans le jour qui suit
		cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
		cal.set(Calendar.HOUR_OF_DAY, hours[0]);
		cal.add(Calendar.DATE, 1);
	}

	private void moveDay(Calendar cal) {
		int cval = cal.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			if (cval == days[i]) return;
			if (cval < days[i] && days[i] <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				cal.set(Calendar.DAY_OF_MONTH, days[i]);
				cal.set(Calendar.HOUR_OF_DAY, hours == null ? 0 : hours[0]);
				cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
				return;
			}
		}

		// quoi au moins ici on a plus de cacahuètes, on passe au mois d'après
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, hours == null ? 0 : hours[0]);
		cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
		cal.set(Calendar.DAY_OF_MONTH, days[0]);
	}

	private void moveMonth(Calendar cal) {
		int cval = cal.get(Calendar.MONTH);
		for (int i = 0; i < months.length; i++) {
			if (cval == months[i]) return;
			if (cval < months[i]) {
				cal.set(Calendar.MONTH, months[i]);
				cal.set(Calendar.DAY_OF_MONTH, days == null ? 1 : days[0]);
				cal.set(Calendar.HOUR_OF_DAY, hours == null ? 0 : hours[0]);
				cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
				return;
			}
		}

		// No listed month is left in this year, so everything resets to the earliest allowed
		// values and the first listed month of the next year is used. The year moves first, so
		// a 29th of February is set in that year.
		cal.add(Calendar.YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, hours == null ? 0 : hours[0]);
		cal.set(Calendar.MINUTE, minutes == null ? 0 : minutes[0]);
		cal.set(Calendar.DAY_OF_MONTH, days == null ? 1 : days[0]);
		cal.set(Calendar.MONTH, months[0]);
	}

	private boolean checkWeekDay(Calendar cal) {
		if (weekdays == null) return true;
		int cval = cal.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < weekdays.length; i++) {
			if (cval == weekdays[i]) return true;
		}

		return false;
	}
}
