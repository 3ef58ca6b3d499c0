/*
 * Stores an amount for an ItemListScreen5. When run, it writes the amount to filterValue, sets
 * sortOrder to 1, opens the shared text input prefilled with 1 with SetBetAction and
 * CleanScreenAction, and makes it the active input.
 */
package game3;

/**
 * Implement Action command
 */
class QuantityPrompt implements Action {
  
  private ItemListScreen5 owner;
  private int amount;
  
  public QuantityPrompt(ItemListScreen5 o, int n) {
    owner = o;
    amount = n;
  }
  
  @Override
  public void run() {
    ItemListScreen5 menu = owner;
    menu.filterValue = amount;
    menu.sortOrder = 1;
    GameCanvas.fromInput.open(
        "Nh\u1eadp S\u1ed1 L\u01b0\u1ee3ng",
        new SetBetAction(menu), new CleanScreenAction(),
        1);
    GameCanvas.fromInput.textField.setText("1"); //nh\u1eadp s\u1ed1
    GameCanvas.inputSystem = GameCanvas.fromInput;
  }
  
}
