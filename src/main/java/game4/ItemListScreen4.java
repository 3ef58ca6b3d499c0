package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen4 extends SlidePanel {
	private ItemData selectedItem;
	Vector items = new Vector();
	private int itemCount = 0;
	public int selectedIndex;
	private int columns13 = 8;
	int pressCount;
	private int pageCount;
	private MenuItem2 backButton;
	private MenuItem2 menuCommand;
	private String selectedName;
	private String selectedLabel;
	private static int savedScrollY;
	private static int scrollY;
	private static int maxScrollY;
	private static int scrollDelta;
	private static int scrollRemainder;
	public static ItemListScreen4 instance;
	private int itemSize;
	private boolean scrollLatched;
	private int scrollStart;
	long credits;
	boolean confirming;
	MenuItem2 actionButton;
	boolean active;
	private Bounds tweenState;

	public ItemListScreen4() {
		new Vector();
		this.active = false;
		this.tweenState = new Bounds(0, 1);
		this.credits = 1L;
		this.scrollStart = 0;
		this.scrollLatched = false;
		this.posX = GameCanvas.wdith / 2 - 85;
		this.posY = (GameCanvas.hieght - BaseScreen.screenHeight) / 2 - 85;
		this.contentHeight = 180;
		this.updateWidth();
		this.title = Strings.getTitle();
		int size = 28;
		// Touch uses 40 px cells in 4 columns, others 28 px in 6. The initial 8 is always
		// replaced.
		if (GameCanvas.isTouch) {
			size = (40);
			this.columns13 = 4;
		} else {
			this.columns13 = 6;
		}
		this.itemSize = size;
		this.backButton = new MenuItem2(Strings.getBackLabel(), new BackAction(this));
	}

	private void reloadButtons() {
		this.selectedIndex = 0;
		this.visible = false;
		// This tests the list held before it is replaced below.
		if (this.items.size() == 0) {
			ItemListScreen5.scrollY = 0;
		}
		// pageCount is the row count rounded up: 13 items in 6 columns give 3.
		this.pageCount = (this.items = EquipScreen.allItems).size() / this.columns13;
		if (this.items.size() % this.columns13 != 0) {
			this.pageCount += 1;
		}
		this.current = this.backButton;
		this.menuCommand = new MenuItem2("Menu", new ItemAction(this));
		this.actionButton = new MenuItem2(Strings.getCancelLabel(), new FlushPendingAction(this));
		this.detailButton = new MenuItem2(Strings.getDetailLabel(), new DetailAction(this));
		// refreshSelection reads elementAt(selectedIndex), so it needs a non-empty list.
		if (this.items.size() != 0) {
			this.refreshSelection();
		}
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		this.reloadButtons();
	}

	@Override
	public final void onResume(BaseScreen screen) {
		super.onResume(screen);
		this.reloadButtons();
	}

	@Override
	public final void update() {
		super.update();
		if (this.items.size() == 0) {
			return;
		}
		if (!this.confirming) {
			if (GameCanvas.inputKey[4]) {
				GameCanvas.inputKey[4] = false;
				--this.selectedIndex;
				// Left and right wrap around itemCount, which refresh sets. Up and down move a
				// whole row and clamp at the ends.
				if (this.selectedIndex < 0) {
					this.selectedIndex = this.itemCount - 1;
				}
				this.refreshSelection();
			}
			if (GameCanvas.inputKey[6]) {
				GameCanvas.inputKey[6] = false;
				++this.selectedIndex;
				if (this.selectedIndex > this.itemCount - 1) {
					this.selectedIndex = 0;
				}
				this.refreshSelection();
			}
			if (GameCanvas.inputKey[8]) {
				GameCanvas.inputKey[8] = false;
				this.selectedIndex += this.columns13;
				if (this.selectedIndex > this.itemCount - 1) {
					this.selectedIndex = this.itemCount - 1;
				}
				this.refreshSelection();
			}
			if (GameCanvas.inputKey[2]) {
				GameCanvas.inputKey[2] = false;
				this.selectedIndex -= this.columns13;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				this.refreshSelection();
			}
			if (GameCanvas.onTouch) {
				// A drag is measured from the savedScrollY latched on its first touch frame. A
				// click releases the latch.
				if (!this.scrollLatched) {
					this.scrollStart = ItemListScreen4.savedScrollY;
					this.scrollLatched = true;
				}
				int dragY = (GameCanvas.xTouch - GameCanvas.yTouch);
				ItemListScreen4.scrollY = this.scrollStart + dragY;
				if (ItemListScreen4.scrollY < 0) {
					ItemListScreen4.scrollY = 0;
				}
				// Drag scrolling stays between 0 and the top of the last row, (pageCount - 1) *
				// itemSize.
				int scrollLimit = Math.max(0, (this.pageCount - 1) * this.itemSize);
				if (ItemListScreen4.scrollY > scrollLimit) {
					ItemListScreen4.scrollY = scrollLimit;
				}
			}
			if (GameCanvas.onClick && GameCanvas.checkClick(this.posX, this.posY, this.contentWidth, this.contentHeight)) {
				int dragY = GameCanvas.xTouch - GameCanvas.yTouch;
				this.scrollLatched = false;
				// Movement under 10 px counts as a tap. Tapping the already selected cell runs the
				// current command.
				if (Math.abs(dragY) < 10) {
					int selection = -1;
					if (GameCanvas.checkClick(this.posX, this.posY + 20, 160, 80)) {
						int rowOffset = (ItemListScreen4.scrollY + GameCanvas.yTouch - this.posY - 20);
						// Column from the x offset plus row from the scrolled y offset times
						// columns13. Out-of-range results are clamped below.
						selection = ((GameCanvas.pointerX - this.posX - 8) / this.itemSize)
								+ (rowOffset / this.itemSize) * this.columns13;
					}
					if (selection != -1) {
						if (selection == this.selectedIndex && this.current != null) {
							this.current.action.run();
						}
						this.selectedIndex = selection;
						if (this.selectedIndex < 0) {
							this.selectedIndex = 0;
						}
						if (this.selectedIndex > this.items.size() - 1) {
							this.selectedIndex = this.items.size() - 1;
						}
						this.refreshSelection();
					}
				}
			}
		} else {
			ItemData item = this.getSelectedItem();
			if (GameCanvas.inputKey[4] || GameCanvas.onClick
					&& GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[4] = false;
				// Steps down by 5 while the item holds more than 5, else by 1. Reaching 0
				// deselects the item.
				this.credits = item.count > 5L ? (this.credits -= 5L) : (this.credits -= 1L);
				if (this.credits <= 0L) {
					item.selected = false;
					this.credits = 0L;
				}
				item.maxCount = this.credits;
			}
			if (GameCanvas.inputKey[6] || GameCanvas.onClick
					&& GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[6] = false;
				// Steps go 1, 5, 10 and so on, since the first step from 1 adds 4, and a step past
				// count is undone. With count 12 the sequence is 1, 5, 10, then 15 drops back to
				// 10.
				if (item.count > 5L) {
					this.credits += this.credits != 1L ? 5 : 4;
					if (this.credits > item.count) {
						this.credits -= 5L;
					}
				} else if (this.credits >= item.count) {
					this.credits = item.count;
				} else {
					++this.credits;
				}
				item.maxCount = this.credits;
				item.selected = true;
			}
		}
	}

	@Override
	public final void draw(Graphics graphics) {
		super.draw(graphics);
		graphics.setColor(3832504);
		graphics.fillRoundRect(GameCanvas.wdith / 2 - 85, this.posY + 23, 170, 115, 6, 6);
		int startX = GameCanvas.wdith / 2 - 78;
		int cellSize = (int) this.itemSize;
		int visibleHeight = (int) 105;
		int clipTop = this.posY + 27;
		int gridTop = this.posY + 29;

		graphics.setClip(GameCanvas.wdith / 2 - 80, clipTop, 170, visibleHeight);
		graphics.w(0, -ItemListScreen4.savedScrollY);
		graphics.setColor(16767817);

		int column = 0;
		int row = 0;
		for (int i = 0; i < this.items.size(); ++i) {
			ItemData item = (ItemData) this.items.elementAt(i);
			int x = startX + (column * cellSize) + ItemListScreen5.offsetX;
			int y = gridTop + (row * cellSize) + ItemListScreen5.offsetY;
			if (i == this.selectedIndex) {
				boolean touch = GameCanvas.isTouch;
				graphics.setColor(16767817);
				graphics.fillRect(x - (touch ? 12 : 2),
						y - (touch ? 12 : 2),
						(touch ? 40 : 20),
						(touch ? 40 : 20));
				if (!GameCanvas.isTouch) {
					// Without touch, scrollY follows the selected cell so that it sits at posY +
					// 84.
					ItemListScreen4.scrollY = y - (this.posY + 84);
				}
			}
			if (item.selected) {
				graphics.setColor(5612786);
				graphics.fillRect(x, y, 16, 16);
			}
			item.paint(graphics, x, y, item.slotIndex);
			if (!item.hasStats) {
				// Draws 3 - rank pips 4 px apart, so rank 3 or more draws none. Pips are black on
				// the selected cell's highlight.
				for (int s = 0; s < 3 - item.rank; ++s) {
					graphics.setColor(i != this.selectedIndex ? 0xf9e82d : 0);
					graphics.fillRect(x + (s << 2), y, 2, 2);
				}
			}
			++column;
			if (column == this.columns13) {
				column = 0;
				++row;
			}
		}

		this.paintBase(graphics);
		graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		graphics.w(0, 0);

		PlayerInfo pl = TerrainMidlet.myInfo;
		String levelText = Strings.getLevelLabel() + ": "
				+ pl.level + Strings.getOfLabel()
				+ "-" + pl.maxLevel + Strings.getSuffix();

		int labY = this.posY + 148;
		int timerY = this.posY + 166;

		TextRenderer.renderer.drawText(graphics, this.selectedLabel, GameCanvas.wdith / 2, labY, 3);
		
		TextRenderer.renderer.drawText(graphics, levelText, GameCanvas.wdith / 2, timerY, 3);

		if (this.confirming) {
			int confirmX = GameCanvas.wdith / 2;
			int confirmY = GameCanvas.hieght / 2;
			int boxWidth = 150;
			int boxHeight = 60;

			BaseScreen.drawPanel(confirmX - (boxWidth / 2), confirmY - (boxHeight / 2), boxWidth, boxHeight, graphics);

			String confirmText = Strings.getConfirmText();
			TextRenderer.renderer.drawText(graphics, confirmText, GameCanvas.hw, confirmY - 15, 2);

			String creditLabel = this.credits + " " + Strings.getCreditsUnit();
			TextRenderer.renderer.drawText(graphics, creditLabel, confirmX, confirmY + 3, 2);

			Image creditSprite = RoomScreen.slotImages[3];

			int sparkOffset = GameCanvas.gameTick % 3;

			graphics.drawRegion(creditSprite, 0, 0, 13, 11, 4, confirmX - 40 + sparkOffset, confirmY + 5, 0);
			graphics.drawRegion(RoomScreen.slotImages[3], 0, 0, 13, 11, 7, confirmX + 30 - sparkOffset,
					confirmY + 5, 0);
		}
	}

	@Override
	public final void refresh() {
		super.refresh();
		this.itemCount = (this.items = EquipScreen.allItems).size();
		if (this.itemCount == 0) {
			return;
		}
		int maxScroll = this.pageCount * this.itemSize - 110;
		maxScrollY = maxScroll;
		if (ItemListScreen4.savedScrollY != ItemListScreen4.scrollY) {
			// Eases savedScrollY toward scrollY in sixteenths of a pixel: four times the gap is
			// added, whole pixels are moved and the low 4 bits are kept. A gap of 100 moves 25,
			// then 300/16 moves 18 with 12 left over.
			ItemListScreen4.scrollDelta = ((ItemListScreen4.scrollY - ItemListScreen4.savedScrollY) << 2);
			ItemListScreen4.scrollRemainder += ItemListScreen4.scrollDelta;
			ItemListScreen4.savedScrollY += ItemListScreen4.scrollRemainder >> 4;
			ItemListScreen4.scrollRemainder &= 0xf;
		}
		// The upper bound is pageCount*itemSize - 110. When that is negative, the lower clamp runs
		// last, so the result is 0.
		if (ItemListScreen4.savedScrollY > maxScroll) {
			ItemListScreen4.savedScrollY = maxScroll;
		}
		if (ItemListScreen4.savedScrollY < 0) {
			ItemListScreen4.savedScrollY = 0;
		}
		this.command = this.confirming ? null : this.menuCommand;
	}

	public final void tickItemTimer(int targetType, long deltaTime) {
		// Only the first item matching targetType is charged, and it is removed once count reaches
		// 0 or below. Items without stats match on kind, others on timestamp.
		for (int i = 0; i < this.items.size(); ++i) {
			ItemData item = (ItemData) this.items.elementAt(i);
			if (!item.hasStats) {
				if (item.kind != targetType)
					continue;
				item.count -= deltaTime;
				if (item.count > 0L)
					break;
			} else {
				if (item.timestamp != targetType)
					continue;
				item.count -= deltaTime;
				if (item.count > 0L)
					break;
			}
			item.count = 0L;
			this.items.removeElement(item);
			break;
		}
	}

	public final void showNotice(String string) {
		GameCanvas.showDialog(string, new LogoutAction(this), new ConfirmAction(this));
	}

	public final ItemData findItemById(int itemId) {
		for (int i = 0; i < this.items.size(); ++i) {
			ItemData item = (ItemData) this.items.elementAt(i);
			int n = item.kind;
			if (item.kind == itemId) {
				return item;
			}
		}
		return null;
	}

	public final void showAlert(String string) {
		GameCanvas.showDialog(string, new ErrorShow(this), new ErrorAction(this));
	}

	/**
	 * Returns null only for an empty list. Otherwise selectedIndex must be in range.
	 */
	public final ItemData getSelectedItem() {
		if (this.items.size() != 0) {
			return (ItemData) this.items.elementAt(this.selectedIndex);
		}
		return null;
	}

	public final void resetItemTimers() {
		for (int i = 0; i < this.items.size(); ++i) {
			((ItemData) this.items.elementAt(i)).selected = false;
			((ItemData) this.items.elementAt(i)).maxCount = 0L;
		}
		this.pressCount = 0;
	}

	/**
	 * Needs a non-empty list and selectedIndex in range. A slotIndex of 3 gives the label "(+3) "
	 * followed by the name.
	 */
	public final void refreshSelection() {
		this.selectedName = (this.selectedItem = (ItemData) this.items.elementAt(this.selectedIndex)).describeBonuses();
		
		this.selectedLabel = (this.selectedItem.slotIndex > 0
				? "(+" + this.selectedItem.slotIndex + ") " + this.selectedItem.name
				: this.selectedItem.name);
		Strings.refreshStrings();
		byte n = this.selectedItem.expiry;
		this.tweenState.x = 0;
		int currentRow = this.selectedIndex / this.columns13;
		int totalRows = (this.items.size() + this.columns13 - 1) / this.columns13;
		int maxScroll = Math.max(0, this.itemSize * totalRows - 105);

		// Rows among the last two snap to maxScroll, and others put their row at the top. With 14
		// items, 4 columns and 40 px cells there are 4 rows and maxScroll is 55, so row 1 gives 40
		// and row 2 gives 55.
		if (currentRow >= totalRows - 2) {
			ItemListScreen4.scrollY = maxScroll;
		} else {
			ItemListScreen4.scrollY = currentRow * this.itemSize;
		}
		if (ItemListScreen4.scrollY < 0) {
			ItemListScreen4.scrollY = 0;
		}
		if (ItemListScreen4.scrollY > maxScroll) {
			ItemListScreen4.scrollY = maxScroll;
		}
	}

}
