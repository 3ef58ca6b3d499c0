package javax.microedition.lcdui;

/**
 * A Screen shown over the current one: Display adds its stage to the input chain instead of
 * replacing the chain.
 */
public class Alert extends Screen {

    public Alert(String title) {
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public void paint(Graphics g) {
        paint();
    }
}
