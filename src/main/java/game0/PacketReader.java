/*
 * Runs as the session's receive loop until connected turns false or a read fails. Each message is
 * an id byte, a length and a payload. Ids 90 and 120 carry a plain four-byte length and others a
 * two-byte length. Once a key is installed, the id, the short length and the payload pass through
 * ServerConnection.decryptByte. Type -27 installs the key and every other type goes to
 * session.crypto.onPacket.
 */
package game0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class PacketReader implements Runnable {

    private ServerConnection session;

    PacketReader(ServerConnection session) {
        this.session = session;
    }

    /**
     * Collects up to len bytes through a buffer of at most 4096, so len 10000 reads 4096, 4096 and
     * 1808. End of stream returns what has arrived, which can be shorter than len.
     */
    private byte[] readBlock(int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid packet length: " + len);
        }
        int chunk = Math.min(len, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int total = 0;
        while (total < len) {
            int n = this.session.inStream.read(buf, 0, Math.min(buf.length, len - total));
            if (n == -1) {
                break;
            }
            if (n > 0) {
                out.write(buf, 0, n);
                total += n;
            }
        }
        return out.toByteArray();
    }

    private void applyKeyStream(PacketStream packet) {
        try {
            // The length byte is signed; a negative value makes the allocation throw, and run's
            // inner catch swallows that.
            byte len = packet.getInput().readByte();
            this.session.key = new byte[len];
            int i = 0;
            while (i < len) {
                this.session.key[i] = packet.getInput().readByte();
                i++;
            }
            i = 0;
            // Turns the key into a running XOR, with each byte combined with the already changed
            // byte before it: raw {5, 3, 6} becomes {5, 6, 0}.
            while (i < this.session.key.length - 1) {
                byte[] key = this.session.key;
                int next = i + 1;
                key[next] = (byte) (key[i] ^ key[next]);
                i = next;
            }
            // From here on run decrypts the id, the short length and the payload of each message.
            this.session.encrypted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        byte[] data;
        try {
            while (this.session.connected) {
                byte id = this.session.inStream.readByte();
                if (this.session.encrypted) {
                    id = ServerConnection.decryptByte(this.session, id);
                }
                if (id == (byte) 90 || id == (byte) 120) {
                    int len = this.session.inStream.readInt();
                    data = readBlock(len);
                    // Both branches add a fixed 5 on top of the payload bytes read.
                    this.session.packetCount += data.length + 5;
                } else {
                    int len;
                    if (this.session.encrypted) {
                        byte high = this.session.inStream.readByte();
                        byte low = this.session.inStream.readByte();
                        // The high byte and then the low byte are decrypted and joined into an
                        // unsigned length of up to 65535.
                        len = ((ServerConnection.decryptByte(this.session, high) & 255) << 8) | (ServerConnection.decryptByte(this.session, low) & 255);
                    } else {
                        len = this.session.inStream.readUnsignedShort();
                    }
                    data = new byte[len];
                    int numRead = 0;
                    int received = 0;
                    // Stops at end of stream; unfilled payload bytes stay 0 but are still
                    // decrypted and dispatched.
                    while (numRead != -1 && received < len) {
                        numRead = this.session.inStream.read(data, received, len - received);
                        if (numRead > 0) {
                            received += numRead;
                        }
                    }
                    this.session.packetCount += received + 5;
                    if (this.session.encrypted) {
                        numRead = 0;
                        while (numRead < len) {
                            data[numRead] = ServerConnection.decryptByte(this.session, data[numRead]);
                            numRead++;
                        }
                    }
                }
                PacketStream packet = new PacketStream(id, data);
                // A failing handler is ignored, so one bad packet does not end the loop.
                try {
                    // key exchange packet
                    if (packet.type == -27) {
                        applyKeyStream(packet);
                    } else {
                        this.session.crypto.onPacket(packet);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
        // Cleanup runs only when a failure ended the loop while the session was still connected; a
        // loop left because connected went false does nothing here.
        if (this.session.connected) {
            if (this.session.crypto != null) {
                this.session.crypto.onClose();
            }
            if (ServerConnection.connectionOf(this.session) != null) {
                ServerConnection.reset(this.session);
            }
        }
    }
}
