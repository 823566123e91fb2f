package unnamed;

/**
 * A record type that PacketRegistry registers but that nothing in the client reads or builds: its
 * payload is not known, so it keeps none (the reader's block is skipped when it is closed). The
 * fourCC 'SUPR' is inferred, not known.
 */
public class SupplementalRecord implements ResourceLoader {
  private static final int typeId = PacketRegistry.packFourCC('S', 'U', 'P', 'R');

  public int getType() {
    return typeId;
  }

  public void loadFrom(DataReader in) {
  }

  public void saveTo(PrimitiveWriter out) {
  }
}
