package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender implements StatusCallback {
    private volatile MessageConnection connection;
    private final BaseModel owner;

    SmsSender(BaseModel owner) {
        this.owner = owner;
    }

    public void onMessage(String address, String text) throws IOException {
        final String msgPrefix = "sms://";
        String connectionURL = new StringBuffer(msgPrefix).append(address).toString();
        try {
            connection = (MessageConnection)Connector.open(connectionURL);
            TextMessage msg = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(connectionURL);
            msg.setPayloadText(text);
            connection.send(msg);
        } finally {
            closeConnection();
        }
    }

    public void onComplete() {
        closeConnection();
    }

    private void closeConnection() {
        MessageConnection current = connection;
        if (current != null) {
            try {
                current.close();
                // The field is cleared only after a successful close; if close throws, it still
                // holds the connection.
                connection = null;
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
