package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A class for checking whether coordinates lie within
 * the home country.
 */
public class CountryBorder {

    /** Border longitudes, one array per area. */
    private float[][] longitudes;

    /** Border latitudes, one array per area. */
    private float[][] latitudes;

    /** The total number of closed areas forming the border. */
    private int areaCount;

    /** The number of border points in each area. */
    private int[] pointCounts;

    /**
     * Create a country border checker using the default border file.
     */
    public CountryBorder() throws IOException {
        this("/res/homeCountry.border");
    }

    /**
     * Create a country border checker using a specified border file.
     */
    public CountryBorder(final String name) throws IOException {

        DataInputStream dis =
                new DataInputStream(BundledResources.getInstance().openResource(name));
        readBorder(dis);
        dis.close();
    }

    /**
     * Read borders from the input stream.
     */
    private void readBorder(final DataInputStream dis) throws IOException {
        // Layout: area count, then for each area a point count followed by that many (longitude,
        // latitude) pairs, each a fixed-point int.
        int count = dis.readInt();
        this.areaCount = count;
        pointCounts = new int[count];
        longitudes  = new float[count][];
        latitudes = new float[count][];

        for (int i = 0; i < count; i++) {
            int length = dis.readInt();
            float[] longitudes = new float[length];
            float[] latitudes = new float[length];

            for (int j = 0; j < length; j++) {
                // Longitude is read before latitude for each point; swapping these would transpose
                // the border.
                longitudes[j] = (float)FixedPoint.toDouble(dis.readInt());
                latitudes[j] = (float)FixedPoint.toDouble(dis.readInt());
            }
            pointCounts[i] = length;
            this.longitudes[i] = longitudes;
            this.latitudes[i] = latitudes;
        }

    }

    /**
     * Tells whether the specified location is within the country,
     * using a ray-casting algorithm.
     *
     * @param point the point to check
     * @return true when the point is located inside the polygon
     * describing the home country
     */
    public boolean containsPoint(final GeoPoint point) {
        return containsLonLat(point.longitude, point.latitude);
    }

    /**
     * Tells whether the specified location is within the country,
     * using a ray-casting algorithm. The location (0, 0) and
     * NaN coordinates are treated as inside.
     *
     * @param lon the longitude to check
     * @param lat the latitude to check
     * @return true when the point is located inside the polygon
     * describing the home country
     */
    public boolean containsLonLat(final double lon,
                                  final double lat) {
        // These inputs are reported as inside without testing any area.
        if ((lon == 0) && (lat == 0) ||
                Double.isNaN(lon) || Double.isNaN(lat)) {
            return true;
        }
        // A point inside any one area is inside the country. With zero areas, every other point is
        // outside.
        for (int i = 0; i < areaCount; i++) {
            if (isInsideArea(i, lon, lat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return whether the specified land area contains the given location.
     */
    private boolean isInsideArea(final int area,
    		final double lon,
    		final double lat) {
        int length = pointCounts[area];
        float[] latitudes = this.latitudes[area];
        float[] longitudes = this.longitudes[area];
		boolean result = false;

        // j trails i by one vertex and starts at the last one, so every edge, including the
        // closing edge from the last point back to the first, is tested once.
        for (int i = 0, j = length - 1; i < length; j = i++) {
            float iLat = latitudes[i];
            float jLat = latitudes[j];

            // We will first determine whether one of the points
            // is on the other side of the ray
            if ((iLat < lat) && (lat <= jLat) ||
                    (jLat < lat) && (lat <= iLat)) {

                // Then determine whether the point of ray intersection
                // is to the left of the test point
                double t = (lat - iLat) / (jLat - iLat);
                // The latitude test is half-open, so jLat differs from iLat here and t lies in (0,
                // 1]. A vertex exactly on the ray's latitude is counted once, and horizontal edges
                // are skipped.
                if (longitudes[i] + t * (longitudes[j] - longitudes[i]) < lon) {
                    // Toggle the result for each crossing to the left
                    // of the point
                    result = !result;
                }
            }
        }
        return result;
    }

    /**
     * Get the border point coordinates.
     */
    public void getPoint(final int area,
                         final int index,
                         final GeoPoint output) {
        // No bounds checks here; area and index must be below getAreaCount and getPointCount. The
        // float values are widened to double.
        output.latitude = latitudes[area][index];
        output.longitude = longitudes[area][index];
    }

    /**
     * Query the number of polygonal areas making up the border of the home
     * country.
     *
     * @return the number of areas
     */
    public int getAreaCount() {
        return areaCount;
    }

    /**
     * Query the total number of points in an area along the border of the home
     * country.
     *
     * @param i the index of the polygonal area
     * @return the total border point count
     */
    public int getPointCount(final int i) {
        return pointCounts[i];
    }
}
