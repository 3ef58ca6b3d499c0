/*
 * Runs the captcha exchange over the network. requestCaptcha and submitCaptcha send command-127
 * packets tagged REQUEST or SUBMIT, and handleCaptchaPacket dispatches each reply on its leading
 * UTF tag. Image data becomes the shared captchaImage and opens a CaptchaInputScreen, which
 * becomes the active input system. A verify result closes that screen, and a failure also asks the
 * server for a fresh captcha. All state is static, so only one captcha flow exists at a time.
 */
package game1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Captcha {

    private static Image captchaImage;
    private static boolean verified = false;
    static CaptchaInputScreen captchaInput;

    public static Image getCaptchaImage() {
        return captchaImage;
    }

    /**
     * The packet body is a 4-byte length followed by that many image bytes, and a negative length
     * aborts before any allocation. If the bytes fail to decode as an image, the error is printed
     * and no input screen opens.
     */
    private static void readCaptchaImage(DataInputStream dis) throws IOException {
        int size = dis.readInt();
        if (size < 0) {
            throw new IOException("Invalid captcha image size: " + size);
        }
        byte[] data = readBytes(dis, size);
        
        try {
            captchaImage = Image.createImage(data, 0, size);
            showCaptchaInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies exactly size bytes through a buffer of at most 8192 bytes, because one read may
     * return fewer than asked. For size 20000 with full reads, the chunks are 8192, 8192 and 3616.
     * A stream that ends early raises EOFException instead of returning a short array.
     */
    private static byte[] readBytes(DataInputStream dis, int size) throws IOException {
        byte[] buf = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = size;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static void handleCaptchaPacket(DataInputStream dis) throws IOException {
        String action = dis.readUTF();
        switch (action) {
            case "CAPTCHA_DATA":
                readCaptchaImage(dis);
                break;
            case "VERIFY_RESULT":
                readVerifyResult(dis);
                break;
            default:
                System.out.println("Unknown captcha action: " + action);
        }
    }

    private static void readVerifyResult(DataInputStream dis) throws IOException {
        verified = dis.readBoolean();
        if (verified) {
            System.out.println("Captcha verification successful!");
            onCaptchaPassed();
        } else {
            System.out.println("Captcha verification failed!");
            onCaptchaFailed();
        }
    }

    /**
     * Also reached from the cancel button, so cancelling likewise drops the input screen and
     * requests a new captcha.
     */
    static void onCaptchaFailed() {
        if (captchaInput != null) {
            GameCanvas.inputSystem = null;
            captchaInput = null;
        }
        retryCaptcha();
    }

    private static void onCaptchaPassed() {
        if (captchaInput != null) {
            GameCanvas.inputSystem = null;
            captchaInput = null;
        }
    }

    public static void requestCaptcha() {
        try {
            game1.PacketBuffer p = new game1.PacketBuffer((byte) 127);
            p.getOutput().writeUTF("REQUEST");
            game1.NetworkConnection.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void retryCaptcha() {
        requestCaptcha();
    }

    private static void showCaptchaInput() {
        try {
            captchaInput = new CaptchaInputScreen();
            captchaInput.show(
                "Nh\u1eadp \u0111\u00e1p \u00e1n captcha:", 
                new CaptchaSubmitAction(),
                new CaptchaCancelAction(),
                1
            );
            GameCanvas.inputSystem = captchaInput;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitCaptcha(String answer) {
        try {
            game1.PacketBuffer p = new game1.PacketBuffer((byte) 127);
            p.getOutput().writeUTF("SUBMIT");
            p.getOutput().writeUTF(answer);
            game1.NetworkConnection.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
