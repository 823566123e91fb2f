package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateInfoPacket extends NetworkTask {
    public boolean readResponse(ServerSession exchanger)
        throws IOException, LoadException {

        final DataOutputStream dos = exchanger.startRequest();
        writeRequest(dos);

        final byte packetId = exchanger.sendPacket((byte) -28);

        switch (packetId) {
        case -17:
            final DataInputStream dis = exchanger.openResponse();

            readProperties(dis);

            return true;

        default:
            return false;
        }
    }

    protected static void readProperties(DataInputStream dis)
        throws IOException {

        try {
            final PropertyBag props = PropertyBag.load((InputStream) dis);
            final String updateUrl = props.getString("url");
            final String updateDescription = props.getString("desc");

            AppController.getInstance().getSession().getUserPointsRegistry().setString("user.update.info", updateUrl);
            AppController.getInstance().getSession().getUserPointsRegistry().setString("message.update.info", updateDescription);
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
    }

    protected static void writeRequest(DataOutputStream dos) throws IOException {
        final PropertyBag props = new PropertyBag();

        props.put("brandname", AppController.getInstance().getBrandName());
        props.put("beta", false);
        props.put("devicecode", DebugFlags.getVersion());

        props.save(dos);
    }

    protected boolean doExecute() throws IOException, LoadException {
        return readResponse(connection);
    }
}
