/*
 * Reads a packed archive from a resource path or a byte array and returns entries by name. The
 * format is an unsigned-byte entry count, then a length-prefixed name and an unsigned 16-bit size
 * for each entry, then all entry bodies back to back. Names and bodies are XORed with key,
 * repeating it cyclically. getFile does a linear search by name and passes the entry's data,
 * offset and size to v.f.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.v;

public final class ResourceArchive {

	private String[] names;
	private int[] offsets;
	private int[] sizes;
	private byte[] data;
	private int count;
	private int keyLength;
	// placeholder key
	private byte[] key = { 0 };

	public ResourceArchive(String path) {
		InputStream in = ResourceLoader2.open(path);
		load(new DataInputStream(in));
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * constructor
	 * 
	 * @param bytes
	 *            bytes array
	 */
	public ResourceArchive(byte[] bytes) {
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		load(new DataInputStream(in));
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * read from input stream
	 * 
	 * @param dis
	 *            DataInputStream
	 */
	private void load(DataInputStream dis) {
		// keyLength is cached before any decrypt call, because decrypt wraps its index with it.
		this.keyLength = this.key.length;
		try {
			// Because the count is one unsigned byte, an archive holds at most 255 entries.
			this.count = dis.readUnsignedByte();

			this.names = new String[this.count];
			this.offsets = new int[this.count];
			this.sizes = new int[this.count];
			int off = 0;
			int dataLen = 0;
			for (int i = 0; i < this.count; i++) {
				int nameLen = dis.readByte();
				byte[] nameBytes = new byte[nameLen];
				dis.readFully(nameBytes);
				// Each name is decrypted on its own, with the key position starting again at 0.
				decrypt(nameBytes);
				this.names[i] = new String(nameBytes);
				// Offsets are running sums of sizes: sizes 10, 20 and 5 give offsets 0, 10 and 30
				// and a data length of 35.
				this.offsets[i] = off;

				this.sizes[i] = dis.readUnsignedShort();
				off += this.sizes[i];
				dataLen += this.sizes[i];
			}
			this.data = new byte[dataLen];
			// All bodies are read and decrypted as one block after the table, so the key cycle
			// restarts at 0 for the data instead of continuing from the names.
			dis.readFully(this.data);
			decrypt(this.data);
			dis.close();
		} catch (IOException e) {
		}
		try {
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * decrypt bytes in place
	 * 
	 * @param b
	 *            bytes array
	 */
	private void decrypt(byte[] b) {
		int n = b.length;
		for (int i = 0; i < n; i++) {
			// Uses key byte i mod keyLength, so a key of length 3 is applied as 0, 1, 2, 0, 1, 2
			// across the buffer.
			b[i] ^= this.key[(i % this.keyLength)];
		}
	}

	/**
	 * get file
	 * 
	 * @param name
	 *            file name
	 * @return the image, or null if the file is not found
	 */
	public final v getFile(String name) {
		for (int i = 0; i < this.count; i++) {
			// Exact, case-sensitive match; if names repeat, the first entry wins.
			if (this.names[i].compareTo(name) == 0) {
				return v.f(this.data, this.offsets[i],
						this.sizes[i]);
			}
		}

		// A missing name is logged and returns null, so callers must check the result.
		System.out.println(new StringBuffer().append("[ae] File '").append(name)
				.append("' not found!").toString());
		return null;
	}
}
