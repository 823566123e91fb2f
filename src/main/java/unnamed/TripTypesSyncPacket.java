package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TripTypesSyncPacket extends NetworkTask {
    protected boolean doExecute()
        throws IOException, LoadException, ProblemException
    {
        return exchangeSettings(this.connection);
    }
    
    public static boolean exchangeSettings(ServerSession exchanger)
        throws IOException, LoadException, ProblemException
    {
        AppSettings userSettings = AppController.getInstance().getSession();
        DataOutputStream dos = exchanger.startRequest();
        writeSettings(userSettings, dos);
        // A -66 reply carries the settings. Any other reply is read as an error packet. When
        // nothing throws, the method returns true either way.
        byte packetId = exchanger.sendPacket((byte)-67);
        switch (packetId) {
            case -66: {
                readSettings(exchanger.openResponse(), userSettings);
                break;
            }
            default: {
                PacketErrors.readErrorPacket(exchanger.openResponse(), packetId);
                break;
            }
        }
        return true;
    }

    protected static void writeSettings(AppSettings userSettings, DataOutputStream dos)
        throws IOException
    {
        PropertyBag p = new PropertyBag();
        // Sends the data of the trip type held, under "key.digest", with an icon size of 32.
        p.put("key.digest", userSettings.getTripType().getData());
        p.put("key.icon.size", 32);
        p.save(dos);
    }

    protected static void readSettings(DataInputStream dis, AppSettings userSettings)
        throws IOException, ProblemException
    {
        try {
            PropertyBag container = PropertyBag.load((InputStream)dis);
            // When "un" is false, nothing changes: neither the trip types nor the "trip.date"
            // stamp.
            boolean updateNeeded = container.getBoolean("un");
            if (updateNeeded) {
                PropertyBag typesContainer = container.getProperties("tt");
                TripData tripTypes = new TripData();
                tripTypes.onResult(typesContainer, true);
                userSettings.setTripTypes(tripTypes);
                // Records when the types were last replaced, in milliseconds since the epoch.
                userSettings.getUserPointsRegistry().setLong("trip.date", System.currentTimeMillis());
            }
        }
        catch (WrappedIOException e) {
            PacketErrors.throwWithInfoId(e, 157);
        }
        catch (InstantiationException e1) {
            throw new IOException("");
        }
    }
}
