/*
 * Shared client socket, reached through getInstance, that writes framed packets and can
 * XOR-encrypt them with a rolling key. send only enqueues on a MessageQueuePump built around this
 * connection. sendPacket writes a type byte, a two-byte big-endian length and the body while
 * holding the object lock. connect starts SocketConnector on its own thread. closeStreams clears
 * the socket, streams, key and both key positions. decryptByte keeps its own key position,
 * separate from encryptByte's, so each direction advances independently.
 */
package game2;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ServerConnection implements PacketSender {

	public PacketListener listener;
	private static ServerConnection instance = new ServerConnection();

	public static ServerConnection getInstance() {
		return instance;
	}

	private StreamConnection2 socket;
	private DataOutputStream outStream;
	public DataInputStream inStream;
	private Thread connectThread;
	public Thread readThread;
	private int bytesSent;
	public int bytesReceived;
	public boolean connected;
	public boolean connecting;
	private final MessageQueuePump reader = new MessageQueuePump(this);
	private byte inKeyIndex;
	private byte outKeyIndex;
	boolean encrypted;
	public byte[] key = null;
	public static boolean connectedFlag;

	/**
	 * Each call uses one key byte and moves the position on, wrapping at key.length: with a key of
	 * length 4 the positions go 0, 1, 2, 3, 0.
	 */
	private byte encryptByte(byte value) {
		byte xor = (byte) ((value & 0xFF) ^ (this.key[(this.outKeyIndex++)] & 0xFF));

		if (this.outKeyIndex >= this.key.length) {
			this.outKeyIndex = (byte) (this.outKeyIndex % this.key.length);
		}
		return xor;
	}

	private void sendPacket(ByteBuffer packet) {
		// Held for the whole packet so the header and body bytes go out together and each consumes
		// key positions in order.
		synchronized (this) {
			byte id = packet.type;
			byte[] buffer = packet.toByteArray();
			try {
				if (this.encrypted) {
					this.outStream.writeByte(encryptByte(packet.type));
				} else {
					this.outStream.writeByte(packet.type);
				}
				if (buffer != null) {
					int size = buffer.length;
					if (this.encrypted) {
						// The length is written high byte first, matching the big-endian order of
						// writeShort in the plain branch: 300 is sent as 1, then 44.
						this.outStream.writeByte(encryptByte((byte) (size >> 8)));
						this.outStream.writeByte(encryptByte((byte) size));
					} else {
						this.outStream.writeShort(size);
					}
					if (this.encrypted) {
						for (int i = 0; i < buffer.length; i++) {
							buffer[i] = encryptByte(buffer[i]);
						}
					}
					this.outStream.write(buffer);
					this.bytesSent += (buffer.length + 5);
				} else {
					if (this.encrypted) {
						// An empty packet still sends a zero length, so every packet has the same
						// frame layout.
						this.outStream.writeByte(encryptByte((byte) 0));
						this.outStream.writeByte(encryptByte((byte) 0));
					} else {
						this.outStream.writeShort(0);
					}
					this.bytesSent += 5;
				}
				this.outStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Closing the socket while still connected ends the reader, which resets the
				// connection and tells the listener.
				try {
					this.socket.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void closeStreams() {
		// Clearing the key and both positions makes the next session start encryption at key
		// position 0 in each direction.
		this.key = null;
		this.inKeyIndex = (this.outKeyIndex = 0);
		try {
			this.connected = (this.connecting = false);
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
			if (this.outStream != null) {
				this.outStream.close();
				this.outStream = null;
			}
			if (this.inStream != null) {
				this.inStream.close();
				this.inStream = null;
			}
			this.readThread = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Mirror of encryptByte using inKeyIndex; bytes must be decrypted in arrival order, or every
	 * later byte is matched with the wrong key position.
	 */
	byte decryptByte(byte encryptedByte) {
		byte decryptedByte = (byte) ((encryptedByte & 0xFF) ^ (this.key[(this.inKeyIndex++)] & 0xFF));

		if (this.inKeyIndex >= this.key.length) {
			this.inKeyIndex = (byte) (this.inKeyIndex % this.key.length);
		}
		return decryptedByte;
	}

	@Override
	public final void send(ByteBuffer packet) {
		// Enqueues on the pump instead of writing on the caller's thread.
		this.reader.enqueue(packet);
	}

	public final void connect(String host, int port) {
		// Ignored while connected or connecting; otherwise encryption is turned off for the new
		// session before SocketConnector starts on its own thread.
		if ((!this.connected) && (!this.connecting)) {
			this.encrypted = false;
			this.socket = null;
			this.connectThread = new Thread(new SocketConnector(this, host, port));
			this.connectThread.start();
		}
	}

	public final void disconnect() {
		closeStreams();
	}

}
