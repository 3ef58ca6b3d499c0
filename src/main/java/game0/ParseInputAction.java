/*
 * Reads an amount from the input field and ignores text that is not a number or is negative,
 * before GameCanvas.clean runs. An amount within the player's gold goes to ChatManager.update, and
 * every player's selected flag is then cleared.
 */
package game0;

final class ParseInputAction implements Action {

    private OpenInputAction owner;

    ParseInputAction(OpenInputAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int amount;
        try {
            amount = Integer.parseInt(GameCanvas.fromInput.list.getText());
            if (amount <= -1) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        GameCanvas.clean();
        // With 500 gold, an input of 600 shows the limit text followed by 500 and sends nothing.
        if (amount > TerrainMidlet.myInfo.gold) {
            GameCanvas.sendDialog(Strings.getAmountLimitText() + TerrainMidlet.myInfo.gold);
            return;
        }
        ChatManager.getInstance().update(amount);
        for (int i = 0; i < this.owner.panel.parent.owner.players.size(); i++) {
            ((PlayerData) this.owner.panel.parent.owner.players.elementAt(i)).selected = false;
        }
    }
}
