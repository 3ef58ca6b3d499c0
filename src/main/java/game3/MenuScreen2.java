/*
 * Runs a menu screen with three levels (main list, sub-menu, option list) drawn as rows in a
 * clipped, scrolling panel that grows open and shrinks shut. Keys or taps move the highlight.
 * Choosing a row starts the closing animation, and tick acts on the choice only once the panel has
 * shrunk: it opens a deeper level, sends a client request or enters another screen, then reopens
 * unless busy. openMenu sizes itemX for the active list, while layoutItems and resetLayout (both
 * run by onShow) set the geometry that paint and tick read. Level and list state sit in static
 * fields shared by every instance, and animation and scroll state are per instance.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * 메인 메뉴 화면.
 * 하위 메뉴 이동, 열기/닫기 애니메이션, 드래그 스크롤을 지원한다.
 * <p>
 * Main menu screen.
 * Supports sub-menu navigation, open/close animation and drag scrolling.
 */
public final class MenuScreen2 extends BaseScreen {

	/**
	 * Static handle passed to the wheel screen when it is entered from the first sub-menu.
	 */
	public static MenuScreen2 instance;

	/**
	 * Main-menu row that, like row 0, opens a sub-menu; initMenuItems sets it to 1 in both modes.
	 */
	private static byte playMenuId;

	/**
	 * Main-menu row that, when chosen at level 0, shows a confirmation dialog; initMenuItems does
	 * not assign it.
	 */
	public static byte settingsMenuId;

	/**
	 * Main-menu row that enters the clan room when clanId is positive, or else shows a text
	 * dialog; set to 3 by initMenuItems.
	 */
	private static byte shopMenuId;

	/**
	 * Main-menu row that opens its own sub-menu; also the menuItems slot holding that sub-menu (4
	 * after initMenuItems).
	 */
	private static byte clanMenuId;

	/**
	 * Main-menu row that sends a room join request and shows a waiting dialog; set to 2 by
	 * initMenuItems.
	 */
	private static byte helpMenuId;

	/**
	 * Main-menu row that shows the settings screen, creating it on first use; set to 5 by
	 * initMenuItems.
	 */
	private static byte eventMenuId;

	/**
	 * Main-menu row that shows the download screen; initMenuItems does not assign it.
	 */
	public static byte rankMenuId;

	public static String title = "SỰ KIỆN";

	public static String subtitle;

	public static String caption;

	/**
	 * Current level: 0 for main, 1 for sub-menu, 2 for option list; tick and paint branch on it.
	 */
	private static int menuType;

	/**
	 * Open sub-menu: the main-menu row it came from, used as the menuItems slot at level 1 and as
	 * the header index in paint.
	 */
	private static int menuIndex;

	/**
	 * Raised just before the refresh request is sent from the first sub-menu.
	 */
	public static boolean forceRefresh;

	/**
	 * Level-0 labels; their count sets the row count at level 0, so initMenuItems must run before
	 * the constructor.
	 */
	public static String[] itemNames;

	/**
	 * One x per row of the active list, all set to the screen centre; its length is the row count
	 * used by input, paint and scrolling.
	 */
	private static int[] itemX;

	public static boolean ready;

	/**
	 * Eight sub-menu and option-list slots; initMenuItems fills 0, playMenuId, clanMenuId and 6,
	 * and paint reads 6 and 7 at level 2.
	 */
	public static String[][] menuItems = new String[8][];

	/**
	 * Left position passed to drawPanel, kept 25 pixels above topY by layoutItems.
	 */
	private int panelX;

	/**
	 * Current panel height while animating; it starts at 50 and never drops below 38 when closing.
	 */
	private int animY;

	/**
	 * Full-open panel height, capped by layoutItems; each animation step moves animY by a quarter
	 * of it.
	 */
	private int maxHeight;

	/**
	 * Y of the first row before scrolling.
	 */
	private int topY;

	/**
	 * Number of rows in view; it sets the tap hit area and, capped at 6, the final clip height.
	 */
	private int visibleCount;

	/**
	 * Chosen by triggerSelect: when true, tick runs the selected row after closing; when false, it
	 * returns to the parent level.
	 */
	private boolean pendingConfirm;

	/**
	 * While true, paint skips the whole panel and tick does not restart the opening animation.
	 */
	public boolean busy;

	/**
	 * Scroll position animateScroll eases toward, kept within 0 and scrollMax on drag.
	 */
	private int scrollTarget;

	/**
	 * Current scroll in pixels, applied as a vertical translate in paint and added to tap
	 * positions.
	 */
	private int scrollOffset;

