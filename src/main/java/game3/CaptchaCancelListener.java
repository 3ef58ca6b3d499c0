/*
 * Cancel action for the captcha dialog: it closes the dialog and asks for a fresh captcha by the
 * same path as a failed verification.
 */
package game3;

class CaptchaCancelListener implements Action {
   @Override
   public void run() {
      CaptchaManager.onVerifyFailed();
   }
}
