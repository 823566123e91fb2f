package unnamed;

/**
 * Stands for a null object in a typed data stream: {@link DataWriter} writes it in place of null and
 * {@link PacketRegistry} reads it back as null. It has no payload.
 */
public final class NullMarker implements ResourceLoader {
  private static final int typeId = PacketRegistry.packFourCC('N', 'U', 'L', 'L');

  public static final NullMarker INSTANCE = new NullMarker();

  public int getType() {
    return typeId;
  }

  public void loadFrom(DataReader in) {
  }

  public void saveTo(PrimitiveWriter out) {
  }
}
