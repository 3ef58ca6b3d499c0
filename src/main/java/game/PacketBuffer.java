/*
 * A typed packet that is either built or read. The one-byte constructor sets up a DataOutputStream
 * over an in-memory buffer, and the byte-array constructor sets up a DataInputStream over the
 * given bytes. Callers write or read through the returned stream, and getBytes returns what was
 * written.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuffer {

	/**
	 * Leaves the type and all four streams unset.
	 */
	public PacketBuffer() {
	}
	public PacketBuffer(byte type) {
		super();
		this.type = type;
		this.buffer = new ByteArrayOutputStream();
		this.writer = new DataOutputStream(this.buffer);
	}

	public PacketBuffer(byte type, byte[] bytes) {
		super();
		this.type = type;
		this.source = new ByteArrayInputStream(bytes);
		this.reader = new DataInputStream(this.source);
	}
	
	/**
	 * Closes whichever of the two data streams exists and ignores any close error.
	 */
	public final void closeStreams() {
		try {
			if (this.reader != null) {
				this.reader.close();
			}
			if (this.writer != null) {
				this.writer.close();
			}
		} catch (final IOException v) {
		}
	}
	
	/**
	 * Needs the one-byte constructor, since only that one creates buffer.
	 */
	public final byte[] getBytes() {
		return buffer.toByteArray();
	}
	
	 public final DataInputStream getReader() {
		 return this.reader;
	 }
	
	 public final DataOutputStream getWriter() {
		 return this.writer;
	 }

	private ByteArrayOutputStream buffer;
	private DataOutputStream writer;
	private ByteArrayInputStream source;
	private DataInputStream reader;
	public byte type;

}
