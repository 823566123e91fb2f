/*
 * Converts a text message plus an optional map point to and from a compact form. The form is a
 * varint pair count followed by varint keys, each with a varint-UTF string value or, for
 * coordinates, 6 raw bytes; the whole buffer goes through TextCodec. encode gathers fields into a
 * Hashtable through putPointFields, which delegates to putPoiFields or putAddressFields. decode
 * reads the pairs back and rebuilds the point from its type field. The key-to-setter mapping in
 * decode must mirror the put*Fields methods, or fields land on the wrong property.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/** Encode and decode message based on compact binary representation */
public class MessageCodec {

	/**
	 * These byte values are the keys written on the wire. decode rejects any key byte greater than
	 * KEY_COORDINATES, so a new key needs both a higher value and that bound check updated.
	 */
	private final static Byte KEY_MESSAGE = new Byte((byte) 0);

	private final static Byte KEY_TYPE = new Byte((byte) 1);

	private final static Byte KEY_NAME = new Byte((byte) 2);

	private final static Byte KEY_LONGITUDE = new Byte((byte) 3);

	private final static Byte KEY_LATITUDE = new Byte((byte) 4);

	private final static Byte KEY_POSTAL_CODE = new Byte((byte) 5);

	private final static Byte KEY_ADDRESS_LINE1 = new Byte((byte) 6);

	private final static Byte KEY_ADDRESS_LINE2 = new Byte((byte) 7);

	private final static Byte KEY_PHONE = new Byte((byte) 8);

	private final static Byte KEY_CATEGORY = new Byte((byte) 9);

	private final static Byte KEY_POI_CATEGORY = new Byte((byte) 10);

	private final static Byte KEY_POI_SUBCATEGORY = new Byte((byte) 11);

	private final static Byte KEY_NOTES = new Byte((byte) 12);

	/**
	 * This is the only key whose value is 6 raw bytes rather than a UTF string.
	 */
	private final static Byte KEY_COORDINATES = new Byte((byte) 13);

	/** Decode received message */
	public static Object[] decode(String sourceMsg) throws IOException, MessageDecodeException {

		// Keys map to String values, except KEY_COORDINATES, which maps to a byte[6].
		Hashtable pairs = new Hashtable();

		byte[] data = TextCodec.decode(sourceMsg);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		// Read number of key/value pairs
		int size = DataStreams.readVarInt(bais);

		for (int i = 0; i < size; i++) {

			// Read the key
			Byte key = new Byte((byte) DataStreams.readVarInt(bais));

			// Aborts the whole decode on an unknown key, because its value length could not be
			// known and the stream could not be skipped past it.
			if (key.byteValue() > KEY_COORDINATES.byteValue()) {
				throw new MessageDecodeException();
			}

			if (key.equals(KEY_COORDINATES)) {
				byte[] value = new byte[6];
				DataStreams.readFully(bais, value, 6);
				pairs.put(key, value);
			} else {
				// Read the value
				String value = DataStreams.readVarUtf(bais);
				pairs.put(key, value);
			}
		}

		MapPoint point = null;

		// With no type pair, point stays null and only the message text is returned.
		if (pairs.containsKey(KEY_TYPE)) {

			// The type travels as a decimal string. A non-numeric value throws
			// NumberFormatException.
			byte type = Byte.parseByte((String) pairs.get(KEY_TYPE));
			point = MapPoint.createOfType(type);

			// Type 2 is handled as Address and type 3 as PoiPoint. Any other type gets only the
			// name and coordinates applied below.
			if (type == 2) {

				Address addressPoint = (Address) point;

				if (pairs.containsKey(KEY_ADDRESS_LINE1)) {
					addressPoint.setCountry((String) pairs.get(KEY_ADDRESS_LINE1));
				}

				if (pairs.containsKey(KEY_ADDRESS_LINE2)) {
					addressPoint.setCity((String) pairs.get(KEY_ADDRESS_LINE2));
				}

				if (pairs.containsKey(KEY_POSTAL_CODE)) {
					addressPoint.setStreet((String) pairs.get(KEY_POSTAL_CODE));
				}

				if (pairs.containsKey(MessageCodec.KEY_PHONE)) {
					addressPoint.setStreetNr((String) pairs.get(MessageCodec.KEY_PHONE));
				}

			} else if (type == 3) {

				PoiPoint pointOfInterest = (PoiPoint) point;

				if (pairs.containsKey(KEY_ADDRESS_LINE1)) {
					pointOfInterest.setCountry((String) pairs.get(KEY_ADDRESS_LINE1));
				}

				if (pairs.containsKey(KEY_ADDRESS_LINE2)) {
					pointOfInterest.setCity((String) pairs.get(KEY_ADDRESS_LINE2));
				}

				if (pairs.containsKey(KEY_POSTAL_CODE)) {
					pointOfInterest.setStreet((String) pairs.get(KEY_POSTAL_CODE));
				}

				if (pairs.containsKey(MessageCodec.KEY_PHONE)) {
					pointOfInterest.setHouseNumber((String) pairs.get(MessageCodec.KEY_PHONE));
				}

				if (pairs.containsKey(KEY_CATEGORY)) {
					pointOfInterest.setPoiName((String) pairs.get(KEY_CATEGORY));
				}

				if (pairs.containsKey(KEY_POI_CATEGORY)) {
					pointOfInterest.setCategory((String) pairs.get(KEY_POI_CATEGORY));
				}

				if (pairs.containsKey(KEY_POI_SUBCATEGORY)) {
					pointOfInterest.setSubcategory((String) pairs.get(KEY_POI_SUBCATEGORY));
				}

				if (pairs.containsKey(KEY_NOTES)) {
					pointOfInterest.setPhoneNumber((String) pairs.get(KEY_NOTES));
				}

			}

			if (pairs.containsKey(KEY_NAME)) {
				point.setName((String) pairs.get(KEY_NAME));
			}

			// Separate decimal longitude and latitude strings take precedence over the packed
			// 6-byte coordinates when both forms are present.
			if (pairs.containsKey(KEY_LONGITUDE)
					&& pairs.containsKey(KEY_LATITUDE)) {

				double lon = Double.parseDouble((String) pairs.get(KEY_LONGITUDE));
				double lat = Double.parseDouble((String) pairs.get(KEY_LATITUDE));
				point.setCoordinates(new GeoPoint(lat, lon));

			} else if (pairs.containsKey(KEY_COORDINATES)) {

				byte[] bCoords = (byte[]) pairs.get(KEY_COORDINATES);
				GeoPoint gp = new GeoPoint();
				Utils.decodeCoords(bCoords, 0, gp);
				point.setCoordinates(gp);

			}

		}

		// Returns the message (null if the key was absent) and the point, in that order, as an
		// Object pair.
		String message = (String) pairs.get(MessageCodec.KEY_MESSAGE);
		return new Object[] { message, point };

	}

