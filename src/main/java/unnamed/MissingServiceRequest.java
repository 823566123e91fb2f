package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MissingServiceRequest extends NetworkTask {
    final int serviceId;
    SmsProviders providers;

    public MissingServiceRequest() {
        this.serviceId = -1;
    }

    public MissingServiceRequest(int missingServiceId) {
        this.serviceId = missingServiceId;
    }

    protected boolean doExecute() throws IOException, ProtocolError, ProblemException {
        DataOutputStream dos = PacketStreams.openOutput();
        dos.writeInt(serviceId);
        byte packetId = PacketStreams.sendRequest((byte) -44);
        DataInputStream dis = PacketStreams.openInput();
        if (packetId == 117) {
            SmsProviders providers = new SmsProviders();
            providers.readData(dis);
            this.providers = providers;
            return true;
        }
        PacketErrors.readErrorPacket(dis, packetId);
        return false;
    }

    public SmsProviders getProviders() {
        return providers;
    }
}
