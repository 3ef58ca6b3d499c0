package game0;

/**
 * Pay-with-xu entry for a character not yet owned: asks, and ConfirmUpgradeAction buys it.
 */
final class SelectSlotAction implements Action {
    @Override
    public final void run() {
        int index = UpgradeScreen.selectedIndex;
        GameCanvas.sendYesNo(Strings.confirmPrefix() + " " + BattleLobby.classNames[index] + " "
                + UpgradeScreen.upgradeLevels[index] + Strings.levelSuffix() + "?", new ConfirmUpgradeAction());
    }
}
