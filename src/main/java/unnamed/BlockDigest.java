/*
 * Collects incoming bytes into 4-byte blocks and hands each full block to processBlock, keeping a
 * running byte count for the final padding. doFinal pads the data, then calls processLength and
 * processFinalBlock, so a subclass sees the blocks, then the length, then the finish.
 */
package unnamed;

public abstract class BlockDigest implements ExtendedDigest {
    private byte[] buffer;
    private int bufferPos;
    private long byteCount;

    protected BlockDigest() {
        buffer = new byte[4];
        bufferPos = 0;
    }

    public void writeByte(byte in) {
        buffer[bufferPos++] = in;
        if (bufferPos == buffer.length) {
            processBlock(buffer, 0);
            bufferPos = 0;
        }
        ++byteCount;
    }

    public void writeBytes(byte[] in, int inOff, int len) {
        // Tops up a partly filled buffer byte by byte first, so later whole blocks can be
        // processed straight from the input.
        while ((bufferPos != 0) && (len > 0)) {
            writeByte(in[inOff]);
            inOff++;
            len--;
        }
        // Strictly greater: a tail of exactly one block goes through writeByte, which still
        // processes it once the buffer is full.
        while (len > buffer.length) {
            processBlock(in, inOff);
            inOff += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }
        while (len > 0) {
            writeByte(in[inOff]);
            inOff++;
            len--;
        }
    }

    public void doFinal() {
        // The bit length is taken before padding, so 5 bytes give 40. The 0x80 marker and zeros
        // then fill up to the block boundary: after 5 bytes the marker lands at position 1 and two
        // zeros follow, while with 3 bytes buffered the marker completes the block and no zeros
        // are added.
        long bitLength = byteCount << 3;

        writeByte((byte)0x80);
        while (bufferPos != 0) {
            writeByte((byte)0);
        }
        processLength(bitLength);
        processFinalBlock();
    }

    /**
     * Clears only this class's buffer and counters.
     */
    public void reset() {
        byteCount = 0L;
        bufferPos = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] block, int offset);

    protected abstract void processLength(long length);

    protected abstract void processFinalBlock();

    public abstract int remaining();

    public abstract int readBytes(byte[] out, int outOff);
}
