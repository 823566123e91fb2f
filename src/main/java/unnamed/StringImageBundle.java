/*
 * Serializable resource tagged FSRD that holds a string table and image headers. loadFrom and
 * saveTo use the same order: string array, image count, then each image as a typed object.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public class StringImageBundle implements ResourceLoader {

    private static final int formatId = PacketRegistry.packFourCC('F', 'S', 'R', 'D');

    private String[] strings;
    private ImageHeader[] images;

    private final transient Hashtable cache = new Hashtable();

    public StringImageBundle() {
        this(new String[0], new ImageHeader[0]);
    }

    public StringImageBundle(String[] strings, ImageHeader[] images) {
        // The given arrays are copied, so later changes to the caller's arrays do not reach this
        // bundle; the elements themselves are shared.
        this.strings = new String[strings.length];
        System.arraycopy(strings, 0, this.strings, 0, strings.length);
        this.images = new ImageHeader[images.length];
        System.arraycopy(images, 0, this.images, 0, images.length);
    }

    public final String getString(int index) {
        // An index outside the table throws ArrayIndexOutOfBoundsException.
        return strings[index];
    }

    public int getType() {
        return formatId;
    }

    public void loadFrom(DataReader in) throws IOException, InstantiationException {
        strings = in.readStringArray();
        int count = in.readInt();
        PacketRegistry factory = PacketRegistry.getInstance();
        // Built in a local array and assigned only after every image is read, so a failing read
        // keeps the previous images, although the strings are already replaced.
        ImageHeader[] images = new ImageHeader[count];
        for (int i = 0; i < count; i++) {
            images[i] = (ImageHeader) factory.readTyped(in);
        }
        this.images = images;
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        out.writeStringArray(strings);
        int count = images.length;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeObject(images[i]);
        }
    }
}
