package game0;

final class ConfirmUpgradeAction implements Action {
    @Override
    public final void run() {
        if (TerrainMidlet.myInfo.gold >= UpgradeScreen.upgradeLevels[UpgradeScreen.selectedIndex]) {
            // The sent index is offset by pageSize: selectedIndex 7 with pageSize 5 sends 2. upgradeLevels
            // uses the unshifted index.
            ChatManager.getInstance().sendUpgrade((byte) (UpgradeScreen.selectedIndex - UpgradeScreen.pageSize),
                    (byte) 0);
            GameCanvas.sendDialog(Strings.upgradeSentMessage());
        } else {
            GameCanvas.sendDialog(Strings.notEnoughGoldMessage());
        }
    }
}
