/*
 * Persists at most one NamedRecord under the store key "mp.device", writing a presence flag, the
 * record's class name and then the record's own data, and rebuilding the record from its class
 * name on read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DeviceRecord extends PersistentObject {

    private NamedRecord device;

    public DeviceRecord(AbstractFileStore fileSystem) {
        super("mp.device", fileSystem);
    }

    /**
     * Returns the stored device.
     */
    public synchronized NamedRecord getDevice() {
        return device;
    }

    public synchronized void reset() {
        device = null;

        fileSystem.delete("mp.device");
    }

    public void writeData(DataOutputStream os) throws IOException {
        if (device == null) {
            os.writeBoolean(false);

        } else {
            os.writeBoolean(true);
            os.writeUTF(device.getClass().getName());
            device.write(os);
        }
    }

    /**
     * Mirrors writeData. The named class must be loadable and have a public no-argument
     * constructor. The field is set only after read succeeds, so on any failure the previous value
     * stays and nothing is reported.
     */
    public void readData(DataInputStream is) throws IOException {
        if (is.readBoolean()) {
            String className = is.readUTF();
            try {
                NamedRecord device = (NamedRecord)
                        Class.forName(className).newInstance();
                device.read(is);
                this.device = device;
            } catch (Throwable t) {

            }
        }
    }

    protected short getVersion() {
        return 0;
    }
}
