/*
 * Holds the per-segment data of a computed route in parallel arrays indexed by segment, together
 * with trip metadata and a bounding box. isFlagged reads a per-segment bit packed eight to a byte.
 * computeBbox walks every segment's points to rebuild the box and, at the same time, records the
 * route's start and end points. The flag of the first and last segment decides which end of their
 * point list becomes that start or end.
 */
package unnamed;

public final class Route {
	/** Segment properties. */
	short[] segmentTypes;
	/** Some segment-related properties encoded in bits. */
	protected byte[] flagBits;
	VariantValue[][] paths;
	float[] distances;
	float[] lengths;
	float[] altitudes;
	int[] counts = new int[3];
	private final BoundingBox bbox = new BoundingBox();
	private int travelTime;
	private final double[] startPoint = new double[2];
	private final double[] endPoint = new double[2];
	private Byte generalTripType;
	private Long departureTime;
	private Long arrivalTime;
	private Integer cost;
	private String consumption;
	private String description;
	private String providerName;

	/**
	 * Reads the flag bit of a segment; eight segments share one byte.
	 */
	public final boolean isFlagged(int routeSegmentIndex) {
		// Segment 11 reads byte 11>>>3 = 1 and mask 1<<(11&7) = 8, so bit 3 of the second byte.
		final byte packed = flagBits[routeSegmentIndex >>> 3];
		final int bitMask = 1 << (routeSegmentIndex & 7);
		return (packed & bitMask) != 0;
	}

	public float getDistance(int routeSegmentIndex) {
		return distances[routeSegmentIndex];
	}

	public float getAltitude(int routeSegmentIndex) {
		return altitudes[routeSegmentIndex];
	}

	public float getLength(int routeSegmentIndex) {
		// lengths may be shorter than the segment count; indices past its end read as 0 rather
		// than throwing.
		return routeSegmentIndex < lengths.length ? lengths[routeSegmentIndex] : 0;
	}

	/**
	 * Needs segmentTypes and flagBits to be filled for every segment. One ManeuverInfo is reused
	 * for all segments, filled by segments.put(i, rs) before its points are read.
	 */
	public void computeBbox(IndexedSearch segments) {
		bbox.clear();
		final double[] buffer = new double[2];
		final ManeuverInfo rs = new ManeuverInfo();
		final int count = segmentTypes.length;
		for (int i = 0; i < count; i++) {
			segments.put(i, rs);
			final NumericSource iterator = rs.getPoints();
			final boolean first = i == 0;
			final boolean last = i == count - 1;
			final boolean along = isFlagged(i);
			// For a flagged first segment the route starts at its first point, which this call
			// reads and consumes before the loop.
			if (first && along) {
				iterator.process(startPoint);
				bbox.expandToInclude(startPoint[0], startPoint[1]);
			} else if (last && !along) {
				iterator.process(endPoint);
				bbox.expandToInclude(endPoint[0], endPoint[1]);
			}
			// Every remaining point goes into the box; buffer is left holding the segment's last
			// point.
			while (iterator.isReady()) {
				iterator.process(buffer);
				bbox.expandToInclude(buffer[0], buffer[1]);
			}
			// Otherwise the start or end is the segment's last point. In a single-segment route
			// that is flagged, the start is the first point and the end the last; unflagged, it is
			// the reverse.
			if (first && !along) {
				startPoint[0] = buffer[0];
				startPoint[1] = buffer[1];
			} else if (last && along) {
				endPoint[0] = buffer[0];
				endPoint[1] = buffer[1];
			}
		}
	}

	public int getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(int travelTime) {
		this.travelTime = travelTime;
	}

	public Byte getGeneralTripType() {
		return generalTripType;
	}

	public void setGeneralTripType(Byte generalTripType) {
		this.generalTripType = generalTripType;
	}

	public void setDepartureTime(Long departureTime) {
		this.departureTime = departureTime;
	}

	public void setArrivalTime(Long arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setCost(Integer cost) {
		this.cost = cost;
	}

	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public BoundingBox getBbox() {
		return bbox;
	}
}
