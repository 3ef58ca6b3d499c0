/*
 * Shows a vertically scrolling list of ListItem rows under a title and header bar, sliding in from
 * the right on entry, with three commands. setItems must run before the screen is entered, handled
 * or painted, since it stores the list and derives maxScroll from its length. Key presses and taps
 * change `selected`, which sets scrollTarget; updateScroll eases scrollPos toward it each frame,
 * and drawItemList paints only the rows near scrollPos. The list, selection and scroll values are
 * static, so every instance shares them.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen3 extends BaseScreen
{
	public static ItemListScreen3 instance;
	public static String infoMessage;
	public static Vector items;
	public static int selected;
	public static int scrollTarget;
	public static int scrollPos;

	private static int scrollFraction;
	private static int scrollStep;
	private static int maxScroll;
	static boolean animating;
	private static boolean showList = true;
	private static Vector menuItems;
	private static Image iconImage;
	private static Image checkImage;
	public byte level;
	private int slideX;
	private int dragStartScroll = 0;
	private boolean dragActive = false;

	/**
	 * The image references are copied once, at class initialisation, so GameplayScreen's images
	 * must already be set when this class is first used; later changes to those fields are not
	 * seen here.
	 */
	static
	{
		checkImage = GameplayScreen.lockOnImage;
		iconImage = GameplayScreen.modeImage;
	}

	public ItemListScreen3()
	{
		leftCommand = new MenuItem2(Texts.itemListLeftCommand(), new ItemListLeftAction(this));
		centerCommand = new MenuItem2(Texts.itemListCenterCommand(), new ItemListCenterAction(this));
		rightCommand = new MenuItem2(Texts.itemListRightCommand(), new ResetStateAction(this));
	}

	/**
	 * A null or empty message falls back to the number, so (7, "") gives the item label followed
	 * by ": 7".
	 */
	public static void setInfoMessage(int number, String message)
	{
		if (message != null && !message.equals(""))
			infoMessage = Texts.itemLabel() + ": " + message;
		else
			infoMessage = Texts.itemLabel() + ": " + number;
	}

	/**
	 * offsetX is the slide-in offset. The origin is moved below the header and then up by
	 * scrollPos, so row i sits at y = i * itemHeight in list coordinates.
	 */
	private static void drawItemList(int offsetX, Graphics g)
	{
		int itemHeight = GameCanvas.isTouch ? 40 : BaseScreen.lineHeight;
		byte topMargin = (byte) (GameCanvas.isTouch ? 14 : 25);
		g.translate(0, itemHeight + topMargin);
		int clipY = GameCanvas.isTouch ? -10 : 1;
		g.setClip(offsetX, clipY, GameCanvas.wdith, GameCanvas.hieght);
		g.translate(0, 0 - scrollPos);
		int y = 0 - itemHeight;
		for (int i = 0; i < items.size(); i++)
		{
			y += itemHeight;
			// only rows inside the visible window are drawn
			if (y >= scrollPos - itemHeight && y <= scrollPos + GameCanvas.hieght)
			{
				if (i == selected)
				{
					g.setColor(16767817);
					// On touch screens the highlight is lifted by the same 10 px that the clip
					// starts above zero.
					g.fillRect(offsetX, y - (GameCanvas.isTouch ? 10 : 0), GameCanvas.wdith, itemHeight);
				}
				ListItem item = (ListItem) items.elementAt(i);
				String book = Texts.itemLabel() + " " + item.number;
				if (!item.name.equals(""))
					book = item.name;
				// The icon sheet is a vertical strip of 18x17 frames; iconIndex picks the frame,
				// e.g. index 2 reads rows 34 to 50.
				g.drawRegion(iconImage, 0, item.iconIndex * 17, 18, 17, 0, offsetX + 8, y + 1, 0);
				TextRenderer.normalFont.drawString(g, book, offsetX + 30, y + 2, 0);
				TextRenderer.normalFont.drawString(g, (int) item.count + "/" + item.maxCount, GameCanvas.wdith + offsetX - 3, y + 2, 1);
				TextRenderer.normalFont.drawString(g, item.price + Texts.currencyUnit(), GameCanvas.wdith + offsetX - 30, y + 2, 1);
				// Anchor 24 is TOP|RIGHT; the check's right edge is placed the price text's width
				// plus 5 px left of the price's x position.
				if (((ListItem) items.elementAt(i)).checked == true)
					g.drawImage(checkImage, GameCanvas.wdith + offsetX - 30 - TextRenderer.normalFont.getWidth(item.price + Texts.currencyUnit()) - 5, y + 1, 24);
			}
		}
		// Undoes every translation made above, so later drawing in paint starts from the origin
		// again.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	static void confirmSelection(ItemListScreen3 listScreen)
	{
		GameCanvas.sendWaitingMessage(Texts.pleaseWait());
		Network.getInstance().sendSelection(listScreen.level);
	}

	/**
	 * maxScroll is the list height minus the visible area and may be negative: 10 rows of 20 px on
	 * a 320 px screen with lineHeight 20 give 200 - 240 = -40, which the clamps (max first, then
	 * 0) turn into 0.
	 */
	public static void setItems(Vector itemList)
	{
		menuItems = ScrollableMenu.instance.items;
		items = itemList;
		int rowHeight = GameCanvas.isTouch ? 40 : BaseScreen.lineHeight;
		byte bottomMargin = (byte) (GameCanvas.isTouch ? 5 : 0);
		maxScroll = items.size() * rowHeight - (GameCanvas.hieght - (BaseScreen.lineHeight << 2) - bottomMargin);
	}

	static void showWaitDialog()
	{
		Network.getInstance().clearWaiting();
		GameCanvas.sendDialogWating(Texts.pleaseWait());
	}

	@Override
	public final void onEnter()
	{
		super.onEnter();
		slideX = GameCanvas.wdith;
		ItemListScreen3.animating = true;
		selected = 0;
		// This is only positive when centerY is under two lines; otherwise clamping leaves 0, and
		// because selected is 0 the position snaps there at once.
		scrollTarget = 0 - (GameCanvas.centerY - BaseScreen.lineHeight * 2);
		if (scrollTarget > maxScroll)
			scrollTarget = maxScroll;
		if (scrollTarget < 0)
			scrollTarget = 0;
		if (selected == items.size() - 1 || selected == 0)
			scrollPos = scrollTarget;
	}

	@Override
	public final void updateScroll()
	{
		// eases toward the target using a 4-bit fixed-point remainder
		if (scrollPos != scrollTarget)
		{
			// A quarter of the gap is applied per frame with sixteenths carried: from 0 toward 100
			// the first frame adds 400 >> 4 = 25, the next adds 300 >> 4 = 18 and keeps 12 in
			// scrollFraction.
			scrollStep = scrollTarget - scrollPos;
			scrollStep <<= 2;
			scrollFraction += scrollStep;
			scrollPos += scrollFraction >> 4;
			scrollFraction &= 0xF;
		}
	}

	@Override
	public final void handleInput()
	{
		super.handleInput();
		// Returns on an empty list, so the index arithmetic below always has a row.
		if (items.size() == 0 || items == null)
			return;
		boolean changed = false;
		// Keys 8 and 2 step the selection and wrap at either end; clearing each flag makes one
		// press move one row.
		if (GameCanvas.inputKey[8])
		{
			GameCanvas.inputKey[8] = false;
			selected++;
			changed = true;
			if (selected >= items.size())
				selected = 0;
		}
		else if (GameCanvas.inputKey[2])
		{
			GameCanvas.inputKey[2] = false;
			selected--;
			changed = true;
			if (selected < 0)
				selected = items.size() - 1;
		}
		if (GameCanvas.onTouch)
		{
			if (!dragActive)
			{
				dragStartScroll = scrollPos;
				dragActive = true;
			}
			// While held, the target follows the drag distance xTouch - yTouch from the scroll
			// position saved on the first touch frame, clamped to 0..maxScroll.
			scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (scrollTarget > maxScroll)
				scrollTarget = maxScroll;
			if (scrollTarget < 0)
				scrollTarget = 0;
		}
		int itemHeight = GameCanvas.isTouch ? 40 : BaseScreen.lineHeight;
		if (GameCanvas.onClick)
		{
			dragActive = false;
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10)
			{
				int topMargin = 25;
				// A release moving under 10 px is a tap. With scrollTarget 0, lineHeight 20,
				// itemHeight 40 and yTouch 125 the row is (125 - 45) / 40 = 2.
				int clickIndex = (scrollTarget + GameCanvas.yTouch - (BaseScreen.lineHeight + topMargin)) / itemHeight;
				// tapping the already selected row triggers its command
				if (clickIndex == selected)
				{
					if (leftCommand != null)
						leftCommand.action.run();
					else if (centerCommand != null)
						centerCommand.action.run();
				}
				selected = clickIndex;
				if (selected < 0)
					selected = 0;
				if (selected >= items.size())
					selected = items.size() - 1;
			}
		}
		if (changed)
		{
			// The target offsets the selected row by centerY minus two row heights; first and last
			// rows snap so a wrap-around does not ease across the whole list.
			scrollTarget = selected * itemHeight - (GameCanvas.centerY - (itemHeight << 1));
			if (scrollTarget > maxScroll)
				scrollTarget = maxScroll;
			if (scrollTarget < 0)
				scrollTarget = 0;
			if (selected == items.size() - 1 || selected == 0)
				scrollPos = scrollTarget;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		Backdrop.draw(g);
		Effects.draw(g);
		for (int x = 0; x <= GameCanvas.wdith; x += 32)
			g.drawImage(RoomScreen.mapBackground, x, GameCanvas.hieght - 62, 0);
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		menuItems.elementAt(ScrollableMenu.instance.selected);
		TextRenderer.titleFont.drawString(g, Texts.itemListTitle() + " " + level, 10, 3, 0);
		g.setColor(2378093);
		g.fillRect(0, 25, GameCanvas.wdith, BaseScreen.lineHeight);
		TextRenderer.headerFont.drawString(g, Texts.itemListHeader(), 10, 28, 0);
		if (showList)
			drawItemList(slideX, g);
		super.paint(g);
	}

	@Override
	public final void update()
	{
		Effects.update();
		updateScroll();
		if (animating && slideX > 0)
		{
			// Halves the remaining offset each frame, by at least 1 px, so 240 goes 120, 60, 30,
			// 15, 8, 4, 2, 1, 0.
			slideX -= Math.max(slideX / 2, 1);
		}
	}

}
