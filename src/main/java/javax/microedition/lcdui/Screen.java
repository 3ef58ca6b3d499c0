package javax.microedition.lcdui;

public abstract class Screen extends Displayable {    

    /**
     * Always passes null to Displayable, and subclasses cannot supply that argument.
     */
    protected Screen() {
        super(null);
    }

}
