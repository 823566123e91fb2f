/*
 * Node of a tree whose links are integer indexes into the owning RouteNetwork's node, name and
 * point arrays, with -1 meaning no parent or no coordinate. readFrom fills the fields in a fixed
 * stream order. addToPoint walks the chain of ancestors to fill an Address level by level, and
 * toString joins names up to the nearest type-1 ancestor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RouteNode implements Overlappable {
	private short type;

	private long distance;

	private String name;

	/**
	 * Index into the owner's name array, separate from the name read inline.
	 */
	private int nameIndex;

	private int coordIndex;

	private int parentIndex;

	private int[] childIndexes;

	private boolean terminal;
	private final RouteNetwork owner;

	private RouteNode(RouteNetwork owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public long getDistance() {
		return distance;
	}

	public short getType() {
		return type;
	}

	public String getNameText() {
		return RouteNetwork.getNames(owner)[nameIndex];
	}

	public RouteNode getParent() {
		return parentIndex != -1 ? RouteNetwork.getNodes(owner)[parentIndex] : null;
	}

	public RouteNode getChild(int childNumber) {
		return RouteNetwork.getNodes(owner)[childIndexes[childNumber]];
	}

	public RouteNode[] getChildren() {
		int n = getChildCount();
		RouteNode[] result = new RouteNode[n];
		for (int i = 0; i < n; ++i) {
			result[i] = getChild(i);
		}
		return result;
	}

	public int getChildCount() {
		return childIndexes.length;
	}

	public GeoPoint getCoordinate() {
		return coordIndex != -1 ? RouteNetwork.getPoints(owner)[coordIndex] : null;
	}

	/**
	 * Types 1 to 11 count as turns, and getTurnCode shifts them to 0 to 10.
	 */
	public boolean isTurn() {
		return type >= 1
				&& type <= 11;
	}

	public short getTurnCode() {
		return (short) (type - 1);
	}

	public boolean isTerminal() {
		return terminal;
	}

	public boolean isRoundabout() {
		return type == 11
				|| type == 12;
	}

	/**
	 * Recurses into the parent first, so fields from deeper nodes are set last; a coordinate from
	 * this node overwrites any set by its ancestors. distance is cast to int and used as the id
	 * for country, city and street.
	 */
	public void addToPoint(Address point) {
		if (getParent() != null) {
			getParent().addToPoint(point);
		}
		switch (type) {
		case 1:
			point.setCountry(getName());
			point.setCountryId((int) distance);
			break;
		case 11:
		case 12:
			point.setCity(getName());
			point.setCityId((int) distance);
			break;
		case 13:
			point.setStreet(getName());
			point.setStreetId((int) distance);
			break;
		case 14:
			point.setStreetNr(getName());
			break;
		case 15:
			point.setStreetCorner(getName());
			break;
		default:
			break;
		}
		GeoPoint coordinate = getCoordinate();
		if (coordinate != null) {
			point.setCoordinates(coordinate);
		}
	}

	/**
	 * Field order must match the writer of the stream exactly.
	 */
	void readFrom(DataInputStream dis) throws IOException {
		type = dis.readShort();
		distance = dis.readLong();
		name = dis.readUTF();
		nameIndex = dis.readInt();
		terminal = dis.readBoolean();
		coordIndex = dis.readInt();
		parentIndex = dis.readInt();
		childIndexes = DataStreams.readIntArray(dis);
	}

	/**
	 * For example, a node "A" with parent "B" whose parent "C" has type 1 yields "A, B, C". If no
	 * ancestor has type 1, getParent eventually returns null and this throws NullPointerException.
	 */
	public String toString() {
		RouteNode node = this;
		StringBuffer result = new StringBuffer(getName());
		while (node.getType() != 1) {
			node = node.getParent();
			result.append(", ").append(node.getName());
		}
		return result.toString();
	}

	/**
	 * Casts other to RouteNode, so any other Overlappable throws ClassCastException.
	 */
	public boolean overlaps(Overlappable other) {
		return coordIndex <= ((RouteNode) other).coordIndex;
	}

	static int getDepthIndex(RouteNode node) {
		return node.coordIndex;
	}

	static String getNameStatic(RouteNode node) {
		return node.name;
	}

	static long getDistanceStatic(RouteNode node) {
		return node.distance;
	}

	/**
	 * The marker is ignored; this only gives package code access to the private constructor.
	 */
	RouteNode(RouteNetwork owner, EmptyMarker marker) {
		this(owner);
	}
}
