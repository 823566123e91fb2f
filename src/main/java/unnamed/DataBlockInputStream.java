package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A typed data block of a fixed length, read by {@link DataReader}: the subclasses read from the
 * underlying source and count {@code position} up to {@code length}.
 */
abstract class DataBlockInputStream extends InputStream {
  private final int kind;

  protected final int length;

  protected int position;

  DataBlockInputStream(int kind, int length) {
    this.kind = kind;
    this.length = length;
  }

  public int getKind() {
    return kind;
  }

  protected boolean isExhausted() {
    return position >= length;
  }

  public int read() throws IOException {
    // This funnels through read(byte[], int, int), so a subclass must override one of the two
    // reads or they call each other forever.
    final byte[] one = new byte[1];
    if (read(one, 0, 1) == -1)
      return -1;
    return one[0] & 0xFF;
  }

  /**
   * Skips what is left of the block, so that the enclosing block goes on after it.
   */
  public void close() throws IOException {
    while (!isExhausted()) {
      // When skip makes no progress, one byte is read instead, and -1 ends the loop, so close
      // cannot spin at the source's end.
      if (skip(length - position) <= 0 && read() == -1)
        return;
    }
  }
}
