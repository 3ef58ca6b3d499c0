package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.Input.Keys;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A login with a wrong password: the server's failure message shows and the login screen stays,
 * with no player data and no main menu.
 */
class LoginFailureTest {

    @BeforeAll
    static void server() throws Exception {
        StartSupport.startServer();
        register("loser", "right");
    }

    @AfterAll
    static void stop() {
        StartSupport.stopServer();
    }

    /**
     * The name's first login (it registers the name with that password), sent as another client
     * would: the key exchange, then a login message in the stream's XOR (protocol notes §1.3-1.4).
     */
    private static void register(String user, String password) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", StartSupport.port)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] {-27, 0, 0});
            in.readByte();
            byte[] answer = new byte[in.readUnsignedShort()];
            in.readFully(answer);
            byte[] key = new byte[answer[0]];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (i == 0 ? answer[1] : key[i - 1] ^ answer[i + 1]);
            }
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(payload);
            p.writeUTF(user);
            p.writeUTF(password);
            p.writeUTF("2.4.2");
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream(packet);
            f.writeByte(1);
            f.writeShort(payload.size());
            f.write(payload.toByteArray());
            byte[] bytes = packet.toByteArray();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= key[i % key.length];
            }
            out.write(bytes);
            in.readByte(); // the server has handled the login
        }
    }

    @Test
    void wrongPasswordShowsTheFailureAndStaysOnTheLoginScreen() throws Exception {
        StartSupport.runProgram(() -> {
            StartSupport.waitFor("the graphics setup", 20000,
                    () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
            StartSupport.key(Keys.F1);
            StartSupport.skipIntro();

            StartSupport.logIn("loser", "wrong");
            StartSupport.waitFor("the failure message", 30000, () -> {
                try {
                    return "Sai mật khẩu.".equals(StartSupport.dialogText());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the message to close", 5000, () -> GameCanvas.inputSystem == null);
            Thread.sleep(500);
            assertSame(LoginScreen.instance, GameCanvas.cScreen);
            assertEquals(2, LoginScreen.instance.state);
            assertEquals("loser", LoginScreen.instance.leftPanel.getText());
            assertNull(MainMenu.instance);
        });
    }
}
