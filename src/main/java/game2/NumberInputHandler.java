/*
 * Stores the chosen item index and first index on the item menu, then opens the quantity input
 * prefilled with "1", whose confirmation runs `BetAction` on that screen.
 */
package game2;

class NumberInputHandler implements Action
{private ItemMenuScreen screen;
    private int index;

    public NumberInputHandler(ItemMenuScreen nShop, int unitType)
    {
        this.screen = nShop;
        this.index = unitType;
    }

    @Override
    public void run()
    {
        this.screen.noSelection = this.index;
        this.screen.firstIndex = 1;
        GameCanvas.fromInput.show("Nhập Số Lượng", new BetAction(this.screen), new ClearCanvasAction2(), 1);
        GameCanvas.fromInput.textField.setText("1");
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
