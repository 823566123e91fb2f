/*
 * Requests the providers of a service. The id is stored in a PropertyBag under "sevid", and the
 * bag is written to the request and sent as packet -47. A reply packet id of 117 fills providers
 * from a HashtableRecord and returns true. Any other reply goes to PacketErrors.readErrorPacket
 * and returns false, so getProviders stays null until a call succeeds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceProvidersRequest extends NetworkTask {
    private final long serviceId;
    private HashtableRecord providers;

    public ServiceProvidersRequest(long serviceId) {
        this.serviceId = serviceId;
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        PropertyBag props = new PropertyBag();
        props.put("sevid", serviceId);
        DataOutputStream dos = connection.startRequest();
        props.save(dos);
        byte packetId = connection.sendPacket((byte) -47);
        DataInputStream dis = connection.openResponse();
        if (packetId == 117) {
            HashtableRecord providers = new HashtableRecord();
            providers.readFrom(dis);
            this.providers = providers;
            return true;
        }
        PacketErrors.readErrorPacket(dis, packetId);
        return false;
    }

    public HashtableRecord getProviders() {
        return providers;
    }
}
