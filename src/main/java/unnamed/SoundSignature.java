/*
 * Immutable triple of sound-type bytes with value equality, usable as a hash key. The one-argument
 * form fills the outer slots with -1. isFerry checks the second slot for type 30 or types 32 to
 * 34.
 */
package unnamed;

public class SoundSignature {

    public final byte firstType;

    public final byte secondType;

    public final byte thirdType;

    public SoundSignature(final byte soundType1, final byte soundType2,
                          final byte soundType3) {
        super();
        firstType = soundType1;
        secondType = soundType2;
        thirdType = soundType3;
    }

    public SoundSignature(byte soundType2) {
        super();
        firstType = -1;
        secondType = soundType2;
        thirdType = -1;
    }

    public int hashCode() {
        // The bytes are sign-extended before the OR, so a -1 first type sets every bit of the
        // result.
        return firstType | secondType << 8 | thirdType << 16;
    }

    public boolean equals(final Object obj) {
        if (obj instanceof SoundSignature) {
            final SoundSignature other = (SoundSignature) obj;
            return other.firstType == firstType
                    && other.secondType == secondType
                    && other.thirdType == thirdType;
        } else {
            // For non-SoundSignature objects, this falls back to identity equality, which is
            // always false here.
            return super.equals(obj);
        }
    }

    public String toString() {
        return super.toString();
    }

    public boolean isFerry() {
        return secondType == 30 || secondType >= 32 && secondType <= 34;
    }

}
