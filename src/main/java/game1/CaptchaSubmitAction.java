/*
 * OK action that sends the typed answer only when a captcha screen exists and its text is
 * non-empty; otherwise the screen stays open.
 */
package game1;

class CaptchaSubmitAction implements Action {
    @Override
    public void run() {
        if (Captcha.captchaInput != null) {
            String answer = Captcha.captchaInput.inputField.getText();
            if (answer != null && !answer.isEmpty()) {
                Captcha.submitCaptcha(answer);
            }
        }
    }
}
