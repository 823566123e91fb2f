/*
 * Moves sound data between streams and two object files: load stores received samples and their
 * hash in separate files, save writes a request bag carrying the stored hash, getSamples reads the
 * samples file back, and clearStore deletes both files and a registry key. The samples and hashes
 * fields serve as scratch holders that reset empties.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stores sounds */

public class SoundStore {
   private SampleSet samples;
   private HashHolder hashes; // Temporal storage for the hash keys

   public SoundStore() {
      samples = new SampleSet();
      hashes = new HashHolder();
   }

   public void load(final DataInputStream is) throws IOException, ProblemException {
      samples.clear(); // Clear our samples

      try {
         // Read the received data
         final PropertyBag map = PropertyBag.load((InputStream) is);
         final AbstractFileStore fileSystem = AppController.getInstance().getFileSystem();
         
         // If the answer contains a hash, store the sound information
         if (map.containsKey("hsh")) {
            // Save the hash value in a temporal place to use in save
            final PropertyBag hashMap = new PropertyBag();
            hashMap.put("hsh", map.getByteArray("hsh"));
            // Removing the hash leaves the samples file with only the other entries, while the
            // hash goes into its own file.
            map.remove("hsh");

            // Save the sound file
            ObjectFile out = new ObjectFile(map, "snd.smp.rs", fileSystem);
            out.save();

            out = new ObjectFile(hashMap, "snd.hash.rs", fileSystem);
            out.save();
         }
         
      } catch (InstantiationException e) {
         // Both failure kinds become the same localized problem message.
         throw new ProblemException(Messages.get(766));
      } catch (WrappedIOException e) {
         throw new ProblemException(Messages.get(766));
      }
   }

   public void save(final DataOutputStream os) throws IOException {
      final PropertyBag map = new PropertyBag();
      
      final AbstractFileStore fileSystem = AppController.getInstance().getFileSystem();
      
      final ObjectFile fileHashes = new ObjectFile(new PropertyBag(), "snd.hash.rs", fileSystem);
      
      try {
         // Send the hash value
         fileHashes.load();
         
         // A failed hash load, or any exception while reading, sends an empty byte array instead.
         if (this.hashes.loadHash((PropertyBag) fileHashes.getObject())) {
            map.put("hsh", this.hashes.getHash());
         } else {
            map.put("hsh", new byte[0]);
         }
      } catch (Exception ex) {
         map.put("hsh", new byte[0]);
      } finally {
         // Runs whatever the hash outcome, emptying both holders before the bag is written.
         reset(); // free up resources
      }
      
      // The substring yields MP3.
      map.put("stp", "MP3_SNDS".substring(0, 3));
      map.put("pic_size", 36);

      map.save(os);
   }

   public Sample[] getSamples() {
      Sample[] result = null;

      try {
         ObjectFile fileSamples = new ObjectFile(new PropertyBag(), "snd.smp.rs", AppController.getInstance().getFileSystem());
         fileSamples.load();
         samples.load((PropertyBag) fileSamples.getObject());
         result = samples.getSamples();
      } catch (VersionMismatchException e) {
      } catch (IOException e) {
      }
      
      // Read failures of either caught kind, or a null result, give an empty array, never null.
      return result == null ? new Sample[0] : result;
   }

   public void clearStore() {
      final AppController context = AppController.getInstance();
      
      context.getFileSystem().delete("snd.smp.rs");
      context.getFileSystem().delete("snd.hash.rs");
      
      context.getSession().getUserPointsRegistry().remove("sound.code.name");
      
      samples.clear();
      hashes.clear();
   }

   /** Free resources used to update sound */
   public void reset() {
      samples.clear();
      hashes.clear();
   }
}
