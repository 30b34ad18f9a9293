package com.mirevio.pad.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the statistics and lists, and the day of the week.
 */
public class TabletUtil {

	/**
	 * Statistics time, "yyyyMMddHHmmss": 2014-05-06 07:08:09 gives "20140506070809".
	 */
	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
	}

	/**
	 * Date of a list entry, "yyyy-MM-dd".
	 */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	/**
	 * Today's column of the week list, Monday 1 to Sunday 7, which is also the count of columns
	 * up to today.
	 */
	public static int getColumnCount() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}
}
