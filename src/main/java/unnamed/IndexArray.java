package unnamed;

import java.io.IOException;

/**
 * The array of indexes of arbitrary length.
 */
public class IndexArray implements ResourceLoader {

   /** The Constant typeId. */
   private static final int typeId = PacketRegistry.packFourCC('I', 'A', 'R', 'R');

   /** The size of the array. */
   private int count;

   /** The content of the index array, if smallar than 256, otherwise null. */
   private byte[] bytes;

   /** The content of the index array, if smallar than 65536 but more than 255, otherwise null. */
   private short[] shorts;

   /** The content of the index array, if not smaller than 65536, otherwise null. */
   private int[] ints;

   /*
    * (non-Javadoc)
    * @see unnamed.ResourceLoader#getType()
    */
   public int getType() {
      return typeId;
   }

   /*
    * (non-Javadoc)
    * @see unnamed.ResourceLoader#loadFrom(unnamed.DataReader)
    */
   public void loadFrom(DataReader in) throws IOException {
      // All three arrays are cleared first, so get() can only see the array read by this call.
      this.bytes = null;
      this.shorts = null;
      this.ints = null;
      this.count = in.readInt();
      // The element width depends only on the count: under 256 uses bytes, under 65536 uses
      // shorts, and anything larger uses ints. saveTo must use the same thresholds, or the stream
      // cannot be read back.
      if (this.count < 256) {
         this.bytes = in.readByteArray();
      } else
         if (this.count < 65536) {
         this.shorts = in.readShortArray();
      } else {
         this.ints = in.readIntArray();
      }
   }

   /*
    * (non-Javadoc)
    * @see unnamed.ResourceLoader#saveTo(unnamed.PrimitiveWriter)
    */
   public void saveTo(PrimitiveWriter out) throws IOException {
      out.writeInt(this.count);
      if (this.count < 256) {
         out.writeByteArray(this.bytes);
      } else
         if (this.count < 65536) {
         out.writeShortArray(this.shorts);
      } else {
         out.writeIntArray(this.ints);
      }
   }

   /**
    * Gets the value at the specified position.
    * 
    * @param index
    *           the index of the array
    * @return the value
    */
   public int get(int index) {
      // Byte and short entries are masked so they read as unsigned. A stored byte 0xFF yields 255,
      // not -1.
      if (this.bytes != null) {
         return this.bytes[index] & 0xff;
      } else
         if (this.shorts != null) {
         return this.shorts[index] & 0xffff;
      } else {
         return this.ints[index];
      }
   }
}
