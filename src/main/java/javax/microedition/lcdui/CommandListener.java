package javax.microedition.lcdui;

/**
 * Told when a command button of a Displayable (or the text dialog of a TextBox) is used.
 */
public interface CommandListener {
    void commandAction(Command command, Displayable displayable);
}
