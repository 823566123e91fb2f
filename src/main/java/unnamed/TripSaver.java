package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A base task to save downloaded route from the server
 */
public abstract class TripSaver extends MapDataLoader {

	/**
	 * The route waypoints
	 */
	protected final PointList waypoints;

	protected float course;

	/**
	 * The route waypoint copy
	 */
	protected final MapLoader waypointCopy;

	/**
	 * The map listener
	 */
	protected final MapListener target;

	protected boolean addSurround = true;

	protected PropertyBag tripOptions;

	/**
	 * Constructs the object.
	 *
	 * @param waypoints the route to save
	 */
	public TripSaver(WaypointList waypoints) {
		this.waypoints = waypoints;
		// The loader gets a copy, so the list it reads is separate from the one kept in waypoints.
		// No map listener is used.
		waypointCopy = new MapLoader(new WaypointList(
			waypoints));
		target = null;
	}

	/**
	 * Constructs the object.
	 *
	 * @param waypoints the route to save
	 */
	public TripSaver(
		WaypointList waypoints,
		float course,
		MapListener target,
		boolean addSurround) {

		// Only the remaining waypoints are kept here, while the loader gets the original list.
		this.waypoints = new PointList(waypoints.takeRemaining());
		this.target = target;
		waypointCopy = new MapLoader(waypoints);
		this.course = course;
		this.addSurround = addSurround;
	}

	public synchronized void cancel() {
		// The loader is cancelled first, so a load in progress stops before this task is marked
		// cancelled.
		waypointCopy.cancel();
		super.cancel();
	}

	/**
	 * Actually save the downloaded trip to the file system
	 *
	 * @param data                the input trip data
	 * @param target              the map view listener
	 * @param addSurround         flag indicates that we should add some
	 *                            additional features to the map
	 * @param deserializer        the route deserializer
	 * @return whether the trip was saved
	 */
	protected final boolean saveTrip(AppController context, AppSettings userSettings,
			SettingsStore registry,
			DataInputStream data, MapListener target, boolean addSurround,
			MapLoader deserializer)
			throws IOException, ProblemException {

		TripInfoStorage tripInfo = userSettings.getTripInfoStore();
		AbstractFileStore fs = context.getFileSystem();
		String mapFileName = tripInfo.getAlternateMapName();

		try {
			byte[] key = userSettings.buildDeviceKey();
			// The downloaded bytes are copied as they are read into the alternate map file,
			// encoded with the device key. The file is switched in only after a complete,
			// uncancelled load.
			OutputStream os = new XorOutputStream(fs.openOutput(mapFileName), key, 256);
			LoadProgressInputStream input = new LoadProgressInputStream(
				new TeeInputStream(data, os), this);
			// Setting data to null stops the handlers below from closing it again, because closing
			// input also closes the wrapped stream.
			data = null;

			byte tripType;

			try {
				tripType = deserializer.load(input, target, addSurround, 512);
			} finally {
				DataStreams.closeInputQuietly(input);
			}

			if (cancelled) {
				// A cancelled load leaves a partial file, so it is deleted.
				fs.delete(mapFileName);
				return false;
			}

			userSettings.getTripSettingsStore().save();
			tripInfo.switchMapFile(0, tripType);
			return true;
		} catch (ProcessingException e) {
			fs.delete(mapFileName);
			throw ProblemException.createInfo(Messages.get(379));
		} catch (DataLoadException e) {
			// Unlike the case above, this error keeps the written file.
			throw new ProblemException(Messages.get(291));
		} catch (WrappedIOException e) {
			// This is caught before the general IOException, so the file is not deleted and the
			// cancel flag is not checked.
			throw e;
		} catch (IOException e) {
			DataStreams.closeInputQuietly(data);
			fs.delete(mapFileName);
			if (!cancelled) {
				throw e;
			}
			return false;
		} finally {
			DataStreams.closeInputQuietly(data);
		}
	}

	protected final byte writeTrip(DataOutputStream dos, SettingsStore registry,
								   boolean demoMode, PointList waypoints, float course, int distanceToOmit)
			throws IOException {
		byte id;
		// The layout is: trip type, 3, waypoints, a direction flag and optional point, an optional
		// distance, the options, an empty string when the distance is 0, and the paid-road flag.
		// Demo mode writes nothing.
		if (!demoMode) {
			dos.writeInt((int) registry.getLong("user.trip_type", 0));
			dos.writeShort(3);
			waypoints.write(dos);
			boolean hasDirection = !Float.isNaN(course);
			dos.writeBoolean(hasDirection);
			if (hasDirection) {
				GeoPoint position = new GeoPoint(waypoints.get(0));
				// The direction point is offset by 10 along the course from the first waypoint. A
				// NaN course means no point is written.
				GeoPoint result = GeoMath.offsetPoint(
					position, course, 10, new GeoPoint());
				dos.writeLong(FixedPoint.toFixed(result.longitude));
				dos.writeLong(FixedPoint.toFixed(result.latitude));
			}
			// A negative distance writes no int but still takes the -106 branch below.
			if (distanceToOmit > 0) {
				dos.writeInt(distanceToOmit);
			}
			writeRequest(dos, tripOptions);
			if (distanceToOmit == 0) {
				dos.writeUTF("");
				id = -76;
			} else {
				id = -106;
			}
			boolean avoidPaidRoads = false;
			DataStreams.writeBoolean(dos, avoidPaidRoads);
		} else {
			id = 51;
		}

		StringBuffer sb = new StringBuffer();
		if (demoMode) {
			sb.append(Messages.get(784));
		} else {
			sb.append(Messages.get(785));
			if (AppController.getInstance().getUi().isPointerActive()) {
			}
			sb.append(' ');
			sb.append(Messages.get(740));
		}
		setTitle(sb.toString());
		return id;
	}

	public void setTripOptions(PropertyBag tripOpts) {
		tripOptions = tripOpts;
	}
}
