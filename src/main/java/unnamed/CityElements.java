package unnamed;

/**
 * Simple stub, which converts a pair of arrays {@link GeoPoint} and
 * {@link String} into an {@link IndexedSearch} instance.
 * <p>
 * This class is converting geo-points and city-names, to present cities list.
 */
public final class CityElements extends IndexedSearch {
    private final GeoPoint[] cityCenters;

    /**
     * City names
     */
    private final String[] cityNames;

    public CityElements(GeoPoint[] cityCenters, String[] citiesNames) {
        this.cityCenters = cityCenters;
        this.cityNames = citiesNames;
    }

    public void setIndex(ElementHandler index) {
        super.setIndex(index);
    }

    /**
     * A null centre array counts as zero cities. The names array must be at least as long as the
     * centres.
     */
    public int getCount() {
        return cityCenters != null ? cityCenters.length : 0;
    }
    /**
     * out must be a BoundedItem. Its bounds are set from the single centre point.
     */
    public void put(int index, Object out) {
        BoundedItem city=(BoundedItem)out;
        city.name=cityNames[index];
        city.bounds.setFrom(cityCenters[index]);
        
    }
}
