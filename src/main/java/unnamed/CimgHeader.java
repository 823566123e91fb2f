/*
 * Holds a byte array plus a short width and height, read from a DataReader and written to a
 * PrimitiveWriter in the same order: array, width, height. getType reports a four-character code
 * packed from 'C', 'I', 'M', 'G'. The static accessors let package code read the fields and
 * replace the array.
 */
package unnamed;

import java.io.IOException;

public class CimgHeader implements ResourceLoader {
    private static final int CIMG_MAGIC = PacketRegistry.packFourCC('C', 'I', 'M', 'G');

    private byte[] data;
    private short width, height;

    public int getType() {
        return CIMG_MAGIC;
    }

    public void loadFrom(DataReader in) throws IOException {
        data = in.readByteArray();
        width = in.readShort();
        height = in.readShort();
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        // Saving before any load or setData would have no array to write, so it fails instead of
        // writing a partial record.
        if (data == null)
            throw new IllegalStateException();
        out.writeByteArray(data);
        out.writeShort(width);
        out.writeShort(height);
    }

    static byte[] getData(CimgHeader header) {
        return header.data;
    }

    static byte[] setData(CimgHeader header, byte[] data) {
        header.data = data;
        return data;
    }

    static short getWidth(CimgHeader header) {
        return header.width;
    }

    static short getHeight(CimgHeader header) {
        return header.height;
    }
}
