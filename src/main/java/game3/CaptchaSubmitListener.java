/*
 * OK action for the captcha dialog: it sends the typed answer only while the dialog is open and
 * the text is non-empty; otherwise nothing happens and the dialog stays.
 */
package game3;

class CaptchaSubmitListener implements Action {
   @Override
   public void run() {
      if (CaptchaManager.captchaInput != null) {
         String answer = CaptchaManager.captchaInput.captchaInputField.getText();
         if (answer != null && !answer.isEmpty()) {
            CaptchaManager.sendCaptchaAnswer(answer);
         }
      }

   }
}
