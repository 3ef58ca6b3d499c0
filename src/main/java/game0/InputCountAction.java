package game0;

class InputCountAction implements Action {

    private QuestScreen screen;
    private int value;

    public InputCountAction(QuestScreen screen, int value) {
        this.screen = screen;
        this.value = value;
    }

    /**
     * Stores value and sets quantity before opening the input box, which is prefilled with 1.
     * OK runs SetBetAction, cancel runs CleanScreenAction, and input is routed to fromInput.
     */
    @Override
    public void run() {
        screen.currency = value;
        screen.quantity = 1;
        GameCanvas.fromInput.open("Nhập Số Lượng", new SetBetAction(screen), new CleanScreenAction(), 1);
        GameCanvas.fromInput.list.setText(1 + "");
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
