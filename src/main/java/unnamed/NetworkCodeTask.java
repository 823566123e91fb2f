/*
 * Sends one UTF string to the server as a single packet, in one of three modes chosen by the
 * factory methods: a code, an IMEI or a check. doExecute dispatches on codeType to the matching
 * submit method. Each submit method starts a request on connection, writes the string, sends it
 * under a mode-specific packet id and compares the reply id with the one it expects. It returns
 * true when the expected reply arrives; the IMEI and check modes also read a boolean reply into
 * result, which isAccepted exposes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NetworkCodeTask extends NetworkTask {

    private final String code;
    private final int codeType;
    private boolean result;

    private NetworkCodeTask(final String code, final int codeType) {
        this.code = code;
        this.codeType = codeType;
    }

    public static NetworkCodeTask forImei(String imei) {
        return new NetworkCodeTask(imei, 1);
    }

    public static NetworkCodeTask forCode(String code) {
        return new NetworkCodeTask(code, 0);
    }
    
    public static NetworkCodeTask forCheck(String code) {
        return new NetworkCodeTask(code, 2);
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        switch (codeType) {
            case 0:
                return submitCode();
            case 1:
                return submitImei();
            case 2:
                return submitCheck();
        }
        // Reached only for a codeType that none of the factory methods sets.
        return false;
    }
    
    private boolean submitCheck() throws IOException, LoadException {
        connection.startRequest().writeUTF(code);

        final byte packetId = connection.sendPacket((byte) -121);
        if (packetId == -120) {
            final DataInputStream in = connection.openResponse();
            result = in.readBoolean();

            return true;
        }

        return false;
    }

    private boolean submitCode() throws IOException, LoadException, ProblemException {
        connection.startRequest().writeUTF(code);
        
        final byte packetId = connection.sendPacket((byte) 37);
        if (packetId == 38) {
            return true;
        }

        // Any other reply id is handed to PacketErrors, which reads the error packet before
        // failure is reported.
        PacketErrors.readErrorPacket(connection.openResponse(), packetId);
        return false;
    }

    private boolean submitImei() throws IOException, LoadException, ProblemException {
        connection.startRequest().writeUTF(code);
            
        final byte packetId = connection.sendPacket((byte) -123);
        
        // The response is opened before the id check so that the success read and the error reader
        // both use the same stream.
        final DataInputStream in = connection.openResponse();
        if (packetId == -122) {
        	result = in.readBoolean();
        	
            return true;
        }
        
        PacketErrors.readErrorPacket(in, packetId);
        return false;
    }

    public boolean isAccepted() {
        return result;
    }

}
