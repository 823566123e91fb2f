/*
 * Reads and writes a resource tagged with the four-character code PIRG. Its state is a set of
 * parallel short arrays, a name array and one PropertyBag per count entry. loadFrom and saveTo
 * must handle the arrays in the same order, since the stream carries no field names. The static
 * accessors give package code direct access to the arrays, without copying them.
 */
package unnamed;

import java.io.IOException;

public class PirgResource extends PacketBase {

    /**
     * getType returns this code, so the registry can match stored objects to this class.
     */
    private static final int MAGIC = PacketRegistry.packFourCC('P', 'I', 'R', 'G');

    private short[] indices;
    private int[] heights;
    private short[] widths;
    private int[] sizes;
    private short[] counts;
    private short[] offsets;
    private short[] lengths;
    private short[] flags;
    private String[] names;
    private PropertyBag[] entries;

    public int getType() {
        return MAGIC;
    }

    public void loadFrom(DataReader source) throws IOException, InstantiationException {
        // Base-class state is read from a nested child reader, which is closed before the arrays
        // that follow in the parent stream are read.
        DataReader superClass = source.openChild();
        super.loadFrom(superClass);
        superClass.close();
        this.indices = source.readShortArray();
        this.widths = source.readShortArray();
        this.counts = source.readShortArray();
        this.offsets = source.readShortArray();
        this.lengths = source.readShortArray();
        this.flags = source.readShortArray();
        this.names = source.readStringArray();

        // The number of entries equals counts.length, so counts must be read before this loop.
        this.entries = new PropertyBag[this.counts.length];
        PacketRegistry factory = PacketRegistry.getInstance();
        for (int i = 0; i < this.counts.length; i++) {
            // Each entry is read through the registry, and the cast requires a PropertyBag.
            this.entries[i] = (PropertyBag)factory.readTyped(source);
        }
    }

    public void saveTo(PrimitiveWriter target) throws IOException {
        // The delegate goes out as one object, and the arrays follow in the order loadFrom reads
        // them.
        target.writeObject(this.delegate);
        target.writeShortArray(this.indices);
        target.writeShortArray(this.widths);
        target.writeShortArray(this.counts);
        target.writeShortArray(this.offsets);
        target.writeShortArray(this.lengths);
        target.writeShortArray(this.flags);
        target.writeStringArray(this.names);
        // Writes one object per count, so entries must be at least as long as counts.
        for (int i = 0; i < this.counts.length; i++) {
            target.writeObject(this.entries[i]);
        }
    }

    public int getKind() {
        // Equals the number of entries.
        return this.counts.length;
    }

    public PointIterator createCodec() {
        // Each call builds a new view over this resource.
        return new AddressView(this);
    }

    static short[] getIndices(PirgResource resource) {
        return resource.indices;
    }

    static int[] getHeights(PirgResource resource) {
        return resource.heights;
    }

    static short[] getWidths(PirgResource resource) {
        return resource.widths;
    }

    static int[] getSizes(PirgResource resource) {
        return resource.sizes;
    }

    static short[] getCounts(PirgResource resource) {
        return resource.counts;
    }

    static short[] getOffsets(PirgResource resource) {
        return resource.offsets;
    }

    static short[] getLengths(PirgResource resource) {
        return resource.lengths;
    }

    static short[] getFlags(PirgResource resource) {
        return resource.flags;
    }

    static String[] getNames(PirgResource resource) {
        return resource.names;
    }

    static PropertyBag[] getEntries(PirgResource resource) {
        return resource.entries;
    }
}
