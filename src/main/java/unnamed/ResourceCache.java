/*
 * Keeps named byte chunks in memory, filled either by parsing an import stream or by reading back
 * its own stored layout. readResources, writeData and readData keep keys, chunks and the lookup
 * table in step. Lookups return bytes only while the loaded flag is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class ResourceCache extends ExternalResources {

   private final Hashtable resources = new Hashtable();

   private String[] keys;

   private byte[][] chunks;

   ResourceCache(AbstractFileStore fileSystem) {
      super(fileSystem);
   }

   final void releaseResources() {
      setLoaded(false);
      chunks = null;
      resources.clear();
   }

   void readResources(DataInputStream dis, TitleListener indicator, AbstractFileStore fileStore) throws IOException {
      int chunkCount = DataStreams.readInt(dis);
      keys = new String[chunkCount];
      chunks = new byte[chunkCount][];
      resources.clear();

      if (indicator != null) {
         indicator.onIncrement(chunkCount);
         indicator.setTitle(Messages.get(119));
      }

      try {
         for (int i = 0; i < chunkCount; i++) {
            keys[i] = DataStreams.readUtf(dis);
            // Each chunk is a property bag whose rs.bd byte array becomes the resource; the rest
            // of the bag is dropped.
            PropertyBag props = PropertyBag.load((InputStream) dis);
            chunks[i] = props.getByteArray("rs.bd");
            resources.put(keys[i], chunks[i]);

            if (indicator != null) {
               indicator.onDecrement(i + 1);
            }
         }
      }
      catch (InstantiationException e) {
         // Callers see a failed property-bag load as an ordinary IOException that carries only the
         // message.
         throw new IOException(e.getMessage());
      }

      save();
   }

   /**
    * The layout is the key array, then one byte array per key in the same order, which is what
    * readData reads back.
    */
   public void writeData(DataOutputStream os) throws IOException {
      DataStreams.writeStringArray(keys, os);

      for (int i = 0; i < chunks.length; i++) {
         DataStreams.writeByteArray(chunks[i], os);
      }

      setLoaded(true);
   }

   public void readData(DataInputStream is) throws IOException {
      keys = DataStreams.readStringArray(is);

      int count = keys.length;
      chunks = new byte[count][];

      resources.clear();
      for (int i = 0; i < count; i++) {
         resources.put(keys[i], chunks[i] = DataStreams.readByteArray(is));
      }

      setLoaded(true);
   }

   final byte[] readResourceBytes(String resourceName) {
      return isLoaded() ? (byte[]) resources.get(resourceName) : null;
   }
}
