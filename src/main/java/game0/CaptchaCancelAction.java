/*
 * Cancelling the captcha dialog discards it and requests a fresh captcha.
 */
package game0;

/**
 * Captcha cancel/reload handler
 */
class CaptchaCancelAction implements Action {
    @Override
    public void run() {
        CaptchaManager.onCaptchaFailed();
    }
}
