package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceFile {

	private String[] names;

	private int[] offsets, sizes;

	private int count, keyLength;

	/** Chiave XOR applicata a nomi e dati dell'archivio. */
	private byte[] key = "RESOURCE_KEY_PLACEHOLDER".getBytes();

	private byte[] data;

	/**
	 * Carica un datafile indicato per nome.
	 * 
	 * @param name
	 *           nome dell'archivio di risorse.
	 */
	public ResourceFile(String name) {
		InputStream is = ResourceLoader2.open(name);
		DataInputStream dis = new DataInputStream(is);
		this.read(dis);
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Crea un archivio di risorse a partire da un vettore di byte.
	 * 
	 * @param df byte dell'archivio.
	 */
	public ResourceFile(byte[] df) {
		ByteArrayInputStream bais = new ByteArrayInputStream(df);
		DataInputStream dis = new DataInputStream(bais);
		this.read(dis);
		try {
			bais.close();
		} catch (IOException e) {
		}
	}

	private void read(DataInputStream dis) {
		this.keyLength = this.key.length;
		try {
			this.count = dis.readUnsignedByte();
			this.names = new String[this.count];
			this.offsets = new int[this.count];
			this.sizes = new int[this.count];

			int tempOffset = 0, totalDataSize = 0;

			for (int i = 0; i < this.count; i++) {
				byte[] tempNameBytes = new byte[dis.readByte()];
				dis.readFully(tempNameBytes);
				this.decrypt(tempNameBytes);
				this.names[i] = new String(tempNameBytes);
				this.offsets[i] = tempOffset;
				this.sizes[i] = dis.readUnsignedShort();
				tempOffset += this.sizes[i];
				totalDataSize += this.sizes[i];
			}

			this.data = new byte[totalDataSize];
			dis.readFully(this.data);
			this.decrypt(this.data);
			dis.close();
		} catch (IOException e) {
		}
		try {
			dis.close();
		} catch (IOException e) {
		}
	}

	private void decrypt(byte[] bytes) {
		int lenght = bytes.length;
		for (int i = 0; i < lenght; i++) {
			int b = i % this.keyLength;
			bytes[i] ^= this.key[b];
		}
	}

	/**
	 * Estrae un'immagine dall'archivio.
	 * 
	 * @param name
	 *           nome della risorsa da estrarre.
	 * @return immagine estratta.
	 */
	public final Image getImage(String name) {
		for (int i = 0; i < this.count; i++) {
			if (this.names[i].compareTo(name) == 0)
				return Image.createImage(this.data, this.offsets[i],
						this.sizes[i]);
		}
		System.out.println(new StringBuffer("[ae] File '").append(name)
				.append("' not found!"));
		return null;
	}
}
