/*
 * Network task that reports a position to the server as packet 57 and expects reply id 64. The
 * request carries the report type and the position as fixed-point longitude then latitude. An
 * optional second point encodes the course, and the speed follows, truncated to an int. Any other
 * reply is handed to PacketErrors, and the task reports failure.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class PositionReportPacket extends NetworkTask {

    private final byte reportType;

    private final GeoPoint position;

    private final float course;

    private final float speed;

    public PositionReportPacket(byte reportType, GeoPoint position, float course, float speed) {
        this.reportType = reportType;
        this.position = position;
        this.course = course;
        this.speed = speed;
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        try {
            setTitle(Messages.get(566));
            DataOutputStream dos = connection.startRequest();
            dos.writeByte(reportType);
            dos.writeLong(FixedPoint.toFixed(position.longitude));
            dos.writeLong(FixedPoint.toFixed(position.latitude));
            // A NaN course means no direction: only the false flag is written and the second point
            // is left out, so the flag tells the reader whether two more longs follow.
            boolean hasDirection = !Float.isNaN(course);
            dos.writeBoolean(hasDirection);
            if (hasDirection) {
                // a second point 10 units ahead along the course encodes the direction
                GeoPoint result = GeoMath.offsetPoint(position, course, 10, new GeoPoint());
                dos.writeLong(FixedPoint.toFixed(result.longitude));
                dos.writeLong(FixedPoint.toFixed(result.latitude));
            }
            // Truncates toward zero, so 12.9 becomes 12.
            dos.writeInt((int) speed);
            byte packetId = connection.sendPacket((byte) 57);
            switch (packetId) {
                case 64: {
                    return true;
                }
                default: {
                    PacketErrors.readErrorPacket(connection.openResponse(), packetId);
                    return false;
                }
            }
        } catch (WrappedIOException e) {
            // The return is reached only if throwError returns normally.
            PacketErrors.throwError(e);
            return false;
        }
    }
}
