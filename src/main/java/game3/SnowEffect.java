/*
 * Particle weather effect kept in parallel arrays. init sizes and seeds them, update moves every
 * particle and respawns any that leave the area, and the three draw methods render subsets by kind
 * and mode. In mode 0 horizontal motion follows GameplayScreen.aimDegrees divided by 16; in mode 1
 * it is a fixed wind step in the sign of aimDegrees. init must run before update or any draw,
 * because they read the arrays and count.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {
    private static Image snowImage;
    /**
     * Parallel arrays indexed by particle, each count long after init.
     */
    private int[] xs;
    private int[] ys;
    /**
     * Horizontal step added to x on each update, recomputed each update from aimDegrees.
     */
    private int[] speeds;
    /**
     * Vertical step added to y on each update.
     */
    private int[] drifts;
    /**
     * Set to 1 to 3 by init; kind 2 is drawn by drawLarge and every other kind by drawMedium.
     */
    private int[] kinds;
    private int count;
    private int mode;
    private boolean[] flags;
    /**
     * Subtracted from the lowest spawn y in init.
     */
    public int yOffset = 0;
    /**
     * In mode 1 these bound the particle count, not a speed.
     */
    public int minSpeed = 99;
    public int maxSpeed = 100;
    /**
     * Bounds of each particle's fall step in mode 1.
     */
    public int minDrift = 15;
    public int maxDrift = 20;
    /**
     * Horizontal step in mode 1 whenever aimDegrees is nonzero.
     */
    public int windSpeed = 7;

    public final void update() {
        for (int index = 0; index < this.count; ++index) {
            this.ys[index] += this.drifts[index];
            // In mode 0, speed = aimDegrees >> 4; for example, 40 gives 2 and −40 gives −3,
            // because the shift rounds down.
            if (this.mode == 0) {
                this.speeds[index] = GameplayScreen.aimDegrees >> 4;
            }

            // In mode 1, speed is 1 when aimDegrees is 0, and otherwise windSpeed with the sign of
            // aimDegrees.
            if (this.mode == 1) {
                int speed;
                if (GameplayScreen.aimDegrees == 0) {
                    speed = 1;
                } else if (GameplayScreen.aimDegrees > 0) {
                    speed = this.windSpeed;
                } else {
                    speed = -this.windSpeed;
                }

                this.speeds[index] = speed;
            }

                this.xs[index] += this.speeds[index];
                // Particles within y −200 to bottomY + 40 and x −10 to MenuScreen.limit keep
                // moving without respawn.
                if (this.ys[index] >= -200 && this.ys[index] <= Background.bottomY + 40 && this.xs[index] <= MenuScreen.limit && this.xs[index] >= -10) {
                    continue;
                }

                // Only particles that fell past the bottom create a type-6 Effect where they left;
                // those leaving sideways or above just respawn.
                if (this.ys[index] > Background.bottomY + 40) {
                    new Effect(this.xs[index], this.ys[index], (byte)6);
                }

                // Respawns anywhere from y −100 to bottomY + 40, not only at the top.
                this.xs[index] = GameUtil.randomRange(-10, MenuScreen.limit);
                this.ys[index] = GameUtil.randomRange(-100, Background.bottomY + 40);
        }

    }

    /**
     * Only modes 0 and 1 set count: mode 0 picks 150 to 200 particles and mode 1 picks minSpeed to
     * maxSpeed. Any other mode keeps the previous count.
     */
    public final void init(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            this.count = GameUtil.randomRange(150, 200);
        }

        if (this.mode == 1) {
            this.count = GameUtil.randomRange(this.minSpeed, this.maxSpeed);
        }

        // The image is static and shared; a failed load leaves it null, and the next init tries
        // again.
        if (snowImage == null) {
            try {
                snowImage = Image.createImage("/tuyet.png");
            } catch (Exception e) {
            }
        }

        // The arrays are reallocated on every init, which discards the earlier particles.
        this.xs = new int[this.count];
        this.ys = new int[this.count];
        this.speeds = new int[this.count];
        this.drifts = new int[this.count];
        this.kinds = new int[this.count];
        this.flags = new boolean[this.count];

        for (int index = 0; index < this.count; ++index) {
            this.xs[index] = GameUtil.randomRange(-10, MenuScreen.limit);
            // Initial y tops out at MenuScreen.maxDepth minus yOffset, while respawns use
            // Background.bottomY + 40.
            this.ys[index] = GameUtil.randomRange(-100, MenuScreen.maxDepth - this.yOffset);
            // Horizontal speed stays 0 until the first update sets it.
            this.speeds[index] = 0;
            if (this.mode == 0) {
                // Mode 0 falls 1 to 3 pixels per update; mode 1 uses minDrift to maxDrift, 15 to
                // 20 by default.
                this.drifts[index] = GameUtil.randomRange(1, 3);
            }

            if (this.mode == 1) {
                this.drifts[index] = GameUtil.randomRange(this.minDrift, this.maxDrift);
            }

            this.kinds[index] = GameUtil.randomRange(1, 3);
            // Only even-indexed particles of kind 2 get the flag.
            if (this.kinds[index] == 2 && index % 2 == 0) {
                this.flags[index] = true;
            }
        }

    }

    /**
     * Draws only kind-2 particles. Mode 0 draws them as the snow image. Mode 1 draws two lines
     * reaching 4 pixels down, slanted 4 and 3 pixels toward the wind, or one line slanted 1 pixel
     * when aimDegrees is 0.
     */
    public final void drawLarge(Graphics graphics) {
        for (int index = 0; index < this.count; ++index) {
            if (this.kinds[index] == 2) {
                if (this.mode == 0) {
                    graphics.drawImage(snowImage, this.xs[index], this.ys[index], 0);
                }

                if (this.mode == 1) {
                    graphics.setColor(15987699);
                    int strength = Math.abs(GameplayScreen.aimDegrees);
                    int direction = GameplayScreen.aimDegrees;
                    if (strength == 0) {
                        graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + 1, this.ys[index] + 4);
                    }

                    if (strength > 0) {
                        graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + (direction > 0 ? 4 : -4), this.ys[index] + 4);
                        graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + (direction > 0 ? 3 : -3), this.ys[index] + 4);
                    }
                }
            }
        }

    }

    /**
     * In mode 1 this draws every particle, whatever its kind, as a 2-pixel streak slanted 2 pixels
     * toward the wind; in mode 0 it draws nothing.
     */
    public final void drawSmall(Graphics graphics) {
        for (int index = 0; index < this.count; ++index) {
            if (this.mode == 1) {
                graphics.setColor(10921638);
                int strength = Math.abs(GameplayScreen.aimDegrees);
                int direction = GameplayScreen.aimDegrees;
                if (strength == 0) {
                    graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + 1, this.ys[index] + 2);
                }

                if (strength > 0) {
                    graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + (direction > 0 ? 2 : -2), this.ys[index] + 2);
                }
            }
        }

    }

    /**
     * Draws particles of any kind except 2. Mode 0 draws them as 2×2 squares in the color set
     * here. Mode 1 draws short streaks, setting a second color inside the loop.
     */
    public final void drawMedium(Graphics graphics) {
        graphics.setColor(10742731);

        for (int index = 0; index < this.count; ++index) {
            if (this.kinds[index] != 2) {
                if (this.mode == 0) {
                    graphics.fillRect(this.xs[index], this.ys[index], 2, 2);
                }

                if (this.mode == 1) {
                    graphics.setColor(11908790);
                    int strength = Math.abs(GameplayScreen.aimDegrees);
                    int direction = GameplayScreen.aimDegrees;
                    if (strength == 0) {
                        graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + 1, this.ys[index] + 2);
                    }

                    if (strength > 0) {
                        graphics.drawLine(this.xs[index], this.ys[index], this.xs[index] + (direction > 0 ? 2 : -2), this.ys[index] + 2);
                    }
                }
            }
        }

    }
}
