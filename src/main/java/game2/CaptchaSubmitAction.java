/*
 * Sends the captcha answer typed in the open prompt; the prompt itself stays open until the
 * server's verify result arrives.
 */
package game2;

class CaptchaSubmitAction implements Action {
    
    @Override
    public void run() {
        // Lấy text từ input
        if (CaptchaManager.inputDialog != null) {
            String answer = CaptchaManager.inputDialog.inputField.getText();
            // Null or empty answers are ignored.
            if (answer != null && !answer.isEmpty()) {
                // Verify answer với server
                CaptchaManager.submitCaptcha(answer);
            }
        }
    }
}
