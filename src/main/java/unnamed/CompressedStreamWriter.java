/*
 * Writes data through a cipher wrapper as one length-prefixed block. The block is a
 * variable-length header with the encoder's predicted output size, then the encoded bytes produced
 * chunk by chunk in a reused buffer, then whatever finish flushes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class CompressedStreamWriter {
  private final byte[] buffer;
  private final BufferedCipherWrapper encoder;

  public CompressedStreamWriter(BufferedCipherWrapper encoder) {
    this.encoder = encoder;
    // The buffer holds the encoder's output for 64 input bytes, and input is fed in chunks no
    // longer than the buffer.
    buffer = new byte[encoder.getOutputSize(64)];
  }

  public void writeEncoded(byte[] data, int off, int len, OutputStream out) throws IOException {
    // Empty input writes nothing at all, not even a length header.
    if(len > 0)
    {
      writeVarInt(encoder.getOutputSize(len), out);
      while(len > 0)
      {
        int bytesRead = Math.min(len, buffer.length);
        out.write(buffer, 0, encoder.process(data, off, bytesRead, buffer, 0));
        off += bytesRead;
        len -= bytesRead;
      }
      try {
        out.write(buffer, 0, encoder.finish(buffer, 0));
      } catch (MessageException e) {
        throw new IOException(e.getMessage());
      }
    }
  }

  // big-endian 7-bit groups, leading zero groups skipped, high bit set on all but the last byte
  private void writeVarInt(int value, OutputStream out) throws IOException {
    // Example: 300 gives b0 to b2 as zero, so they are skipped, b3 as 2 and a last group of 44, so
    // the bytes are 0x82 then 0x2C; the top group holds only 4 bits, since 28 + 4 = 32.
    int b0 = (value >> 28) & 0xf;
    boolean more = b0 != 0;
    if(more) out.write(b0 | 0x80);

    int b1 = (value >> 21) & 0x7f;
    more |= b1 != 0;
    if(more) out.write(b1 | 0x80);

    int b2 = (value >> 14) & 0x7f;
    more |= b2 != 0;
    if(more) out.write(b2 | 0x80);

    int b3 = (value >> 7) & 0x7f;
    more |= b3 != 0;
    if(more) out.write(b3 | 0x80);

    out.write((value ) & 0x7f);
  }

}
