package game0;

/**
 * "Set frame 2" in the battle's V9 menu: asks for the aiming speed level 1..10
 * (TerrainMidlet.angleSpeed); OK stores it as the options screen does (RMS "anglespeed").
 */
final class FrameItemMenu implements Action {
    private final boolean confirm;

    FrameItemMenu() {
        this(false);
    }

    private FrameItemMenu(boolean confirm) {
        this.confirm = confirm;
    }

    @Override
    public final void run() {
        if (!this.confirm) {
            GameCanvas.fromInput.open("CÀI FRAME 2 (1-10)", new FrameItemMenu(true), new ClearInputAction(), 1);
            GameCanvas.fromInput.list.setText(String.valueOf(TerrainMidlet.angleSpeed));
            GameCanvas.inputSystem = GameCanvas.fromInput;
            return;
        }
        int value;
        try {
            value = Integer.parseInt(GameCanvas.fromInput.list.getText());
        } catch (Exception e) {
            return;
        }
        TerrainMidlet.angleSpeed = TerrainMidlet.angleSpeedLevel(value);
        GameUtil.saveByte("anglespeed", TerrainMidlet.angleSpeed);
        GameCanvas.clean();
    }
}
