/*
 * Extends a map point with a postal address (country, city, street, street number, corner street)
 * and numeric ids for country, city and street. The field setters go through markChanged, which
 * notifies the listener and raises the modified flag. Both serialization paths (readFrom/writeTo
 * and readData/writeData) let the superclass handle its part first, then read or write the address
 * fields in one fixed order. The street number is kept as text but stored on the stream as an int,
 * so only its leading digits survive a round trip. Equality, hashing, display text and filter
 * matching all build on the superclass result.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Address extends MapPoint {

    /**
     * Starts from the reset state, so string fields are empty rather than null and ids are -1
     * rather than 0.
     */
    public Address() {
        reset();
    }

    /**
     * Clears the superclass state first, then sets every address string to "" and every id to -1;
     * the modified flag is left as it is.
     */
    public void reset() {
        super.reset();
        country = "";
        countryId = -1;
        city = "";
        cityId = -1;
        street = "";
        streetId = -1;
        streetNr = "";
        streetCorner = "";
    }

    /**
     * Notification runs before the flag is set. Each setter calls this before storing its new
     * value, so a listener that reads the fields still sees the old value.
     */
    private void markChanged() {
        notifyListener();
        modified = true;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Reads an optional leading minus sign, then the run of digits at the start, and ignores the
     * rest: "12a" gives 12 and "-3b" gives -3. Null, text with no leading digit, and a number too
     * large for an int all land in the catch and yield 0.
     */
    private static int parseStreetNr(String streetNr) {
        int result = 0;
        int signum = 1;
        try {
            if (streetNr.startsWith("-")) {
                signum = -1;
                streetNr = streetNr.substring(1);
            }
            int numericSequenceLenght;
            for (numericSequenceLenght = 0; (numericSequenceLenght < streetNr.length())
                    && Character.isDigit(streetNr.charAt(numericSequenceLenght));
                    numericSequenceLenght++) {
            }
            String firstNumericSubstring = streetNr.substring(0, numericSequenceLenght);
            result = Integer.parseInt(firstNumericSubstring);
        } catch (Exception e) {
            // Missing or non-numeric input leaves the result at 0.
        }
        return signum * result;
    }

    /**
     * Reads the fields in exactly the order writeCoordinates writes them, so a change to one must
     * be mirrored in the other. A stored 0 becomes an empty street number: "0" and "" both read
     * back as "", and "12a" reads back as "12".
     */
    private void readCoordinates(DataInput din)
            throws IOException {
        country = din.readUTF();
        city = din.readUTF();
        street = din.readUTF();
        int iStreetNr = din.readInt();
        streetNr = (iStreetNr == 0) ? "" : Integer.toString(iStreetNr);
        streetCorner = din.readUTF();
        countryId = din.readInt();
        cityId = din.readInt();
        streetId = din.readInt();
    }

    /**
     * The street number goes out as a 4-byte int from parseStreetNr, not as text.
     */
    private void writeCoordinates(DataOutputStream dout)
            throws IOException {
        dout.writeUTF(nullToEmpty(country));
        dout.writeUTF(nullToEmpty(city));
        dout.writeUTF(nullToEmpty(street));
        dout.writeInt(parseStreetNr(streetNr));
        dout.writeUTF(nullToEmpty(streetCorner));
        dout.writeInt(countryId);
        dout.writeInt(cityId);
        dout.writeInt(streetId);
    }

    /**
     * The version is handed only to the superclass; the address fields use a single layout for
     * every version.
     */
    protected void readFrom(DataInput din, short version)
            throws IOException {
        super.readFrom(din, version);
        readCoordinates(din);
    }

    public void writeTo(DataOutputStream dout, short version)
            throws IOException {
        super.writeTo(dout, version);
        writeCoordinates(dout);
    }

    public String toString() {
        return super.toString();
    }

    public byte getClassTypeID() {
        return 2;
    }

    public int hashCode() {
        return mixHash(super.hashCode());
    }

    /**
     * Folds each field into the running value with multiplier 37, using the parsed int for the
     * street number. Equal street-number strings parse to equal ints, so objects that equals
     * accepts still hash alike; "12a" and "12b" merely collide.
     */
    private int mixHash(int result) {
        result = 37 * result + nullToEmpty(city).hashCode();
        result = 37 * result + cityId;
        result = 37 * result + nullToEmpty(country).hashCode();
        result = 37 * result + countryId;
        result = 37 * result + nullToEmpty(street).hashCode();
        result = 37 * result + nullToEmpty(streetCorner).hashCode();
        result = 37 * result + streetId;
        result = 37 * result + parseStreetNr(streetNr);
        return result;
    }

    /**
     * Checks superclass equality first, then the type, then every address field, where null equals
     * only null. The street number is compared as text here, unlike in hashing.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address)o;

        return ((country == null) ? (other.country == null) : (country.equals(other.country))) &&
                (countryId == other.countryId) &&
                ((city == null)
                ? (other.city == null)
                : (city.equals(other.city))) &&
                (cityId == other.cityId) &&
                ((street == null)
                ? (other.street == null)
                : (street.equals(other.street))) &&
                (streetId == other.streetId) &&
                ((streetNr == null)
                ? (other.streetNr == null)
                : (streetNr.equals(other.streetNr))) &&
                ((streetCorner == null)
                ? (other.streetCorner == null)
                : (streetCorner.equals(other.streetCorner)));
    }

    public void setCountry(String country) {
        markChanged();
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCountryId(int countryId) {
        markChanged();
        this.countryId = countryId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCity(String city) {
        markChanged();
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setCityId(int cityId) {
        markChanged();
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setStreet(String street) {
        markChanged();
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setStreetId(int streetId) {
        markChanged();
        this.streetId = streetId;
    }

    public int getStreetId() {
        return streetId;
    }

    /**
     * Stored as given; only its leading digits survive serialization.
     */
    public void setStreetNr(String streetNr) {
        markChanged();
        this.streetNr = streetNr;
    }

    public String getStreetNr() {
        return streetNr;
    }

    public void setStreetCorner(String streetCorner) {
        markChanged();
        this.streetCorner = streetCorner;
    }

    public String getStreetCorner() {
        return streetCorner;
    }

    /**
     * Builds "city, street" followed by either " / corner" or " number", and a corner street takes
     * precedence over the number. Example: city "Springfield", street "Main St", number "5" and no
     * corner give "Springfield, Main St 5"; with corner "Oak Ave" the result is "Springfield, Main
     * St / Oak Ave". Without a street only the city is returned.
     */
    protected String toDisplayString() {
        StringBuffer stringBuffer = new StringBuffer(city);
        if ((street == null) || (street.length() == 0)) {
            return stringBuffer.toString();
        }
        stringBuffer.append(", ").append(street);
        if ((streetCorner == null) || (streetCorner.equals(""))) {
            if (streetNr.length() > 0) {
                stringBuffer.append(' ').append(streetNr);
            }
        } else {
            stringBuffer.append(" / ").append(streetCorner);
        }

        return stringBuffer.toString();
    }

    /**
     * Same shape as toDisplayString without the city prefix. With no street the label is the city
     * alone, or "" when the city is null or empty too.
     */
    protected String getDefaultLabel() {
        StringBuffer stringBuffer = new StringBuffer();
        if ((street == null) || (street.length() == 0)) {
            if ((city != null) && (city.length() != 0)) {
                stringBuffer.append(city);
            }

            return stringBuffer.toString();
        }
        stringBuffer.append(street);
        if ((streetCorner == null) || (streetCorner.equals(""))) {
            if (streetNr.length() > 0) {
                stringBuffer.append(' ').append(streetNr);
            }
        } else {
            stringBuffer.append(" / ").append(streetCorner);
        }

        return stringBuffer.toString();
    }

    /**
     * Mirrors writeTo, but goes through the superclass writeData path; readData must keep the same
     * order.
     */
    public void writeData(DataOutputStream dout)
            throws IOException {
        super.writeData(dout);
        writeCoordinates(dout);
    }

    public void readData(DataInput din)
            throws IOException {
        super.readData(din);
        readCoordinates(din);
    }

    /**
     * Looks only at street, corner and number, each counted as empty when null or blank after
     * trimming. An address that has only a city or country still counts as empty.
     */
    public boolean isEmpty() {
        return ((getStreet() == null) || (getStreet().trim().length() == 0)) && ((getStreetCorner() == null) ||
                (getStreetCorner().trim().length() == 0)) &&
                ((getStreetNr() == null) || (getStreetNr().trim().length() == 0));
    }

    /**
     * Stops at the first hit, starting with the superclass fields; the country is not tested here.
     */
    public boolean matchesFilter(RabinKarpMatcher matcher) {
        return (super.matchesFilter(matcher)) ||
                (matcher.matchesString(nullToEmpty(city))) ||
                (matcher.matchesString(nullToEmpty(street))) ||
                (matcher.matchesString(nullToEmpty(streetNr))) ||
                (matcher.matchesString(nullToEmpty(streetCorner)));
    }

    private String country;
    /**
     * -1 after reset; written and read as a plain int.
     */
    private int countryId;
    private String city;
    private int cityId;
    private String street;
    private int streetId;
    private String streetNr;
    private String streetCorner;
    /**
     * Raised by every field setter through markChanged and changed otherwise only through
     * setModified; reset leaves it untouched.
     */
    private boolean modified;
}
