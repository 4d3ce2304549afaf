/*
 * Builds compact local date and time stamps from a Date using Calendar. The flags choose which
 * parts are written, and every number is written as exactly two digits. The date comes before the
 * time, and a 'T' joins them only when both are asked for. The static block and the two hook
 * methods report this class to MultiME.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import multime.MultiME;

/** Date format utility class.
  */
public final class DateFormatUtil {
    /** Date-only format. */
    public static final int FORMAT_DATE_ONLY = 1;
    /** Time-only format. */
    public static final int FORMAT_TIME_ONLY = 2;

    static {
        MultiME.classLoaded("ey");
    }

	/** Appends a two-digit number to a string buffer.
	  * @param buffer buffer to add number to
	  * @param number number to add
	  */
	private static void appendTwoDigits(StringBuffer buffer, int number) {
		// number must be 0 to 99 for the result to be two digit characters; 7 becomes "07" and 45
		// becomes "45".
		buffer.append((char)('0' + number / 10));
		buffer.append((char)('0' + number % 10));
	}

	/** Formats the given date into a local date/time stamp.
	  * @param date date to format
	  * @param flags flags to indicate the format with -
	  *        FORMAT_DATE_ONLY, FORMAT_TIME_ONLY or both
	  */
	public static String format(Date date, int flags) {
		// Create calendar object to do our work
		Calendar calendar = Calendar.getInstance();
		// The default zone makes the stamp local device time.
		calendar.setTimeZone(TimeZone.getDefault());
		// Fields read after setTime are in device-local values, because the zone was set first.
		calendar.setTime(date);

		// Optimal capacity is 8 for date-only, 8 for time-only and 17 for both
		int initialCapacity;
		switch (flags) {
			case FORMAT_DATE_ONLY:
				// for example, 20070312
				initialCapacity = 8;
				break;

			case FORMAT_TIME_ONLY:
				// for example, 10:20:30
				initialCapacity = 8;
				break;

			case FORMAT_DATE_ONLY | FORMAT_TIME_ONLY:
				// for example, 20070312T10:20:30
				initialCapacity = 17;
				break;

			// Any other flag value gets the larger capacity; the capacity only sizes the buffer
			// and never limits the output.
			default:
				initialCapacity = 17;
		}
		StringBuffer buffer = new StringBuffer(initialCapacity);

		// Flags with neither bit set skip both blocks and return an empty string. A value with
		// extra bits, such as 7, still writes the date and the time but no 'T'.
		if ((flags & FORMAT_DATE_ONLY) != 0) {
			// Get date components, the month add one to correct 0-based value
			int year = calendar.get(Calendar.YEAR);
			// The year is written as two pairs, so 2007 gives "20" then "07", which keeps years 0
			// to 9999 at exactly four digits.
			appendTwoDigits(buffer, year / 100);
			appendTwoDigits(buffer, year % 100);
			// Calendar.MONTH counts from 0, so March (2) is written as "03".
			appendTwoDigits(buffer, calendar.get(Calendar.MONTH) + 1);
			appendTwoDigits(buffer, calendar.get(Calendar.DAY_OF_MONTH));
			// This is an exact comparison, so the 'T' separator appears only when the flags are
			// exactly date plus time.
			if (flags == (FORMAT_DATE_ONLY | FORMAT_TIME_ONLY)) {
				buffer.append("T");
			}
		}

		if ((flags & FORMAT_TIME_ONLY) != 0) {
			// Get time components
			appendTwoDigits(buffer, calendar.get(Calendar.HOUR_OF_DAY));
			buffer.append(':');
			appendTwoDigits(buffer, calendar.get(Calendar.MINUTE));
			buffer.append(':');
			appendTwoDigits(buffer, calendar.get(Calendar.SECOND));
		}

		// Return the string created
		return buffer.toString();
	}

	/** Reports this class as loaded to MultiME.
	  */
	public static void staticClinitSuperClone() {
		// Makes the same MultiME report as the static initializer.
		MultiME.classLoaded("ey");
	}

	/** MultiME cleanup hook; there is nothing to release.
	  */
	public static void staticSuperCleaningRoutine() {
	}
}
