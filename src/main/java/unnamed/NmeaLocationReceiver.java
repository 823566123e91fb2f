/*
 * Feeds positions from a JSR-179 LocationProvider into the GPS layer. locationUpdated runs on the
 * provider's callback thread, fills the shared buffer under its monitor and notifies. pullGpsData
 * waits on that monitor for up to five seconds, then copies the buffer into the caller's state
 * unless the fix is invalid or close to what the caller already has. providerStateChanged flips
 * available, and an unavailable provider makes the next pull clear the buffered position. connect
 * must run before any updates arrive, and disconnect removes the listener again.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Connects to a JSR-179 LocationProvider, providing updates
 * for GPS coordinates and other local data.
 */
public class NmeaLocationReceiver extends GpsFacade implements LocationListener {
	
	/* Extra info types that may carry NMEA sentences */
	private static final String[] mimeTypes = new String[] { "application/X-jsr179-location-nmea",
		"application/X-java-location-nmea", "text/plain" };
	private LocationProvider provider;
	private volatile boolean available;
	
	/* Input buffers */
	private final PositionState buffer;
	
	/* Time parsing buffer */
	private static final int[] TIME_FIELDS = new int[] { 1, 9 }; /* Time, date */
	/**
	 * Scratch buffers that splitFields fills with the RMC time and date fields, in TIME_FIELDS
	 * order.
	 */
	private final StringBuffer[] fields;
	private final NmeaParser parser;

	/* Time value of last NMEA string */
	private long lastUTCTime;
	private boolean lastIsValidFlag = false;
	private volatile boolean applicationPaused;

	/**
	 * Default constructor.
	 */
	public NmeaLocationReceiver() {
		super();
		buffer = new PositionState();
		fields = new StringBuffer[2];
		for(int i = 0; i < fields.length; i++) {
			fields[i] = new StringBuffer();
		}
		parser = new NmeaParser();
	}
	
	protected void connect() {
		Criteria crit = new Criteria();
		crit.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
		crit.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
		crit.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
		crit.setPreferredResponseTime(Criteria.NO_REQUIREMENT);
		crit.setCostAllowed(true);
		crit.setSpeedAndCourseRequired(true);
		crit.setAltitudeRequired(false);
		crit.setAddressInfoRequired(false);
		
		LocationProvider lp = LocationProvider.getInstance(crit);
		if(lp != null) {
			// Interval of one second; -1 for the timeout and the maximum age asks the provider for
			// its defaults.
			lp.setLocationListener(this, 1, -1, -1);
			provider = lp;
			available = true;
		} else {
			provider = null;
			available = false;
			// No provider meets the criteria, so the receiver is marked unavailable before
			// failing.
			throw new LocationException("Unavailable");
		}
	}
	
	protected void disconnect() {
		if(provider != null) {
			// reset comes first so that any pending location request is aborted before the
			// listener is removed.
			provider.reset();
			provider.setLocationListener(null, -1, -1, -1);
			provider = null;
		}
	}
	
	/*
	 * Return polling data received by the listener.
	 */
	protected final byte pullGpsData(final PositionState data) {
        synchronized (buffer) {
            try {
                // Blocks until locationUpdated notifies or five seconds pass, so after a timeout
                // the buffer as it stood is still examined.
                buffer.wait(5000);
            } catch (InterruptedException e) {
                // propagate the interruption without declaring it
                throw NmeaLocationReceiver.<RuntimeException>rethrow(e);
            }
            final GeoPoint bufferPosition = buffer.position;
            // Once the provider has reported itself out of service, the last fix is dropped, so it
            // reads as invalid instead of being reused.
            if (!available) {
                bufferPosition.clear();
            }
            if (!bufferPosition.isValid()) {
                // 3 means no valid fix, 1 means the fix is near the caller's current position and
                // is not copied, and 2 means the fix was copied into data.
                return 3;
            } else {
                GeoPoint dataPosition = data.position;
                if (NmeaParser.isNearby(dataPosition.latitude,
                        dataPosition.longitude, bufferPosition.latitude, bufferPosition.longitude)) {
                    return 1;
                }
                buffer.copyTo(data);
                return 2;
            }
        }
	}
	
