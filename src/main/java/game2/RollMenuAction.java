/*
 * Builds a four-entry roll menu: single rolls paid in coins or gold, and multi-roll menus for each
 * currency, selected by byte 0 or 1. It then shows that menu through GameCanvas.field_34 with
 * index 0.
 */
package game2;

import java.util.Vector;

final class RollMenuAction implements Action {

	final LuckyWheelScreen owner;

	RollMenuAction(LuckyWheelScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Vector vector = new Vector<>();
		vector.addElement(new MenuItem("1000 " + Strings.coinUnit(), new CoinRollAction(this)));
		vector.addElement(new MenuItem("1 "+ Strings.goldUnit(), new GoldRollAction(this)));
		vector.addElement(new MenuItem("Quay nhiều bằng xu", new SpinMenu(this, (byte) 0)));
		vector.addElement(new MenuItem("Quay nhiều bằng lượng", new SpinMenu(this, (byte) 1)));
		GameCanvas.field_34.show(vector, 0);
	}
}
