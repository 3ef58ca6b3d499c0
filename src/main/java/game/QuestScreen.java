/*
 * Shows the quest list as 65-pixel rows, each with a title, a progress bar, a description and a
 * completion icon. Keys or taps move the selection, and each move sets targetScroll, which is
 * clamped to [0, maxScroll]. smoothScroll, called from update, then eases scrollPos toward that
 * target, and paint draws at scrollPos. setTasks must run before input or painting, because
 * updateCommand and selectedTask read the selected element; the list must also hold at least one
 * task.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen extends BaseScreen {
	public static QuestScreen instance;
	private int targetScroll;
	private int scrollPos;
	private int scrollStep;
	private int maxScroll;
	private int selectedIndex;
	private int rowHeight;
	private int touchStartY;
	private Vector tasks;
	private int touchStartScroll;
	private boolean touchDragging;

	public QuestScreen() {
		this.tasks = new Vector();
		this.touchStartScroll = 0;
		this.touchDragging = false;
		this.leftCommand = new MenuCommand(Strings.backLabel(), new ListenerStub());
	}

	/**
	 * Offers the center command only when the selected task is completed, so an unfinished task
	 * has nothing to confirm.
	 */
	private void updateCommand() {
		final MenuCommand buildCenterCommand = this.selectedTask().completed
				? new MenuCommand(Strings.completeLabel(), new ReturnAction(this))
				: null;
		this.centerCommand = buildCenterCommand;
	}

	@Override
	public final void smoothScroll() {
		int current = this.scrollPos;
		int target = this.targetScroll;
		if (current != target) {
			// Moves a quarter of the gap per frame. The arithmetic shift rounds down, so a gap of
			// 1 to 3 is moved one pixel at a time and one of -3 gives -1.
			int step = target - current >> 2;
			if (step == 0) {
				step = 1;
			}
			this.scrollStep = step;
			this.scrollPos = this.scrollPos + step;
		}
	}

	@Override
	public final void handleInput() {
		super.handleInput();
		final boolean[] inputKey = GameCanvas.inputKey;
		// Down wraps to the first task after the last. The scroll target keeps the selected row
		// near the bottom of the view. For example, index 4, viewHeight 200 and padding 20 give
		// 260 - 140 = 120.
		if (inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			this.selectedIndex++;
			if (this.selectedIndex == this.tasks.size()) {
				this.selectedIndex = 0;
			}
			this.updateCommand();
			this.targetScroll = this.rowHeight * this.selectedIndex - (GameCanvas.viewHeight - BaseScreen.padding * 3);
			if (this.targetScroll < 0) {
				this.targetScroll = 0;
			}
			if (this.targetScroll > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}
			// A wrap lands on the first or last row; jumping there at once avoids a long eased
			// scroll across the whole list.
			if (this.selectedIndex == this.tasks.size() - 1 || this.selectedIndex == 0) {
				this.scrollPos = this.targetScroll;
			}
		} else if (inputKey[2]) {
			inputKey[2] = false;
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.tasks.size() - 1;
			}
			this.updateCommand();
			final int targetScroll = this.rowHeight * this.selectedIndex
					- (GameCanvas.viewHeight - BaseScreen.padding * 3);
			this.targetScroll = targetScroll;
			if (targetScroll < 0) {
				this.targetScroll = 0;
			}
			if (this.targetScroll > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}
			if (this.selectedIndex == this.tasks.size() - 1 || this.selectedIndex == 0) {
				this.scrollPos = this.targetScroll;
			}
		} else if (inputKey[4]) {
			inputKey[4] = false;
		} else if (inputKey[6]) {
			inputKey[6] = false;
		}
		if (GameCanvas.onTouch) {
			if (!this.touchDragging) {
				this.touchStartScroll = this.scrollPos;
				this.touchDragging = true;
				// The pointer position at the start of the drag is kept. A release is then
				// accepted as a tap only if the pointer stayed within 50 pixels of it.
				this.touchStartY = GameCanvas.pointerX;
			}
			this.targetScroll = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (this.targetScroll > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}
			if (this.targetScroll < 0) {
				this.targetScroll = 0;
			}
		}
		if (GameCanvas.onClick) {
			this.touchDragging = false;
			if (Math.abs(GameCanvas.pointerX - this.touchStartY) <= 50) {
				int tmp = GameCanvas.xTouch - GameCanvas.yTouch;
				if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.footerHeight)
						&& Math.abs(tmp) < 10) {
					int i = this.targetScroll;
					int k = GameCanvas.yTouch;
					// The row under the tap comes from the scroll target plus the touch position,
					// less the header height. For example, target 0, yTouch 170 and padding 20
					// give 130 / 65 = 2.
					int idx = (int) ((i + k - BaseScreen.padding * 2) / this.rowHeight);
					// Tapping the row that is already selected runs the center command if there is
					// one, and the right command otherwise.
					if (idx == this.selectedIndex) {
						if (this.centerCommand == null) {
							if (this.rightCommand != null) {
								this.rightCommand.action.run();
							}
						} else {
							this.centerCommand.action.run();
						}
					}
					this.selectedIndex = idx;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}
					if (this.selectedIndex >= this.tasks.size()) {
						this.selectedIndex = this.tasks.size() - 1;
					}
					this.updateCommand();
				}
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		BackgroundDrawer.draw(graphics);
		Background.draw(graphics);
		int bgSize = 32;
		int i = 0;
		while (i <= GameCanvas.wdith) {
			graphics.drawImage(MapScreen.backgroundImage, i, GameCanvas.hieght - 62, 0);
			i += bgSize;
		}
		graphics.setColor(0x157ABA);
		graphics.fillRect(0, 25, GameCanvas.wdith, BaseScreen.padding);
		final Fonts font = Fonts.title;
		int x = GameCanvas.wdith / 2;
		int y = 3;
		final int mask = 17;
		font.drawString(graphics, "NHI\u1ec6M V\u1ee4", x, y, mask);
		Fonts.label.drawString(graphics, "Nhi\u1ec7m v\u1ee5", 10, 28, 0);
		Fonts.label.drawString(graphics, "Ho\u00e0n th\u00e0nh", GameCanvas.wdith - 10, 28,
				1);
		// Moves the origin below the header bar, then clips and scrolls the list area so rows
		// slide under the header.
		graphics.translate(0, 25 + BaseScreen.padding);
		graphics.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - BaseScreen.padding);
		graphics.translate(0, -this.scrollPos);
		int y2 = 0;
		int i2 = 0;
		while (i2 < this.tasks.size()) {
			if (i2 == this.selectedIndex) {
				graphics.setColor(0xFFD200);
				graphics.fillRect(0, y2, GameCanvas.wdith, this.rowHeight);
			}
			// Skips the content of rows outside the visible window, judged by the current
			// translation. The selection highlight above this check is still drawn.
			if (this.rowHeight * i2 + this.rowHeight > -graphics.getTranslateY()) {
				if (this.rowHeight * i2 < -graphics.getTranslateY() + GameCanvas.hieght) {
					final QuestEntry task = (QuestEntry) this.tasks.elementAt(i2);
					Fonts.text.drawString(graphics, task.title, 7, y2 + 10, 0);
					graphics.setColor(0x17393E);
					int rectX = 5;
					int barY = 26;
					graphics.fillRect(rectX, barY + y2, 102, 17);
					graphics.setColor(0x24496D);
					graphics.fillRect(rectX + 1, barY + 1 + y2, 100, 15);
					// Fills a 100-pixel bar in proportion; for example, 3 of 4 gives 75. The total
					// must not be zero.
					int width = task.progress * 100 / task.total;
					graphics.setColor(0xFFDB49);
					graphics.fillRect(rectX + 1, barY + 1 + y2, width, 15);
					Fonts.text.drawString(graphics,
							String.valueOf(task.progress) + "/" + task.total, rectX + 51, barY + y2, 2);
					Fonts.text.drawString(graphics, task.description, rectX + 2, y2 + barY + 17, 0);
					graphics.drawImage(
							!task.completed ? BaseScreen.incompleteIcon : BaseScreen.completeIcon,
							GameCanvas.wdith - 20, y2 + 32, 3);
				}
			}
			y2 += this.rowHeight;
			++i2;
		}
		super.paint(graphics);
	}

	@Override
	public final void update() {
		this.smoothScroll();
		Background.update();
	}

	/**
	 * The row height is fixed at 65. maxScroll is the list height minus the visible height, plus
	 * 10 pixels of margin, and never below 0. selectedIndex is kept, so a new, shorter list must
	 * still contain it.
	 */
	public final void setTasks(Vector tasks) {
		this.tasks = tasks;
		this.rowHeight = 65;
		this.maxScroll = tasks.size() * this.rowHeight
				- (GameCanvas.hieght - (BaseScreen.padding << 1) - BaseScreen.footerHeight) + 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		this.updateCommand();
	}

	public final QuestEntry selectedTask() {
		return (QuestEntry) this.tasks.elementAt(this.selectedIndex);
	}
}
