package game0;

import java.util.Vector;

final class ShowOptionsAction implements Action {
    final ItemListPanel owner;

	private final MenuItem2 primary;
    private final MenuItem2 secondary;

	ShowOptionsAction(final ItemListPanel itemListPanel, final MenuItem2 cmd, final MenuItem2 cmd1) {
		owner = itemListPanel;
        primary = cmd;
        secondary = cmd1;
	}

	@Override
	public final void run() {
        final Vector commands = new Vector();
        // The submenu entry appears only for names starting with the prefix. When present, it is
        // listed first.
        if (owner.getSelectedItem().name.startsWith(Strings.namePrefix())) {
            commands.addElement(new MenuItem2(Strings.subMenuText(), new SubMenuAction(this)));
        }
        commands.addElement(primary);
        commands.addElement(secondary);
        
        GameCanvas.scrollList.open(commands, 0);
    }
}
