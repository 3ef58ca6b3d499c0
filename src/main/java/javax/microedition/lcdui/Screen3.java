package javax.microedition.lcdui;

public abstract class Screen3 extends Displayable {    

    /**
     * Always passes null to Displayable, and subclasses cannot supply that argument.
     */
    protected Screen3() {
        super(null);
    }

}
