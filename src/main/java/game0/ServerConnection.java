/*
 * The single shared connection to the game server, which frames outgoing packets and can XOR every
 * byte with a session key. connect starts a ServerConnectTask thread unless a connection is
 * already up or being made. send only hands the packet to the EventPumpThread through enqueue,
 * while writePacket, reached through the static sendPacket, does the writing. Each frame is a type
 * byte, a two-byte length and the payload. Incoming bytes are unmasked by decryptByte with their
 * own key position, and resetConnection clears the key, both positions and all streams.
 */
package game0;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ServerConnection implements ConnectionInterface {
   /**
    * Created once when the class loads; getInstance returns this object.
    */
   private static ServerConnection instance = new ServerConnection();
   private StreamConnection2 connection;
   private DataOutputStream outStream;
   public DataInputStream inStream;
   public ConnectionListener crypto;
   private final EventPumpThread reader;
   public static boolean enabled;
   /**
    * Must be non-null whenever bytes are masked, because both ciphers read its length. Reset sets
    * it to null.
    */
   public byte[] key;
   public boolean connected;
   public boolean connecting;
   private Thread thread;
   public Thread readerThread;
   /**
    * Counts bytes written: the payload plus 3 header bytes per frame.
    */
   private int bytesSent;
   public int packetCount;
   /**
    * Cleared on each connect. While it is true, every header and payload byte of a frame is
    * masked.
    */
   boolean encrypted;
   /**
    * Separate key cursors for reading and writing, so the two directions advance independently.
    */
   private byte inKeyPos;
   private byte outKeyPos;

   public ServerConnection() {
      this.reader = new EventPumpThread(this);
      this.key = null;
   }

   // XORs an outgoing byte with the next key byte, cycling through the key
   private byte encryptByte(byte value) {
      byte[] keyBytes = this.key;
      // Uses the position from before the increment. When the cursor reaches the key length it
      // wraps, so with a 4-byte key the positions run 0, 1, 2, 3, 0.
      byte pos = this.outKeyPos++;
      byte result;
      if (this.outKeyPos >= this.key.length) {
         result = (byte)(this.outKeyPos % this.key.length);
         this.outKeyPos = result;
      }

      result = (byte)(value & 255 ^ keyBytes[pos] & 255);
      return result;
   }

   public static ServerConnection getInstance() {
      return instance;
   }

   public final void send(PacketStream packet) {
      this.reader.enqueue(packet);
   }

   /**
    * Switches masking off for the new session and drops the old connection reference before
    * starting the connect thread.
    */
   public final void connect(String host, int port) {
      if (!this.connected && !this.connecting) {
         this.encrypted = false;
         this.connection = null;
         this.thread = new Thread(new ServerConnectTask(this, host, port));
         this.thread.start();
      }

   }

   public final void disconnect() {
      this.resetConnection();
   }

   /**
    * Writes one whole frame while holding this object's lock, so frames written by this method
    * never interleave.
    */
   private void writePacket(PacketStream packet) {
      synchronized(this) {
         byte[] bytes = packet.getBytes();

         try {
            DataOutputStream out;
            byte header;
            if (this.encrypted) {
               out = this.outStream;
               header = this.encryptByte(packet.type);
            } else {
               out = this.outStream;
               header = packet.type;
            }

            out.writeByte(header);
            // A null payload still sends a zero length, so every frame carries a 3-byte header.
            if (bytes != null) {
               int length = bytes.length;
               if (this.encrypted) {
                  // When masked, the length goes high byte first, matching writeShort's big-endian
                  // order. A length of 300 is sent as 1 and then 44 before masking.
                  this.outStream.writeByte(this.encryptByte((byte)(length >> 8)));
                  this.outStream.writeByte(this.encryptByte((byte)length));
               } else {
                  this.outStream.writeShort(length);
               }

               if (this.encrypted) {
                  for(int i = 0; i < bytes.length; ++i) {
                     // Masking writes back into the array returned by getBytes.
                     bytes[i] = this.encryptByte(bytes[i]);
                  }
               }

               this.outStream.write(bytes);
               this.bytesSent += bytes.length + 3;
            } else {
               this.outStream.writeShort(0);
               this.bytesSent += 3;
            }

            this.outStream.flush();
         } catch (Exception e) {
            // Closing the socket while still connected ends the reader through onClose, which
            // resets the connection and tells the user.
            try {
               this.connection.close();
            } catch (Exception ignored) {
            }
         }
      }

   }

   /**
    * Clears the key and both cursors first, then the flags, then closes and nulls the connection
    * and each stream. Close errors are ignored so every step still runs.
    */
   private void resetConnection() {
      this.key = null;
      this.outKeyPos = this.inKeyPos = 0;

      try {
         this.connected = false;
         this.connecting = false;
         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (Exception e) {
            }
            this.connection = null;
         }

         if (this.outStream != null) {
            try {
               this.outStream.close();
            } catch (Exception e) {
            }
            this.outStream = null;
         }

         if (this.inStream != null) {
            try {
               this.inStream.close();
            } catch (Exception e) {
            }
            this.inStream = null;
         }

         this.readerThread = null;
         System.gc();
      } catch (Exception e) {
      }

   }

   /**
    * Static accessors give code outside this class reach to private connection state.
    */
   static StreamConnection2 connectionOf(ServerConnection owner) {
      return owner.connection;
   }

   static void reset(ServerConnection owner) {
      owner.resetConnection();
   }

   // XORs an incoming byte with the next key byte, cycling through the key
   static byte decryptByte(ServerConnection owner, byte value) {
      byte[] keyBytes = owner.key;
      // Advances only the incoming cursor, so received bytes use key positions independently of
      // sent ones. Needs key to be non-null.
      byte pos = owner.inKeyPos++;

      byte result;
      if (owner.inKeyPos >= owner.key.length) {
         result = (byte)(owner.inKeyPos % owner.key.length);
         owner.inKeyPos = result;
      }

      result = (byte)(value & 255 ^ keyBytes[pos] & 255);
      return result;
   }

   static EventPumpThread readerOf(ServerConnection owner) {
      return owner.reader;
   }

   static void sendPacket(ServerConnection owner, PacketStream packet) {
      owner.writePacket(packet);
   }

   static void setConnection(ServerConnection owner, StreamConnection2 connection) {
      owner.connection = connection;
   }

   static void setOutStream(ServerConnection owner, DataOutputStream out) {
      owner.outStream = out;
   }
}
