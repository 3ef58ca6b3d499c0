/*
 * Drives the captcha exchange with the server, using message type 127 for outgoing requests.
 * Incoming CAPTCHA_DATA carries a length-prefixed image, which is decoded and shown in a
 * CaptchaInputScreen; VERIFY_RESULT carries a boolean outcome. All state is static: the decoded
 * image, the last result and the open dialog, which is also installed as GameCanvas.inputSystem.
 * Success closes the dialog, while failure or cancel closes it and sends a new REQUEST, so a fresh
 * captcha follows every rejected answer.
 */
package game3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CaptchaManager {
   private static Image captchaImage;
   private static boolean verified = false;
   static CaptchaInputScreen captchaInput;

   public static Image getCaptchaImage() {
      return captchaImage;
   }

   /**
    * Reads a 4-byte length, then exactly that many bytes. If decoding fails, the error is printed
    * and the previous image and dialog stay as they were.
    */
   private static void readCaptchaImage(DataInputStream in) throws IOException {
      int imageSize = in.readInt();
      byte[] imageData = readBytes(in, imageSize);

      try {
         captchaImage = Image.createImage(imageData, 0, imageData.length);
         showCaptchaInput();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Loops because read may return fewer bytes than asked for. A negative length is rejected, and
    * a stream that ends early raises EOFException instead of returning a short array.
    */
   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      if (length < 0) {
         throw new IOException("Invalid image size: " + length);
      }

      // Initial capacity is capped at 4096, so a large declared size is not allocated up front
      // before any data arrives.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
      byte[] buffer = new byte[4096];
      int remaining = length;
      while (remaining > 0) {
         int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
         if (n < 0) {
            throw new EOFException();
         }
         out.write(buffer, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   public static void handleCaptchaMessage(DataInputStream dis) throws IOException {
      // The action name comes first as a UTF string and decides how the rest of the payload is
      // read. An unknown action is only logged, and its payload is left unread.
      String action = dis.readUTF();
      switch (action) {
         case "CAPTCHA_DATA":
            readCaptchaImage(dis);
            break;
         case "VERIFY_RESULT":
            handleVerifyResult(dis);
            break;
         default:
            System.out.println("Unknown captcha action: " + action);
      }

   }

   private static void handleVerifyResult(DataInputStream dis) throws IOException {
      verified = dis.readBoolean();
      if (verified) {
         System.out.println("Captcha verification successful!");
         clearCaptchaInput();
      } else {
         System.out.println("Captcha verification failed!");
         onVerifyFailed();
      }

   }

   /**
    * Package-private so that CaptchaCancelListener can reuse it. The dialog is cleared only if one
    * is open, but a new captcha is requested every time.
    */
   static void onVerifyFailed() {
      if (captchaInput != null) {
         // Clearing inputSystem takes the dialog off the canvas.
         GameCanvas.inputSystem = null;
         captchaInput = null;
      }

      requestCaptcha();
   }

   private static void clearCaptchaInput() {
      if (captchaInput != null) {
         GameCanvas.inputSystem = null;
         captchaInput = null;
      }

   }

   /**
    * Errors while building or sending are printed and swallowed, so callers get no failure signal.
    */
   public static void sendCaptchaRequest() {
      try {
         Message msg = new Message((byte)127);
         msg.getOutput().writeUTF("REQUEST");
         ServerConnection.getInstance().sendPacket(msg);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void requestCaptcha() {
      sendCaptchaRequest();
   }

   private static void showCaptchaInput() {
      try {
         captchaInput = new CaptchaInputScreen();
         // The submit and cancel listeners reach this dialog through the static captchaInput
         // field, so it is assigned before the dialog becomes the active input.
         captchaInput.setup("Nhập đáp án captcha:", new CaptchaSubmitListener(), new CaptchaCancelListener(), 1);
         GameCanvas.inputSystem = captchaInput;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends SUBMIT followed by the answer as two UTF strings. The result arrives later as
    * VERIFY_RESULT through handleCaptchaMessage.
    */
   public static void sendCaptchaAnswer(String answer) {
      try {
         Message msg = new Message((byte)127);
         msg.getOutput().writeUTF("SUBMIT");
         msg.getOutput().writeUTF(answer);
         ServerConnection.getInstance().sendPacket(msg);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
