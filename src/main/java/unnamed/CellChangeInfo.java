package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class captures a timed change of a keyed value.
 */
public final class CellChangeInfo {
	/**
	 * The time is the only field equals() ignores: two changes with the same key and value are
	 * equal at any time.
	 */
	private final long time;
	private final int keyId;
	private final Object value;

	/**
	 * Creates a new instance.
	 *
	 * @param time the time offset
	 * @param keyId the key ID
	 * @param value the value, either Long or String
	 */
	public CellChangeInfo(long time, int keyId, Object value) {
		this.time = time;
		this.keyId = keyId;
		this.value = value;
	}

	/**
	 * @return the write time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Writes this change to the byte array output stream.
	 *
	 * @param bos the output stream
	 * @param previousTime the time of the previously written change
	 * @return false if this change is older than the previous one
	 */
	private boolean writeTo(ByteArrayOutputStream bos, long previousTime) {
		if (time < previousTime) {
			return false;
		}

		// Times are stored as deltas from the previous written change, starting from zero.
		// Example: times 100 and 130 encode as 100 then 30.
		DataStreams.writeVarLong(bos, time - previousTime);
		DataStreams.writeVarInt(bos, keyId);

		// Any value that is not a Long is cast to String, so another type throws
		// ClassCastException.
		if (value instanceof Long) {
			DataStreams.writeVarLong(bos, ((Long) value).longValue());
		} else {
			DataStreams.writeVarUtf(bos, (String) value);
		}
		return true;
	}

	/**
	 * Tests whether the keyId is even.
	 * 
	 * @return whether the keyId is even
	 */
	public static boolean isEvenKey(int keyId) {
		return keyId % 2 == 0;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof CellChangeInfo) {
			CellChangeInfo cellChangeInfo = (CellChangeInfo) obj;
			if ((cellChangeInfo.keyId == keyId) &&
					cellChangeInfo.value.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static void writeAll(CellChangeInfo[][] packages, OutputStream outputStream) throws IOException {
		// The package count comes first, then each package encoded independently, each restarting
		// its deltas at zero.
		DataStreams.writeInt(outputStream, packages.length);
		for (int i = 0; i < packages.length; i++) {
			byte[] bytes = encodePackage(packages[i]);
			DataStreams.writeByteArray(bytes, outputStream);
		}
	}

	/**
	 * Encodes the changes with time deltas, stopping at the first change
	 * that is older than its predecessor.
	 *
	 * @param infos the changes to encode
	 * @return the encoded bytes
	 */
	public static byte[] encodePackage(CellChangeInfo[] infos) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		long previousTime = 0;
		for (int i = 0; i < infos.length; i++) {
			CellChangeInfo changeInfo = infos[i];
			// The first change older than its predecessor ends the package; it and every change
			// after it are left out, even later ones in order.
			if (!changeInfo.writeTo(bos, previousTime)) {
				break;
			}
			previousTime = changeInfo.getTime();
		}
		return bos.toByteArray();
	}
	
	public String toString() {
		return ("CellChangeInfo: " + keyId + " = " + value);
	}

}
