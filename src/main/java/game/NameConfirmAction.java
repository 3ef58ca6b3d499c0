/*
 * Checks a name typed a second time. An empty entry reopens the name input. An entry equal to
 * names[1] sends names[0] and names[1] to Engine.changeName and shows a waiting dialog, and any
 * other entry shows a mismatch message.
 */
package game;

final class NameConfirmAction implements Action {
  private final String[] names;

  NameConfirmAction(String[] names) {
    this.names = names;
  }

  @Override
  public final void run() {
    if (GameCanvas.fromInput.textBox.text().equals("")) {
      GameCanvas.showConfirm(Strings.emptyNameMessage(), new NameInputAction());
    } else {
      names[2] = GameCanvas.fromInput.textBox.text();
      if (names[2].equals(names[1])) {
        Engine engine = Engine.getInstance();
        engine.changeName(names[0], names[1]);
        GameCanvas.clean();
        GameCanvas.sendDialog(Strings.waitingText());
      } else {
        GameCanvas.sendDialog(Strings.mismatchMessage());
      }

    }
  }
}
