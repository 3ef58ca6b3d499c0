package javax.microedition.lcdui;

/**
 * A Screen whose items (TextItem, ChoiceGroup, strings) are laid out in the stage's table.
 */
public class Form extends Screen {

    public Form(String title) {
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public void paint(Graphics g) {
        paint();
    }
}
