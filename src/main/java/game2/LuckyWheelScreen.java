/*
 * Runs a wheel-of-fortune screen through a chain of flags. Charging comes from holding key 5, or
 * from touching above the soft keys. Release sends a bet chosen by selectedValue and locks input.
 * startSpin() arms tick(), which then steps through a ten-tick delay, acceleration, a power-funded
 * run at full speed, a search for the target sector, slowdown and a final crawl. The crawl's end
 * restores the soft keys, shows the prize text and notifies SyncLock.lock. paint() reads angle,
 * prizes, speed and power, and sets pointerHit for tick().
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/*
 * Lucky Wheel (Vòng Quay May Mắn) screen
 * Manages the fortune wheel UI, animation, and betting logic
 */
public final class LuckyWheelScreen extends GameScreen {
	private int wheelX;
	private int wheelY;
	/**
	 * Rotation in degrees; each reader first folds it into 0..359 with the while loops.
	 */
	int angle;
	private int wheelWidth;
	private int wheelHeight;
	private int y1;
	/**
	 * For each target index, the lowest angle at which that prize counts as landed; tick() copies
	 * it into minAngle.
	 */
	private int[] sectorAngles;
	private int[] sectorColors;
	/**
	 * Landing window for the current target: maxAngle is minAngle plus 26, or plus 13 for index 7,
	 * so index 0 gives 239..265.
	 */
	private int minAngle;
	private int maxAngle;
	/**
	 * Shared counter: counts the ten-tick delay after a spin request, then the one-degree crawl
	 * steps at the end.
	 */
	int stepCounter;
	int frameCount;
	/**
	 * Degrees added per tick; ramps from 0 to 29, then drops by one every 15 ticks while slowing,
	 * never below 1.
	 */
	int speed;
	int elapsed;
	private Vector prizes;
	private int targetIndex;
	int maxValue;
	int minValue;
	/**
	 * Rest at 250, 290 and 270; tick() raises them when a boundary passes the pointer, then they
	 * sink back.
	 */
	private int offsetX;
	private int offsetY;
	private int offsetZ;
	int betCount;
	private ImageSprite theme;
	public int selectedValue;
	MenuItem buyItem;
	MenuItem rankItem;
	MenuItem exitItem;
	/**
	 * Charge in 0..200, gained 5 per input call while held and spent 2 per tick at full speed, so
	 * a full charge buys 100 extra ticks.
	 */
	int power;
	private static v vongImage;
	private static v kimImage;
	private int unusedCounter;
	private String unusedText;

	boolean accelerating;
	/**
	 * Set once a bet is sent; blocks charging until showResult(), enter() or the end of the crawl
	 * clears it.
	 */
	boolean spinLocked;
	boolean charging;
	boolean slowingDown;
	boolean spinRequested;
	private boolean pointerHit;

	public static LuckyWheelScreen instance;

	public LuckyWheelScreen() {
		this.betCount = 1;
		this.sectorAngles = new int[] {
				239, 203, 167, 131, 95, 59, 23, 0, 311, 275
		};
		this.sectorColors = new int[] {
				16315529, 9621318, 504643, 701933, 27571,
				16315529, 9621318, 504643, 701933, 27571
		};
		this.wheelX = GameCanvas.wdith / 2 - 85;
		this.wheelY = GameCanvas.hieght / 2 - 85;
		this.wheelWidth = 170;
		this.wheelHeight = 170;
		this.y1 = 85;
		this.frameCount = 0;
		this.speed = this.elapsed = 0;
		this.prizes = new Vector();
		this.maxValue = 1000;
		this.minValue = 1;
		this.offsetX = 250;
		this.offsetY = 290;
		this.offsetZ = 270;
		this.theme = BattleScreen.healthBar;
		this.selectedValue = 1000;
		this.buyItem = new MenuItem(Strings.buyText(), new BuyAction());
		this.rankItem = new MenuItem(Strings.rankText(), new RankAction(this));
		this.exitItem = new MenuItem(Strings.exitText(), new ReturnToMainAction());
		this.unusedText = null;
		this.unusedCounter = 0;
		if (!GameCanvas.isTouch) {
			this.leftItem = this.buyItem;
		}
		this.rightItem = this.exitItem;
		this.middleItem = this.rankItem;
		// Moves the wheel to the top when a centered wheel would reach into the soft-key bar.
		if (this.wheelY + this.wheelHeight > GameCanvas.hieght - softKeyHeight) {
			this.wheelY = 5;
		}
	}

