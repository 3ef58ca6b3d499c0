package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The quest list screen.
 *
 * <p>
 * Shows a scrollable list of {@link Quest} entries. Each row displays the quest
 * name, a progress bar, a description and an icon indicating completion
 * status.
 * </p>
 */
public final class QuestScreen extends GameScreen {

	/** The singleton instance. */
	public static QuestScreen instance;

	/**
	 * The vertical scroll target (pixels). Eased toward by
	 * {@link #smoothScroll()} on each update.
	 */
	private int scrollTarget;

	/**
	 * The current vertical scroll offset (pixels). Updated from
	 * {@link #scrollTarget}.
	 */
	private int scrollPosition;

	/** The last step applied while easing the scroll offset. */
	private int scrollStep;

	/** The maximum allowable scroll offset (pixels). */
	private int maxScroll;

	/** The index of the currently selected row (0-based). */
	private int selectedIndex;

	/** The height of a single quest row in pixels. */
	private int rowHeight;

	/** The pointer position recorded when the current drag began. */
	private int dragStartY;

	/** All quests shown in this screen. */
	private Vector quests = new Vector();

	/** The scroll position captured when the current drag began. */
	private int dragStartScroll = 0;

	/** Whether a touch drag is currently in progress. */
	private boolean dragging = false;

	public QuestScreen() {
		this.leftItem = new MenuItem(Strings.leftKeyLabel(), new ListenerStub());
	}

	// -----------------------------------------------------------------------
	//  Menu commands
	// -----------------------------------------------------------------------

	/**
	 * Sets the centre soft-key when the selected quest is completed, otherwise
	 * clears it.
	 */
	private void updateSelectionCommand() {
		// quests must be non-empty and selectedIndex in range, or elementAt throws.
		Quest selectedQuest = this.getSelectedQuest();
		if (selectedQuest.completed) {
			this.centerItem = new MenuItem(Strings.questCommandLabel(), new ReturnAction(this));
		} else {
			this.centerItem = null;
		}
	}

	// -----------------------------------------------------------------------
	//  Scrolling
	// -----------------------------------------------------------------------

	/**
	 * Eases scrollPosition toward scrollTarget by 25% per call for smooth
	 * scrolling.
	 */
	@Override
	public final void smoothScroll() {
		if (this.scrollPosition != this.scrollTarget) {
			// Subtraction binds before the shift. Arithmetic shift floors, so a positive gap under
			// 4 gives a zero step, while a negative gap always moves at least 1 px.
			this.scrollStep = this.scrollTarget - this.scrollPosition >> 2;
			this.scrollPosition += this.scrollStep;
		}
	}

	// -----------------------------------------------------------------------
	//  Input
	// -----------------------------------------------------------------------

