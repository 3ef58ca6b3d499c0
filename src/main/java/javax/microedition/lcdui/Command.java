package javax.microedition.lcdui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

/**
 * TextBox reads type directly. button stays null until Displayable.addCommand creates it.
 */
public class Command {

    /** MIDP's OK type: TextBox answers its text dialog with the first command of this type. */
    public static final int OK = 4;

    String label;
    int type;
    int priority;
    Button button;

    public Command(String label, int type, int priority) {
        this.label = label;
        this.type = type;
        this.priority = priority;
    }

    public Button getButton() {
        return button;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
