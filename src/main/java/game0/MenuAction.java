package game0;

import java.util.Vector;

/**
 * A "Menu" soft key that opens a popup. On the login screen it offers login, remember and quit;
 * on the level list it offers the two buy entries it was given.
 */
final class MenuAction implements Action {
    private LoginScreen login;
    private MenuItem2 first;
    private MenuItem2 second;

    MenuAction(LoginScreen login) {
        this.login = login;
    }

    MenuAction(MenuItem2 first, MenuItem2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        if (this.login != null) {
            items.addElement(this.login.loginItem);
            items.addElement(new MenuItem2(Strings.rememberLabel(), new RememberAction(this.login)));
            items.addElement(new MenuItem2(Strings.exitLabel(), new QuitAction()));
        } else {
            items.addElement(this.first);
            items.addElement(this.second);
        }
        GameCanvas.scrollList.open(items, 0);
    }
}
