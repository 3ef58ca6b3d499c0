/*
 * Cancelling the captcha dialog counts as a failed answer and requests another.
 */
package game4;

class CaptchaCancelAction implements Callback {
	@Override
	public void run() {
		CaptchaHandler.onCaptchaFailed();
	}
}
