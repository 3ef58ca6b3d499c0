/*
 * Reads a packed image archive, from a resource path or from a byte array, whose names and data
 * are XOR-masked with a repeating key. The layout is one unsigned count byte, then for each entry
 * a signed length byte, that many name bytes and an unsigned two-byte data length. After those
 * entries comes all of the data, placed back to back. load unmasks the names and the joined data
 * and records each entry's offset and length. getImage then builds the image for the matching
 * slice when asked.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private String[] names;
    private int[] offsets;
    private int[] lengths;
    private byte[] data;
    private int count;
    private int keyLength;
    private byte[] key;

    public ImageLoader(String path) {
        this.key = "KEY_PLACEHOLDER".getBytes();
        InputStream inputStream = ResourceLoader2.openStream(path);
        this.load(new DataInputStream(inputStream));

        try {
            inputStream.close();
        } catch (IOException e) {
            ;
        }

    }

    public ImageLoader(byte[] bytes) {
        this.key = "KEY_PLACEHOLDER".getBytes();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        this.load(new DataInputStream(inputStream));

        try {
            inputStream.close();
        } catch (IOException e) {
            ;
        }

    }

    private void load(DataInputStream stream) {
        this.keyLength = this.key.length;

        try {
            // The count is a single unsigned byte, so an archive holds at most 255 entries.
            this.count = stream.readUnsignedByte();
            this.names = new String[this.count];
            this.offsets = new int[this.count];
            this.lengths = new int[this.count];
            int total = 0;
            int offset = 0;

            for (int i = 0; i < this.count; ++i) {
                byte[] nameBytes = new byte[stream.readByte()];
                stream.read(nameBytes);
                this.decodeBuffer(nameBytes);
                this.names[i] = new String(nameBytes);
                // Offsets add up from zero. For example, lengths 100 and 40 give offsets 0 and 100
                // and a 140-byte data block.
                this.offsets[i] = offset;
                this.lengths[i] = stream.readUnsignedShort();
                offset += this.lengths[i];
                total += this.lengths[i];
            }

            this.data = new byte[total];
            stream.readFully(this.data);
            // The whole data block is unmasked as one buffer, so its key position starts at zero
            // separately from the names.
            this.decodeBuffer(this.data);
            stream.close();
        } catch (IOException e) {
            ;
        }

        try {
            stream.close();
        } catch (IOException e) {
            ;
        }

    }

    /**
     * The key position follows the index inside the given buffer, so every call starts at key byte
     * zero and wraps by keyLength.
     */
    private void decodeBuffer(byte[] buffer) {
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= this.key[i % this.keyLength];
        }

    }

    public final Image getImage(String name) {
        for (int i = 0; i < this.count; ++i) {
            // Searches in order for an exact name match and returns the first one; when nothing
            // matches it logs the name and returns null.
            if (this.names[i].compareTo(name) == 0) {
                return Image.createImage(this.data, this.offsets[i], this.lengths[i]);
            }
        }

        System.out.println(new StringBuffer("[ae] File '").append(name).append("' not found!"));
        return null;
    }
}
