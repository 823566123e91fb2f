/*
 * Carries framed request and reply packets over a socket. The constructor sets socket options and
 * runs a codec handshake on the raw streams. If opening or the handshake fails, it closes the
 * socket before rethrowing. It then wraps both streams in codec and progress-counting layers.
 * exchangeBytes writes one packet and reads the reply header. The reply payload stays readable
 * through openInput until the next read replaces it or closeStreams closes it. run closes the
 * streams and the connection, ignoring errors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public class PacketSocket extends ServerChannel {
    private InputStream packetStream;
    private final Connection connection;
    private final InputStream input;
    private final OutputStream output;
    private DataInputStream dataInput;

    public PacketSocket(SocketConnection sock) {
        try {
            sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
            sock.setSocketOption(SocketConnection.LINGER, 5);

            Codec encoder = new SecureChannel();
            InputStream is;
            OutputStream os;

            try {
                is = ((InputConnection)sock).openInputStream();
                os = ((OutputConnection)sock).openOutputStream();
                encoder.transcode(is, os);
            }
            catch (IOException e) {
                sock.close();
                throw e;
            }

            connection = sock;
            input = new ProgressInputStream(this, encoder.wrapInput(is));
            output = new ProgressOutputStream(this, encoder.wrapOutput(os));

            addListener(AppController.getInstance().getSession().getLocaleStore());
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the reader for the most recent reply, or null before any reply has been read.
     */
    final DataInputStream openInput() { return dataInput; }

    private void writePacket(byte type, byte[] data) throws IOException {
        int len = data.length;

        // The header byte's low bits give the length field width: 0xa3 means no length and no
        // payload, 0xa0 one byte, 0xa1 two bytes and 0xa2 four. A 300-byte payload, for example,
        // is sent as 0xa1, the type, then the length as a short.
        if (len == 0) {
            output.write(0xa3);
            output.write(type);
        }
        else if (len <= 0xff) {
            output.write(0xa0);
            output.write(type);
            output.write(len);
        }
        else  if (len <= 0xffff) {
            output.write(0xa1);
            output.write(type);
            DataStreams.writeShort(output, (short)len);
        }
        else {
            output.write(0xa2);
            output.write(type);
            DataStreams.writeInt(output, len);
        }

        if (len > 0)
            output.write(data);

        // Flushing after each packet lets the peer answer before more data is sent.
        output.flush();
        notifyListeners(output, 5 + len);
    }

    private byte readPacket() throws IOException {
        byte header = DataStreams.readByte(input);
        byte type;
        int len;

        int read = 1;

        // The high nibble must be 0xa. Any other value aborts the read before the type is
        // consumed.
        if ((header & 0xf0) != 0xa0)
            throw new IOException("Magic bits not present in the header: " + header);

        type = DataStreams.readByte(input);
        ++read;

        switch (header & 0x03) {
            // Masking keeps lengths from 128 to 255 positive, so a byte of 0xc8 means 200 and not
            // -56.
            case 0: len = DataStreams.readByte(input) & 0xff;  ++read;  break;
            case 1: len = DataStreams.readShort(input) & 0xffff;  read += 2;  break;
            case 2: len = DataStreams.readInt(input);  read += 4;  break;
            case 3: len = 0;  break;
            default:  len = -1;  break;
        }

        read += len;
        packetStream = new PacketInputStream(this, len, input);
        notifyListeners(input, read);

        // Bit 0x04 marks a gzip payload. Header 0xa5, for example, means a two-byte length and
        // compressed data.
        boolean compressed = (header & 0x04) != 0;
        dataInput = new DataInputStream(compressed ? (InputStream)new GZIPInputStream(packetStream) : packetStream);

        return type;
    }

    final byte exchangeBytes(byte type, byte[] data) throws IOException {
        writePacket(type, data);
        return readPacket();
    }

    final void closeStreams() throws IOException {
        // Nulling the field makes a second call do nothing.
        if (packetStream != null) {
            packetStream.close();
            packetStream = null;
        }
    }

    protected final void exchange() throws IOException {
        // Sends the single byte 0xab and blocks until the peer returns one byte.
        output.write(0xab);
        output.flush();
        DataStreams.readByte(input);
    }

    protected final void run() {
        DataStreams.closeInputQuietly(input);
        DataStreams.closeOutputQuietly(output);
        try {
            connection.close();
        } catch (IOException e) {
        }
    }

    // lets the constructor pass checked exceptions on without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
