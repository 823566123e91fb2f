/*
 * Converts between epoch-millisecond times and the text form day.month.year hours:minutes, using
 * the default Calendar time zone. formatTimestamp and formatDate both end in formatDateTime, which
 * builds the string from separate fields. parseDateTime reads the fields back from fixed character
 * offsets and returns the command handler's local time estimate when the string is empty or cannot
 * be parsed.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    public static String formatDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, so March comes back as 2 and is passed on as 3.
        return formatDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static String formatDateTime(int year, int month, int day, int hours, int minutes) {
        final StringBuffer sb = new StringBuffer();

        // The separators fall at offsets 2, 5, 10 and 13 only when day, month, hours and minutes
        // take two characters and the year four; those are the offsets parseDateTime slices.
        Utils.appendTwoDigits(sb, day).append('.');
        Utils.appendTwoDigits(sb, month).append('.');
        Utils.appendPadded(sb, year, 4).append(' ');
        Utils.appendTwoDigits(sb, hours).append(':');
        Utils.appendTwoDigits(sb, minutes);

        return sb.toString();
    }

    public static String formatTimestamp(long timestamp) {
        return formatDate(new Date(timestamp));
    }

    public static long parseDateTime(final String dateString) {
        if (dateString.equals("")) {
            return AppController.getInstance().getCommandHandler().getLocalTimeEstimate();
        }
        try {
            // The calendar starts at the current time, and only the five fields below are
            // overwritten, so the result keeps the current seconds and milliseconds.
            final Calendar cal = Calendar.getInstance();
            // A default Calendar is lenient, so an out-of-range value such as month 13 rolls into
            // the next year instead of throwing.
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateString.substring(0, 2)));
            cal.set(Calendar.MONTH, Integer.parseInt(dateString.substring(3, 5)) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(dateString.substring(6, 10)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateString.substring(11, 13)));
            cal.set(Calendar.MINUTE, Integer.parseInt(dateString.substring(14, 16)));
            return cal.getTime().getTime();
        }
        catch (IndexOutOfBoundsException | NumberFormatException ex) {
            // A string shorter than 16 characters fails substring, and non-digits fail parseInt;
            // both return the same estimate as the empty case.
            return AppController.getInstance().getCommandHandler().getLocalTimeEstimate();
        }
    }
}
