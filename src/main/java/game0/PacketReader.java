package game0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class PacketReader implements Runnable {

    private ServerConnection session;

    PacketReader(ServerConnection session) {
        this.session = session;
    }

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

    private void applyKeyStream(PacketStream m) {
        try {
            byte len = m.getInput().readByte();
            this.session.key = new byte[len];
            int i = 0;
            while (i < len) {
                this.session.key[i] = m.getInput().readByte();
                i++;
            }
            i = 0;
            while (i < this.session.key.length - 1) {
                byte[] bArr = this.session.key;
                int i2 = i + 1;
                bArr[i2] = (byte) (bArr[i] ^ bArr[i2]);
                i = i2;
            }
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
                    this.session.packetCount += data.length + 5;
                } else {
                    int len;
                    if (this.session.encrypted) {
                        byte len1 = this.session.inStream.readByte();
                        byte len2 = this.session.inStream.readByte();
                        len = ((ServerConnection.decryptByte(this.session, len1) & 255) << 8) | (ServerConnection.decryptByte(this.session, len2) & 255);
                    } else {
                        len = this.session.inStream.readUnsignedShort();
                    }
                    data = new byte[len];
                    int numRead = 0;
                    int numRead2 = 0;
                    while (numRead != -1 && numRead2 < len) {
                        numRead = this.session.inStream.read(data, numRead2, len - numRead2);
                        if (numRead > 0) {
                            numRead2 += numRead;
                        }
                    }
                    ServerConnection serverConnection = this.session;
                    serverConnection.packetCount += numRead2 + 5;
                    if (serverConnection.encrypted) {
                        numRead = 0;
                        while (numRead < len) {
                            data[numRead] = ServerConnection.decryptByte(this.session, data[numRead]);
                            numRead++;
                        }
                    }
                }
                PacketStream m = new PacketStream(id, data);
                try {
                    // key exchange packet
                    if (m.type == -27) {
                        applyKeyStream(m);
                    } else {
                        this.session.crypto.onPacket(m);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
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
