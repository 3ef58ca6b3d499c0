/*
 * Spends free stat points on the selected entry of a Sprites tab, taking the amount from the
 * shared input dialog GameCanvas.fromInput. Each spend raises points and pointTotals at the
 * selected index, marks that index in changed, and lowers TerrainMidlet.myInfo.freePoints by the
 * same amount. Once freePoints reaches zero, the canAdd flags are cleared.
 */
package game2;

final class AddPointsAction implements Action {
    private Sprites target;

    AddPointsAction(Sprites tab) {
        this.target = tab;
    }

    @Override
    public void run() {
        try {
            // A null text does nothing at all.
            if (GameCanvas.fromInput.inputField.getText() != null) {
                // Empty text spends one point: with 3 free, points and pointTotals at the selected
                // index each grow by 1 and 2 points remain.
                if (GameCanvas.fromInput.inputField.getText().equals("")) {
                    if (TerrainMidlet.myInfo.freePoints > 0) {
                        Sprites sprites = this.target;
                        short[] points = sprites.points;
                        int i = sprites.selected;
                        points[i] = (short) (points[i] + 1);
                        TerrainMidlet.myInfo.freePoints--;
                        long[] totals = this.target.pointTotals;
                        int sel = this.target.selected;
                        totals[sel] = totals[sel] + 1;
                        this.target.changed[this.target.selected] = 1;
                    }
                    // This check runs even when nothing was spent, so the first five canAdd
                    // entries are zeroed whenever no free points remain.
                    if (TerrainMidlet.myInfo.freePoints == 0) {
                        for (int k = 0; k < 5; k++) {
                            this.target.canAdd[k] = 0;
                        }
                    }
                } else {
                    // Text that Short.parseShort rejects, such as "abc" or "40000", throws
                    // NumberFormatException, which is caught below, so nothing is spent.
                    short amount = Short.parseShort(GameCanvas.fromInput.inputField.getText());
                    // Zero, negative and unaffordable amounts are ignored: with 10 free, "12"
                    // changes nothing and "4" leaves 6.
                    if (amount > 0 && TerrainMidlet.myInfo.freePoints >= ((long) amount)) {
                        Sprites tab = this.target;
                        short[] points = tab.points;
                        int idx = tab.selected;
                        points[idx] = (short) (points[idx] + amount);
                        TerrainMidlet.myInfo.freePoints -= (long) amount;
                        long[] totals = this.target.pointTotals;
                        int sel = this.target.selected;
                        totals[sel] = totals[sel] + ((long) amount);
                        this.target.changed[this.target.selected] = 1;
                    }
                    if (TerrainMidlet.myInfo.freePoints == 0) {
                        for (int k = 0; k < 5; k++) {
                            this.target.canAdd[k] = 0;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
