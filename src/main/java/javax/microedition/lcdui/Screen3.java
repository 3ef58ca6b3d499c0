package javax.microedition.lcdui;

public abstract class Screen3 extends Screen2 {    

    /**
     * Always passes null to Screen2, and subclasses cannot supply that argument.
     */
    protected Screen3() {
        super(null);
    }

}
