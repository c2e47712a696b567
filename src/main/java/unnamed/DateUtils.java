package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
	/**
	 * return 1 if the date is after now <br/>
	 * return -1 if the date is not after now or is null
	 */
	public static int compareWithToday(DateValue date) {
		if (date == null) {
			return -1;
		}
		Calendar today = Calendar.getInstance();
		Calendar guess = Calendar.getInstance();
		// The same instant as today, so only the date differs.
		guess.setTime(today.getTime());
		guess.set(Calendar.YEAR, date.year);
		// Calendar months are zero-based, so a DateValue month of 1 becomes 0.
		guess.set(Calendar.MONTH, date.month - 1);
		guess.set(Calendar.DAY_OF_MONTH, date.day);
		if (today.before(guess)) {
			return 1;
		}
		return -1;
	}

	public static String currentTimeString() {
		Date date = new Date();
		// Milliseconds since the epoch, as decimal text.
		return String.valueOf(date.getTime());
	}
}
