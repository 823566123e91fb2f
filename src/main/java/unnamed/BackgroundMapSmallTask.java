package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The background-map record of the composite sync (-16/-15): the client tells the size of the
 * background map it holds ("nx.bgmap.0", -1 when none, as PoiSyncTask sends -1 for no POI hash) and
 * the server answers whether it is up to date.
 */
final class BackgroundMapSmallTask {
  private static final String FILE_NAME = "nx.bgmap.0";

  private BackgroundMapSmallTask() {
  }

  static void writeHeader(DataOutputStream dos) throws IOException {
    final AbstractFileStore fs = AppController.getInstance().getFileSystem();
    final Integer size = fs.exists(FILE_NAME) ? fs.getSize(FILE_NAME) : null;
    DataStreams.writeInt(dos, size != null ? size.intValue() : -1);
  }

  static boolean readUpToDate(DataInputStream dis) throws IOException {
    return dis.readBoolean();
  }

  /**
   * Would fetch a newer background map. The request that carries it is not in the client (no packet
   * id, no caller of one), so the map the client holds is kept and shown as it is.
   */
  static void download(ServerSession exchanger, TitleListener progressCtl) {
  }
}
