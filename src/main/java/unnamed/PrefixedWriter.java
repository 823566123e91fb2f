package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PrefixedWriter {
    private DataOutputStream out;

    public PrefixedWriter(DataOutputStream dos, int size) throws IOException {
        out = dos;
        out.writeInt(size);
    }

    public void writeBytes(byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void writeStream(ByteArrayOutputStream baos)
        throws IOException {

        writeBytes(baos.toByteArray());

        baos.reset();
    }
}
