/*
 * Performs the session handshake. It sends the client's locale, version and device info as a
 * property bag in packet 141, then reads a session id and token when the reply packet id is 19.
 * Any other reply goes to the error-packet reader, and both fields keep their previous values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Handshake exchange with the server
 * 
 * 
 */
public final class HandshakeExchange extends ExchangeTask
{
    private String sessionId;

    private String sessionToken;

    public HandshakeExchange()
	{
	}

	@Override
	protected boolean getExchangeKey()
	{
		return true;
	}

	@Override
    protected boolean exchange(final ServerSession exchanger) throws IOException,
			LoadException, ProblemException
	{
		final AppController context = AppController.getInstance();

        final PropertyBag properties = new PropertyBag();
		properties.put("client.locale", context.getRegistryLoader().getLocale());
		properties.put("client.version", context.getVersionName());
		properties.put("client.deviceProperties", context.getDeviceInfo());
		// The properties go into the request body opened by startRequest before the packet is
		// sent.
		properties.save(exchanger.startRequest());

		// sending request, expecting two strings in return
        final byte packetId = exchanger.sendPacket((byte) 141);

        final DataInputStream dis = exchanger.openResponse();
        if (packetId == 19) // response expected?
        {
            // The id is read before the token, and this order has to match the reply's layout.
            sessionId = dis.readUTF();
            sessionToken = dis.readUTF();
            return true;
        }
        PacketErrors.readErrorPacket(dis, packetId);
        return false;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
