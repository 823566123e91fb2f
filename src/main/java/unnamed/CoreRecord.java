/*
 * A packet of kind 1, tagged with the packed four-character code CORG, whose codec is a new
 * StopItem bound to this record.
 */
package unnamed;

public class CoreRecord extends PacketBase {

    private static final int typeId = PacketRegistry.packFourCC('C', 'O', 'R', 'G');

    public int getType() {
        return typeId;
    }
    public int getKind() {
        return 1;
    }

    @Override
    public PointIterator createCodec() {
        return new StopItem(this);
    }

}