	public final void locationUpdated(
			LocationProvider provider, 
			Location location) {
		// parse and validate for time info
		for (int i = 0; i < mimeTypes.length; i++) {
			// Takes the first extra-info type that has text; when none do, the line from an
			// earlier update is kept and parsed again.
			String result = location.getExtraInfo(mimeTypes[i]);
			if (result != null && result.length() > 0) {
				lastDiagnosticLineReceived = result;
				break;
			}
		}
		String line = extractRmcSentence(lastDiagnosticLineReceived);
		// Only a '$GPRMC' sentence that passes the checksum test and whose time and date fields
		// split cleanly yields a UTC time; anything else leaves it at 0.
		if(line != null
		&& line.startsWith("$GPRMC")
		&& NmeaParser.checkAndStripSentence(new StringBuffer(line))
		&& parser.splitFields(line, TIME_FIELDS, fields)) {
			lastUTCTime = 
				NmeaParser.parseTimestamp(
						fields[0], 
						fields[1]);
		} else {
			lastUTCTime = 0;
		}
		
		// Parse and validate for location info
		synchronized (buffer) {
			try {
				lastIsValidFlag = location.isValid();
				if(lastIsValidFlag) {
					// ignore a fix at exactly 0,0
					final QualifiedCoordinates coords =
						location.getQualifiedCoordinates();
					// Returning here still runs the finally block, so waiters wake while the
					// buffer keeps its previous fix.
					if((coords.getLatitude() == 0.0) && 
							(coords.getLongitude() == 0.0)) {
						return;
					}
					
					buffer.position.latitude = coords.getLatitude();
					buffer.position.longitude = coords.getLongitude();
					
					final float speed = location.getSpeed();
					final float course = location.getCourse();
					// NaN passes through unchanged; otherwise 10 m/s becomes 36 km/h, and a course
					// of 180 degrees becomes pi radians.
					buffer.speed = Float.isNaN(speed) ?
							speed : (speed * 3.6f); //m/s to km/h
					buffer.course = Float.isNaN(course) ?
							course : (float) Math.toRadians(course); //deg to rad;
							
					buffer.altitude = coords.getAltitude();
					buffer.timestamp = location.getTimestamp();
					
					buffer.accuracy = lastUTCTime;
					buffer.satellites = -1; // n/a
				} else {
					buffer.position.clear();
				}
			} finally {
				// Notifying in finally wakes pullGpsData on every update, including invalid fixes
				// and exceptions.
				buffer.notifyAll();
			}
		}
	}

	/**
	 * Cuts the text from the first '$GPRMC' through the character after the next '*'. If nothing
	 * follows the '*', the substring call fails and null is returned, as it is when either marker
	 * is missing.
	 */
	private String extractRmcSentence(String extraInfo) {

		if (extraInfo == null) {
			return null;
		}

		int startPos = extraInfo.indexOf("$GPRMC");
		if (startPos == -1) {
			return null;
		}
		
		int endPos = extraInfo.indexOf("*", startPos+1);
		if (endPos == -1) {
			return null;
		}

		try {
			return extraInfo.substring(startPos, endPos+2);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public final void providerStateChanged(
			LocationProvider provider, 
			int state) {
		// Only the availability flag changes; other states leave it as it was.
		switch(state) {
		
		case(LocationProvider.AVAILABLE):
			available = true;
			break;
		case(LocationProvider.OUT_OF_SERVICE):
			available = false;
			break;
		case(LocationProvider.TEMPORARILY_UNAVAILABLE):
			available = false;
			break;
		default:
			break;
		}
	}
	
	public void onPause() {
		applicationPaused = true;
	}

	public void onResume() {
		// notifyTimeout runs only on the first resume after a pause.
		if(applicationPaused) {
			notifyTimeout();
			applicationPaused = false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
