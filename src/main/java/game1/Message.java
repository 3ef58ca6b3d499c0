/*
 * Holds one network message: a command byte plus either an output stream for building an outgoing
 * payload or an input stream over received bytes. The constructor used decides which side exists.
 * The other getter then returns null, and toByteArray throws NullPointerException unless the
 * outgoing constructor was used.
 */
package game1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Message { private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	public byte command;

	public Message() {
		super();
		byteOut = null;
		dataOut = null;
		byteIn = null;
		dataIn = null;
	}

	// Outgoing message
	public Message(byte command) {
		byteOut = null;
		dataOut = null;
		byteIn = null;
		dataIn = null;
		this.command = command;
		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);
	}

	// Incoming message
	public Message(byte command, byte[] data) {
		byteOut = null;
		dataOut = null;
		byteIn = null;
		dataIn = null;
		this.command = command;
		byteIn = new ByteArrayInputStream(data);
		dataIn = new DataInputStream(byteIn);
	}

	/**
	 * Closes whichever streams exist and ignores an IOException.
	 */
	public final void close() {
		try {
			DataInputStream input = dataIn;
			if (input != null) {
				input.close();
			}
			DataOutputStream output = dataOut;
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns all bytes written through getOutput so far.
	 */
	public final byte[] toByteArray() {
		return byteOut.toByteArray();
	}

	public final DataInputStream getInput() {
		return dataIn;
	}

	public final DataOutputStream getOutput() {
		return dataOut;
	}
}
