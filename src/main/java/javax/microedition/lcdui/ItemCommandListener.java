package javax.microedition.lcdui;

/**
 * Told when a command of a form item is used.
 */
public interface ItemCommandListener {
    void commandAction(Command command, Component item);
}
