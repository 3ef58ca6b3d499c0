/*
 * Cancel-button action that routes to the captcha failure path, which requests another captcha.
 */
package game1;

class CaptchaCancelAction implements Action {
    @Override
    public void run() {
        Captcha.onCaptchaFailed();
    }
}
