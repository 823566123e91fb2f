package unnamed;

import java.util.NoSuchElementException;

/** Compact tag and variable-length integer reader */
public class VarintReader {
   private int position;
   private int consumed;
   private int segmentLength;

   private final Cell data;

   /** Creates a new varint reader. Once created, the next tag can be obtained with
    * {@link #readTag()}. The values of its section can be read with the {@link #readVarint()} method.
    * @param data information to read tags from */
   public VarintReader(final Cell data) {
      this.data = data;
      // Reading starts at offset data.flags and stops at data.mask.
      this.position = this.data.flags;
   }

   /**
    * Skips whatever the previous section left unread, then reads a one-byte tag and a varint
    * section length. Throws NoSuchElementException when no tags remain.
    */
   public byte readTag() {
      this.position += this.segmentLength - this.consumed;
      this.consumed = this.segmentLength;

      // Check if there are no more tags
      if (!hasNext()) throw new NoSuchElementException();

      // Read tag type
      final byte tagId = this.data.data[this.position++];

      // Read length of this section of data
      int value = 0;
      {
         int cont;
         int shiftby = 0;
         // Uses 7 bits per byte, low group first, and a set high bit continues. For example, 0xAC
         // 0x02 gives 44 | (2<<7) = 300.
         do {
            byte octet = this.data.data[this.position++];
            cont = octet & 0x80;
            octet &= 0x7F;
            value |= octet << shiftby;
            shiftby += 7;
         } while (cont != 0);
      }
      this.segmentLength = value;
      this.consumed = 0;

      return tagId;
   }

   public boolean hasNext() {
      return this.position < this.data.mask;
   }

   public boolean hasRemaining() {
      return this.consumed < this.segmentLength;
   }

   /**
    * Counts every byte it reads against the section, so hasRemaining and the next readTag stay in
    * step.
    */
   public int readVarint() {
      int value = 0;
      int cont;
      int shiftby = 0;
      do {
         this.consumed++;
         byte octet = this.data.data[this.position++];
         cont = octet & 0x80;
         octet &= 0x7F;
         value |= octet << shiftby;
         shiftby += 7;
      } while (cont != 0);

      return value;
   }
}
