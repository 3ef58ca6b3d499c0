/*
 * Sends the typed captcha answer unless it is empty; the dialog stays open until the server's
 * verify result arrives.
 */
package game4;

class CaptchaSubmitAction implements Callback {
	@Override
	public void run() {
		if (CaptchaHandler.captchaInput != null) {
			String text = CaptchaHandler.captchaInput.inputField.getText();
			if (text != null && !text.isEmpty()) {
				CaptchaHandler.submitCaptchaAnswer(text);
			}
		}
	}
}
