package game0;

/**
 * OK of the text input for a listed player: sends the text to that player.
 */
final class ItemNameConfirmAction implements Action {
    private final ItemNameInputAction owner;

    ItemNameConfirmAction(ItemNameInputAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String text = GameCanvas.fromInput.list.getText();
        if (text == null || text.equals("")) {
            return;
        }
        ItemListScreen list = this.owner.screen;
        PlayerData player = (PlayerData) list.items.elementAt(list.selectedIndex);
        GameCanvas.clean();
        ChatManager.getInstance().sendPrivateMessage(player.activeLevel, text);
        GameCanvas.sendDialog(Strings.requestSentText());
    }
}
