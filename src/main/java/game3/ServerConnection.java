/*
 * Keeps one shared connection, reached through getInstance, and writes outgoing packets. send only
 * enqueues on a PacketSenderLoop, while sendPacket writes a frame under the instance lock;
 * package-static helpers expose private fields and methods to other classes in the package. Once
 * encrypted is true, written bytes are XORed with key at outKeyIndex, and encryptByteFor does the
 * same XOR with its own inKeyIndex. closeStreams clears the key, both indexes and the flags before
 * closing the streams.
 */
package game3;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Gestisce gli stream di connessione con il server.
 */
public final class ServerConnection implements PacketSender {

	public static boolean active;

	private static ServerConnection instance = new ServerConnection();

	/**
	 * connectTo does nothing while this or connected is true; closeStreams clears both.
	 */
	public boolean connecting;

	public boolean connected;

	private Thread connectThread;

	public DataInputStream inStream;

	private DataOutputStream outStream;
	public Thread readerThread;
	private StreamConnection2 connection;
	public ConnectionListener listener;

	private final PacketSenderLoop queue = new PacketSenderLoop(this);

	/**
	 * Chiave di crittografia utilizzata nella comunicazione con il server.
	 */
	public byte[] key = null;

	private byte inKeyIndex;
	private byte outKeyIndex;

	private int sentBytes;

	public int receivedBytes;
	boolean encrypted;

	/**
	 * XORs one outgoing byte with key[outKeyIndex] and advances the index, wrapping to 0 when it
	 * reaches key.length; with a 4-byte key the fifth byte reuses key[0]. key must be non-null
	 * here.
	 */
	private byte encryptByte(byte b) {
		final byte key = this.key[this.outKeyIndex];
		if (++this.outKeyIndex >= this.key.length) {
			this.outKeyIndex = (byte) (this.outKeyIndex % this.key.length);
		}
		return (byte) ((b & 0xFF) ^ (key & 0xFF));
	}

	static StreamConnection2 getConnection(ServerConnection conn) {
		return conn.connection;
	}

	/**
	 * Ottiene l'istanza della connessione.
	 * 
	 * @return istanza della connessione.
	 */
	public static ServerConnection getInstance() {
		return instance;
	}

	static void setConnection(ServerConnection conn,
			StreamConnection2 d) {
		conn.connection = d;
	}

	static void sendPacketStatic(ServerConnection conn, Packet d) {
		conn.sendPacket(d);
	}

	static void setOutStream(ServerConnection conn,
			DataOutputStream a) {
		conn.outStream = a;
	}

	static PacketSenderLoop getQueue(ServerConnection conn) {
		return conn.queue;
	}

	/**
	 * Frame layout: type byte, then a two-byte big-endian body length and the body, or a zero
	 * length when toBytes returns null. The lock keeps concurrent frames from interleaving and
	 * keeps outKeyIndex in step with the bytes written.
	 */
	private void sendPacket(Packet d) {
		synchronized (this) {
			byte msgId = d.type;
			byte[] body = d.toBytes();
			try {
				if (encrypted) {
					outStream.writeByte(encryptByte(d.type));
				} else {
					outStream.writeByte(d.type);
				}
				if (body != null) {
					int len = body.length;
					if (encrypted) {
						// Length bytes go high byte first, the order writeShort uses, so the key
						// advances once per byte on the wire.
						outStream.writeByte(encryptByte((byte) (len >> 8)));
						outStream.writeByte(encryptByte((byte) len));
					} else {
						outStream.writeShort(len);
					}

					if (encrypted) {
						// Encrypts the array from toBytes in place before writing it.
						for (int i = 0; i < body.length; i++)
							body[i] = encryptByte(body[i]);
					}
					outStream.write(body);
					sentBytes += 5 + body.length;
				} else {
					outStream.writeShort(0);
					sentBytes += 5;
				}
				outStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Closing the socket while still connected ends the reader, which resets the
				// connection and tells the listener.
				try {
					connection.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Resets the key and both indexes before the try, so a later session starts from key position
	 * 0. Connection, output and input are then closed and nulled in that order; an exception skips
	 * the remaining steps.
	 */
	private void closeStreams() {
		key = null;
		inKeyIndex = 0;
		outKeyIndex = 0;
		try {
			connecting = false;
			connected = false;
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
			if (inStream != null) {
				inStream.close();
				inStream = null;
			}
			readerThread = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	static void closeStreamsStatic(ServerConnection conn) {
		conn.closeStreams();
	}

	static byte encryptByteFor(ServerConnection conn,
			byte b) {
		final byte key = conn.key[conn.inKeyIndex];
		if (++conn.inKeyIndex >= conn.key.length) {
			conn.inKeyIndex = (byte) (conn.inKeyIndex % conn.key.length);
		}
		return (byte) ((b & 0xFF) ^ (key & 0xFF));
	}

	@Override
	public final void send(Packet d) {
		this.queue.enqueue(d);
	}

	/**
	 * Avvia la connessione in un nuovo thread.
	 * 
	 * @param host
	 *            nome o indirizzo IP dell'host al quale connettersi.
	 * @param port
	 *            porta dell'host alla quale connettersi.
	 */
	public final void connectTo(String host, int port) {
		// Ignored while connecting or connected; otherwise turns encryption off, drops the old
		// connection and runs ConnectRunnable on a new thread, so this returns before the
		// connection exists.
		if (this.connecting || this.connected) {
			return;
		}
		this.encrypted = false;
		this.connection = null;
		this.connectThread = new Thread(new ConnectRunnable(this, host, port));
		this.connectThread.start();
	}

	/**
	 * Chiude gli stream di input, output e il medesimo oggetto di connessione.
	 */
	public final void disconnect() {
		this.closeStreams();
	}
}
