/*
 * Opens an encrypted HTTP session and exchanges numbered packets over it. The constructor reads an
 * RSA public key and a session URL from the first response. It then sends a random 16-byte key
 * encrypted with that RSA key and uses the same key for both ciphers. Each exchangeBytes call
 * POSTs one encoded packet and keeps the decrypted response stream until closeStreams. run marks
 * the session closed, and every exchange afterwards fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class SessionConnection extends ServerChannel {
	private final String sessionUrl;
	private final BufferedCipherWrapper encryptor, decryptor;
	private final CompressedStreamWriter packetEncoder;
	private final HttpRequestWorker requestSender;
	private Connection connection;
	/**
	 * Set by run and read at the start of each exchange, so it is volatile for other threads.
	 */
	private volatile boolean closed;
	/**
	 * The body of the latest response, returned by openInput and closed, together with its
	 * connection, by closeStreams.
	 */
	private DataInputStream responseStream;

	public SessionConnection(HttpConnection connection) throws IOException {
		connection.setRequestMethod(HttpConnection.POST);
		connection.setRequestProperty("naviexpert.version", String.valueOf(AppController.getInstance().getVersionName()));
		connection.setRequestProperty("microedition.platform", String.valueOf(System.getProperty("microedition.platform")));
		setRequestHeaders(connection, 0);
		checkResponse(connection);

		Reader input = new InputStreamReader(((InputConnection) connection).openInputStream());
		// The server sends two hex lines, the modulus first and then the exponent.
		BigInteger modulus = new BigInteger(TextUtils.readLine(input), 16);
		BigInteger exponent = new BigInteger(TextUtils.readLine(input), 16);
		sessionUrl = connection.getHeaderField("Location");
		input.close();

		// All later requests go to this Location URL, so a session cannot start without it.
		if (sessionUrl == null) {
			connection.close();
			throw new IOException("HTTP connection error. No session ID.");
		}

		CryptoRandom rng = new CryptoRandom();
		byte[] symKey = new byte[16];
		rng.fillBytes(symKey);
		CipherTransform cipher = new Pkcs1BlockCipher(new RsaEngine());
		cipher.initialize(true, new Base(false, modulus, exponent));

		byte[] encrypted;
		try {
			encrypted = cipher.process(symKey, 0, symKey.length);
		} catch (MessageException e) {
			throw new IOException(e.getMessage());
		}
		connection.close();

		connection = openConnection();
		setRequestHeaders(connection, 4 + encrypted.length);
		OutputStream output = ((OutputConnection) connection).openOutputStream();
		DataStreams.writeByteArray(encrypted, output);
		output.close();
		checkResponse(connection);
		connection.close();

		encryptor = new PaddedCipher(new BlockEngine());
		decryptor = new PaddedCipher(new BlockEngine());
		KeyHolder keyParam = new KeyHolder(symKey);
		// One key serves both directions, with one cipher set to encrypt and the other to decrypt.
		encryptor.initialize(true, keyParam);
		decryptor.initialize(false, keyParam);

		packetEncoder = new CompressedStreamWriter(encryptor);
		addListener(AppController.getInstance().getSession().getLocaleStore());
		requestSender = new HttpRequestWorker(this);
	}

	private HttpConnection openConnection() throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(sessionUrl);
		connection.setRequestMethod(HttpConnection.POST);
		return connection;
	}

	DataInputStream openInput() {
		return responseStream;
	}

	byte exchangeBytes(byte packetId, byte[] packetBody) throws IOException {
		if (closed) {
			// After run has set closed, every exchange fails with IOException "C".
			throw new IOException("C");
		}

		long start = System.currentTimeMillis();
		ByteArrayOutputStream bodyData = new ByteArrayOutputStream();
		packetEncoder.writeEncoded(packetBody, 0, packetBody.length, bodyData);
		byte[] input = bodyData.toByteArray();

		HttpConnection connection = openConnection();
		connection.setRequestProperty("x-pkt-id", Integer.toString(packetId));
		setRequestHeaders(connection, input.length);

		requestSender.send(connection, input, 60000);
		notifyListeners(bodyData, input.length);

		String responseId = connection.getHeaderField("x-pkt-id");
		if (responseId == null || responseId.length() == 0) {
			throw new IOException("Pkt ID missing");
		}

		// "G12" means a gzip body with packet id 12, and "7" means a plain body with id 7. A
		// non-numeric id throws NumberFormatException.
		boolean compressed = responseId.charAt(0) == 'G';
		byte responsePacketId = Byte.parseByte(compressed ? responseId.substring(1) : responseId);
		// The body is decrypted first and then unzipped.
		InputStream responseBody = new DecodingInputStream(new ProgressInputStream(this, ((InputConnection) connection).openInputStream()), decryptor);
		if (compressed) {
			responseBody = new GZIPInputStream(responseBody);
		}

		responseStream = new ClosingInputStream(this, responseBody);

		// A missing or unparseable Content-Length is reported to listeners as 0.
		int responseLength = 0;
		String contentLength = connection.getHeaderField("Content-Length");
		if (contentLength != null) {
			try {
				responseLength = Integer.parseInt(contentLength);
			} catch (NumberFormatException e) {
				responseLength = 0;
			}
		}

		notifyListeners(responseBody, responseLength);
		// The connection is kept so that closeStreams can close it along with the response stream.
		this.connection = connection;
		return responsePacketId;
	}

	void closeStreams() throws IOException {
		if (responseStream != null) {
			responseStream.close();
			responseStream = null;
			// The connection is closed only when a response stream is open.
			connection.close();
			connection = null;
		}
	}

	protected final void exchange() throws IOException {
		if (closed) {
			throw new IOException("C");
		}

		HttpConnection connection = openConnection();
		// Sends an empty packet with id "N" and checks only the status.
		connection.setRequestProperty("x-pkt-id", "N");
		setRequestHeaders(connection, 0);
		checkResponse(connection);
		connection.close();
	}

	public static void checkResponse(HttpConnection httpConnection) throws IOException {
		checkResponse(httpConnection, true);
	}

	public static void checkResponse(HttpConnection httpConnection, boolean writeRequestFile) throws IOException {
		int code = httpConnection.getResponseCode();
		// Any status other than 200, for example 404, throws IOException "HTTP 404".
		if (code != HttpConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
	}

	protected final void run() {
		// closed is set before the sender is cancelled, so any exchange that starts afterwards
		// fails.
		closed = true;
		requestSender.cancel();
	}

	OutputStream wrapOutput(OutputStream output) {
		return new ProgressOutputStream(this, output);
	}

	public static void setRequestHeaders(HttpConnection connection, final int length) throws IOException {
		// A zero length gives text/html, and any other length gives application/octet-stream.
		connection.setRequestProperty("Content-Type", length != 0 ? "application/octet-stream" : "text/html");

		// A Content-Length or User-Agent already set on the connection is kept, while Content-Type
		// and the keep-alive headers are always overwritten.
		if (connection.getRequestProperty("Content-Length") == null) {
			connection.setRequestProperty("Content-Length", Integer.toString(length));
		}

		if (connection.getRequestProperty("User-Agent") == null) {
			connection.setRequestProperty("User-Agent", "Fake user agent 123 "
					+ System.getProperty("microedition.platform"));
		}

		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Keep-Alive", "300");
	}
}
