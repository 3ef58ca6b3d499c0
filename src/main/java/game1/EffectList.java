/*
 * Holds the live map effects in a Vector and updates and paints each one in order. The add methods
 * cap the list size by effect type and GameScene.gameMode, and effects beyond the cap are dropped
 * silently. addEffectForced and type 10 bypass every cap.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectList {

    private Vector effects = new Vector();

    /** Phương thức update */
    public final void updateEffects() {
        // Size is re-read on each pass, so an effect added during an update is also updated in the
        // same frame.
        for (int i = 0; i < this.effects.size(); i++) {
            ((MapData) this.effects.elementAt(i)).update();
        }
    }

    public final void addEffect(int effectId, int duration, byte type) {
        byte mode = GameScene.gameMode;
        // For the capped types, mode 2 allows none (size < 0 never holds), mode 1 allows 20 and
        // any other mode allows 300.
        int specialLimit = mode == 2 ? 0 : mode == 1 ? 20 : 300;
        // Types 7, 13, 19 and 21 use the mode-dependent limit, all others 30
        int maxEffects = (type != 7 && type != 13 && type != 19 && type != 21) ? 30 : specialLimit;
        
        if (this.effects.size() < maxEffects) {
            if (type == 4) {
                // Type 4 effects are kept only when randomInt(2) returns 0, which thins them out
                // even below the cap.
                if (MathUtil.randomInt(2) == 0) {
                    this.effects.addElement(new MapData(effectId, duration, type));
                }
            } else {
                this.effects.addElement(new MapData(effectId, duration, type));
            }
        }
    }

    public final void addEffectWithSize(int effectId, int secondId, int param1, int param2, byte type) {
        // Here the cap is 100, or 20 in mode 1 and 10 in mode 2; only type 10 ignores it.
        int maxEffects = 100;
        if (GameScene.gameMode == 1) {
            maxEffects = 20;
        } else if (GameScene.gameMode == 2) {
            maxEffects = 10;
        }

        if (type == 10) {
            this.effects.addElement(new MapData(effectId, secondId, param1, param2, type));
        } else if (type == 6
                || type == 8
                || type == 9
                || type == 12) {
            if (this.effects.size() < maxEffects) {
                this.effects.addElement(new MapData(effectId, secondId, param1, param2, type));
            }
        } else {
            if (this.effects.size() < maxEffects) {
                this.effects.addElement(new MapData(effectId, secondId, param1, param2, type));
            }
        }
    }

    public final void addEffectForced(int effectId, int secondId, int param1, int param2, int type) {
        this.effects.addElement(new MapData(effectId, secondId, param1, param2, type));
    }

    public final void removeEffect(MapData effect) {
        this.effects.removeElement(effect);
    }

    /** Phương thức vẽ */
    public final void drawEffects(Graphics graphics) {
        for (int i = 0; i < this.effects.size(); i++) {
            ((MapData) this.effects.elementAt(i)).paint(graphics);
        }
    }
}
