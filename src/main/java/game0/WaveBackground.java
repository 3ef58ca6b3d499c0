/*
 * Draws a vertical column of cloud sprites rising from the bottom of the view, each cycling
 * through frames 0, 1 and 2 on every second tick. The starting frames are staggered by index, and
 * the column removes itself from EffectManager.waves once lifetime falls below 0.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaveBackground {
    private TiledImage sprite;

    private int spacing = 20;

    private int count;

    private int[] frames;

    private int baseX;

    public static Image cloudImage;
    public int lifetime;

    public WaveBackground(int magnitude) {
        this.baseX = -10 + magnitude;
        this.lifetime = 3;
        // Enough sprites to cover the screen plus two, so a 320-pixel screen gives 18.
        this.count = (GameCanvas.screenHeight / this.spacing) + 2;
        this.frames = new int[this.count];
        this.sprite = new TiledImage(cloudImage, 40, 32);
        for (int i = 0; i < this.count; i++) {
            this.frames[i] = i % 3;
        }
    }

    public final void update() {
        if (this.lifetime < 0) {
            EffectManager.waves.removeElement(this);
        }
        if (GameCanvas.gameTick % 2 == 0) {
            for (int i = 0; i < this.count; i++) {
                this.frames[i] = this.frames[i] + 1;
                if (this.frames[i] > 2) {
                    this.frames[i] = 0;
                }
            }
        }
    }

    public final void draw(Graphics g) {
        if (this.sprite != null) {
            for (int i = 0; i < this.count; i++) {
                // Sprite i sits 20*i pixels above the bottom edge of the view and follows cameraY.
                this.sprite.drawFrame(this.frames[i], this.baseX, (GameCanvas.screenHeight + GameState.cameraY) - (this.spacing * i), 0, 3, g);
            }
        }
    }
}
