/*
 * Brings the stored POI categories up to date with the server in up to two exchanges. The first
 * sends the stored hash, or -1 when there are no settings, as packet 81; a reply of 82 carries a
 * flag saying whether the categories are current. If they are not, packet 83 asks for the list,
 * and a reply of 84 carries a new hash and the records that replace the stored ones. Any other
 * reply id is read as an error packet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PoiSyncTask extends NetworkTask {

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        return syncPoiCategories(this.connection);
    }

    public static boolean syncPoiCategories(ServerSession exchanger) throws IOException, LoadException, ProblemException {
        DataOutputStream dos = exchanger.startRequest();

        AppSettings userSettings = AppController.getInstance().getSession();

        PoiCategorySettings poiSettings = userSettings.getRouteStore();
        writePoiHash(dos, userSettings);

        byte packetId = exchanger.sendPacket((byte) 81);
        DataInputStream dis = exchanger.openResponse();

        switch (packetId) {
            case ((byte) 82): {
                boolean arePoiCatsUpToDate = readUpToDateFlag(dis);

                if (!arePoiCatsUpToDate) {
                    receivePoiCategories(exchanger, poiSettings);
                }
                break;
            }
            default:
                PacketErrors.readErrorPacket(dis, packetId);
                break;
        }
        // Returns true whenever no exception was thrown, whatever the reply was.
        return true;
    }

    protected static void receivePoiCategories(ServerSession exchanger, PoiCategorySettings poiSettings)
            throws IOException, LoadException, ProblemException {
        DataOutputStream dos = exchanger.startRequest();

        // A single zero byte is the whole body of the category request.
        DataStreams.writeByte(dos, (byte) 0);

        byte packetId2 = exchanger.sendPacket((byte) 83);

        switch (packetId2) {
            case ((byte) 84): {
                DataInputStream dis2 = exchanger.openResponse();

                int hash2 = DataStreams.readInt(dis2);

                // A short count follows the hash; that many records are then read in order.
                short poiCatSize = DataStreams.readShort(dis2);
                DataRecord[] poiCategories = new DataRecord[poiCatSize];

                for (int i = 0; i < poiCatSize; ++i) {
                    poiCategories[i] = new DataRecord();
                    poiCategories[i].readFrom(dis2);
                }

                try {
                    poiSettings.setCategories(hash2, poiCategories, false);
                } catch (WrappedIOException e) {
                    throw new ProblemException(Messages.get(765));
                }
                break;
            }
            default:
                PacketErrors.readErrorPacket(exchanger.openResponse(), packetId2);
                break;
        }
    }

    protected static boolean readUpToDateFlag(DataInputStream dis) throws IOException {
        boolean arePoiCatsUpToDate = dis.readBoolean();
        return arePoiCatsUpToDate;
    }

    protected static void writePoiHash(DataOutputStream dos, AppSettings userSettings) throws IOException {
        PoiCategorySettings poiSettings = userSettings.getRouteStore();
        int hash = poiSettings != null ? poiSettings.getHash() : -1;

        DataStreams.writeInt(dos, hash);
    }

}
