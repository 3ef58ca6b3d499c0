/*
 * Main menu screen. It shows a scrolling list of top-level entries, their sub-menus and a third
 * list level, and sends the chosen entry to network requests or other screens. initLabels fills
 * the static label arrays and must run before the constructor, because openMenu reads itemLabels.
 * openMenu sizes itemX to the active list, and layoutItems works out the list geometry.
 * handleInput moves the selection and the scroll target, and update animates the list panel open
 * and shut. When a close ends, update acts on the selection. startBattle separately sets up a
 * two-player practice game on GameplayScreen.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseScreen {
	public static MainMenu instance;
	/**
	 * Row indices of the top-level entries, assigned by initLabels; update compares them with the
	 * selected row to choose an action, and modeMain and modeLobby also index subMenuLabels.
	 */
	private static byte modeMain;
	public static byte modeSettings;
	private static byte modeOnline;
	private static byte modeCharacter;
	private static byte modeLobby;
	private static byte modeRanking;
	public static byte modeLeaderboard;

	public static String title;
	public static String subtitle;
	public static String footer;
	/**
	 * 0 shows itemLabels, 1 shows subMenuLabels[menuLevel], and 2 shows a third level read from
	 * subMenuLabels[6] or [7].
	 */
	private static int menuType;
	private static int menuLevel;
	public static boolean logoutPending;
	public static String[] itemLabels;
	/**
	 * Centre x of each row's label; its length is used everywhere as the current row count.
	 */
	private static int[] itemX;
	public static boolean debugMode;
	public static String[][] subMenuLabels;
	private int titleY;
	private int scrollY;
	private int maxScroll;
	private int listTop;
	private int visibleCount;
	private boolean pendingSelect;
	public boolean busy;
	/**
	 * Scroll easing: updateScroll moves scrollPos toward scrollTarget, with scrollFrac holding the
	 * sub-pixel remainder in sixteenths.
	 */
	private int scrollTarget;
	private int scrollPos;
	private int scrollFrac;
	private int scrollDelta;
	/**
	 * Largest drag scroll, computed by openMenu and resetScroll; it is negative when the whole
	 * list fits on screen.
	 */
	private int scrollLimit;
	/**
	 * Height of the list clip, which grows and shrinks with scrollY during the open and close
	 * animation.
	 */
	private int scrollRange;
	private int itemWidth;
	private int selected;
	private int touchStartScroll;
	private boolean touchDragging;
	/**
	 * Shared marquee state for long top-level labels: x is the pixel offset and y the step
	 * direction, +1 or -1.
	 */
	private Bounds bounce;
	private boolean closing;
	private boolean opening;
	private MenuItem2 menuA;
	private MenuItem2 menuB;
	private int rowHeight;

	static {
		title = "SỰ KIỆN";

		// Eight slots; initLabels fills 0, modeMain, modeLobby and 6.
		subMenuLabels = new String[8][];
	}

	public MainMenu() {
		this.selected = 0;
		this.bounce = new Bounds(0, 1);
		this.closing = false;
		this.opening = false;
		this.touchStartScroll = 0;
		this.touchDragging = false;
		menuType = 0;
		menuLevel = 0;
		// rowHeight is still 0 at this point, so clampScroll takes its early return; the real row
		// height is set at the end of the constructor, and scrollLimit is recomputed by
		// resetScroll when onShow runs.
		this.openMenu(0, 0);
		final ScreenListener2 e2 = new ScreenListener2(this);
		this.menuA = new MenuItem2(Strings.backText(), new ScreenListener3(this));
		this.menuB = new MenuItem2(Strings.exitText(), new ScreenListener(this));
		this.leftCommand = new MenuItem2(Strings.selectText(), e2);
		// The center command shares listener e2 with the left "select" command, so both soft keys
		// select.
		this.centerCommand = new MenuItem2("", e2);
		this.rightCommand = this.menuB;
		final PlayerInfo myInfo = TerrainMidlet.myInfo;
		myInfo.refresh();
		// isVip is indexed by character id; VIP characters get a second refresh.
		if (TerrainMidlet.isVip[myInfo.characterId]) {
			myInfo.refreshVip();
		}
		this.commandsVisible = true;
		this.rowHeight = (GameCanvas.isTouch ? 32 : 20);
	}

	/**
	 * Fills the room with two players that have the same character and the same first five
	 * equipment slots, taken from equipment, which must have at least five entries. It then starts
	 * a practice game in which the local actor 0 begins at angle 70 and with result state 0.
	 */
	public static void startBattle(final byte type, final long[] first, final long[] second, final long[] third, final long[] equipment) {
		RoomScreen.current.players.removeAllElements();
		PlayerInfo playerInfo;
		(playerInfo = new PlayerInfo()).name = "";
		playerInfo.characterId = TerrainMidlet.myInfo.characterId;
		playerInfo.level = 1L;
		playerInfo.initEquipment();
		for (int i = 0; i < 5; ++i) {
			playerInfo.equipment[playerInfo.characterId][i] = equipment[i];
		}
		playerInfo.refresh();
		RoomScreen.current.players.addElement(playerInfo);
		(playerInfo = new PlayerInfo()).name = "Enemy";
		playerInfo.characterId = TerrainMidlet.myInfo.characterId;
		playerInfo.level = 1L;
		playerInfo.initEquipment();
		for (int j = 0; j < 5; ++j) {
			playerInfo.equipment[playerInfo.characterId][j] = equipment[j];
		}
		playerInfo.refresh();
		RoomScreen.current.players.addElement(playerInfo);
		if (GameplayScreen.instance == null) {
			GameplayScreen.instance = new GameplayScreen();
		}
		// The game is started before onShow and before the practice flags are set; actor 0 is only
		// reset after ActorList.init.
		GameplayScreen.instance.startGame(type, first, second, third, 0L);
		GameplayScreen.instance.onShow();
		GameplayScreen.practiceMode = true;
		GameplayScreen.actionQueue.setMode(0);
		ActorList.init((byte) 0);
		final Enemy player = ActorList.actors[0];
		player.finished = false;
		player.trail = RoomScreen.createZeroArray();
		GameplayScreen.resultState = 0;
		ActorList.actors[0].angle = 70;
		GameplayScreen.playerIndex = 0;
	}

	/**
	 * For type 2, level picks the label array directly, for example openMenu(2, 6) lists the seven
	 * room filters. Type 2 does not change menuLevel or the selection.
	 */
	private void openMenu(final int type, final int level) {
		if (type == 0) {
			MainMenu.itemX = new int[MainMenu.itemLabels.length];
		} else if (type == 1) {
			MainMenu.itemX = new int[MainMenu.subMenuLabels[level].length];
		} else if (type == 2) {
			MainMenu.itemX = new int[MainMenu.subMenuLabels[level].length];
		}
		MainMenu.menuType = type;
		for (int i = 0; i < MainMenu.itemX.length; ++i) {
			// Every label starts centred; only long top-level labels are later drawn from a
			// marquee offset instead.
			MainMenu.itemX[i] = GameCanvas.wdith >> 1;
		}
		if (type == 0) {
			this.selected = level;
			// Reopening the top level with level equal to the previous sub-menu keeps that entry
			// highlighted when going back.
			this.clampScroll(level, MainMenu.itemX.length);
			this.rightCommand = this.menuB;
		} else if (type == 1) {
			MainMenu.menuLevel = level;
			this.selected = 0;
			// Two extra rows are counted here, so the scroll clamp allows room past the last
			// sub-menu row.
			this.clampScroll(0, MainMenu.itemX.length + 2);
			this.rightCommand = this.menuA;
		}
		// Content bottom minus usable screen height. Example: listTop 130, 6 rows of 20 and a
		// usable height of 200 give 50.
		this.scrollLimit = this.listTop + MainMenu.itemX.length * this.rowHeight - (GameCanvas.hieght - BaseScreen.commandBarHeight - 30 - (byte) (GameCanvas.isTouch ? 5 : 0));
	}

	static void openUrl(final String u) {
		TerrainMidlet.instance.platformRequest(u);
		TerrainMidlet.instance.notifyDestroyed();
	}

	/**
	 * On touch screens the list starts below the info font plus 80 px; otherwise it starts 10 px
	 * above mid-screen. titleY sits 25 px above the list.
	 */
	private void layoutItems() {
		if (GameCanvas.isTouch) {
			this.listTop = TextRenderer.infoFont.getHeight() + 80;
		} else {
			this.listTop = (GameCanvas.hieght >> 1) - 10;
		}
		this.titleY = this.listTop - 25;
		this.visibleCount = (GameCanvas.contentHeight - 20) / this.rowHeight;
		if (GameCanvas.isTouch) {
			this.visibleCount = (GameCanvas.hieght - this.listTop - BaseScreen.commandBarHeight - 10) / this.rowHeight;
		}
		if (this.visibleCount >= MainMenu.itemX.length) {
			this.visibleCount = MainMenu.itemX.length;
		}
		// maxScroll is the fully open panel height: the visible rows plus 35, capped at the space
		// above the command bar (touch) or at 154.
		this.maxScroll = this.visibleCount * this.rowHeight + 35;
		if (this.maxScroll > (GameCanvas.isTouch ? (GameCanvas.hieght - BaseScreen.commandBarHeight + 15 - this.listTop) : 154)) {
			this.maxScroll = (GameCanvas.isTouch ? (GameCanvas.hieght - BaseScreen.commandBarHeight + 15 - this.listTop) : 154);
		}
	}

	/**
	 * Both n = 0 and n = 1 produce the same top-level labels and indices; subMenuLabels is
	 * refilled either way.
	 */
	public static void initLabels(final int n) {
		if (n == 0) {
			MainMenu.modeMain = 1;
			MainMenu.modeOnline = 2;
			MainMenu.modeCharacter = 3;
			MainMenu.modeLobby = 4;
			MainMenu.modeRanking = 5;
			MainMenu.itemLabels = new String[] {
				Strings.menuPlayText(),
				Strings.menuMainText(),
				Strings.menuOnlineText(),
				Strings.menuCharacterText(),
				Strings.menuLobbyText(),
				Strings.menuRankingText() };
		}
		if (n == 1) {
			MainMenu.modeMain = 1;
			MainMenu.modeOnline = 2;
			MainMenu.modeCharacter = 3;
			MainMenu.modeLobby = 4;
			MainMenu.modeRanking = 5;
			MainMenu.itemLabels = new String[] {
				Strings.menuPlayText(),
				Strings.menuMainText(),
				Strings.menuOnlineText(),
				Strings.menuCharacterText(),
				Strings.menuLobbyText(),
				Strings.menuRankingText() };
		}
		MainMenu.subMenuLabels[0] = new String[] {
			Strings.playFightText(),
			Strings.playQuickText(),
			Strings.playSlotText(),
			Strings.playLogoutText(),
			Strings.playEquipText(),
			Strings.playWheelText() };
		MainMenu.subMenuLabels[MainMenu.modeLobby] = new String[] {
			Strings.lobbyRoomsText(),
			Strings.lobbyInfoText(),
			Strings.lobbyLevelsText(),
			Strings.lobbyQuestText(),
			"BẢN THÂN",
			Strings.lobbyGuideText(),
			Strings.lobbyRenameText() };
		MainMenu.subMenuLabels[6] = new String[] {
			Strings.roomAllText(),
			Strings.roomFreeText(),
			"1 VS 1",
			"2 VS 2",
			"3 VS 3",
			"4 VS 4",
			Strings.roomOtherText() };
		MainMenu.subMenuLabels[MainMenu.modeMain] = new String[] {
			Strings.mainUpgradeText(),
			Strings.mainItemsText(),
			Strings.mainListText(),
			Strings.mainMissionText(),
			"SU KIEN" };
	}

	/**
	 * Sets visibleCount to at most six rows and no more than count, then aims the scroll so row
	 * index sits near mid-clip. Example (non-touch): contentHeight 140 gives 120/20 = 6 rows;
	 * count 10, index 8 and scrollRange 120 give 160 - 60 = 100, which is clamped to (10 - 6) * 20
	 * = 80.
	 */
	private void clampScroll(final int index, final int count) {
		// Guards the division below while the constructor runs before rowHeight is set.
		if (this.rowHeight <= 0) {
			this.scrollTarget = 0;
			return;
		}
		int rows = (GameCanvas.isTouch ? (GameCanvas.hieght - this.listTop - BaseScreen.commandBarHeight - 10) : (GameCanvas.contentHeight - 20)) / this.rowHeight;
		if (rows > 6) {
			rows = 6;
		}
		if (rows > count) {
			rows = count;
		}
		this.visibleCount = rows;
		// A list that fits entirely never scrolls.
		if (count <= rows) {
			this.scrollTarget = 0;
			return;
		}
		this.scrollTarget = index * this.rowHeight - this.scrollRange / 2;
		if (GameCanvas.isTouch && index != 0) {
			this.scrollTarget += 10;
		}
		if (this.scrollTarget > (count - rows) * this.rowHeight) {
			this.scrollTarget = (count - rows) * this.rowHeight;
		}
		if (this.scrollTarget < 0) {
			this.scrollTarget = 0;
		}
	}

	@Override
	public final void onShow() {
		LoginScreen.pendingFlag = true;
		this.busy = false;
		// Geometry must be computed before resetScroll, because resetScroll uses listTop.
		this.layoutItems();
		this.resetScroll();
		super.onShow();
	}

	/**
	 * Eases scrollPos a quarter of the remaining distance per frame using 1/16 fixed point.
	 * Example: target 80 from 0 gives 320/16 = 20, then 240/16 = 15. Gaps under 4 px build up in
	 * scrollFrac until a whole pixel moves.
	 */
	@Override
	public final void updateScroll() {
		if (this.scrollPos != this.scrollTarget) {
			this.scrollDelta = this.scrollTarget - this.scrollPos << 2;
			this.scrollFrac += this.scrollDelta;
			this.scrollPos += this.scrollFrac >> 4;
			this.scrollFrac &= 0xF;
		}
	}

	@Override
	public final void handleInput() {
		// Input is ignored while the panel is animating, so the selection cannot change
		// mid-transition.
		if (this.opening || this.closing) {
			return;
		}
		boolean b = false;
		if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			b = true;
			// Up wraps from the first row to the last; down wraps from the last row to the first.
			this.selected = ((this.selected - 1 >= 0) ? this.selected : MainMenu.itemX.length) - 1;
		} else if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			b = true;
			++this.selected;
			if (this.selected > MainMenu.itemX.length - 1) {
				this.selected = 0;
			}
		}
		if (GameCanvas.onTouch) {
			if (!this.touchDragging) {
				this.touchStartScroll = this.scrollPos;
				this.touchDragging = true;
			}
			// Drag target is the scroll at drag start offset by GameCanvas.xTouch minus yTouch,
			// clamped to 0..scrollLimit; with a negative limit it always ends at 0.
			this.scrollTarget = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (this.scrollTarget > this.scrollLimit) {
				this.scrollTarget = this.scrollLimit;
			}
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
		}
		if (GameCanvas.onClick) {
			this.touchDragging = false;
			// A release counts as a tap only when that difference is under 10 px and it lands
			// inside the visible list box.
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(0, this.listTop, GameCanvas.wdith, this.visibleCount * this.rowHeight)) {
				// Example: listTop 100, scrollPos 40, yTouch 150 and rowHeight 32 give (150 - 100
				// + 40) / 32 = row 2.
				final int row = (GameCanvas.yTouch - this.listTop + this.scrollPos) / this.rowHeight;
				int clicked = ((row >= 0) ? row : 0);
				if (clicked > MainMenu.itemX.length - 1) {
					clicked = MainMenu.itemX.length - 1;
				}
				// The first tap on a row only highlights it; a second tap on the same row confirms
				// it and starts the close animation.
				if (this.selected != clicked) {
					this.selected = clicked;
				} else {
					this.requestSelect(true);
				}
			}
		}
		if (b) {
			// Only key movement re-centres the scroll; taps and drags leave the target as it is.
			this.clampScroll(this.selected, MainMenu.itemX.length);
		}
		super.handleInput();
		BaseScreen.updateKeys();
	}

	@Override
	public final void paint(final Graphics graphics) {
		Backdrop.paintBack(graphics);
		Backdrop.paintFront(graphics);
		Overlay.paint(graphics);
		super.paint(graphics);
		// While another screen or dialog owns the action, only the backdrop and base screen are
		// drawn.
		if (this.busy) {
			return;
		}
		BaseScreen.paintFrame(graphics, this.titleY, 3, this.scrollY, null);
		TextRenderer.versionFont.drawString(graphics, "2.4.2", GameCanvas.wdith - 2, 2, 1);
		if (MainMenu.menuType == 1 || MainMenu.menuType == 2) {
			int infoY, centerX;
			if (!GameCanvas.isTouch) {
				infoY = GameCanvas.hieght / 2 - 80;
				centerX = GameCanvas.wdith >> 1;
			} else {
				centerX = GameCanvas.wdith >> 1;
				infoY = TextRenderer.infoFont.getHeight() + 10;
			}
			// The player summary panel appears only in the first sub-menu and on screens at least
			// 200 px wide; the character alternates frames 4 and 5 by gameTick modulo 5.
			if (MainMenu.menuLevel == 0 && GameCanvas.wdith >= 200) {
				final PlayerInfo myInfo = TerrainMidlet.myInfo;
				RoomScreen.drawIcon(graphics, myInfo.iconId, centerX - 60, infoY - 1, 17);
				final PlayerInfo myInfo2 = TerrainMidlet.myInfo;
				Enemy.paintUnit(graphics, myInfo2.characterId, (GameCanvas.gameTick % 5 <= 2) ? 4 : 5, centerX - 60, infoY + 40, 0,
						TerrainMidlet.isVip[myInfo2.characterId] ? myInfo2.vipOutfit : myInfo2.outfit);
				TextRenderer.infoFont.drawString(graphics, Strings.nameLabel() + ": " + TerrainMidlet.myInfo.name + "-Level: " + TerrainMidlet.myInfo.level, centerX - 40, infoY - 6, 0);
				graphics.drawImage(BaseScreen.coinImage, centerX - 40, infoY + 9, 0);
				TextRenderer.infoFont.drawString(graphics, myInfo2.coins + "", centerX - 20, infoY + 14, 0);
				TextRenderer.infoFont.drawString(graphics, TerrainMidlet.myInfo.primaryScore + Strings.primaryScoreLabel() + " - " + TerrainMidlet.myInfo.secondaryScore + " " + Strings.secondaryScoreLabel(), centerX - 40, infoY + 28, 0);
			}
			if (!GameCanvas.isTouch) {
				TextRenderer.menuFont.drawString(graphics, MainMenu.itemLabels[MainMenu.menuLevel], GameCanvas.wdith >> 1, 5, 2);
			}
		}
		this.itemWidth = 152;
		final int midX = GameCanvas.wdith / 2;
		final int boxX = midX - 76;
		final int clipX = midX - 71;
		final Graphics d = graphics;
		final int listTop = this.listTop;
		d.t(clipX, listTop, 142, this.scrollRange);
		final int scrollPos = this.scrollPos;
		// Rows are drawn in list coordinates shifted up by scrollPos; the matching translate at
		// the end restores the origin for later painting.
		d.translate(0, -scrollPos);
		final byte b = (byte)(GameCanvas.isTouch ? 5 : 0);
		if (!this.closing) {
			d.setColor(3374591);
			// Highlight for the selected row, with the arrow image at its left edge and a
			// transformed copy at its right edge; it is hidden during the close animation.
			d.l(boxX, listTop + this.selected * this.rowHeight + b, this.itemWidth, 22);
			final int arrowX = boxX;
			final int arrowY = listTop + this.selected * this.rowHeight + b;
			d.drawImage(GameplayScreen.arrowMenuImage, arrowX, arrowY, 0);
			d.drawRegion(GameplayScreen.arrowMenuImage, 0, 0, 14, 21, 3, arrowX + this.itemWidth, arrowY, 24);
		}
		for (int i = 0; i < MainMenu.itemX.length; ++i) {
			if (MainMenu.menuType == 0) {
				final int labelWidth = TextRenderer.measureFont.getWidth(MainMenu.itemLabels[i]);
				// Labels wider than the box slide back and forth
				if (labelWidth > 85) {
					final Bounds bounce = this.bounce;
					final int x = bounce.x;
					final int y = bounce.y;
					bounce.x = x + y;
					if (y == -1 && Math.abs(bounce.x) > labelWidth - 85) {
						bounce.y = -bounce.y;
					}
					if (this.bounce.y == 1 && this.bounce.x > 5) {
						this.bounce.y = -this.bounce.y;
					}
				}
				final int offset = this.bounce.x;
				final TextRenderer font = TextRenderer.menuFont;
				final String s = MainMenu.itemLabels[i];
				int labelX;
				if (labelWidth <= 85) {
					labelX = MainMenu.itemX[i];
				} else {
					// Long labels are left-aligned at the marquee offset; short labels are centred
					// on itemX.
					labelX = offset + (midX - 68);
				}
				font.drawString(graphics, s, labelX, listTop + this.rowHeight * i + b, (labelWidth <= 85) ? 2 : 0);
			} else if (MainMenu.menuType == 1) {
				TextRenderer.menuFont.drawString(graphics, MainMenu.subMenuLabels[MainMenu.menuLevel][i], MainMenu.itemX[i], listTop + this.rowHeight * i + b, 2);
			} else if (MainMenu.menuType == 2) {
				if (MainMenu.menuLevel == 0) {
					TextRenderer.menuFont.drawString(graphics, MainMenu.subMenuLabels[6][i], MainMenu.itemX[i], listTop + this.rowHeight * i + b, 2);
				}
				if (MainMenu.menuLevel == MainMenu.modeLobby) {
					TextRenderer.menuFont.drawString(graphics, MainMenu.subMenuLabels[7][i], MainMenu.itemX[i], listTop + this.rowHeight * i + b, 2);
				}
			}
		}
		if (TerrainMidlet.myInfo.noticeFlag != 0L) {
			BaseScreen.paintNotice(graphics);
		}
		d.translate(0, scrollPos);
	}

	@Override
	public final void update() {
		// Background effects, scrolling and the overlay advance every frame, even while the panel
		// is animating.
		GameState.frameCounter += 3;
		GameplayScreen.effectManager.update();
		this.updateScroll();
		Overlay.update();
		Overlay.cleanup();
		if (this.opening) {
			if (this.visibleCount > 6) {
				this.visibleCount = 6;
			}
			final int visibleCount = this.visibleCount;
			final int rowHeight = this.rowHeight;
			// Each frame adds a quarter of maxScroll, so the panel opens in about four frames; the
			// clip trails the panel by 30 px and never exceeds the visible rows.
			this.scrollY += this.maxScroll / 4;
			this.scrollRange = this.scrollY - 30;
			if (this.scrollRange > visibleCount * rowHeight) {
				this.scrollRange = visibleCount * rowHeight;
			}
			if (this.scrollY > this.maxScroll) {
				this.scrollY = this.maxScroll;
				this.scrollRange = visibleCount * rowHeight;
				this.opening = false;
			}
		}
		if (this.closing) {
			this.scrollY -= this.maxScroll / 4;
			this.scrollRange = this.scrollY - 30;
			if (this.scrollRange < 40) {
				this.scrollRange = 0;
			}
			// The selection is acted on only once the panel has fully shrunk to 38 px.
			if (this.scrollY < 38) {
				this.scrollY = 38;
				this.scrollRange = 0;
				// pendingSelect true runs the selected entry; false, set by the back command,
				// steps one menu level up.
				if (this.pendingSelect) {
					final int menuType = MainMenu.menuType;
					final int selected = this.selected;
					String str = "";
					if (menuType == 0) {
						// Row 0 and modeMain open their sub-menus; most other entries set busy, so
						// the panel stays closed while a request or dialog runs.
						if (selected == 0 || selected == MainMenu.modeMain) {
							this.busy = false;
							this.openMenu(1, selected);
						} else if (selected == MainMenu.modeOnline) {
							this.busy = true;
							Network.getInstance().requestOnline((byte) 0, str);
							GameCanvas.sendDialogWating(Strings.pleaseWaitText());
						} else if (selected == MainMenu.modeLeaderboard) {
							TextScreen.instance.onShow();
						} else if (selected == MainMenu.modeSettings) {
							this.busy = true;
							GameCanvas.showConfirm(Strings.confirmText(), new FriendAcceptAction(this));
						} else if (selected == MainMenu.modeCharacter) {
							this.busy = true;
							final PlayerInfo myInfo = TerrainMidlet.myInfo;
							// Only a player with a positive clan id triggers the clan request;
							// anyone else gets an informational dialog.
							if (myInfo.clanId > 0) {
								Network.getInstance().requestClan(myInfo.clanId);
								LevelListScreen.levelsUnlocked = true;
							} else {
								str = "Vui lòng lên trang chủ homepage.example - Bản Thân - Biệt Đội để tham gia";
								GameCanvas.sendDialog(str);
							}
						} else if (selected == MainMenu.modeLobby) {
							this.openMenu(1, selected);
						} else if (selected == MainMenu.modeRanking) {
							this.busy = true;
							if (SettingsScreen.instance == null) {
								SettingsScreen.instance = new SettingsScreen();
							}
							SettingsScreen.instance.loadSettings();
						}
					} else if (menuType == 1) {
						if (menuLevel == 0) {
							this.busy = true;
							if (selected == 0) {
								this.busy = false;
								// The first entry opens the room-filter list, so that list is
								// reached only through menuLevel 0.
								this.openMenu(2, 6);
							} else if (selected == 1) {
								Network.getInstance().requestQuickPlay();
								GameCanvas.sendDialogWating(Strings.pleaseWaitText());
							} else if (selected == 2) {
								SlotScreen.instance.onEnter(this);
							} else if (selected == 3) {
								this.busy = true;
								logoutPending = true;
								Network.getInstance().logout();
								GameCanvas.sendDialog(Strings.pleaseWaitText());
							} else if (selected == 4) {
								this.busy = true;
								if (EquipScreen.instance != null) {
									EquipScreen.instance.open();
									EquipScreen.instance.clampSelection(this);
								} else {
									Network.getInstance().requestEquipment((byte) 6, (byte) 0);
								}
							} else if (selected == 5) {
								if (SpinWheelScreen.instance == null) {
									SpinWheelScreen.instance = new SpinWheelScreen();
								}
								SpinWheelScreen.instance.onEnter(MainMenu.instance);
							}
						} else if (menuLevel == MainMenu.modeLobby) {
							this.busy = true;
							switch (selected) {
								case 0: {
									this.busy = false;
									this.openMenu(2, 7);
									break;
								}
								case 1: {
									Network.getInstance().requestLobbyInfo();
									GameCanvas.sendDialogWating(Strings.pleaseWaitText());
									break;
								}
								case 2: {
									LevelListScreen.levelsUnlocked = false;
									GameCanvas.sendDialog(Strings.pleaseWaitText());
									Network.getInstance().requestLevels((byte) 0);
									break;
								}
								case 3: {
									if (QuestScreen.instance == null) {
										QuestScreen.instance = new QuestScreen();
									}
									Network.getInstance().requestQuests((byte) 0, (byte) -1);
									GameCanvas.sendDialog(Strings.pleaseWaitText());
									break;
								}
								case 4: {
									Network.getInstance().requestPlayerInfo(TerrainMidlet.myInfo.userId);
									GameCanvas.sendDialog(Strings.pleaseWaitText());
									break;
								}
								case 5: {
									Guide.instance.onEnter(this);
									break;
								}
								case 6: {
									final String[] values = new String[3];
									final String[] prompts = {
										Strings.firstPromptText(),
										Strings.secondPromptText(),
										Strings.thirdPromptText() };
									// Collects three values through input prompts, starting with
									// the first prompt; NameConfirmAction receives the arrays to
									// fill.
									GameCanvas.fromInput.show(prompts[0], new NameConfirmAction(this, values, prompts), new CancelListener(this), 2);
									GameCanvas.inputSystem = GameCanvas.fromInput;
								}
							}
						} else if (menuType == MainMenu.modeMain) {
							this.busy = true;
							if (selected == 0) {
								if (UpgradeScreen.instance == null) {
									UpgradeScreen.instance = new UpgradeScreen();
								}
								UpgradeScreen.resetTotals();
								UpgradeScreen.instance.onEnter(this);
							} else if (selected == 1) {
								this.busy = true;
								Network.getInstance().requestItems();
								GameCanvas.sendDialog(Strings.pleaseWaitText());
							} else if (selected == 2) {
								this.busy = true;
								Network.getInstance().requestList((byte)0, (byte)-1, -1L, -1L);
								GameCanvas.sendDialog(Strings.pleaseWaitText());
							} else if (selected == 3) {
								this.busy = true;
								Network.getInstance().requestMissions((byte)0, (byte)-1, (byte) -1);
								GameCanvas.sendDialog(Strings.pleaseWaitText());
							} else if (selected == 4) {
								this.busy = true;
								Network.getInstance().requestList((byte) 3, (byte) -1, -1L, -1L);
								GameCanvas.sendDialog(Strings.pleaseWaitText());
							}
						}
					} else if (menuType == 2) {
						this.busy = true;
						if (menuLevel == 0) {
							// Rows map to filter codes one lower, so the first row "all" sends -1.
							Network.getInstance().requestRooms((byte) (selected - 1));
							GameCanvas.sendDialogWating(Strings.pleaseWaitText());
						} else if (menuLevel == MainMenu.modeLobby) {
							Network.getInstance().requestLobbyList((byte) this.selected, 0);
						}
					}
				} else {
					// Going back from type 1 reopens the top level with menuLevel highlighted;
					// from type 2 it reopens the sub-menu that is still stored in menuLevel.
					int menuType = MainMenu.menuType - 1;
					if (menuType < 0) {
						menuType = 0;
					}
					this.openMenu(menuType, MainMenu.menuLevel);
				}
				// Geometry is recomputed for the new list, and the open animation runs only if no
				// other screen took over.
				this.layoutItems();
				this.closing = false;
				if (!this.busy) {
					this.opening = true;
				}
			}
		}
	}

	/**
	 * Starts the close animation; update acts on pendingSelect only after the panel has shrunk.
	 */
	public final void requestSelect(final boolean pendingSelect) {
		this.busy = false;
		this.closing = true;
		this.pendingSelect = pendingSelect;
	}

	public final void resetScroll() {
		this.busy = false;
		this.opening = true;
		// The panel restarts its open animation from a height of 50.
		this.scrollY = 50;
		this.scrollLimit = this.listTop + this.rowHeight * MainMenu.itemX.length - (GameCanvas.hieght - BaseScreen.commandBarHeight - 30 - (byte) (GameCanvas.isTouch ? 5 : 0));
	}

	protected final void onFire() {
		this.requestSelect(true);
	}

	public final void openSettings() {
		// Creates the settings list screen on first use and reuses it afterwards.
		if (ItemListScreen5.instance == null) {
			ItemListScreen5.instance = new ItemListScreen5();
		}
		ItemListScreen5.instance.onEnter(this);
	}
}