	public static String encode(String msg, MapPoint point, boolean encodeAllData) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Hashtable pairs = new Hashtable();

		// A null point still produces a valid message containing only the text pair.
		if (point != null) {
			putPointFields(pairs, point, encodeAllData);
		}

		pairs.put(KEY_MESSAGE, msg);

		// Write number of key/value pairs
		DataStreams.writeVarInt(baos, pairs.size());

		int i = 0;
		for (Enumeration enumeration = pairs.keys(); enumeration.hasMoreElements(); i++) {

			// Write the key
			Byte key = (Byte) enumeration.nextElement();
			DataStreams.writeVarInt(baos, key.byteValue());

			if (key.equals(KEY_COORDINATES)) {
				byte[] value = (byte[]) pairs.get(key);
				// The write(byte[]) overload inherited from OutputStream declares IOException, but
				// writing to an in-memory buffer has nothing to fail on.
				try {
					baos.write(value);
				} catch (IOException e) {
				}
			} else {
				// Write the value
				String value = (String) pairs.get(key);
				DataStreams.writeVarUtf(baos, value);
			}

		}

		return new String(TextCodec.encode(baos.toByteArray()));
	}

	private static void putPointFields(Hashtable pairs, MapPoint point, boolean encodeAllData) {

		// Without encodeAllData the type is sent as "1", so decode fills in only the name and
		// coordinates.
		if (encodeAllData) {
			pairs.put(KEY_TYPE, "" + point.getClassTypeID());
		} else {
			pairs.put(KEY_TYPE, "1");
		}

		// The name is cut to 15 characters, and an empty name is omitted entirely.
		String pointName = point.getTruncatedName(15);
		if (!"".equals(pointName)) {
			pairs.put(KEY_NAME, pointName);
		}

		// Coordinates are packed into 6 bytes only for a valid point, so an invalid point is sent
		// without a position.
		if (point.isValid()) {
			byte[] bCoords = new byte[6]; 
			Utils.encodeCoords(new GeoPoint(point), bCoords, 0);
			pairs.put(KEY_COORDINATES, bCoords);
		}

		if (encodeAllData) {

			if (point instanceof PoiPoint) {
				putPoiFields(pairs, (PoiPoint) point);
			} else if (point instanceof Address) {
				putAddressFields(pairs, (Address) point);
			}
		}
	}

	private static void putPoiFields(Hashtable pairs, PoiPoint point) {

		// Empty strings are skipped, so the decoder leaves those fields at the point's defaults.
		if (!"".equals(point.getCountry())) {
			pairs.put(KEY_ADDRESS_LINE1, point.getCountry());
		}

		if (!"".equals(point.getCity())) {
			pairs.put(KEY_ADDRESS_LINE2, point.getCity());
		}

		if (!"".equals(point.getStreet())) {
			pairs.put(KEY_POSTAL_CODE, point.getStreet());
		}

		if (!"".equals(point.getHouseNumber())) {
			pairs.put(KEY_PHONE, point.getHouseNumber());
		}

		if (!"".equals(point.getPoiName())) {
			pairs.put(KEY_CATEGORY, point.getPoiName());
		}

		if (!"".equals(point.getCategory())) {
			pairs.put(KEY_POI_CATEGORY, point.getCategory());
		}

		if (!"".equals(point.getSubcategory())) {
			pairs.put(KEY_POI_SUBCATEGORY, point.getSubcategory());
		}

		if (!"".equals(point.getPhoneNumber())) {
			pairs.put(KEY_NOTES, point.getPhoneNumber());
		}

	}

	private static void putAddressFields(Hashtable pairs, Address point) {

		if (!"".equals(point.getCountry())) {
			pairs.put(KEY_ADDRESS_LINE1, point.getCountry());
		}

		if (!"".equals(point.getCity())) {
			pairs.put(KEY_ADDRESS_LINE2, point.getCity());
		}

		if (!"".equals(point.getStreet())) {
			pairs.put(KEY_POSTAL_CODE, point.getStreet());
		}

		if (!"".equals(point.getStreetNr())) {
			pairs.put(KEY_PHONE, point.getStreetNr());
		}
	}

}
