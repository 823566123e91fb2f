package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HandshakePacket extends Packet {

    private PropertyMap properties;

    private byte[] identifiers;

    private HandshakePacket(PropertyMap properties, byte[] identifiers) {
        this.properties = properties;
        this.identifiers = identifiers;
    }

    protected boolean doExecute()
            throws IOException, ProtocolError, ConnectionException {
        try {
            DataOutputStream dos = PacketStreams.getOutput();
            properties.save(dos);

            byte packetId = PacketStreams.sendPacket(identifiers[0]);
            DataInputStream dis = PacketStreams.getInput();

            if (packetId == identifiers[1]) {
                properties = PropertyMap.load((InputStream) dis);
                return true;
            } else {
                PacketErrors.readErrorPacket(dis, packetId);
                return false;
            }
        } catch (InstantiationException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public static HandshakePacket create(PropertyMap properties) {
        return new HandshakePacket(properties, new byte[]{(byte) 0xC3, (byte) 0xC4});
    }

}
