package util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date rules: a day is "yyyy-MM-dd" and stored date-times are "yyyy-MM-dd HH:mm:ss", so both begin
 * with the day. Parsing bad or empty text gives null instead of throwing.
 */
public class DateUtil {

	public static final String DAY_PATTERN = "yyyy-MM-dd";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DISPLAY_PATTERN = "dd MMM yyyy";

	/**
	 * Stored and server forms that parseCalendar accepts, tried in this order; each must match the
	 * whole text.
	 */
	private static final String[] STORED_PATTERNS = {
			DATE_TIME_PATTERN,
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm",
			DAY_PATTERN,
			"MMMM dd, yyyy hh:mm a"
	};

	// region today

	public static String getToday() {
		return format(DAY_PATTERN, Calendar.getInstance());
	}

	/**
	 * True when the calendar falls on the current day; null is not today.
	 */
	public static boolean isToday(Calendar calendar) {
		if (calendar == null) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}

	// endregion

	// region parse

	/**
	 * Parses the whole text with the pattern (English month and AM/PM names). Null when the text
	 * is empty or does not match.
	 */
	public static Calendar parse(String pattern, String text) {
		if (pattern == null || CommonUtil.isBlank(text)) {
			return null;
		}
		String value = text.trim();
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		if (date == null || position.getIndex() != value.length()) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Parses a stored or server date or date-time. Text in no known form that still begins with a
	 * "yyyy-MM-dd" day gives that day. Null when nothing matches.
	 */
	public static Calendar parseCalendar(String text) {
		if (CommonUtil.isBlank(text)) {
			return null;
		}
		for (String pattern : STORED_PATTERNS) {
			Calendar calendar = parse(pattern, text);
			if (calendar != null) {
				return calendar;
			}
		}
		String value = text.trim();
		return value.length() > 10 ? parse(DAY_PATTERN, value.substring(0, 10)) : null;
	}

	// endregion

	// region format

	/**
	 * "yyyy-MM-dd HH:mm:ss", the form stored and sent to the server; null gives null.
	 */
	public static String formatDateTime(Calendar calendar) {
		return format(DATE_TIME_PATTERN, calendar);
	}

	/**
	 * Readable day such as "05 Mar 2024"; null gives null.
	 */
	public static String formatDate(Calendar calendar) {
		return format(DISPLAY_PATTERN, calendar);
	}

	private static String format(String pattern, Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	// endregion
}
