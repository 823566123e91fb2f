/*
 * Requests a route toward a point of interest from a source point over the shared connection, and
 * keeps the returned points and index array for the caller. doExecute writes request type 3, five
 * descriptive strings, the source point and the country, sends packet -124, and branches on the
 * reply id. The two getters return null until doExecute reaches the success branch.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RouteRequest extends NetworkTask {
   private MapPoint[] routePoints;
   private int[] routeIndices;
   private final PoiPoint pointOfInterest;
   private final MapPoint sourcePoint;

   public RouteRequest(PoiPoint pointOfInterest, MapPoint sourcePoint) {
      this.pointOfInterest = pointOfInterest;
      this.sourcePoint = sourcePoint;
   }

   protected boolean doExecute() throws IOException, LoadException, ProblemException {
      try {
         DataOutputStream dos = connection.startRequest();
         dos.writeShort(3);
         // The five strings are sent in this fixed order. In the category, both '-' and '>' become
         // spaces, so "A->B" is sent as "A  B" with two spaces.
         String[] requestBody = new String[]{this.pointOfInterest.getPoiName(), this.pointOfInterest.getCategory().replace('-', ' ').replace('>', ' '), this.pointOfInterest.getCity(), this.pointOfInterest.getStreet(), this.pointOfInterest.getPhoneNumber()};
         DataStreams.writeStringArray(requestBody, dos);
         this.sourcePoint.writeTo(dos, (short)3);
         DataStreams.writeUtf(dos, this.pointOfInterest.getCountry());
         byte packetId = connection.sendPacket((byte)-124);
         // Replies 41 and 42 become info-level ProblemExceptions with localized text. Reply 95
         // carries the route, and any other id is parsed as an error packet.
         switch(packetId) {
         case 41:
            throw ProblemException.createInfo(Messages.get(847));
         case 42:
            throw ProblemException.createInfo(Messages.get(854));
         case 95:
            PointList points = new PointList();
            DataInputStream dis = connection.openResponse();
            // The point list is read before the int array, matching their order in the response
            // stream.
            points.read(dis);
            this.routePoints = points.toArray();
            this.routeIndices = DataStreams.readIntArray(dis);
            return true;
         default:
            // false is returned only if readErrorPacket returns instead of throwing.
            PacketErrors.readErrorPacket(connection.openResponse(), packetId);
            return false;
         }
      } catch (WrappedIOException e) {
         PacketErrors.throwError(e);
         return false;
      }
   }

   public MapPoint[] getRoutePoints() {
      return this.routePoints;
   }

   public int[] getRouteIndices() {
      return this.routeIndices;
   }
}