	/**
	 * Remainder of the last easing step in sixteenths of a pixel, carried into the next step.
	 */
	private int scrollFrac;

	private int scrollDelta;

	/**
	 * Upper drag bound: content bottom minus the usable screen height.
	 */
	private int scrollMax;

	/**
	 * Height of the visible row area; 0 hides every row.
	 */
	private int clipHeight;

	private int itemWidth;

	/**
	 * scrollOffset captured when a drag begins; the drag target is measured from it.
	 */
	private int dragStart = 0;

	private boolean dragging = false;

	/**
	 * Highlighted row in the active list, wrapped at both ends by key input.
	 */
	private int selectedIndex = 0;

	/**
	 * 긴 항목 텍스트 스크롤(바운스)용 오프셋과 방향.
	 * <p>
	 * Offset and direction for scrolling long item labels.
	 */
	private IntRect bounce = new IntRect(0, 1);

	/**
	 * Set by triggerSelect; tick shrinks the panel while it holds, and input is ignored.
	 */
	private boolean closing = false;

	/**
	 * Set by resetLayout or after a close; tick grows the panel while it holds, and input is
	 * ignored.
	 */
	private boolean opening = false;

	/**
	 * Right-soft command shown inside a sub-menu.
	 */
	private MenuItem mainList;

	/**
	 * Right-soft command shown on the main list.
	 */
	private MenuItem secondList;

	/**
	 * Row pitch in pixels: 32 on touch screens, 20 with keys.
	 */
	private int itemHeight;

	public MenuScreen2() {
		menuType = 0;
		menuIndex = 0;
		// itemHeight is still 0 here, so updateScroll takes its early return and scrollTarget
		// stays 0; resetLayout later recomputes scrollMax.
		openMenu(0, 0);
		final MenuListener viewMouseListener = new MenuListener(this);
		mainList = new MenuItem(Strings.subMenuCommand(), new FirstAction(this));
		secondList = new MenuItem(Strings.mainMenuCommand(), new SecondAction(this));
		leftCommand = new MenuItem(Strings.commandLabel(), viewMouseListener);
		centerCommand = new MenuItem("", viewMouseListener);
		rightCommand = secondList;
		final PlayerInfo myInfo = TerrainMidlet.myInfo;
		// Base equipment is applied first, and the VIP set is laid over it only for characters
		// flagged VIP.
		myInfo.applyEquips();
		if (TerrainMidlet.isVip[myInfo.characterId]) {
			myInfo.applyVipEquips();
		}
		this.hasCommands = true;
		if (GameCanvas.isTouch) {
			itemHeight = 32;
		} else {
			itemHeight = 20;
		}
	}

	/**
	 * 전투 상태를 설정하고 게임플레이 화면을 시작한다.
	 * 플레이어와 상대 한 명으로 전투를 준비한다.
	 * <p>
	 * Set battle state and start gameplay screen.
	 * Prepares a battle with the player and one enemy.
	 */
	public static void startBattle(byte roomType, final long[] firstData, final long[] secondData,
			final long[] thirdData, final long[] equipValues) {
		// Clears the room's players and then adds two built the same way: same character, level 1,
		// same five equipment values.
		RoomScreen.instance.players.removeAllElements();
		final PlayerInfo playerInfo = new PlayerInfo();
		playerInfo.name = "";
		playerInfo.characterId = TerrainMidlet.myInfo.characterId;
		playerInfo.level = 1L;
		playerInfo.initItems();
		// Only the first five equipValues are read, so the array needs at least five entries.
		for (int i = 0; i < 5; ++i) {
			playerInfo.equips[playerInfo.characterId][i] = equipValues[i];
		}
		playerInfo.applyEquips();
		RoomScreen.instance.players.addElement(playerInfo);
		final PlayerInfo playerInfo2 = new PlayerInfo();
		playerInfo2.name = "Enemy";
		playerInfo2.characterId = TerrainMidlet.myInfo.characterId;
		playerInfo2.level = 1L;
		playerInfo2.initItems();
		for (int j = 0; j < 5; ++j) {
			playerInfo2.equips[playerInfo2.characterId][j] = equipValues[j];
		}
		playerInfo2.applyEquips();
		RoomScreen.instance.players.addElement(playerInfo2);
		// The gameplay screen is created once and reused by later battles.
		if (GameplayScreen.instance == null) {
			GameplayScreen.instance = new GameplayScreen();
		}
		GameplayScreen.instance.initWorld(roomType, firstData, secondData, thirdData, 0L);
		GameplayScreen.instance.onShow();
		GameplayScreen.inBattle = true;
		GameplayScreen.itemCtrl.reset(0);
		// Unit 0 is set to not player controlled, with 70 hp, and turn and round counters are
		// reset to zero after the world is built.
		GameData.prepare((byte) 0);
		final Unit unit = GameData.units[0];
		unit.isPlayerControlled = false;
		unit.state = RoomScreen.emptySlots();
		GameplayScreen.turnIndex = 0;
		GameData.units[0].hp = 70;
		GameplayScreen.roundIndex = 0;
	}

