package unnamed;

/**
 * View to PirgResource for easier retrieval of address data.
 */
public class AddressView extends PointIterator {
    /** The resource this view is viewing. */
    private final PirgResource resource;

    /**
     * Create a view of address data.
     *
     * @param resource the data.
     */
    public AddressView(final PirgResource resource) {
        super(resource);
        this.resource = resource;
    }

    /**
     * Return the place type description.
     *
     * @return the type description
     */
    public String getCountry() {
        // Each text field is stored per point as an index into the packet's string table and
        // looked up for the iterator's current index.
        return resource.packetSource.getString(PirgResource.getIndices(resource)[getIndex()]);
    }

    /**
     * Return the place type identifier.
     *
     * @return the type value, or 0 if there are no identifiers
     */
    public int getCountryId() {
        // The identifier table may be absent; then every point reports 0 instead of indexing a
        // missing array.
        return PirgResource.getHeights(resource) != null ?
               PirgResource.getHeights(resource)[getIndex()] :
               0;
    }

    /**
     * Return the place subtype description.
     *
     * @return the subtype description
     */
    public String getRegion() {
        return resource.packetSource.getString(PirgResource.getWidths(resource)[getIndex()]);
    }

    /**
     * Return the place subtype identifier.
     *
     * @return the subtype value, or 0 if there are no identifiers
     */
    public int getRegionId() {
        return PirgResource.getSizes(resource) != null ?
               PirgResource.getSizes(resource)[getIndex()] :
               0;
    }

    /**
     * Return a city and street string.
     *
     * @return the address line formatted.
     */
    public String getSubtitle() {
        // Joined as "City, Street 12". An empty part is left out, but the comma goes in whenever
        // there is a street, so an empty city gives ", Street 12".
        StringBuffer sb = new StringBuffer();

        String city = getCity();
        if (city.length() != 0) {
            sb.append(city);
        }

        String street = getStreet();
        if (street.length() != 0) {
            sb.append(", ");
            sb.append(street);
        }

        String buildingNumber = getHouseNumber();
        if (buildingNumber.length() != 0) {
            sb.append(' ');
            sb.append(buildingNumber);
        }

        return sb.toString();
    }

    /**
     * Return the place name.
     *
     * @return the place name
     */
    public String getTitle() {
        return resource.packetSource.getString(PirgResource.getCounts(resource)[getIndex()]);
    }

    /**
     * Return the postal code of the place.
     *
     * @return the postal code
     */
    public String getPostalCode() {
        return resource.packetSource.getString(PirgResource.getOffsets(resource)[getIndex()]);
    }

    /**
     * Return the city name.
     *
     * @return the city name
     */
    public String getCity() {
        return resource.packetSource.getString(PirgResource.getLengths(resource)[getIndex()]);
    }

    /**
     * Return the street name.
     *
     * @return the street name
     */
    public String getStreet() {
        return resource.packetSource.getString(PirgResource.getFlags(resource)[getIndex()]);
    }

    /**
     * Return the house number.
     *
     * @return the house number
     */
    public String getHouseNumber() {
        // Unlike the other text fields, the house number is held directly as a string, not as a
        // string table index.
        return PirgResource.getNames(resource)[getIndex()];
    }

    /**
     * Return the "mrk" property of this point.
     *
     * @return the identifier, or -1 if there is none
     */
    public int getSegmentId() {
        // Returns -1 both when the point has no property bag and when the bag lacks the key.
        PropertyBag props = getProperties();
        if ((props != null) && (props.containsKey("mrk"))) {
            return props.getInteger("mrk");
        }

        return -1;
    }

    /**
     * Return the "bft" flag of this point.
     *
     * @return <code>true</code> if the flag is set
     */
    public boolean isSpecial() {
        // False both when there is no property bag and when the key is absent.
        PropertyBag props = getProperties();
        if ((props != null) && (props.containsKey("bft"))) {
            return props.getBoolean("bft");
        }

        return false;
    }

    /**
     * Return the "hlt" flag of this point.
     *
     * @return <code>true</code> if the flag is set
     */
    public boolean isLast() {
        // False both when there is no property bag and when the key is absent.
        PropertyBag props = getProperties();
        if ((props != null) && (props.containsKey("hlt"))) {
            return props.getBoolean("hlt");
        }

        return false;
    }

    /**
     * Return the additional properties describing the POI,
     * like phone number.
     *
     * @return the additional properties of the POI
     */
    public PropertyBag getProperties() {
        return PirgResource.getEntries(resource)[getIndex()];
    }

    /**
     * Return a textual representation of the POI.
     */
    public String toString() {
        // Parts are separated by single spaces and empty parts are skipped, e.g. "Museum Town Main
        // 5".
        StringBuffer sb = new StringBuffer();
        sb.append(getTitle());

        String city = getCity();
        if (city.length() != 0) {
            sb.append(' ');
            sb.append(city);
        }

        String street = getStreet();
        if (street.length() != 0) {
            sb.append(' ');
            sb.append(street);
        }

        String buildingNumber = getHouseNumber();
        if (buildingNumber.length() != 0) {
            sb.append(' ');
            sb.append(buildingNumber);
        }

        return sb.toString();
    }

    /**
     * Create a POI representing this address.
     *
     * @return the POI.
     */
    public MapPoint getPoint() {
        // A new PoiPoint is built on each call. Each text field passes through nullToEmpty before
        // it is set.
        PoiPoint poi = new PoiPoint();
        poi.setCategory(nullToEmpty(getCountry()));
        poi.setCategoryId(getCountryId());
        poi.setSubcategory(nullToEmpty(getRegion()));
        poi.setSubcategoryId(getRegionId());
        poi.setPoiName(nullToEmpty(getTitle()));
        poi.setCountry(nullToEmpty(getPostalCode()));
        poi.setCity(nullToEmpty(getCity()));
        poi.setStreet(nullToEmpty(getStreet()));
        poi.setHouseNumber(nullToEmpty(getHouseNumber()));

        PropertyBag props = getProperties();
        // Contact fields are set only when the point has a property bag; otherwise they keep the
        // PoiPoint's defaults.
        if (props != null) {
            poi.setPhoneNumber(nullToEmpty(props.getString("phn")));
            poi.setFaxNumber(nullToEmpty(props.getString("fax")));
            poi.setEmail(nullToEmpty(props.getString("eml")));
            poi.setWebPage(nullToEmpty(props.getString("web")));
            poi.setInformation(nullToEmpty(props.getString("msc")));
            poi.setOpeningHours(nullToEmpty(props.getString("opn")));
        }

        poi.setSpecial(isSpecial());
        // Coordinates come from the iterator's current position, so the view must stand on this
        // point when called.
        poi.setCoordinates(currentPoint());
        return poi;
    }
}
