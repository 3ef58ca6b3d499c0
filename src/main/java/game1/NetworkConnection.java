/*
 * Manages one socket connection, and getInstance returns a shared instance. send only queues
 * packets on a MessageQueueRunner, while static helpers expose private state and writePacket to
 * other classes in the package. Each packet is a command byte, a two-byte big-endian length and
 * the payload. While encrypted is set, every outgoing byte is XORed with key at a rolling write
 * position, and decrypt does the same for incoming bytes with its own read position. connect
 * starts a SocketConnectTask thread only when neither connected nor connecting is set, and
 * closeStreams drops the key and closes everything.
 */
package game1;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

// Referenced classes of package game1:
// PacketSender, ConnectionListener, PacketBuffer, MessageQueueRunner,
// SocketConnectTask

public final class NetworkConnection
    implements PacketSender
{

    public NetworkConnection()
    {
        encrypted = false;
        key = null;
        queue = new MessageQueueRunner(this);
        connection = null;
    }

    static StreamConnection2 getConnection(NetworkConnection networkconnection)
    {
        return networkconnection.connection;
    }

    static void setConnection(NetworkConnection networkconnection, StreamConnection2 streamconnection)
    {
        networkconnection.connection = streamconnection;
    }

    static void sendPacket(NetworkConnection networkconnection, PacketBuffer packetbuffer)
    {
        networkconnection.writePacket(packetbuffer);
    }

    static void setOutput(NetworkConnection networkconnection, DataOutputStream dataoutputstream)
    {
        networkconnection.output = dataoutputstream;
    }

    static MessageQueueRunner getQueue(NetworkConnection networkconnection)
    {
        return networkconnection.queue;
    }

    static void closeConnection(NetworkConnection networkconnection)
    {
        networkconnection.closeStreams();
    }

    // Incoming bytes are XORed with the session key at a rolling read position.
    static byte decrypt(NetworkConnection networkconnection, byte byte0)
    {
        // Because & binds tighter than ^, this is key[pos] ^ (byte0 & 0xff), cast back to a byte.
        // With key {5, 9} at position 1, byte 3 becomes 9 ^ 3 = 10.
        byte0 = (byte)(networkconnection.key[networkconnection.readKeyPos++] ^ byte0 & 0xff);
        if(networkconnection.readKeyPos >= networkconnection.key.length)
        {
            // The position advances by one per byte, so on reaching the key length the modulo
            // resets it to 0 and the key repeats.
            networkconnection.readKeyPos %= networkconnection.key.length;
        }
        return byte0;
    }

    @Override
    public final void send(PacketBuffer packetbuffer)
    {
        // This does not write; it only enqueues on the runner created in the constructor.
        queue.enqueue(packetbuffer);
    }

    private void writePacket(PacketBuffer packetbuffer)
    {
        // Locking keeps each packet's header and payload together and makes writeKeyPos advance in
        // byte order, which the receiver must follow to decode.
        synchronized(this){
        	byte type = packetbuffer.command;
            // A null array takes the empty-packet branch, which sends a zero length.
            byte abyte0[] = packetbuffer.toByteArray();
            try
            {
            	if(encrypted)
            	{
                	// The command byte is encoded first and uses up one key position before the
                	// length.
                	output.writeByte(encrypt(packetbuffer.command));
            	}
            	else
            	{
                	output.writeByte(packetbuffer.command);
            	}
                if(abyte0 != null)
                {
                    int x = abyte0.length;
                    
                	if(encrypted)
                	{
                    	// The length goes high byte then low byte, the same layout writeShort uses
                    	// in clear mode: 300 is sent as 1 then 44.
                    	output.writeByte(encrypt((byte)(x >> 8)));
                    	output.writeByte(encrypt((byte)x));
                	}
                	else
                	{
                    	output.writeShort(x);
                	}
                	
                	if(encrypted)
                	{
                        for(int i = 0; i < abyte0.length; i++){                        	
                            // The payload is encoded in place, overwriting the array returned by
                            // toByteArray.
                            abyte0[i] = encrypt(abyte0[i]);
                        }                		
                	}

                    output.write(abyte0);
                    // The counter adds the payload length plus a fixed 5 per packet; an empty
                    // packet adds 5.
                    bytesSent += abyte0.length + 5;
                } else
                {
                    if(encrypted)
                    {
                        output.writeByte(encrypt((byte)0));
                        output.writeByte(encrypt((byte)0));
                    }
                    else
                    {
                        output.writeShort(0);
                    }
                    bytesSent += 5;
                }
                output.flush();
            }
            catch(Exception exception) { }
        }
        
    }

    public final void connect(String s, int i)
    {
    	if(connected || connecting)
    	{
    		return;
    	}
        // Clearing encrypted makes the new connection's first packets go out unencoded. connect
        // itself sets neither connected nor connecting.
        encrypted = false;
        connection = null;
        connectThread = new Thread(new SocketConnectTask(this, s, i));
        connectThread.start();
    }

    private void closeStreams()
    {
        // The key and both positions are reset first, so the next session starts at key position
        // 0.
        key = null;
        readKeyPos = 0;
        writeKeyPos = 0;
    	try
        {
            connected = false;
            connecting = false;
            if (connection != null)
            {
                connection.close();
                connection = null;
            }
			if(output != null)
			{
				output.close();
				output = null;
			}
			if(input != null)
			{
				input.close();
				input = null;
			}
            readThread = null;
            System.gc();
        }
        catch(Exception exception) { }
    }

    public static NetworkConnection getInstance()
    {
        return instance;
    }

    // Outgoing bytes are XORed with the session key at a rolling write position.
    private byte encrypt(byte byte0)
    {
        byte0 = (byte)(key[writeKeyPos++] ^ byte0 & 0xff);
        if(writeKeyPos >= key.length)
        {
            writeKeyPos %= key.length;
        }
        return byte0;
    }
    
    public final void disconnect()
    {
        closeStreams();
    }

    public ConnectionListener listener;
    private static NetworkConnection instance = new NetworkConnection();
    private StreamConnection2 connection;
    private DataOutputStream output;
    public DataInputStream input;
    public boolean connected;
    public boolean connecting;
    public Thread readThread;
    private Thread connectThread;
    public int bytesReceived;
    private int bytesSent;
    /**
     * Separate positions let reading and writing move through the key independently; closeStreams
     * zeroes both.
     */
    private byte readKeyPos;
    private byte writeKeyPos;
    boolean encrypted;
    /**
     * Null until another class sets it; encrypt and decrypt index it directly.
     */
    public byte key[];
    public static boolean ready;
    private final MessageQueueRunner queue;

}
