package game0;

/**
 * Yes of the second-currency payment question (ShowRulesAction): buys the character with it.
 */
final class RulesDialog implements Action {
    @Override
    public final void run() {
        int index = UpgradeScreen.selectedIndex;
        // The second currency pays the slot's second price; the index is sent relative to
        // pageSize, as ConfirmUpgradeAction sends it.
        if (TerrainMidlet.myInfo.cost >= UpgradeScreen.upgradeCosts[index]) {
            ChatManager.getInstance().sendUpgrade((byte) (index - UpgradeScreen.pageSize), (byte) 1);
            GameCanvas.sendDialog(Strings.upgradeSentMessage());
        } else {
            GameCanvas.sendDialog(Strings.notEnoughGoldMessage());
        }
    }
}
