package javax.microedition.lcdui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * A labelled text field of a Form. Constraints: 0 any, 1 e-mail, 2 numeric, 3 phone number, 4 URL;
 * Displayable.append filters the typed characters by them.
 */
public class TextItem extends Component {
    private final String label;
    private final String text;
    private final int maxSize;
    private final int constraints;
    private TextField textField;
    private Label labelActor;

    public TextItem(String label, String text, int maxSize, int constraints) {
        this.label = label;
        this.text = text;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public String getLabel() {
        return label;
    }

    /**
     * What was typed once the field is on a Form, the initial text before that.
     */
    public String getString() {
        return textField != null ? textField.getText() : text;
    }

    public int getConstraints() {
        return constraints;
    }

    void setTextField(TextField textField) {
        this.textField = textField;
        textField.setMaxLength(maxSize);
    }

    void setLabelActor(Label labelActor) {
        this.labelActor = labelActor;
    }
}
