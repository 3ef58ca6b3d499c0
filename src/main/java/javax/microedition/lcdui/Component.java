package javax.microedition.lcdui;

public abstract class Component {

    Screen parent;

    private boolean attached;


    void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Sets the parent component.
     * @param parent the parent
     */
    void setParent(Screen parent) {
        this.parent = parent;
        // Clearing the parent also marks this component detached. Setting one leaves the attached
        // flag unchanged.
        if (parent == null) {
            setAttached(false);
        }
    }


    /**
     * The Form this item was appended to.
     */
    void setOwner(Form owner) {
        setParent(owner);
    }

}
