/*
 * Output stream wrapper whose first close closes the wrapped stream and then, under the owner's
 * lock, removes its key from the owner's writing table, even when that close throws; later close
 * calls return at once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

class CountedOutputStream extends OutputStreamWrapper {
   private boolean closed;

   private final String key;
   private final AbstractFileStore owner;

   CountedOutputStream(AbstractFileStore fileSystem, OutputStream stream, String objectKey) {
      super(stream);

      this.owner = fileSystem;
      this.key = objectKey;
      this.closed = false;
   }

   @Override
   public void close() throws IOException {
      if (closed) return;

      try {
         super.close();
      } finally {
         synchronized (owner.lock) {
            owner.writing.remove(this.key);
            this.closed = true;
         }
      }
   }

   @Override
   public void write(final byte[] chain, final int off, final int len) throws IOException {
      stream.write(chain, off, len);
   }
}
