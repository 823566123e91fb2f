/*
 * Reads and writes the four parts of a PacketBase, in a fixed order: properties, packet source,
 * level array and index array. loadFrom must follow the same order as saveTo.
 */
package unnamed;

import java.io.IOException;

class StateSerializer implements ResourceLoader {
    private final PacketBase state;

    StateSerializer(PacketBase state) {
        this.state = state;
    }

    public int getType() {
        return PacketBase.MAGIC_HEADER;
    }

    public void loadFrom(DataReader in) throws IOException, InstantiationException {
        PacketRegistry factory = PacketRegistry.getInstance();
        // readTyped results are cast to the expected field types.
        state.properties = (PropertyBag) factory.readTyped(in);
        state.packetSource = (StringImageBundle) factory.readTyped(in);
        state.levels = in.readIntArray();
        PacketBase.setIndexes(state, in.readShortArray()  );
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        out.writeObject(state.properties);
        out.writeObject(state.packetSource);
        out.writeIntArray(state.levels);
        out.writeShortArray(PacketBase.getIndexes(state));
    }
}
