package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * List of MapPoint objects.
 */
public class PointList {

	/**
	 * Map points in insertion order.
	 */
	protected final Vector points = new Vector();

	/**
	 * Default constructor.
	 */
	public PointList() {
	}

	/**
	 * Constructs point list with specified points.
	 */
	public PointList(MapPoint[] points) {
		// Elements are copied one by one, so the array is not kept and later changes to it do not
		// reach the list.
		for (int i = 0; i < points.length; i++) {
			this.points.addElement(points[i]);
		}
	}

	/**
	 * Reads the point list from an input stream in the given format version.
	 */
	public PointList(DataInputStream input, short version) throws IOException {
		read(input, version);
	}

	/**
	 * Writes the list to output stream.
	 *
	 * @param os      output stream
	 * @param version format version
	 */
	public void write(DataOutputStream os, short version) throws IOException {
		// The format is an int count followed by each point in list order.
		os.writeInt(points.size());

		for (Enumeration e = points.elements(); e.hasMoreElements();) {
			MapPoint point = (MapPoint) e.nextElement();

			point.writeTo(os, version);
		}
	}

	/**
	 * Writes the list using format version 3.
	 */
	public void write(DataOutputStream os) throws IOException {
		write(os, (short) 3);
	}

	/**
	 * Reads the list using format version 3.
	 */
	public void read(DataInputStream is) throws IOException {
		read(is, (short) 3);
	}

	/**
	 * Reads the list from input stream, skipping points that could not be read.
	 *
	 * @param dis     input stream
	 * @param version format version
	 */
	public void read(DataInputStream dis, short version) throws IOException {
		int size = dis.readInt();

		// Reading replaces the whole contents rather than appending.
		points.setSize(0);
		points.ensureCapacity(size);

		// A negative count runs no iterations and leaves the list empty.
		for (int i = 0; i < size; i++) {
			MapPoint point = MapPoint.readPoint(dis, version);

			// Points that readPoint returns as null are dropped. The list can then be shorter than
			// the stored count, and writing it again stores the smaller count.
			if (point != null) {
				points.addElement(point);
			}
		}
	}

	/**
	 * Returns array representation of the point list.
	 */
	public final MapPoint[] toArray() {
		MapPoint[] result = new MapPoint[points.size()];

		// The result is a snapshot, so later changes to the list do not show in it.
		points.copyInto(result);

		return result;
	}

	public void add(MapPoint point) {
		points.addElement(point);
	}

	public void remove(MapPoint point) {
		points.removeElement(point);
	}

	public void removeLast() {
		// Throws on an empty list, because the index becomes -1.
		points.removeElementAt(points.size() - 1);
	}

	public final int size() {
		return points.size();
	}

	/**
	 * Returns the string representation of point list, one line for each of its points.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		for (Enumeration e = points.elements(); e.hasMoreElements();) {
			sb.append(e.nextElement()).append('\n');
		}

		return sb.toString();
	}

	/**
	 * Checks if the list contains a specified point. Does a linear search.
	 */
	public final boolean contains(MapPoint p) {
		return points.contains(p);
	}

	/**
	 * Returns the hashcode of the point list.
	 */
	public int hashCode() {
		// The hash depends on order, matching equals. An empty list hashes to 17, and a single
		// point with hash h gives 629 + h.
		int result = 17;

		for (Enumeration e = points.elements(); e.hasMoreElements();) {
			result = 37 * result + e.nextElement().hashCode();
		}

		return result;
	}

	/**
	 * Point lists are equal when they hold equal points in the same order.
	 */
	public boolean equals(Object o) {
		if (o instanceof PointList) {
			PointList other = (PointList) o;
			int size = points.size();

			if (other.points.size() != size) {
				return false;
			}

			for (int i = 0; i < size; i++) {
				Object o1 = points.elementAt(i);
				Object o2 = other.points.elementAt(i);

				// Elements match when they are the same reference or when equals holds. A null
				// matches only null.
				if (o1 != o2 && (o1 == null || !o1.equals(o2))) {
					return false;
				}
			}

			return true;
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Retrieves the indexth point in the list.
	 */
	public final MapPoint get(int index) {
		return (MapPoint) points.elementAt(index);
	}

	/**
	 * Replaces a point in the list with another.
	 */
	public boolean replace(MapPoint oldPoint, MapPoint newPoint) {
		// Only the first occurrence is replaced. Returns false and changes nothing when the point
		// is absent.
		int position = points.indexOf(oldPoint);

		if (position == -1) {
			return false;
		}

		points.setElementAt(newPoint, position);
		return true;
	}

	public void insert(MapPoint point, int index) {
		points.insertElementAt(point, index);
	}

	/**
	 * Removes a point from the list by index.
	 */
	public MapPoint removeAt(int index) {
		MapPoint previousPoint = (MapPoint) points.elementAt(index);

		points.removeElementAt(index);
		return previousPoint;
	}

	/**
	 * Empties the point list.
	 */
	public void clear() {
		points.removeAllElements();
	}
}
