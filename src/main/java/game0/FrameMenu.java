package game0;

/**
 * "Set frame count" in the battle's V9 menu: asks for the game speed 1..10 (the loop's frame
 * rate, TerrainMidlet.speed); OK stores it as the options screen does (RMS "speed").
 */
final class FrameMenu implements Action {
    private final boolean confirm;

    FrameMenu() {
        this(false);
    }

    private FrameMenu(boolean confirm) {
        this.confirm = confirm;
    }

    @Override
    public final void run() {
        if (!this.confirm) {
            GameCanvas.fromInput.open("CÀI SỐ FRAME (1-10)", new FrameMenu(true), new ClearInputAction(), 1);
            GameCanvas.fromInput.list.setText(String.valueOf(TerrainMidlet.speed));
            GameCanvas.inputSystem = GameCanvas.fromInput;
            return;
        }
        int value;
        try {
            value = Integer.parseInt(GameCanvas.fromInput.list.getText());
        } catch (Exception e) {
            return;
        }
        if (value < 1) {
            value = 1;
        }
        if (value > 10) {
            value = 10;
        }
        TerrainMidlet.speed = value;
        GameUtil.saveByte("speed", value);
        GameCanvas.clean();
    }
}
