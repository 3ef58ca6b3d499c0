/*
 * Runs one battle screen. initGame rebuilds the shared static state (map, battle, camera, event
 * timeline, bullets, effects, HUD), and other classes reach it through public statics. Each frame,
 * updateGame advances chat timers, the camera, the timeline, soldiers, bullets and effects. paint
 * then draws the world in camera coordinates and the HUD in screen coordinates. handleInput turns
 * touches on the on-screen buttons into the same keyReleased flags the keypad sets, then routes
 * input by camera mode, the open inventory panel, pending chat text and the end message. Static
 * callbacks such as releasePlayer, addBullet and setPlayerDone change state and then call
 * waitForFrame, which can park the calling thread on GameLock.monitor; resetPlayers issues one
 * notify on that monitor.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

import tuat.GdxBatch;

/**
 * The main gameplay screen. Renders the terrain, soldiers, projectiles and all
 * associated effects, and owns the input handling for both keypad and touch.
 */
public final class GameScene extends BaseScreen {
	/**
	 * Value 2 makes paint fill a plain sky colour and makes initGame reset BackgroundDrawer
	 * instead of levelData; it also skips the snow setup.
	 */
	public static byte gameMode;

	public static MapLayer levelData;
	/**
	 * Created per session by initGame and dropped by releaseResources.
	 */
	public static Battle worldState;
	public static Camera controller;

	/**
	 * Updated every frame in updateGame and rendered in paint; in free-camera mode its first event
	 * is what the select keys snap the camera to.
	 */
	public static EventTimeline pendingActions;

	public static GameScene instance;
	/**
	 * Drawables updated and drawn every frame; null until initGame creates them.
	 */
	public static Vector effects;
	public static EffectList particles;

	public static CountdownBadge hud;

	/**
	 * initGame replaces this vector and releaseResources nulls it, while paint, updateGame and
	 * addBullet all expect it to be non-null.
	 */
	public static Vector bullets = new Vector();

	/**
	 * Top-left positions of the touch buttons, computed in the constructor; handleInput's hit
	 * boxes and paint's drawing both read them, so the two must change together.
	 */
	private static int keypadX, keypadY;
	private static int leftBtnX, leftBtnY;
	private static int rightBtnX, rightBtnY;
	private static int upBtnX, upBtnY;
	private static int downBtnX, downBtnY;
	private static int fireX, fireY;
	/**
	 * Cleared by initGame, and by releaseTurn when the released index is the local playerIndex.
	 */
	public static boolean turnLocked;

	public static boolean started;

	private static v windImg;
	private static v wind2Img;

	private static v arrowImg;

	private static v menuIcon, camIcon;

	private static v keypadBtnImg;
	private static v keypadBtn2Img;
	private static v fireBtn1Img;
	private static v fireBtn2Img;
	private static v arrowBtn1Img;

	/**
	 * Only indexes 0 to 4 are loaded by the static block below.
	 */
	public static v[] onOffImgs;
	public static v[] msgImgs;
	public static v fighterImg;
	public static v modeImg, lockIconOn, lockIcon, targetIcon, itemIcon;
	public static v logoImg;
	public static v circleImg;
	public static v menuBg;
	public static v statImg, trsImg, iconImg;
	private static v angleImg;
	/**
	 * paint draws frames 0 to 5 of this set for the air, charge, speed and release bars.
	 */
	public static RotatedImageSet barImg;
	public static v chatImg, transparentImg;
	public static v logo2Img;
	public static v arrowMenuImg;

