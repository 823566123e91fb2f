package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * General utility functions.
 * 
 */
public final class Utils
implements ObjectMatcher
{
    /**
     * Only sortItems creates an instance, used as the matcher.
     */
    private Utils() {
    }

    /**
     * Ordering predicate. Should only be invoked on overlappables
     */
    public boolean matches(final Object by, final Object item) {
        // Both arguments must be Overlappable, or a ClassCastException is thrown.
        return ((Overlappable)by).overlaps((Overlappable)item);
    }

    /**
     * Sorts an array of overlappables, using {@link Overlappable#overlaps} as
     * the ordering predicate.
     * 
     * @param items
     *            the array whose contents shall be sorted
     */
    public static void sortItems(final Overlappable[] items) {
        mergeSort(items, new Utils());
    }

    /**
     * Merge sort implementation.
     * 
     * @param list
     *            array to be sorted
     * @param comparator
     *            comparing function to determine if items are ordered
     */
    public static void mergeSort(final Object[] list, final ObjectMatcher comparator) {
        final Object[] aux;
        if(list instanceof Object[][]) {
            aux = new Object[list.length][];
        }else {
            aux = new Object[list.length];
        }
        // aux starts as a full copy; the recursion sorts from aux into list, swapping the two
        // arrays' roles at each level.
        System.arraycopy(list, 0, aux, 0, aux.length);
        mergeSortRange(aux, list, 0, list.length, 0, comparator);
    }

    /**
     * Invokes a merge sort on a range of an array.
     */
    private static void mergeSortRange(Object[] s, final Object[] d, int l, int h, int o, final ObjectMatcher comparator) {
        final int length = h - l;
        // Insertion sort on smallest arrays
        if(length < 7) {
            for(int i = l; i < h; i++) {
                for(int j = i; j > l && !comparator.matches(d[j - 1], d[j]); j--) {
                    final int prev = j - 1;
                    final Object tmp = d[j];
                    d[j] = d[prev];
                    d[prev] = tmp;
                }
            }
            return;
        }

        // Recursively sort halves of src into dest
        final int destLow  = l;
        final int destHigh = h;
        // o is 0 on the first call and only negated afterwards, so it stays 0 and indexes match in
        // both arrays.
        l += o;
        h += o;
        final int mid      = (l + h) >> 1;
        mergeSortRange(d, s, l, mid, -o, comparator);
        mergeSortRange(d, s, mid, h, -o, comparator);

        // If list is already sorted, just copy from src to dest.  This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if(comparator.matches(s[mid - 1], s[mid])) {
            System.arraycopy(s, l, d, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = l, q = mid; i < destHigh; i++) {
            // The left item wins when matches holds, which keeps equal items in their original
            // order.
            if(q >= h || (p < mid && comparator.matches(s[p], s[q]))) {
                d[i] = s[p++];
            }else {
                d[i] = s[q++];
            }
        }
    }

    /**
     * Copies the contents of an enumeration to a vector
     */
    public static Vector addAll(final Vector toList, final Enumeration list) {
        while(list.hasMoreElements()) {
            toList.addElement(list.nextElement());
        }
        return toList;
    }

    /**
     * Translates a distance to a {@link String}
     * 
     * @param distance
     *            distance, in kilometers
     * @param meters
     *            postfix appended to distances given in meters
     * @param kilometers
     *            postfix appended to distances given in kilometers
     * @return an empty string for a NaN or negative distance; otherwise the
     *         rounded distance in meters (below 3 km) or whole kilometers,
     *         followed by a space and the matching postfix
     */
    public static String formatDistance(final double distance, final String meters, final String kilometers) {
        // NaN or a negative distance gives an empty string, not "0".
        if(Double.isNaN(distance) || distance < 0) {
            return "";
        } else if(distance < 3) { // less than 3 km
            // Truncated to whole meters, then rounded to the nearest step: 1.234 km is 1234 m,
            // step 100, 1284 minus 84 gives "1200". 2.96 km rounds up to "3000".
            final int meterDist = (int)(distance * 1000);
            final int precision;
            if(meterDist < 500) {
                precision = 10;
            } else if(meterDist < 1000) {
                precision = 50;
            } else {
                precision = 100;
            }
            final int pre = meterDist + precision / 2;
            return new StringBuffer().append(pre - pre % precision).append(' ').append(meters).toString();
        } else {
            // At 3 km and above the value is truncated, not rounded: 3.9 gives "3".
            return new StringBuffer().append((int)distance).append(' ').append(kilometers).toString();
        }
    }

    /**
     * Formats a number of minutes as &quot;hh:mm&quot;.
     */
    private static StringBuffer formatMinutes(final int minutes) {
        final int min = minutes % 60;
        // Hours do not wrap at 24: 1500 minutes gives "25:00".
        final int hrs = minutes / 60;
        final StringBuffer time = new StringBuffer();
        if(hrs < 10) time.append('0');
        time.append(hrs).append(':');
        if(min < 10) time.append('0');
        return time.append(min);
    }

    /**
     * Formats a second count, rounded to the nearest minute, as &quot;hh:mm&quot;.
     */
    public static String formatHourMinute(long time) {
        // The cast applies to time + 30 before dividing, so 89 s gives "00:01" and 90 s gives
        // "00:02".
        return formatMinutes((int)(time + 30) / 60).toString();
    }

    /**
     * Formats a second count as &quot;hh:mm:ss&quot;.
     */
    public static String formatMinuteSecond(final long time) {
        // Despite the name, the output is hh:mm:ss: 3725 s gives "01:02:05".
        final StringBuffer sb = formatMinutes((int)(time / 60)).append(':');
        final int s = (int)(time % 60);
        if(s < 10) sb.append('0');
        return sb.append(s).toString();
    }

    /**
     * Converts a <code>Date</code> to a one-minute-resolution string in the form
     * <code>yyyy-MM-dd HH:mm</code>.
     */
    public static String formatDateTimeMinute(final Date date) {
        // Uses the default time zone.
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        final StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR)) .append('-');
        // Calendar months are zero-based.
        appendTwoDigits(sb, c.get(Calendar.MONTH) + 1).append('-');
        appendTwoDigits(sb, c.get(Calendar.DAY_OF_MONTH)).append(' ');
        appendTwoDigits(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(sb, c.get(Calendar.MINUTE));
        return sb.toString();
    }

    /**
     * Converts a <code>Date</code> to a one-second-resolution string in the form
     * <code>yyyy-MM-dd HH:mm:ss</code>.
     */
    public static String formatDateTimeSecond(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        final StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR)) .append('-');
        appendTwoDigits(sb, c.get(Calendar.MONTH) + 1).append('-');
        appendTwoDigits(sb, c.get(Calendar.DAY_OF_MONTH)).append(' ');
        appendTwoDigits(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(sb, c.get(Calendar.MINUTE)).append(':');
        appendTwoDigits(sb, c.get(Calendar.SECOND));
        return sb.toString();
    }

    /**
     * Converts a timemillis to a one-minute-resolution string in the form
     * <code>HH:mm</code>.
     */
    public static String formatTimeOfDay(final long time) {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        final StringBuffer sb = new StringBuffer();
        appendTwoDigits(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(sb, c.get(Calendar.MINUTE));
        return sb.toString();
    }

    /**
     * Serializes a <code>double</code> to a <code>StringBuffer</code>
     * 
     * @param sb
     *            target object
     * @param value
     *            number to be serialized
     * @param sep
     *            decimal separator
     * @param decs
     *            number of digits to display after the decimal point
     * @return sb, for chaining
     */
    public static StringBuffer appendDecimal(final StringBuffer sb, final double value, final String sep, final int decs)
    {
        // Truncates rather than rounds: 1.0625 with 3 decimals gives rhs 62. The loop then pads it
        // to "1.062".
        final int lhs = (int)value;
        int m = decs == 0 ? 0 : 1;
        for(int i = 0; i < decs; i++) m *= 10;
        final int rhs = Math.abs((int)((value - lhs) * m));
        // The int part of a value between -1 and 0 is 0, which has no sign, so the minus is added
        // here.
        if(value < 0 && lhs == 0) sb.append('-');
        sb.append(lhs);
        if(decs > 0) sb.append(sep);
        for(int i = 0; i < decs; i++) {
            m /= 10;
            if(rhs >= m) {
                sb.append(rhs);
                break;
            }
            sb.append('0');
        }
        return sb;
    }

    public static StringBuffer appendPadded(final StringBuffer sb, final int val, final int width) {
        final String valString = Integer.toString(val);
        // Padding counts the full string, including a minus sign: 7 with width 3 gives "007".
        for(int len = valString.length(); len < width; len++) {
            sb.append('0');
        }
        return sb.append(valString);
    }

    /**
     * Appends <tt>val</tt> to <tt>sb</tt> as a two-digit number. <tt>val</tt> should range from 0 to
     * 99.
     */
    public static StringBuffer appendTwoDigits(final StringBuffer sb, final int val) {
        // Values outside 0 to 99 are appended unchanged: 123 gives "123", -5 gives "-5".
        return ((0 <= val && val < 10 ? sb.append('0') : sb)).append(val);
    }

    /**
     * Calculates the distance traveled in a certain velocity over a period of time.
     * 
     * @param time
     *            the time, in milliseconds
     * @param velocity
     *            the velocity of travel
     * @return the distance traveled with the specified velocity, in kilometers
     */
    public static double distanceFromSpeed(final long time, final double velocity) {
        // Milliseconds over 3,600,000 convert velocity per hour: 30 minutes at 60 gives 30. NaN or
        // negative velocity gives 0.
        return Double.isNaN(velocity) || velocity < 0 ? 0 : time * velocity / (1000 * 60 * 60); // hour
    }

    /**
     * Pads a string on the left up to a given length
     * 
     * @param s
     *            string to be padded
     * @param pad
     *            padding character
     * @param length
     *            final length of the string
     * @return the padded string
     */
    public static String padLeft(final String s, final char pad, final int length) {
        final int startLen = s.length();
        // s must be non-null; strings already long enough are returned as they are.
        if(length <= startLen) return s;
        final int padLen = length - startLen;
        final StringBuffer sb  = new StringBuffer(length);
        for(int i = 0; i < padLen; i++)
                sb.append(pad);
        sb.append(s);

        return sb.toString();
    }

    /**
     * Tests two hashtables for equality; both must have the same size and each key in the first hashtable must map
     * to an equal value in the second.
     */
    public static boolean mapsEqual(final Hashtable intMapA, final Hashtable intMapB) {
        if(intMapA.size() != intMapB.size()) {
            return false;
        }
        for(final Enumeration e = intMapA.keys(); e.hasMoreElements();) {
            final Object k = e.nextElement();
            // Hashtable holds no null values, so get(k) on a key from A is non-null.
            if(!intMapB.containsKey(k) || !intMapA.get(k).equals(intMapB.get(k))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes into <tt>tempLatLon</tt> the point of the segment (lat1, lon1) - (lat2, lon2) that is closest to
     * (latitude, longitude).
     */
    public static void closestPointOnSegment(final double[] tempLatLon, final double latitude, final double longitude,            final double lat1, final double lon1, final double lat2, final double lon2) {
        final double ux = lat2 - lat1;
        final double uy = lon2 - lon1;
        // A zero-length segment has only one candidate point.
        if(ux == 0 && uy == 0) {
            tempLatLon[0] = lat1;
            tempLatLon[1] = lon1;
        }else {
            // Projects onto the segment in the plane of raw lat/lon values. Clamping num at 0 pins
            // points before the first end to (lat1, lon1); taking the larger of squared length and
            // num caps the ratio at 1, pinning points past the far end to (lat2, lon2).
            final double num = Math.max((latitude - lat1) * ux + (longitude - lon1) * uy, 0);
            final double denom = Math.max(ux * ux + uy * uy, num);
            tempLatLon[0] = lat1 + ux * num / denom;
            tempLatLon[1] = lon1 + uy * num / denom;
        }
    }

    /**
     * Converts a double-precision coordinate to its DMS components
     * 
     * @param coord
     *            coordinate
     * @param dms
     *            array to receive the coordinate's components:
     *            <ol>
     *            <li><tt>dms[offset + 0]</tt> = degrees
     *            <li><tt>dms[offset + 1]</tt> = minutes
     *            <li><tt>dms[offset + 2]</tt> = seconds
     *            <li><tt>dms[offset + 3]</tt> = hundredths of seconds
     *            </ol>
     * @param o
     *            offset into which to write
     */
    public static void encodeDms(final double coord, final short[] dms, final int o) {
        // 360000 hundredths of a second per degree, rounded half away from zero: 1.5 becomes
        // 540000, giving 1, 30, 0, 0. For negative input every component is zero or negative.
        int s = (int)(coord * 360000.0 + (coord < 0 ? -0.5F : 0.5F));
        dms[o + 3] = (short)(s % 100);
        s /= 100;
        dms[o + 2] = (short)(s % 60);
        s /= 60;
        dms[o + 1] = (short)(s % 60);
        s /= 60;
        dms[o + 0] = (short)(s); // don't mod here, keep overflow
    }

    /**
     * Converts a <tt>degrees-minutes-seconds.hundredths</tt> number to decimal form.
     */
    public static double dmsToDegrees(final int degrees, final int mins, final int secs, final int fraction) {
        // 10, 30, 0, 0 gives 10.5.
        return degrees + (mins + (secs + fraction / 100.0) / 60) / 60;
    }

    /**
     * Appends a geo coordinate to a buffer.
     * 
     * @param sb
     *            target buffer
     * @param coord
     *            coordinate
     * @param representationPos
     *            character to be appended as a text representation of a positive coordinate
     * @param representationNeg
     *            character to be appended as a text representation of a negative coordinate
     * @return sb, for chaining
     */
    private static StringBuffer appendCoordinate(final StringBuffer sb, final double coord, final char representationPos,            final char representationNeg) {
        // Zero gets no hemisphere letter; digits use the absolute value.
        if(coord > 0) {
            sb.append(representationPos);
        }else if(coord < 0) {
            sb.append(representationNeg);
        }
        int dmsFactor = 360000, // hundredths of second per degree
                        val = Math.abs((int)(0.5 + coord * dmsFactor));
        sb.append(val / dmsFactor).append('\u00B0');
        val %= dmsFactor;
        dmsFactor /= 60; // hundredths of second per minute
        appendTwoDigits(sb, val / dmsFactor).append('\'');
        val %= dmsFactor;
        dmsFactor /= 60; // hundredths of second per second
        appendTwoDigits(sb, val / dmsFactor).append('.');
        appendTwoDigits(sb, val % dmsFactor).append('"');

        return sb;
    }

    /**
     * Appends the longitude part of a geo-coordinate to a string buffer
     * 
     * @param sb
     *            buffer to which longitude is to be written
     * @param lon
     *            the longitude part of the coordinate
     * @return the sb, for chaining
     */
    public static StringBuffer appendLongitude(final StringBuffer sb, final double lon) {
        return appendCoordinate(sb, lon, 'E', 'W');
    }

    /**
     * Appends the latitude part of a geo-coordinate to a string buffer
     * 
     * @param sb
     *            buffer to which latitude is to be written
     * @param lat
     *            the latitude part of the coordinate
     * @return the sb, for chaining
     */
    public static StringBuffer appendLatitude(final StringBuffer sb, final double lat) {
        return appendCoordinate(sb, lat, 'N', 'S');
    }

    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(final String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotBlank(final String s) {
        return s != null && s.trim().length() > 0;
    }

    public static int writeMedium(final byte[] b, int o, final int v) {
        // Stores the low 24 bits, big-endian, and returns the offset after them; higher bits are
        // dropped.
        b[o++] = (byte)((v >> 16) & 0xFF);
        b[o++] = (byte)((v >> 8 ) & 0xFF);
        b[o++] = (byte)((v >> 0 ) & 0xFF);
        return o;
    }

    public static int readMedium(final byte[] b, int o) {
        // Result is unsigned, 0 to 0xFFFFFF.
        int val = 0x00000000;
        val |= b[o++] & 0xFF;
        val <<= 8;
        val |= b[o++] & 0xFF;
        val <<= 8;
        val |= b[o++] & 0xFF;
        return val;
    }

    /**
     * Sorts an array of ints in ascending order.
     * 
     * @param value
     *            the array whose contents shall be sorted
     */
    public static void sortInts(final int[] value) {
        // An empty array is skipped because quickSortInts always reads value[low0].
        if(value.length > 0) {
            quickSortInts(value, 0, value.length - 1);
        }
    }

    public static void quickSortInts(final int[] value, final int low0, final int high0) {
        int low;
        int high;
        int mid;
        int temp;

        low = low0;
        high = high0;
        // The pivot is a value, not a position, so it stays fixed while elements move.
        mid = value[(low0 + high0) / 2];

        while(true) {
            if(value[low] < mid) {
                ++low;
                continue;
            }
            while(value[high] > mid) {
                --high;
            }
            if(low <= high) {
                temp = value[low];
                value[low++] = value[high];
                value[high--] = temp;
            }
            if(low > high) {
                break;
            }
        }
        if(low0 < high) {
            quickSortInts(value, low0, high);
        }
        if(low < high0) {
            quickSortInts(value, low, high0);
        }
    }

    /**
     * Writes a geographical coordinate (longitude, then latitude) into a byte array as two 24-bit values.
     * 
     * @param coord
     *            geographical coordinate to be converted
     * @param b
     *            target array
     * @param o
     *            offset into which to write
     * @return the offset after the written bytes
     */
    public static int encodeCoords(final GeoPoint coord, final byte[] b, int o) {
        // The span is divided by 361 and 181, one more than the ranges 360 and 180. So the maximum
        // stays below 0xFFFFFF: longitude 0 encodes as 8365370. Six bytes in total.
        o = writeMedium(b, o, (int)((long)((coord.longitude + 180) * 0x00FFFFFFL) / 361));
        return writeMedium(b, o, (int)((long)((coord.latitude + 90) * 0x00FFFFFFL) / 181));
    }

    public static int decodeCoords(final byte[] b, int o, final GeoPoint dest) {
        dest.longitude = readMedium(b, o + 0) * 361.0 / 0x00FFFFFFL - 180;
        dest.latitude =  readMedium(b, o + 3) * 181.0 / 0x00FFFFFFL - 90;

        return o + 6;
    }

    /**
     * Month and day are 1-based; fields are counted from the start of 2000, UTC.
     */
    public static long toMillis(final int year, final int month, final int day, final int hour, final int minute, final int sec) {
        long out = 0;
        out += yearsToMillis(year);
        out += monthsToMillis(year, month);
        out += dayToMillis(day);
        out += hmsToMillis(hour, minute, sec);
        return out;
    }

    public static long hmsToMillis(final int hour, final int minute, final int sec) {
        long ms = 0;
        ms += (long)hour * 60 * 60 * 1000;
        ms += (long)minute * 60 * 1000;
        ms += (long)sec * 1000;
        return ms;
    }

    public static long dayToMillis(final int day) {
        return ((long)(day - 1)) * 24 * 60 * 60 * 1000;
    }

    public static long monthsToMillis(final int year, final int month) {
        long ms = 0;
        for(int i = 1; i < month; i++) {
            if(i == 2) {
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400.
                if((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                    ms += ((long)29) * 24 * 60 * 60 * 1000;
                }else {
                    ms += ((long)28) * 24 * 60 * 60 * 1000;
                }
            }else {
                if((i == 1) || (i == 3) || (i == 5) || (i == 7) || (i == 8) || (i == 10) || (i == 12)) {
                    ms += ((long)31) * 24 * 60 * 60 * 1000;
                }else {
                    ms += ((long)30) * 24 * 60 * 60 * 1000;
                }
            }
        }
        return ms;
    }

    /**
     * Milliseconds from the epoch to the start of the given year, counting from 2000-01-01.
     */
    public static long yearsToMillis(int year) {
        // Milliseconds from the Unix epoch to the start of 2000 in UTC. Years before 2000 add
        // nothing and return this value.
        long ms = 946684800000L;
        for(int i = 2000; i < year; i++) {
            if((i % 4 == 0) && (i % 100 != 0) || (i % 400 == 0)) {
                ms += ((long)366) * 24 * 60 * 60 * 1000;
            }else {
                ms += ((long)365) * 24 * 60 * 60 * 1000;
            }
        }
        return ms;
    }

    /**
     * Replaces characters in a string
     * 
     * @param source
     *            the original string
     * @param find
     *            the char to be replaced
     * @param replacement
     *            the new replacement char
     * @return modified String
     */
    public static String replaceChar(String source, final char find, final char replacement) {

        final StringBuffer tempBuffer = new StringBuffer();
        int posFind = 0;

        for(int i = 0; i < source.length(); i++) {
            posFind = source.indexOf(find, i);

            if(posFind > -1) {

                tempBuffer.append(source.substring(i, posFind)).append(replacement);
                // The loop's i++ then moves past the replaced character; an empty source gives "".
                i = posFind;
            }else {

                // copy the remainder
                tempBuffer.append(source.substring(i, source.length()));

                break;
            }

        } // end for

        source = tempBuffer.toString();
        return source;

    } // replaceChar

    /**
     * Formats a float according to precision
     * 
     * @param num
     *            the float number
     * @param decimalPlaces
     *            the number of decimal places
     * @return formatted float as a String
     */
    public static String formatFloat(final float num, final int decimalPlaces) {
        final String strF = Float.toString(num);

        /*
         * If there is no decimal, then just return the input string. We just return the string value because it doesn't
         * seem to be a valid floating point number.
         */
        int idxForDec = strF.indexOf('.');
        if(idxForDec == -1) {
            idxForDec = strF.indexOf(',');

            if(idxForDec == -1) return strF;
        }

        /*
         * If there are no more fraction digits than requested, return the string unchanged.
         */
        if((strF.length() - 1) <= (idxForDec + decimalPlaces)) return strF;

        // Keeps the separator that Float.toString produced.
        final String strDecimal = strF.substring(idxForDec, idxForDec + 1);
        final StringBuffer sb = new StringBuffer();

        int lhs = (int)num;
        int m = decimalPlaces == 0 ? 0 : 1;
        for(int i = 0; i < decimalPlaces; i++) {
            m *= 10;
        }

        final double decimal = Math.abs(num - lhs);
        int rhs = Math.abs((int)((num - lhs) * m));
        // The first dropped digit decides rounding. A 4 still rounds up when the digit after it is
        // 5 or more.
        final int dec = (int)(decimal * m * 10) % 10;

        if(dec == 4) {
            final int dec2 = (int)(decimal * m * 100) % 10;

            if(dec2 >= 5) ++rhs;

        }else if(dec >= 5) {
            ++rhs;
        }

        // Carry into the integer part: 0.996 to 2 places gives rhs 100, so the result becomes
        // "1.00".
        if(m > 0 && rhs >= m) {
            rhs -= m;
            lhs += num < 0 ? -1 : 1;
        }
        if(num < 0 && lhs == 0) sb.append('-');
        sb.append(lhs);

        if(decimalPlaces > 0) {
            sb.append(strDecimal);
        }

        for(int i = 0; i < decimalPlaces; i++) {

            m /= 10;

            if(rhs >= m) {
                sb.append(rhs);
                break;
            }else {
                sb.append('0');
            }

        } // for

        return sb.toString();
    }
}
