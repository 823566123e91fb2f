/*
 * Wraps one shared Base64Encoder. encode writes every byte of the input, and decode passes the
 * string to ENCODER.write(String, OutputStream). Each collects output in a fresh
 * ByteArrayOutputStream and turns any IOException into a RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * BASE64 encoder/decoder.
 */
public class TextCodec {
	private static final Encoder ENCODER = new Base64Encoder();

	public static byte[] encode(byte[] decoded) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			ENCODER.write(decoded, 0, decoded.length, bOut);
		} catch (IOException ex) {
			throw new RuntimeException("exception encoding base64 string: " + ex);
		}
		return bOut.toByteArray();
	}

	public static byte[] decode(String encoded) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			ENCODER.write(encoded, bOut);
		} catch (IOException ex) {
			throw new RuntimeException("exception decoding base64 string: " + ex);
		}
		return bOut.toByteArray();
	}
}
