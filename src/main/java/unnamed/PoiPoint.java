package unnamed;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A point of interest (point type 3): a map point with the POI's name, category, address and contact data.
 */
public final class PoiPoint extends MapPoint {

    private String poiName;
    private String category;
    private int categoryId;
    private String subcategory;
    private int subcategoryId;
    private String country;
    private String city;
    private String street;
    private String houseNumber;
    private String phoneNumber;
    private String areaPhoneNumber;
    private String faxNumber;
    private String email;
    private String webPage;
    private String information;
    private String openingHours;
    /**
     * special is neither serialized nor compared, and its setter does not mark the point changed.
     */
    private boolean special;
    private boolean dirty;

    public PoiPoint() {
        reset();
    }

    protected void reset() {
        super.reset();
        // Strings start empty, not null, so a fresh point writes and compares like a read one.
        poiName = "";
        category = "";
        categoryId = -1;
        subcategory = "";
        subcategoryId = -1;
        country = "";
        city = "";
        street = "";
        houseNumber = "";
        phoneNumber = "";
        areaPhoneNumber = "";
        faxNumber = "";
        email = "";
        webPage = "";
        information = "";
        openingHours = "";
    }

    /**
     * Every setter calls this before it assigns. A listener that reads the point therefore still
     * sees the old value.
     */
    private void changed() {
        notifyListener();
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Copies name, the parent's data and every POI field, special included. dirty is not copied,
     * so the copy starts clean.
     */
    public MapPoint copy() {
        PoiPoint result = new PoiPoint();
        result.setName(getName());
        result.setFrom(this);
        result.poiName = poiName;
        result.category = category;
        result.categoryId = categoryId;
        result.subcategory = subcategory;
        result.subcategoryId = subcategoryId;
        result.country = country;
        result.city = city;
        result.street = street;
        result.houseNumber = houseNumber;
        result.phoneNumber = phoneNumber;
        result.areaPhoneNumber = areaPhoneNumber;
        result.faxNumber = faxNumber;
        result.email = email;
        result.webPage = webPage;
        result.information = information;
        result.openingHours = openingHours;
        result.special = special;
        return result;
    }

    /**
     * Must read exactly the fields, types and order that writeFields writes. Both the versioned
     * and the data formats share this layout.
     */
    private void readFields(DataInput din) throws IOException {
        poiName = din.readUTF();
        category = din.readUTF();
        categoryId = din.readInt();
        subcategory = din.readUTF();
        subcategoryId = din.readInt();
        country = din.readUTF();
        city = din.readUTF();
        street = din.readUTF();
        houseNumber = din.readUTF();
        phoneNumber = din.readUTF();
        areaPhoneNumber = din.readUTF();
        faxNumber = din.readUTF();
        email = din.readUTF();
        webPage = din.readUTF();
        information = din.readUTF();
        openingHours = din.readUTF();
    }

    private void writeFields(DataOutputStream dout) throws IOException {
        // writeUTF throws on null, so a null field is written as "" and reads back as "". Each
        // string must also encode to at most 65535 bytes.
        dout.writeUTF(nullToEmpty(poiName));
        dout.writeUTF(nullToEmpty(category));
        dout.writeInt(categoryId);
        dout.writeUTF(nullToEmpty(subcategory));
        dout.writeInt(subcategoryId);
        dout.writeUTF(nullToEmpty(country));
        dout.writeUTF(nullToEmpty(city));
        dout.writeUTF(nullToEmpty(street));
        dout.writeUTF(nullToEmpty(houseNumber));
        dout.writeUTF(nullToEmpty(phoneNumber));
        dout.writeUTF(nullToEmpty(areaPhoneNumber));
        dout.writeUTF(nullToEmpty(faxNumber));
        dout.writeUTF(nullToEmpty(email));
        dout.writeUTF(nullToEmpty(webPage));
        dout.writeUTF(nullToEmpty(information));
        dout.writeUTF(nullToEmpty(openingHours));
    }

    /**
     * The parent's fields come first in the stream, then the POI fields. Writing uses the same
     * order.
     */
    protected void readFrom(DataInput din, short version) throws IOException {
        super.readFrom(din, version);
        readFields(din);
    }

    public void writeTo(DataOutputStream dout, short version) throws IOException {
        super.writeTo(dout, version);
        writeFields(dout);
    }

    public void writeData(DataOutputStream dout) throws IOException {
        super.writeData(dout);
        writeFields(dout);
    }

    public void readData(DataInput din) throws IOException {
        super.readData(din);
        readFields(din);
    }

    /**
     * Type id 3 marks a stored point as a POI.
     */
    public byte getClassTypeID() {
        return 3;
    }

    /**
     * Covers the same fields that equals compares, through phoneNumber. null and "" hash alike, as
     * equals treats them alike.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + nullToEmpty(poiName).hashCode();
        result = 37 * result + nullToEmpty(category).hashCode();
        result = 37 * result + categoryId;
        result = 37 * result + nullToEmpty(subcategory).hashCode();
        result = 37 * result + subcategoryId;
        result = 37 * result + nullToEmpty(country).hashCode();
        result = 37 * result + nullToEmpty(city).hashCode();
        result = 37 * result + nullToEmpty(street).hashCode();
        result = 37 * result + nullToEmpty(houseNumber).hashCode();
        result = 37 * result + nullToEmpty(phoneNumber).hashCode();
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The parent's fields must match as well. Fields after phoneNumber, such as email or
        // opening hours, do not take part.
        if (!super.equals(o) || !(o instanceof PoiPoint)) {
            return false;
        }
        PoiPoint other = (PoiPoint) o;
        return nullToEmpty(poiName).equals(nullToEmpty(other.poiName))
                && nullToEmpty(category).equals(nullToEmpty(other.category))
                && categoryId == other.categoryId
                && nullToEmpty(subcategory).equals(nullToEmpty(other.subcategory))
                && subcategoryId == other.subcategoryId
                && nullToEmpty(country).equals(nullToEmpty(other.country))
                && nullToEmpty(city).equals(nullToEmpty(other.city))
                && nullToEmpty(street).equals(nullToEmpty(other.street))
                && nullToEmpty(houseNumber).equals(nullToEmpty(other.houseNumber))
                && nullToEmpty(phoneNumber).equals(nullToEmpty(other.phoneNumber));
    }

    protected String toDisplayString() {
        String label = getDefaultLabel();
        // An empty label falls back to the parent's display text.
        return label.length() > 0 ? label : super.toDisplayString();
    }

    /**
     * Name first, otherwise an address label. For example, city "Springfield", street "Main",
     * house "5" gives "Springfield, Main 5". The house number is shown only with a street.
     */
    protected String getDefaultLabel() {
        if (poiName != null && poiName.length() > 0) {
            return poiName;
        }
        StringBuffer sb = new StringBuffer(nullToEmpty(city));
        if (street != null && street.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(street);
            if (houseNumber != null && houseNumber.length() > 0) {
                sb.append(' ').append(houseNumber);
            }
        }
        return sb.toString();
    }

    public boolean isEmpty() {
        // Only name, street and house number count. A point with just a city or a phone number is
        // still empty.
        return nullToEmpty(poiName).trim().length() == 0 && nullToEmpty(street).trim().length() == 0
                && nullToEmpty(houseNumber).trim().length() == 0;
    }

    public boolean matchesFilter(RabinKarpMatcher matcher) {
        // Matches on the parent's fields or on name, city or street. Category and phone numbers
        // are not searched.
        return super.matchesFilter(matcher)
                || matcher.matchesString(nullToEmpty(poiName))
                || matcher.matchesString(nullToEmpty(city))
                || matcher.matchesString(nullToEmpty(street));
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        changed();
        this.poiName = poiName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        changed();
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        changed();
        this.categoryId = categoryId;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        changed();
        this.subcategory = subcategory;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        changed();
        this.subcategoryId = subcategoryId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        changed();
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        changed();
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        changed();
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        changed();
        this.houseNumber = houseNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        changed();
        this.phoneNumber = phoneNumber;
    }

    public String getAreaPhoneNumber() {
        return areaPhoneNumber;
    }

    public void setAreaPhoneNumber(String areaPhoneNumber) {
        changed();
        this.areaPhoneNumber = areaPhoneNumber;
    }

    public void setFaxNumber(String faxNumber) {
        changed();
        this.faxNumber = faxNumber;
    }

    public void setEmail(String email) {
        changed();
        this.email = email;
    }

    public void setWebPage(String webPage) {
        changed();
        this.webPage = webPage;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        changed();
        this.information = information;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        changed();
        this.openingHours = openingHours;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
