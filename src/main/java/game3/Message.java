/*
 * Wraps a typed message that is either written or read: the one-argument constructor sets up an
 * in-memory output stream whose bytes toBytes returns, and the two-argument one reads the given
 * data through getInput. Only the stream for the chosen direction exists, so the other accessor
 * returns null and toBytes on a read message throws a NullPointerException.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Message {
	private ByteArrayOutputStream outBuffer = null;
	private DataOutputStream outStream = null;
	private ByteArrayInputStream inBuffer = null;
	private DataInputStream inStream = null;
	public byte type;

	/**
	 * Leaves both directions null; only type can be set afterwards.
	 */
	public Message() {
	}

	public Message(byte type) {
		this.type = type;
		this.outBuffer = new ByteArrayOutputStream();
		this.outStream = new DataOutputStream(this.outBuffer);
	}

	public Message(byte type, byte[] data) {
		this.type = type;
		this.inBuffer = new ByteArrayInputStream(data);
		this.inStream = new DataInputStream(this.inBuffer);
	}

	/**
	 * Closes whichever streams exist and ignores close errors.
	 */
	public final void close() {
		try {
			if (this.inStream != null) {
				this.inStream.close();
			}

			if (this.outStream != null) {
				this.outStream.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns every byte written so far through getOutput.
	 */
	public final byte[] toBytes() {
		return this.outBuffer.toByteArray();
	}

	public final DataInputStream getInput() {
		return this.inStream;
	}

	public final DataOutputStream getOutput() {
		return this.outStream;
	}
}
