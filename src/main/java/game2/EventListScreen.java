/*
 * Shows a scrollable list of event entries, each with a coin icon and a title, and acts on the
 * chosen one. setItems loads the list and resets selection and scrolling. updateInput moves the
 * selection with keys or taps and sets scrollTarget; tick then eases scrollOffset toward it and
 * shrinks bounceOffset. paint draws the rows shifted up by scrollOffset. setItems must run before
 * input or painting, because both read items.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class EventListScreen extends GameScreen {
    public static EventListScreen instance;

    /**
     * Loaded once when the class initialises. A failed load is swallowed, which leaves the icon
     * null.
     */
    private static v coinIcon;

    private Vector items;

    public int selected;

    private int scrollTarget;

    private int scrollOffset;

    private int scrollRemainder;

    private int scrollDelta;

    private int maxScroll;

    private int bounceOffset;

    /**
     * Holds the scroll offset captured when a touch drag begins; each later touch position is
     * applied relative to it.
     */
    private int dragStartOffset = 0;

    private boolean dragging = false;

    static {
        try {
            coinIcon = v.e("/coin.png");
        } catch (Exception ex) {
        }
    }

    public EventListScreen() {
        // One action object backs both the left and center commands, so either one triggers the
        // same behaviour.
        Action openEvent = new SelectEventAction(this);

        this.leftCommand = new MenuItem("Chọn", openEvent);
        this.centerCommand = new MenuItem("", openEvent);
        this.rightCommand = new MenuItem(Strings.backLabel(), new ConfirmAction2());
    }

    @Override
    public final void updateScroll() {
        // Each call moves scrollOffset by a quarter of the remaining gap, keeping the low 4 bits
        // in scrollRemainder so that fractions accumulate. For a gap of 10: 40 >> 4 = 2 px,
        // remainder 8. The next gap is 8: 32 + 8 = 40, again 2 px. Negative gaps split exactly
        // too, since x == (x >> 4) * 16 + (x & 15).
        if (this.scrollOffset != this.scrollTarget) {
            int difference = this.scrollTarget - this.scrollOffset;
            this.scrollDelta = difference << 2;
            difference = this.scrollRemainder + this.scrollDelta;
            this.scrollOffset += (difference) >> 4;
            this.scrollRemainder = difference & 15;
        }
    }

    @Override
    public final void updateInput() {
        final boolean[] inputKey = GameCanvas.inputKey;
        boolean moved = true;

        // inputKey[8] steps forward and wraps from the last entry to 0. inputKey[2] steps back and
        // wraps to the last entry.
        if (inputKey[8]) {
            playMoveSound();
            ++this.selected;
            if (this.selected == this.items.size()) {
                this.selected = 0;
            }

        } else if (inputKey[2]) {
            playMoveSound();
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }

        } else {
            moved = false;
        }

        if (moved) {
            // Keeps the selected row visible using a 20 px pitch. With contentHeight 200 and
            // selected 12, the target is 240 - 160 = 80, which is then clamped to 0..maxScroll.
            this.scrollTarget = this.selected * 20 - (GameCanvas.contentHeight - 40);
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }

            // At either end of the list the offset jumps straight to the target instead of easing,
            // so wrapping between the last and first entries does not scroll visibly through the
            // whole list.
            if (this.selected >= this.items.size() - 1 || this.selected == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }

        // touch
        if (GameCanvas.onTouch) {
            if (dragging == false) {
                dragStartOffset = scrollOffset;
                dragging = true;
            }
            // The difference GameCanvas.xTouch - GameCanvas.yTouch is added to the offset saved at
            // drag start, then clamped to 0..maxScroll.
            scrollTarget = dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }

            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }

            if (this.selected >= this.items.size() - 1 || this.selected == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }

        // Ends the drag. When the same difference is under 10 in either direction, the release
        // counts as a tap on a row.
        if (GameCanvas.onClick) {
            dragging = false;
            int delta = GameCanvas.xTouch - GameCanvas.yTouch;
            if (Math.abs(delta) < 10) {

                // Rows start barHeight + 25 below the top and are taken as 30 px tall. With
                // scrollTarget 0, barHeight 20 and yTouch 120, the result is (0 + 120 - 45) / 30 =
                // 2.
                final int newMenuSelect = (scrollTarget + GameCanvas.yTouch - (GameScreen.barHeight + 25)) / 30;

                // Tapping the row that is already selected runs the left command before the
                // selection is reassigned and clamped.
                if (newMenuSelect == this.selected && this.leftCommand != null) {
                    this.leftCommand.action.run();
                }
                this.selected = newMenuSelect;
                if (this.selected < 0) {
                    this.selected = 0;
                }

                if (this.selected > this.items.size() - 1) {
                    this.selected = this.items.size() - 1;
                }
            }
        }
        super.updateInput();
    }

    @Override
    public final void paint(final q g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

        Background.paint(g);
        Overlay.paint(g);
        for (int i = 0; i <= GameCanvas.wdith; i += 32) {
            g.d(BattleScreen.banDaubg, i, GameCanvas.hieght - 62, 0);
        }

        g.w(this.bounceOffset, 0);

        Fonts.titleFont.drawString(g, Strings.eventListTitle(), 10, 3, 0);

        // header bar
        g.u(0x157ABA);
        g.l(0, 25, GameCanvas.wdith, GameScreen.barHeight);
        Fonts.headerFont.drawString(g, Strings.eventListHeader(), 10, 28, 0);

        g.w(0, 25 + GameScreen.barHeight);
        int rowWidth = GameCanvas.wdith;
        g.t(0, 1, rowWidth, GameCanvas.hieght - 53 - GameScreen.barHeight);
        g.w(0, -scrollOffset);

        // Rows are 20 px apart, or 30 px on touch, matching the pitch setItems uses for maxScroll.
        // The highlight bar is always 20 px tall.
        int deltaY = 0;
        for (int index = 0; index < this.items.size(); index++) {
            if (index == this.selected) {
                g.u(0xFFD200);
                g.l(0, deltaY, GameCanvas.wdith, 20);
            }
            EventItem item = (EventItem) this.items.elementAt(index);
            g.d(coinIcon, 10, deltaY + 2, 0);
            Fonts.textFont.drawString(g, item.title, 30 + 10, deltaY + 2, 0);

            if (!GameCanvas.isTouch) {
                deltaY += 20;

            } else {
                deltaY += 30;
            }
        }

        super.paint(g);
    }

    @Override
    public final void tick() {
        // bounceOffset halves toward zero each tick. Because the arithmetic shift leaves -1 stuck
        // there, that value is zeroed explicitly: -5 → -3 → -2 → -1 → 0, while 5 → 2 → 1 → 0.
        if (this.bounceOffset != 0) {
            this.bounceOffset += (-this.bounceOffset) >> 1;
        }

        if (this.bounceOffset == -1) {
            this.bounceOffset = 0;
        }

        this.updateScroll();
    }

    /**
     * Replaces the list and returns to the top. maxScroll uses the painted row pitch (20 px, or
     * 30 px on touch): 15 items of 20 px with contentHeight 200 gives 300 - 160 = 140, and is
     * never negative.
     */
    public final void setItems(Vector items) {
        this.items = items;
        this.selected = 0;
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        this.maxScroll = items.size() * (GameCanvas.isTouch ? 30 : 20) - (GameCanvas.contentHeight - 40);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    protected final void activateSelected() {
        EventItem item = (EventItem) this.items.elementAt(this.selected);
        if (item.link.indexOf("http://") != -1) {
            final String fullUrl = Fonts.replace(item.link, "@username", TerrainMidlet.myInfo.name);

            GameCanvas.showConfirm(Strings.openLinkPrompt(), new OpenUrlAction(fullUrl));
            return;
        }
        if (item.link.indexOf("napthe:") != -1) {
            String s1 = item.link;
            // prefix covers everything up to and including "napthe:" (7 characters). It is passed
            // to Fonts.replace with an empty replacement so that only the code remains.
            String prefix = s1.substring(0, s1.indexOf("napthe:") + 7);
            final String giftCode = Fonts.replace(s1, prefix, "");

            final String[] inputArr = new String[2];
            String[] hintMsg = { "Giftcode:", Strings.secondFieldLabel() + ":" };
            // The two-element array and both labels go to TextInputAction; the first label is the
            // one shown now.
            GameCanvas.fromInput.show(hintMsg[0], new TextInputAction(inputArr, giftCode, hintMsg), new InputDlg_gc(), 0);

            // Registers the same form as GameCanvas.inputSystem.
            GameCanvas.inputSystem = GameCanvas.fromInput;
            return;
        }

        if (item.link.indexOf("nhanqua:") != -1) {
            String s1 = item.link;
            String prefix = s1.substring(0, s1.indexOf("nhanqua:") + 7);
            final String giftCode = Fonts.replace(s1, prefix, "");

            GameClient.getInstance().claimGift(giftCode.substring(2), "", "");
            GameCanvas.sendDialog(Strings.giftRequestSentText());

            return;
        }

        GameCanvas.sendDialog(Strings.eventRequestSentText());
        GameClient.getInstance().requestEvent((byte) 1, ((EventItem) this.items.elementAt(this.selected)).id);
    }

}
