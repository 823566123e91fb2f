/*
 * Network task that sends a PropertyBag to the server and, on success, replaces it with the bag
 * read from the reply. doExecute writes the properties into the request and sends it as packet
 * 0xC3, expecting reply 0xC4. Any other reply id is passed to PacketErrors, and the task reports
 * failure. An InstantiationException during the exchange becomes a ProblemException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HandshakePacket extends NetworkTask {

    private PropertyBag properties;

    /**
     * Request packet id at index 0 and expected reply id at index 1, fixed by create.
     */
    private byte[] identifiers;

    private HandshakePacket(PropertyBag properties, byte[] identifiers) {
        this.properties = properties;
        this.identifiers = identifiers;
    }

    protected boolean doExecute()
            throws IOException, LoadException, ProblemException {
        try {
            DataOutputStream dos = connection.startRequest();
            properties.save(dos);

            byte packetId = connection.sendPacket(identifiers[0]);
            DataInputStream dis = connection.openResponse();

            if (packetId == identifiers[1]) {
                // After success, getProperties returns the server's bag rather than the one sent.
                properties = PropertyBag.load((InputStream) dis);
                return true;
            } else {
                PacketErrors.readErrorPacket(dis, packetId);
                return false;
            }
        } catch (InstantiationException e) {
            throw new ProblemException(e.getMessage());
        }
    }

    public PropertyBag getProperties() {
        return properties;
    }

    public static HandshakePacket create(PropertyBag properties) {
        return new HandshakePacket(properties, new byte[]{(byte) 0xC3, (byte) 0xC4});
    }

}
