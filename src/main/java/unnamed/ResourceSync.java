/*
 * Network task that asks the server for the paid state of a list of resources, then answers
 * queries about them. doExecute sends the resources' code names under key "mss" in a PropertyBag,
 * and on reply packet 0xd0 reads back a PropertyBag whose "mss" array becomes PaidResourceState
 * entries. Each query matches a resource by code name against those entries, so it needs a
 * successful execute first, and throws IllegalArgumentException for a resource the reply did not
 * include.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceSync extends NetworkTask {
    private final ResourceInfo[] resources;
    private PaidResourceState[] states;

    public ResourceSync(ResourceInfo[] resources) {
        this.resources = resources;
    }

    /**
     * Reports the isPaid flag of the first state whose resource id equals the code name.
     */
    public boolean isPurchased(final ResourceInfo resource) {
        for (int i = 0; i < states.length; i++) {
            if (resource.getCodeName().equals(states[i].getResourceId())) {
                if (states[i].isPaid()) return true;
                return false;
            }
        }
        throw new IllegalArgumentException("This resource was not checked in paid resource" +
                " state synchronization process");
    }

    /**
     * Mirrors isPayable: true means the resource is one that requires payment.
     */
    public boolean isEnabled(final ResourceInfo resource) {
        for (int i = 0; i < states.length; i++) {
            if (resource.getCodeName().equals(states[i].getResourceId())) {
                if (states[i].isPayable()) return true;
                return false;
            }
        }
        throw new IllegalArgumentException("This resource was not checked in paid resource" +
                " state synchronization process");
    }

    /**
     * Usable when no payment is required or payment was made; payable and unpaid is the only false
     * case.
     */
    public boolean isUsable(final ResourceInfo resource) {
        for (int i = 0; i < states.length; i++) {
            if (resource.getCodeName().equals(states[i].getResourceId())) {
                if (!states[i].isPayable()) return true;
                if (states[i].isPaid()) return true;
                return false;
            }
        }
        throw new IllegalArgumentException("This resource was not checked in paid resource" +
                " state synchronization process");
    }

    /**
     * The value returned is the matching state's service id.
     */
    public long getTimestamp(final ResourceInfo resource) {
        for (int i = 0; i < states.length; i++) {
            if (resource.getCodeName().equals(states[i].getResourceId())) {
                return states[i].getServiceId();
            }
        }
        throw new IllegalArgumentException("This resource was not checked in paid resource" +
                " state synchronization process");
    }

    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        // An empty list succeeds at once, without a request, and leaves states unset.
        if (resources.length == 0) return true;
        try {
            DataOutputStream dos = connection.startRequest();
            // writeResources runs first, so the request body is in dos before sendPacket sends it
            // with the returned packet id.
            final byte packetId = connection.sendPacket(writeResources(dos));
            // Reply id 0xd0 means success; any other id goes to readErrorPacket, and false is
            // returned if that does not throw.
            if (packetId == (byte) 0xd0) {
                readStates(connection.openResponse());
                return true;
            }
            PacketErrors.readErrorPacket(connection.openResponse(), packetId);
        } catch (WrappedIOException e) {
            // Wrapped I/O failures are rethrown with info id 146.
            PacketErrors.throwWithInfoId(e, 146);
        }
        return false;
    }

    private void readStates(DataInputStream data) throws IOException {
        try {
            PropertyBag source = PropertyBag.load((InputStream) data);
            ResourceLoader[] statesPersistent = source.getObjectArray("mss");
            states = new PaidResourceState[statesPersistent.length];
            for (int i = 0; i < statesPersistent.length; i++) {
                states[i] = PaidResourceState.fromProperties((PropertyBag) statesPersistent[i]);
            }
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
    }

    private byte writeResources(DataOutputStream dos) throws IOException {
        final PropertyBag props = new PropertyBag();
        props.put("mss", getCodeNames(resources));
        props.save(dos);
        return (byte) 0xcf;
    }

    private String[] getCodeNames(final ResourceInfo[] resources) {
        final String[] codeNames = new String[resources.length];
        for (int i = 0; i < resources.length; i++) {
            codeNames[i] = resources[i].getCodeName();
        }
        return codeNames;
    }

}
