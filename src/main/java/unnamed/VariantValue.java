/*
 * Typed value made of a short type code, a 64-bit data word and a byte payload. read fills them
 * from a ChunkedDataReader in that order, while ofType creates one with only the type set.
 * Predicates classify the type code, and accessors take bytes or fixed-point numbers from the data
 * word or the payload. toProperties parses the payload as a PropertyBag for a RouteStop. Equality
 * and hashing use only type and data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VariantValue {

    /**
     * Starts at Short.MIN_VALUE; both read and ofType overwrite it.
     */
    private short type = -32768;
    private long data;
    private int flags = 22;
    private byte bytes[] = new byte[0];

    public static final VariantValue ofType(short type) {
        return new VariantValue(type);
    }

    /**
     * The fields are read as type, then data, then payload, matching the stream layout; flags
     * keeps its default.
     */
    public static final VariantValue read(ChunkedDataReader dataReader) throws IOException {
        VariantValue val = new VariantValue();
        val.type = dataReader.readShort();
        val.data = dataReader.readLong();
        val.bytes = dataReader.readByteArray();
        return val;
    }

    private VariantValue(short type) {
        this.type = type;
    }


    private VariantValue() {
    }

    public short getType() {
        return type;
    }

    public boolean isTurnType() {
        // True for types 0–14 and for 23.
        return type >= 0 && type < 15 || type == 23;
    }

    public boolean isRoundaboutType() {
        return type == 8;
    }

    public short getLowByte() {
        // The lowest 8 bits of data, from 0 to 255. For example, data 0x1234 gives 0x34 (52), and
        // getSecondByte gives 0x12 (18).
        return (short) ((data >> 0) & 0xFF);
    }

    public int getSecondByte() {
        return (int) ((data >> 8) & 0xFF);
    }

    public boolean isPromptType() {
        return type >= 20 && type <= 22;
    }

    public boolean isType24() {
        return type == 24;
    }

    public boolean isType25() {
        return type == 25;
    }

    public boolean isFlaggedType() {
        // The union of the isPromptType range (20–22) with types 24 and 25.
        return (type >= 20 && type <= 22) || type == 24 || type == 25;
    }

    public float getFloatValue() {
        return (float) FixedPoint.toDouble(data);
    }

    public boolean isType30() {
        return type == 30;
    }

    public int getIntValue() {
        // Keeps only the low 32 bits of data.
        return (int) data;
    }

    /**
     * The payload does not affect equality: two values with the same type and data but different
     * payloads are equal, and hashCode uses the same two fields.
     */
    public boolean equals(Object o) {
        if (o instanceof VariantValue) {
            short typeb = ((VariantValue) o).getType();
            long datab = ((VariantValue) o).data;
            return (typeb == type) && (datab == data);
        }
        return false;
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + (int) type;
        // Folds the high and low 32-bit halves of data together with XOR.
        result = 37 * result + (int) (data ^ (data >>> 32));
        return result;
    }

    public String toString() {
        new StringBuffer();
        return super.toString();
    }

    public void setData(long l) {
        this.data = l;
    }

    public int getFirstByte() {
        // The byte is sign-extended, so 0xFF returns -1. An empty payload, as from ofType, makes
        // this throw ArrayIndexOutOfBoundsException.
        return bytes[0];
    }

    public int getIntFromBytes() {
        // Big-endian int built from payload bytes 0–3, so at least four bytes are needed. For
        // example, 00 00 01 02 gives 258.
        int result = 0;

        result |= (bytes[0] & 0xFF);
        result <<= 8;
        result |= (bytes[1] & 0xFF);
        result <<= 8;
        result |= (bytes[2] & 0xFF);
        result <<= 8;
        result |= (bytes[3] & 0xFF);
        return result;
    }

    public float getFloatFromBytes() {
        long result = (bytes[4] & 0xFF);
        for (int i = 5; i < 12; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        double resultd = FixedPoint.toDouble(result);
        return (float) resultd;
    }

    public RouteStop toProperties() {
        InputStream din = new DataInputStream(new ByteArrayInputStream(bytes));

        PropertyBag prop = null;
        // If loading throws, prop stays null and the RouteStop is built with null.
        try {
            prop = PropertyBag.load(din);
        } catch (InstantiationException ie) {
        } catch (IOException ioe) {
        }
        return new RouteStop(prop);
    }
}
