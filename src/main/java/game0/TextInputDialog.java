/*
 * A dialog that shows a wrapped prompt, an editable text field and OK and cancel commands. show
 * must run before the first draw, because it fills the prompt lines that drawMenu reads; it also
 * clears the field and binds the commands. Scroll, key and draw calls reach the field first and
 * then the DialogScreen base. Whenever CaptchaManager holds an image, every such dialog draws it
 * at the top.
 */
package game0;

import javax.microedition.lcdui.Graphics;

/**
 * Text input dialog
 */
public final class TextInputDialog extends DialogScreen {
   private String[] promptLines;
   private Action confirmAction;
   private Action cancelAction;
   private int touchOffset = 0;
   public MenuPanel inputField;

   public TextInputDialog() {
      // On touch screens the frame, prompt and field are lifted by 15 pixels.
      this.touchOffset = GameCanvas.isTouch ? 15 : 0;
      this.inputField = new MenuPanel();
      this.inputField.x = 20;
      this.inputField.y = GameCanvas.screenHeight - BaseScreen.lineHeight - 48 - this.touchOffset;
      this.inputField.width = GameCanvas.screenWidth - 40;
      this.inputField.height = BaseScreen.lineHeight + 2;
      this.inputField.focused = true;
      // The right command is the field's own command.
      this.rightCmd = this.inputField.command;
   }

   @Override
   public final void onScroll(int dir) {
      this.inputField.keyPressed(dir);
      super.onScroll(dir);
   }

   @Override
   public final void handleKeys() {
      this.inputField.tick();
      if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.inputField.x, this.inputField.y, this.inputField.width, this.inputField.height)) {
         this.inputField.openInput();
      }

      super.handleKeys();
   }

   @Override
   public final void drawMenu(Graphics graphics) {
      // Draw captcha image if available
      if (CaptchaManager.getCaptchaImage() != null) {
         int imageX = (GameCanvas.screenWidth - CaptchaManager.getCaptchaImage().getWidth()) / 2;
         int imageY = 20;
         graphics.drawImage(CaptchaManager.getCaptchaImage(), imageX, imageY, Graphics.HCENTER | Graphics.TOP);
      }

      BaseScreen.drawFrame(8, GameCanvas.screenHeight - 102 - this.touchOffset, GameCanvas.screenWidth - 16, 69, graphics);
      // The prompt block is raised by half its line count, so 3 lines at font height 12 start 12
      // pixels above screenHeight - 85.
      int textStartY = GameCanvas.screenHeight - 85 - (this.promptLines.length >> 1) * Fonts.instance.getHeight();

      for(int i = 0; i < this.promptLines.length; ++i) {
         Fonts.instance.drawString(graphics, this.promptLines[i], GameCanvas.halfWidth, textStartY - this.touchOffset, Fonts.CENTER);
         textStartY += Fonts.instance.getHeight();
      }

      this.inputField.paint(graphics);
      super.drawMenu(graphics);
   }

   public final void show(String message, Action onConfirm, Action onCancel, int inputMode) {
      this.inputField.setText("");
      this.inputField.setInputType(inputMode);
      // Wrapped to the same width as the input field.
      this.promptLines = Fonts.instance.splitLines(message, GameCanvas.screenWidth - 40);
      this.confirmAction = onConfirm;
      this.cancelAction = onCancel;
      this.leftCmd = new MenuItem2(Strings.cancelLabel(), this.cancelAction);
      this.centerCmd = new MenuItem2("OK", this.confirmAction);
   }
}
