package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The task of requesting server for addresses.
 * <p>
 * You call a {@link #getResult()} to get result of the task execution when it
 * returns true.
 */
public class AddressQueryTask extends NetworkTask {
    private RouteNetwork result;

    private final RouteQuery query;

    public AddressQueryTask(RouteQuery query) {
        this.query = query;
    }

    public AddressQueryTask(Address point) {
        this(new RouteQuery(point));
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        // The body is a short 0 followed by the serialized query, and it is fully written before
        // packet 102 is sent.
        final DataOutputStream dos = connection.startRequest();
        dos.writeShort(0);
        query.writeTo(dos);
        byte packetId = connection.sendPacket((byte) 102);
        DataInputStream dis = connection.openResponse();
        // Only reply 103 carries addresses. Any other packet id goes to the error reader, and the
        // task returns false with result unset.
        if (packetId == 103) {
            final short resultType = dis.readShort();
            // Unexpected result type in the answer
            if (resultType != 0) {
                throw new ProblemException(
                        Messages.get(5));
            } else {
                result = RouteNetwork.read(dis);
                return true;
            }
        } else {
            PacketErrors.readErrorPacket(dis, packetId);
            return false;
        }
    }

    /**
     * Stays null until a successful execution.
     */
    public RouteNetwork getResult() {
        return result;
    }

    public RouteQuery getQuery() {
        return query;
    }
    
    
 
}
