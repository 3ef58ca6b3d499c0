package javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.List;

/**
 * A Displayable that takes its input from the platform text dialog instead of stage widgets, so
 * nothing is painted for it.
 */
public class TextBox extends Displayable {

    private String text;
    private final String hint;
    private int maxSize; // Bạn có thể dùng để giới hạn số ký tự

    /**
     * title is the hint, text the initial text and maxSize the length limit; constraints is not
     * stored. The initial text skips the length check.
     */
    public TextBox(String title, String text, int maxSize, int constraints) {
        super("TextBox");
        this.text = text;
        this.hint = title;
        this.maxSize = maxSize;
    }

    private Command findCommandByType(int type) {
        for (Command command : (List<Command>) commandList) {
            if (command.type == type) {
                return command;
            }
        }
        return null;
    }

    private void showTextInput(Command command, String titleBox) {
        Gdx.input.getTextInput(new TextInputHandler(this, command),
            titleBox, text,
            hint);
    }

    public String getText() {
        return text;
    }

    @Override
    public void paint(Graphics g) {

    }

    @Override
    public void setCommandListener(CommandListener commandListener) {
        super.setCommandListener(commandListener);
        // Takes the first OK command in list order. Without one, a new OK command is made that
        // is not in commandList and has no button.
        Command command = findCommandByType(Command.OK);
        if (command == null) {
            command = new Command("OK", Command.OK, 0);
        }

        String titleBox ="Nhập";
        if (hint != null && !hint.isEmpty()) {
            titleBox = hint;
        }

        Command finalCommand = command;
        String finalTitle = titleBox;
        // Each call to this method posts another dialog request to the render thread.
        Gdx.app.postRunnable(() ->{
            showTextInput(finalCommand,finalTitle);
        });

    }

    // TextInputListener để xử lý kết quả nhập
    private static class TextInputHandler implements Input.TextInputListener {

        private final TextBox textBox;
        private final Command command;

        public TextInputHandler(TextBox textBox, Command command) {
            this.textBox = textBox;
            this.command = command;
        }

        @Override
        public void input(String text) {
            textBox.
                setText(text);
            if (textBox.listener != null) {
                textBox.listener.commandAction(command, textBox);
            }
        }

        @Override
        public void canceled() {
            if (textBox.listener != null) {
                textBox.listener.commandAction(command, textBox);
            }
        }
    }

    public void setText(String text) {
        // A string longer than maxSize characters is dropped whole, not truncated, and the listener
        // still fires afterwards.
        if (text.length() > maxSize) {
            return;
        }
        this.text = text;
    }


}
