/*
 * Drives an animated, scrolling menu with three levels: a top list (menuMode 0), the submenu of
 * one section (1) and a further list under that submenu (2). loadMenuItems fills static label
 * arrays. initMenu sizes itemPositions for the chosen level, and layoutMenu and clampScroll turn
 * the canvas size into a row count, a panel height and a scroll target. Each update eases the
 * scroll and resizes the panel: openingFlag expands it, while triggerSelect sets selectPending,
 * which collapses it and then dispatches the highlighted row to a server request or another
 * screen. paint clips the rows to the animated height and shifts them by scrollPos. startBattle
 * separately sets up a two-player automatic battle.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {

    public static MenuScreen instance;
	/**
	 * Row indexes of the top-level sections, assigned by loadMenuItems; shopIndex and bagIndex are
	 * not assigned in this class, and update compares the selection against them only after the
	 * earlier section checks.
	 */
	private static byte typeMenuIndex;
	public static byte shopIndex;
	private static byte rankIndex;
	private static byte friendIndex;
	private static byte clanIndex;
	private static byte eventIndex;
	public static byte bagIndex;
    public static String eventTitle = "SỰ KIỆN";
    public static String titleText;
    public static String subtitleText;
	/**
	 * 0 is the top list, 1 the submenu of menuSection, 2 the list opened from a submenu; static,
	 * so it outlives a single instance.
	 */
	private static int menuMode;
	/**
	 * Top-level row whose submenu is open; it also picks the subMenuItems slot and the title shown
	 * in paint.
	 */
	private static int menuSection;
	public static boolean openBattleFlag;
	public static String[] menuItems;
	/**
	 * One x position per row, all set to half the screen width; its length is the row count that
	 * navigation, hit testing and paint all use.
	 */
	private static int[] itemPositions;
	public static boolean exitFlag;
	/**
	 * Slots 0, clanIndex and typeMenuIndex hold submenus; slots 6 and 7 hold the mode-2 lists for
	 * section 0 and the clan section.
	 */
	public static String[][] subMenuItems = new String[8][];
	/**
	 * Top of the panel frame, 25 px above the first row.
	 */
	private int menuTopY;
	/**
	 * Animated panel height passed to drawPanel; it grows to maxScroll while opening and shrinks
	 * to 38 while closing.
	 */
	private int scrollOffset;
	/**
	 * Fully expanded panel height from layoutMenu; opening and closing move scrollOffset by a
	 * quarter of it per frame.
	 */
	private int maxScroll;
	private int menuBaseY;
	private int visibleRows;
	/**
	 * True moves forward into the highlighted row; false steps back one menu level.
	 */
	private boolean pendingSelect;
	public boolean menuClosing;
	private int targetScroll;
	/**
	 * Current vertical offset of the rows, chased toward targetScroll; scrollFrac keeps the 4-bit
	 * remainder between frames.
	 */
	private int scrollPos;
	private int scrollFrac;
	private int scrollDelta;
	/**
	 * Largest offset a touch drag may reach.
	 */
	private int scrollLimit;
	/**
	 * Height of the clip that reveals rows, kept 30 px below scrollOffset; clampScroll subtracts
	 * half of it to pull the selection toward the middle.
	 */
	private int scrollOffsetTarget;
	private int selectedIndex = 0;
	/**
	 * xPos is the slide offset and yPos the step (+1 or -1) shared by every label too wide to fit.
	 */
	private IntBox bounceState = new IntBox(0, 1);
	/**
	 * True while the panel collapses before a dispatch; input is ignored meanwhile, as it is while
	 * openingFlag is set.
	 */
	private boolean selectPending = false;
	private int menuWidth;
    private boolean openingFlag = false;
	private int dragStart = 0;
	private boolean dragging = false;
	/**
	 * The right command shows subPanel at the top level and mainPanel inside a submenu, as
	 * initMenu swaps them.
	 */
	private MenuCommand mainPanel;
	private MenuCommand subPanel;
	private int rowHeight;

    public MenuScreen() {
		ScreenListener listener;
		listener = new ScreenListener(this);
		// Commands are built before initMenu, which assigns rightCommand from these panels.
		this.mainPanel = new MenuCommand(Strings.mainPanelLabel(), new MainMenuAction(this));
		this.subPanel = new MenuCommand(Strings.subPanelLabel(), new SubMenuAction(this));
		this.leftCommand = new MenuCommand(Strings.leftCommandLabel(), listener);
		this.centerCommand = new MenuCommand("", listener);
		this.commandsVisible = true;
		this.rightCommand = this.subPanel;
		PlayerInfo info;
		info = TerrainMidlet.myInfo;
		// Equipment bonuses are applied first, then the VIP bonus for the current character when
		// that character is flagged VIP.
		info.applyEquips();
		if (TerrainMidlet.isVip[info.charIndex]) {
			info.applyVip();
		}

		menuMode = 0;
		menuSection = 0;
		// menuItems must already be filled by loadMenuItems, since initMenu reads its length.
		this.initMenu(menuMode, menuSection);

		// rowHeight is still 0 during the initMenu call above, so clampScroll took its rowH <= 0
		// branch and set targetScroll to 0; onEnter later relays out and reset recomputes
		// scrollLimit.
		this.rowHeight = GameCanvas.isTouch ? 32 : 20;
	}

    /**
     * Replaces the map's player list with two level-1 players that use the local character and the
     * same first five equipData entries, then starts a level with auto play and fixes unit 0's
     * state, hp and turn.
     */
    public static void startBattle(byte mode, long[] levelData, long[] playerData, long[] itemData, long[] equipData) {
		MapScreen.instance.players.removeAllElements();
        PlayerInfo player;
        (player = new PlayerInfo()).name = "";
		player.charIndex = TerrainMidlet.myInfo.charIndex;
		player.level = 1L;
		player.initEquips();

        int slot;
        // Exactly five equipment slots are copied, so equipData needs at least five entries.
        for (slot = 0; slot < 5; slot++) {
			player.equips[player.charIndex][slot] = equipData[slot];
		}

		player.applyEquips();
		MapScreen.instance.players.addElement(player);
        (player = new PlayerInfo()).name = "Enemy";
		player.charIndex = TerrainMidlet.myInfo.charIndex;
		player.level = 1L;
		player.initEquips();

        for (slot = 0; slot < 5; slot++) {
			player.equips[player.charIndex][slot] = equipData[slot];
		}

		player.applyEquips();
		MapScreen.instance.players.addElement(player);
        // The registry is created on first use; startLevel must run before onEnter so the level
        // data exists when it is entered.
        if (DataRegistry.instance == null) {
			DataRegistry.instance = new DataRegistry();
		}

		DataRegistry.instance.startLevel(mode, levelData, playerData, itemData, 0L);
		DataRegistry.instance.onEnter();
		DataRegistry.autoPlay = true;
		DataRegistry.unitManager.select(0);
		ActorList.prepare((byte) 0);
        Artillery unit;
        (unit = ActorList.units[0]).autoMove = false;
		unit.state = MapScreen.zeroSlots();
		DataRegistry.phase = 0;
		ActorList.units[0].hp = 70;
		DataRegistry.currentUnit = 0;
	}

	/**
	 * Mode 2 is reached with section 6 or 7 and does not change menuSection or selectedIndex, so
	 * the section stays 0 or clanIndex, which paint and update use to pick the list.
	 */
	private void initMenu(int mode, int section) {
		if (mode == 0) {
			itemPositions = new int[menuItems.length];
		} else if (mode == 1) {
			itemPositions = new int[subMenuItems[section].length];
		} else if (mode == 2) {
			itemPositions = new int[subMenuItems[section].length];
		}

		menuMode = mode;

        int n;
        for (n = 0; n < itemPositions.length; n++) {
			itemPositions[n] = GameCanvas.wdith >> 1;
		}

		if (mode == 0) {
			// Backing out calls initMenu(0, menuSection), so the section just left is highlighted
			// again.
			this.selectedIndex = section;
			this.clampScroll(section, itemPositions.length);
			this.rightCommand = this.subPanel;
		} else if (mode == 1) {
			menuSection = section;
			this.selectedIndex = 0;
			// Two extra rows are counted here, so clampScroll treats the submenu as two rows
			// longer.
			this.clampScroll(0, itemPositions.length + 2);
			this.rightCommand = this.mainPanel;
		}

		n = GameCanvas.isTouch ? 5 : 0;
		// Worked example, touch with menuBaseY 100, six 32 px rows, height 320 and
		// commandBarHeight 20: 100 + 192 - (320 - 20 - 30 - 5) = 27. A negative result ends up as
		// 0 in handleInput because the upper clamp runs first.
		this.scrollLimit = this.menuBaseY + itemPositions.length * this.rowHeight - (GameCanvas.hieght - BaseScreen.commandBarHeight - 30 - n);
	}

    /**
     * Hands the URL to the platform, then ends the MIDlet.
     */
    static void openUrl(String url) {
		TerrainMidlet.instance.platformRequest(url);
		TerrainMidlet.instance.notifyDestroyed();
	}

	/**
	 * Example without touch at height 240: first row at 110 and frame at 85. With six 20 px rows
	 * the height is 6 * 20 + 35 = 155, capped to 154.
	 */
	private void layoutMenu() {
        int top;
		top = GameCanvas.isTouch ?  Fonts.regular.getHeight() + 80: GameCanvas.hieght / 2 - 10;
		this.menuBaseY = top;
		this.menuTopY = top - 25;
		this.visibleRows = GameCanvas.menuAreaHeight -20;
		this.visibleRows /= this.rowHeight;
		if (GameCanvas.isTouch) {
			this.visibleRows = (GameCanvas.hieght - top - BaseScreen.commandBarHeight - 10)/this.rowHeight;

		}
		if (this.visibleRows >= itemPositions.length) {
			this.visibleRows = itemPositions.length;
		}

        int height;
        if ((height = this.visibleRows * this.rowHeight + 35) > (GameCanvas.isTouch ? GameCanvas.hieght - BaseScreen.commandBarHeight + 15 - top : 154)) {
			height = GameCanvas.isTouch ? GameCanvas.hieght - BaseScreen.commandBarHeight + 15 - top : 154;
		}

		this.maxScroll = height;
	}

	/**
	 * Types 0 and 1 set identical indexes and labels; any other type leaves the top list as it was
	 * but still refills subMenuItems. This must run before the constructor reads menuItems.
	 */
	public static void loadMenuItems(int type) {
		if (type == 0) {
			typeMenuIndex = 1;
			rankIndex = 2;
			friendIndex = 3;
			clanIndex = 4;
			eventIndex = 5;
			MenuScreen.menuItems  = new String[]{
			Strings.playMenuLabel(), Strings.typeMenuLabel(), Strings.rankMenuLabel(), Strings.friendMenuLabel(), Strings.clanMenuLabel(),Strings.eventMenuLabel()
			};
        }

		if (type == 1) {
			typeMenuIndex = 1;
			rankIndex = 2;
			friendIndex = 3;
			clanIndex = 4;
		    eventIndex = 5;
			MenuScreen.menuItems  = new String[]{
			Strings.playMenuLabel(), Strings.typeMenuLabel(), Strings.rankMenuLabel(), Strings.friendMenuLabel(), Strings.clanMenuLabel(),Strings.eventMenuLabel()
			};
		}

		MenuScreen.subMenuItems[0] = new String[]{Strings.playModeLabel(), Strings.roomListLabel(), Strings.characterLabel(), Strings.battleLabel(), Strings.shopLabel(),Strings.wheelLabel()};
		// clanIndex and typeMenuIndex were just set, so these fill slots 4 and 1.
		MenuScreen.subMenuItems[clanIndex] = new String[]{Strings.clanOptionsLabel(), Strings.clanListLabel(), Strings.friendListLabel(), Strings.questLabel(),"BẢN THÂN",Strings.clanScreenLabel(), Strings.textInputLabel()};
		MenuScreen.subMenuItems[6] = new String[]{Strings.matchModeLabel(), Strings.matchTypeLabel(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.extraModeLabel()};
		MenuScreen.subMenuItems[typeMenuIndex] = new String[]{Strings.upgradeLabel(), Strings.inventoryLabel(), Strings.itemListLabel(), Strings.equipListLabel(), "SU KIEN"};
	}

	// Limits the visible row count and scrolls so that the given row stays in view.
	private void clampScroll(int index, int count) {
        int rowH;
        int rows;
        if ((rowH = this.rowHeight) <= 0) {
			this.targetScroll = 0;
		} else {
            // Example without touch: menuAreaHeight 140 gives 120 px, i.e. 6 rows of 20; with 10
            // rows and index 8 and a zero clip, the target is 160, capped to 10 * 20 - 120 = 80.
            int space = GameCanvas.isTouch ? GameCanvas.hieght - this.menuBaseY - BaseScreen.commandBarHeight - 10 : GameCanvas.menuAreaHeight - 20;
			rows = space / rowH;
            if (rows > 6) {
				rows = 6;
			}

            if (rows > count) {
				rows = count;
			}

			this.visibleRows = rows;
			if (count <= rows) {
				this.targetScroll = 0;
			} else {
				this.targetScroll = index * rowH - this.scrollOffsetTarget / 2;
				int target = this.targetScroll;
				if (GameCanvas.isTouch && index != 0) {
					target += 10;
					this.targetScroll = target;
				}

				space = rows * rowH;
				target = this.targetScroll;
				if (target > count * rowH - space) {
					this.targetScroll = count * rowH - space;
				}

				if (this.targetScroll < 0) {
					this.targetScroll = 0;
				}

			}
		}
	}

	@Override
	public final void onEnter() {
		MainMenu.menuActive = true;
		this.menuClosing = false;
		// Layout runs before reset because reset's scrollLimit depends on menuBaseY.
		this.layoutMenu();
		this.reset();
		super.onEnter();
	}

	// Eases scrollPos toward targetScroll using 4-bit fixed-point steps.
	@Override
	public final void updateScroll() {
		if (this.scrollPos != this.targetScroll) {
			// Each frame moves by a quarter of the remaining gap: with target 100 and position 0,
			// delta is 400, position becomes 25 and the remainder 0; next frame delta 300 adds 18
			// and keeps remainder 12.
			this.scrollDelta = this.targetScroll - this.scrollPos << 2;
			this.scrollFrac += this.scrollDelta;
			this.scrollPos += this.scrollFrac >> 4;
			this.scrollFrac &= 15;
		}

	}

	@Override
	public final void handleInput() {
		if (!this.openingFlag && !this.selectPending) {
			boolean moved = false;
			boolean[] keys;
			int index;
			// inputKey[2] moves the selection up, wrapping from row 0 to the last row; inputKey[8]
			// moves it down, wrapping to row 0.
			if ((keys = GameCanvas.inputKey)[2]) {
				keys[2] = false;
				index = this.selectedIndex;
				if (this.selectedIndex - 1 < 0) {
					index = itemPositions.length;
				}

				this.selectedIndex = index - 1;
				moved = true;
			} else if (keys[8]) {
				keys[8] = false;
				index = this.selectedIndex + 1;
				if (this.selectedIndex + 1 > itemPositions.length - 1) {
					index = 0;
				}

				this.selectedIndex = index;
				moved = true;
			}

			if (GameCanvas.onTouch) {
				if (!this.dragging) {
					this.dragStart = this.scrollPos;
					this.dragging = true;
				}

				// The target is the offset at drag start plus (xTouch - yTouch), clamped to
				// scrollLimit and then to 0.
				this.targetScroll = this.dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
				if (this.targetScroll > this.scrollLimit) {
					this.targetScroll = this.scrollLimit;
				}

				if (this.targetScroll < 0) {
					this.targetScroll = 0;
				}
			}

			if (GameCanvas.onClick) {
				this.dragging = false;
				// A tap counts only when that difference is under 10 and it lands in the rows
				// area; example: yTouch 180, menuBaseY 100, scrollPos 40, rowHeight 32 gives row
				// 120 / 32 = 3.
				if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(0, this.menuBaseY, GameCanvas.wdith, this.visibleRows * this.rowHeight)) {
					index = (GameCanvas.yTouch - this.menuBaseY + this.scrollPos) / this.rowHeight;
					if (index >= 0) {
						index = index;
					} else {
						index = 0;
					}

					if (index > itemPositions.length - 1) {
						index = itemPositions.length - 1;
					}

					// The first tap on a row highlights it; a second tap on the same row selects
					// it.
					if (this.selectedIndex != index) {
						this.selectedIndex = index;
					} else {
						this.triggerSelect(true);
					}
				}
			}

			// Only key moves recentre the list; a drag leaves its own target.
			if (moved) {
				this.clampScroll(this.selectedIndex, itemPositions.length);
			}

			super.handleInput();
			BaseScreen.updateCommandBar();
		}
	}

	@Override
	public final void paint(Graphics g) {
		BackgroundDrawer.drawBackLayer(g);
		BackgroundDrawer.drawFrontLayer(g);
		Background.draw(g);
		super.paint(g);
		// While menuClosing is set only the backgrounds and the base paint are drawn.
		if (!this.menuClosing) {
			BaseScreen.drawPanel(g, this.menuTopY, 3, this.scrollOffset, null);
			Fonts.small.drawString(g, "2.4.2", GameCanvas.wdith - 2, 2, 1);
			int centerX;
			int left;
			int pad;
			if (menuMode == 1 || menuMode == 2) {
				int top;
				if (!GameCanvas.isTouch) {
					top = GameCanvas.hieght / 2 - 80;
					centerX = GameCanvas.wdith >> 1;
				} else {
					top = Fonts.regular.getHeight() + 10;
					centerX = GameCanvas.wdith >> 1;
				}

                // Section 0 on screens at least 200 px wide shows a player card; the unit frame is
                // 5 when gameTick % 5 is 3 or 4, otherwise 4.
                if (menuSection == 0 && GameCanvas.wdith >= 200) {
					MapScreen.drawIcon(g, TerrainMidlet.myInfo.avatarId, centerX - 60, top - 1, 17);
                    UnitLook look;
                    int frame;
                    if ((frame = GameCanvas.gameTick % 5) > 2) {
						frame = 5;
					} else {
						frame = 4;
					}

					PlayerInfo info = TerrainMidlet.myInfo;
					boolean[] vip = TerrainMidlet.isVip;
					byte charIndex;
					if (vip[charIndex = info.charIndex]) {
						look = info.vipLook;
					} else {
						look = info.look;
					}

					Artillery.drawUnit(g, charIndex, frame, centerX - 60, top + 40, 0, look);
					left = centerX - 40;
					Fonts.regular.drawString(g, Strings.nameLabel() + ": " + TerrainMidlet.myInfo.name + "-Level: " + TerrainMidlet.myInfo.level, left, top - 6, 0);
					g.drawImage(BaseScreen.coinIcon, left, top + 9, 0);
					Fonts.regular.drawString(g, String.valueOf(info.coins), centerX - 20, top + 14, 0);
					Fonts.regular.drawString(g, TerrainMidlet.myInfo.points + Strings.pointsUnit() + " - " + TerrainMidlet.myInfo.ranking + " " + Strings.rankingUnit(), centerX - 40, top + 28, 0);
				}

				if (!GameCanvas.isTouch) {
					Fonts.menu.drawString(g, menuItems[menuSection], GameCanvas.wdith >> 1, 5, 2);
				}
			}

			this.menuWidth = 152;
            int width = this.menuWidth;
			centerX = GameCanvas.wdith / 2;
			left = centerX - (this.menuWidth >> 1);
			// The clip is menuWidth - 10 wide and scrollOffsetTarget tall, so rows appear only as
			// the panel grows; the translate below is undone at the end of paint.
			g.setClip(centerX - (width - 10 >> 1), this.menuBaseY, this.menuWidth - 10, this.scrollOffsetTarget);

			g.translate(0, -this.scrollPos);
			pad = GameCanvas.isTouch?5: 0;
			// The highlight bar is hidden while collapsing; the second arrow uses Sprite transform
			// 3 (TRANS_ROT180) anchored TOP|RIGHT at the bar's right edge.
			if (!this.selectPending) {
				g.setColor(3374591); //RECTANGLE MENU
				g.fillRect(left, this.menuBaseY + this.selectedIndex * this.rowHeight + pad, this.menuWidth, 22);
				int y = this.menuBaseY + this.selectedIndex * this.rowHeight + pad;
				g.drawImage(DataRegistry.arrowMenuImage, left, y, 0);
				g.drawRegion(DataRegistry.arrowMenuImage, 0, 0, 14, 21, 3, left + this.menuWidth, y, 24);
			}

			for(int row = 0; row < itemPositions.length; ++row) {
				int mode;
				if ((mode = menuMode) == 0) {
					int textWidth = Fonts.measure.getWidth(menuItems[row]);
					int bounceX = this.bounceState.xPos;
					// labels wider than 85px slide back and forth
					if (textWidth > 85) {
						IntBox box = this.bounceState;
						bounceX = box.xPos;
						int step = box.yPos;
						box.xPos = bounceX + step;
						if (step == -1 && Math.abs(box.xPos) > textWidth - 85) {
							box.yPos = -step;
						}

						if (box.yPos == 1 && box.xPos > 5) {
							box.yPos = -box.yPos;
						}

						bounceX = this.bounceState.xPos;
					}

					Fonts font = Fonts.menu;
					String text = menuItems[row];
					int textX;
					if (textWidth <= 85) {
						textX = itemPositions[row];
					} else {
						// Long labels are left-anchored 68 px left of centre plus the slide; short
						// ones are centred at itemPositions.
						textX = bounceX + (centerX - 68);
					}

					int textY = this.menuBaseY + this.rowHeight * row + pad;
					byte align;
					if (textWidth <= 85) {
						align = 2;
					} else {
						align = 0;
					}

					font.drawString(g, text, textX, textY, align);
				} else if (mode == 1) {
					Fonts.menu.drawString(g, subMenuItems[menuSection][row], itemPositions[row], this.menuBaseY + this.rowHeight * row + pad, 2);
				} else if (mode == 2) {
					int x;
					if (menuSection == 0) {
						x = itemPositions[row];
						Fonts.menu.drawString(g, subMenuItems[6][row], x, this.menuBaseY + this.rowHeight * row + pad, 2);
					}

					if (menuSection == clanIndex) {
						x = itemPositions[row];
						Fonts.menu.drawString(g, subMenuItems[7][row], x, this.menuBaseY + this.rowHeight * row + pad, 2);
					}
				}
			}

			// The notification is drawn before the translate is undone, so it scrolls with the
			// rows.
			if (TerrainMidlet.myInfo.notification != 0L) {
				BaseScreen.drawNotification(g);
			}

			g.translate(0, this.scrollPos);
		}
	}

	@Override
	public final void update() {
		Flags.tick += 3;
		DataRegistry.particles.update();
		this.updateScroll();
		Background.update();
		Background.animate();
		int rowsHeight;
		
		// Opening from reset's 50 with maxScroll 154: 88, 126, then 164 is capped to 154, the clip
		// becomes the height of at most six rows, and opening stops.
		if (openingFlag) {
			if (visibleRows > 6) {
				visibleRows = 6;
			}
			rowsHeight = visibleRows*rowHeight;
			this.scrollOffset += this.maxScroll / 4;
			this.scrollOffsetTarget = this.scrollOffset - 30;
			if (this.scrollOffsetTarget > rowsHeight) {
				this.scrollOffsetTarget = rowsHeight;
			}
			if (this.scrollOffset > this.maxScroll) {
				this.scrollOffset = this.maxScroll;
				this.scrollOffsetTarget = rowsHeight;
				openingFlag = false;
			}
		}
		if (this.selectPending) {
			// Closing from 154: 116, 78, 40 (clip dropped to 0), then 2 falls below 38 and the
			// dispatch runs on that frame.
			this.scrollOffset -= this.maxScroll / 4;
			this.scrollOffsetTarget = this.scrollOffset - 30;
			if (this.scrollOffsetTarget < 40) {
				this.scrollOffsetTarget = 0;
			}
			// once the panel is fully collapsed, run the chosen action
			if (this.scrollOffset < 38) {
				this.scrollOffset = 38;
				this.scrollOffsetTarget = 0;

				int choice;
				if (pendingSelect) {
					dispatch: {
						if (menuMode == 0) {
							choice = selectedIndex;
							// Opening a submenu keeps menuClosing false so the panel reopens;
							// branches that set it true hide the panel while a dialog or other
							// screen takes over.
							if (choice == 0 || choice == typeMenuIndex) {
								menuClosing = false;
								initMenu(1, choice);
								break dispatch;
							}
							if (choice == rankIndex) {
								menuClosing = true;
								Engine.getInstance().requestRanking((byte)0, "");
								GameCanvas.sendDialogWating(Strings.waitMessage());
								break dispatch;
							}

							if (choice == bagIndex) {
								MessageScreen.instance.onEnter();
								break dispatch;

							}
							if (choice == shopIndex) {
								menuClosing = true;
								GameCanvas.showConfirm(Strings.confirmMessage(), new ConfirmAction(this));
								break dispatch;

							}
							if (choice == friendIndex) {
								menuClosing = true;
								PlayerInfo info;
								// A player in a clan gets that clan's data requested; otherwise a
								// message is shown.
								if ((info = TerrainMidlet.myInfo).clanId > 0) {
									Engine.getInstance().requestClan(info.clanId);
									LevelScreen.loaded = true;
									break dispatch;
								}
								GameCanvas.sendDialog("Vui lòng lên trang chủ gameportal.example - Bản Thân - Biệt Đội để tham gia");
								break dispatch;

							}
							if (choice == clanIndex) {
								menuClosing = false;
								initMenu(1, choice);
								break dispatch;
							}
							if (choice ==  eventIndex) {
								menuClosing = true;
								if (SettingsScreen.instance == null) {
									SettingsScreen.instance = new SettingsScreen();
								}
								SettingsScreen.instance.onEnter();
								break dispatch;
							}
							break dispatch;
						}

						if (menuMode == 1) {
							choice = menuSection;
							if (choice == 0) {
								menuClosing = true;
								// Row 0 opens the match list (slot 6), rows 1 and 3 send requests,
								// row 2 opens character selection, row 4 opens the shop or
								// requests its data, row 5 opens the wheel.
								if (selectedIndex == 0) {
									menuClosing = false;
									initMenu(2, 6);
								} else if (selectedIndex == 1) {
									Engine.getInstance().requestRoomList();
									GameCanvas.sendDialogWating(Strings.waitMessage());
								} else if (selectedIndex == 2) {
									CharacterSelectScreen.instance.enter(this);
								} else if (selectedIndex == 3) {
									menuClosing = true;
									MenuScreen.openBattleFlag = true;
									Engine.getInstance().requestBattle();
									GameCanvas.sendDialog(Strings.waitMessage());
                                }

                                if (selectedIndex == 5) {
									if (WheelScreen.instance == null) {
										WheelScreen.instance = new WheelScreen();
									}
									WheelScreen.instance.onEnter(this.instance);
								}
								if (selectedIndex == 4) {
									menuClosing = true;
									if (ShopScreen.instance != null) {
										ShopScreen.instance.enter();
										ShopScreen.instance.onEnter(this);
									} else {
										Engine.getInstance().requestShop((byte)6, (byte)0);
									}
								}
							}
							else if (choice == clanIndex) {
								menuClosing = true;
								// Row 0 opens the clan options list (slot 7); rows 1 to 4 send
								// requests with a wait dialog; row 6 shows a three-field text
								// input.
								switch(selectedIndex) {
									case 0:
									menuClosing = false;
									initMenu(2, 7);
									break;
								case 1:
									Engine.getInstance().requestClanList();
									GameCanvas.sendDialogWating(Strings.waitMessage());
									break;
								case 2:
									LevelScreen.loaded = false;
									GameCanvas.sendDialog(Strings.waitMessage());
									Engine.getInstance().requestFriendList((byte)0);
									break;
								case 3:
									if (QuestScreen.instance == null) {
										QuestScreen.instance = new QuestScreen();
									}
	
									Engine.getInstance().requestQuests((byte)0, (byte)-1);
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
								case 4:
									Engine.getInstance().requestPlayerInfo(TerrainMidlet.myInfo.userId);
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
								case 5:
									ClanScreen.instance.onEnter(this);
									break;
								case 6: {
								   String[] values = new String[3];
								   String[] labels = new String[] {Strings.inputTitle(), Strings.inputFieldLabel(), Strings.inputHintLabel()};
								   GameCanvas.fromInput.show(labels[0], new TextInputAction(this, values, labels), new DismissAction(this), 2);
								   GameCanvas.inputSystem = GameCanvas.fromInput;
								   break;
								}
							   }			

							} else if (choice == typeMenuIndex) {
							
								menuClosing = true;
								switch(this.selectedIndex) {

									case 0:
									menuClosing = true;
									if (UpgradeScreen.instance == null){
										UpgradeScreen.instance = new UpgradeScreen();
									}
									UpgradeScreen.resetCosts();
									UpgradeScreen.instance.onEnter(this);
									break;
								case 1:
									menuClosing = true;
									Engine.getInstance().requestInventory();
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
								case 2:
									menuClosing = true;
									Engine.getInstance().requestItemList((byte)0, (byte)-1, -1L, -1L);
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
								case 3:
									menuClosing = true;
									Engine.getInstance().requestEquipList((byte)0, (byte)-1, (byte)-1);
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
								case 4:
									menuClosing = true;
									Engine.getInstance().requestItemList((byte)3, (byte)-1, -1L, -1L);
									GameCanvas.sendDialog(Strings.waitMessage());
									break;
                            }
								   
							}
						}
						else if (menuMode == 2) {
								menuClosing = true;
                            if (menuSection == 0) {
								// Rows 0 and 1 of the match list are headings, so row 2 sends 1
								// and row 5 sends 4.
								Engine.getInstance().requestMatch((byte)(this.selectedIndex - 1));
								GameCanvas.sendDialogWating(Strings.waitMessage());
							} else if (menuSection == clanIndex) {
								Engine.getInstance().requestClanOption((byte)this.selectedIndex, 0);
							}
						}
					}

				} else {

					// Backing out goes from mode 2 to 1 and from 1 to 0; mode 0 stays at 0.
					choice = menuMode - 1;
					if (menuMode - 1 < 0) {
						choice = 0;
					}

					this.initMenu(choice, menuSection);
				}

				// Layout is recomputed for the new list, and the panel reopens unless a dispatch
				// set menuClosing.
				this.layoutMenu();
				this.selectPending = false;
				if (!this.menuClosing) {
					this.openingFlag = true;
				}
			}
		}

	}

	/**
	 * Only starts the collapse; update dispatches once the panel has shrunk, forward when select
	 * is true and back otherwise.
	 */
	public final void triggerSelect(boolean select) {
		this.menuClosing = false;
		this.selectPending = true;
		this.pendingSelect = select;
	}

	/**
	 * Restarts the opening animation from height 50 and recomputes the drag limit for the current
	 * list.
	 */
	public final void reset() {
		this.menuClosing = false;
		this.openingFlag = true;
		this.scrollOffset = 50;
		int pad = GameCanvas.isTouch ? 5 : 0;
		this.scrollLimit = this.menuBaseY + itemPositions.length * this.rowHeight - (GameCanvas.hieght - BaseScreen.commandBarHeight - 30 - pad);
		
	}

	protected final void onFire() {
		this.triggerSelect(true);
	}

	/**
	 * Creates the grid screen on first use and enters it with this screen as the one to return to.
	 */
	public final void openHelp() {
		if (ItemGridScreen.instance == null) {
			ItemGridScreen.instance = new ItemGridScreen();
		}

		ItemGridScreen.instance.onEnter(this);
	}
}