	/**
	 * Acts only if charging was on and power exceeds 20, which takes at least five +5 steps. The
	 * bet code 0..3 follows selectedValue being maxValue, minValue, 10000 or 100000. Any other
	 * value sends nothing and leaves input unlocked. A short press ends charging but leaves power
	 * unchanged.
	 */
	private void releaseCharge() {
		if (!this.charging) {
			return;
		}
		this.charging = false;
		int bet = this.selectedValue;
		if (this.power <= 20) {
			return;
		}
		if (bet == this.maxValue) {
			GameClient.getInstance().sendBet((byte) 0, this.betCount);
			this.spinLocked = true;
		}
		if (this.selectedValue == this.minValue) {
			this.spinLocked = true;
			GameClient.getInstance().sendBet((byte) 1, this.betCount);
		}
		if (this.selectedValue == 10000) {
			this.spinLocked = true;
			GameClient.getInstance().sendBet((byte) 2, this.betCount);
		}
		if (this.selectedValue == 100000) {
			this.spinLocked = true;
			GameClient.getInstance().sendBet((byte) 3, this.betCount);
		}
	}


	
	/**
	 * Hides all soft keys and arms the ten-tick delay in tick(); the previous prize Vector is
	 * emptied before being replaced.
	 */
	public final void startSpin(final Vector prizes, final int targetIndex) {
		if (this.prizes != null) {
			this.prizes.removeAllElements();
		}
		this.prizes = prizes;
		this.targetIndex = targetIndex;
		this.leftItem = null;
		this.rightItem = null;
		this.middleItem = null;
		this.spinRequested = true;
		this.angle = 0;
		this.speed = 0;
	}

	/**
	 * Resets every animation field and unlocks input, then lists only prizes with a positive
	 * amount under a header carrying spinCount and opens them in a dialog.
	 */
	public final void showResult(final Vector prizes, final int targetIndex, final int spinCount) {
		this.spinRequested = false;
		this.accelerating = false;
		this.slowingDown = false;
		this.angle = 0;
		this.stepCounter = 0;
		this.frameCount = 0;
		this.speed = 0;
		this.elapsed = 0;
		this.power = 0;
		if (this.prizes != null) {
			this.prizes.removeAllElements();
		}
		this.prizes = prizes;
		this.targetIndex = targetIndex;
		this.spinLocked = false;
		String text = "Bạn đã quay " + spinCount + " lần\n\n";
		for (int i = 0; i < prizes.size(); ++i) {
			final RewardText prize = (RewardText) prizes.elementAt(i);
			if (prize.amount > 0) {
				text = String.valueOf(text) + prize.text + "\n";
			}
		}
		GameCanvas.field_1("Kết quả:" + text, new SpinResultAction(this));
	}

	@Override
	public final void enter(final GameScreen fromScreen) {
		this.nextScreen = fromScreen;
		this.selectedValue = this.maxValue;
		this.spinLocked = false;
		this.spinRequested = false;
		this.accelerating = false;
		this.slowingDown = false;
		this.angle = 0;
		this.stepCounter = 0;
		this.frameCount = 0;
		this.speed = 0;
		this.elapsed = 0;
		this.power = 0;
		if (this.prizes != null) {
			this.prizes.removeAllElements();
		}
		this.onShow();
	}

