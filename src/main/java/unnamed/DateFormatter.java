package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * The calendar holds "now" or a given time, shifted by the static timeOffset in milliseconds.
 */
public final class DateFormatter {
	public Calendar calendar = Calendar.getInstance();

	public static int timeOffset = 0;

	public static final String monthNames[] = {
		"January",
		"February",
		"March",
		"April",
		"May",
		"June",
		"July",
		"August",
		"September",
		"October",
		"November",
		"December"
	};

	public static final String monthNamesShort[] = {
		"Jan",
		"Feb",
		"Mar",
		"Apr",
		"May",
		"Jun",
		"Jul",
		"Aug",
		"Sep",
		"Oct",
		"Nov",
		"Dec"
	};

	public DateFormatter() {
		// get current time
		Date d = new Date();
		d.setTime(System.currentTimeMillis() + timeOffset);
		calendar.setTime(d);
	}

	public DateFormatter(long time) {
		// use the given time
		Date d = new Date();
		d.setTime(time + timeOffset);
		calendar.setTime(d);
	}

	public final String getMonthName() {
		return monthNames[calendar.get(Calendar.MONTH)];
	}

	public final int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public final int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public final int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public final String getTimeString() {
		return "" + pad2(getHour()) + ":" + pad2(getMinute());
	}

	public final String pad2(int i) {
		if (i < 10)
			return "0" + i;
		else
			return "" + i;
	}

	// formats the month, day and hh:mm fields of a directory listing line,
	// shifted by the given number of hours; other forms are returned as they are
	public final String parseDate(String month, String day, String timeYear, int timezone) {
		try {
			// Only the "hh:mm" form of timeYear is reformatted. A year such as "2021" has no ':'
			// at index 2 and is returned unchanged.
			if (timeYear.charAt(2) == ':') {
				// parse the hours and minutes out of the timeYear parameter
				String hour = timeYear.substring(0, 2);
				String minute = timeYear.substring(3, 5);
				int monthI = -1;
				int i;

				// get the month out of the month parameter
				for (i = 0; i < monthNamesShort.length; i++) {
					if (month.equals(monthNamesShort[i])) {
						monthI = i;
						break;
					}
				}
				if (monthI != -1) {
					// set all the values of the calendar to the server time
					Calendar serverTime = Calendar.getInstance();
					Date d = new Date();
					d.setTime(System.currentTimeMillis());
					serverTime.setTime(d);

					serverTime.set(Calendar.MONTH, monthI);

					// Non-numeric hour, minute or day fields throw and fall through to the raw
					// string.
					int date = Integer.parseInt(day);

					serverTime.set(Calendar.DAY_OF_MONTH, date);

					int currentYear = calendar.get(Calendar.YEAR);

					// Listings with a time omit the year, so a date later than today is taken as
					// last year. For example, on Mar 5, a "Dec 20" entry becomes the previous
					// December.
					if (monthI > calendar.get(Calendar.MONTH) || (monthI == calendar.get(Calendar.MONTH) && date > calendar.get(Calendar.DAY_OF_MONTH))) {
						currentYear--;
					}
					serverTime.set(Calendar.YEAR, currentYear);
					serverTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
					serverTime.set(Calendar.MINUTE, Integer.parseInt(minute));
					d = serverTime.getTime();

					// set the given time-zone
					long dt = d.getTime();
					// The shift is applied in hours. A timezone of 3 adds 10,800,000 ms, which can
					// roll over the day or month.
					dt = dt + (timezone * 3600 * 1000);
					d.setTime(dt);
					serverTime.setTime(d);
					// now get the corresponding data for this time-zone
					String returnValue = monthNamesShort[serverTime.get(Calendar.MONTH)];

					returnValue += " " + pad2(serverTime.get(Calendar.DAY_OF_MONTH));

					returnValue += " " + pad2(serverTime.get(Calendar.HOUR_OF_DAY));
					returnValue += ":" + pad2(serverTime.get(Calendar.MINUTE));
					return returnValue;
				}
			}
		} catch (Exception e) {
		}
		return month + " " + day + " " + timeYear;
	}
}
