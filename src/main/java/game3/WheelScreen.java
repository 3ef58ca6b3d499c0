/*
 * Prize wheel. The player charges power by holding key 5 or touching the screen, and releasing
 * sends a spin request for the current bet. setSpinResults, given results and a prize index, arms
 * a spin that update runs in phases. Starting lasts 10 ticks. Spinning speeds up to 29 degrees per
 * tick while power drains, then keeps turning until the angle enters the target zone. Slowing
 * coasts with falling speed to 2850 degrees, then creeps 30 single degrees before the prize
 * dialog. paint draws segments, rewards, needle and power bar, and sets needleHit, which update
 * turns into pulse bumps.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends BaseScreen {

	public static WheelScreen instance;

	private static Image vong;

	private static Image kim;

	/**
	 * Wheel angle in degrees, kept in 0..359
	 */
	int angle;

	/**
	 * Tick counter for the start delay and the final creep
	 */
	int stepCount;

	/**
	 * Index of the result the wheel stops on
	 */
	private int resultIndex;

	/**
	 * Spin phases
	 */
	boolean starting, spinning, slowing;

	/**
	 * Set when a segment edge passes the needle
	 */
	private boolean needleHit;

	/**
	 * Charged power, 0..200
	 */
	int power;

	/**
	 * Angle bounds of the target zone
	 */
	private int targetStart, targetEnd;

	/**
	 * Set when a result has been requested from the server
	 */
	boolean pressed;

	/**
	 * True from a sent spin request until the spin ends or results are shown; while set, charging
	 * is ignored.
	 */
	boolean requested;

	/**
	 * Start angle of each result's target zone
	 */
	private int[] segmentAngles;

	/**
	 * Segment colors
	 */
	private int[] segmentColors;

	/**
	 * Wheel geometry
	 */
	private int wheelX, wheelY, wheelWidth, wheelHeight, radius;

	/**
	 * slowTicks counts ticks between speed drops, speed is degrees per tick, and distance is the
	 * degrees coasted while slowing.
	 */
	int slowTicks, speed, distance;

	/**
	 * Results shown on the segments
	 */
	private Vector results;

	/**
	 * Sent with every spin request; set to 1 here and never changed by this class.
	 */
	int spinCount;

	private String message;

	private int messageCount;

	/**
	 * Bet values
	 */
	int betTier0;

	/**
	 * Bet value sent as spin code 1, as betTier0 is sent as code 0.
	 */
	int betTier1;

	/**
	 * Pulse values with resting levels 250, 290 and 270 and caps 260, 300 and 280.
	 */
	private int pulse1, pulse2, pulse3;

	private RotatableSprite powerBar;

	/**
	 * Bet amount
	 */
	public int finished;

	/**
	 * Menu items
	 */
	MenuItem confirmItem, shopItem, backItem;

	static {
		try {
			vong = Image.createImage("/vong.png");
			kim = Image.createImage("/kim.png");
		} catch (Exception ex) {
		}
	}

	public WheelScreen() {
		// Start angle in degrees of each result's zone. Index 7 starts at 0 and gets a 13-degree
		// zone, the others 26 degrees.
		segmentAngles = new int[] { 239, 203, 167, 131, 95, 59, 23, 0, 311, 275 };
		segmentColors = new int[] { 0xF8F489, 0x92CF46, 0x07B343, 0x0AB5ED, 0x006BB3,
				0xF8F489, 0x92CF46, 0x07B343, 0x0AB5ED, 0x006BB3 };

		// Centers a 170-pixel wheel of radius 85.
		wheelX = (GameCanvas.wdith / 2 - 85);
		wheelY = GameCanvas.hieght / 2 - 85;
		wheelWidth = wheelHeight = 170;
		radius = 85;

		slowTicks = 0;
		speed = 0;
		distance = 0;

		results = new Vector();

		spinCount = 1;
		message = null;
		messageCount = 0;

		betTier0 = 1000;
		betTier1 = 1;

		pulse1 = 250;
		pulse2 = 290;
		pulse3 = 270;

		powerBar = GameplayScreen.powerBar;

		finished = 1000;

		confirmItem = new MenuItem(Strings.menuConfirm(), new MenuConfirmCommand());
		shopItem = new MenuItem(Strings.menuShop(), new ShopMenuAction(this));
		backItem = new MenuItem(Strings.menuBack(), new GoBackAction());

		// Only non-touch devices get the confirm item on the left soft key.
		if (!GameCanvas.isTouch) {
			leftItem = confirmItem;
		}

		rightItem = backItem;
		centerItem = shopItem;

		// Moves the wheel to the top when it would run under the bottom bar. Example: height 200
		// gives wheelY 15, and 15 + 170 = 185 exceeds 180 with a 20-pixel bar, so wheelY becomes
		// 5.
		if (wheelY + wheelWidth > GameCanvas.hieght - bottomBarHeight)
			wheelY = 5;
	}

	/**
	 * Runs on release. When a charge set pressed and power exceeds 20, it sends a spin code from 0
	 * to 3 chosen by the bet in finished: betTier0, betTier1, 10000 or 100000. A bet matching none
	 * sends nothing, but pressed is still cleared and power is kept, so the next hold adds to it.
	 */
	private void sendPrize() {
		if (pressed) {
			pressed = false;
			int t = finished;
			if (power > 20) {

				if (t == betTier0) {
					GameClient.getInstance().spinWheel((byte) 0, spinCount);

					requested = true;
				}

				if (finished == betTier1) {

					requested = true;

					GameClient.getInstance().spinWheel((byte) 1, spinCount);
				}

				if (finished == 10000) {

					requested = true;

					GameClient.getInstance().spinWheel((byte) 2, spinCount);
				}

				if (finished == 100000) {

					requested = true;

					GameClient.getInstance().spinWheel((byte) 3, spinCount);
				}
			}
		}
	}

	/**
	 * Starts a spin that stops on the given result
	 */
	public final void setSpinResults(Vector results, int prize) {
		// The old Vector is emptied before being replaced, so anyone still holding it sees it
		// cleared.
		if (this.results != null) {
			this.results.removeAllElements();
		}
		this.results = results;
		resultIndex = prize;

		// Soft keys are removed for the spin and restored when slowing ends.
		leftItem = null;
		rightItem = null;
		centerItem = null;

		// Begins the 10-tick delay counted in update.
		starting = true;
		angle = 0;
		speed = 0;
	}

	/**
	 * Show result message
	 */
	public final void showResults(Vector results, int prize, int spins) {
		// Resets every phase and counter, then lists only results with a positive count. Example:
		// results A with count 2 and B with count 0 list only A.
		starting = false;
		spinning = false;
		slowing = false;
		angle = 0;
		stepCount = 0;
		slowTicks = 0;
		speed = 0;
		distance = 0;
		power = 0;
		if (this.results != null) {
			this.results.removeAllElements();
		}
		this.results = results;
		resultIndex = prize;
		requested = false;
		String msg = "Bạn đã quay " + spins + " lần\n\n";
		for (int i = 0; i < results.size(); i++) {
			RewardText it = (RewardText) results.elementAt(i);

			if (it.count > 0)
				msg += it.text + "\n";

		}
		GameCanvas.showDialog("Kết quả:" + msg, new WheelResultsAction(this));
	}

	@Override
	public final void enter(BaseScreen parent) {
		// Each visit starts at betTier0 with all phases off, zero angle, speed and power, and the
		// kept results cleared.
		this.parent = parent;
		finished = betTier0;
		requested = false;
		starting = false;
		spinning = false;
		slowing = false;
		angle = 0;
		stepCount = 0;
		slowTicks = 0;
		speed = 0;
		distance = 0;
		power = 0;
		if (results != null) {
			results.removeAllElements();
		}

		super.onShow();
	}

	@Override
	public final void handleInput() {
		// Non-touch: holding or releasing key 5 adds 5 power per call, capped at 200 after 40
		// calls. A call with neither flag set triggers sendPrize.
		super.handleInput();

		if (!GameCanvas.isTouch) {
			if (!requested && (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5])) {
				pressed = true;
				power += 5;

				if (power > 200)
					power = 200;
			}

			if (!GameCanvas.inputKey[5] && !GameCanvas.keyReleased[5]) {
				sendPrize();
			}
		}

		// Touch: a touch above the bottom bar charges the same way, and any call without a touch
		// counts as release.
		if (GameCanvas.isTouch) {
			if (!requested && GameCanvas.onTouch
					&& GameCanvas.checkClick(0, 0, GameCanvas.wdith,
							GameCanvas.hieght - bottomBarHeight)) {
				pressed = true;
				power += 5;

				if (power > 200)
					power = 200;
			}
			if (!GameCanvas.onTouch) {
				sendPrize();
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		Background.paint(g);
		g.setColor(0x545454);
		g.fillArc(wheelX - 4, wheelY - 4, wheelWidth + 8, wheelHeight + 8, 0, 360);

		int cx = wheelX + wheelWidth / 2;
		int cy = wheelY + wheelWidth / 2;

		int t;
		// First pass fills ten 36-degree segments and sets needleHit; angle is normalized to
		// 0..359 before use.
		for (int seg = 0; seg < 10; seg++) {
			while (angle >= 360)
				angle -= 360;
			while (angle < 0)
				angle += 360;

			// horizontal offset of the segment edge, used to detect it passing the needle
			int tOut = (radius * 4 / 5 * GameUtil.cos(angle + seg * 360 / 10)) >> 10;
			int startAngle = seg * 360 / 10 + angle;
			g.setColor(segmentColors[seg]);
			g.fillArc(wheelX, wheelY, wheelWidth, wheelHeight, startAngle, 360 / 10);
			g.drawRegion(vong, 0, 0, 90, 90, 0, wheelX - 5, wheelY - 5, 0);
			g.drawRegion(vong, 0, 0, 90, 90, 2, wheelX + 85, wheelY - 5, 0);
			g.drawRegion(vong, 0, 0, 90, 90, 1, wheelX - 5, wheelY + 85, 0);
			g.drawRegion(vong, 0, 0, 90, 90, 7, wheelX + 85, wheelY + 85, 0);

			if (spinning || slowing) {
				// An edge counts as passing when tOut lies in [-t, 0]. t is speed+1 below speed 10
				// and 15 otherwise, so speed 4 gives t 5 and tOut -3 hits.
				t = speed;
				if (t < 10)
					t++;
				else
					t = 15;

				if (tOut <= 0 && tOut + t >= 0) {
					needleHit = true;

				}
			}
		}

		// Second pass places each reward at 4/5 of the radius (68 pixels for radius 85) along its
		// segment's middle angle. The sin term is negated because screen y grows downward.
		for (int seg = 0; seg < 10; seg++) {
			while (angle >= 360)
				angle -= 360;
			while (angle < 0)
				angle += 360;

			int startAngle = seg * (360 / 10) + angle;
			int midAngle = startAngle + 360 / 10 / 2;
			int adj = GameUtil.cos(midAngle);
			int adj1 = (radius * 4 / 5 * adj) >> 10;
			adj = GameUtil.sin(midAngle);
			int adj2 = -(radius * 4 / 5 * adj) >> 10;
			int px = wheelX + (wheelWidth / 2) + adj1;
			int py = (wheelY + (wheelWidth / 2) + adj2 - Fonts.normal.getHeight() / 2);

			// Segments past the result count stay blank. Type 0 draws a 16x16 item icon from y
			// (index+2)*16 (index 0 reads y 32) plus its count, type 1 a currency amount, and type
			// 2 an XP amount.
			if (results.size() != 0 && seg < results.size()) {
				RewardText ai = (RewardText) results.elementAt(seg);

				if (ai.type == 0) {
					g.drawRegion(GameplayScreen.itemImage, 0,
							(ai.index + 2) << 4, 16, 16, 0, px, py, 3);

					Fonts.normal.drawString(g, ai.count + "", px, py + 10, 3);
				}

				if (ai.type == 1) {
					Fonts.normal.drawString(g, ai.count + Strings.currencyUnit(), px, py, 3);
				}

				if (ai.type == 2) {
					Fonts.normal.drawString(g, ai.count + "XP", px, py, 3);
				}
			}
		}

		g.setColor(0xFD7418);
		// Hub circle of half the radius: for radius 85 it is 42 pixels wide at offset 64 from the
		// wheel corner.
		g.fillArc(wheelX + radius - radius / 4, wheelY + radius - radius / 4,
				radius * 2 / 4, radius * 2 / 4, 0, 360);

		g.drawImage(kim, cx, cy, 3);

		// Balances are shown only on screens at least 200 pixels tall.
		if (GameCanvas.hieght >= 200) {
			Fonts.normal.drawString(g, TerrainMidlet.myInfo.money + " " + Strings.currencyUnit(), 5,
					GameCanvas.hieght - bottomBarHeight - 40, 0);

			Fonts.normal.drawString(g, TerrainMidlet.myInfo.money2 + " " + Strings.secondCurrencyUnit(), 5,
					GameCanvas.hieght - bottomBarHeight - 20, 0);
		}

		// Power bar sits top center on screens taller than 220, mid-center on shorter ones, and
		// mid-left at x 35 on screens 320 or wider.
		int x = GameCanvas.wdith / 2;
		int y = GameCanvas.hieght > 220 ? 10 : (GameCanvas.hieght / 2-30);

		if (GameCanvas.wdith>=320){
			x=35;
			y= GameCanvas.hieght/2-30;
		}


		powerBar.drawFrame(3, x, y, 0, 3, g);

		// Clip shows the fill frame in proportion to power, 54*power/200 wide: power 100 shows 27
		// pixels from x-27.
		g.setClip(x - 27, y - 10, (50 + 4) * (power) / 200, 80);

		powerBar.drawFrame(2, x, y, 0, 3, g);

		// Restores a 1000x1000 clip before the base class paints.
		g.setClip(0, 0, 1000, 1000);

		super.paint(g);

	}

	@Override
	public final void update() {
		while (angle >= 360)
			angle -= 360;

		while (angle < 0)
			angle += 360;

		// After 10 ticks spinning begins and the target zone is fixed: resultIndex 2 gives
		// 167..193, and index 7 gives 0..13.
		if (starting) {
			if (++stepCount == 10) {
				spinning = true;
				starting = false;
				stepCount = 0;

				targetStart = Math.abs(segmentAngles[resultIndex]);
				targetEnd = targetStart + (resultIndex == 7 ? 13 : 26);

				GameUtil.randomRange(15, 18);
			}
		}

		if (spinning) {
			// At full speed each tick turns 29 degrees and drains 2 power. Power 100 gives 49
			// turns, and the 50th tick begins the zone search.
			if (speed == 29) {

				power -= 2;

				if (power > 0) {
					angle += 29;

					while (angle >= 360)
						angle -= 360;

				} else {

					// keep turning until the angle lies inside the result's zone
					boolean b = !(angle >= targetStart && angle <= targetEnd);
					// Index 7 also accepts 347..360, so its zone covers both sides of 0.
					if (resultIndex == 7 && b) {
						b = !(angle >= 347 && angle <= 360);
					}

					if (b) {
						angle += 29;
						while (angle >= 360)
							angle -= 360;
					} else {
						// Slowing starts at speed 29 with distance reset, coasting from the
						// position inside the zone.
						speed = 29;
						distance = 0;
						spinning = false;
						slowing = true;
						power = 0;
					}
				}
			} else {
				// Speed rises by 2 per tick (2, 4, ... 28) and the next step, 30, is capped at 29.
				angle += speed;

				speed += 2;

				while (angle >= 360)
					angle -= 360;

				if (speed >= 29)
					speed = 29;
			}
		}

		if (slowing) {
			// Past 2850 degrees the wheel creeps 1 degree every 2 game ticks, then every 4 after
			// 15 steps, and ends after 30 steps.
			if (distance >= 2850) {
				byte b = 2;
				if (stepCount >= 15) {
					b = 4;
				}

				if (GameCanvas.gameTick % b == 0) {
					stepCount++;

					angle++;

					while (angle >= 360)
						angle -= 360;
				}

				if (stepCount == 30) {
					stepCount = 0;

					distance = 0;
					speed = 0;
					slowing = false;
					requested = false;

					leftItem = confirmItem;
					rightItem = backItem;
					centerItem = shopItem;

					// Shows the prize for resultIndex, then wakes one thread waiting on
					// Clock.lock.
					RewardText it = (RewardText) results.elementAt(resultIndex);
					GameCanvas.showDialog(it.text, new WheelPrizeAction(this));

					synchronized (Clock.lock) {
						Clock.lock.notify();
					}
				}
			} else {
				// Speed drops by 1 every 15 ticks, never below 1. From 29 the coast passes 2850
				// degrees after 111 ticks, at speed 22.
				distance += speed;
				angle += speed;
				while (angle >= 360)
					angle -= 360;
				slowTicks++;

				if (slowTicks == 15) {
					slowTicks = 0;
					speed--;

					if (speed < 1)
						speed = 1;
				}
			}
		}

		if (needleHit) {

			needleHit = false;

			// Edges passed after the coast limit leave the pulses alone. Otherwise each pulse
			// rises by speed+1 (at least 3), up to its cap.
			if (distance < 2850) {
				int yo = speed + 1;
				if (yo < 3)
					yo = 3;

				pulse1 += yo;

				if (pulse1 > 260)
					pulse1 = 260;

				pulse2 += yo;

				if (pulse2 >= 300)
					pulse2 = 300;

				pulse3 += yo;

				if (pulse3 >= 280)
					pulse3 = 280;
			}
		}

		if (power < 0)
			power = 0;

		if (power > 200)
			power = 200;

		// Each pulse decays by 2 per tick back to its resting level.
		if (pulse1 != 250)
			pulse1 -= 2;

		if (pulse1 < 250)
			pulse1 = 250;

		if (pulse2 != 290)
			pulse2 -= 2;

		if (pulse2 < 290)
			pulse2 = 290;

		if (pulse3 != 270)
			pulse3 -= 2;

		if (pulse3 < 270)
			pulse3 = 270;

		// The parent is updated every tick too; it is set in enter, so enter must run before
		// update.
		parent.update();
	}
}
