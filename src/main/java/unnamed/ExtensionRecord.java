package unnamed;

/**
 * A record type that PacketRegistry registers but that nothing in the client reads or builds: its
 * payload is not known, so it keeps none (the reader's block is skipped when it is closed). The
 * fourCC 'EXTR' is inferred, not known.
 */
public class ExtensionRecord implements ResourceLoader {
  private static final int typeId = PacketRegistry.packFourCC('E', 'X', 'T', 'R');

  public int getType() {
    return typeId;
  }

  public void loadFrom(DataReader in) {
  }

  public void saveTo(PrimitiveWriter out) {
  }
}
