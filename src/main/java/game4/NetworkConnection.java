package game4;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton connection manager for game server communication.
 *
 * Manages connection lifecycle, packet encryption/decryption,
 * and synchronized packet writing.
 *
 * Encryption: XOR-based stream cipher using a byte key.
 */
public final class NetworkConnection implements NetworkListener {
	public ConnectionListener listener;

	// Encryption
	public byte[] cipherKey = null;
	boolean encrypted;
	private byte readCipherIndex;
	private byte writeCipherIndex;

	// Connection
	private StreamConnection2 connection;
	private DataOutputStream out;
	public DataInputStream input;
	public boolean connected;
	public boolean closing;
	private Thread connectThread;
	public Thread readThread;
	public int pendingCount;
	private final PacketSenderTask sender = new PacketSenderTask(this);


	// Singleton
	private static NetworkConnection instance = new NetworkConnection();
	public static boolean debugMode = false;

	// Stats
	private int bytesSent;

	public static NetworkConnection getInstance() {
		return instance;
	}

	// ==================== Encryption ====================
	/** Encrypt a byte using the write cipher stream. */
	private byte encryptByte(byte data) {
		byte key = cipherKey[writeCipherIndex++];
		byte result = (byte) ((data & 0xFF) ^ (key & 0xFF));
		if (writeCipherIndex >= cipherKey.length) {
			writeCipherIndex = (byte) (writeCipherIndex % cipherKey.length);
		}
		return result;
	}

	// ==================== Packet Sending ====================
	@Override
	public final void send(PacketBuffer packet) {
		sender.enqueue(packet);
	}

	/** Write a packet to the output stream (thread-safe). */
	private void writePacket(PacketBuffer packet) {
		synchronized (this) {
			byte[] data = packet.toBytes();

			try {
				// Write command byte
				if (encrypted) {
					out.writeByte(encryptByte(packet.type));
				} else {
					out.writeByte(packet.type);
				}

				// Write payload length
				if (data != null) {
					final int len = data.length;
					if (encrypted) {
						out.writeByte(encryptByte((byte) (len >> 8)));
						out.writeByte(encryptByte((byte) len));
					} else {
						out.writeShort(len);
					}

					// Write encrypted payload
					if (encrypted) {
						for (int i = 0; i < data.length; i++) {
							data[i] = encryptByte(data[i]);
						}
					}
					out.write(data);
					bytesSent += 3 + data.length;
				} else {
					if (encrypted) {
						out.writeByte(encryptByte((byte) 0));
						out.writeByte(encryptByte((byte) 0));
					} else {
						out.writeShort(0);
					}
					bytesSent += 3;
				}

				out.flush();
			} catch (Exception e) {
				// Closing the socket while still connected ends the reader, which resets the
				// connection and tells the listener.
				try {
					connection.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	// ==================== Connection Management ====================
	/** Close all connection resources. */
	private void closeAll() {
		cipherKey = null;
		readCipherIndex = 0;
		writeCipherIndex = 0;

		try {
			connected = false;
			closing = false;

			if (connection != null) {
				connection.close();
				connection = null;
			}

			if (out != null) {
				out.close();
				out = null;
			}

			if (input != null) {
				input.close();
				input = null;
			}

			readThread = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	// ==================== Public API ====================
	public final void disconnect() {
		closeAll();
	}

	public final void connect(String host, int port) {
		if (connected || closing)
			return;

		encrypted = false;
		connection = null;
		connectThread = new Thread(new ConnectTask(this, host, port));
		connectThread.start();
	}

	static StreamConnection2 getConnection(NetworkConnection me) {
		return me.connection;
	}

	static void writeTo(NetworkConnection me, PacketBuffer packet) {
		me.writePacket(packet);
	}

	static void closeAllStatic(NetworkConnection instance) {
		instance.closeAll();
	}

	static PacketSenderTask getSender(NetworkConnection me) {
		return me.sender;
	}

	/** Decrypt a byte using the read cipher stream. */
	static byte decryptByte(NetworkConnection me, byte data) {
		byte key = me.cipherKey[me.readCipherIndex++];
		byte result = (byte) ((data & 0xFF) ^ (key & 0xFF));
		if (me.readCipherIndex >= me.cipherKey.length) {
			me.readCipherIndex = (byte) (me.readCipherIndex % me.cipherKey.length);
		}
		return result;
	}

	static void setOut(NetworkConnection me, DataOutputStream out) {
		me.out = out;
	}

	static void setConnection(NetworkConnection me, StreamConnection2 conn) {
		me.connection = conn;
	}
}
