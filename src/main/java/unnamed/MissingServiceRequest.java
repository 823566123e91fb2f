/*
 * Asks the server for the providers of a missing service. doExecute writes the service id as an
 * int and sends packet -44; a reply packet id of 117 fills providers from a HashtableRecord and
 * returns true. Any other reply goes to PacketErrors.readErrorPacket and returns false, leaving
 * providers unchanged. The no-argument constructor uses id -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MissingServiceRequest extends NetworkTask {
    final int serviceId;
    HashtableRecord providers;

    public MissingServiceRequest() {
        this.serviceId = -1;
    }

    public MissingServiceRequest(int missingServiceId) {
        this.serviceId = missingServiceId;
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        DataOutputStream dos = connection.startRequest();
        dos.writeInt(serviceId);
        byte packetId = connection.sendPacket((byte) -44);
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
