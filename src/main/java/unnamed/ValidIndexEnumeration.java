package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration which tells what is the index of the next valid label.
 */
class ValidIndexEnumeration implements Enumeration {
    /** The current index. */
    private int index;

    /** The layout whose indices are queried. */
    private final RankedLabels source;

    /**
     * Create an enumeration.
     *
     * @param source the source of labels
     */
    ValidIndexEnumeration(final RankedLabels source) {
        super();
        this.source = source;
        index = 0;
    }

    /**
     * Tells whether there are more valid indices.
     *
     * @return true when has more indices
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements() {
        // index moves past invalid labels while scanning, so they are not checked again. On true,
        // index points at the next valid label.
        for (int i = index; i < source.labelCount; i++) {
            // A rank of -1 marks a label that is not valid
            if (source.ranks[i] != -1.0F) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * Return the next valid index.
     *
     * @return a valid index
     * @see java.util.Enumeration#nextElement()
     */
    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        // hasMoreElements has placed index on a valid label; it is returned and then moved past.
        // Throws once no valid label is left.
        return new Integer(index++);
    }
}
