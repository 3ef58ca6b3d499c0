package app.widgets;

/**
 * Called when a button is pressed, with the button's id.
 */
public interface ButtonListener {
    void onPress(int id);
}
