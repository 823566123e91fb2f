/*
 * Synchronizes user points with the server. doExecute first pushes local points through
 * sendUserPoints, then writes a request header and sends packet 79. A reply of 80 makes
 * mergeServerPoints read the server's point list into the local contact store; any other reply is
 * read as an error packet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PointsSync extends NetworkTask {
    
    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        try {
            // Sends the local points, then the request header, then merges the server's answer
            AppSettings userSettings = AppController.getInstance().getSession();            
            // sendUserPoints runs its own 77/78 exchange on the same connection, so it must finish
            // before the header for packet 79 is started.
            sendUserPoints(userSettings, connection);

            sendPointsHeader();            

            byte packetId =  connection.sendPacket((byte) 79); 
                   
            // Only reply id 80 carries a point list; the response stream is opened inside
            // mergeServerPoints.
            if (packetId == 80) {
                setTitle(Messages.get(602));
                mergeServerPoints(userSettings);
                return true;
            } else {
                DataInputStream dis = connection.openResponse();
                PacketErrors.readErrorPacket(dis, packetId);
                return false;
            }
        } catch (WrappedIOException ex) {
            // Wrapped I/O failures are passed to PacketErrors together with info id 652.
            PacketErrors.throwWithInfoId(ex, 652);
            return false;
        }
    }    
    
    /**
     * Reads and merges points from server
     * @throws IOException if error occurs
     */
    protected void mergeServerPoints(AppSettings userSettings) throws  IOException {
        // Collect points from server
        
        DataInputStream dis = connection.openResponse();
        
        PersistentPointList serverPoints = new PersistentPointList(dis);
        
        // Remove points, that have same hashCode or have equal hashcode to local point
        
        MapPoint[] serverPointsArray = serverPoints.toArray();
        
        PointStore userPoints = userSettings.getContactStore();
        
        MapPoint[] points = userPoints.getPoints(true);
        
        for (int i = 0; i < points.length; i++) {
            MapPoint point = points[i];
            for (int j = 0; j < serverPointsArray.length; j++) {
                // A server point is dropped when its hashCode equals either the local point's
                // status value or the local point's own hashCode. Removing from the list is fine
                // here because the loop walks the earlier array snapshot.
                if (serverPointsArray[j].hashCode() == userPoints.getPointStatus(point) || serverPointsArray[j].hashCode() == point.hashCode())
                serverPoints.remove(serverPointsArray[j]);  
            }            
        }
        
        // The array is taken again so that only server points surviving the filter are stored.
        serverPointsArray = serverPoints.toArray();
        
        for (int i = 0; i < serverPointsArray.length; i++) {
            // Each survivor is stored with the status and old hash code that the server list holds
            // for it.
            userPoints.storePoint(serverPointsArray[i], serverPoints.getStatus(serverPointsArray[i]), serverPoints.getOldHashCode(serverPointsArray[i]));
        }
        
        // The store is saved once, after all points are stored.
        userPoints.save();
    }
    
    /**
     * Writes the header of the points request
     */  
    protected void sendPointsHeader() throws IOException {        
        connection.startRequest().writeShort(3);
    }
    
    /**
     * Sends contact store to server
     */ 
    public static void sendUserPoints(AppSettings userSettings, ServerSession exchanger) throws IOException, LoadException{
        // Points are sent only when this registry value is above zero; the default of 1 means a
        // missing key still sends.
        if (userSettings.getUserPointsRegistry().getLong("user.auto_sending_points", 1) > 0) {
            PointStore userPoints = userSettings.getContactStore();          
            
            DataOutputStream dos = exchanger.startRequest();            
            
            // Packet 77 goes out only if writePoints returned true. Deleted points are purged only
            // on reply 78; other reply ids are neither read nor reported here.
            if (userPoints.writePoints(dos))

                if (78 == exchanger.sendPacket((byte) 77)) {             
                    userPoints.purgeDeleted();
                }
        }
    }
}
