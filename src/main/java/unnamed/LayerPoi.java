package unnamed;

/**
 * A POI of a map's POI layer, as the layer (JunctionTable) reads it into this cursor and the map view
 * snaps to, selects and uploads it: category and subcategory (icon) ids, name and position.
 */
public class LayerPoi implements Callback {
    int categoryId;
    /** The subcategory id; POI layers keep it as the icon id. */
    int iconId;
    String name;
    boolean important;
    /**
     * The position is final and shared: getCoordinates returns it, while getCoordinate returns a
     * copy.
     */
    final GeoPoint position = new GeoPoint();

    public LayerPoi() {
    }

    /** The POI that a full point stands for. */
    public LayerPoi(PoiPoint point) {
        categoryId = point.getCategoryId();
        iconId = point.getSubcategoryId();
        name = point.getPoiName();
        position.setFromPoint(point);
    }

    public void onChosen(BoundingBox area) {
        // The chosen area is set to the POI's position.
        area.setPoint(position);
    }

    public int getCategoryId() {
        return categoryId;
    }

    /** The category, by id (the POI layers hold no name for it). */
    public int getCategory() {
        return categoryId;
    }

    public int getSubcategoryId() {
        return iconId;
    }

    /** True when the POI has a subcategory, so the subcategory filter and icon apply to it. */
    public boolean isFiltered() {
        // A subcategory id of 0 means none.
        return iconId != 0;
    }

    public boolean isImportant() {
        return important;
    }

    public String getName() {
        return name;
    }

    public String getPoiName() {
        return name;
    }

    public boolean isUnknown() {
        // A null or empty name both count as unknown.
        return name == null || name.length() == 0;
    }

    public GeoPoint getCoordinates() {
        return position;
    }

    public GeoPoint getCoordinate() {
        return new GeoPoint(position);
    }

    public boolean equals(Object o) {
        if (!(o instanceof LayerPoi)) {
            return false;
        }
        LayerPoi other = (LayerPoi) o;
        // The important flag is not compared, so POIs that differ only in it are equal.
        return categoryId == other.categoryId && iconId == other.iconId
                && (name == null ? other.name == null : name.equals(other.name))
                && position.equals(other.position);
    }

    public int hashCode() {
        // The name is left out of the hash, which still agrees with equals.
        return 31 * (31 * categoryId + iconId) + position.hashCode();
    }
}
