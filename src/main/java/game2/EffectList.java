/*
 * Keeps active Geometry effects in one Vector and updates and paints them in insertion order. The
 * add methods cap the list size by effect type and BattleScreen.gameMode, so most new effects are
 * dropped once the list is full.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class EffectList {
    private Vector effects = new Vector();

    public final void updateEffects() {
        // The size is re-read on every pass, so effects appended during an update are also updated
        // in the same pass.
        for (int i = 0; effects.size() > i; i++) {
            ((Geometry) this.effects.elementAt(i)).update();
        }
    }

    public final void addEffect(int posX, int posY, byte effectType) {
        // Types 7, 13, 19 and 21 use a mode-dependent cap: 0 in mode 2 (never added), 20 in mode 1
        // and 300 otherwise. Every other type caps at 30. For example, in mode 1 with 25 effects,
        // type 7 is refused but type 3 is still added.
        int p = BattleScreen.gameMode == 2 ? 0 : (BattleScreen.gameMode != 1 ? 300 : 20);
        if (this.effects.size() < ((effectType == 7 || effectType == 13 || effectType == 19 || effectType == 21) ? p : 30)) {
            // Type 4 is added only when MathUtil.randomInt(2) returns 0.
            if (effectType != 4) {
                this.effects.addElement(new Geometry(posX, posY, effectType));
            } else if (MathUtil.randomInt(2) == 0) {
                this.effects.addElement(new Geometry(posX, posY, effectType));
            }
        }
    }

    public final void addTimedEffect(int param, int currentFrame, int maxFrame, int startFrame, byte effectType) {
        // The cap is 20 in mode 1, 10 in mode 2 and 100 otherwise; type 10 bypasses it.
        int g = BattleScreen.gameMode == 1 ? 20 : (BattleScreen.gameMode == 2 ? 10 : 100);
        if (effectType == 10) {
            this.effects.addElement(new Geometry(param, currentFrame, maxFrame, startFrame, effectType));
        } else if (effectType == 6 || effectType == 8 || effectType == 9 || effectType == 12) {
            if (this.effects.size() < g) {
                this.effects.addElement(new Geometry(param, currentFrame, maxFrame, startFrame, effectType));
            }
        } else if (this.effects.size() < g) {
            this.effects.addElement(new Geometry(param, currentFrame, maxFrame, startFrame, effectType));
        }
    }

    /**
     * Adds the effect without any cap.
     */
    public final void addEffectAt(int frameExtra, int maxFrame, int currentFrame, int username, int effectType) {
        this.effects.addElement(new Geometry(frameExtra, maxFrame, currentFrame, username, effectType));
    }

    public final void removeEffect(Geometry effect) {
        this.effects.removeElement(effect);
    }

    public final void drawEffects(q g) {
        for (int i = 0; this.effects.size() > i; i++) {
            ((Geometry) this.effects.elementAt(i)).paint(g);
        }
    }
}
