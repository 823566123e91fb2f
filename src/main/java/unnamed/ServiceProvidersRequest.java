package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceProvidersRequest extends NetworkTask {
    private final long serviceId;
    private SmsProviders providers;

    public ServiceProvidersRequest(long serviceId) {
        this.serviceId = serviceId;
    }

    protected boolean doExecute() throws IOException, ProtocolError, ProblemException {
        PropertyBag props = new PropertyBag();
        props.put("sevid", serviceId);
        DataOutputStream dos = PacketStreams.openOutput();
        props.save(dos);
        byte packetId = PacketStreams.sendRequest((byte) -47);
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
