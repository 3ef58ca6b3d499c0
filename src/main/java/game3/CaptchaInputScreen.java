/*
 * Modal dialog that shows the current captcha image, a wrapped prompt and an editable text field,
 * with a close item on the left and OK on the right. setup must run before the first paint,
 * because it fills the prompt lines and both menu items. Key scrolls, touch clicks and painting go
 * to the field first and then to BaseDialog.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class CaptchaInputScreen extends BaseDialog {
   private String[] lines;
   private Action okListener;
   private Action cancelListener;
   private int bottomOffset = 0;
   public ChatBox captchaInputField;

   public CaptchaInputScreen() {
      // On touch screens the panel, prompt and field sit 15 pixels higher, which leaves space at
      // the bottom.
      this.bottomOffset = GameCanvas.isTouch ? 15 : 0;
      this.captchaInputField = new ChatBox();
      this.captchaInputField.x = 20;
      // The field is anchored from the bottom edge so that it lands inside the panel drawn by
      // paintDialog.
      this.captchaInputField.y = GameCanvas.hieght - BaseScreen.titleHeight - 48 - this.bottomOffset;
      this.captchaInputField.width = GameCanvas.wdith - 40;
      this.captchaInputField.height = BaseScreen.titleHeight + 2;
      this.captchaInputField.editable = true;
      this.cursor = this.captchaInputField.cursor;
   }

   @Override
   public final void onKeyScroll(int delta) {
      this.captchaInputField.onKey(delta);
      super.onKeyScroll(delta);
   }

   @Override
   public final void handleKeys() {
      this.captchaInputField.update();
      if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.captchaInputField.x, this.captchaInputField.y, this.captchaInputField.width, this.captchaInputField.height)) {
         this.captchaInputField.onClick();
      }

      super.handleKeys();
   }

   @Override
   public final void paintDialog(Graphics g) {
      if (CaptchaManager.getCaptchaImage() != null) {
         // The image is centred horizontally, 20 pixels from the top. Nothing is drawn until an
         // image has been decoded.
         int xPos = (GameCanvas.wdith - CaptchaManager.getCaptchaImage().m()) / 2;
         g.drawImage(CaptchaManager.getCaptchaImage(), xPos, 20, Graphics.u | Graphics.s);
      }

      BaseScreen.drawPanel(8, GameCanvas.hieght - 102 - this.bottomOffset, GameCanvas.wdith - 16, 69, g);
      // Text starts half the line count above a fixed baseline so the block stays roughly centred.
      // For example, 3 lines shift it up by one line height, since 3 >> 1 is 1.
      int yPos = GameCanvas.hieght - 85 - (this.lines.length >> 1) * Fonts.defaultFont.lineHeight();

      for(int i = 0; i < this.lines.length; ++i) {
         Fonts.defaultFont.drawText(g, this.lines[i], GameCanvas.hw, yPos - this.bottomOffset, 2);
         yPos += Fonts.defaultFont.lineHeight();
      }

      this.captchaInputField.paint(g);
      super.paintDialog(g);
   }

   public final void setup(String message, Action okAction, Action cancelAction, int inputType) {
      // Clears any earlier answer so that a reused dialog starts empty.
      this.captchaInputField.setText("");
      this.captchaInputField.setInputType(inputType);
      // The prompt is wrapped to the same width as the input field.
      this.lines = Fonts.defaultFont.wrapText(message, GameCanvas.wdith - 40);
      this.okListener = okAction;
      this.cancelListener = cancelAction;
      this.leftItem = new MenuItem(Strings.close(), this.cancelListener);
      this.rightItem = new MenuItem("OK", this.okListener);
   }
}
