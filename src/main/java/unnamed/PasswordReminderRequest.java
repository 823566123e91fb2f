package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sends the email found among the given pairs and reads back whether the reminder succeeded.
 */
public final class PasswordReminderRequest extends ExchangeTask {
    private final String[] keys;
    private final String[] values;
    private boolean success;

    /**
     * pairs[0] holds the keys and pairs[1] the values, matched by index.
     */
    public PasswordReminderRequest (String[][] pairs) {
        success = false;
        keys = pairs[0];
        values = pairs[1];
    }

    protected boolean getExchangeKey() { return false; }

    protected boolean exchange(ServerSession connection) throws IOException,
                                              LoadException, ProblemException {
        PropertyBag bag;
        bag = new PropertyBag();

        // Only the first "email" key is sent. Without one, the bag goes out empty.
        for (int i = 0; i < keys.length; ++i) {
            if ("email".equals(keys[i])) {
                bag.put("user.email", values[i]);
                break;
            }
        }

        bag.save(connection.startRequest());
        byte type = connection.sendPacket((byte) -92);
        DataInputStream dis = connection.openResponse();

        // Any other reply type is read as an error packet, and exchange returns false.
        if (type == -91) {
            success = dis.readBoolean();
            return true;
        }

        PacketErrors.readErrorPacket(dis, type);

        return false;
    }

    public boolean isSuccess() { return success; }
}
