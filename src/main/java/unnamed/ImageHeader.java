/*
 * A record tagged with a four-character type code that carries a width, a height and a byte array;
 * loadFrom reads the fields in exactly the order saveTo writes them, so both must change together.
 */
package unnamed;

import java.io.IOException;

public final class ImageHeader implements ResourceLoader {
    private static final int magic = PacketRegistry.packFourCC('E', 'I', 'M', 'G');

    private int width;
    private int height;

    private byte[] pixels;

    public ImageHeader() {
    }

    public int getType() {
        return magic;
    }

    public void loadFrom(DataReader in) throws IOException {
        width = in.readInt();
        height = in.readInt();
        pixels = in.readByteArray();
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        out.writeInt(width);
        out.writeInt(height);
        out.writeByteArray(pixels);
    }

}
