/*
 * Append-only int list stored as a growing array of fixed-size blocks of 2^blockBits entries. When
 * it grows, it allocates one new block and copies only the block references, never the stored
 * values.
 */
package unnamed;

public final class IntBlockList {

    private final static int[][] EMPTY_BLOCKS = new int[0][];

    private final int blockBits;

    private final int blockSize;

    private final int blockMask;

    private int size;

    private int[][] blocks;

    public IntBlockList(final int growthBlockBits) {
        // A negative bit count is clamped to 0, which gives blocks of one entry.
        blockBits = Math.max(growthBlockBits, 0);
        blockSize = 1 << blockBits;
        blockMask = blockSize - 1;
        size = 0;
        blocks = EMPTY_BLOCKS;
    }

    public void add(final int value) {
        final int index = size++;
        final int offset = index & blockMask;
        // Offset 0 means the index starts a new block. With blockBits 2, indices 0, 4 and 8 each
        // add a block.
        if (offset == 0) {
            final int count = blocks.length;
            final int[][] newData = new int[count + 1][];
            System.arraycopy(blocks, 0, newData, 0, count);
            newData[count] = new int[blockSize];
            blocks = newData;
        }
        final int bin = index >> blockBits;
        blocks[bin][offset] = value;
    }

    public int get(final int index) {
        final int bin = index >> blockBits;
        final int offset = index & blockMask;
        return blocks[bin][offset];
    }

    public int size() {
        return size;
    }

    /**
     * Only the count is reset. The allocated blocks stay in the array.
     */
    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        final int[] result = new int[size];
        final int count = size;

        // Copies whole blocks first, then the partial last block. With blockBits 2 and size 10,
        // quotient is 2 and remainder is 2, so 4+4+2 values are copied.
        final int quotient = count >> blockBits;
        final int remainder = count & blockMask;
        int offset = 0;
        for (int i = 0; i < quotient; i++) {
            System.arraycopy(blocks[i], 0, result, offset, blockSize);
            offset += blockSize;
        }
        if (remainder > 0) {
            System.arraycopy(blocks[quotient], 0, result, offset, remainder);
        }
        return result;
    }

}
