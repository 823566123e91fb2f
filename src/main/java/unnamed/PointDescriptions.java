/*
 * Formats map points as text. Each present field is written as a localized label, the value and
 * the caller's separator, and empty fields are skipped. It also formats distances in meters,
 * rounding to kilometres with at most one decimal, and builds a short city, street and number line
 * for points of interest.
 */
package unnamed;

public class PointDescriptions
{
	/**
	 * Convert a {@link MapPoint} into a textual representation.
	 * @param p the point to describe
	 * @param detailsSeparator text used to separate fields
	 * @return the description
	 */
	public static String describePoint(MapPoint p, String detailsSeparator)
	{
		StringBuffer result = new StringBuffer();
		
		String name = p.getName();
		// A `null` or empty name adds nothing.
		if (name != null && name.length() > 0)
			result.append(Messages.get(845)).append(p.getName()).append(detailsSeparator);
		
		// A point that is both an address and a point of interest gets both sections, address
		// first.
		if (p instanceof Address)
			result.append(describeAddress(((Address) p), detailsSeparator));
		if (p instanceof PoiPoint)
		{
			final PoiPoint poi = (PoiPoint) p;
			result.append(describePoi(poi, detailsSeparator));
		}

		// Coordinates are appended last, and only for points reporting themselves valid.
		if (p.isValid())
		{
			result.append(Messages.get(78));
			result.append(p.formatCoordinates());
			result.append(detailsSeparator);
		}
		
		return result.toString();
	}

	private static String describePoi(PoiPoint poi, String detailsSeparator) {
		StringBuffer sb = new StringBuffer();

		final String name = poi.getPoiName();
		// `length()` is called directly, so the POI name must be non-null.
		if (name.length() > 0)
			sb.append(Messages.get(850)).append(poi.getPoiName()).append(detailsSeparator);

		final String categoryName = poi.getCategory();
		if (!"".equals(categoryName))
			sb.append(Messages.get(835)).append(categoryName).append(detailsSeparator);

		final String subCategoryName = poi.getSubcategory();
		if (!"".equals(subCategoryName))
			sb.append(Messages.get(853)).append(subCategoryName).append(detailsSeparator);

		final String city = poi.getCity();
		if (!"".equals(city))
			sb.append(Messages.get(65)).append(poi.getCity()).append(detailsSeparator);

		final String street = poi.getStreet();
		if (!"".equals(street))
			sb.append(Messages.get(769)).append(street).append(detailsSeparator);

		final String streetNr = poi.getHouseNumber();
		if (!"".equals(streetNr))
			sb.append(Messages.get(768)).append(streetNr).append(detailsSeparator);

		String telNr = poi.getPhoneNumber();
		if (!"".equals(telNr))
		{
			// The phone line shows the area number, if present, before the number, separated by a
			// space.
			sb.append(Messages.get(447));
			final String areaTel = poi.getAreaPhoneNumber();
			if (!"".equals(areaTel))
				sb.append(areaTel).append(' ');
			sb.append(telNr).append(detailsSeparator);
		}

		final String info = poi.getInformation();
		if (!"".equals(info)) {
			sb.append(Messages.get(263));
			sb.append(info).append(detailsSeparator);
		}
		final String openingHours = poi.getOpeningHours();
		if (!"".equals(openingHours)) {
			sb.append(Messages.get(426));
			sb.append(openingHours).append(detailsSeparator);
		}

		return sb.toString();
	}

	private static String describeAddress(Address address, String detailsSeparator)
	{
		StringBuffer sb = new StringBuffer();

		final String street = address.getStreet();
		// The street number is added after a space, and only when the street itself is non-empty.
		if (!"".equals(street))
			sb.append(Messages.get(769)).append(street).append(' ').append(address.getStreetNr()).append(detailsSeparator);

		final String city = address.getCity();
		if (!"".equals(city))
			sb.append(Messages.get(65)).append(city).append(detailsSeparator);

		final String corner = address.getStreetCorner();
		if (!"".equals(corner))
			sb.append(Messages.get(79)).append(": ").append(corner).append(detailsSeparator);

		final String country = address.getCountry();
		if (!"".equals(country))
			sb.append(Messages.get(84)).append(country).append(detailsSeparator);

		return sb.toString();
	}
	
	static StringBuffer appendDistance(StringBuffer sb, int dist) {
		// Below 1000, the raw meter count is printed with unit 336. This includes zero and
		// negative values.
		if (dist < 1000)
			sb.append(dist).append(Messages.get(336).trim());
		else
		{
			int km = dist / 1000;
			int m = dist % 1000;
			int mm = 0;
			// Under 10 km, one decimal is kept, rounded from the remaining meters. For example,
			// 1234 gives `km` 1 and `mm` (234+50)/100 = 2, printed as "1", separator, "2", unit.
			if (km < 10) {
				mm = (m + 50) / 100;
				// Rounding can carry into a whole kilometre. For example, 9960 gives `mm`
				// (960+50)/100 = 10, which becomes `km` 10 and `mm` 0, printed as "10".
				if (mm == 10) {
					km++;
					mm = 0;
				}
			} else {
				// From 10 km up, the value is rounded to whole kilometres with no decimal. For
				// example, 12600 gives (12600+500)/1000 = 13.
				km = (dist + 500) / 1000;
			}
			sb.append(km);
			// A decimal of zero prints no separator, so 2040 prints as "2" plus the unit.
			if (mm > 0) {
				while (mm % 10 == 0)
					mm /= 10;
				sb.append(Messages.get(91).trim()).append(mm);
			}
			sb.append(Messages.get(274).trim());
		}

		return sb;
	}
	
	/**
	 * Only points of interest produce text, and any other point gives an empty string. The street
	 * needs a city and the number needs a street. Whitespace-only values count as missing.
	 */
	static String describeLocation(MapPoint p) {
		StringBuffer sb = new StringBuffer();
		if (p instanceof PoiPoint) {
			PoiPoint poi = (PoiPoint) p;
			String c = poi.getCity();
			if (!"".equals(c.trim())) {
				sb.append(c);
				String s = poi.getStreet();
				if (!"".equals(s.trim())) {
					sb.append(", ").append(s);
					String sn = poi.getHouseNumber();
					if (!"".equals(sn.trim())) {
						sb.append(" ").append(sn);
					}
				}
			}
		}
		return sb.toString();
	}
}
