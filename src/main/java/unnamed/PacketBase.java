/*
 * Abstract base for packets that keep optional properties, a string-image source, level values and
 * a short index array. Loading, saving and the type query are forwarded to a serializer built
 * around this instance, while subclasses supply the kind and the point codec. The route-group,
 * group and area getters read keys from the property bag and fall back to null or -1.
 */
package unnamed;

import java.io.IOException;

public abstract class PacketBase implements ResourceLoader
{
    /**
     * Four characters packed into one int by the registry helper.
     */
    public static final int MAGIC_HEADER = PacketRegistry.packFourCC('F', 'S', 'R', 'G');

    /** Optional properties, may contain "gic", "aic" and "rgr". */
    protected PropertyBag properties;

    protected StringImageBundle packetSource;

    protected int[] levels;

    private short[] indexes;

    protected final ResourceLoader delegate;

    public PacketBase()
    {
        // The serializer is handed this packet, so every load, save and type query for it passes
        // through this one delegate.
        this.delegate = new StateSerializer(this);
    }

    public int getType()
    {
        return this.delegate.getType();
    }

    public void loadFrom(DataReader in)
            throws IOException, InstantiationException
    {
        this.delegate.loadFrom(in);
    }

    public void saveTo(PrimitiveWriter out)
            throws IOException
    {
        this.delegate.saveTo(out);
    }

    public abstract int getKind();

    public abstract PointIterator createCodec();

    /** The route group name, or null. */
    public String getRouteGroup()
    {
        // A missing bag or missing key gives the default; the id getters below follow the same
        // pattern.
        if (this.properties != null && this.properties.containsKey("rgr"))
            return this.properties.getString("rgr");
        else
            return null;
    }

    /** The group id, or -1. */
    public int getGroupId()
    {
        if (this.properties != null && this.properties.containsKey("gic"))
            return this.properties.getInteger("gic");
        else
            return -1;
    }

    /** The area id, or -1. */
    public int getAreaId()
    {
        if (this.properties != null && this.properties.containsKey("aic"))
            return this.properties.getInteger("aic");
        else
            return -1;
    }

    /**
     * Static accessors let other package classes reach the private index array; setIndexes returns
     * the array it stored.
     */
    static short[] getIndexes(PacketBase packet)
    {
        return packet.indexes;
    }

    static short[] setIndexes(PacketBase packet, short[] indexes)
    {
        return packet.indexes = indexes;
    }
}