	@Override
	public final void handleInput() {
		super.handleInput();
		if (!GameCanvas.isTouch) {
			if (!this.spinLocked && (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5])) {
				this.charging = true;
				this.power += 5;
				if (this.power > 200) {
					this.power = 200;
				}
			}
			// Charging ends only once neither key-5 flag is set.
			if (!GameCanvas.inputKey[5] && !GameCanvas.keyReleased[5]) {
				this.releaseCharge();
			}
		}
		if (GameCanvas.isTouch) {
			// Only touches above the soft-key bar charge, so tapping a soft key does not start a
			// bet.
			if (!this.spinLocked && GameCanvas.onTouch && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - softKeyHeight)) {
				this.charging = true;
				this.power += 5;
				if (this.power > 200) {
					this.power = 200;
				}
			}
			if (!GameCanvas.onTouch) {
				this.releaseCharge();
			}
		}
	}

	@Override
	public final void paint(final q g) {
		Background.draw(g);
		g.u(5526612);
		g.k(this.wheelX - 4, this.wheelY - 4, this.wheelWidth + 8, this.wheelHeight + 8, 0, 360);
		final int centerX = this.wheelX + this.wheelWidth / 2;
		final int centerY = this.wheelY + this.wheelHeight / 2;
		int i = 0;
		while (i < 10) {
			while (this.angle >= 360) {
				this.angle -= 360;
			}
			while (this.angle < 0) {
				this.angle += 360;
			}
			// Each sector starts 36 degrees after the previous one, shifted by angle, so the ten
			// cover the full circle.
			final int sectorStart = 36 * i;
			// Horizontal offset of this sector's boundary at radius 68 (85*4/5), shifted right by
			// 10; pointerHit is decided from this value alone.
			final int sectorX = (this.y1 * 4 / 5 * MathUtil.cos(sectorStart + this.angle) >> 10);
			g.u(this.sectorColors[i]);
			g.k(this.wheelX, this.wheelY, this.wheelWidth, this.wheelHeight, sectorStart + this.angle, 36);
			g.g(vongImage, 0, 0, 90, 90, 0, this.wheelX - 5, this.wheelY-5, 0);
			g.g(vongImage, 0, 0, 90, 90, 2, this.wheelX + 85, this.wheelY-5, 0);
			g.g(vongImage, 0, 0, 90, 90, 1, this.wheelX - 5, this.wheelY + 85, 0);
			g.g(vongImage, 0, 0, 90, 90, 7, this.wheelX + 85, this.wheelY + 85, 0);
			// a sector boundary passing the pointer during this frame's turn
			if ((this.accelerating || this.slowingDown) && sectorX <= 0 && sectorX + (this.speed < 10 ? (this.speed + 1) : 15) >= 0) {
				this.pointerHit = true;
			}
			++i;
		}
		for (int j = 0; j < 10; ++j) {
			while (this.angle >= 360) {
				this.angle -= 360;
			}
			while (this.angle < 0) {
				this.angle += 360;
			}
			// Adding 18 places each label at the middle of its 36-degree sector, on the same
			// radius 68.
			final int labelAngle = j * 36 + this.angle + 18;
			final int dx = this.y1 * 4 / 5 * MathUtil.cos(labelAngle) >> 10;
			final int dy = -(this.y1 * 4 / 5 * MathUtil.sin(labelAngle)) >> 10;
			final int labelX = this.wheelX + this.wheelWidth / 2 + dx;
			final int labelY = this.wheelY + this.wheelHeight / 2 + dy - Fonts.defaultFont.getHeight() / 2;
			if (this.prizes.size() != 0 && j < this.prizes.size()) {
				final RewardText prize = (RewardText) this.prizes.elementAt(j);
				if (prize.type == 0) {
					// The offset is (itemIndex + 2) << 4 because + binds tighter than <<, so
					// itemIndex 1 gives 48.
					g.g(BattleScreen.itemImage, 0, prize.itemIndex + 2 << 4, 16, 16, 0, labelX, labelY, 0x3);
					Fonts.defaultFont.drawText(g, String.valueOf(prize.amount), labelX, labelY + 10, 0x3);
				}
				if (prize.type == 1) {
					Fonts.defaultFont.drawText(g, String.valueOf(prize.amount) + Strings.goldLabel(), labelX, labelY, 0x3);
				}
				if (prize.type == 2) {
					Fonts.defaultFont.drawText(g, String.valueOf(prize.amount) + "XP", labelX, labelY, 0x3);
				}
			}
		}
		g.u(16610328);
		g.k(this.wheelX + this.y1 - this.y1 / 4, this.wheelY + this.y1 - this.y1 / 4, this.y1 * 2 / 4, this.y1 * 2 / 4, 0, 360);
		g.d(kimImage, centerX, centerY, 3);
		if (GameCanvas.hieght >= 200) {
			Fonts.defaultFont.drawText(g,  String.valueOf(TerrainMidlet.myInfo.gold) + " " + Strings.goldLabel(), 5, GameCanvas.hieght - softKeyHeight - 40, 0);
			Fonts.defaultFont.drawText(g, String.valueOf(TerrainMidlet.myInfo.gems) + " " + Strings.gemLabel(), 5, GameCanvas.hieght - softKeyHeight - 20, 0);
		}
		int x = GameCanvas.wdith / 2;
		int y2 = (GameCanvas.hieght > 220) ? 10 : (GameCanvas.hieght / 2 - 30);
		if (GameCanvas.wdith >= 320) {
			x = 35;
			y2 = GameCanvas.hieght / 2 - 30;
		}
		this.theme.drawFrame(3, x, y2, 0, 3, g);
		// power*54/200 maps the charge onto 0..54, so power 100 gives 27.
		g.t(x - 27, y2 - 10, this.power * 54 / 200, 80);
		this.theme.drawFrame(2, x, y2, 0, 3, g);
		g.t(0, 0, 1000, 1000);
		super.paint(g);
	}

	@Override
	public final void tick() {
		while (this.angle >= 360) {
			this.angle -= 360;
		}
		while (this.angle < 0) {
			this.angle += 360;
		}
		// Ten ticks after startSpin(), acceleration begins and the landing window for targetIndex
		// is fixed.
		if (this.spinRequested && ++this.stepCounter == 10) {
			this.accelerating = true;
			this.spinRequested = false;
			this.stepCounter = 0;
			this.minAngle = Math.abs(this.sectorAngles[this.targetIndex]);
			this.maxAngle = this.minAngle + ((this.targetIndex == 7) ? 13 : 26);
			MathUtil.randomRange(15, 18);
		}
		// Speed climbs 2 per tick and is clamped to 29 on the fifteenth tick, when 28 + 2 gives
		// 30.
		if (this.accelerating && this.speed != 29) {
			this.angle += this.speed;
			this.speed += 2;
			while (this.angle >= 360) {
				this.angle -= 360;
			}
			if (this.speed >= 29) {
				this.speed = 29;
			}
		} else if (this.accelerating && this.speed == 29) {
			// At full speed each tick spends 2 power. Only once power is gone does the wheel look
			// for its window, stepping 29 degrees. Because 29 shares no factor with 360, every
			// angle is reached within 360 steps.
			this.power -= 2;
			if (this.power > 0) {
				this.angle += this.speed;
				while (this.angle >= 360) {
					this.angle -= 360;
				}
			// keep turning until the angle lies in the target sector (sector 7 also accepts 347..360)
			} else if ((this.angle < this.minAngle || this.angle > this.maxAngle) && (this.targetIndex != 7 || ((this.angle < this.minAngle || this.angle > this.maxAngle) && (this.angle < 347 || this.angle > 360)))) {
				this.angle += this.speed;
				while (this.angle >= 360) {
					this.angle -= 360;
				}
			} else {
				// Landing in the window hands over to slowdown at speed 29 with power emptied.
				this.speed = 29;
				this.slowingDown = true;
				this.elapsed = 0;
				this.accelerating = false;
				this.power = 0;
			}
		}
		if (this.slowingDown) {
			// With frameCount at 0, 15 ticks at each speed from 29 down to 23 add 2730. Six ticks
			// at 22 then bring elapsed to 2862, which ends this phase.
			if (this.elapsed < 2850) {
				this.elapsed += this.speed;
				this.angle += this.speed;
				while (this.angle >= 360) {
					this.angle -= 360;
				}
				if (++this.frameCount == 15) {
					this.frameCount = 0;
					if (--this.speed < 1) {
						this.speed = 1;
					}
				}
			} else {
				// The last 30 degrees crawl one degree every 2 ticks for the first 15 steps, then
				// one every 4 ticks.
				final byte divisor = (byte) ((this.stepCounter >= 15) ? 4 : 2);
				if (GameCanvas.gameTick % divisor == 0) {
					++this.stepCounter;
					++this.angle;
					while (this.angle >= 360) {
						this.angle -= 360;
					}
				}
				if (this.stepCounter == 30) {
					this.stepCounter = 0;
					this.slowingDown = false;
					this.elapsed = 0;
					this.speed = 0;
					this.spinLocked = false;
					if (!GameCanvas.isTouch) {
						this.leftItem = this.buyItem;
					}
					this.rightItem = this.exitItem;
					this.middleItem = this.rankItem;
					// The text shown is the prize at targetIndex, so prizes must hold at least
					// targetIndex + 1 entries.
					GameCanvas.field_1(((RewardText) this.prizes.elementAt(this.targetIndex)).text, new PrizeDialogAction(this));
					final Object monitor = SyncLock.lock;
					// Wakes any thread waiting on SyncLock.lock once the spin has finished.
					synchronized (monitor) {
						SyncLock.lock.notify();
					}
				}
			}
		}
		if (this.pointerHit) {
			this.pointerHit = false;
			if (this.elapsed < 2850) {
				// Kick size is speed + 1 but at least 3, applied only during the fast phase.
				int step = this.speed + 1;
				if (step < 3) {
					step = 3;
				}
				this.offsetX += step;
				if (this.offsetX > 260) {
					this.offsetX = 260;
				}
				this.offsetY += step;
				if (this.offsetY >= 300) {
					this.offsetY = 300;
				}
				this.offsetZ += step;
				if (this.offsetZ >= 280) {
					this.offsetZ = 280;
				}
			}
		}
		// power is clamped to 0..200 each tick, since the full-speed phase can drive it below
		// zero.
		if (this.power < 0) {
			this.power = 0;
		}
		if (this.power > 200) {
			this.power = 200;
		}
		// Each offset sinks by 2 per tick and is clamped at its resting value.
		if (this.offsetX != 250) {
			this.offsetX -= 2;
		}
		if (this.offsetX < 250) {
			this.offsetX = 250;
		}
		if (this.offsetY != 290) {
			this.offsetY -= 2;
		}
		if (this.offsetY < 290) {
			this.offsetY = 290;
		}
		if (this.offsetZ != 270) {
			this.offsetZ -= 2;
		}
		if (this.offsetZ < 270) {
			this.offsetZ = 270;
		}
		this.nextScreen.tick();
	}

	static {
		// If either load throws, the exception is swallowed and that image field stays null.
		try {
			vongImage = v.e("/vong.png");

			kimImage = v.e("/kim.png");

		} catch (Exception ex) { }
	}
}
