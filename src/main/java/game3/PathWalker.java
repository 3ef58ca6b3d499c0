/*
 * Represents a walker at grid cell (col, row). Each call to advance handles a pending removal,
 * checks pending support, and carries out a stalled fall. The static arrays labels, paths and
 * levels are parallel lists read by index in LevelSelectAction.
 */
package game3;

public final class PathWalker {
    public int slot;
    public int col;
    public int row;
    public boolean pendingRemoval;
    public boolean checkPending;
    private boolean stalled;
    private int stallCount;

    public final void advance() {
        if(pendingRemoval) {
            // On removal, sets the state to 2, spawns seven effects at the ring positions, and
            // removes this walker from the entity list.
            Config.state = 2;
            int[][] ringPos = GameplayScreen.computeRingPositions(col, row);
            for(int r = 0; r < 7; r++) {
                new Effect(ringPos[0][r], ringPos[1][r], (byte) 7);
            }
            GameplayScreen.entities.removeElement(this);
        }

        if(checkPending) {
            stalled = true;
            // Checks the 14 columns from col - 7 to col + 6 in the current row. The walker is
            // stalled only when none of them is blocked.
            for (int dx = 0; dx < 14; dx++) {
                if(TileMap.isBlocked(col - 7 + dx, row))
                {
                    stalled = false;
                    stallCount = 0;
                    break;
                }
            }
            checkPending = false;
        }

        if(stalled)
        {
            int prevCol = col;
            int prevRow = row;
            row++;
            // The fall speeds up because stallCount grows. Starting from row 10, the walker moves
            // to 11, then 13, then 16.
            row+=stallCount++;
            for (int dx = 0; dx < 14; dx++) {
                if(TileMap.isBlocked(col - 7 + dx, row))
				{
					stalled = false;
					stallCount = 0;
					// When a blocked column is reached, row is set from the line-hit result
					// between the old and new positions, if that result is not null.
					int pos[] = Bullet.findLineHit(prevCol, prevRow, col, row);
					if(pos != null)
						row = pos[1];
					return;
					
                }
            }
        }
    }

    public PathWalker(int pathID, int col, int row) {
        this.slot = pathID;
        this.col = col;
        this.row = row;
        new Effect(col, row, (byte) 1);
    }
	
	public static String labels[];
	public static String paths[];
	public static short[] levels;
}
