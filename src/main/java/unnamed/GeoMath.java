/*
 * Flat-earth helpers for short distances and directions between latitude/longitude points given in
 * degrees.
 */
package unnamed;

public class GeoMath extends DegreeLengths {
	public static double distanceKm(final double lat1, final double lon1,
			final double lat2, final double lon2) {
		final double dLat = lat2 - lat1;
		// 57.3 approximates degrees per radian, so the longitude difference is shrunk by the
		// cosine of the starting latitude.
		final double dLon = (lon2 - lon1) * Math.cos(lat1 / 57.3);
		// At the equator, a difference of one degree in either axis gives 111.251 km.
		return (111.251 * Math.sqrt(dLat * dLat + dLon * dLon));
	}

	public static double distance(final PlaceInfo c1, final PlaceInfo c2) {
		return distanceKm(c1.getLatitude(), c1.getLongitude(), c2
				.getLatitude(), c2.getLongitude());
	}
	
	public static float bearing(final PlaceInfo position, final PlaceInfo viewDirection) {
		// This overload takes longitude before latitude, so it reorders the PlaceInfo values to
		// match.
		return bearing(position.getLongitude(), position.getLatitude(), viewDirection.getLongitude(), viewDirection.getLatitude());
	}

	public static float bearing(final double lon1, final double lat1,
			final double lon2, final double lat2) {
		return (float) MathUtil.atan2((lon2 - lon1) * getKmPerDegreeLongitude(lat1),
				(lat2 - lat1) * getKmPerDegreeLatitude());
	}

	public static GeoPoint offsetPoint(final GeoPoint worldPoint,
			final double azimuth, final int worldSize, final GeoPoint worldPoint2) {
		// Converts the azimuth into the angle used by cos and sin, so azimuth 0 moves only in
		// latitude.
		final double theta = Math.PI / 2 - azimuth;
		worldPoint2.longitude = worldPoint.longitude + Math.cos(theta)
				/ (worldSize * getKmPerDegreeLongitude(worldPoint.latitude));
		worldPoint2.latitude = worldPoint.latitude + Math.sin(theta)
				/ (worldSize * getKmPerDegreeLatitude());
		// The result is written into worldPoint2 and that same object is returned, so no new point
		// is allocated.
		return worldPoint2;
	}
}
