/*
 * Pairs a packet type byte with either an in-memory writer or a reader over given bytes. The
 * one-argument constructor sets up writing, so getOutput and getBytes work; the two-argument one
 * sets up reading, so getInput works. The no-argument constructor creates neither stream, and both
 * accessors then return null.
 */
package game0;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {

    private ByteArrayOutputStream bytesOut = null;
    private DataOutputStream dataOut = null;

    private ByteArrayInputStream bytesIn = null;
    private DataInputStream dataIn = null;

    public byte type;

    public PacketStream() {
    }

    public PacketStream(final byte type) {
        this.type = type;
        this.bytesOut = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.bytesOut);
    }

    public PacketStream(final byte type, final byte[] data) {
        this.type = type;
        this.bytesIn = new ByteArrayInputStream(data);
        this.dataIn = new DataInputStream(this.bytesIn);
    }

    /**
     * Closes whichever stream exists and ignores any IOException.
     */
    public final void close() {
        try {
            if (this.dataIn != null) {
                this.dataIn.close();
            }
            if (this.dataOut != null) {
                this.dataOut.close();
            }
        } catch (IOException ex) {
        }
    }
    /**
     * Valid only for a writing packet; it returns a copy of all bytes written so far.
     */
    public final byte[] getBytes() {
        return this.bytesOut.toByteArray();
    }

    public final DataInputStream getInput() {
        return this.dataIn;
    }
    public final DataOutputStream getOutput() {
        return this.dataOut;
    }
}
