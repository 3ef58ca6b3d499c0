/*
 * Sends the typed captcha answer; does nothing when no dialog is open or the text is null or
 * empty.
 */
package game0;

/**
 * Captcha submit handler
 */
class CaptchaSubmitAction implements Action {
    @Override
    public void run() {
        if (CaptchaManager.captchaInput != null) {
            String answer = CaptchaManager.captchaInput.inputField.getText();
            if (answer != null && !answer.isEmpty()) {
                CaptchaManager.submitCaptcha(answer);
            }
        }
    }
}
