/*
 * Builds a "GPS," message from the shared gpsState, holding its lock while reading so that all
 * fields come from one consistent state. It yields null while the position is invalid and reuses
 * lastMessage while gpsState.accuracy is unchanged. Otherwise it formats date, time and satellite
 * count, appends the position, and finishes the sentence outside the lock. resetTimer clears the
 * remembered value, so the next call rebuilds the message.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class GpsSentenceFormatter extends PositionSender {
    private final Calendar calendar = Calendar.getInstance();
    private long lastFixTime;

    @Override
    protected StringBuffer appendPayload(StringBuffer message) {
        return message.append("GPS,");
    }

    @Override
    protected String buildMessage() {
        final StringBuffer sb;
        synchronized (gpsState) {
            if (!gpsState.position.isValid()) {
                return null;
            }
            // gpsState.accuracy serves as the change marker here and as the millisecond timestamp
            // in formatGpsFields.
            if (this.lastFixTime == gpsState.accuracy) {
                return lastMessage;
            }
            this.lastFixTime = gpsState.accuracy;
            appendPosition(gpsState, sb = formatGpsFields(gpsState));
        }
        return finishSentence(sb);
    }

    public String toString() {
        return super.toString();
    }

    @Override
    protected void resetTimer() {
        super.resetTimer();
        this.lastFixTime = 0;
    }

    private StringBuffer formatGpsFields(PositionState gpsData) {
        StringBuffer sb = new StringBuffer();
        int tmp;
        // Fields come out as DDMMYY,HHMMSS,satellites in GMT, with each date and time part
        // zero-padded to two digits.
        this.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.calendar.setTime(new Date(gpsData.accuracy));
        tmp = this.calendar.get(Calendar.DAY_OF_MONTH);
        if (tmp < 10) {
            sb.append('0');
        }
        sb.append(tmp);
        tmp = this.calendar.get(Calendar.MONTH) + 1;
        if (tmp < 10) {
            sb.append('0');
        }
        sb.append(tmp);
        sb.append(Integer.toString(this.calendar.get(Calendar.YEAR)).substring(2, 4));
        sb.append(',');
        tmp = this.calendar.get(Calendar.HOUR_OF_DAY);
        if (tmp < 10) { sb.append('0'); }
        sb.append(tmp);
        tmp = this.calendar.get(Calendar.MINUTE);
        if (tmp < 10) { sb.append('0'); }
        sb.append(tmp);
        tmp = this.calendar.get(Calendar.SECOND);
        if (tmp < 10) { sb.append('0'); }
        sb.append(tmp);
        sb.append(',');
        sb.append(gpsData.satellites).append(',');
        return sb;
    }
}