	/**
	 * 지정한 메뉴 단계로 전환한다.
	 * <p>
	 * Switch to the given menu level.
	 *
	 * @param newMenuType
	 *            menu level (0 = main, 1 = sub-menu, 2 = option list)
	 * @param selectIndex
	 *            selected item for the main menu, or the sub-menu index
	 */
	private void openMenu(final int newMenuType, final int selectIndex) {
		// At level 2 selectIndex picks the menuItems slot but leaves menuIndex unchanged, so paint
		// still chooses slot 6 or 7 by the sub-menu it came from.
		if (newMenuType == 0) {
			itemX = new int[itemNames.length];
		} else if (newMenuType == 1) {
			itemX = new int[menuItems[selectIndex].length];
		} else if (newMenuType == 2) {
			itemX = new int[menuItems[selectIndex].length];
		}
		menuType = newMenuType;
		for (int i = 0; i < itemX.length; ++i) {
			itemX[i] = GameCanvas.wdith >> 1;
		}
		// Level 2 keeps the current selection and right command; only levels 0 and 1 reset them.
		if (newMenuType == 0) {
			selectedIndex = selectIndex;
			updateScroll(selectIndex, itemX.length);
			rightCommand = secondList;
		} else if (newMenuType == 1) {
			menuIndex = selectIndex;
			selectedIndex = 0;
			// The sub-menu scroll is computed with two more rows than it has.
			updateScroll(0, itemX.length + 2);
			rightCommand = mainList;
		}
		final byte b = (byte) (GameCanvas.isTouch ? 5 : 0);
		// With topY 90, itemHeight 32, 6 rows, screen height 320 and bottom bar 30 on touch,
		// scrollMax = 90 + 192 - (320 - 30 - 30 - 5) = 27.
		scrollMax = topY + itemX.length * itemHeight
				- (GameCanvas.hieght - BaseScreen.bottomBarHeight - 30 - b);
	}

	/**
	 * 플랫폼에 URL 열기를 요청하고 앱을 종료한다.
	 * <p>
	 * Ask the platform to open the URL and terminate the app.
	 */
	static void openUrl(final String str) {
		// The platform request is made first; the MIDlet then destroys itself whatever the request
		// did.
		TerrainMidlet.instance.platformRequest(str);
		TerrainMidlet.instance.notifyDestroyed();
	}

	/**
	 * 터치 모드에 따라 메뉴 항목 위치, 스크롤 영역, 가시성을 계산한다.
	 * <p>
	 * Calculate menu item positions, scroll area, and visibility
	 * based on touch mode.
	 */
	private void layoutItems() {
		int hieght;
		if (GameCanvas.isTouch) {
			// Touch layout places rows below the info line; key layout starts them 10 pixels above
			// mid-screen, e.g. height 208 gives topY 94 and panelX 69.
			hieght = Fonts.infoFont.getHeight() + 80;
		} else {
			hieght = (GameCanvas.hieght >> 1) - 10;
		}
		topY = hieght;
		panelX = hieght - 25;
		visibleCount = (GameCanvas.listAreaHeight - 20) / itemHeight;
		if (GameCanvas.isTouch) {
			visibleCount = (GameCanvas.hieght - topY - BaseScreen.bottomBarHeight
					- 10) / itemHeight;
		}
		// No more rows are shown than the list has.
		if (visibleCount >= itemX.length) {
			visibleCount = itemX.length;
		}
		maxHeight = visibleCount * itemHeight + 35;
		// The cap is 154 with keys, or on touch the height left below topY plus 15; e.g. 6 rows of
		// 20 give 155, capped to 154.
		if (maxHeight > (GameCanvas.isTouch
				? GameCanvas.hieght - BaseScreen.bottomBarHeight + 15 - topY : 154)) {
			maxHeight = GameCanvas.isTouch
					? GameCanvas.hieght - BaseScreen.bottomBarHeight + 15 - topY : 154;
		}
	}

