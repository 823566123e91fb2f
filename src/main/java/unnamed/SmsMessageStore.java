package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Persistent store of push messages: a sender, a content and an optional
 * point for each message.
 */
class SmsMessageStore extends PersistentObject {
	private static String fileKey = "registry.push.file";

	/**
	 * The senders, contents and points arrays are parallel: one index is one message.
	 */
	private String[] senders;

	private String[] contents;

	private MapPoint[] points;

	protected SmsMessageStore() {
		super(fileKey, AppController.getInstance().getFileSystem());
		try {
			// A load failure is only printed. Nulls are replaced below, so the arrays are never
			// null afterwards.
			load();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (VersionMismatchException ex) {
			ex.printStackTrace();
		}
		if (points == null) {
			points = new MapPoint[0];
		}
		if (senders == null) {
			senders = new String[0];
		}
		if (contents == null) {
			contents = new String[0];
		}
	}

	protected short getVersion() {
		return 0;
	}

	public void readData(DataInputStream dis) throws IOException {
		senders = DataStreams.readStringArray(dis);
		contents = DataStreams.readStringArray(dis);
		int pointsSize = dis.readInt();
		// A format version is read before the points and passed to MapPoint for each point.
		short version = dis.readShort();

		points = new MapPoint[pointsSize];
		for (int i = 0; i < pointsSize; i++) {
			// Each point has a presence flag in front of it, so null points survive the round
			// trip.
			boolean notNull = dis.readBoolean();
			if (notNull) {
				points[i] = MapPoint.readPoint(dis, version);
			} else {
				points[i] = null;
			}
		}
	}

	public void reset() {
		points = new MapPoint[0];
		senders = new String[0];
		contents = new String[0];
		try {
			save();
		} catch (WrappedIOException ex) {
			ex.printStackTrace();
		}
	}

	public void writeData(DataOutputStream dos) throws IOException {
		DataStreams.writeStringArray(senders, dos);
		DataStreams.writeStringArray(contents, dos);
		dos.writeInt(points.length);
		// Always written as format 3, matching the version given to writeTo.
		dos.writeShort(3);
		for (int i = 0; i < points.length; i++) {
			MapPoint point = points[i];
			if (point == null) {
				dos.writeBoolean(false);
			} else {
				dos.writeBoolean(true);
				point.writeTo(dos, (short) 3);
			}
		}
	}

	public String getSender(int index) {
		// Throws for an index out of range. getPoint instead returns null past the end of the
		// points.
		return senders[index];
	}

	public String getContent(int index) {
		return contents[index];
	}

	public MapPoint getPoint(int index) {
		if (points.length <= index) {
			return null;
		}
		return points[index];
	}

	/**
	 * The index must be within 0 to size() - 1.
	 */
	public void removeAt(int index) {
		String[] newSenders;
		String[] newContents;
		MapPoint[] newPoints;

		newSenders = new String[senders.length - 1];
		newContents = new String[contents.length - 1];
		newPoints = new MapPoint[contents.length - 1];
		System.arraycopy(senders, 0, newSenders, 0, index);
		System.arraycopy(contents, 0, newContents, 0, index);
		System.arraycopy(points, 0, newPoints, 0, index);
		System.arraycopy(senders, index + 1, newSenders, index, senders.length
				- index - 1);
		System.arraycopy(contents, index + 1, newContents, index,
				senders.length - index - 1);
		System.arraycopy(points, index + 1, newPoints, index, senders.length
				- index - 1);

		senders = newSenders;
		contents = newContents;
		points = newPoints;

		try {
			// Every change is saved at once. A save failure is only printed, so memory and file
			// may then differ.
			save();
		} catch (WrappedIOException ex) {
			ex.printStackTrace();
		}
	}

	public void add(String sender, String content, MapPoint point) {

		String[] newSenders;
		String[] newContents;
		MapPoint[] newPoints;

		// New messages are appended at the end.
		newSenders = new String[senders.length + 1];
		newContents = new String[contents.length + 1];
		newPoints = new MapPoint[points.length + 1];
		System.arraycopy(senders, 0, newSenders, 0, senders.length);
		System.arraycopy(contents, 0, newContents, 0, contents.length);
		System.arraycopy(points, 0, newPoints, 0, points.length);
		newSenders[senders.length] = sender;
		newContents[contents.length] = content;
		newPoints[points.length] = point;

		senders = newSenders;
		contents = newContents;
		points = newPoints;

		try {
			save();
		} catch (WrappedIOException ex) {
			ex.printStackTrace();
		}
	}

	public int size() {
		return contents.length;
	}

	public void resetAndSave() {
		reset();
		try {
			save();
		} catch (WrappedIOException ex) {
			ex.printStackTrace();
		}
	}
}
