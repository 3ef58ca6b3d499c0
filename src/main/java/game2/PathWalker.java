/*
 * Moves a point downward in growing steps until SceneManager.hitTest reports a hit somewhere in
 * the 14 columns around posX. It then settles the point on the y that PathFinder.traceLine
 * returns. When exploding is set, advance also sets GameState.mode to 2, spawns seven burst
 * effects and removes the walker from BattleScreen.walkers. The static saved arrays are read by
 * position in SaveSelectionAction.
 */
package game2;

public final class PathWalker {
   private int stepCount;
   public boolean exploding;
   public boolean checking;
   private boolean blocked;
   public int kind;
   public int posX;
   public int posY;
   public static String[] savedKeys;
   public static String[] savedNames;
   public static short[] savedLevels;

   public PathWalker(int kind, int x, int y) {
      this.kind = kind;
      this.posX = x;
      this.posY = y;
      new Effect(x, y, (byte)1);
   }

   public final void advance() {
      if(this.exploding) {
         GameState.mode = 2;
         // Row 0 of the result holds x values and row 1 holds y values; seven points are read.
         int[][] points = BattleScreen.burstPoints(this.posX, this.posY);

         for(int i = 0; i < 7; ++i) {
            new Effect(points[0][i], points[1][i], (byte)7);
         }

         BattleScreen.walkers.removeElement(this);
      }

      // checking is handled once. blocked becomes true, which starts the fall, unless a hit is
      // already found under the point; a hit also resets stepCount.
      if(this.checking) {
         this.blocked = true;

         // any hit in the 14 columns around posX stops the fall
         for(int i = 0; i < 14; ++i) {
            BattleScreen battle = BattleScreen.instance;
            if(SceneManager.hitTest(this.posX - 7 + i, this.posY)) {
               this.blocked = false;
               this.stepCount = 0;
               break;
            }
         }

         this.checking = false;
      }

      if(this.blocked) {
         int startX = this.posX;
         int startY = this.posY;
         int y = this.posY;
         // each step moves further than the previous one
         int step = this.stepCount + 1;
         // Example: steps 1, 2 and 3 give total drops of 1, 3 and 6.
         this.stepCount = step;
         this.posY = y + step;

         for(int i = 0; i < 14; ++i) {
            BattleScreen battle = BattleScreen.instance;
            if(SceneManager.hitTest(this.posX - 7 + i, this.posY)) {
               this.blocked = false;
               this.stepCount = 0;
               // On a hit, posY takes the traced y when traceLine returns one; otherwise posY
               // stays at the stepped position.
               int[] hit = PathFinder.traceLine(startX, startY, this.posX, this.posY);
               if(hit != null) {
                  this.posY = hit[1];
                  return;
               }
               break;
            }
         }
      }

   }
}
