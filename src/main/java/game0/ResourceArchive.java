/*
 * Loads a packed archive of named files, from a named resource or from a byte array, and hands
 * entries out as images. Both constructors set the same key before reading, because unmasking
 * needs it. Each entry keeps a name, a size and an offset into one shared data array. Lookups can
 * therefore build an image straight from a slice of that array without copying entries.
 */
package game0;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceArchive {
   private int count;
   private String[] names;
   private int[] sizes;
   private int[] offsets;
   private byte[] data;
   private byte[] key;
   private int keyLength;

   public ResourceArchive(String name) {
      this.key = new byte[]{80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82};
      InputStream stream = ResourceLoader.open(name);
      this.readIndex(new DataInputStream(stream));

      try {
         stream.close();
      } catch (IOException e) {
      }

   }

   public ResourceArchive(byte[] bytes) {
      this.key = new byte[]{80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82};
      ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
      this.readIndex(new DataInputStream(stream));

      try {
         stream.close();
      } catch (IOException e) {
      }

   }

   // Reads the entry table (name, size) followed by the concatenated entry data
   private void readIndex(DataInputStream in) {
      this.keyLength = this.key.length;
      int total = 0;

      try {
         int offset = 0;
         // The count is one unsigned byte, so an archive holds at most 255 entries. Sizes are
         // unsigned shorts, so each entry holds at most 65535 bytes.
         this.count = in.readUnsignedByte();
         this.names = new String[this.count];
         this.offsets = new int[this.count];
         this.sizes = new int[this.count];

         for(int i = 0; i < this.count; ++i) {
            byte[] nameBytes = new byte[in.readByte()];
            in.readFully(nameBytes);
            this.xorDecode(nameBytes);
            this.names[i] = new String(nameBytes);
            // Each offset is the sum of the sizes before it. Sizes 300 and 50 give offsets 0 and
            // 300 and a 350-byte data block.
            this.offsets[i] = offset;
            this.sizes[i] = in.readUnsignedShort();
            offset += this.sizes[i];
            total += this.sizes[i];
         }

         this.data = new byte[total];
         in.readFully(this.data);
         // If a read fails, the exception is swallowed and the archive keeps whatever fields were
         // set before it.
         this.xorDecode(this.data);
         in.close();
      } catch (IOException e) {
      }

      try {
         in.close();
      } catch (IOException e) {
      }

   }

   /**
    * Unmasks in place. Each array starts from key position 0, so with an 11-byte key, byte 12 of
    * an array uses key[1].
    */
   private void xorDecode(byte[] bytes) {
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         bytes[i] = (byte)(bytes[i] ^ this.key[i % this.keyLength]);
      }

   }

   /**
    * Returns an image built from the first entry whose name matches exactly. An unknown name
    * prints a message and returns null.
    */
   public final Image getImage(String name) {
      for(int i = 0; i < this.count; ++i) {
         if (this.names[i].compareTo(name) == 0) {
            return Image.createImage(this.data, this.offsets[i], this.sizes[i]);
         }
      }

      System.out.println((new StringBuffer("[ae] File '")).append(name).append("' not found!"));
      return null;
   }
}