	/**
	 * 메뉴 항목 ID 할당 및 메인/메뉴별 항목 목록 채우기.
	 * @param mode 메뉴 구성 모드 (0 또는 1) / menu layout mode (0 or 1)
	 */
	public static void initMenuItems(final int mode) {
		// Both modes assign the same ids and labels.
		if (mode == 0) {
			playMenuId = 1;
			helpMenuId = 2;
			shopMenuId = 3;
			clanMenuId = 4;
			eventMenuId = 5;
			itemNames = new String[]{Strings.battleMenu(), Strings.playMenu(), Strings.joinRoomMenu(),
					Strings.shopMenu(), Strings.clanMenu(), Strings.settingsMenu()};
		}
		if (mode == 1) {
			playMenuId = 1;
			helpMenuId = 2;
			shopMenuId = 3;
			clanMenuId = 4;
			eventMenuId = 5;
			itemNames = new String[]{Strings.battleMenu(), Strings.playMenu(), Strings.joinRoomMenu(),
					Strings.shopMenu(), Strings.clanMenu(), Strings.settingsMenu()};
		}
		// Filled in this order, so a later slot overwrites an earlier one if two ids are ever
		// equal.
		menuItems[0] = new String[]{Strings.modeListItem(), Strings.roomListItem(), Strings.slotSelectItem(),
				Strings.refreshItem(), Strings.equipItem(), Strings.wheelItem()};
		menuItems[clanMenuId] = new String[]{Strings.clanOptionsItem(), Strings.clanEventItem(),
				Strings.clanJoinItem(), Strings.clanEquipItem(), "BẢN THÂN", Strings.itemShopItem(),
				Strings.clanInputItem()};
		menuItems[6] = new String[]{Strings.lobbyDefaultItem(), Strings.lobbyFreeItem(), "1 VS 1",
				"2 VS 2", "3 VS 3", "4 VS 4", Strings.lobbyExtraItem()};
		menuItems[playMenuId] = new String[]{Strings.itemListItem(), Strings.playInfoItem(),
				Strings.betItem(), Strings.cancelItem(), "SU KIEN"}; 
	}

