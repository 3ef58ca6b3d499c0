package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Connections opened through Connector against servers on loopback, the way game0 opens its
 * server socket and fetches its server list.
 */
class ConnectorTest {

    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    @Test
    void socketUrlExchangesBytesWithTheServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server answers each int with the int plus one and the text it got, reversed.
            CompletableFuture<Void> served = CompletableFuture.runAsync(() -> {
                try (Socket peer = server.accept()) {
                    DataInputStream in = new DataInputStream(peer.getInputStream());
                    DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                    int n = in.readInt();
                    String text = in.readUTF();
                    out.writeInt(n + 1);
                    out.writeUTF(new StringBuilder(text).reverse().toString());
                    out.flush();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });

            StreamConnection2 connection = (StreamConnection2) Connector.open("socket://" + LOOPBACK + ":" + server.getLocalPort());
            DataOutputStream out = connection.openDataOutputStream();
            out.writeInt(41);
            out.writeUTF("login");
            out.flush();
            DataInputStream in = connection.openDataInputStream();
            assertEquals(42, in.readInt());
            assertEquals("nigol", in.readUTF());
            connection.close();
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void httpGetReturnsCodeLengthAndBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/server.txt", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://" + LOOPBACK + ":" + server.getAddress().getPort();
            HttpConnection connection = (HttpConnection) Connector.open(base + "/server.txt");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "text/plain");
            assertEquals(200, connection.getResponseCode());
            assertEquals("GET text/plain".length(), connection.getLength());
            assertEquals("GET text/plain", read(connection.openInputStream()));
            // Once the request is sent, headers can no longer be set.
            assertThrows(IOException.class, () -> connection.setRequestProperty("X", "y"));
            connection.close();

            HttpConnection missing = (HttpConnection) Connector.open(base + "/nothing");
            assertEquals(404, missing.getResponseCode());
            missing.close();
        } finally {
            server.stop(0);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream collected = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) != -1; ) {
            collected.write(buffer, 0, n);
        }
        in.close();
        return collected.toString(StandardCharsets.UTF_8);
    }
}
