/*
 * Shows a shop as a scrollable grid of item icons, with strips below for the selected item's name,
 * price and description, and a quantity picker overlay. setItems loads the catalogue and works out
 * the row count and scroll limit. Each time the selection moves, updateItemSelection refreshes the
 * detail texts, the menu keys and a scroll target. update10 turns keys and touches into selection
 * moves, drags, quantity changes or the back, exchange and close actions; update eases scrollPos
 * toward scrollTarget, and paint draws the grid using scrollPos. The layout and scroll fields are
 * static, so every instance shares them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ShopScreen extends ItemListScreen3{
	 public int spent;

	    Item selectedItem;
	    /**
	     * Width captured once at construction; paint centres on it, while the constructor and the
	     * quantity overlay read GameCanvas.wdith directly.
	     */
	    private int screenWidth = GameCanvas.wdith;
	    boolean quantityMode;
	    /**
	     * Copy of the catalogue in the same order; drawing, selection and icon updates index into
	     * it, while click clamping uses catalogItems.
	     */
	    Vector visibleItems = new Vector();

	    /**
	     * Row count, the ceiling of list size / columns, set by setItems; it bounds touch drag
	     * scrolling.
	     */
	    private static int rows;
	    /**
	     * Starts as the item image height divided by 16 until setItems replaces it with the list
	     * size; left and right navigation wrap within it.
	     */
	    private int maxItems = GameplayScreen.itemImage.getHeight() / 16;

	    private int selected;
	    private ScrollState descScroll = new ScrollState(0, 1);
	    private String itemDesc = "";
	    private String itemName = "";
	    /**
	     * Amount chosen in quantity mode; reset to 1 on every selection change.
	     */
	    int quantity = 1;

	    /**
	     * Static, so shared by every instance; setItems empties the previous vector and then keeps
	     * the caller's vector itself.
	     */
	    private static Vector catalogItems = new Vector();

	    private static int columns = 8; // Number of item icons per row (8 on PC, 4 on touch)
	    private static int cellSize; // Pixel size of each grid cell (20 on PC, 40 on touch)
	    private static int offsetX; // X offset of grid in panel (0 on PC, 9 on touch)
	    private static int offsetY; // Y offset of grid in panel (0 on PC, 5 on touch)
	    private static int scrollTarget; // Target scroll position (pixels)
	    private static int scrollPos; // Current scroll position (pixels)
	    private static int scrollFraction; // Sub-pixel scroll accumulator
	    private static int scrollAcceleration; // Scroll step applied during animation
	    private static int scrollTop; // Maximum scroll offset (pixels, based on row count)
	    public static ShopScreen instance;
	    /**
	     * Scroll position when the current touch drag began; isDragging stays set until a click
	     * ends the drag.
	     */
	    private static int dragStartScroll = 0;
	    private static boolean isDragging = false;

    /**
     * Centres a 170-pixel-wide panel, then fixes the grid layout by input mode; because those
     * layout fields are static, the last screen constructed decides them for all.
     */
    public ShopScreen() {
    	
    	    posX = GameCanvas.wdith / 2 - 85;
    	    posY = (GameCanvas.hieght - BaseScreen.headerHeight) / 2 - 85;
    	    panelHeight = 180;
    	    rowCount = 4;
    	    title = "Shop Sự Kiện";
    	    initLayout();

    	    if (GameCanvas.isTouch) {
    	        columns = 4;
    	        cellSize = 40;
    	        offsetX = 9;
    	        offsetY = 5;
    	    } else {
    	        columns = 8;
    	        cellSize = 20;
    	        offsetX = 0;
    	        offsetY = 0;
    	    }
    	}
    /**
     * Rebuilds both keys bound to this screen; updateItemSelection calls it again, which restores
     * the exchange key after an empty list cleared it.
     */
    private void setupMenu() {
        exchangeButton = new MenuItem("Đổi", new ExchangeCommand(this));
        closeButton = new MenuItem(Strings.closeLabel(), new CloseCommand(this));

    }
    private void updateItemSelection() {
        quantity = 1;
        // Clears the quantity and lock marks on every item, so a pending quantity choice never
        // carries over to another selection.
        for (int i = 0; i < visibleItems.size(); i++) {
            Item item =(Item) visibleItems.elementAt(i);
            item.maxQuantity = 0;
            item.locked = false;
        }

        // An empty list leaves no item to exchange, so there is no Đổi key.
        if (visibleItems.size() == 0) {
            selectedItem = null;
            exchangeButton = null;
            return;
        }

        selectedItem = (Item) visibleItems.elementAt(selected);
        itemDesc = selectedItem.description;
        itemName = (selectedItem.slotIndex > 0)
                ? "(+" + selectedItem.slotIndex + ") " + selectedItem.name
                : selectedItem.name;
        int price = selectedItem.attack;
        String amountStr = price + "điểm";
        // The expiry suffix appears only for a positive expireDays and goes to countText here,
        // while setItems always appends it to the price.
        String expiryStr = selectedItem.expireDays <= 0
                ? ""
                : "(" + (int) selectedItem.expireDays + Strings.expiryUnit() + ")";
        countText = expiryStr;

        priceText = "Giá : " + amountStr;

        setupMenu();
        descScroll.x = 0;

        // Row start times 40, e.g. selected 5 gives 5 / 4 * 40 = 40; the 4 and 40 equal the touch
        // grid's columns and cellSize.
        int itemIndex = selected / 4 * 40;
        scrollTarget = itemIndex;

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

        // Upper clamp of selected * 40 - 40; for selected 0 this is -40, so the target becomes -40
        // and update then holds scrollPos at 0.
        int maxOffset = selected * 40 - 40;
        if (scrollTarget > maxOffset) {
            scrollTarget = maxOffset;
        }
    }

    private String countText;

    private String priceText = "";

    @Override
    public final void enter(BaseScreen caller) {
        parentScreen = caller;
        slideX = -GameCanvas.wdith;
        slideY = 0;
        super.onEnter();
        scrollTarget=0;
        setupMenu();
        updateItemSelection();
    }

    @Override
    public final void update10() {
        if (GameCanvas.inputKey[5]
                || BaseScreen.isKeyHeld((byte) 2)
                ) {
            GameCanvas.inputKey[5] = false;
            if (backButton != null
                    && backButton.action != null) {
                backButton.action.run();
            }
        }
        if (GameCanvas.inputKey[12]
                || BaseScreen.isKeyHeld((byte) 0)
               ) {

            // Exchange runs only while keyReleased[5] is false, whether key 12 or the held key
            // triggered it.
            if (!GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[12] = false;
                if (exchangeButton != null
                        && exchangeButton.action != null) {
                    exchangeButton.action.run();
                }

            }
        }
        // && binds tighter than ||, so key 13 closes regardless and only the held-key path waits
        // on keyReleased[5].
        if (GameCanvas.inputKey[13]
                || BaseScreen.isKeyHeld((byte) 1) && !GameCanvas.keyReleased[5]) {
            GameCanvas.inputKey[13] = false;
            if (closeButton != null
                    && closeButton.action != null) {
                closeButton.action.run();
            }
        }
          if (quantityMode) {
            Item item = getSelectedItem();

            // The left key or a tap in the 100 by 200 box left of centre lowers the count; at 0
            // the item is unlocked and the count stops there.
            if (GameCanvas.inputKey[4]
                    || (GameCanvas.onClick
                    && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100,
                    GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[4] = false;
                quantity--;
                if (quantity <= 0) {
                    item.locked = false;
                    quantity = 0;
                }
                item.maxQuantity =quantity;

            }
            if (GameCanvas.inputKey[6]
                    || (GameCanvas.onClick
                    && GameCanvas.checkClick(GameCanvas.wdith / 2,
                    GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[6] = false;
                // When the item's own quantity is at most 5 and the count is above 100, a press
                // sets it to 100; otherwise it adds one. Either way the item is locked with the
                // chosen count.
                if (item.quantity <= 5
                        && quantity > 100) {
                    quantity = 100;
                } else {
                    quantity++;
                }
                item.maxQuantity = quantity;
                item.locked = true;
            }

        } else {
        // Left and right wrap: left from 0 goes to maxItems - 1, and right past the end returns to
        // 0.
        if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            selected--;
            if (selected < 0) {
                selected = maxItems - 1;
            }
            updateItemSelection();
        }
        if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            selected++;
            if (selected > maxItems - 1) {
                selected = 0;
            }
            updateItemSelection();
        }
        // Down and up jump a whole row and clamp instead of wrapping; with 8 columns and 10 items,
        // down from 5 gives 9.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selected += columns;
            if (selected > maxItems - 1) {
                selected = maxItems - 1;
            }
            updateItemSelection();
        }
        if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            selected -= columns;
            if (selected < 0) {
                selected = 0;
            }
            updateItemSelection();
        }
        if (GameCanvas.onTouch) {
            int maxRows=rows;
            if (!isDragging) {
                dragStartScroll = scrollPos;
                isDragging = true;
            }
            // The first touch frame records dragStartScroll; the target is that plus xTouch -
            // yTouch, clamped to 0 through rows * 40 - 40.
            scrollTarget  = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            int maxScroll = maxRows * 40 - 40;
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        if (GameCanvas.onClick) {
            int panelY = posY;
            int panelX = posX;
            // A click ends any drag, so the next touch starts fresh from the current scrollPos.
            isDragging = false;

            int gridStartY = panelY + 20; 
            int gridStartX = panelX;      
            int gridWidth = 160;           
            int gridHeight = 80;         

            int clickedIndex = -1;

            // Only a difference under 10 between xTouch and yTouch inside the grid box counts as a
            // pick. On touch with scrollTarget 0, yTouch 70 below posY and pointerX 100 right of
            // posX: (0 + 70 - 20) / 40 * 4 + (100 - 8) / 40 = 4 + 2 = 6.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
                    && GameCanvas.checkClick(gridStartX, gridStartY, gridWidth, gridHeight)) {
                clickedIndex =
                        (scrollTarget + GameCanvas.yTouch - panelY - 20) / cellSize * columns
                      + (GameCanvas.pointerX - panelX - 8) / cellSize;
            }

            if (clickedIndex != -1) {
                // Tapping the already selected item triggers the exchange
                if (clickedIndex == selected) {
                    if (exchangeButton != null) {
                        exchangeButton.action.run();
                    }
                }
                // Clamping to the catalogue size means a tap beyond the last icon selects the last
                // item.
                selected = clickedIndex;
                if (selected < 0) {
                    selected = 0;
                }
                if (selected > catalogItems.size() - 1){
                    selected = catalogItems.size() - 1;
                }
                updateItemSelection();
            }
        }

    }
    }
    @Override
    public void paint(q g) {
        parentScreen.paint(g);
        g.w(slideX, 0);
        BaseScreen.drawWindow(g,posY, rowCount, panelHeight, title);

        int panelX = screenWidth / 2 - 85;
        int panelY = posY + 23;
        int panelW = 170;
        int panelH = 78;
        int panelColor = 3832504;
        int col, row, index, itemX, itemY;

        g.u(panelColor);
        g.m(panelX,panelY,panelW,panelH,6, 6);

        index = selected;
        int gridX = screenWidth / 2 - 78;
        int gridY = posY + 29;

        int gridStartX = screenWidth / 2 - 80;
        int gridStartY = posY + 27;
        int gridPixelWidth = 170;
        int gridPixelHeight = 72;
        g.t(gridStartX, gridStartY, gridPixelWidth, gridPixelHeight);

        g.w(0, -scrollPos);
        g.u(16767817);
        col = 0;
        row = 0;

        // Lays items left to right, starting a new row after columns icons; position is col and
        // row times cellSize plus the grid origin and offsets.
        for (int i = 0; i < visibleItems.size(); i++) {
        	 Item item = (Item) visibleItems.elementAt(i);
           itemX = col * cellSize + gridX + offsetX;
           itemY = row * cellSize + gridY + offsetY;

            // On non-touch, itemY - (posY + 49) works out to row * 20 - 20: row 0 gives -20, which
            // update clamps to 0, and row 3 gives 40.
            if (i == index) {

                if (GameCanvas.isTouch) {
                    g.l(itemX - 12, itemY - 12, 40, 40);
                } else {
                    g.l(itemX - 2, itemY - 2, 20, 20);
                    // Keep the selected row in view when navigating by keys
                    scrollTarget = itemY
                            - (posY + 29 + 20);
                }
            }
            // Items with a quantity chosen are marked in colour 5612786 before their icon is
            // drawn.
            if (item.locked) {
                g.u(5612786);
                g.l(itemX, itemY, 16, 16);
            }
            item.draw(g, itemX, itemY, item.slotIndex);
            col++;
            if (col == columns) {
                row++;
                col = 0;
            }

        }

        g.t(0, 0, 1000, 1000);
        g.w(0, -g.s());

        int bottomPanelY = posY + 103;
        int bottomPanelW = 170;
        int bottomPanelH =  panelHeight;
        int bottomPanelX = screenWidth / 2 - 85;
        int infoY = posY + 102;

       String exchangeText = "Điểm sự kiện:" + spent;
        // Width is measured with smallFont though bodyFont draws the text; above 155 the
        // description bounces over width - 150, so 230 gives a range of 80.
        int exchangeTextW = Fonts.smallFont.stringWidth(itemDesc);
        int scrollRange = exchangeTextW - 150;
        // Long descriptions scroll back and forth
        if (exchangeTextW > 155) {
            MathUtil.bounceScroller(descScroll, scrollRange);
        }
        int scrollX = descScroll.x;

        paintBase(g);
        // The event points line is hidden while the quantity overlay is up.
        if (!quantityMode){
            Fonts.smallFont.drawText(g, exchangeText, screenWidth / 2, infoY, 3);

        }
        g.u(2378093);
        g.m(bottomPanelX, posY + 117, 170, 16, 6, 6);
        g.m(bottomPanelX,posY + 137, 170, 16, 6, 6);
        g.m(bottomPanelX, posY + 157, 170, 16, 6, 6);

        Fonts.titleFont.drawText(g,itemName, screenWidth / 2 - 79, posY + 118, 0);
        Fonts.bodyFont.drawText(g, priceText, screenWidth / 2 - 79, posY + 138, 0);

        g.t(bottomPanelX, bottomPanelY, bottomPanelW, bottomPanelH);
        Fonts.bodyFont.drawText(g, itemDesc, screenWidth / 2 - 79 + scrollX, posY + 158, 0);

        if(quantityMode){
            int x =GameCanvas.wdith/2;
            int y=GameCanvas.hieght/2;
            BaseScreen.drawPanel(x-75,y-30,150,60,g);
            Fonts.smallFont.drawText(g, Strings.quantityTitle(), GameCanvas.hw, y - 15, 2);
            Fonts.smallFont.drawText(g, quantity+" "+Strings.quantityUnit(), x, y + 3, 2);
            y += 5;

            v img = RoomScreen.skillIcons[3];
            int frameW = 13;
            int frameH = 11;
            // The two frames shift by gameTick % 3, 0 to 2 pixels, in opposite directions, 40 left
            // and 30 right of centre.
            g.g(img, 0, 0, frameW, frameH, 4,x-40+ GameCanvas.gameTick%3, y, 0);
            g.g(RoomScreen.skillIcons[3], 0, 0, frameW, frameH,7,x+30-GameCanvas.gameTick%3, y, 0);
        }
    }

	@Override
	public final void update() {
	    super.update();
	    if (scrollPos != scrollTarget) {
	    	scrollAcceleration = (scrollTarget - scrollPos) << 2;
	    	int accumulated = scrollFraction + scrollAcceleration;
	    	scrollPos += accumulated >> 4;
	    	scrollFraction = accumulated & 0xF;
	    }
	    if (scrollPos > scrollTop) {
	        scrollPos = scrollTop;
	    }
	    if (scrollPos < 0) {
	        scrollPos = 0;
	    }
	}
	@Override
	public final void setItemIcon(long id, v image) {
	    for (int i = 0; i < visibleItems.size(); i++) {
	        Item item = (Item)visibleItems.elementAt(i);
	        if (item.value == id) {
	            item.icon = image;
	        }
	    }
	}
	
	@Override
	public final void setItems(Vector items) {
	    selected = 0;
	    catalogItems.removeAllElements();
	    catalogItems = items;
	    visibleItems.removeAllElements();
	    for (int i = 0; i < catalogItems.size(); i++) {
	    	Item item = (Item) catalogItems.elementAt(i);
	        visibleItems.addElement(item);
	    }
	    maxItems = visibleItems.size();
	    int baseRows = visibleItems.size() / columns;
	    rows = baseRows;
	    if (maxItems % columns != 0) {
	        rows = baseRows + 1;
	    }
	    scrollTop = rows * cellSize - 70;
	    // An empty list leaves no selected item.
	    if (visibleItems.size() == 0) {
	        selectedItem = null;
	        itemDesc = "";
	        itemName = "";
	        priceText = "";
	        return;
	    }
	    selectedItem = (Item)visibleItems.elementAt(selected);
	    itemDesc = selectedItem.description;
	    itemName =
	        selectedItem.slotIndex > 0
	            ? "(+" + selectedItem.slotIndex + ") " + selectedItem.name
	            : selectedItem.name;
	    int money = selectedItem.attack;
	    String moneyStr = money + "điểm" + "(" + (int) selectedItem.expireDays + Strings.expiryUnit() + ")";
	    priceText = "Giá : " + moneyStr;
	}
	@Override
	public final Item getSelectedItem() {
		// Reads the list on each call rather than the selectedItem field; an empty list makes
		// elementAt throw ArrayIndexOutOfBoundsException.
		return (Item)visibleItems.elementAt(selected);
	}

}
