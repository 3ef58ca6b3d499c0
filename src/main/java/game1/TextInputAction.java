/*
 * Takes the first of two text inputs. Empty text shows a message whose action reopens input.
 * Otherwise the text goes into result[0]: the kind " giftcode" sends it at once, and any other
 * kind opens a second input titled titles[1].
 */
package game1;

// Referenced classes of package game1:
// Action, GameCanvas, ShowInputAction, Strings, GameProgress,
// SecondInputAction, CancelInputAction

final class TextInputAction implements Action {

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showMessageDialog(Strings.emptyInput(), new ShowInputAction());
        } else {
            result[0] = GameCanvas.fromInput.textField.getText();
            // The compared literal starts with a space, so kind must include that leading space to
            // match.
            if (kind.equals(" giftcode")) {
                GameProgress.getInstance().sendInput(kind, result[0], "");
                GameCanvas.sendDialog(Strings.requestSent());
            } else {
                GameCanvas.fromInput.openInput(titles[1], new SecondInputAction(result, kind), new CancelInputAction(), 1);
                GameCanvas.inputSystem = GameCanvas.fromInput;
            }
        }
    }

    TextInputAction(String as[], String s, String as1[]) {
        result = as;
        kind = s;
        titles = as1;
    }

    private final String[] result;
    private final String kind;
    private final String[] titles;
}
