/*
 * Draws and drives a level screen in one of two modes chosen by the constructor argument. Mode 0
 * is a scrollable list of LevelItem rows taken from the items vector. Mode 1 is a detail page for
 * the single LevelItem in the field item, with a progress bar and a countdown for each player.
 * onEnter builds the footer menu items and, in mode 1, the countdown arrays and scroll limit,
 * while setItems supplies the mode 0 rows and their limit. handleInput only moves scrollTarget and
 * the selection, updateScroll eases scrollPos toward that target, and paint draws everything
 * shifted up by scrollPos.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen extends BaseScreen {

    /**
     * Chooses the mode: 0 for the list, 1 for the detail page; every branch below tests this
     * value.
     */
    private int screenType;
    public int m_selectedIndex;
    /**
     * Where input wants the view to be; it is kept within 0..maxScroll by clamping in handleInput.
     */
    private int scrollTarget;
    /**
     * The vertical offset paint actually uses; it trails scrollTarget through updateScroll.
     */
    private int scrollPos;
    /**
     * Carries sub-pixel progress between updateScroll calls, always in 0..15.
     */
    private int scrollFrac;
    private int scrollStep;
    public static LevelListScreen previous;
    public static LevelListScreen current;

    public static boolean level_hd;
    public static boolean dirty;
    /**
     * Largest scroll offset in pixels; setItems can leave it negative, and clamping the target to
     * it first and to 0 second then yields 0.
     */
    private int maxScroll;
    Vector items   = new Vector();
    public LevelItem item;
    /**
     * Per-player countdown state, indexed in parallel with item.remaining and item.playerNames.
     */
    private long[] startTime;
    private long[] endTime;
    private String[] times;
    public byte sort;
    /**
     * Each marquee uses x as the pixel offset of its text and y as the step, +1 or -1, added on
     * every paint.
     */
    private Bounds titleScroll    = new Bounds(0, 1);
    private Bounds nameScroll     = new Bounds(0, 1);
    private Bounds detailScroll   = new Bounds(0, 1);
    private Bounds subtitleScroll = new Bounds(0, 1);
    /**
     * scrollPos captured when a touch drag begins; the drag delta is added to it and not to a
     * moving target.
     */
    private int dragStartScroll = 0;
    private boolean dragging = false;

    public LevelListScreen(int type) {
        screenType = type;
    }

    // Moves a marquee offset one step, bouncing between 5 and -scrollLimit.
    private static Bounds advance(Bounds s, int scrollLimit) {
        // Example with scrollLimit 3: x runs 0, -1, ... -4, where the direction flips, then back
        // up to 6, flips again, and so it swings between -(limit+1) and 6.
        s.x += s.y;
        if (s.y == -1 && Math.abs(s.x) > scrollLimit) {
            s.y = -s.y;
        }
        if (s.y == 1 && s.x >5) {
            s.y = -s.y;
        }
        return s;
    }

    // Eases scrollPos towards scrollTarget using a 4-bit fractional remainder.
    @Override
    public final void updateScroll() {
        // The shift binds after the minus, so this is (target - pos) * 4 in sixteenths, i.e. a
        // quarter of the gap per call; from pos 0 to target 100 the first call moves 25, and a gap
        // of 75 then gives 300 = 18 * 16 + 12, moving 18 and keeping 12 in scrollFrac.
        if (scrollPos != scrollTarget) {
            scrollStep = scrollTarget - scrollPos << 2;
            int val = scrollFrac + scrollStep;
            int whole = val >> 4;
            scrollPos += whole;
            scrollFrac = val & 15;
        }
    }

    @Override
    public final void onEnter(BaseScreen prevScreen) {
        super.onEnter(prevScreen);
        // List mode gets Back, Exit behind a confirm dialog, and a Menu entry.
        if (screenType == 0) {
            firstItem = new MenuItem2(Strings.back(), new BackAction(this));
            lastItem  = new MenuItem2(Strings.exit(), new ConfirmDialogAction());
            menuItem  = new MenuItem2("Menu", new MenuAction(this));
        }
        // Detail mode needs item set before entry, since its id and arrays are read here.
        if (screenType == 1) {
            Network.getInstance().register(item.id);
            menuItem = new MenuItem2("Menu", new LevelMenuAction(this));
            lastItem = new MenuItem2(Strings.exit(), new ExitAction());
        }
        if (screenType == 1) {
        // These arrays are later indexed by playerNames in paint, so remaining must be at least as
        // long as playerNames.
        startTime = new long[item.remaining.length];
        endTime = new long[item.remaining.length];
        times = new String[item.remaining.length];
            for (int i = 0; i < item.remaining.length; i++) {
                this.startTime[i] = System.currentTimeMillis();
                // endTime holds an absolute deadline in seconds, while startTime starts in
                // milliseconds and is overwritten with seconds in paint.
                this.endTime[i] = (System.currentTimeMillis() / 1000) + item.remaining[i];
            }
            // Content is 165 pixels of header plus 30 per player; with 4 players, height 320 and
            // footer 40 this gives 285 - 255 = 30.
            maxScroll = item.playerNames.length * 30 + 165 - (GameCanvas.hieght - footerHeight - 25);
            if (maxScroll < 0) maxScroll = 0;
        }
        else {
            m_selectedIndex = 0;
            scrollTarget = 0;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();
           if (screenType == 1) {
                // Down moves 20 pixels at a time up to maxScroll, and up jumps straight back to
                // the top.
                if (GameCanvas.keyReleased[8]) {
                    scrollTarget += 20;
                    if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                }
                if (GameCanvas.keyReleased[2]) scrollTarget = 0;
                if (GameCanvas.onTouch) {
                    if (!dragging) {
                        dragStartScroll = scrollPos;
                        dragging = true;
                    }
                    // The offset follows the difference xTouch minus yTouch, added to the scroll
                    // position captured when the drag began.
                    scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                    if (scrollTarget < 0) scrollTarget = 0;
                    if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                }
                if (GameCanvas.onClick) dragging = false;
           }
        if (screenType == 0 && items.size() > 0) {
            if (GameCanvas.inputKey[8]) {
                // The key flag is cleared here so that one press moves the selection only one row.
                GameCanvas.inputKey[8] = false;
                m_selectedIndex++;
                if (m_selectedIndex == items.size()) m_selectedIndex = 0;
                // Marquees restart at 0 so that the newly selected row begins unscrolled.
                nameScroll.x = 0;
                detailScroll.x = 0;
                // Scrolls just far enough to keep the 50 pixel row visible; index 6 with
                // viewHeight 280 and margin 30 gives 300 - 220 = 80.
                scrollTarget = m_selectedIndex * 50 - (GameCanvas.viewHeight - margin * 2);
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
                // On wrap-around to either end, scrollPos snaps to the target instead of easing
                // across the whole list.
                if (m_selectedIndex == items.size() - 1 || m_selectedIndex == 0) {
                    scrollPos = scrollTarget;
                }
            }
            else if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                m_selectedIndex--;
                if (m_selectedIndex < 0) m_selectedIndex = items.size() - 1;
                    nameScroll.x = 0;
                    detailScroll.x = 0;
                    scrollTarget = m_selectedIndex * 50 - (GameCanvas.viewHeight - margin * 2);
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
                if (m_selectedIndex == items.size() - 1 || m_selectedIndex == 0) {
                    scrollPos = scrollTarget;
                }
            }
            if (GameCanvas.onTouch) {
                if (!dragging) {
                    dragStartScroll = scrollPos;
                    dragging = true;
                }
                scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
            }
            if (GameCanvas.onClick) {
                dragging = false;
                // A small delta marks a tap rather than a drag; only taps inside the list area
                // change the selection.
                int a = GameCanvas.xTouch - GameCanvas.yTouch;
                int y = margin;
                if (GameCanvas.checkClick(0, y, GameCanvas.wdith, GameCanvas.hieght - y * 2)
                    && Math.abs(a) < 10) {
                    // Maps the tap to a row index: with scrollTarget 80, yTouch 130 and margin 30,
                    // (80 + 100) / 50 = 3.
                    int i = (scrollTarget + GameCanvas.yTouch - y) / 50;
                    // Tapping the row that is already selected runs firstItem's action, or
                    // menuItem's action when firstItem is null.
                    if (i == m_selectedIndex) {
                        MenuItem2 item = firstItem;
                        if (item == null) {
                            item = menuItem;
                            if (item != null) item.action.run();
                        } else {
                            item.action.run();
                        }
                    }
                    // The index is clamped only after the comparison above, so a tap past either
                    // end selects the first or last row.
                    m_selectedIndex = i;
                    if (m_selectedIndex < 0) m_selectedIndex = 0;
                    if (m_selectedIndex >= items.size()) m_selectedIndex = items.size() - 1;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Backdrop.draw(g);
        Effects.draw(g);
        if (screenType == 0) {
            TextRenderer.titleFont.drawText(g, Strings.title(), GameCanvas.wdith / 2, 3, 3);
            // The two translations make y list coordinates, so a clip starting at scrollPos begins
            // at the top of the visible area.
            g.translate(0, margin + 5);
            g.translate(0, -scrollPos);
            int y = 0;
            for (int i = 0; i < items.size(); i++) {
                g.setClip(0, scrollPos, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5);
                if (i == m_selectedIndex) {
                    g.setColor(16765440);
                    // 49 pixels tall within a 50 pixel stride, leaving a one pixel gap between
                    // rows.
                    g.fillRect(0, y, GameCanvas.wdith, 49);
                }
                LevelItem it = (LevelItem) items.elementAt(i);
                if (it.icon != null) g.drawImage(it.icon, 4, 1 + y, 0);
                int nameW = TextRenderer.bodyFont.measure(it.name);
                int detailW = TextRenderer.bodyFont.measure(Strings.detailLabel() + ": " + it.owner);
                int nameScrollAmt = 0;
                int detailScrollAmt = 0;
                // Only the selected row scrolls its text, and only text wider than the slack
                // advances; other rows draw at offset 0.
                if (i == m_selectedIndex) {
                    int slack = GameCanvas.wdith - 30;
                    if (nameW > slack) advance(this.nameScroll, nameW - slack);
                    nameScrollAmt = this.nameScroll.x;
                    slack = GameCanvas.wdith - 20;
                    if (detailW > slack) advance(this.detailScroll, detailW - slack);
                    detailScrollAmt = this.detailScroll.x;
                }
                String levelText = "Level: " + (int) it.levelValue + "+" + (int) it.percent + "%";
                String playerText = Strings.detailLabel() + ": " + it.owner;
                // Each text line gets its own left clip edge so that scrolled text is cut off at
                // its column.
                g.setClip(20, scrollPos, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5);
                TextRenderer.boldFont.drawText(g, it.name, nameScrollAmt + 20, y, 0);
                g.setClip(5, scrollPos, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5);
                TextRenderer.bodyFont.drawText(g, levelText, 7, 34 + y, 0);
                g.setClip(0, scrollPos, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5);
                TextRenderer.bodyFont.drawText(g, playerText, detailScrollAmt + 7, 17 + y, 0);
                g.drawImage(arrowIcon, GameCanvas.wdith - 25, y + 16, 0);
                TextRenderer.boldFont.drawText(g, String.valueOf(it.count), GameCanvas.wdith - 30, 17 + y, 1);
                y += 50;
            }
        }

        if (screenType == 1) {
            g.translate(0, -scrollPos);
            int titleWidth = TextRenderer.boldFont.measure(item.name);
            int subtitleWidth = TextRenderer.boldFont.measure("( " + item.subtitle + " )");
            if (titleWidth > GameCanvas.wdith - 20) {
                // The limit uses wdith - 40 while the test uses wdith - 20, so the text travels 20
                // pixels further than the amount that overflows.
                advance(this.titleScroll, titleWidth - (GameCanvas.wdith - 40));
            }
            if (subtitleWidth > GameCanvas.wdith - 20) {
                advance(this.subtitleScroll, subtitleWidth - (GameCanvas.wdith - 40));
            }
            int marqueeX = this.titleScroll.x;
            int subxScrollAmt = this.subtitleScroll.x;
            // Overflowing text is drawn at the marquee offset with anchor 0; text that fits uses
            // anchor 3 at the middle.
            int textX = titleWidth > GameCanvas.wdith - 20 ? marqueeX + 20 : GameCanvas.wdith / 2 + 5;
            int titleAnchor = titleWidth > GameCanvas.wdith - 20 ? 0 : 3;
            TextRenderer.boldFont.drawText(g, item.name, textX, 15, titleAnchor);
            int subX = subtitleWidth > GameCanvas.wdith - 20 ? subxScrollAmt + 20 : GameCanvas.wdith / 2;
            int subtitleAnchor = subtitleWidth > GameCanvas.wdith - 20 ? 0 : 3;
            TextRenderer.boldFont.drawText(g, "( " + item.subtitle + " )", subX, 35, subtitleAnchor);
            if (item.icon != null) {
                int iconW = TextRenderer.boldFont.measure(item.name);
                if (titleWidth > GameCanvas.wdith - 20) {
                    // The icon moves with the title when it scrolls, otherwise it sits 10 pixels
                    // left of the centred title's left edge.
                    g.drawImage(item.icon, marqueeX + 5, 17, 0);
                } else {
                    g.drawImage(item.icon, GameCanvas.wdith / 2 - iconW / 2 - 10, 17, 0);
                }
            }

            g.drawImage(BaseScreen.arrowIcon, GameCanvas.wdith / 2 - 20, 55, 0);
            TextRenderer.boldFont.drawText(g, String.valueOf(item.count), GameCanvas.wdith / 2 + 2, 56, 0);
            String slotsStr = Strings.slotsLabel();
            String rangeStr = Strings.rangeLabel();
            String ownedStr = Strings.ownedLabel();
            String slottext1 = slotsStr + ": " + item.slotsUsed + "/" + item.slotsTotal;
            String leveltext1 = rangeStr + ": " + item.minLevel + Strings.rangeSeparator() + " - " + item.maxLevel + Strings.rangeSuffix();
            String levelText = "Level: " + (int) item.levelValue + "+" + (int) item.percent + "%";
            String ownerText = ownedStr + ": " + item.owned;
            int width = 108;
            int barX = GameCanvas.wdith / 2 - 53;
            int barY = 120;
            int barHeight = 17;
            // Multiplying before dividing keeps integer precision; percent 50 fills 54 of the 108
            // pixels.
            int progressWidth = item.percent * width / 100;
            TextRenderer.bodyFont.drawText(g, slottext1, GameCanvas.wdith / 2, 75, 3);
            TextRenderer.bodyFont.drawText(g, leveltext1, GameCanvas.wdith / 2, 90, 3);
            TextRenderer.bodyFont.drawText(g, levelText, GameCanvas.wdith / 2, 105, 3);
            g.setColor(1521982);
            // The outer rectangle is one pixel wider on each side, which draws a border around the
            // inner track.
            g.fillRect(barX - 1, barY, width + 2, barHeight);
            g.setColor(2378093);
            g.fillRect(barX, barY + 1, width, barHeight - 2);
            g.setColor(16767817);
            g.fillRect(barX, barY + 1, progressWidth, barHeight - 2);
            TextRenderer.boldFont.drawText(g, item.joined + "/" + item.capacity, GameCanvas.wdith / 2 + 1, 120, 2);
            TextRenderer.bodyFont.drawText(g, ownerText, GameCanvas.wdith / 2, 140, 3);

            String emptyMsg;
            if (item.playerNames.length == 0) {
                emptyMsg = Strings.emptyText();
                String[] lines = TextRenderer.bodyFont.wrap(emptyMsg, GameCanvas.wdith - 50);

                for (int i = 0; i < lines.length; i++) {
                    TextRenderer.boldFont.drawText(g, lines[i], GameCanvas.wdith / 2, 185 + i * 15, 3);
                }
            } else {
                // A new array each frame starts every entry at 0, so timeLeft[i] ends as -elapsed,
                // i.e. seconds left.
                int[] timeLeft = new int[item.playerNames.length];

                for (int i = 0; i < item.playerNames.length; i++) {
                    if (endTime[i] != 0L) {
                        startTime[i] = System.currentTimeMillis() / 1000;
                        // Negative while time remains: deadline 1000 at now 940 gives -60, so
                        // timeLeft is 60.
                        long elapsed = startTime[i] - endTime[i];
                        if (startTime[i] > endTime[i]) {
                            // Once the deadline passes, endTime is zeroed so later frames skip
                            // this block and times[i] keeps its last string.
                            endTime[i] = 0L;
                            elapsed = 0;
                        }
                        timeLeft[i] -= elapsed;
                        times[i] = MathUtils.formatTime(timeLeft[i]);
                    }

                    // Rows are 30 pixels apart starting at 165, matching the content height used
                    // for maxScroll in onEnter.
                    TextRenderer.boldFont.drawText(g, item.playerNames[i], GameCanvas.wdith / 2, 165 + i * 30, 3);
                    TextRenderer.bodyFont.drawText(g, Strings.timeRemainingLabel() + ": " + times[i], GameCanvas.wdith / 2, 180 + i * 30, 3);
                }
            }
        }

        // Undoing all translation lets the base class draw the footer and menu in screen
        // coordinates, unaffected by scrolling.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        super.paint(g);
    }

    @Override
    public final void onLeave() {
        // Clears any running effects and applies one more easing step to the scroll position.
        Effects.clear();
        updateScroll();
    }

    public final void setItems(byte b, Vector v) {
        items = v;
        sort = b;
        // Each item's id is registered with Network, as onEnter does for the single item in detail
        // mode.
        for (byte i = 0; i < items.size(); i++) {
            Network.getInstance().register(((LevelItem) items.elementAt(i)).id);
        }
        // Rows are 50 pixels each; this limit is not clamped here, so a short list leaves it
        // negative and handleInput then keeps the target at 0.
        maxScroll = items.size() * 50 - (GameCanvas.hieght - (margin + footerHeight) - 12);
    }
}
