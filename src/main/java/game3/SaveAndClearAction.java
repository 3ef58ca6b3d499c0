/*
 * Saves the sprites, then clears the canvas.
 */
package game3;

final class SaveAndClearAction implements Action {
    private Sprites sprites;

    SaveAndClearAction(Sprites sprites) {
        this.sprites = sprites;
    }

    @Override
    public final void run() {
        this.sprites.save();
        GameCanvas.clean();
    }
}
