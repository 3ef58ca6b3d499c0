/*
 * Loads a packed table of named byte blobs from a resource or byte array and decodes image entries
 * by name. The layout is an unsigned count byte, then per entry a name-length byte, the XOR-masked
 * name and an unsigned 16-bit length. All entry data follows in one masked block.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.GdxImage;

public final class TextTable {
	private int count;
	private String[] names;
	private int[] offsets;
	private int[] lengths;
	private byte[] data;


	public TextTable(String resName) {
		InputStream in = ResourceLoader2.open(resName);
		load(new DataInputStream(in));
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	public TextTable(byte[] rawData) {
		ByteArrayInputStream bin = new ByteArrayInputStream(rawData);
		load(new DataInputStream(bin));
		try {
			bin.close();
		} catch (IOException e) {
		}
	}

	private void load(DataInputStream in) {
		// keyLength must be set before xorDecode runs; the xorKey initializer has already run when
		// a constructor calls load.
		keyLength = xorKey.length;
		try {
			// Read header
			count = in.readUnsignedByte();
			names = new String[count];
			offsets = new int[count];
			lengths = new int[count];

			// Read file entries
			int dataSize = 0;
			// Offsets accumulate, so lengths 10 and 20 give offsets 0 and 10 and a 30-byte data
			// block.
			int offset = 0;
			for (int i = 0; i < count; i++) {
				int nameLen = in.readByte();
				byte[] nameBytes = new byte[nameLen];
				in.read(nameBytes);
				xorDecode(nameBytes);
				names[i] = new String(nameBytes);
				offsets[i] = offset;
				lengths[i] = in.readUnsignedShort();
				offset += lengths[i];
				dataSize += lengths[i];
			}

			// Read data section
			data = new byte[dataSize];
			in.readFully(data);
			xorDecode(data);

			in.close();

		} catch (IOException e) {
		}

		try {
			in.close();
		} catch (IOException e) {
		}
	}

	private byte[] xorKey = {
			'K', 'E', 'Y'
	};
	private int keyLength;

	private void xorDecode(byte[] buffer) {
		int len = buffer.length;
		// The key restarts at position 0 for each buffer, so names and data are each masked from
		// their own first byte.
		for (int i = 0; i < len; i++) {
			buffer[i] = (byte) (buffer[i] ^ xorKey[i % keyLength]);
		}
	}


	public final GdxImage getImage(String filename) {
		for (int i = 0; i < count; i++) {
			// Exact, case-sensitive match where the first hit wins; a miss prints a message and
			// returns null.
			if (names[i].compareTo(filename) == 0) {
				return GdxImage.decodeBytes(data, offsets[i], lengths[i]);
			}
		}
		System.out.println(new StringBuffer().append("[ae] File '").append(filename).append("' not found!").toString());
		return null;
	}


}
