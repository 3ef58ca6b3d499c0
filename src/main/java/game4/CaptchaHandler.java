/*
 * Runs the captcha exchange with the server through packets of type 127. A REQUEST is sent, and
 * replies are dispatched by an action string. Image bytes become a shared Image plus an input
 * dialog, and the typed answer goes back as SUBMIT. All state is static, so only one captcha is
 * active at a time; the submit action reads captchaInput and InputDialogScreen.paint reads
 * captchaImage. A failed verification or a cancel drops the dialog and asks for a fresh captcha.
 */
package game4;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CaptchaHandler {
	private static Image captchaImage = null;
	private static boolean captchaVerified = false;
	static InputDialogScreen captchaInput;

	public static Image getCaptchaImage() {
		return captchaImage;
	}

	private static void loadCaptchaImage(DataInputStream data) throws IOException {
		// A negative length is rejected before any image byte is read.
		int imageLen = data.readInt();
		if (imageLen < 0) {
			throw new IOException("Invalid image length: " + imageLen);
		}
		byte[] imageBytes = readBytes(data, imageLen);
		try {
			// A decoding failure is only printed, so no dialog opens and any earlier image stays
			// in place.
			captchaImage = Image.createImage(imageBytes, 0, imageLen);
			showCaptchaInput();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readBytes(DataInputStream data, int len) throws IOException {
		// Reads in blocks of at most 8192 bytes; a stream that ends early throws EOFException, and
		// a length of 0 returns an empty array.
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = data.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public static void onCaptchaMessage(DataInputStream data) throws IOException {
		String action = data.readUTF();
		switch (action) {
			case "CAPTCHA_DATA" -> loadCaptchaImage(data);
			case "VERIFY_RESULT" -> readVerifyResult(data);
			default -> System.out.println("Unknown captcha action: " + action);
		}
	}

	private static void readVerifyResult(DataInputStream data) throws IOException {
		captchaVerified = data.readBoolean();
		if (captchaVerified) {
			System.out.println("Captcha verification successful!");
			clearCaptchaInput();
		} else {
			System.out.println("Captcha verification failed!");
			onCaptchaFailed();
		}
	}

	/**
	 * Clears GameCanvas.inputSystem along with the dialog, then sends a new request even when no
	 * dialog was open.
	 */
	static void onCaptchaFailed() {
		if (captchaInput != null) {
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

	public static void sendCaptchaRequest() {
		try {
			PacketBuffer packet = new PacketBuffer((byte) 127);
			packet.getDataOutput().writeUTF("REQUEST");
			NetworkConnection.getInstance().send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void requestCaptcha() {
		sendCaptchaRequest();
	}

	private static void showCaptchaInput() {
		try {
			captchaInput = new InputDialogScreen();
			captchaInput.show("Nhập đáp án captcha:", new CaptchaSubmitAction(), new CaptchaCancelAction(), 1);
			GameCanvas.inputSystem = captchaInput;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void submitCaptchaAnswer(String answer) {
		try {
			PacketBuffer packet = new PacketBuffer((byte) 127);
			packet.getDataOutput().writeUTF("SUBMIT");
			packet.getDataOutput().writeUTF(answer);
			NetworkConnection.getInstance().send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
