package game0;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The network client without a window: ServerConnection (with its connect task, reader and
 * writer threads) joined to the dispatcher Sync as TerrainMidlet.startApp joins them, the test
 * playing the server side of the wire (protocol notes §1.3-1.4) on a loopback socket. The
 * listener Sync calls is a recorder here: ServerMessageHandler's own handling draws dialogs, which
 * need the window (LoginFailureTest covers it end to end).
 */
class NetworkClientTest {
    /** The key the server sends; the client chains it into {0x5A, 0x69, 0xA8}. */
    private static final byte[] KEY_PACKET = {3, 0x5A, 0x33, (byte) 0xC1};

    private static final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
    private ServerSocket server;
    private Wire wire;

    @BeforeAll
    static void join() {
        ServerConnection.getInstance().crypto = Sync.getInstance();
        Sync.getInstance().setHandler((ServerMessageListener) Proxy.newProxyInstance(
                ServerMessageListener.class.getClassLoader(), new Class<?>[] {ServerMessageListener.class},
                (proxy, method, args) -> {
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    return null;
                }));
        TerrainMidlet.myInfo = new PlayerData();
    }

    @BeforeEach
    void listen() throws IOException {
        calls.clear();
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @AfterEach
    void close() throws Exception {
        ServerConnection.getInstance().disconnect();
        if (wire != null) {
            wire.socket.close();
        }
        server.close();
        // the writer thread polls every 10 ms: let it see the closed connection before the next
        Thread.sleep(50);
    }

    /** The server side of one connection: the stream's XOR both ways once the key is sent. */
    private static final class Wire {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        byte[] key;
        int inPos;
        int outPos;

        Wire(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        byte[] readClear(int n) throws IOException {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }

        void sendKey() throws IOException {
            out.write(new byte[] {-27, 0, (byte) KEY_PACKET.length});
            out.write(KEY_PACKET);
            key = new byte[KEY_PACKET[0]];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (i == 0 ? KEY_PACKET[1] : key[i - 1] ^ KEY_PACKET[i + 1]);
            }
        }

        private byte in() throws IOException {
            byte b = (byte) (in.readByte() ^ key[inPos]);
            inPos = (inPos + 1) % key.length;
            return b;
        }

        private byte out(int b) {
            byte x = (byte) (b ^ key[outPos]);
            outPos = (outPos + 1) % key.length;
            return x;
        }

        /** Reads one client packet: [type][u16 length][payload], every byte XORed. */
        PacketStream read() throws IOException {
            byte type = in();
            int length = (in() & 255) << 8 | in() & 255;
            byte[] payload = new byte[length];
            for (int i = 0; i < length; i++) {
                payload[i] = in();
            }
            return new PacketStream(type, payload);
        }

        void send(int type, byte[] payload) throws IOException {
            byte[] frame = new byte[3 + payload.length];
            frame[0] = out(type);
            frame[1] = out(payload.length >> 8);
            frame[2] = out(payload.length);
            for (int i = 0; i < payload.length; i++) {
                frame[3 + i] = out(payload[i]);
            }
            out.write(frame);
        }

        /** Types 90 and 120: only the type byte XORed, a 4-byte length and the payload in clear. */
        void sendLarge(int type, byte[] payload) throws IOException {
            DataOutputStream d = new DataOutputStream(out);
            d.writeByte(out(type));
            d.writeInt(payload.length);
            d.write(payload);
        }
    }

    private interface Writes {
        void to(DataOutputStream d) throws IOException;
    }

    private static byte[] payload(Writes w) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        w.to(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** The next call Sync made on its listener, by name, with its arguments. */
    private static Object[] nextCall(String name) throws InterruptedException {
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull(call, "no call " + name);
        assertEquals(name, call[0], Arrays.toString(call));
        return call;
    }

    /** Connects the client, accepts it, checks the clear handshake and the success callback. */
    private Wire connect() throws Exception {
        ServerConnection.getInstance().connect("127.0.0.1", server.getLocalPort());
        wire = new Wire(server.accept());
        assertArrayEquals(new byte[] {-27, 0, 0}, wire.readClear(3));
        nextCall("showWaiting");
        return wire;
    }

    @Test
    void requestsWaitForTheKeyThenGoOutFramedAndEncrypted() throws Exception {
        Wire w = connect();
        // 25 bytes on the wire: the second packet starts at key position 1
        ChatManager.getInstance().login("testers", "pass", "2.4.2");
        ChatManager.getInstance().requestData((byte) 2, (byte) 7);
        Thread.sleep(300);
        assertEquals(0, w.in.available(), "nothing is sent before the server's key");

        w.sendKey();
        PacketStream login = w.read();
        assertEquals(1, login.type);
        assertEquals("testers", login.getInput().readUTF());
        assertEquals("pass", login.getInput().readUTF());
        assertEquals("2.4.2", login.getInput().readUTF());
        assertEquals(0, login.getInput().available());
        PacketStream data = w.read();
        assertEquals(90, data.type);
        assertEquals(2, data.getInput().readByte());
        assertEquals(7, data.getInput().readByte());
        assertEquals(0, data.getInput().available());
    }

    @Test
    void encryptedServerPacketsReachSyncAndItsListener() throws Exception {
        Wire w = connect();
        w.sendKey();
        w.send(4, payload(d -> d.writeUTF("Sai mật khẩu.")));
        assertEquals("Sai mật khẩu.", nextCall("showError")[1]);

        // 90 step 5 with a new level table: Sync loads it and asks for the ten big images
        w.sendLarge(90, payload(d -> {
            d.writeByte(5);
            d.writeByte(9);
            byte[] levels = payload(t -> {
                t.writeByte(1);
                t.writeUTF("Tân binh");
                t.writeLong(0);
            });
            d.writeShort(levels.length);
            d.write(levels);
        }));
        for (int i = 0; i < 10; i++) {
            PacketStream request = w.read();
            assertEquals(120, request.type);
            assertEquals(i, request.getInput().readByte());
        }
        assertArrayEquals(new String[] {"Tân binh"}, PlayerData.labels);

        // A 120 whose image length exceeds its data: Sync drops it. As with the 90, its clear
        // length and payload must not move the key, or the chat after it comes out garbled.
        w.sendLarge(120, payload(d -> {
            d.writeByte(0);
            d.writeInt(1000);
        }));
        w.send(9, payload(d -> {
            d.writeInt(42);
            d.writeUTF("xin chào");
        }));
        Object[] chat = nextCall("showChatMessage");
        assertEquals("xin chào", chat[1]);
        assertEquals(42, chat[2]);

        w.send(105, payload(d -> {
            d.writeLong(1234567890123L);
            d.writeLong(77);
        }));
        StartSupport.waitFor("the money message", 10000, () -> TerrainMidlet.myInfo.cost == 77);
        assertEquals(1234567890123L, TerrainMidlet.myInfo.gold);
        assertEquals(0, calls.size());
    }

    @Test
    void aWrongCaptchaAnswerAsksForANewCaptcha() throws Exception {
        Wire w = connect();
        w.sendKey();
        CaptchaManager.submitCaptcha("1234");
        PacketStream submit = w.read();
        assertEquals(127, submit.type);
        assertEquals("SUBMIT", submit.getInput().readUTF());
        assertEquals("1234", submit.getInput().readUTF());
        w.send(127, payload(d -> {
            d.writeUTF("VERIFY_RESULT");
            d.writeBoolean(false);
        }));
        PacketStream request = w.read();
        assertEquals(127, request.type);
        assertEquals("REQUEST", request.getInput().readUTF());
        assertEquals(0, request.getInput().available());
    }

    @Test
    void aClosedPortReportsTheFailure() throws Exception {
        int port = server.getLocalPort();
        server.close();
        ServerConnection.getInstance().connect("127.0.0.1", port);
        nextCall("fetchServerConfig");
        assertFalse(ServerConnection.getInstance().connected);
        assertFalse(ServerConnection.getInstance().connecting);
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @Test
    void theServerClosingReportsTheCloseAndANewConnectionStartsAfresh() throws Exception {
        Wire w = connect();
        w.sendKey();
        // moves both key positions off 0
        ChatManager.getInstance().requestData((byte) 1, (byte) 0);
        assertEquals(90, w.read().type);
        w.send(4, payload(d -> d.writeUTF("no")));
        nextCall("showError");
        w.socket.close();
        nextCall("onDisconnected");
        StartSupport.waitFor("the connection to reset", 5000, () -> !ServerConnection.getInstance().connected);
        Thread.sleep(50);

        w = connect();
        w.sendKey();
        w.send(4, payload(d -> d.writeUTF("lại")));
        assertEquals("lại", nextCall("showError")[1]);
        ChatManager.getInstance().login("again", "pw", "2.4.2");
        PacketStream login = w.read();
        assertEquals(1, login.type);
        assertEquals("again", login.getInput().readUTF());
    }

    @Test
    void aServerConfigWithoutALengthIsReadAndConnectsToItsServer() throws Exception {
        // The config's host reaches this HTTP server as the proxy; it answers chunked, with no length.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = ("Test:127.0.0.1:" + server.getLocalPort()).getBytes("UTF-8");
        http.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        try {
            // Without a window the dialog it shows last throws, after the connect.
            new Thread(() -> ServerMessageHandler.getInstance().fetchServerConfig()).start();
            server.setSoTimeout(10000);
            wire = new Wire(server.accept());
            assertArrayEquals(new byte[] {-27, 0, 0}, wire.readClear(3));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            http.stop(0);
        }
    }
}
