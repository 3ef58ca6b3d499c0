/*
 * Moves unspent points from myInfo.deadline into the stat selected in the stat panel, taking the
 * amount from the shared input dialog. Empty text moves one point. Otherwise the parsed number
 * moves only if it lies between 0 and the points left. Each move raises the stat's points and cost
 * by the same amount and flags the stat dirty.
 */
package game0;

/**
 * Decide how many points to add to the selected stat based on user input
 */
final class StatPointInputAction implements Action {
    private GameScreen2 statPanel;

    StatPointInputAction(GameScreen2 statPanel) {
        this.statPanel = statPanel;
    }

    @Override
    public void run() {
        try {
            if (GameCanvas.fromInput.list.getText() != null) {
                if (GameCanvas.fromInput.list.getText().equals("")) {
                    // Empty input -> add 1 point
                    PlayerData player = TerrainMidlet.myInfo;
                    // With no points left, empty input changes nothing.
                    if (player.deadline > 0L) {
                        ++this.statPanel.statPoints[this.statPanel.selectedStat];
                        --player.deadline;
                        ++this.statPanel.statCosts[this.statPanel.selectedStat];
                        this.statPanel.dirtyFlags[this.statPanel.selectedStat] = 1;
                    }
                    if (player.deadline == 0L) {
                        // Clear reset flags for all stats
                        for (int i = 0; i < 5; ++i) {
                            this.statPanel.states[i] = 0;
                        }
                    }
                } else {
                    // For example, with 5 points left, input "3" gives the stat 3 and leaves 2,
                    // while "7" or "-1" changes nothing. Text that is not a valid short throws and
                    // is caught below, leaving every value unchanged.
                    short pointsToAdd = Short.parseShort(GameCanvas.fromInput.list.getText());
                    PlayerData player = TerrainMidlet.myInfo;
                    if (pointsToAdd >= 0 && player.deadline >= pointsToAdd) {
                        this.statPanel.statPoints[this.statPanel.selectedStat] += pointsToAdd;
                        player.deadline -= pointsToAdd;
                        this.statPanel.statCosts[this.statPanel.selectedStat] += pointsToAdd;
                        this.statPanel.dirtyFlags[this.statPanel.selectedStat] = 1;
                    }
                    if (player.deadline == 0L) {
                        // Clear reset flags for all stats
                        for (int i = 0; i < 5; ++i) {
                            this.statPanel.states[i] = 0;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
