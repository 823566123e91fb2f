/*
 * Performs one login exchange with the server: it writes the user id, password, locale and device
 * info, then sends request type 15. On a type-17 reply it reads a dictionary id and a property bag
 * that becomes the session, then registers the id pair with the trip store. Any other reply type
 * goes to the error-packet reader, and the exchange returns false.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginRequest extends ExchangeTask
{
    private final String userId;
    private final String password;
    private PropertyBag session;

    public LoginRequest(String uid, String password)
    {
        super();
        userId = uid;
        this.password = password;
    }

    protected boolean getExchangeKey()
    {
        return true;
    }

    protected boolean exchange(ServerSession exchanger) throws IOException,
        LoadException, ProblemException
    {
        AppController context = AppController.getInstance();
        AppSettings settings = context.getSession();
        DataOutputStream dos = exchanger.startRequest();
        dos.writeUTF(userId);
        dos.writeUTF(password);
        dos.writeUTF(context.getRegistryLoader().getLocale());
        dos.writeUTF(context.getDeviceInfo());
        // The reply type decides how the response is parsed; the response stream is opened only
        // after the packet is sent.
        byte type = exchanger.sendPacket((byte) 15);
        DataInputStream in = exchanger.openResponse();
        switch (type)
        {
            case 17:
                try
                {
                    String dictId = in.readUTF();
                    // session is assigned only here, so getServerUrl works only after an exchange
                    // that returned true; before that, session is null.
                    session = PropertyBag.load((DataInput) in);
                    // Trip state is reset before the new id pair is registered, and it is also
                    // reset when reading a success reply fails.
                    settings.resetTripState();
                    settings.getTripStore().register(dictId, userId);

                    return true;
                }
                catch (WrappedIOException e)
                {
                    settings.resetTripState();
                    // Read failures are passed on with info id 156; the false after that call is
                    // returned only if the call comes back normally.
                    PacketErrors.throwWithInfoId(e, 156);
                    return false;
                }
                catch (InstantiationException e)
                {
                    // An InstantiationException from loading the property bag is turned into an
                    // IOException that carries its text.
                    throw new IOException(e.toString());
                }
            default:
            {
                PacketErrors.readErrorPacket(in, type);
                return false;
            }
        }
    }

    public String getServerUrl()
    {
        return session.getString("httpUrl");
    }
}
