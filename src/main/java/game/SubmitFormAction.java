/*
 * Checks the form's name and password fields. The name is lower-cased and trimmed, while the
 * password is used as entered, and an empty field is reported in a dialog. When saved slot keys
 * exist, the form changes to its slot-picking state; otherwise a StartupTask runs on its own
 * thread and the selection resets to 0. Any exception is printed rather than passed on.
 */
package game;

final class SubmitFormAction implements Action {
   final GameState form;

   SubmitFormAction(GameState form) {
      this.form = form;
   }

   @Override
   public final void run() {
      try {
         String name = this.form.startPanel.getText().toLowerCase().trim();
         String password = this.form.settingsPanel.getText();
         if (name.equals("")) {
            GameCanvas.sendDialog(Strings.emptyNameText());
         } else if (password.equals("")) {
            GameCanvas.alertDialog.show(Strings.emptyPasswordText(), null, new MenuItem("OK", new ResumeMatchAction(this)), null);
            GameCanvas.inputSystem = GameCanvas.alertDialog;
         } else if (Notice.saveSlotKeys != null && Notice.saveSlotKeys.length != 0) {
            // State 3 preselects the slot stored under mcntn_data, falls back to 0 when the stored
            // value is negative, and sets the select, help and options commands.
            this.form.state = 3;
            this.form.selectedIndex = MathUtil.loadFirstByte("mcntn_data");
            if (this.form.selectedIndex < 0) {
               this.form.selectedIndex = 0;
            }

            this.form.leftCommand = new MenuItem(Strings.selectText(), new DataLoadAction(this));
            this.form.backCommand = new MenuItem(Strings.helpText(), new ShowHelpAction());
            this.form.rightCommand = new MenuItem(Strings.optionsText(), new FormCommandAction(this));
         } else {
            (new Thread(new StartupTask(this))).start();
            this.form.selectedIndex = 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
