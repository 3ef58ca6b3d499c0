package javax.microedition.lcdui;

import app.render.Resources;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices shown as check boxes on a Form. EXCLUSIVE (1) lets one box be checked at a
 * time, MULTIPLE (2) any number.
 */
public class ChoiceGroup extends Component {
    public static final int EXCLUSIVE = 1, MULTIPLE = 2;

    private final String label;
    private final int type;
    private final String[] elements;
    private List<CheckBox> checkBoxes;

    public ChoiceGroup(String label, int type, String[] elements) {
        this.label = label;
        this.type = type;
        this.elements = elements;
    }

    /**
     * Built on first use, on the render thread (Displayable.append), with the skin's style.
     */
    List<CheckBox> getCheckBoxes() {
        if (checkBoxes == null) {
            checkBoxes = new ArrayList<CheckBox>();
            ButtonGroup<CheckBox> group = new ButtonGroup<CheckBox>();
            for (String element : elements) {
                CheckBox box = new CheckBox(element, Resources.getInstance().getSkin());
                checkBoxes.add(box);
                if (type == EXCLUSIVE) {
                    group.add(box);
                }
            }
        }
        return checkBoxes;
    }
}