	/**
	 * Handles keyboard and touch input:
	 * <ul>
	 * <li>Key 8: selects the next quest (wraps to the first).</li>
	 * <li>Key 2: selects the previous quest (wraps to the last).</li>
	 * <li>Keys 4 and 6 are consumed without effect.</li>
	 * <li>Touch: drag-to-scroll.</li>
	 * <li>Click: the row under the finger is selected; if it was already
	 * selected, the centre or right command fires.</li>
	 * </ul>
	 */
	@Override
	public final void handleInput() {
		super.handleInput();

		boolean[] input = GameCanvas.inputKey;
		int delta;

		// --- keyboard navigation ---
		if (input[8]) {
			input[8] = false;
			// Moves down, wrapping past the last quest to the first.
			delta = this.quests.size();
			++this.selectedIndex;
			if (this.selectedIndex == delta) {
				this.selectedIndex = 0;
			}
			this.updateSelectionCommand();
			// The target is clamped to [0, maxScroll].
			this.scrollTarget = this.rowHeight * this.selectedIndex
					- (GameCanvas.viewHeight - 3 * GameScreen.headerHeight);
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			}
			// On wrap-around the view jumps straight to the new end instead of easing across the
			// whole list.
			if (this.selectedIndex == this.quests.size() - 1
					|| this.selectedIndex == 0) {
				this.scrollPosition = this.scrollTarget;
			}
		} else if (input[2]) {
			input[2] = false;
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.quests.size() - 1;
			}
			this.updateSelectionCommand();
			this.scrollTarget = this.rowHeight * this.selectedIndex
					- (GameCanvas.viewHeight - 3 * GameScreen.headerHeight);
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			}
			if (this.selectedIndex == this.quests.size() - 1
					|| this.selectedIndex == 0) {
				this.scrollPosition = this.scrollTarget;
			}
		} else if (input[4]) {
			input[4] = false;
		} else if (input[6]) {
			input[6] = false;
		}

		// --- drag scrolling ---
		if (GameCanvas.onTouch) {
			if (!this.dragging) {
				this.dragStartScroll = this.scrollPosition;
				this.dragging = true;
				// dragStartY records pointerX. The click test below compares pointerX against it.
				this.dragStartY = GameCanvas.pointerX;
			}
			this.scrollTarget = this.dragStartScroll
					+ (GameCanvas.xTouch - GameCanvas.yTouch);
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			}
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
		}

		// --- click handling ---
		if (GameCanvas.onClick) {
			this.dragging = false;

			// A click counts only when the pointer stayed within 50 px of where the drag began and
			// landed above the footer.
			if (Math.abs(GameCanvas.pointerX - this.dragStartY) <= 50
					&& GameCanvas.checkClick(0, 0, GameCanvas.wdith,
							GameCanvas.hieght - GameScreen.footerHeight)) {
				delta = GameCanvas.xTouch - GameCanvas.yTouch;
				if (Math.abs(delta) < 10) {
					// The list origin sits two header heights down. With headerHeight 20,
					// scrollTarget 0 and yTouch 200: (200 - 40) / 65 = 2.
					int clickedIndex = (this.scrollTarget
							+ GameCanvas.yTouch - 2 * GameScreen.headerHeight)
							/ this.rowHeight;
					// A second tap on the selected row runs the centre command, or the right one
					// if there is no centre command.
					if (clickedIndex == this.selectedIndex) {
						MenuItem action = this.centerItem != null ? this.centerItem
								: this.rightItem;
						if (action != null) {
							action.action.run();
						}
					}
					// Taps below the last row clamp to it.
					this.selectedIndex = clickedIndex;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}
					if (this.selectedIndex >= this.quests.size()) {
						this.selectedIndex = this.quests.size() - 1;
					}
					if (this.selectedIndex >= 0) {
						this.updateSelectionCommand();
					}
				}
			}
		}
	}

	// -----------------------------------------------------------------------
	//  Render
	// -----------------------------------------------------------------------

	/**
	 * Renders the background, the title and column headers, the visible quest
	 * rows (name, progress bar with count, description, completion icon) and
	 * finally the base screen elements.
	 */
	@Override
	public final void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		Background.draw(g);
		EffectManager.draw(g);

		// bottom strip
		int topY = GameCanvas.hieght - 62;
		int x = 0;
		// Tiles are 32 px apart up to and including the width, so the last tile may extend past
		// the edge.
		while (x <= GameCanvas.wdith) {
			g.drawImage(CharacterSelectScreen.backgroundStrip, x, topY, 0);
			x += 32;
		}

		// column header bar
		g.setColor(0x157ABA);
		g.fillRect(0, 25, GameCanvas.wdith, GameScreen.headerHeight);

		// header texts
		Fonts.headerFont.drawString(g, "NHI\u1ec6M V\u1ee4", GameCanvas.wdith / 2, 3, 17);
		Fonts.infoFont.drawString(g, "Nhi\u1ec7m v\u1ee5", 10, 28, 0);
		Fonts.infoFont.drawString(g, "Ho\u00e0n th\u00e0nh", GameCanvas.wdith - 10, 28, 1);
		// The origin moves below the title and column bar; rows are then offset by the scroll.
		g.translate(0, GameScreen.headerHeight + 25);

		// quest list area
		g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght
				- 46 - GameScreen.headerHeight);
		g.translate(0, -this.scrollPosition);

		int rowY = 0;
		for (int i = 0; i < this.quests.size(); ++i, rowY += this.rowHeight) {
			// selected row highlight
			if (i == this.selectedIndex) {
				g.setColor(0xFFD200);
				g.fillRect(0, rowY, GameCanvas.wdith, this.rowHeight);
			}
			// The highlight is drawn before this test; only row content is skipped when outside
			// the visible range.
			if ((i + 1) * this.rowHeight <= -g.getTranslateY()
					|| i * this.rowHeight >= -g.getTranslateY()
							+ GameCanvas.hieght) {
				continue;
			}
			Quest q = (Quest) this.quests.elementAt(i);
			Fonts.listFont.drawString(g, q.name, 7, rowY + 10, 0);
			// progress bar background
			g.setColor(0x17393E);
			g.fillRect(5, rowY + 26, 102, 17);
			g.setColor(0x24496D);
			g.fillRect(6, rowY + 27, 100, 15);
			// progress fill
			int fillWidth = q.progress * 100 / q.target;
			g.setColor(0xFFDB49);
			g.fillRect(6, rowY + 27, fillWidth, 15);
			// progress text
			Fonts.listFont.drawString(g, q.progress + "/" + q.target, 56, rowY + 26, 2);

			// quest description
			Fonts.listFont.drawString(g, q.description, 7, rowY + 43, 0);

			// completion icon
			g.drawImage(!q.completed ? GameScreen.pendingIcon : GameScreen.doneIcon,
					GameCanvas.wdith - 20, rowY + 32, 3);
		}

		// Base screen elements draw on top of the list.
		super.paint(g);
	}

	// -----------------------------------------------------------------------
	//  Update
	// -----------------------------------------------------------------------

	/** Eases the scroll offset, then updates the effect manager. */
	@Override
	public final void update() {
		this.smoothScroll();
		EffectManager.update();
	}

	// -----------------------------------------------------------------------

	/**
	 * Sets the quests, updates the row height and scroll range, and refreshes
	 * the centre soft-key.
	 *
	 * @param quests
	 *            the quests to list
	 */
	public final void setQuests(Vector quests) {
		this.quests = quests;
		// Must be set before maxScroll is derived from it.
		this.rowHeight = 65;
		// With 10 quests, screen height 320, header 20 and footer 30: 650 - 250 + 10 = 410.
		this.maxScroll = this.rowHeight * quests.size()
				- (GameCanvas.hieght - 2 * GameScreen.headerHeight - GameScreen.footerHeight)
				+ 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		// selectedIndex is kept where possible and clamped to the new list.
		if (this.selectedIndex >= quests.size()) {
			this.selectedIndex = quests.size() - 1;
		}
		if (this.selectedIndex < 0) {
			this.selectedIndex = 0;
		}
		if (quests.size() > 0) {
			this.updateSelectionCommand();
		} else {
			this.centerItem = null;
		}
	}

	/**
	 * Returns the currently selected quest.
	 *
	 * @return the quest at {@link #selectedIndex}
	 */
	public final Quest getSelectedQuest() {
		return (Quest) this.quests.elementAt(this.selectedIndex);
	}
}
