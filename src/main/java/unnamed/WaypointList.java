package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class WaypointList extends PointList {

	private int currentIndex;

	private int savedIndex;

	private boolean rerouting;

	private final Vector listeners = new Vector();

	/**
	 * A copy of another WaypointList keeps its current and saved index. Any other PointList starts
	 * at index 0.
	 */
	public WaypointList(PointList points) {
		super(points.toArray());
		if (points instanceof WaypointList) {
			WaypointList waypoints = (WaypointList) points;
			currentIndex = waypoints.currentIndex;
			savedIndex = waypoints.savedIndex;
		}
	}

	/**
	 * The saved index comes from the stream, and the current index comes from the caller.
	 */
	public WaypointList(DataInputStream dis, int activeWaypoint) throws IOException {
		read(dis);
		currentIndex = activeWaypoint;
	}

	public WaypointList() {
	}

	/**
	 * Format 3 is the rerouting flag, the saved index, then the points. read also accepts older
	 * data without the flag. The current index is not written.
	 */
	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(3);
		dos.writeBoolean(rerouting);
		dos.writeInt(savedIndex);
		super.write(dos);
	}

	public void read(DataInputStream dis) throws IOException {
		short version = dis.readShort();
		if (version >= 3) {
			rerouting = dis.readBoolean();
		}
		savedIndex = dis.readInt();
		super.read(dis, version);
	}

	public MapPoint getLastPoint() {
		return (MapPoint) points.lastElement();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Moves to the next point that is not a GpsRecord, taking at most size() steps, so a list of
	 * only GpsRecords still ends. Past the end it stops, or wraps to the first point or to the
	 * saved index. Listeners are told even when nothing moved.
	 */
	public void advance(boolean resetOnOverflow, boolean resetToFirst) {
		int steps = size();
		do {
			if (currentIndex + 1 >= size()) {
				if (!resetOnOverflow) {
					break;
				}
				currentIndex = resetToFirst ? 0 : savedIndex;
			} else {
				currentIndex++;
			}
		} while (getCurrentPoint() instanceof GpsRecord && --steps > 0);
		notifyListeners();
	}

	/**
	 * Listeners get the current index while the vector is locked, so adds and removes wait for the
	 * round to finish.
	 */
	private synchronized void notifyListeners() {
		synchronized (listeners) {
			Enumeration items = listeners.elements();
			while (items.hasMoreElements()) {
				WaypointListener listener = (WaypointListener) items.nextElement();
				listener.onSelect(currentIndex);
			}
		}
	}

	/**
	 * For 5 points at index 2, this returns points 2 to 4, sets saved to 2 and current to 3. The
	 * current index never passes the last point.
	 */
	public MapPoint[] takeRemaining() {
		savedIndex = currentIndex;
		PointList result = new PointList();
		int count = size();
		for (int i = currentIndex; i < count; i++) {
			result.add(get(i));
		}
		currentIndex = Math.min(currentIndex + 1, count - 1);
		return result.toArray();
	}

	int getSavedIndex() {
		return savedIndex;
	}

	public void addListener(WaypointListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeListener(WaypointListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	public void clearListeners() {
		synchronized (listeners) {
			listeners.removeAllElements();
		}
	}

	public void resetToSaved() {
		currentIndex = savedIndex;
		notifyListeners();
	}

	public boolean isAtSavedIndex() {
		return currentIndex == savedIndex;
	}

	/**
	 * Indexes after the removed point shift down by one. An index on the removed point stays and
	 * so names its successor. If the removed point was the last one, the index moves to the new
	 * last point.
	 */
	public MapPoint removeAt(int index) {
		boolean lastPoint = index == size() - 1;
		if (currentIndex > index || (currentIndex == index && lastPoint)) {
			currentIndex--;
		}
		if (savedIndex > index || (savedIndex == index && lastPoint)) {
			savedIndex--;
		}
		return super.removeAt(index);
	}

	public MapPoint getCurrentPoint() {
		return get(currentIndex);
	}

	public MapPoint getNextPoint() {
		if (currentIndex + 1 < size()) {
			return get(currentIndex + 1);
		}
		return null;
	}

	public void insert(MapPoint point, int index) {
		super.insert(point, index);
		// Inserting before the current point makes the inserted point current. The saved index is
		// not shifted.
		if (index < currentIndex || currentIndex == -1) {
			currentIndex = index;
		}
	}

	public void add(MapPoint point) {
		super.add(point);
		if (currentIndex == -1) {
			currentIndex = 0;
		}
	}

	public void clear() {
		super.clear();
		// -1 marks an empty list. add and insert then make the first point current.
		currentIndex = -1;
	}

	public boolean isRerouting() {
		return rerouting;
	}

	public void setRerouting(boolean rerouting) {
		this.rerouting = rerouting;
	}

	public MapPoint getSavedPoint() {
		return get(savedIndex);
	}

	public boolean appendPoint(MapPoint point) {
		// A point equal to the last one is not appended again.
		if (points.size() > 0 && ((MapPoint) points.lastElement()).equals(point)) {
			return false;
		}
		add(point);
		return true;
	}

	/**
	 * Rejects a point equal to a neighbour at the insertion place. At or past the end, it appends
	 * unless the point equals the last one.
	 */
	public boolean insertPointIfNew(MapPoint point, int index) {
		if (index < points.size()) {
			if (index == 0 && ((MapPoint) points.firstElement()).equals(point)) {
				return false;
			}
			if (index > 0) {
				if (((MapPoint) points.elementAt(index - 1)).equals(point)
						|| ((MapPoint) points.elementAt(index)).equals(point)) {
					return false;
				}
			}
			insert(point, index);
			return true;
		} else {
			return appendPoint(point);
		}
	}

	public boolean hasUpcomingPoints() {
		for (int i = currentIndex + 1, size = size(); i < size; i++) {
			if (!(get(i) instanceof GpsRecord)) {
				return true;
			}
		}
		return false;
	}

	public void removeCurrentPositions() {
		// Runs backwards, so each removal leaves the indexes still to visit unchanged.
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) instanceof GpsRecord) {
				removeAt(i);
			}
		}
	}

	/**
	 * The old positions go first. The new one is then inserted at the current index, where it
	 * becomes the current point.
	 */
	public void replaceCurrentPosition(GpsRecord currentPosition) {
		setRerouting(true);
		removeCurrentPositions();
		insertPointIfNew(currentPosition, getCurrentIndex());
	}

	public String toString() {
		return super.toString();
	}

}
