/*
 * Holds the effects currently on screen as Geometry objects in one Vector, which the owner updates
 * and draws once per call. The three add methods differ only in how they cap the list. addEffect
 * and addSpecialEffect compare the total count of all effects against a limit picked from
 * GameScreen.screenMode and the effect type. addEffectAt adds without any check.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Quản lý danh sách hiệu ứng đang hiển thị.
 */
public final class EffectList {
    private Vector effects = new Vector();

    /**
     * Update tất cả hiệu ứng.
     */
    public final void updateEffects() {
        int i = 0;
        // The size is re-read on every pass; an entry removed during the loop shifts later entries
        // down, so the one after it waits until the next call.
        while (i < this.effects.size()) {
            ((Geometry) this.effects.elementAt(i)).update();
            i++;
        }
    }

    /**
     * Thêm hiệu ứng tại vị trí (x, y).
     */
    public final void addEffect(int x, int y, byte type) {
        int maxEffects;
        byte screenMode = GameScreen.screenMode;
        byte MODE_LOW = 2;
        byte MODE_HIGH = 1;
        // Only types 7, 13, 19 and 21 use this mode-based cap. In mode 2 it is 0, so those types
        // are never added there.
        if (screenMode == MODE_LOW) {
            maxEffects = 0;
        } else if (screenMode == MODE_HIGH) {
            maxEffects = 20;
        } else {
            maxEffects = 300;
        }

        // For example, in mode 1 with 25 effects, type 7 sees limit 20 and is dropped, while type
        // 3 sees 30 and is added.
        int limit = (type == 7 || type == 13 || type == 19 || type == 21) ? maxEffects : 30;
        if (this.effects.size() < limit) {
            if (type == 4) {
                // Type 4 is kept only when randomInt(2) returns 0, which thins out how many are
                // added.
                if (GameUtil.randomInt(2) != 0) {
                    return;
                }
                this.effects.addElement(new Geometry(x, y, type));
            } else {
                this.effects.addElement(new Geometry(x, y, type));
            }
        }
    }

    /**
     * Thêm hiệu ứng đặc biệt.
     */
    public final void addSpecialEffect(int x, int y, int direction, int speed, byte type) {
        int maxEffects;
        byte screenMode = GameScreen.screenMode;
        if (screenMode == 1) {
            maxEffects = 20;
        } else if (screenMode == 2) {
            maxEffects = 10;
        } else {
            maxEffects = 100;
        }

        // Type 10 skips the cap and is always added.
        if (type == 10) {
            this.effects.addElement(new Geometry(x, y, direction, speed, type));
            return;
        }

        if (type == 6 || type == 8 || type == 9 || type == 12) {
            if (this.effects.size() < maxEffects) {
                this.effects.addElement(new Geometry(x, y, direction, speed, type));
            }
        } else {
            if (this.effects.size() < maxEffects) {
                this.effects.addElement(new Geometry(x, y, direction, speed, type));
            }
        }
    }

    /**
     * Thêm hiệu ứng không giới hạn số lượng.
     */
    public final void addEffectAt(int x, int y, int width, int height, int type) {
        // Unlike the other two add methods, this one is capped by neither screen mode nor list
        // size.
        this.effects.addElement(new Geometry(x, y, width, height, type));
    }

    /**
     * Xóa hiệu ứng khỏi danh sách.
     */
    public final void removeEffect(Geometry effect) {
        this.effects.removeElement(effect);
    }

    /**
     * Vẽ tất cả hiệu ứng.
     */
    public final void drawEffects(Graphics graphics) {
        int i = 0;
        while (i < this.effects.size()) {
            ((Geometry) this.effects.elementAt(i)).draw(graphics);
            i++;
        }
    }
}
