/*
 * Spends coins on the stat at sprites.selectedIndex, using the text in the shared input dialog. A
 * number adds that many points, and empty text adds one point. Each spend raises upgradeCounts and
 * upgradeCosts, marks the stat dirty and deducts the same number of coins. Text that does not
 * parse as a short is printed and ignored.
 */
package game3;

final class StatUpgradeListener implements Action {
   private Sprites sprites;

   StatUpgradeListener(Sprites sprites) {
      this.sprites = sprites;
   }

   @Override
   public void run() {
      try {
         if (GameCanvas.fromInput.captchaInputField.getText() != null) {
            if (GameCanvas.fromInput.captchaInputField.getText().length() > 0) {
               short amount = Short.parseShort(GameCanvas.fromInput.captchaInputField.getText());
               // A negative amount, or one above the coin balance, changes nothing. For example, 3
               // with 5 coins adds 3 points and leaves 2 coins.
               if (amount >= 0 && TerrainMidlet.myInfo.coins >= (long)amount) {
                  this.sprites.upgradeCounts[this.sprites.selectedIndex] += amount;
                  TerrainMidlet.myInfo.coins -= (long)amount;
                  this.sprites.upgradeCosts[this.sprites.selectedIndex] += (long)amount;
                  this.sprites.dirty[this.sprites.selectedIndex] = 1;
               }

               // Once coins reach zero, all five levels entries are reset to 0, even when nothing
               // was spent.
               if (TerrainMidlet.myInfo.coins == 0L) {
                  for(int i = 0; i < 5; ++i) {
                     this.sprites.levels[i] = 0;
                  }
               }
            } else {
               // Empty input spends a single coin, and only when one remains.
               if (TerrainMidlet.myInfo.coins > 0L) {
                  ++this.sprites.upgradeCounts[this.sprites.selectedIndex];
                  TerrainMidlet.myInfo.coins -= 1L;
                  this.sprites.upgradeCosts[this.sprites.selectedIndex] += 1L;
                  this.sprites.dirty[this.sprites.selectedIndex] = 1;
               }

               if (TerrainMidlet.myInfo.coins == 0L) {
                  for(int i = 0; i < 5; ++i) {
                     this.sprites.levels[i] = 0;
                  }
               }
            }
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }
}
