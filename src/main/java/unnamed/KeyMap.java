/*
 * Holds multi-tap character sequences per key code, such as "abc2" for one key, chosen by how
 * often the key is pressed. Keys without a mapping stand for the character with their own code. A
 * separate key code switches character sets.
 */
package unnamed;

import java.util.Hashtable;

public final class KeyMap {

    private Hashtable charTable;
    public final String name;
    private final int charsetChangeKeyCode;

    /**
     * Both arrays may be null, which leaves no table; otherwise they must both be present and of
     * equal length. A repeated key code keeps its last string.
     */
    public KeyMap(String name2, int[] keyCodes, String[] strings, int charsetChangeKeyCode2) {
        this.name = name2;
        this.charsetChangeKeyCode = charsetChangeKeyCode2;
        if (keyCodes != null || strings != null) {
            if (keyCodes == null || strings == null || keyCodes.length != strings.length) {
                throw new IllegalArgumentException("keyCodes and strings array are not valid");
            }
            this.charTable = new Hashtable();
            for (int i = 0; i < strings.length; i++) {
                this.charTable.put(new Integer(keyCodes[i]), strings[i].toCharArray());
            }
        }
    }

    /**
     * Unmapped keys count as one character.
     */
    public int getCharCount(int keyIndex) {
        if (this.charTable == null || !this.charTable.containsKey(new Integer(keyIndex))) {
            return 1;
        }
        return ((char[]) this.charTable.get(new Integer(keyIndex))).length;
    }

    /**
     * repeats must be below getCharCount; for example, with "abc2", repeats 1 gives 'b', and 4
     * throws ArrayIndexOutOfBoundsException.
     */
    public char getCharAt(int keyIndex, int repeats) {
        if (this.charTable == null || !this.charTable.containsKey(new Integer(keyIndex))) {
            return (char) keyIndex;
        }
        return ((char[]) this.charTable.get(new Integer(keyIndex)))[repeats];
    }

    public char[] getChars(int keyIndex) {
        if (this.charTable == null || !this.charTable.containsKey(new Integer(keyIndex))) {
            return new char[] { (char) keyIndex };
        }
        // Returns the stored array itself, so changes by the caller alter the map.
        return (char[]) this.charTable.get(new Integer(keyIndex));
    }

    public final boolean isCharsetChangeKey(int key) {
        return key == this.charsetChangeKeyCode;
    }
}
