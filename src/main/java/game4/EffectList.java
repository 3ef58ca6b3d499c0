/*
 * Holds the active visual effects in one Vector and updates and draws them in insertion order. The
 * add methods cap the total list size, with smaller caps when GameplayScreen.screenMode is 1 or 2.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectList {
	private Vector effects = new Vector();

	public final void update() {
		for (int i = 0; i < this.effects.size(); i++) {
			Geometry e = (Geometry) this.effects.elementAt(i);
			e.update();
		}
	}

	public final void addEffect(int x, int y, byte effectId) {
		byte renderMode = GameplayScreen.screenMode;
		int maxEffects = 30;
		// Ids 7, 13, 19 and 21 allow 300 entries, 20 in mode 1 and none in mode 2; other ids allow
		// 30. Example: in mode 0 with 40 effects, id 7 is added but id 3 is dropped.
		if (effectId == 7 || effectId == 13 || effectId == 19 || effectId == 21) {
			maxEffects = 300;
			if (renderMode == 2) {
				maxEffects = 0;
			} else if (renderMode == 1) {
				maxEffects = 20;
			}
		}
		if (this.effects.size() >= maxEffects) {
			return;
		}
		if (effectId == 4) {
			// Id 4 is added only when MathUtils.randomInt(2) returns 0.
			if (MathUtils.randomInt(2) != 0) {
				return;
			}
			this.effects.addElement(new Geometry(x, y, effectId));
		} else {
			this.effects.addElement(new Geometry(x, y, effectId));
		}
	}

	public final void addLimitedEffect(int x, int y, int duration, int count, byte effectId) {
		byte renderMode = GameplayScreen.screenMode;
		int limit = 100;
		if (renderMode == 1) {
			limit = 20;
		} else if (renderMode == 2) {
			limit = 10;
		}
		// Id 10 ignores the limit; every other id needs fewer than 100 entries, or fewer than 20
		// in mode 1 and 10 in mode 2.
		if (effectId == 10) {
			this.effects.addElement(new Geometry(x, y, duration, count, effectId));
		} else if (effectId == 6 || effectId == 8 || effectId == 9 || effectId == 12) {
			if (this.effects.size() < limit) {
				this.effects.addElement(new Geometry(x, y, duration, count, effectId));
			}
		} else if (this.effects.size() < limit) {
			this.effects.addElement(new Geometry(x, y, duration, count, effectId));
		}
	}

	public final void addEffect(int x, int y, int effectId, int duration, int count) {
		this.effects.addElement(new Geometry(x, y, effectId, duration, count));
	}

	public final void removeEffect(Geometry effect) {
		this.effects.removeElement(effect);
	}

	public final void renderEffects(Graphics g) {
		for (int i = 0; i < this.effects.size(); i++) {
			Geometry e = (Geometry) this.effects.elementAt(i);
			e.render(g);
		}
	}
}
