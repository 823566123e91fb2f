package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each open reader of a key counts once in owner.reading. Close gives that count back.
 */
class CountedInputStream extends InputStreamWrapper {
   private boolean closed;

   private final String key;
   private final AbstractFileStore owner;

   /** Open the file for reading */
   CountedInputStream(AbstractFileStore fileSystem, InputStream stream, String objectKey) {
      super(stream);

      // Initialize the key
      this.owner = fileSystem; // To decrease the number of readers
      this.key = objectKey;
      this.closed = false;
   }

   @Override
   public void close() throws IOException {
      // Close runs only once, so a key is never decremented twice.
      if (closed) return;

      try {
         super.close();
      } finally {
         // Runs even when the wrapped close throws. The entry must exist, since the opener is
         // expected to have counted it.
         synchronized (owner.lock) {
            // Decrement the number of readers for the database when returning
            final Integer reads = (Integer) owner.reading.get(this.key);
            // At the last reader the entry is removed, so an absent key means no readers.
            if (reads.intValue() == 1) {
               owner.reading.remove(this.key);
            } else {
               owner.reading.put(this.key, new Integer(reads.intValue() - 1));
            }
   
            closed = true;
         }
      }
   }
}
