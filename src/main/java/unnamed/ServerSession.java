/*
 * Owns the request and response exchange with the server over a ServerChannel, together with login
 * and an activity lease. Callers write a body into the stream returned by startRequest and send it
 * with sendPacket, which runs a one-time version handshake first. They read the reply through
 * openResponse. login sends the stored credentials, applies the server's reply and then
 * synchronizes data, recording any login error in pendingError. finish takes the throttle lock and
 * marks the session active until deactivate releases it, while isExpired measures idle time by
 * watching the channel counter.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ServerSession {

	private boolean active;
	private final Object monitor;
	
	private final ServerChannel connection;
	private final StateListener[] stateListeners;
	
	/**
	 * One shared buffer backs every request, so only one request can be built at a time.
	 */
	private final ByteArrayOutputStream buffer;
	private final DataOutputStream output;
	
	private boolean isConnected;
	
	private final ReentrantMonitor throttle;
	private LoginFailedException pendingError;
	
	private int lastCounter;
	private long lastTime;

	public ServerSession(final ServerChannel connection, final StateListener[] listeners) {
		stateListeners = listeners;
		this.connection = connection;
		connection.setExchanger(this);
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
		throttle = new ReentrantMonitor();
		monitor = new Object();
	}

	void closeChannel() {
		connection.execute();
	}

	void login(final TitleListener progressCtl) throws IOException,
	LoadException, LoginFailedException {

		final AppController context = AppController.getInstance();
		final AppSettings userSettings = context.getSession();
		final String certificate = userSettings.getTripStore().getCertificate();
		final String identifier = userSettings.getTripStore().getIdentifier();
		// Without a stored certificate no packet is sent: listeners get onError if the channel
		// allows it, trip state is reset and the error is kept for finish.
		if (certificate == null) {
			fireFailure();
			userSettings.resetTripState();
			pendingError = new LoginFailedException(Messages.get(21));
			throw pendingError;
		}
		
		for (int i = 0; i < stateListeners.length; i++) {
			stateListeners[i].onOpened(this);
		}
		
		DataOutputStream dos = startRequest();
		dos.writeUTF(certificate);
		dos.writeUTF(identifier);
		dos.writeUTF(context.getRegistryLoader().getLocale());
		dos.writeUTF(context.getDeviceInfo());
		dos.writeUTF(context.getVersionName());
		
		// Replies other than 2, 3 and -2 fall through to the same closing steps as a successful
		// login.
		switch (sendPacket((byte) 76)) {
		case 2:
			final DataInputStream input = openResponse();
			// validation
			final String newCertificate = input.readUTF();
			// The reply fields below must be read in the server's exact order: certificate, alert
			// flag with its messages, clock, a flag that is read and dropped, the trip-services
			// flag, and the descriptor flag with its URL.
			if (newCertificate.length() == 18) {
				userSettings.getTripStore().register(newCertificate,
						identifier);

				// alert
				if (input.readBoolean()) {
					ServerMessageSink messageListener = context.getClipboardStore();
					try {
						String[] msgs = DataStreams.readStringArray(input);
						messageListener.addMessages(compactMessages(msgs));
					} catch (final IOException e) {
					}
				}

				// time
				final long l = input.readLong();
				context.getCommandHandler().syncClock(l);
				
				// skipped flag
				input.readBoolean();

				// trip services
				context.getSession().getUserPointsRegistry()
				.setBoolean("user.should_check_trip_services",
						input.readBoolean());

				// descriptor
				if (input.readBoolean()) {
					final String xcgUrl = input.readUTF();
					if (!"".equals(xcgUrl)) {
						AppTitle synchronizer = new AppTitle();
						synchronizer.startAsync(xcgUrl,
								60000);
					}
				}
				break;
			}

			// invalid certificate
			fireFailure();
			userSettings.resetTripState();
			pendingError = new LoginFailedException(Messages.get(23));
			throw pendingError;
		case 3:
			fireFailure();
			userSettings.resetTripState();
			pendingError = new LoginFailedException(Messages.get(22));
			throw pendingError;
		case -2:
			fireFailure();
			// Unlike the other failures, this one keeps the stored trip state.
			pendingError = new LoginFailedException(Messages.get(267));
			throw pendingError;
		}

		for (int i = 0; i < stateListeners.length; i++) {
			stateListeners[i].onClosed(this);
		}

		postLogin(userSettings, progressCtl);
	}
	
	/**
	 * Drops null entries and returns the same array when there are none; {"a", null, "b"} becomes
	 * {"a", "b"}.
	 */
	private String[] compactMessages(String[] msgs) {
		int count = 0;
		for (int i = 0; i < msgs.length; ++i) {
			if (msgs[i] == null) continue;
			++count;
		}
		
		if (count == msgs.length) return msgs;
		
		String[] result = new String[count];
		int j = 0;
		for (int i = 0; i < msgs.length; ++i) {
			if (msgs[i] == null) continue;
			result[j++] = msgs[i];
		}
		return result;
	}
	
	void fireFailure() {
		// Listeners hear onError only when connection.start() returns true.
		if (!connection.start())
			return;

		for (int i = 0; i < stateListeners.length; i++) {
			stateListeners[i].onError(this);
		}
	}

	/**
	 * Discards whatever an earlier request left in the buffer and returns the shared stream for
	 * the next body.
	 */
	public DataOutputStream startRequest() {
		try {
			output.flush();
			buffer.reset();
		} catch (final IOException ignored) {
		}
		return output;
	}

	public DataInputStream openResponse() {
		DataInputStream dis = connection.openInput();
		return dis;
	}

	public byte sendPacket(final byte id) throws IOException, LoadException {

		try {
			// initiate connection if needed
			if (!isConnected) {

				// Sent big-endian as four bytes, so 22 goes out as 0, 0, 0, 22.
				final int clientVersion = 22;
				final byte[] array = {
						(byte) (clientVersion >> 24), (byte) (clientVersion >> 16),
						(byte) (clientVersion >> 8), (byte) (clientVersion) };

				// The accepted flag and the server version byte are read only for reply 56.
				// isConnected is set after any reply that is not a rejection, so the handshake
				// runs once per session.
				if (56 == connection.exchangeBytes((byte) 55, array)) {
					InputStream input = openResponse();
					final boolean acceptedByServer = DataStreams.readBoolean(input);
					// server version
					DataStreams.readByte(input);
					if (!acceptedByServer) {
						connection.start();
						throw new LoadException();
					}
				}
				isConnected = true;
			}

			// send request
			connection.closeStreams();
			
			// Flushing before toByteArray puts every written byte in the body; the reset leaves
			// the buffer empty for the next startRequest.
			output.flush();
			final byte[] packetBody = buffer.toByteArray();
			buffer.reset();
			return connection.exchangeBytes(id, packetBody);
		} catch (final IOException e) {
			// Any I/O failure in the handshake or the exchange notifies listeners before it
			// propagates.
			fireFailure();
			throw e;
		}
	}

	void finish() throws LoginFailedException {
		// The lock is held from here until deactivate; when a login error is stored, it is
		// released at once and the error is rethrown.
		throttle.lock();
		
		if (pendingError != null) {
			throttle.unlock(); // leave the throttle idle
			throw pendingError;
		}
		
		markActive();
	}

	private void markActive() {
		synchronized (monitor) {
			active = true;
			// Snapshot of the channel counter and the time, which isExpired compares against.
			lastCounter = connection.getCounter();
			lastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * An inactive session never expires. Any change in the counter counts as activity and restarts
	 * the idle clock; otherwise, with lastTime 1000, milis 500 and a current time of 1600, 1500 <
	 * 1600, so the session is expired.
	 */
	boolean isExpired(final int milis) {
		final long expectedTime = System.currentTimeMillis();
		synchronized (monitor) {
			if (!active)
				// not active
				return false;
			
			if (lastCounter != connection.getCounter()) {
				lastCounter = connection.getCounter();
				lastTime = expectedTime;
				return false;
			}
			
			return lastTime + milis < expectedTime;
		}
	}

	public void deactivate() {
		synchronized (monitor) {
			active = false;
		}
		// Releases the lock taken in finish.
		throttle.unlock();
	}

	private void postLogin(final AppSettings userSettings,
			final TitleListener progressCtl) throws IOException, LoadException {
		try {
			new ServerSync().sync(this, progressCtl);

			// send the device IMEI to the server
			final String imei = AppController.getInstance()
					.getResourceProvider().getSubtitle();
			if (imei != null) {
				NetworkCodeTask job = NetworkCodeTask.forImei(imei);
				job.execute();
			}
		} catch (final ProblemException ignored) {
		}
		
		// User points are sent even when the sync or the IMEI step raised a ProblemException.
		PointsSync.sendUserPoints(userSettings, this);
	}
}
