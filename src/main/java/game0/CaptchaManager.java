/*
 * Runs the client side of a captcha exchange over the server connection, using packet type 127
 * followed by a sub-action string. requestCaptcha asks for an image, and the reply reaches
 * handleCaptchaPacket as CAPTCHA_DATA. That image is decoded and shown in a TextInputDialog, which
 * becomes GameCanvas.inputSystem. The submit action sends SUBMIT with the typed answer, and a
 * VERIFY_RESULT reply either closes the dialog or, like the cancel action, drops it and requests a
 * new image. State is static and shared: TextInputDialog reads the last decoded image when
 * drawing, and the submit action reads the open dialog.
 */
package game0;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Helper class for captcha system
 */
public class CaptchaManager {

    /**
     * Replaced only when a new image decodes, so a failed decode leaves the previous image in
     * place.
     */
    private static Image captchaImage = null;
    /**
     * Holds the flag from the most recent VERIFY_RESULT.
     */
    private static boolean captchaVerified = false;

    public static Image getCaptchaImage() {
        return captchaImage;
    }

    /**
     * Read captcha image from server, store it and show the input dialog
     */
    private static void readCaptchaImage(DataInputStream input) throws IOException {
        // Reads a 4-byte length, then copies exactly that many bytes in chunks of at most 4096,
        // because a single read may return fewer bytes than asked. A zero length skips the loop,
        // and a negative one makes the array allocation throw.
        int imageLength = input.readInt();
        byte[] buffer = new byte[Math.min(imageLength, 4096)];
        ByteArrayOutputStream collected = new ByteArrayOutputStream(buffer.length);
        int remaining = imageLength;
        while (remaining > 0) {
            int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
            // A stream that ends before the declared length is reached fails with EOFException
            // instead of yielding a truncated image.
            if (n < 0) {
                throw new EOFException();
            }
            collected.write(buffer, 0, n);
            remaining -= n;
        }
        byte[] imageBytes = collected.toByteArray();

        try {
            // Decode errors are caught below, so the dialog opens only for an image that decoded.
            captchaImage = Image.createImage(imageBytes, 0, imageBytes.length);
            showCaptchaInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle captcha packets from server
     */
    public static void handleCaptchaPacket(DataInputStream input) throws IOException {
        // The sub-action name decides how the rest of the packet is read; an unknown name is
        // logged and its payload is left unread.
        String subAction = input.readUTF();

        switch (subAction) {
            case "CAPTCHA_DATA":
                readCaptchaImage(input);
                break;

            case "VERIFY_RESULT":
                handleVerifyResult(input);
                break;

            default:
                System.out.println("Unknown captcha action: " + subAction);
        }
    }

    /**
     * Handle verification result from server
     */
    private static void handleVerifyResult(DataInputStream input) throws IOException {
        boolean verified = input.readBoolean();
        captchaVerified = verified;

        if (verified) {
            System.out.println("Captcha verification successful!");
            // Close captcha input dialog
            dismissCaptchaInput();
        } else {
            System.out.println("Captcha verification failed!");
            // Request new captcha
            onCaptchaFailed();
        }
    }


    /**
     * This is also the cancel action's entry point, and a new captcha is requested even when no
     * dialog is open.
     */
    static void onCaptchaFailed() {
        // Close old input and load new captcha
        if (captchaInput != null) {
            // Input routing is taken back from the dialog only when this class has a dialog open.
            GameCanvas.inputSystem = null;
            captchaInput = null;
        }
        reloadCaptcha();
    }

    /**
     * Dismiss captcha input dialog
     */
    private static void dismissCaptchaInput() {
        if (captchaInput != null) {
            GameCanvas.inputSystem = null;
            captchaInput = null;
        }
    }


    public static void requestCaptcha() {
        try {
            PacketStream packet = new PacketStream((byte)127);
            packet.getOutput().writeUTF("REQUEST");
            ServerConnection.getInstance().send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request captcha reload after failure
     */
    public static void reloadCaptcha() {
        requestCaptcha();
    }

    /**
     * Set by showCaptchaInput and cleared by dismissCaptchaInput or onCaptchaFailed; the submit
     * action reads its text field.
     */
    static TextInputDialog captchaInput = null;

    /**
     * Show captcha input dialog
     */
    private static void showCaptchaInput() {
        try {
            // A new dialog is built on every image, so a reload replaces the old dialog instead of
            // reusing it.
            captchaInput = new TextInputDialog();
            captchaInput.show("Nhập đáp án captcha:", new CaptchaSubmitAction(),
                    new CaptchaCancelAction(), 1);

            // Set as current input system
            GameCanvas.inputSystem = captchaInput;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit captcha answer to server
     */
    public static void submitCaptcha(String answer) {
        try {
            PacketStream packet = new PacketStream((byte)127);
            packet.getOutput().writeUTF("SUBMIT");
            // The answer follows the SUBMIT tag in the same packet.
            packet.getOutput().writeUTF(answer);
            ServerConnection.getInstance().send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
