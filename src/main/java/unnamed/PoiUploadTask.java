/*
 * Uploads a point of interest built from a layer point: its category, subcategory, name and
 * coordinate go into a new Poi with icon size 36, which is sent as packet -65. Reply -64 carries a
 * success flag followed, on success, by the stored Poi kept for getResult. Reply 41 raises an
 * informational problem; other codes go to the error-packet reader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PoiUploadTask extends NetworkTask {
  private LayerPoi point;
  private Poi result;

  public PoiUploadTask(LayerPoi poi) {
    this.point = poi;
  }

  protected boolean doExecute() throws IOException, LoadException, ProblemException {
    setTitle(Messages.get(453));
    Poi poi = new Poi();
    poi.setCategoryId(point.getCategoryId());
    poi.setName(point.getName());
    poi.setSubcategoryId(point.getSubcategoryId());
    poi.setCoordinate(point.getCoordinate());
    poi.setIconSize(36);
    DataOutputStream dos = connection.startRequest();
    poi.write(dos);
    byte packetId = connection.sendPacket((byte) -65);
    switch (packetId) {
      case -64:
        DataInputStream dis = connection.openResponse();
        boolean result = dis.readBoolean();
        if(result) {
          this.result = Poi.read(dis);
        }
        return result;
      case 41:
        throw ProblemException.createInfo(Messages.get(849));
      default:
        PacketErrors.readErrorPacket(connection.openResponse(), packetId);
        return false;
    }
  }

  /**
   * Null unless a -64 reply carried a true flag.
   */
  public Poi getResult() {
    return result;
  }

}
