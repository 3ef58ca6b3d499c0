/*
 * Shows a scrollable list of LevelItem rows, 50 px each with name, price and amount lines, and
 * builds the left command from the selected row's two prices. setLevels must run before the screen
 * is entered, because onEnter rebuilds the menu from the selected row. The purchase options pass
 * this screen to QuantityPromptAction, QuantityConfirmAction and SendLevelAction, which share its
 * quantity and pendingLevel fields.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen2 extends BaseScreen
{
	public static LevelListScreen2 instance;

	private Vector levels;
	private int targetScroll;
	private int scrollPos;
	private int scrollStep;
	private int maxScroll;
	private int selectedIndex;
	private int dragStartScroll = 0;
	private boolean dragActive = false;

	/**
	 * Both are written by the quantity prompt and its confirmation and read when the purchase is
	 * sent; pendingLevel holds the option index 0 or 1.
	 */
	int quantity = 1;
	int pendingLevel = -1;

	/**
	 * Option index 0 uses price and 1 uses altPrice; -1 in a price marks that option absent, and a
	 * single available option becomes the left command itself.
	 */
	private void rebuildMenu()
	{
		MenuItem2 promotionItem = new MenuItem2(Texts.buyOptionLabel(), new QuantityPromptAction(this, this, 0));
		MenuItem2 evolutionItem = new MenuItem2(Texts.altBuyOptionLabel(), new QuantityPromptAction(this, this, 1));
		// offer a sub-menu only when both prices are available
		if (getSelectedLevel().price != -1 && getSelectedLevel().altPrice != -1)
		{
			leftCommand = new MenuItem2("Menu", new ChoiceMenuAction(promotionItem, evolutionItem));
		}
		else
		{
			if (getSelectedLevel().price != -1)
				leftCommand = promotionItem;
			if (getSelectedLevel().altPrice != -1)
				leftCommand = evolutionItem;
		}
		rightCommand = new MenuItem2(Texts.closeLabel(), new LevelListCloseAction());
	}

	@Override
	public final void onEnter()
	{
		super.onEnter();
		rebuildMenu();
		GameCanvas.clean();
	}

	@Override
	public final void updateScroll()
	{
		if (scrollPos != targetScroll)
		{
			// A quarter of the gap per frame with no carry; the shift floors, so a gap of 100
			// moves 25, a gap of 3 moves 0 and a gap of -3 moves -1.
			scrollStep = targetScroll - scrollPos >> 2;
			scrollPos += scrollStep;
		}
	}

	@Override
	public final void handleInput()
	{
		super.handleInput();
		boolean moved = false;
		if (GameCanvas.inputKey[8])
		{
			GameCanvas.inputKey[8] = false;
			if (++selectedIndex == levels.size())
				selectedIndex = 0;
			moved = true;
		}
		else if (GameCanvas.inputKey[2])
		{
			GameCanvas.inputKey[2] = false;
			if (--selectedIndex < 0)
				selectedIndex = levels.size() - 1;
			moved = true;
		}
		if (moved)
		{
			// setLevels keeps maxScroll at 0 or above, so this clamp order gives the same result
			// as the reverse; first and last rows snap instead of easing.
			targetScroll = selectedIndex * 50 - (GameCanvas.centerY - BaseScreen.lineHeight * 2);
			if (targetScroll < 0)
				targetScroll = 0;
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;
			if (selectedIndex == levels.size() - 1 || selectedIndex == 0)
				scrollPos = targetScroll;
			// Rebuilt on every move because the available purchase options depend on the selected
			// row.
			rebuildMenu();
		}
		if (GameCanvas.onTouch)
		{
			if (!dragActive)
			{
				dragStartScroll = scrollPos;
				dragActive = true;
			}
			// Follows the drag distance xTouch - yTouch from the scroll position saved on the
			// first touch frame.
			targetScroll = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;
			if (targetScroll < 0)
				targetScroll = 0;
		}
		if (GameCanvas.onClick)
		{
			dragActive = false;
			int diff = GameCanvas.xTouch - GameCanvas.yTouch;
			// Only releases above the command bar select rows, and only those moving under 10 px
			// count as taps.
			if (GameCanvas.checkClick(0, 0, GameCanvas.wdith,
					GameCanvas.hieght - BaseScreen.commandBarHeight))
			{
				if (Math.abs(diff) < 10)
				{
					// With targetScroll 100, lineHeight 20 and yTouch 170 the row is (100 + 170 -
					// 20) / 50 = 5.
					int clickIndex = (targetScroll + GameCanvas.yTouch - BaseScreen.lineHeight)
							/ 50;
					// tapping the already selected row triggers its command
					if (clickIndex == selectedIndex)
					{
						if (leftCommand != null)
							leftCommand.action.run();
						else if (centerCommand != null)
							centerCommand.action.run();
					}
					selectedIndex = clickIndex;
					if (selectedIndex < 0)
						selectedIndex = 0;
					if (selectedIndex >= levels.size())
						selectedIndex = levels.size() - 1;
					rebuildMenu();
				}
			}
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		Backdrop.draw(g);
		Effects.draw(g);
		for (int x = 0; x <= GameCanvas.wdith; x += 32)
			g.drawImage(RoomScreen.mapBackground, x, GameCanvas.hieght - 62, 0);
		TextRenderer.titleFont.drawString(g, Texts.levelListTitle(), 10, 3, 0);
		// The list starts 30 px down, is clipped to the screen height less 25 px and one line,
		// then shifted up by scrollPos.
		g.translate(0, 30);
		g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 25 - BaseScreen.lineHeight);
		g.translate(0, -scrollPos);
		int y = 0;
		for (int i = 0; i < levels.size(); i++)
		{
			// The highlight is drawn before the visibility test and is 49 px tall, leaving a 1 px
			// gap between rows.
			if (i == selectedIndex)
			{
				g.setColor(16765440);
				g.fillRect(0, y, GameCanvas.wdith, 49);
			}
			// rows outside the visible window are skipped
			if (50 * i <= -g.getTranslateY() || 50 * i >= -g.getTranslateY() + GameCanvas.hieght)
			{
				// y still advances for skipped rows, so it always equals 50 * i.
				y += 50;
			}
			else
			{
				LevelItem item = (LevelItem) levels.elementAt(i);
				String bookName = item.name;
				TextRenderer.normalFont.drawString(g, "Level: " + item.level + ": " + bookName, 5, y, 0);
				String sb = Texts.priceLabel() + ": ";
				// Both prices are joined with " - "; otherwise only the available one follows the
				// label.
				if (item.price != -1 && item.altPrice != -1)
					sb = sb + item.price + Texts.currencyUnit() + " - " + item.altPrice + " " + Texts.altCurrencyUnit();
				else
				{
					if (item.price != -1)
						sb = sb + item.price + Texts.currencyUnit();
					if (item.altPrice != -1)
						sb = sb + item.altPrice + Texts.altCurrencyUnit();
				}
				TextRenderer.smallFont.drawString(g, sb, 5, y + 18, 0);
				TextRenderer.smallFont.drawString(g, Texts.amountLabel() + ": " + item.amount + " " + Texts.amountUnit(), 5,
						y + 34, 0);
				y += 50;
			}
		}
		super.paint(g);
	}

	@Override
	public final void update()
	{
		Effects.update();
		updateScroll();
	}

	public final void setLevels(Vector list)
	{
		levels = list;
		// Floored at 0 so short lists never scroll; 8 levels, height 320, lineHeight 20 and a 30
		// px command bar give 400 - 270 + 10 = 140.
		maxScroll = list.size() * 50 - (GameCanvas.hieght - (BaseScreen.lineHeight + BaseScreen.commandBarHeight))
				+ 10;
		if (maxScroll < 0)
			maxScroll = 0;
	}

	/**
	 * Vector.elementAt throws on an empty list, so callers need at least one level.
	 */
	public final LevelItem getSelectedLevel()
	{
		return (LevelItem) levels.elementAt(selectedIndex);
	}

}
