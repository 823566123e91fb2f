/*
 * Sends a point of interest's position, name and subcategory name as one request packet and
 * decodes a single point from the reply. The decoded point is kept in a field that getResponse
 * returns, so it is only set once doExecute has returned true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResponseFetch extends NetworkTask {
    private LayerPoi poi;
    private PoiPoint response;

    public ResponseFetch(LayerPoi poi) {
        this.poi = poi;
    }

    public PoiPoint getResponse() {
        return response;
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        try {
            setTitle(Messages.get(453));
            DataOutputStream dos = connection.startRequest();
            // Eight shorts hold both coordinates: longitude is encoded at offset 0 and latitude at
            // offset 4, four shorts each.
            short[] tab = new short[8];
            Utils.encodeDms(poi.getCoordinates().longitude, tab, 0);
            Utils.encodeDms(poi.getCoordinates().latitude, tab, 4);
            DataStreams.writeShortArray(tab, dos);
            dos.writeUTF(poi.getName());
            dos.writeUTF(AppController.getInstance().getSession().getRouteStore().getSubCategoryName(poi.getSubcategoryId()));
            // The reply's packet id picks the branch: 0x77 carries the point, 0x29 becomes an
            // informational problem, and any other id is read as an error packet.
            final byte packetId = connection.sendPacket((byte) 118);
            switch (packetId) {
                case (byte) 0x77: {
                    DataInputStream dis = connection.openResponse();
                    response = (PoiPoint) MapPoint.readPoint(dis, (short) 3);
                    return true;
                }
                case (byte) 0x29:
                    throw ProblemException.createInfo(Messages.get(849));
                default:
                    PacketErrors.readErrorPacket(connection.openResponse(), packetId);
            }
        } catch (WrappedIOException e) {
            PacketErrors.throwError(e);
        }
        // Reached only when this call decoded no point.
        return false;
    }
}
