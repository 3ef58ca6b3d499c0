/*
 * Shows either a scrollable list of levels (mode 0) or the details of one level with per-entry
 * countdowns (mode 1), as chosen by the constructor argument. onEnter builds the menu items for
 * the mode; in mode 1 it also reads level to size the timer arrays and the scroll bound, so level
 * must be set first. setItems supplies the list and the scroll bound for mode 0. handleInput moves
 * scrollTarget from keys, drags and taps, smoothScroll eases scrollOffset toward it, and render
 * draws at scrollOffset, stepping the marquee state of any over-wide text each time it runs.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class LevelListScreen extends BaseScreen {
    // Moves a marquee offset back and forth between 5 and -limit.
    private static ScrollState advanceScroll(ScrollState s, int limit) {
        s.position += s.velocity;
        if (s.velocity == -1 && Math.abs(s.position) > limit) s.velocity = -s.velocity;
        if (s.velocity == 1 && s.position > 5) s.velocity = -s.velocity;
        return s;
    }

    public static LevelListScreen instance;
    public static LevelListScreen pendingInstance;
    public static boolean active;
    public static boolean paused;
    public int selectedIndex;
    /**
     * Where scrollOffset is heading; it is clamped to 0..maxScroll wherever input changes it.
     */
    private int scrollTarget;
    private int scrollOffset;
    /**
     * Sub-pixel remainder of the easing in smoothScroll, kept in 4 fractional bits between calls.
     */
    private int scrollFraction;
    private int scrollDelta;
    /**
     * In mode 0 this comes from setItems and can be negative for short lists; in mode 1 onEnter
     * clamps it to at least 0.
     */
    private int maxScroll;
    Vector items = new Vector();
    public LevelData level;
    /**
     * Per entry, the second at which its countdown ends; 0 once that moment has passed, which
     * stops further updates of its text.
     */
    private long[] unlockTimes;
    private long[] lastSeenTimes;
    private String[] timeLeftTexts;
    // 0: list of entries, 1: details of a single entry
    private int mode;
    public byte sortMode;

    private ScrollState titleScroll = new ScrollState(0, 1);
    private ScrollState entryNameScroll = new ScrollState(0, 1);
    private ScrollState subtitleScroll = new ScrollState(0, 1);

    private int dragStartOffset = 0;
    private boolean dragging = false;

    public LevelListScreen(int mode) {
        this.mode = mode;
    }

    @Override
    public final void smoothScroll() {
        // Moves a quarter of the remaining distance per call, using fixed point with 4 fractional
        // bits. Example: offset 0, target 100, fraction 0 gives delta 400, offset 25, fraction 0;
        // the next call gives delta 300, offset 43 (300 >> 4 = 18) and keeps fraction 12.
        if (scrollOffset != scrollTarget) {
            scrollDelta = (scrollTarget - scrollOffset) << 2;
            scrollFraction += scrollDelta;
            scrollOffset += (scrollFraction >> 4);
            scrollFraction &= 0xF;
        }
    }

    ScrollState headerScroll = new ScrollState(0, 1);

    @Override
    public final void onEnter(BaseScreen prev) {
        super.onEnter(prev);

        if (mode == 0) {
            backItem = new MenuItem(Strings.back(), new ListAction(this));
            resetItem = new MenuItem(Strings.reset(), new ClaimRewardListener());
            menuItem = new MenuItem("Menu", new MenuAction(this));
        }
        if (mode == 1) {
            GameClient.getInstance().refreshState(level.id);
            menuItem = new MenuItem("Menu", new StartAction(this));
            resetItem = new MenuItem(Strings.reset(), new ResetAction());
        }

        // The three timer arrays are indexed by entry in render, so entries must not be longer
        // than entryDurations.
        if (mode == 1) {
            lastSeenTimes = new long[level.entryDurations.length];
            unlockTimes = new long[level.entryDurations.length];
            timeLeftTexts = new String[level.entryDurations.length];
            for (int i = 0; i < level.entryDurations.length; i++) {
                // Holds milliseconds only until the first render, which overwrites it with
                // seconds.
                lastSeenTimes[i] = System.currentTimeMillis();
                unlockTimes[i] = System.currentTimeMillis() / 1000l + level.entryDurations[i];
            }
            // Each entry takes 30 pixels below a 165-pixel header. Example: 3 entries, hieght 320
            // and bottomMargin 30 give 90 + 165 - 265 = -10, clamped to 0, so the page does not
            // scroll.
            maxScroll = level.entries.length * 30 + 165 - (GameCanvas.hieght - bottomMargin - 25);
            if (maxScroll < 0) maxScroll = 0;
        } else {
            selectedIndex = 0;
            scrollTarget = 0;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();

        if (mode == 1) {
            if (GameCanvas.keyReleased[8]) {
                scrollTarget += 20;
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            }
            if (GameCanvas.keyReleased[2]) {
                scrollTarget = 0;
            }

            // A drag moves the target relative to the offset captured when the drag began, so
            // repeated touch events don't accumulate.
            if (GameCanvas.onTouch) {
                if (!dragging) {
                    dragStartOffset = scrollOffset;
                    dragging = true;
                }
                int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                scrollTarget = dragStartOffset + delta;
                if (scrollTarget < 0) scrollTarget = 0;
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            }

            if (GameCanvas.onClick) {
                dragging = false;
            }
        }

        if (mode == 0 && items.size() > 0) {
            if (GameCanvas.inputKey[8]) {
                // The key flag is consumed here so one press moves the selection by exactly one
                // row.
                GameCanvas.inputKey[8] = false;
                selectedIndex++;
                if (selectedIndex == items.size()) selectedIndex = 0;
                // Restarting the marquees makes the newly selected row's text start unshifted.
                this.titleScroll.position = 0;
                this.entryNameScroll.position = 0;
                // Rows are 50 pixels tall. Example: viewHeight 200 and topMargin 20 leave 160, so
                // index 4 gives a target of 40.
                scrollTarget = 50 * selectedIndex - (GameCanvas.viewHeight - topMargin * 2);
                // The upper clamp comes before the lower one because maxScroll can be negative
                // here, and the final value must end at 0 or above.
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
                // On a wrap to the first or last row the view jumps straight to the target instead
                // of easing across the whole list.
                if (selectedIndex == items.size() - 1 || selectedIndex == 0) scrollOffset = scrollTarget;
            } else if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = items.size() - 1;
                this.titleScroll.position = 0;
                this.entryNameScroll.position = 0;
                scrollTarget = 50 * selectedIndex - (GameCanvas.viewHeight - topMargin * 2);
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
                if (selectedIndex == items.size() - 1 || selectedIndex == 0) scrollOffset = scrollTarget;
            }

            if (GameCanvas.onTouch) {
                if (!dragging) {
                    dragStartOffset = scrollOffset;
                    dragging = true;
                }
                int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                scrollTarget = dragStartOffset + delta;
                if (scrollTarget > maxScroll) scrollTarget = maxScroll;
                if (scrollTarget < 0) scrollTarget = 0;
            }

            if (GameCanvas.onClick) {
                dragging = false;
                int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                int top = topMargin;
                int bottom = GameCanvas.hieght - top * 2;
                // Only a tap that moved less than 10 counts as a selection; a larger delta is
                // treated as the end of a drag.
                if (GameCanvas.checkClick(0, top, GameCanvas.wdith, bottom) && Math.abs(delta) < 10) {
                    // Example: scrollTarget 40, yTouch 130 and top 20 give (40 + 130 - 20) / 50 =
                    // 3. The index is clamped to the list afterwards.
                    int hitIndex = (scrollTarget + GameCanvas.yTouch - top) / 50;
                    // Tapping the already selected entry triggers its action
                    if (hitIndex == selectedIndex) {
                        // The action runs before selectedIndex is updated, so a second tap on the
                        // same row is needed to trigger it.
                        MenuItem target = (this.backItem != null) ? this.backItem : this.menuItem;
                        if (target != null) target.action.run();
                    }
                    selectedIndex = hitIndex;
                    if (selectedIndex < 0) selectedIndex = 0;
                    if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
                }
            }
        }
    }

    @Override
    public final void render(q g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        Backdrop.draw(g);
        if (mode == 0) {
            Fonts.title.draw(g, Strings.levels(), GameCanvas.wdith / 2, 3, 3);
            g.w(0, topMargin + 5);
            g.w(0, -scrollOffset);
            int yOffset = 0;
            for (int i = 0; i < items.size(); i++) {
                g.t(0, scrollOffset, GameCanvas.wdith, GameCanvas.hieght - topMargin * 2 - 5 + scrollOffset);
                // The highlight is 49 pixels tall inside a 50-pixel row, leaving a 1-pixel gap
                // between rows.
                if (i == selectedIndex) {
                    g.u(0xFFD200);
                    g.l(0, yOffset, GameCanvas.wdith, 49);
                }
                LevelData data = (LevelData)items.elementAt(i);
                if (data.icon != null) g.d(data.icon, 4, yOffset + 1, 0);
                int nameWidth = Fonts.small.width(data.name);
                int detailWidth = Fonts.small.width(Strings.level() + ": " + data.detail);
                int titleOfs = 0;
                int subOfs = 0;
                // Only the selected row scrolls; the others are drawn with offset 0, and the
                // shared marquee states advance once per render.
                if (i == selectedIndex) {
                    if (nameWidth > GameCanvas.wdith - 30) advanceScroll(this.titleScroll, nameWidth - (GameCanvas.wdith - 30));
                    titleOfs = this.titleScroll.position;
                    if (detailWidth > GameCanvas.wdith - 20) advanceScroll(this.entryNameScroll, detailWidth - (GameCanvas.wdith - 20));
                    subOfs = this.entryNameScroll.position;
                }
                String line1 = data.name;
                String line2a = "Level: " + (int) data.levelNumber + "+" + (int) data.levelPercent + "%";
                String line2b = Strings.level() + ": " + data.detail;
                g.t(20, scrollOffset, GameCanvas.wdith, GameCanvas.hieght - topMargin * 2 - 5 + scrollOffset);
                // Each row stacks the name at yOffset, the detail line at +17 and the level line
                // at +34.
                Fonts.body.draw(g, line1, 20 + titleOfs, yOffset, 0);
                g.t(5, scrollOffset, GameCanvas.wdith, GameCanvas.hieght - topMargin * 2 - 5 + scrollOffset);
                Fonts.small.draw(g, line2a, 7, yOffset + 34, 0);
                g.t(0, scrollOffset, GameCanvas.wdith, GameCanvas.hieght - topMargin * 2 - 5 + scrollOffset);
                Fonts.small.draw(g, line2b, subOfs + 7, yOffset + 17, 0);
                g.d(arrowImage, GameCanvas.wdith - 25, yOffset + 16, 0);
                Fonts.body.draw(g, String.valueOf(data.value), GameCanvas.wdith - 30, yOffset + 17, 1);
                yOffset += 50;
            }
        }
        if (mode == 1) {
            g.w(0, -scrollOffset);
            int uWidth = Fonts.body.width(level.name);
            int dWidth = Fonts.body.width("( " + level.subtitle + " )");
            // The marquee starts when the text is wider than wdith - 20, but its travel limit uses
            // wdith - 40, so it scrolls 20 pixels further than the overflow.
            if (uWidth > GameCanvas.wdith - 20) advanceScroll(this.headerScroll, uWidth - (GameCanvas.wdith - 40));
            if (dWidth > GameCanvas.wdith - 20) advanceScroll(this.subtitleScroll, dWidth - (GameCanvas.wdith - 40));
            int uOfs = this.headerScroll.position;
            int dOfs = this.subtitleScroll.position;
            if (uWidth > GameCanvas.wdith - 20) {
                Fonts.body.draw(g, level.name, 20 + uOfs, 15, 0);
            } else {
                Fonts.body.draw(g, level.name, GameCanvas.wdith / 2 + 5, 15, 3);
            }
            if (dWidth > GameCanvas.wdith - 20) {
                Fonts.body.draw(g, "( " + level.subtitle + " )", 20 + dOfs, 35, 0);
            } else {
                Fonts.body.draw(g, "( " + level.subtitle + " )", GameCanvas.wdith / 2, 35, 3);
            }
            if (level.icon != null) {
                int titleWidth = Fonts.body.width(level.name);
                if (uWidth > GameCanvas.wdith - 20) {
                    g.d(level.icon, uOfs + 5, 17, 0);
                } else {
                    g.d(level.icon, GameCanvas.wdith / 2 - titleWidth / 2 - 10, 17, 0);
                }
            }
            g.d(arrowImage, GameCanvas.wdith / 2 - 20, 55, 0);
            Fonts.body.draw(g, String.valueOf(level.value), GameCanvas.wdith / 2 + 2, 56, 0);
            String progressLine = Strings.progress() + ": " + level.progress + "/" + level.progressTotal;
            String rewardLine = Strings.reward() + ": " + level.rewardMin + Strings.to() + " - " + level.rewardMax + Strings.suffix();
            String xpLine = "Level: " + (int) level.levelNumber + "+" + (int) level.levelPercent + "%";
            String bottomLine = Strings.keys() + ": " + level.keys;
            Fonts.small.draw(g, progressLine, GameCanvas.wdith / 2, 75, 3);
            Fonts.small.draw(g, rewardLine, GameCanvas.wdith / 2, 90, 3);
            Fonts.small.draw(g, xpLine, GameCanvas.wdith / 2, 105, 3);
            g.u(0x17393E);
            g.l(GameCanvas.wdith / 2 - 54, 120, 110, 17);
            g.u(0x24496D);
            g.l(GameCanvas.wdith / 2 - 53, 121, 108, 15);
            // Scales the percentage to the 108-pixel inner bar. Example: 50% fills 54 pixels.
            int progWidth = level.levelPercent * 108 / 100;
            g.u(0xFFDB49);
            g.l(GameCanvas.wdith / 2 - 53, 121, progWidth, 15);
            Fonts.body.draw(g, level.xp + "/" + level.xpMax, GameCanvas.wdith / 2 + 1, 120, 2);
            Fonts.small.draw(g, bottomLine, GameCanvas.wdith / 2, 140, 3);
            if (level.entries.length == 0) {
                String empty = Strings.emptyHint();
                String[] split = Fonts.small.wrap(empty, GameCanvas.wdith - 50);
                for (int i = 0; i < split.length; i++) {
                    Fonts.body.draw(g, split[i], GameCanvas.wdith / 2, 185 + i * 15, 3);
                }
            } else {
                // h starts at 0 for every entry, so h[i] ends up as the seconds remaining.
                int[] h = new int[level.entries.length];
                for (int i = 0; i < level.entries.length; i++) {
                    if (unlockTimes[i] != 0) {
                        lastSeenTimes[i] = System.currentTimeMillis() / 1000;
                        // Example: unlock at 1000 and now 970 give elapsed -30, so h is 30 and the
                        // text shows 30 seconds. Positive elapsed is clamped to 0 so the text
                        // never counts upward.
                        long elapsed = lastSeenTimes[i] - unlockTimes[i];
                        if (elapsed > 0) elapsed = 0;
                        h[i] = (int) (h[i] - elapsed);
                        timeLeftTexts[i] = GameUtil.formatTime(h[i]);
                        // After the deadline passes, the text stays at the zero formatting from
                        // this last update and the entry is skipped from then on.
                        if (lastSeenTimes[i] > unlockTimes[i]) unlockTimes[i] = 0;
                    }
                    Fonts.body.draw(g, level.entries[i], GameCanvas.wdith / 2, 165 + i * 30, 3);
                    Fonts.small.draw(g, Strings.timeLeft() + ": " + timeLeftTexts[i], GameCanvas.wdith / 2, 180 + i * 30, 3);
                }
            }
        }
        g.w(-g.r(), -g.s());
        super.render(g);
    }

    @Override
    public final void onShow() {
        // smoothScroll runs here for one easing step.
        Backdrop.reset();
        smoothScroll();
    }

    public final void setItems(byte sortMode, Vector vector) {
        // Keeps the caller's Vector itself, so later changes to it show up in the list.
        this.items = vector;
        this.sortMode = (byte)sortMode;
        for (byte i = 0; i < this.items.size(); i++) {
            LevelData data = (LevelData)this.items.elementAt(i);
            GameClient.getInstance().refreshState(data.id);
        }
        // Example: 4 items, hieght 320 and margins of 20 each give 200 - 268 = -68. handleInput
        // then clamps the target to 0.
        maxScroll = items.size() * 50 - (GameCanvas.hieght - (topMargin + bottomMargin) - 12);
    }
}
