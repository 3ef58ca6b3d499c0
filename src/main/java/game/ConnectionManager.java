/*
 * Keeps the single client connection. connect starts a ConnectRunnable thread, and send only puts
 * packets on a PacketQueue. The package-level static helpers give other code in the package the
 * private connector, output stream, writer and closer. Each frame goes out as one type byte, a
 * two-byte big-endian length and then the payload. While encrypted is set, each byte is XORed with
 * cipherKey at a rolling write index, and decryptByte does the same for input at its own read
 * index, so both ends must use the key in step byte by byte. closeStreams drops the key, resets
 * both indices and releases the streams.
 */
package game;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ConnectionManager implements PacketSender {
    public static boolean debugMode = false;

    private static ConnectionManager instance = new ConnectionManager();
    /**
     * The queue is built with this manager, and send hands every outgoing packet to it.
     */
    private final PacketQueue handler = new PacketQueue(this);
    public ConnectionListener listener;
    private StreamConnection2 connector;
    private DataOutputStream output;
    public boolean connected;
    public boolean connecting;
    private Thread connectThread;
    public Thread readThread;
    private int bytesSent;
    public int retryCount;
    /**
     * When true, writePacket XORs the type, length and payload bytes; connect clears it, so each
     * new connection starts unencrypted.
     */
    boolean encrypted;
    /**
     * Read and write positions in cipherKey are kept apart, so incoming and outgoing bytes each
     * use the key independently.
     */
    private byte readKeyIndex;
    private byte writeKeyIndex;
    public DataInputStream input;
    /**
     * Holds the XOR key for both directions; closeStreams sets it back to null.
     */
    public byte[] cipherKey = null;

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * These static accessors let other classes in the package reach private state, the private
     * writer and the stream closer.
     */
    static StreamConnection2 getConnector(ConnectionManager manager) {
        return manager.connector;
    }

    static void setConnector(ConnectionManager manager, StreamConnection2 connector) {
        manager.connector = connector;
    }

    static void sendDirect(ConnectionManager manager, Packet packet) {
        manager.writePacket(packet);
    }

    static void setOutput(ConnectionManager manager, DataOutputStream output) {
        manager.output = output;
    }

    static PacketQueue getQueue(ConnectionManager manager) {
        return manager.handler;
    }

    static void closeConnection(ConnectionManager manager) {
        manager.closeStreams();
    }

    /**
     * XORs one received byte with the key byte at the read index, then moves the index on and
     * wraps it once it reaches the key length. Example with a 4-byte key: index 3 is used, becomes
     * 4, and 4 % 4 wraps it to 0.
     */
    static byte decryptByte(ConnectionManager manager, byte value) {
        byte key = manager.cipherKey[manager.readKeyIndex++];
        value = (byte) ((value & 0xFF) ^ (key & 0xFF));
        if (manager.readKeyIndex >= manager.cipherKey.length) {
            manager.readKeyIndex = (byte) (manager.readKeyIndex % manager.cipherKey.length);
        }

        return value;
    }

    private void writePacket(Packet packet) {
        // Locking on the manager keeps two writePacket calls from mixing their bytes on the output
        // stream.
        synchronized (this) {
            byte type = packet.type;
            byte[] payload = packet.getBytes();

            try {
                if (this.encrypted) {
                    // The type byte is encrypted as well, so it uses one key position before the
                    // length bytes.
                    this.output.writeByte(this.encryptByte(packet.type));
                } else {
                    this.output.writeByte(packet.type);
                }

                int length;
                if (payload != null) {
                    length = payload.length;
                    if (this.encrypted) {
                        // The encrypted length goes out high byte first, the same order writeShort
                        // uses in plain mode. For example, 300 is sent as 1 and then 44, before
                        // the XOR.
                        this.output.writeByte(this.encryptByte((byte) (length >> 8)));
                        this.output.writeByte(this.encryptByte((byte) length));
                    } else {
                        this.output.writeShort(length);
                    }

                    if (this.encrypted) {
                        // Each payload byte takes the next write key position, continuing on from
                        // the two length bytes.
                        for (length = 0; length < payload.length; ++length) {
                            payload[length] = this.encryptByte(payload[length]);
                        }
                    }

                    this.output.write(payload);
                    // bytesSent adds the payload length plus a fixed 5 for every frame.
                    this.bytesSent += payload.length + 5;
                } else {
                    // A null payload is sent as a zero length through writeShort, and no key
                    // positions are used.
                    this.output.writeShort(0);
                    this.bytesSent += 5;
                }

                this.output.flush();
            } catch (Exception e) {
                ;
            }

        }
    }

    private void closeStreams() {
        // The key and both indices are reset first, so a later connection starts again at key
        // position zero.
        this.cipherKey = null;
        this.readKeyIndex = 0;
        this.writeKeyIndex = 0;

        try {
            // Both flags are cleared before anything is closed, so connect will accept a new call
            // afterwards.
            this.connected = false;
            this.connecting = false;
            if (this.connector != null) {
                try {
                    this.connector.close();
                } catch (Exception e) {
                    ;
                }
                this.connector = null;
            }

            if (this.output != null) {
                try {
                    this.output.close();
                } catch (Exception e) {
                    ;
                }
                this.output = null;
            }

            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception e) {
                    ;
                }
                this.input = null;
            }

            // Only the reference is dropped here; nothing in this method stops the thread.
            this.readThread = null;
            System.gc();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Write-side twin of decryptByte, using writeKeyIndex with the same wrap rule.
     */
    private byte encryptByte(byte value) {
        byte key = this.cipherKey[this.writeKeyIndex++];
        value = (byte) ((value & 0xFF) ^ (key & 0xFF));
        if (this.writeKeyIndex >= this.cipherKey.length) {
            this.writeKeyIndex = (byte) (this.writeKeyIndex % this.cipherKey.length);
        }

        return value;
    }

    @Override
    public final void send(Packet packet) {
        // Only enqueues the packet; nothing is written to the stream during this call.
        this.handler.enqueue(packet);
    }

    public final void connect(String host, int port) {
        // Calls are ignored while a connection is open or being set up, so repeated calls don't
        // start extra threads.
        if (!this.connected && !this.connecting) {
            this.encrypted = false;
            this.connector = null;
            // The connection opens on its own thread, and the caller returns right away.
            this.connectThread = new Thread(new ConnectRunnable(this, host, port));
            this.connectThread.start();
        }

    }

    public final void disconnect() {
        this.closeStreams();
    }
}