	/**
	 * 선택된 항목이 보이도록 스크롤 타겟을 계산하고 경계에 맞춘다.
	 * @param selected 선택된 항목 인덱스 / Index of selected item
	 * @param count 전체 항목 수 / Total item count
	 */
	private void updateScroll(final int selected, final int count) {
		// Guards the division below while itemHeight is still unset during construction.
		if (itemHeight <= 0) {
			scrollTarget = 0;
			return;
		}
		final int visibleCount = (GameCanvas.isTouch
				? GameCanvas.hieght - topY - BaseScreen.bottomBarHeight - 10
				: GameCanvas.listAreaHeight - 20) / this.itemHeight;
		// Both branches cap the view at 6 rows at most, then at the item count.
		int v = 6;
		if (visibleCount > v) {
			v = 6;
		} else {
			v = visibleCount;
		}
		if (v > count) {
			v = count;
		}
		this.visibleCount = v;
		// A list that fits entirely needs no scrolling.
		if (count <= v) {
			this.scrollTarget = 0;
			return;
		}
		// Centres the selected row in the clip; e.g. itemHeight 20, clipHeight 120, row 5 of 8
		// with 6 visible gives 100 - 60 = 40, equal to the bound 160 - 120.
		scrollTarget = selected * itemHeight - clipHeight / 2;
		if (GameCanvas.isTouch && selected != 0) {
			scrollTarget += 10;
		}
		if (scrollTarget > count * itemHeight - v * itemHeight) {
			scrollTarget = count * itemHeight - v * itemHeight;
		}
		if (scrollTarget < 0) {
			scrollTarget = 0;
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onShow() {
		// Layout runs before resetLayout because scrollMax there depends on topY.
		LoginScreen.menuOpened = true;
		busy = false;
		layoutItems();
		resetLayout();
		super.onShow();
	}

	/** {@inheritDoc} */
	@Override
	public final void animateScroll() {
		// Moves a quarter of the remaining distance per call in sixteenths: offset 0 to target 40
		// gives step 160, +10; then 30 left gives step 120, +7 with 8 carried.
		if (scrollOffset != this.scrollTarget) {
			final int step = (scrollDelta = (scrollTarget - scrollOffset) << 2)
					+ scrollFrac;
			scrollOffset += step >> 4;
			scrollFrac = (step & 0xF);
		}
	}

	/**
	 * 드래그 및 방향 키 핸들링으로 메뉴 항목 선택을 처리한다.
	 * <p>
	 * Handle menu item selection via drag and directional keys.
	 */
	@Override
	public final void handleInput() {
		// Input is ignored while the panel animates, so a choice cannot change mid-close.
		if (opening || closing) {
			return;
		}
		boolean moved = false;
		// Key 2 moves up: from row 0 the index is set to the length and then decremented to the
		// last row.
		if (GameCanvas.inputKey[2]) {
			moved = true;
			GameCanvas.inputKey[2] = false;
			if (selectedIndex - 1 < 0) {
				selectedIndex = itemX.length;
			}
			--selectedIndex;
		} else if (GameCanvas.inputKey[8]) {
			moved = true;
			GameCanvas.inputKey[8] = false;
			++selectedIndex;
			if (selectedIndex > itemX.length - 1) {
				selectedIndex = 0;
			}
		}
		// The drag target is dragStart plus the touch coordinate difference, clamped to 0 through
		// scrollMax.
		if (GameCanvas.onTouch) {
			if (!dragging) {
				dragStart = scrollOffset;
				dragging = true;
			}
			scrollTarget = dragStart
					+ (GameCanvas.xTouch - GameCanvas.yTouch);
			if (scrollTarget > scrollMax) {
				scrollTarget = scrollMax;
			}
			if (scrollTarget < 0) {
				scrollTarget = 0;
			}
		}
		// Release ends the drag; a difference under 10 pixels counts as a tap.
		if (GameCanvas.onClick) {
			dragging = false;
			if (Math.abs(GameCanvas.xTouch
					- GameCanvas.yTouch) < 10) {
				if (GameCanvas.checkClick(0, topY,
						GameCanvas.wdith, visibleCount * itemHeight)) {
					// Tap row: with topY 90, scrollOffset 32, itemHeight 32 and yTouch 150, (150 -
					// 90 + 32) / 32 = 2.
					int selectedIndex = (GameCanvas.yTouch
							- topY + scrollOffset) / itemHeight;
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					if (selectedIndex > itemX.length - 1) {
						selectedIndex = itemX.length - 1;
					}
					// The first tap on a row only highlights it; a second tap on the same row
					// starts the close and runs it.
					if (this.selectedIndex != selectedIndex) {
						this.selectedIndex = selectedIndex;
					} else {
						triggerSelect(true);
					}
				}
			}
		}
		// Only key moves recompute the target, so a drag target is not overwritten.
		if (moved) {
			updateScroll(selectedIndex, itemX.length);
		}
		super.handleInput();
		BaseScreen.finishInput();
	}

	/** {@inheritDoc} */
	@Override
	public final void paint(final Graphics g) {
		Background.paintBack(g);
		Background.paintFront(g);
		Backdrop.paint(g);
		super.paint(g);
		// While busy the panel, rows and highlight are not drawn; backgrounds still are.
		if (!busy) {
			BaseScreen.drawPanel(g, panelX, 3, animY, null);
			Fonts.versionFont.drawString(g, "2.4.2", GameCanvas.wdith - 2, 2, 1);
			if (menuType == 1 || menuType == 2) {
				int top;
				int centerX;
				if (!GameCanvas.isTouch) {
					top = GameCanvas.hieght / 2 - 80;
					centerX = GameCanvas.wdith >> 1;
				} else {
					centerX = GameCanvas.wdith >> 1;
					top = Fonts.infoFont.getHeight() + 10;
				}
				// The first sub-menu and its option list show a player header with icon, animated
				// character, name, level, money and stats, on screens at least 200 wide.
				if (menuIndex == 0 && GameCanvas.wdith >= 200) {
					final PlayerInfo myInfo = TerrainMidlet.myInfo;
					RoomScreen.drawIcon(g, myInfo.iconId, centerX - 60, top - 1, 17);
					byte b;
					// The pose is 4 for three of every five ticks and 5 for the other two.
					if (GameCanvas.gameTick % 5 <= 2) {
						b = 4;
					} else {
						b = 5;
					}
					Unit.drawByType(g, myInfo.characterId, b, centerX - 60, top + 40, 0,
							TerrainMidlet.isVip[myInfo.characterId] ? myInfo.vipLook : myInfo.look);
					Fonts.infoFont.drawString(g,
							Strings.nameLabel() + ": "
									+ TerrainMidlet.myInfo.name + "-Level: "
									+ TerrainMidlet.myInfo.level,
							centerX - 40, top - 6, 0);
					g.drawImage(BaseScreen.valueIcon, centerX - 40, top + 9, 0);
					Fonts.infoFont.drawString(g,
							String.valueOf(myInfo.money), centerX - 20, top + 14,
							0);
					Fonts.infoFont.drawString(g, TerrainMidlet.myInfo.mainStat + Strings.mainStatLabel() + " - "
							+ TerrainMidlet.myInfo.subStat + " "
							+ Strings.subStatLabel(), centerX - 40,
							top + 28, 0);
				}
				// Key mode draws the parent main-menu label as a title at the top.
				if (!GameCanvas.isTouch) {
					Fonts.menuFont.drawString(g, itemNames[menuIndex],
							GameCanvas.wdith >> 1, 5, 2);
				}
			}
			itemWidth = 152;
			final int midX = GameCanvas.wdith / 2;
			final int left = midX - 76;
			g.t(midX - 71, topY, 142, clipHeight);
			// The local copy lets the translate at the end undo exactly the shift applied here.
			final int scrollOffset = this.scrollOffset;
			g.translate(0, -scrollOffset);
			byte b2 = 0;
			if (GameCanvas.isTouch) {
				b2 = 5;
			}
			// The highlight bar and arrows are hidden during closing.
			if (!closing) {
				g.setColor(3374591);
				g.l(left,
						topY + selectedIndex * itemHeight + b2,
						itemWidth, 22);
				final int y = topY + selectedIndex * itemHeight + b2;
				g.drawImage(GameplayScreen.arrowMenuImage, left, y, 0);
				// Transform 3 is TRANS_ROT180 and anchor 24 is TOP|RIGHT, so the second arrow ends
				// at the bar's right edge.
				g.drawRegion(GameplayScreen.arrowMenuImage, 0, 0, 14, 21, 3,
						left + itemWidth, y, 24);
			}
			for (int i = 0; i < itemX.length; ++i) {
				if (menuType == 0) {
					final String str = itemNames[i];
					final int d = Fonts.measureFont.getWidth(str);
					// Labels wider than 85 pixels swing sideways: bounce.x moves by bounce.y each
					// frame, turning back past 5 or past minus the overflow; e.g. width 100 swings
					// between 6 and -16.
					if (d > 85) {
						final IntRect mainXY = bounce;
						final int mainX = mainXY.x;
						final int mainY = mainXY.y;
						final int x = mainX + mainY;
						mainXY.x = x;
						if (mainY == -1 && Math.abs(x) > d - 85) {
							final IntRect mainXY2 = bounce;
							mainXY2.y = -mainXY2.y;
						}
						if (bounce.y == 1 && bounce.x > 5) {
							final IntRect mainXY3 = bounce;
							mainXY3.y = -mainXY3.y;
						}
					}
					final int x2 = bounce.x;
					final Fonts font = Fonts.menuFont;
					final String str2 = itemNames[i];
					int textX;
					// Short labels are centred on itemX; long ones are left-aligned from midX - 68
					// plus the swing.
					if (d <= 85) {
						textX = itemX[i];
					} else {
						textX = x2 + (midX - 68);
					}
					final int textY = topY + itemHeight * i + b2;
					int align;
					if (d <= 85) {
						align = 2;
					} else {
						align = 0;
					}
					font.drawString(g, str2, textX, textY, align);
				} else if (menuType == 1) {
					Fonts.menuFont.drawString(g,
							menuItems[menuIndex][i], itemX[i],
							topY + itemHeight * i + b2, 2);
				} else if (menuType == 2) {
					// Level 2 picks slot 6 under the first sub-menu and slot 7 under the clan
					// sub-menu.
					if (menuIndex == 0) {
						Fonts.menuFont.drawString(g, menuItems[6][i],
								itemX[i], topY + itemHeight * i + b2,
								2);
					}
					if (menuIndex == clanMenuId) {
						Fonts.menuFont.drawString(g, menuItems[7][i],
								itemX[i], topY + itemHeight * i + b2,
								2);
					}
				}
			}
			if (TerrainMidlet.myInfo.notice != 0L) {
				BaseScreen.drawNotice(g);
			}
			g.translate(0, scrollOffset);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void tick() {
		// Scroll easing and backdrop updates run every tick, before the panel animation.
		Config.frameCount += 3;
		GameplayScreen.particles.update();
		animateScroll();
		Backdrop.update();
		Backdrop.updateEffects();
		if (opening) {
			if (visibleCount > 6) {
				visibleCount = 6;
			}
			final int fullHeight = visibleCount * itemHeight;
			final int animY = this.animY;
			final int maxHeight = this.maxHeight;
			// Opening from 50 with maxHeight 154 goes 88, 126, then 164, capped to 154, which ends
			// the animation on the third step.
			this.animY = animY + maxHeight / 4;
			clipHeight = this.animY - 30;
			if (clipHeight > fullHeight) {
				clipHeight = fullHeight;
			}
			if (this.animY > maxHeight) {
				this.animY = maxHeight;
				clipHeight = fullHeight;
				opening = false;
			}
		}
		if (closing) {
			animY -= maxHeight / 4;
			clipHeight = animY - 30;
			// Rows are hidden once less than 40 pixels of clip remain.
			if (clipHeight < 40) {
				clipHeight = 0;
			}
			// Closing from 154 goes 116, 78, 40, then 2, clamped to 38, when the chosen action
			// runs.
			if (animY < 38) {
				animY = 38;
				clipHeight = 0;
				if (pendingConfirm) {
					final int menuType = MenuScreen2.menuType;
					final int selectedIndex = this.selectedIndex;
					String str = null;
					if (menuType == 0) {
						// The main list checks ids in this order; rows 0 and playMenuId reopen the
						// panel at level 1, while most other branches set busy and leave it
						// hidden.
						if (selectedIndex == 0 || selectedIndex == playMenuId) {
							busy = false;
							openMenu(1, selectedIndex);
						} else if (selectedIndex == helpMenuId) {
							busy = true;
							GameClient.getInstance().joinRoom((byte) 0, "");
							GameCanvas.sendDialogWating(Strings.waitMessage());
							str = null;
						} else if (selectedIndex == rankMenuId) {
							DownloadScreen.instance.onShow();
							str = null;
						} else if (selectedIndex == settingsMenuId) {
							busy = true;
							GameCanvas
									.showConfirm(
											Strings.confirmMessage(),
											new ConfirmMenuAction(
													this));
							str = null;
						} else if (selectedIndex == shopMenuId) {
							busy = true;
							final PlayerInfo myInfo = TerrainMidlet.myInfo;
							if (myInfo.clanId > 0) {
								GameClient.getInstance().enterRoom(myInfo.clanId);
								LevelListScreen.active = true;
								str = null;
							} else {
								// Without a clan, this text is shown by the dialog after the
								// branch.
								str = "Vui lòng lên trang chủ game-portal.example - Bản Thân - Biệt Đội để tham gia";
							}
						} else if (selectedIndex == clanMenuId) {
							openMenu(1, selectedIndex);
							str = null;
						} else if (selectedIndex == eventMenuId) {
							busy = true;
							if (SettingsScreen.instance == null) {
								SettingsScreen.instance = new SettingsScreen();
							}
							SettingsScreen.instance.onShow();
							str = null;
						} else {
							str = null;
						}
					} else if (menuType == 1) {
						if (menuIndex == 0) {
							busy = true;
							if (selectedIndex == 0) {
								busy = false;
								// The first sub-menu's first row opens option list slot 6 at level
								// 2.
								openMenu(2, 6);
								str = null;
							} else if (selectedIndex == 1) {
								GameClient.getInstance().requestList();
								GameCanvas.sendDialogWating(Strings.waitMessage());
								str = null;
							} else if (selectedIndex == 2) {
								SlotSelectScreen.instance.enter(this);
								str = null;
							} else if (selectedIndex == 3) {
								busy = true;
								forceRefresh = true;
								GameClient.getInstance().sendRefresh();
								str = Strings.waitMessage();
							} else if (selectedIndex == 4) {
								busy = true;
								// An existing equipment screen is refreshed and entered; otherwise
								// a setting request is sent.
								if (EquipScreen.instance != null) {
									EquipScreen.instance.refresh();
									EquipScreen.instance.enter(this);
									str = null;
								} else {
									GameClient.getInstance().sendSetting((byte) 6,
											(byte) 0);
									str = null;
								}
							} else if (selectedIndex == 5) {
								if (WheelScreen.instance == null) {
									WheelScreen.instance = new WheelScreen();
								}
								WheelScreen.instance.enter(instance);
								str = null;
							} else {
								str = null;
							}
						} else if (menuIndex == clanMenuId) {
							busy = true;
							switch (selectedIndex) {
							case 0:
								busy = false;
								openMenu(2, 7);
								str = null;
								break;
							case 1:
								GameClient.getInstance().sendEvent();
								GameCanvas.sendDialogWating(Strings.waitMessage());
								str = null;
								break;
							case 2:
								LevelListScreen.active = false;
								GameCanvas.sendDialog(Strings.waitMessage());
								GameClient.getInstance().sendJoin((byte)0);
								str = null;
								break;
							case 3:
								if (QuestScreen.instance == null) {
									QuestScreen.instance = new QuestScreen();
								}
								GameClient.getInstance().sendEquip((byte) 0, (byte) -1);
								str = Strings.waitMessage();
								break;
							case 4:
								GameClient.getInstance()
										.sendTag(TerrainMidlet.myInfo.tagId);
								str = Strings.waitMessage();
								break;
							case 5:
								ItemShopScreen.instance.enter(this);
								str = null;
								break;
							case 6:
								// Three input prompts are prepared; the first title is shown, with
								// the values array passed to the confirm action.
								final String[] values = new String[3];
								final String[] titles = {Strings.inputTitle(), Strings.inputSecondTitle(),
										Strings.inputThirdTitle()};
								GameCanvas.fromInput.show(titles[0],
										new ConfirmInputAction(this, values,
												titles),
										new CancelAction(this), 2);
								GameCanvas.inputSystem = GameCanvas.fromInput;
								str = null;
								break;
							default:
								str = null;
								break;
							}
						} else if (menuType == playMenuId) {
							busy = true;
							// These five branches line up with the five labels of
							// menuItems[playMenuId].
							if (selectedIndex == 0) {
								busy = true;
								if (ItemListScreen5.instance == null) {
									ItemListScreen5.instance = new ItemListScreen5();
								}
								ItemListScreen5.prepare();
								ItemListScreen5.instance.enter(this);
								str = null;
							} else if (selectedIndex == 1) {
								busy = true;
								GameClient.getInstance().requestPlayInfo();
								str = Strings.waitMessage();
							} else if (selectedIndex == 2) {
								busy = true;
								GameClient.getInstance().sendBet((byte) 0, (byte) -1, -1L, -1L);
								str = Strings.waitMessage();
							} else if (selectedIndex == 3) {
								busy = true;
								GameClient.getInstance().sendCancel((byte) 0, (byte) -1, (byte) -1);
								str = Strings.waitMessage();
							} else if (selectedIndex == 4) {
								busy = true;
								GameClient.getInstance().sendBet((byte) 3, (byte) -1, -1L, -1L);
								str = Strings.waitMessage();
							} else {
								str = null;
							}
						} else {
							str = null;
						}
					} else if (menuType == 2) {
						busy = true;
						if (menuIndex == 0) {
							// The option row is sent minus one, so the first option sends -1.
							GameClient.getInstance().sendLobbyAction((byte) (selectedIndex - 1));
							GameCanvas.sendDialogWating(Strings.waitMessage());
							str = null;
						} else if (menuIndex == clanMenuId) {
							GameClient.getInstance().sendPlayAction((byte) selectedIndex, 0);
							str = null;
						} else {
							str = null;
						}
					} else {
						str = null;
					}
					// A text set by any branch is shown as a dialog once the dispatch is done.
					if (str != null) {
						GameCanvas.sendDialog(str);
					}
				} else {
					// 상위 메뉴로 돌아간다
					// Return to the parent menu
					int parentType = MenuScreen2.menuType - 1;
					if (parentType < 0) {
						parentType = 0;
					}
					openMenu(parentType, MenuScreen2.menuIndex);
				}
				// Geometry is recomputed for the new list; the panel reopens only when no branch
				// set busy.
				layoutItems();
				closing = false;
				if (!busy) {
					opening = true;
				}
			}
		}
	}

	/**
	 * 메뉴 닫기 애니메이션을 시작한다.
	 * @param pendingConfirm 닫힌 뒤 선택 항목을 실행할지 여부 (false면 상위 메뉴로 이동)
	 *            / Whether to run the selected item after closing (false goes back to the parent menu)
	 */
	public final void triggerSelect(final boolean pendingConfirm) {
		// Clears busy so the closing animation and the later reopen run.
		busy = false;
		closing = true;
		this.pendingConfirm = pendingConfirm;
	}

	/**
	 * 메뉴 열기 애니메이션을 시작하고 스크롤 한계를 다시 계산한다.
	 * <p>
	 * Start the opening animation and recompute the scroll limit.
	 */
	public final void resetLayout() {
		busy = false;
		opening = true;
		// Starts the panel at height 50; scrollMax uses the same formula as openMenu.
		animY = 50;
		final byte b = (byte) (GameCanvas.isTouch ? 5 : 0);
		scrollMax = topY + itemX.length * itemHeight
				- (GameCanvas.hieght - BaseScreen.bottomBarHeight - 30 - b);
	}

	/**
	 * 선택 된 항목을 수행.
	 * <p>
	 * Perform the selected item.
	 */
	protected final void activateSelected() {
		triggerSelect(true);
	}

	/**
	 * 도움말 화면 열기.
	 * <p>
	 * Open help screen.
	 */
	public final void openHelp() {
		// The help screen is created once and reused.
		if (HelpScreen.instance == null) {
			HelpScreen.instance = new HelpScreen();
		}
		HelpScreen.instance.enter(this);
	}
}
