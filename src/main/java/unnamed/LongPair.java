/*
 * Holds two long values under a four-character type code, read and written as two ints, with
 * equality and hashing over both values.
 */
package unnamed;

import java.io.IOException;

public class LongPair implements ResourceLoader {
    private static final int classId =
            PacketRegistry.packFourCC('I', 'C', 'R', 'D');

    public int getType() {
        return classId;
    }

    public long firstValue;
    public long secondValue;

    public void loadFrom(DataReader in) throws IOException {
        firstValue = in.readInt();
        secondValue = in.readInt();
    }

    /**
     * Only the low 32 bits of each value are written, so a saved pair reloads equal only when both
     * values fit in an int.
     */
    public void saveTo(PrimitiveWriter out) throws IOException {
        out.writeInt((int) firstValue);
        out.writeInt((int) secondValue);
    }

    /**
     * Folds each long's high and low halves together so the hash agrees with equals.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + (int) (firstValue ^ (firstValue >>> 32));
        result = 37 * result + (int) (secondValue ^ (secondValue >>> 32));

        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof LongPair) {
            LongPair pair = (LongPair) other;

            return pair.firstValue == firstValue
                    && pair.secondValue == secondValue;
        }

        return false;
    }

    public String toString() {
        return super.toString();
    }
}
