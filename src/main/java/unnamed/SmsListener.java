/*
 * Receives SMS messages and passes each sender number and text to onMessage from MonapiHandler.
 * Connections are kept by URL. At construction every push-registered connection is opened when the
 * settings flag is on. isReady and reset switch the flag on or off and open or close the fixed
 * port connection. The notifyIncomingMessage callback only queues the connection and resumes the
 * worker. performTask later drains the queue, calling receive outside the lock, and pauses the
 * worker when it finds the queue empty.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsListener extends MonapiHandler implements MessageListener {

    private Hashtable connections;

    Vector pendingMessages = new Vector();

    public SmsListener() {
        connections = new Hashtable();

        if (AppController.getInstance()
                .getSession()
                .getSettings()
                .getBoolean("settings.other.monapi", true)) {
            // The false argument lists all registered push connections, not only those with
            // pending input, as PushRegistry defines.
            final String[] urls = PushRegistry.listConnections(false);
            for (int i = urls.length - 1; i >= 0; i--)
                openConnection(urls[i]);
        }

        start();
    }

    /**
     * Returns true whenever Connector.open succeeds, though only a MessageConnection gets this
     * listener and is stored; security and I/O failures return false.
     */
    private boolean openConnection(String url) {
        try {
            Connection conn = Connector.open(url);
            if (conn instanceof MessageConnection) {
                MessageConnection mc = (MessageConnection) conn;
                mc.setMessageListener(this);
                connections.put(url, mc);
            }

            return true;
        } catch (SecurityException exp) {
        } catch (IOException exp) {
        }

        return false;
    }

    /**
     * Removing first keeps the URL out of the table even if closing fails; each failing step only
     * prints its stack trace.
     */
    private void closeConnection(String url) {
        MessageConnection mc = (MessageConnection) connections.remove(url);
        if (mc != null) {
            try {
                mc.setMessageListener(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ((Connection) mc).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches and closes each stored connection, ignoring any error.
     */
    public void init() {
        final Enumeration keyList = connections.keys();
        while (keyList.hasMoreElements()) {
            final String key = (String) keyList.nextElement();
            final MessageConnection mc = (MessageConnection) connections.remove(key);
            if (mc != null) {
                try {
                    mc.setMessageListener(null);
                } catch (IOException e) {
                }
                try {
                    ((Connection) mc).close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Called through MessageListener when a message arrives; it only queues the connection under
     * the pendingMessages lock, leaving receive to the worker.
     */
    public void notifyIncomingMessage(MessageConnection mc) {
        synchronized (pendingMessages) {
            pendingMessages.addElement(mc);
            resumeWorker();
        }
    }

    /**
     * Enabled means at least one message connection is stored, whichever URL it came from.
     */
    public boolean isEnabled() {
        return connections.size() > 0;
    }

    /**
     * Turns the settings flag on and opens the fixed port if it is not in the table; returns true
     * if it already was or the open succeeds.
     */
    public boolean isReady() {

        AppController.getInstance()
                .getSession()
                .getSettings()
                .setBoolean("settings.other.monapi", true);

        if (!connections.containsKey("sms://:6843")) {
            return openConnection("sms://:6843");
        }

        return true;
    }

    public void reset() {
        AppController.getInstance()
                .getSession()
                .getSettings()
                .setBoolean("settings.other.monapi", false);

        if (connections.containsKey("sms://:6843")) {
            closeConnection("sms://:6843");
        }
    }

    public boolean performTask() {
        // When nothing is queued the worker is paused, and the code below then copies an empty
        // queue and handles nothing.
        synchronized (pendingMessages) {
            if (pendingMessages.isEmpty()) {
                pauseWorker();
            }
        }

        final MessageConnection[] mcTable;
        int i;

        synchronized (pendingMessages) {
            // Copies and clears the queue in one locked step, so new notifications can queue while
            // the slower receive calls run.
            mcTable = new MessageConnection[pendingMessages.size()];
            pendingMessages.copyInto(mcTable);
            pendingMessages.removeAllElements();
            i = 0;
        }

        for (; i < mcTable.length; i++) {
            try {
                // A failing receive skips that message and the loop moves on to the next
                // connection.
                final Message message = mcTable[i].receive();

                String messageString = null;

                if (message instanceof TextMessage) {
                    messageString = ((TextMessage) message).getPayloadText();
                } else if (message instanceof BinaryMessage) {
                    // Binary payloads are decoded with the platform default character encoding;
                    // any other message type reaches onMessage with a null text.
                    messageString = new String(((BinaryMessage) message).getPayloadData());
                }

                final String senderNumber = message.getAddress();

                onMessage(senderNumber, messageString);

            } catch (IOException e) {
            }
        }

        return true;
    }
}
