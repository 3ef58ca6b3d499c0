/*
 * Cancelling the captcha prompt closes it and requests a new captcha.
 */
package game2;

class CaptchaCancelAction implements Action {
    
    @Override
    public void run() {
        CaptchaManager.onCaptchaFailed(); // reload captcha
    }
}
