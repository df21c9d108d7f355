/*
 * Captures the current date and time once, at construction, and returns each field as an unpadded
 * decimal string; padTwo left-pads one-character values with a zero for two-digit display.
 */
import java.util.Calendar;

/**
 * Date and time fields of the moment this object was created.
 *
 */
public final class CalendarClock {

	private Calendar calendar = null;

	public CalendarClock() {
		calendar = Calendar.getInstance();
	}

	public final String getDay() {
		return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public final String getMonth() {
		// Calendar.MONTH counts from zero, so January (0) is returned as "1".
		return Integer.toString(calendar.get(Calendar.MONTH) + 1);
	}

	public final String getYear() {
		return Integer.toString(calendar.get(Calendar.YEAR));
	}

	public final String getHour() {
		return Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
	}

	public final String getMinute() {
		return Integer.toString(calendar.get(Calendar.MINUTE));
	}

	public final String getSecond() {
		return Integer.toString(calendar.get(Calendar.SECOND));
	}

	public static String padTwo(String field) {
		String result = field;
		// For example "7" becomes "07"; strings of two or more characters are returned unchanged.
		if (field.length() < 2)
			result = new StringBuffer().append("0")
									   .append(field).toString();
		return result;
	}

}  // CalendarClock() (class)

/* EOF */
