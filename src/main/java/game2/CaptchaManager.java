/*
 * Runs the captcha exchange with the server over packets of type 127. handleCaptchaMessage
 * dispatches on a leading string: image data is stored and a prompt dialog is opened, while a
 * verify result either closes the prompt or asks for a fresh captcha. The prompt's submit and
 * cancel actions call back into submitCaptcha and onCaptchaFailed. The open prompt is shared
 * through the static inputDialog and GameCanvas.inputSystem.
 */
package game2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.v;

public class CaptchaManager {
    
    /**
     * Holds the result of v.f on the last received image bytes; InputDialog paints it whenever it
     * is non-null.
     */
    private static v captchaImage;
    private static boolean captchaVerified = false;

    /**
     * Set by showCaptchaInput and cleared when the prompt closes; CaptchaSubmitAction reads the
     * answer from its field.
     */
    static InputDialog inputDialog;

    
    public static v getCaptchaImage() {        
        return captchaImage;
    } 
    
    /**
     * The image arrives as an int length followed by that many bytes. The prompt opens only if v.f
     * returns without throwing, because showCaptchaInput sits inside the same try.
     */
    private static void loadCaptchaImage(DataInputStream ds) throws IOException {
        int imageLen = ds.readInt();
        byte[] imageData = readBytes(ds, imageLen);
        
        try {
            captchaImage = v.f(imageData, 0, imageData.length);
            showCaptchaInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loops because read may return fewer bytes than asked: a length of 10000 is read as 4096,
     * 4096 and 1808. A negative length or an early end of stream throws, so a truncated image is
     * never passed on.
     */
    private static byte[] readBytes(DataInputStream ds, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid image length: " + len);
        }
        // Initial capacity is capped at 4096 so a large declared length is not allocated up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 4096));
        byte[] buf = new byte[4096];
        int remaining = len;
        while (remaining > 0) {
            int n = ds.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static void handleCaptchaMessage(DataInputStream ds) throws IOException {
        String action = ds.readUTF();
        
        // This is a switch on a String. Unknown actions are only logged, and their remaining bytes
        // are left unread.
        switch(action) {
            case "CAPTCHA_DATA":
                loadCaptchaImage(ds);
                break;
            case "VERIFY_RESULT":
                handleVerifyResult(ds);
                break;
            default:
                System.out.println("Unknown captcha action: " + action);
        }
    }
    
    private static void handleVerifyResult(DataInputStream ds) throws IOException {
        captchaVerified = ds.readBoolean();
        
        if (captchaVerified) {
            System.out.println("Captcha verification successful!");
            clearCaptchaInput();
        } else {
            System.out.println("Captcha verification failed!");
            // Reload captcha
            onCaptchaFailed();
        }
    }
    
    /**
     * Also called by CaptchaCancelAction. It clears GameCanvas.inputSystem only when a prompt is
     * recorded, and then always sends a new request.
     */
    static void onCaptchaFailed() {
        // Close input dialog nếu có
        if (inputDialog != null) {
            GameCanvas.inputSystem = null;
            inputDialog = null;
        }
        requestCaptcha();
    }
    
    private static void clearCaptchaInput() {
        if (inputDialog != null) {
            GameCanvas.inputSystem = null;
            inputDialog = null;
        }
    }
    
    public static void sendCaptchaRequest() {
        try {
            // The first string field tells the server whether this is a request or a submission;
            // send failures are only printed.
            Packet p = new Packet((byte) 127);
            p.getDataOutput().writeUTF("REQUEST");
            ServerConnection.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestCaptcha() {
        sendCaptchaRequest();
    }

    private static void showCaptchaInput() {
        try {
            // Tạo input dialog
            inputDialog = new InputDialog();
            // Input type 1 goes through showInput to the field's setInputMode; OK submits the
            // answer and the cancel item reloads the captcha.
            inputDialog.showInput(
                "Nhập đáp án captcha:",
                new CaptchaSubmitAction(),     // Action khi OK
                new CaptchaCancelAction(),     // Action khi Cancel
                1
            );
            
            // Set làm input system active
            GameCanvas.inputSystem = inputDialog;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the answer after the SUBMIT tag; the reply comes back as VERIFY_RESULT through
     * handleCaptchaMessage.
     */
    public static void submitCaptcha(String answer) {
        try {
            Packet p = new Packet((byte) 127);
            p.getDataOutput().writeUTF("SUBMIT");
            p.getDataOutput().writeUTF(answer);
            ServerConnection.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