	static {
		// Every image comes from one archive. An exception is printed and stops the remaining
		// loads, so the fields after the failing one keep their previous values.
		try {
			ResourceArchive gui = new ResourceArchive("/gui/guinew");

			onOffImgs = new v[9];
			onOffImgs[0] = gui.getImage("on.png");
			onOffImgs[1] = gui.getImage("off.png");
			onOffImgs[2] = gui.getImage("r2.png");
			onOffImgs[3] = gui.getImage("arrowup.png");
			onOffImgs[4] = gui.getImage("tile1.png");

			msgImgs = new v[2];
			msgImgs[0] = gui.getImage("msg0.png");
			msgImgs[1] = gui.getImage("msg1.png");

			fighterImg = gui.getImage("fighter.png");
			modeImg = gui.getImage("mode.png");
			lockIconOn = gui.getImage("lock2.png");
			lockIcon = gui.getImage("lock.png");
			targetIcon = gui.getImage("hongTam.png");

			itemIcon = gui.getImage("item.png");

			logoImg = gui.getImage("logoGame.png");
			circleImg = gui.getImage("quanham.png");
			menuBg = gui.getImage("menubg.png");
			statImg = gui.getImage("stat.png");
			trsImg = gui.getImage("trs.png");
			iconImg = gui.getImage("icon.png");
			angleImg = gui.getImage("angle.png");
			barImg = new RotatedImageSet(gui.getImage("bar.png"), 53, 12);
			chatImg = gui.getImage("chat.png");
			transparentImg = gui.getImage("transparent.png");

			logo2Img = gui.getImage("logo_2.png");
			arrowMenuImg = gui.getImage("arrowMenu.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Raw vector stored by setAim; aimDegrees and aimDistance are derived from it in the same
	 * call.
	 */
	public static int aimX, aimY;
	private static int aimDegrees;
	private static int aimDistance;
	/**
	 * When true, updateGame runs the scripted pendingEvent checks, inventory use goes through
	 * handleAction with true, and paint skips the HUD badge.
	 */
	public static boolean autoMode;

	/**
	 * ringRadius and ringOffset animate the expanding ring in paint; frameCounter is shared by the
	 * spark, burst, blast and flash effects.
	 */
	private int ringRadius, ringOffset, frameCounter = 0;

	public static boolean ringActive;
	public static int spawnX, spawnY;

	/**
	 * FloatingLabels painted over the map; updateGame triggers the next untriggered one every 10
	 * frames.
	 */
	public Vector hints = new Vector();
	private int pulseCounter;
	/**
	 * Y of the countdown line under the centre message; it starts off-screen until startTurn moves
	 * it.
	 */
	private int textY = -100;
	private boolean menuIntroActive;

	/**
	 * Index into the local soldier's cooldowns in the inventory panel; being static, it keeps its
	 * value across scene instances.
	 */
	private static int selectedIndex;
	/**
	 * initGame sets this to 3; the extra-shot menu entry appears only while it is above zero.
	 */
	private int optionCount;
	/**
	 * Chat lines queue here; only the head is drawn, until messageTimer counts down from
	 * messageDelay.
	 */
	private Vector messages = new Vector();
	private int messageTimer;
	private int messageDelay = 40;
	/**
	 * Set to the remaining messageTimer when a line is sent; while it is above zero, newly typed
	 * text is discarded instead of sent.
	 */
	private int cooldown = 0;
	private int displayedValue;

	private SnowEffect snow;
	/**
	 * Flipped by the keypad toggle button; hides both the arrow and fire buttons and their hit
	 * boxes.
	 */
	private boolean keypadVisible = true;

	/**
	 * Each flag starts a short effect burst at its coordinates; paint spawns Drawables and clears
	 * the flag after a fixed number of frames.
	 */
	public static boolean sparkActive;
	public static int sparkX, sparkY;
	public static boolean burstActive;
	public static int burstX, burstY;
	public static boolean blastActive;
	public static int blastX, blastY;

	public static boolean flashActive;
	public static int flashX, flashY;
	/**
	 * menuOpen means the inventory panel is showing. chatPending means the touch chat button
	 * opened the box, so the next non-empty text is sent without a key press.
	 */
	private boolean menuOpen, chatPending;
	private int wobble;
	private boolean wobbleDown;

	/**
	 * Scripted step checked by updateGame in autoMode; it is set to -1 once its dialog is shown,
	 * so each dialog appears once.
	 */
	public static int pendingEvent;

	/**
	 * Loads this instance's images, then lays out the touch buttons relative to the screen edges.
	 */
	public GameScene() {
		try {
			menuIcon = v.e("/iconmenu.png");

			camIcon = v.e("/iconcam.png");
			windImg = v.e("/wind.png");
			wind2Img = v.e("/wind2.png");

			arrowImg = v.e("/arrow.png");

			keypadBtnImg = v.e("/gui/keypad_btn.png");
			keypadBtn2Img = v.e("/gui/keypad_btn2.png");
			fireBtn1Img = v.e("/gui/fire_btn1.png");
			fireBtn2Img = v.e("/gui/fire_btn2.png");
			arrowBtn1Img = v.e("/gui/arrow_btn1.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The keypad toggle is anchored 5 pixels inside the bottom-right corner.
		keypadX = GameCanvas.wdith - 5 - keypadBtnImg.m();
		keypadY = GameCanvas.hieght - 5 - keypadBtnImg.k();
		// The arrow cross is centred horizontally on arrowButtonOffset and vertically on baseY,
		// with each arrow set 5 pixels out from that centre.
		int arrowButtonOffset = arrowBtn1Img.m() + 15 + arrowBtn1Img.k() / 2;
		int baseY = GameCanvas.hieght - 20 - keypadBtnImg.k() - arrowBtn1Img.m() - arrowBtn1Img.k() / 2;
		rightBtnX = arrowButtonOffset + arrowBtn1Img.k() / 2 + 5;
		leftBtnX = arrowButtonOffset - 5 - arrowBtn1Img.k() / 2 - arrowBtn1Img.m();
		leftBtnY = baseY - arrowBtn1Img.k() / 2;
		rightBtnY = baseY - arrowBtn1Img.k() / 2;
		upBtnX = arrowButtonOffset - arrowBtn1Img.k() / 2;
		upBtnY = baseY - 5 - arrowBtn1Img.k() / 2 - arrowBtn1Img.m();
		downBtnX = upBtnX;
		downBtnY = baseY + 5 + arrowBtn1Img.k() / 2;
		// The fire button sits 10 pixels inside the right edge, level with the arrow cross.
		fireX = GameCanvas.wdith - 10 - fireBtn1Img.m();
		fireY = baseY - fireBtn1Img.m() / 2;
	}

	/** Clears the soldier's flag, moves the camera to it and waits for a frame. */
	public static void releasePlayer(byte idx) {
		Soldier p = Battle.players[idx];

		p.bloodied = false;
		controller.selectPlayer(idx);
		// Blocks until the repaint is signalled, so the camera move is visible before the caller
		// continues.
		waitForFrame();
	}

	/** Sets whether the soldier's icon is shown. */
	public static void setPlayerDone(byte raw, byte flag) {
		// A flag of 1 hides the icon; any other value shows it.
		if (flag == 1)
			Battle.players[raw].showIcon = false;
		else
			Battle.players[raw].showIcon = true;
		waitForFrame();
	}

	/** Marks the first queued bullet with the given id as hit and spawns its effect. */
	public static void onBulletHit(int i) {
		for (int j = 0; j < bullets.size(); j++) {
			PathWalker b = (PathWalker) bullets.elementAt(j);
			if (b.type == i) {
				b.active = true;
				// On a match the method returns here without calling waitForFrame; only when no
				// bullet has that type does it wait for a frame.
				MapLayer.spawnEffect(b.x, b.y, (byte) 57);
				return;
			}
		}

		waitForFrame();
	}

	/** Returns the seven effect points around a position. */
	public static int[][] buildSpawnPoints(int x, int y) {
		int pcol[][] = new int[2][7];

		pcol[0] = new int[] { x, x + 30, x - 30, x, x, x + 10, x - 10 };
		pcol[1] = new int[] { y - 85, y - 70, y - 70, y - 70, y - 35, y, y };

		return pcol;
	}

	public static void commandPlayer(byte idx) {
		controller.selectPlayer(idx);
		waitForFrame();
	}

	/** Updates the locally-derived aim vector for the player UI. */
	public static void setAim(int angle, int power) {
		aimX = angle;
		aimY = power;
		// aimY is negated before atan2, so a negative power component points the angle upward on
		// screen.
		aimDegrees = MathUtil.normalizeAngle(MathUtil.atan2(aimX, -aimY));
		aimDistance = MathUtil.isqrt(aimX * aimX + aimY * aimY); // Lấy độ dài của vecto
	}

	/** Marks a soldier as landed. */
	public static void markPlayerReady(byte idx) {
		Battle.players[idx].landed = true;
		waitForFrame();
	}

	/** Drops strong references to per-session state so it can be garbage-collected. */
	public static void releaseResources() {
		if (worldState != null)
			worldState = null;
		if (controller != null)
			controller = null;
		if (pendingActions != null)
			pendingActions = null;
		if (bullets != null)
			bullets = null;
		if (hud != null)
			hud = null;
	}

	public static void clearEffects() {
		// Empties the map's object list and then requests garbage collection.
		MapLayer.objects.removeAllElements();
		System.gc();
	}

	/** Requests a repaint and, while this scene is shown, blocks until it is done. */
	public static void waitForFrame() {
		hud.time += 2;
		GameCanvas.idleTicks = 0;
		GameCanvas.forceRepaint = true;
		if (GameCanvas.cScreen == instance) {
			synchronized (GameLock.monitor) {
				try {
					GameLock.monitor.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * The menu is rebuilt on every open, so its conditional entries reflect the battle state at
	 * that moment.
	 */
	private void showMenu() {
		Vector items = new Vector();
		items.addElement(new MenuItem(Strings.gameMenuLabel(), new GameMenuCommand()));
		items.addElement(new MenuItem("L\u1ef0C MAX", new MaxForceCommand()));
		items.addElement(new MenuItem("V9 MENU", new V9MenuCommand()));
		if (Battle.isActive()) {
			items.addElement(new MenuItem(Strings.turnCommandLabel(), new TurnCommand(this)));
		}
		// The special entry is offered only once per soldier: it needs hasSpecial and disappears
		// after specialUsed is set.
		if (Battle.isActive() && Battle.current().hasSpecial && !Battle.current().specialUsed) {
			items.addElement(new MenuItem(Strings.specialLabel(), new SpecialCommand()));
		}
		items.addElement(new MenuItem(Strings.optionsLabel(), new OptionsCommand()));
		items.addElement(new MenuItem(Strings.infoLabel(), new InfoCommand()));
		items.addElement(new MenuItem(Strings.sceneLabel(), new SceneCommand(this)));
		// The extra-shot entry needs an active battle outside autoMode, no running event timeline,
		// a controllable local soldier and at least one remaining option.
		if (Battle.isActive() && !autoMode && !EventTimeline.active && Battle.players[playerIndex].canControl && optionCount > 0) {
			items.addElement(new MenuItem(Strings.extraShotLabel(), new ExtraShotCommand(this)));
		}
		items.addElement(new MenuItem(Strings.backLabel(), new BackCommand()));
		GameCanvas.menu.open(items);
	}

	public static void releaseTurn(byte idx, byte flag) {
		// With either flag value, turnLocked is cleared only for the local player; releases for
		// other soldiers just wait for a frame.
		if (flag == 1) {
			if (idx == playerIndex)
				turnLocked = false;
		} else {
			String name = Battle.players[idx].name;
			if (idx == playerIndex)
				turnLocked = false;
		}
		waitForFrame();
	}

	public static void addBullet(PathWalker bullet) {
		// bullets must already exist, so this must run after initGame.
		bullets.addElement(bullet);
		waitForFrame();
	}

	/** Paints the bottom hint panel and the inventory row. */
	private static void drawBottomBar(q g, int i, int j) {
		// Only keypad devices get the backing strip drawn under the inventory row.
		if (!GameCanvas.isTouch) {
			g.u(0xFFDB49);
			g.l(Camera.camX, j - 1, GameCanvas.wdith, GameCanvas.isTouch ? 43 : 36);
		}

		// lockedSlots is passed only in mode 7; other modes draw every slot as usable.
		InventoryBar.paint(g, Battle.players[playerIndex].cooldowns, selectedIndex, i, j, GameCanvas.isTouch, CharacterSelectScreen.mode != 7 ? null : lockedSlots);

		FontSet.normalFont.draw(g, Strings.leftHint(), Camera.camX + 5, Camera.camY + GameCanvas.hieght - FontSet.hudFont.height() - 4, 0);
		FontSet.normalFont.draw(g, Strings.rightHint(), Camera.camX + GameCanvas.wdith - 5, Camera.camY + GameCanvas.hieght - FontSet.hudFont.height() - 4, 1);
	}

	/** Shows the pause message while a battle is loaded. */
	static void confirmAction() {
		// Without a loaded battle and local soldier there is nothing to pause, so the method
		// returns silently.
		if (worldState == null || Battle.players == null || Battle.players[playerIndex] == null)
			return;

		GameProgress.getInstance().beginSession();
		GameCanvas.showMessage(Strings.pauseMessage());
		GameProgress.getInstance().endSession();
	}

	/** Clears the soldiers, resets the selection and wakes the waiting thread. */
	public static void resetPlayers() {
		// Only the first playerCount entries are cleared. The notify then wakes one thread waiting
		// in waitForFrame.
		for (int i = 0; i < Battle.playerCount; i++) {
			if (Battle.players[i] != null)
				Battle.players[i] = null;
		}
		CharacterSelectScreen.instance.clearSelection();
		synchronized (GameLock.monitor) {
			GameLock.monitor.notify();
		}

	}

	static int getOptionCount(GameScene gameScene) {
		return gameScene.optionCount;
	}

	public static boolean showBlackout = false;

	public static String message = "";

	/**
	 * In mode 7, a zero entry prevents the matching inventory slot from being used.
	 */
	public static byte[] lockedSlots = new byte[8];

	/**
	 * Index of the local soldier in Battle.players, used by input, HUD and turn handling.
	 */
	public static byte playerIndex;

	/**
	 * Drives the red warning blink; wraps to 0 after 10000.
	 */
	public static int tickCounter = 0;

	@Override
	public final void onKeyEvent(int keyCode) {
		if (GameCanvas.inputSystem != null)
			return;
		if (Camera.cameraMode == 0)
			return;
		if (GameCanvas.isTouch)
			return;
		CharacterSelectScreen.chatBox.onKey(keyCode);
	}

	static void setMenuOpen(GameScene gameScene) {
		gameScene.menuOpen = true;
	}

	@Override
	public final void setScreen(BaseScreen nextScreen) {
		super.next = nextScreen;
		super.activate();
	}

	static void setOptionCount(GameScene gameScene, int i) {
		gameScene.optionCount = i;
	}

	@Override
	public final void handleInput() {
		// Touch buttons work only during an active battle or autoMode. The labelled break leaves
		// the block after the first button hit, so at most one direction or fire flag is raised
		// per frame.
		touchInput: if (Battle.isActive() || GameScene.autoMode) {
			if (GameCanvas.onClick) {
				// On onClick the direction and fire flags are cleared, so they stay set only
				// across frames where onTouch reports a press on a button.
				GameCanvas.keyReleased[2] = false;
				GameCanvas.keyReleased[4] = false;
				GameCanvas.keyReleased[6] = false;
				GameCanvas.keyReleased[8] = false;
				GameCanvas.keyReleased[5] = false;
			} else if (!GameCanvas.menu.showing) {
				if (GameCanvas.isTouch && GameCanvas.onTouch) {
					// The gameTick check lets a held press flip the keypad only once every three
					// ticks.
					if (GameCanvas.checkClick(keypadX, keypadY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
						instance.keypadVisible = !(instance.keypadVisible);

					} else {
						if (instance.keypadVisible) {
							// Arrow hit boxes are 30 by 30 and start 5 pixels up and left of where
							// each arrow is drawn; the fire hit box is 50 by 50 at its drawn
							// position.
							if (GameCanvas.checkClick(leftBtnX - 5, leftBtnY - 5, 30, 30)) {
								GameCanvas.keyReleased[4] = true;
								break touchInput;
							}
							if (GameCanvas.checkClick(rightBtnX - 5, rightBtnY - 5, 30, 30)) {
								GameCanvas.keyReleased[6] = true;
								break touchInput;
							}
							if (GameCanvas.checkClick(upBtnX - 5, upBtnY - 5, 30, 30)) {
								GameCanvas.keyReleased[2] = true;
								break touchInput;
							}
							if (GameCanvas.checkClick(downBtnX - 5, downBtnY - 5, 30, 30)) {
								GameCanvas.keyReleased[8] = true;
								break touchInput;
							}
							if (GameCanvas.checkClick(fireX, fireY, 50, 50)) {
								GameCanvas.keyReleased[5] = true;
								break touchInput;
							}
						}

						// In follow mode, a touch anywhere above the two bottom bars aims the
						// local soldier. A touch at or left of the soldier's screen x faces it
						// left (0), otherwise right (2).
						if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.barHeight * 2) && Camera.cameraMode == 1) {
							Soldier player = Battle.players[playerIndex];
							int px = player.posX;
							int py = player.posY;
							if (GameCanvas.xTouch <= px - Camera.camX) {
								player.facing = 0;
							} else {
								player.facing = 2;
							}
							// The arguments are the touch's horizontal offset from the soldier and
							// its height above the soldier, both in screen space.
							int a = MathUtil.atan2(-(px - GameCanvas.xTouch - Camera.camX), py - GameCanvas.yTouch - Camera.camY);
							player.angle = a;
							if (player.facing == 2) {
								// Example with maxAngles of 10: facing right, 350 wraps to -10 and
								// is raised to 10; facing left, 175 is lowered to 170.
								if (player.angle > 270) {
									player.angle -= 360;
								}
								if (player.angle < Soldier.maxAngles[player.kind]) {
									player.angle = Soldier.maxAngles[player.kind];
								}
							}
							if (player.facing == 0) {
								if (player.angle > 180 - Soldier.maxAngles[player.kind]) {
									player.angle = 180 - Soldier.maxAngles[player.kind];
								}
							}
							player.updateFacing();
						}

					}
				}
			}
		}

		if (GameCanvas.onClick) {
			// While the inventory panel is open, a click on the menu icon closes the panel and
			// opens the context menu in its place.
			if (menuOpen) {
				if (GameCanvas.checkClick(0, 0, 50, 50)) {
					menuOpen = false;
					showMenu();
				}
			}
		}

		// Free-camera mode: direction keys and touches near the screen edges set a camera velocity
		// of 20 on that axis.
		if (Camera.cameraMode == 0) {
			if (!BaseScreen.keysLocked) {
				if (GameCanvas.keyReleased[2])
					Camera.velocityY = -20;

				if (GameCanvas.keyReleased[8])
					Camera.velocityY = 20;

				if (GameCanvas.keyReleased[4])
					Camera.velocityX = -20;

				if (GameCanvas.keyReleased[6])
					Camera.velocityX = 20;
			}

			if (GameCanvas.isTouch && GameCanvas.onTouch) {
				if (GameCanvas.checkClick(0, GameCanvas.hieght / 2 - 25, 50, 50)) {
					Camera.velocityX = -20;
				}
				if (GameCanvas.checkClick(GameCanvas.wdith - 50, GameCanvas.hieght / 2 - 25, 50, 50)) {
					Camera.velocityX = 20;
				}
				if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, 60)) {
					Camera.velocityY = -20;
				}

				if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, GameCanvas.hieght - 60, 60, 60)) {

					Camera.velocityY = 20;
				}
			}

			// Fire or keys 12 and 13 snap the camera back to the first pending bullet while the
			// timeline runs, otherwise to the current soldier.
			if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
				if (EventTimeline.active && pendingActions.events.size() > 0) {
					controller.selectBullet((Bullet) pendingActions.events.elementAt(0));
				} else
					controller.selectPlayer(Battle.currentIndex);
				BaseScreen.consumeInput();
			}

			if (GameCanvas.isTouch) {
				if (GameCanvas.onClick) {
					// The top-right camera icon does the same snap on touch and ends input
					// handling for this frame.
					if (GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
						if (Camera.cameraMode == 0) {
							if (EventTimeline.active && pendingActions.events.size() > 0) {
								controller.selectBullet((Bullet) pendingActions.events.elementAt(0));
							} else
								controller.selectPlayer(Battle.currentIndex);
						}
						BaseScreen.consumeInput();
						return;
					}

				}
			}
		} else {
			// Follow mode. While the chat box holds text, the return below blocks every other kind
			// of input.
			if (!CharacterSelectScreen.chatBox.getText().equals("")) {
				if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || chatPending) {
					chatPending = false;
					// A cooldown above zero discards the text without sending it, which limits how
					// fast lines can be sent.
					if (cooldown == 0) {
						String text = CharacterSelectScreen.chatBox.getText();

						GameProgress.getInstance().submitName(text);

						CharacterSelectScreen.chatBox.setText("");
						addMessage(TerrainMidlet.myInfo.id, text);
						cooldown = messageTimer;
					} else {
						CharacterSelectScreen.chatBox.setText("");
					}

					BaseScreen.consumeInput();
				}

				if (GameCanvas.inputKey[13]) {
					CharacterSelectScreen.chatBox.close();
					BaseScreen.consumeInput();
				}
				return;

			}

			// While the end message is shown, a tap above the bottom bar or keys 5, 12 or 13
			// dismisses it through resetPlayers, which also wakes the waiting thread.
			if (GameCanvas.isTouch && !message.equals("") && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.bottomBarHeight)) {
				resetPlayers();
				BaseScreen.consumeInput();
				return;
			}

			if (!message.equals("")) {
				if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
					resetPlayers();
					BaseScreen.consumeInput();
					return;
				}
			}

			// The inventory grid has four slots per row; up and down clamp to the ends, while left
			// and right wrap. Example with 6 slots: right from 5 gives 0, down from 3 gives 5
			// (clamped from 7), up from 1 gives 0.
			if (menuOpen) {
				int invCount = Battle.players[playerIndex].cooldowns.length;
				if (GameCanvas.inputKey[2]) {
					selectedIndex = selectedIndex - 4;
					if (selectedIndex < 0)
						selectedIndex = 0;
					BaseScreen.consumeInput();
				}
				if (GameCanvas.inputKey[8]) {
					selectedIndex = selectedIndex + 4;
					if (selectedIndex > invCount - 1)
						selectedIndex = invCount - 1;
					BaseScreen.consumeInput();
				}
				if (GameCanvas.inputKey[4]) {
					selectedIndex -= 1;
					if (selectedIndex < 0)
						selectedIndex = invCount - 1;
					BaseScreen.consumeInput();
				}
				if (GameCanvas.inputKey[6]) {
					selectedIndex++;
					if (selectedIndex > invCount - 1)
						selectedIndex = 0;
					BaseScreen.consumeInput();
				}
				if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12]) {
					int weaponId;
					int energy;
					int[] keys = Battle.players[playerIndex].cooldowns;
					for (int i = 0; i < keys.length; i++) {
						int j = keys[i];
					}

					// In autoMode any slot is used directly, and using a slot whose item value is
					// 0 also adds 30 health to soldier 0.
					if (GameScene.autoMode) {
						BaseScreen.consumeInput();

						Soldier player = Battle.players[playerIndex];
						player.handleAction(keys[selectedIndex], true, selectedIndex);

						if (keys[selectedIndex] == 0) {
							Battle.players[0].health += 30;
						}

						menuOpen = false;
						return;
					}

					weaponId = Battle.players[playerIndex].weapon;
					// Outside autoMode an item is used only when no weapon is pending, its value
					// is non-negative, the battle is active and, in mode 7, its slot is unlocked.
					if (weaponId == -1) {
						energy = keys[selectedIndex];
						if (energy >= 0 && energy != weaponId)
							if (Battle.isActive())
								if (CharacterSelectScreen.mode != 7 || lockedSlots[selectedIndex] != 0) {

									Soldier player = Battle.players[playerIndex];
									player.handleAction(keys[selectedIndex], false, selectedIndex);

									menuOpen = false;

								}
					}

					BaseScreen.consumeInput();

				}

				if (GameCanvas.onClick) {
					// Touch cells are 40 by 40 from (hw-80, hh-33), and the index is row times 4
					// plus col; for example, a touch 45 right and 50 down from that origin selects
					// 5.
					if (GameCanvas.checkClick(GameCanvas.hw - 80, GameCanvas.hh - 33, 170, 90)) {
						int row = (GameCanvas.yTouch - (GameCanvas.hh - 33)) / 40;
						int col = (GameCanvas.xTouch - (GameCanvas.hw - 80)) / 40;

						int idx = (row << 2) + col;

						if (idx != selectedIndex) {
							selectedIndex = idx;
						} else {
							// Tapping the already selected cell raises the fire key; the fire
							// check above has already run this frame, so the item is used on a
							// later call.
							GameCanvas.inputKey[5] = true;
						}

						if (selectedIndex < 0)
							selectedIndex = 0;
						if (selectedIndex > 7)
							selectedIndex = 7;
					}
				}

				if (GameCanvas.inputKey[13]) {
					menuOpen = false;
					BaseScreen.consumeInput();
				}

				// The open panel swallows all remaining input for this frame.
				return;
			}

