/*
 * Holds a list of PacketBase items. The list is serialised as an int count, followed by each item
 * written through writeObject, and is read back with the PacketRegistry's typed reader.
 */
package unnamed;

import java.io.IOException;

public class ItemList2 implements ResourceLoader {
    private static final int TYPE_ID = PacketRegistry.packFourCC('F', 'T', 'S', 'R');
    private PacketBase[] items;

    public int getType() {
        return TYPE_ID;
    }

    public void loadFrom(DataReader in) throws IOException, InstantiationException {
        final PacketRegistry factory = PacketRegistry.getInstance();
        final int count = in.readInt();
        // A negative count read from the stream makes this allocation throw
        // NegativeArraySizeException.
        items = new PacketBase[count];

        for (int i = 0; i < count; i++) {
            items[i] = (PacketBase) factory.readTyped(in);
        }
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        // items is null until loadFrom has run, so saveTo, size and get need a prior load.
        final int count = items.length;
        out.writeInt(count);

        for (int i = 0; i < count; i++) {
            out.writeObject(items[i]);
        }
    }

    public int size() {
        return items.length;
    }

    public PacketBase get(int index) {
        return items[index];
    }
}
