/*
 * Serves sample bytes as one in-memory stream, passing 0xFF to the SoundSignature constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public class SoundSample extends SoundSignature {
  private ByteArrayInputStream stream;

  public SoundSample(byte[] sample) {
    super((byte)0xFF);
    stream = new ByteArrayInputStream(sample);
  }

  public ByteArrayInputStream getStream() {
    return stream;
  }
}