			if (GameCanvas.inputKey[12]) {
				showMenu();
				BaseScreen.consumeInput();
				return;
			}

			// The top-left 50-pixel square opens the menu; the square next to it opens chat with
			// chatPending set.
			if (GameCanvas.onClick) {
				if (GameCanvas.checkClick(0, 0, 50, 50)) {
					showMenu();
					return;
				} else if (GameCanvas.checkClick(50, 0, 50, 50)) {
					chatPending = true;
					CharacterSelectScreen.chatBox.open();
				}
			}

			// Key 13 or a touch on the top-right icon switches to free camera mode 0.
			if (GameCanvas.inputKey[13]) {
				Camera.cameraMode = 0;
				BaseScreen.consumeInput();
			}

			if (GameCanvas.isTouch && GameCanvas.onClick) {
				if (GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
					Camera.cameraMode = 0;
					BaseScreen.consumeInput();
				}
			}

			// The soldier receives input only in follow mode 1.
			if (Camera.cameraMode == 1) {
				Battle.players[playerIndex].handleInput();
			}
		}

	}

	/**
	 * Scans the first 8 slots for the player id and queues a line such as " -5" plus the seconds
	 * suffix for i = -5; the scan stops at the first match.
	 */
	public final void showDamage(int i, int id) {

		for (int j = 0; j < 8; j++) {
			PlayerInfo p1;

			if ((p1 = (PlayerInfo) CharacterSelectScreen.instance.slots.elementAt(j)).id == id) {
				if (Battle.players != null) {
					addMessage(id, (i > 0 ? " +" : " -") + Math.abs(i) + Strings.secondsSuffix());
				}
				return;
			}
		}

	}

	@Override
	public void paint(q g) {

		// World layers are drawn in camera space from here until the translation reset below, and
		// their order sets what overlaps what.
		Camera.render(g);

		if (gameMode != 2) {
			if (MapLayer.background != null) {
				MapLayer.background.render(g);
			}
		} else {
			g.u(0x62EDF2);
			g.l(Camera.camX, Camera.camY, GameCanvas.wdith, GameCanvas.hieght);

		}

		if (snow != null) {
			snow.drawSnow(g);
		}

		for (int i = 0; i < MapLayer.objects.size(); i++) {
			Flags obj = (Flags) MapLayer.objects.elementAt(i);
			// Null entries in the object list are skipped.
			if (obj != null) {
				obj.render(g);
			}
		}

		for (int i = 0; i < hints.size(); i++) {
			((FloatingLabel) hints.elementAt(i)).paint(g);
		}
		if (showBlackout) {
			TiledImageDrawer.drawTiled(g, Camera.camX, Camera.camY, GameCanvas.wdith, GameCanvas.hieght);
		}
		// Bullet
		for (int i = 0; i < bullets.size(); i++) {
			PathWalker b = (PathWalker) bullets.elementAt(i);
			// Bullets are culled with a 10-pixel margin. The sprite alternates between two
			// 15-pixel rows and uses the first row on one tick in three.
			if (b != null && MathUtil.contains(b.x, b.y, Camera.camX - 10, Camera.camY - 10, GameCanvas.wdith + 20, GameCanvas.hieght + 20)) {
				g.g(Drawable.particleSheet, 0, (GameCanvas.gameTick % 3 == 0 ? 0 : 1) * 15, 28, 15, 0, b.x, b.y, 33);
			}
		}
		// Soldiers are drawn in index order, so higher indexes overlap lower ones.
		for (int i = 0; i < Battle.players.length; i++) {
			Soldier player = Battle.players[i];
			if (player != null)
				player.render(g);
		}

		particles.drawEffects(g);

		pendingActions.render(g);

		if (MapLayer.showOverlay)
			BackgroundDrawer.drawBackdrop(MapLayer.overlayImage, g);

		for (int i = 0; i < effects.size(); i++) {
			Drawable fx = (Drawable) effects.elementAt(i);
			fx.draw(g);
		}

		if (snow != null) {
			snow.drawFlakes(g);
		}

		if (ringActive) {
			g.u(0xFFFFFF);
			g.k(Camera.camX + GameCanvas.wdith / 2 - ringOffset, Camera.camY + GameCanvas.hieght / 2 - ringOffset, ringRadius, ringRadius, 0, 360);
			// The ring is advanced here in paint, so its speed follows the repaint rate. Offset
			// grows by 30 and size by 60 each frame, which keeps it centred; on a 240-pixel screen
			// it finishes after 12 frames, when offset reaches 360.
			ringOffset += 30;
			ringRadius += 60;

			if (ringOffset > GameCanvas.wdith + 100) {
				ringRadius = ringOffset = 0;

				int pcol[][] = buildSpawnPoints(spawnX, spawnY);
				// When the ring finishes, seven type 7 Drawables are created at the points around
				// spawnX and spawnY.
				for (int i = 0; i < 7; i++) {
					new Drawable(pcol[0][i], pcol[1][i], (byte) 7);
				}

				ringActive = false;
			}
		}

		if (sparkActive) {
			// A Drawable is created on every even count, so the spark makes 5, the burst 15, and
			// the blast and flash 30 each; all four share frameCounter.
			if (++frameCounter % 2 == 0) {
				new Drawable(sparkX + MathUtil.randomRange(-20, 20), sparkY + MathUtil.randomRange(-20, 20), (byte) 8);
			}

			if (frameCounter == 10) {
				frameCounter = 0;
				sparkActive = false;
			}

		}

		if (burstActive) {
			if (++frameCounter % 2 == 0) {
				new Drawable(burstX + MathUtil.randomRange(-50, 50), burstY + MathUtil.randomRange(-50, 50), (byte) 14);
			}

			if (frameCounter == 30) {
				frameCounter = 0;
				burstActive = false;
			}

		}
		if (blastActive) {
			if (++frameCounter % 2 == 0) {
				new Drawable(blastX + MathUtil.randomRange(-50, 50), blastY + MathUtil.randomRange(-50, 50), (byte) 0);
			}

			if (frameCounter == 60) {
				frameCounter = 0;
				blastActive = false;
			}

		}

		if (flashActive) {
			if (++frameCounter % 2 == 0) {
				new Drawable(flashX + MathUtil.randomRange(-50, 50), flashY + MathUtil.randomRange(-50, 50), (byte) 15);
			}

			if (frameCounter == 60) {
				frameCounter = 0;
				flashActive = false;
			}

		}

		// switch to screen coordinates
		g.w(-g.r(), -g.s());

		if (Camera.warningLevel == 2) {
			// The red border blinks, shown for two tickCounter values and hidden for the next two.
			if (tickCounter / 2 % 2 == 0) {
				g.u(0xFF0000);
				g.l(0, 0, GameCanvas.wdith, 10);
				g.l(0, GameCanvas.hieght - 10, GameCanvas.wdith, 10);
				g.l(0, 0, 10, GameCanvas.hieght);
				g.l(GameCanvas.wdith - 10, 0, 10, GameCanvas.hieght);
			}
		}

		if (!GameScene.autoMode) {
			hud.paint(g);
		}
		// Vẽ góc nghiêng && hướng gió
		g.d(windImg, GameCanvas.wdith / 2, 20, 3);
		// The aim marker is drawn only for a nonzero aimDistance. It spans 40 degrees centred on
		// aimDegrees and is inset by wobble on each side.
		if (aimDistance != 0) {
			g.u(0x1568BB);
			g.k(GameCanvas.wdith / 2 - 30 / 2 + wobble, 5 + wobble, 30 - wobble * 2, 30 - wobble * 2, aimDegrees - 20, 40);
		}

		// wobble bounces between -1 and 6: it switches to falling once it passes 5 and to rising
		// once it drops below 0.
		wobble += wobbleDown ? -1 : 1;
		if (wobble > 5)
			wobbleDown = true;
		if (wobble < 0)
			wobbleDown = false;

		g.d(wind2Img, GameCanvas.wdith / 2, 20, 3);

		FontSet.normalFont.draw(g, String.valueOf(aimDistance), GameCanvas.wdith / 2, 12, 3);

		FontSet.normalFont.draw(g, "G\u00f3c: " + aimDegrees, GameCanvas.wdith / 2, 35, 3);

		if (menuOpen) {
			// On touch devices the panel sits higher and gets a hint panel above it; keypad
			// devices place the row at mid-height.
			if (GameCanvas.isTouch) {
				BaseScreen.drawPanel(g, GameCanvas.hh - 65, 4, 130, Strings.touchHint());
				drawBottomBar(g, GameCanvas.hw - 67, GameCanvas.hh - 20);
				g.d(menuIcon, 25, 5, 0);
			} else {
				drawBottomBar(g, GameCanvas.hw - 27, GameCanvas.hh);
			}
		} else {
			if (!GameCanvas.menu.showing && GameCanvas.inputSystem == null) {
				g.d(menuIcon, GameCanvas.isTouch ? 25 : 2, GameCanvas.isTouch ? 5 : GameCanvas.hieght - 10, 0);
				if (GameCanvas.isTouch)
					g.d(CharacterSelectScreen.chatIcon, 65, 5, 0);
				// In free camera mode the camera icon blinks, shown only on ticks where gameTick %
				// 10 is above 5.
				if (Camera.cameraMode != 0 || GameCanvas.gameTick % 10 > 5) {
					g.d(camIcon, GameCanvas.wdith - 20, GameCanvas.isTouch ? 5 : GameCanvas.hieght - 18, 0);
				}
			}
		}

		if (Battle.isActive() && Battle.current() != null) {
			int cp = GameCanvas.wdith >> 1;
			byte chargeValue;

			int chargeMark;
			int releaseValue;
			int releaseMark;
			chargeValue = 0;
			releaseValue = 0;

			chargeMark = Battle.players[playerIndex].lastCharge;
			releaseMark = Battle.players[playerIndex].lastRelease;

			if (Battle.players[playerIndex].state == 3)
				chargeValue = Battle.players[playerIndex].chargeTicks;

			barImg.draw(1, cp - 63, GameCanvas.hieght - 15, 0, 0, g);
			barImg.draw(3, cp + 10, GameCanvas.hieght - 15, 0, 0, g);

			// Each bar fill scales to 49 pixels. Air fills as (60 - airTime) * 49 / 60, so airTime
			// 30 gives 24; charge uses chargeTicks out of 30, but only while the soldier is in
			// state 3.
			g.t(cp - 63 + 2, GameCanvas.hieght - 15, (60 - Battle.players[playerIndex].airTime) * 49 / 60, 12 + 1);
			barImg.draw(0, cp - 63, GameCanvas.hieght - 15, 0, 0, g);

			g.t(cp + 10 + 2, GameCanvas.hieght - 15, chargeValue * 49 / 30, 12 + 1);
			barImg.draw(2, cp + 10, GameCanvas.hieght - 15, 0, 0, g);

			g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

			barImg.draw(5, cp - 63, GameCanvas.hieght - 15 - 12, 0, 0, g);
			// Speed fill uses currentSpeed out of 100; for example, 50 gives 24 pixels.
			g.t(cp - 63 + 2, GameCanvas.hieght - 15 - 12, Battle.players[playerIndex].currentSpeed * 49 / 100, 12 + 1);
			barImg.draw(4, cp - 63, GameCanvas.hieght - 15 - 12, 0, 0, g);
			g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

			// The short vertical mark at chargeMark shows where the last charge ended, on the same
			// 49-of-30 scale.
			if (chargeMark > 0) {
				g.u(0xFB7F7F);
				g.e(cp + 10 + 2 + chargeMark * 49 / 30, GameCanvas.hieght - 13, cp + 10 + 2 + chargeMark * 49 / 30, GameCanvas.hieght - 6);
			}

			// The second charge row is shown only for charged soldiers and measures releaseTicks
			// the same way.
			if (Battle.players[playerIndex].charged) {
				if (Battle.players[playerIndex].state == 3)
					releaseValue = Battle.players[playerIndex].releaseTicks;
				barImg.draw(3, cp + 10, GameCanvas.hieght - 15 - 12, 0, 0, g);
				g.t(cp + 10 + 2, GameCanvas.hieght - 15 - 12, releaseValue * 49 / 30, 12 + 1);
				barImg.draw(2, cp + 10, GameCanvas.hieght - 15 - 12, 0, 0, g);
				g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

				if (releaseMark > 0) {
					g.u(0xFB7F7F);
					g.e(cp + 10 + 2 + releaseMark * 49 / 30, GameCanvas.hieght - 25, cp + 10 + 2 + releaseMark * 49 / 30, GameCanvas.hieght - 18);
				}
			}

			//Vẽ ảnh góc
			int angle = Battle.players[playerIndex].angle;
			g.d(angleImg, cp, GameCanvas.hieght - 15, 17);

			// The angle label is mirrored for left-facing aim; for example, 120 is shown as 60.
			FontSet.smallFont.draw(g, String.valueOf(angle >= 90 ? 180 - angle : angle), cp, GameCanvas.hieght - 13, 2);

			if (GameCanvas.isTouch) {
				g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
				// The touch keypad is drawn in screen space; the fire button swaps image while
				// keyReleased[5] is held.
				g.d(keypadVisible ? keypadBtn2Img : keypadBtnImg, keypadX, keypadY, 0);
				if (keypadVisible) {
					g.d(arrowBtn1Img, rightBtnX, rightBtnY, 0);
					g.g(arrowBtn1Img, 0, 0, arrowBtn1Img.m(), arrowBtn1Img.k(), 3, leftBtnX, leftBtnY, 20);
					g.g(arrowBtn1Img, 0, 0, arrowBtn1Img.m(), arrowBtn1Img.k(), 6, upBtnX, upBtnY, 0);
					g.g(arrowBtn1Img, 0, 0, arrowBtn1Img.m(), arrowBtn1Img.k(), 5, downBtnX, downBtnY, 0);
					if (GameCanvas.keyReleased[5])
						g.d(fireBtn2Img, fireX, fireY, 0);
					else
						g.d(fireBtn1Img, fireX, fireY, 0);
				}
			}

		}

		if (!message.equals("")) {
			FontSet.titleFont.draw(g, message, GameCanvas.wdith / 2, 80, 3);
			// textY starts at mid-screen from startTurn and scrolls up in updateGame.
			FontSet.normalFont.draw(g, Strings.countdownPrefix() + ": " + displayedValue + Strings.secondsSuffix(), GameCanvas.wdith / 2, textY, 3);

		}
		if (Battle.current() != null) {
			String name = Battle.current().name;
			// The current actor's name is drawn at the top right, except for BoxEntity actors.
			if (name != null && !(Battle.current() instanceof BoxEntity)) {
				(Battle.current().bigFont ? FontSet.accentFont : FontSet.smallFont).draw(g, name, GameCanvas.wdith - 16, 22 + (GameCanvas.isTouch ? 25 : 0), 2);
			}
		}

		// camera scroll indicators
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		if (Camera.cameraMode == 0) {
			FontSet.normalFont.draw(g, Strings.aimHint(), GameCanvas.hw, GameCanvas.hh - 15, 2);
			int offset = 0;
			if (GameCanvas.gameTick % 10 > 4)
				offset = 2;
			g.d(arrowImg, offset, GameCanvas.hh, 6);
			g.g(arrowImg, 0, 0, arrowImg.m(), arrowImg.k(), 2, GameCanvas.wdith - offset, GameCanvas.hh, 10);
			g.g(arrowImg, 0, 0, arrowImg.m(), arrowImg.k(), 5, GameCanvas.hw, 25 + offset, 17);
			g.g(arrowImg, 0, 0, arrowImg.m(), arrowImg.k(), 6, GameCanvas.hw, GameCanvas.hieght - 30 - offset, 33);
		}
		if (!CharacterSelectScreen.chatBox.getText().equals("")) {
			CharacterSelectScreen.chatBox.draw(g);
		}
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		if (messages.size() != 0) {
			String text = (String) messages.elementAt(0);

			// The head line slides in from the right: x is 3 + wdith >> v, with v capped at 10. On
			// a 240-pixel screen, v 0 gives 243, v 1 gives 123 and v 3 gives 33.
			int v = messageDelay - messageTimer;
			FontSet.normalFont.draw(g, text, 3 + (GameCanvas.wdith >> (v > 10 ? 10 : v)), GameCanvas.hieght - 14, 0);
		}

		if (GameCanvas.inputSystem != null)
			BaseScreen.drawOverlay(g);

	}

	public final void addMessage(int id, String str) {

		// Names come from the selection slots, or from Battle in mode 7. The timer starts only
		// when it is idle, so later lines wait their turn in the queue.
		messages.addElement((CharacterSelectScreen.mode != 7 ? CharacterSelectScreen.instance.nameOfSlot(id) : Battle.playerName(id)) + ": " + str);
		if (messageTimer == 0) {
			messageTimer = messageDelay;
		}
	}

	public final void initGame(byte level, long[] seedA, long[] seedB, long[] seedC, long sessionSeed) {
		// Clears the end message and the intro scroll, then rebuilds every per-session container
		// before Battle.setup fills them.
		showBlackout = menuIntroActive = false;

		message = "";
		optionCount = 3;

		started = true;

		if (gameMode != 2)
			levelData.reset();
		else
			BackgroundDrawer.resetBackground();

		worldState = new Battle();

		// The arrays are sized from playerCount before setup, and the main loop indexes them by
		// soldier.
		Battle.players = new Soldier[Battle.playerCount];
		Battle.activeIndexes = new int[Battle.playerCount];
		Battle.hpValues = new short[Battle.playerCount];
		Battle.powerValues = new short[Battle.playerCount];
		Soldier.busy = false;

		pendingActions = new EventTimeline();
		effects = new Vector();
		particles = new EffectList();
		bullets = new Vector();
		hud = new CountdownBadge();

		// Strings are reloaded only when a nonzero session seed is given.
		if (sessionSeed != 0L) {
			Strings.reloadStrings();
		}

		controller = new Camera();

		hud.setResetValue(level);

		snow = null;
		if (gameMode != 2) {
			if (BackgroundDrawer.mapType == 2) {
				snow = new SnowEffect();
				snow.init(0);
			}
			// Map type 10 sets a per-level snow yOffset for levels 34, 35, 38 and 39; other levels
			// keep SnowEffect's default.
			if (BackgroundDrawer.mapType == 10) {
				snow = new SnowEffect();
				int id = levelData.levelId;
				if (id == 34)
					snow.yOffset = 35;
				if (id == 35)
					snow.yOffset = 30;
				if (id == 38)
					snow.yOffset = 80;

				if (id == 39)
					snow.yOffset = 0;
				snow.init(1);
			}
		}

		worldState.setup(seedA, seedB, seedC);

		// The camera starts on the local soldier only after setup has run.
		controller.selectPlayer(playerIndex);

		turnLocked = false;

		// Bullet ids restart from 200 each game.
		Bullet.nextId = 200;

	}

	public final void startTurn(byte dir, int time) {

		// Clears queued chat and stops the HUD. The countdown line starts at mid-screen and
		// scrolls up each frame until it passes 50.
		messages.removeAllElements();
		displayedValue = time;
		textY = GameCanvas.hieght / 2;
		menuIntroActive = true;
		hud.stop();

		// Direction 0 shows the turn label and takes control away from every soldier.
		if (dir == 0) {
			message = Strings.turnLabel();
			int i = 0;
			while (i < Battle.players.length) {
				if (Battle.players[i] != null)
					Battle.players[i].canControl = false;
				i++;
			}
		} else {
			if (Battle.players[playerIndex] == null)
				return;

			boolean kq = true;

			if (dir == 1) {
				message = Strings.attackerLabel();
				if (!Battle.players[playerIndex].bigFont)
					kq = false;
			} else {
				message = Strings.defenderLabel();
				if (Battle.players[playerIndex].bigFont)
					kq = false;
			}

			if (kq != Battle.players[playerIndex].bigFont)
				return;

			int i = 0;
			while (i < Battle.players.length) {
				// Every soldier loses control, and the living ones on the bigFont side play their
				// celebration.
				if (Battle.players[i] != null) {
					Battle.players[i].canControl = false;
					if (Battle.players[i].health > 0L) {
						boolean big = Battle.players[i].bigFont;

						if ((big && dir != 0) || (!big && dir == 0))
							Battle.players[i].startCelebrate();
					}
				}
				i++;
			}
		}

	}

	@Override
	public final void updateGame() {

		int i;
		// Any exception is printed and ends this frame's update early; the next frame starts over.
		try {
			if (autoMode) {
				switch (pendingEvent) {
				// Step 0 waits while soldier 0 is idle, then offers the reward dialog.
				case 0:
					if (Battle.players[0].idle) {
						break;
					}
					pendingEvent = -1;
					GameCanvas.showDialog(Strings.rewardMessage(), new ShowShopAction());
					break;
				case 2:
					// Step 2 fires once soldier 1 drops below y 514.
					if (Battle.players[1].posY > 514) {
						pendingEvent = -1;
						GameCanvas.showDialog(Strings.dangerMessage(), new ConfirmScreen());
					}
					break;
				case 3:
					// Step 3 ends the script when the local soldier's health is exactly 100 or
					// either soldier falls past the map limit.
					if ((Battle.players[playerIndex].health == 100) || Battle.players[1].posY > MapLayer.limit
							|| Battle.players[playerIndex].posY > MapLayer.limit) {
						pendingEvent = -1;
						GameCanvas.showDialog(Strings.gameOverMessage(), new ResultScreen());
					}
					break;
				case 1:
					// Step 1 also clears held left and right, so movement stops under the dialog.
					if (Battle.players[0].airTime > 20) {
						pendingEvent = -1;
						GameCanvas.keyReleased[4] = false;
						GameCanvas.keyReleased[6] = false;
						GameCanvas.showDialog(Strings.levelRewardMessage(), new PauseScreen());
					}
					break;
				}

			}
			if (cooldown > 0) {
				cooldown -= GdxBatch.chatWaitStep(1);
			}

			CharacterSelectScreen.chatBox.tick();

			if (messageTimer > 0) {
				// The head line is removed only when the timer lands exactly on zero; the timer
				// then restarts if more lines are queued.
				if ((messageTimer -= GdxBatch.chatStep(1)) == 0) {
					if (messages.size() > 0) {
						messages.removeElementAt(0);
					}
					if (messages.size() > 0) {
						messageTimer = messageDelay;
					}
				}

			}

			controller.updateCamera();

			pendingActions.update();

			MapLayer.releaseAll();

			// update player
			boolean playerBusy = false;
			// Counts soldiers whose hitGround is set, storing their indexes in order at the front
			// of activeIndexes.
			byte b = 0; /* So luong player tren dat */
			Soldier p;

			for (i = 0; i < Battle.players.length; i++) {
				p = Battle.players[i];

				if (p == null)
					continue;

				p.update();

				if (p.hitGround) {
					Battle.activeIndexes[b] = i;

					b = (byte) (b + 1);
				}
				// A soldier that is idle but not in state 5 keeps the turn from ending this frame.
				if (p.idle && p.state != 5) {
					playerBusy = true;
				}
			}

			if (GameCanvas.gameTick % 2 == 0) {
				// The bob cycle advances every second tick. tickIndex 1 to 5 raises bobOffset to
				// 5, 6 to 9 lowers it to 1, and at 10 it resets and starts again from 1.
				if (++Battle.tickIndex == 10) {
					Battle.bobOffset = 0;
					Battle.tickIndex = 0;
				}
				Battle.bobOffset = (Battle.tickIndex <= 5 ? Battle.bobOffset + 1 : Battle.bobOffset - 1);

			}

			// end the turn once no soldier is busy
			if (EventTimeline.turnEnding && !playerBusy) {
				GameProgress.getInstance().resetRound();
				Battle.current().active = false;
				Soldier.turnRunning = false;
				EventTimeline.turnEnding = false;

			}

			particles.updateEffects();
			if (snow != null) {
				snow.update();

			}

			for (i = 0; i < bullets.size(); i++) {
				PathWalker b1 = (PathWalker) bullets.elementAt(i);
				if (b1 != null)
					b1.update();
			}

			for (i = 0; i < effects.size(); i++) {
				Drawable fx = (Drawable) effects.elementAt(i);

				fx.update();
			}
			hud.tick();
			if (++tickCounter > 10000) {
				tickCounter = 0;

			}

			if (menuIntroActive) {
				textY--;
				// When the countdown line passes y 50, the scroll stops and the line settles just
				// above mid-screen.
				if (textY < 50) {
					menuIntroActive = false;
					textY = (GameCanvas.hieght / 2 - 15);
				}
			}

			if (hints.size() != 0) {
				pulseCounter++;
				// Exactly one label is triggered per 10 frames, always the first one not yet
				// triggered.
				if (pulseCounter == 10) {
					for (i = 0; i < hints.size(); i++) {
						if (!((FloatingLabel) hints.elementAt(i)).triggered) {
							((FloatingLabel) hints.elementAt(i)).triggered = true;
							break;
						}
					}
					pulseCounter = 0;
				}
			}

			for (i = 0; i < hints.size(); i++) {
				((FloatingLabel) hints.elementAt(i)).update();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
