/*
 * Back command for a grid menu: with input locked it shows the return screen (or the scrollable
 * menu), else sends network command -2.
 */
package game4;

final class BackAction implements Callback {
    private GridMenuScreen owner;

    BackAction(GridMenuScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
       if(owner.inputLocked) {
            BaseScreen s = owner.returnScreen;
            if (s != null) s.show();
            else ScrollableMenu.instance.show();
        } else {
           Network.getInstance().sendCommand((byte)-2);
       }
    }
}
