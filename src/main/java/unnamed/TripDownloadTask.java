/*
 * Sends a request with packet id 125 and, on a reply id of 126, reads a versioned point list into
 * the result; other replies go to PacketErrors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TripDownloadTask extends NetworkTask {
	private WaypointList result;

	public WaypointList getResult() {
		return result;
	}

	protected boolean doExecute()
			throws IOException, LoadException, ProblemException {
		try {
			DataOutputStream dos = connection.startRequest();
			dos.writeShort(3);
			byte receivedId = connection.sendPacket((byte) 125);
			DataInputStream dis = connection.openResponse();
			// result stays null unless the reply id is 126.
			if (receivedId == 126) {
				short version = dis.readShort();
				PointList points = new PointList();
				points.read(dis, version);
				result = new WaypointList(points);
				return true;
			} else {
				PacketErrors.readErrorPacket(dis, receivedId);
			}
		} catch (WrappedIOException e) {
			// If throwWithInfoId returns normally, the method reports false.
			PacketErrors.throwWithInfoId(e, 147);
		}
		return false;
	}
}
