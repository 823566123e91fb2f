/*
 * Estimates the sunrise and sunset hours for a date and position and uses them to decide whether a
 * moment falls in daylight. computeTimes stores both hours in fields that isDaylight, toString and
 * the text getters read afterwards. isDaylight fills the shared calendar through getHourOfDay
 * before reading its date, so it is synchronized. The computed hours can fall below 0 or above 24,
 * which isDaylight allows for.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunTimes {
    private final Calendar calendar = Calendar.getInstance();
    private double sunriseHour;
    private double sunsetHour;

    /**
     * Angles are in radians: 0.017453293 turns degrees into radians, and 57.29577951 / 15 turns
     * radians into hours at 15 degrees per hour. month is 1-based, and the month terms of the day
     * count J use integer division.
     */
    public void computeTimes(int day, int month, int year, double lat, double lon) {
        final double Req = -0.833;

        double J = 367 * year - 7 * (year + (month + 9) / 12) / 4 + 275 * month / 9 + day - 730531.5;
        double Cent = J / 36525.0;
        // L and G are reduced modulo 2π, written as 6.28318530718.
        double L = (4.8949504201433 + 628.331969753199 * Cent) % 6.28318530718;
        double G = (6.2400408 + 628.3019501 * Cent) % 6.28318530718;
        double O = 0.409093 - 0.0002269 * Cent;
        double F = 0.033423 * Math.sin(G) + 0.00034907 * Math.sin(2.0 * G);
        double E = 0.0430398 * Math.sin(2.0 * (L + F)) - 0.00092502 * Math.sin(4.0 * (L + F)) - F;
        double A = MathUtil.asin(Math.sin(O) * Math.sin(L + F));
        double u = 0.017453293 * lat;
        double v = E + 0.017453293 * lon;
        double Ca = Math.sin(Req * 0.017453293) - Math.sin(u) * Math.sin(A);
        double Cb = Math.cos(u) * Math.cos(A);
        double acosC = MathUtil.acos(Ca / Cb);

        // Sunrise and sunset lie acosC on either side of π - v, converted to hours.
        sunriseHour = (Math.PI - (v + acosC)) * 57.29577951 / 15.0;
        sunsetHour = (Math.PI - (v - acosC)) * 57.29577951 / 15.0;
    }

    public synchronized boolean isDaylight(PlaceInfo coord, long timeUTC, long timeShift) {
        // getHourOfDay must run first: it sets the calendar's time, and the date for computeTimes
        // is read from the calendar afterwards; Calendar.MONTH is 0-based, hence the +1.
        final int hour = getHourOfDay(timeUTC, timeShift, calendar);
        computeTimes(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), coord.getLatitude(), coord.getLongitude());

        final double fHour = hour + calendar.get(Calendar.MINUTE) / 60d;
        // Testing fHour shifted by ±24 catches sunrise or sunset hours that computeTimes placed
        // before 0 or after 24.
        return isWithinDaylight(fHour) || isWithinDaylight(fHour + 24) || isWithinDaylight(fHour - 24);
    }

    private boolean isWithinDaylight(double fHour) {
        // Adds a quarter hour on each side: with sunrise 5.0 and sunset 19.0, 4.8 counts as
        // daylight since 5.05 > 5.0, and 19.3 does not since 19.05 is not below 19.0.
        return fHour + 0.25 > sunriseHour && fHour - 0.25 < sunsetHour;
    }

    public int getHourOfDay(long timeUTC, long timeShift, Calendar calendar) {
        final int hour;

        // A positive timeUTC is read directly as UTC; zero or negative means the current time
        // shifted by timeShift milliseconds.
        if (timeUTC > 0) {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date date = new Date(timeUTC);
            calendar.setTime(date);

            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            final long now = System.currentTimeMillis();
            final Date date = new Date(now + timeShift);

            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTime(date);

            // Local time zone offset in whole hours
            int timeOffset = calendar.getTimeZone().getOffset(1, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.DAY_OF_WEEK), 0
            ) / (60 * 60 * 1000);

            // Subtracting the zone offset turns the local hour into a UTC hour that can leave
            // 0..23: local hour 1 with offset 3 gives -2. Integer division drops half hours, so an
            // offset of 5.5 hours counts as 5. The offset is taken for midnight of the date in era
            // 1, the Gregorian AD era.
            hour = calendar.get(Calendar.HOUR_OF_DAY) - timeOffset;
        }
        return hour;
    }

    public String toString() {
        return new StringBuffer()
                .append(getSunriseText())
                .append(" - ")
                .append(getSunsetText())
                .toString();
    }

    public String getSunriseText() {
        return formatTime(new StringBuffer("Sunrise "), sunriseHour);
    }

    public String getSunsetText() {
        return formatTime(new StringBuffer("Sunset "), sunsetHour);
    }

    /**
     * Floors both hours and minutes, so 6.75 gives 06:45 and 6.999 gives 06:59.
     */
    private String formatTime(StringBuffer sb, double value) {
        final double intPart = Math.floor(value);
        Utils.appendTwoDigits(sb, (int) intPart).append(':');
        Utils.appendTwoDigits(sb, (int) Math.floor(((value - intPart) * 60)));
        return sb.toString();
    }
}
