/*
 * Sends a trip built from waypoints and saves the server's reply through TripSaver.saveTrip. The
 * one-argument constructor marks a new request, stores a copy of the waypoints with empty dates in
 * the trip settings store, and uses a NaN course. The other constructor carries a course, a
 * distance to omit, a target and a surround flag. doExecute writes and sends the packet, then
 * checks the reply packet id against the id expected for the mode. A match is parsed and saved;
 * any other id goes to the error-packet reader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WaypointsRequest extends TripSaver {
  private final int distanceToOmit;
  private final boolean isNewRequest;

  public WaypointsRequest(WaypointList waypoints) {
    super(waypoints);
    this.isNewRequest = true;
    WaypointStore waypointsInfo = (AppController.getInstance()).getSession().getTripSettingsStore();
    waypointsInfo.setWaypoints(new WaypointList(waypoints));
    waypointsInfo.setDates(new PropertyBag());
    this.course = Float.NaN;
    this.distanceToOmit = 0;
  }

  public WaypointsRequest(WaypointList waypoints, float course, int distanceToOmit, MapListener target, boolean addSurround) {
    super(waypoints, course, target, addSurround);
    this.isNewRequest = false;
    this.distanceToOmit = distanceToOmit;
  }

  protected boolean doExecute() throws IOException, LoadException, ProblemException {
    AppController context = AppController.getInstance();

    try {
      AppSettings userSettings = context.getSession();
      SettingsStore registry = userSettings.getUserPointsRegistry();
      this.onIncrement(-1);
      DataOutputStream dos = this.connection.startRequest();
      byte id = this.writeTrip(dos, registry, this.isNewRequest, this.waypoints, this.course, this.distanceToOmit);
      byte packetId = this.connection.sendPacket(id);
      // Expected reply ids: 52 for a new request, -105 when a distance is omitted, otherwise -75.
      byte expectedId = -75;
      if (this.isNewRequest) {
        expectedId = 52;
      } else if (this.distanceToOmit != 0) {
        expectedId = -105;
      }

      if (packetId == expectedId) {
        DataInputStream data = this.connection.openResponse();
        // Only a -75 reply carries two property bags before a chunked body. The first parameter
        // bag must contain "nr_trips", and saveTrip reads only the first chunk.
        if (packetId == -75) {
          try {
            PropertyBag parameters = PropertyBag.load((InputStream)data);
            PropertyBag.load((InputStream)data);
            parameters.getInteger("nr_trips").intValue();
          } catch (InstantiationException e) {
            // Parse failures of the headers surface as IOException.
            throw new IOException(e.getMessage());
          }

          ChunkedInputReader maps = new ChunkedInputReader(data);
          data = new DataInputStream(maps.nextRecord());
        }

        return this.saveTrip(context, userSettings, registry, data, this.target, this.addSurround, this.waypointCopy);
      }

      PacketErrors.readErrorPacket(this.connection.openResponse(), packetId);
    } catch (WrappedIOException e) {
      // Wrapped connection errors are rethrown with info id 147; after a mismatched reply id the
      // method returns false.
      PacketErrors.throwWithInfoId(e, 147);
    }

    return false;
  }
}
