/*
 * Puts an ItemListMenu into its dialog state with repeatCount 1. It clears the stack settings of
 * every visible item and picks the left command from which ids the current item holds.
 */
package game1;

final class BattleStartAction implements Action {
    private ItemListMenu battle;
    private final MenuItem optionA;
    private final MenuItem optionB;
    private final MenuItem optionC;

    BattleStartAction(ItemListMenu battle, MenuItem optionA, MenuItem optionB, MenuItem optionC) {
        this.battle = battle;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
    }

    @Override
    public final void run() {
        execute();
    }

    public final void execute() {
        ItemListMenu battle = this.battle;
        battle.inDialog = true;
        battle.repeatCount = 1;
        for (int index = 0; index < this.battle.visibleItems.size(); ++index) {
            ((ItemStats)this.battle.visibleItems.elementAt(index)).maxStack = 0;
            ((ItemStats)this.battle.visibleItems.elementAt(index)).stackable = false;
        }
        ItemStats item = battle.currentItem;
        // If both ids are set the left command is optionA, and if only primaryId is set it is
        // optionB. A primaryId of -1 always gives optionC.
        battle.leftCommand = item.primaryId != -1 && item.secondaryId != -1 ? this.optionA : (item.secondaryId == -1 && item.primaryId != -1 ? this.optionB : this.optionC);
        battle.rightCommand = null;
    }
}
