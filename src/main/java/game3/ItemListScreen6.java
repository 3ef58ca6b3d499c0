/*
 * Shows a list of ListEntry rows, each with a coin icon, in a list that scrolls by keys and by
 * touch. setItems must be called before update or paint, since it sets the entries, resets the
 * selection and scroll, and derives maxScroll. update moves selectedIndex and scrollTarget; tick
 * eases scrollOffset toward that target and decays a horizontal bounce. Activating the selected
 * row goes through activateSelected, which picks an action from the marker text inside the entry's
 * target.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrollable list of entries. Activating an entry opens a link, opens the
// gift-code input, or sends a request for it.

public final class ItemListScreen6 extends BaseScreen {
    public static ItemListScreen6 instance;

    private Vector items;
    /** Index of currently highlighted item. */
    public int selectedIndex;

    /** Target scroll position. */
    private int scrollTarget;
    /** Current scroll offset. */
    private int scrollOffset;
    /** Scroll remainder for interpolation. */
    private int scrollRemainder;
    /** Last scroll interpolation step. */
    private int scrollStep;
    /** Maximum scroll value. */
    private int maxScroll;
    /** Horizontal slide offset, decays to 0. */
    private int bounceOffset;

    private static Image coinIcon;
    static {
        // Loaded once for all instances; a failed load is swallowed and leaves the icon null.
        try { coinIcon = Image.createImage("/coin.png"); } catch (Exception e) {}
    }

    /** Touch drag scroll: scroll position at drag start. */
    private int dragStartScroll = 0;
    /** Touch drag scroll: whether a drag is currently active. */
    private boolean dragActive = false;

    public ItemListScreen6() {
        // The left and center buttons share one action instance, so both activate the same way.
        itemAction action = new itemAction(this);
        leftButton = new MenuItem("Chọn", action);
        centerButton = new MenuItem("", action);
        rightButton = new MenuItem(Strings.backLabel(), new N1CallbackAction());
    }

    /** Smooth scroll toward target position. */
    @Override
    public final void updateScroll() {
        // Same quarter-step easing in sixteenths: target 40 from offset 0 moves to 10 on the first
        // call.
        if (scrollOffset != scrollTarget) {
            scrollStep = (scrollTarget - scrollOffset << 2);
            scrollRemainder += scrollStep;
            scrollOffset += (scrollRemainder >> 4);
            scrollRemainder &= 15;
        }
    }

    @Override
    public final void update() {
        // Keyboard navigation: 8 = down, 2 = up.
        if (GameCanvas.inputKey[8]) {
            BaseScreen.playClick();
            selectedIndex++;
            if (selectedIndex == items.size()) {
                selectedIndex = 0;
            }
            // Keys assume 20-pixel rows. With viewHeight 200, index 12 gives 240 - 160 = 80 before
            // clamping.
            scrollTarget = selectedIndex * 20 - (GameCanvas.viewHeight - 40);
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            if (selectedIndex >= items.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
        } else if (GameCanvas.inputKey[2]) {
            BaseScreen.playClick();
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            scrollTarget = selectedIndex * 20 - (GameCanvas.viewHeight - 40);
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            if (selectedIndex >= items.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
        }

        // Touch drag scroll.
        if (GameCanvas.onTouch) {
            if (!dragActive) {
                dragStartScroll = scrollOffset;
                dragActive = true;
            }
            scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            // While the selection sits on the first or last row, a drag moves the offset directly
            // instead of easing.
            if (selectedIndex >= items.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
        }

        // Touch click selection.
        if (GameCanvas.onClick) {
            dragActive = false;
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                // Taps use a 30-pixel pitch below the header. With lineHeight 15, scrollTarget 0
                // and yTouch 100, the row is (100 - 40) / 30 = 2. Tapping the current row
                // activates it before the selection moves.
                int idx = (scrollTarget + GameCanvas.yTouch - BaseScreen.lineHeight - 25) / 30;
                if (idx == selectedIndex && leftButton != null) {
                    leftButton.action.run();
                }
                selectedIndex = idx;
                if (selectedIndex < 0) selectedIndex = 0;
                if (selectedIndex > items.size() - 1) selectedIndex = items.size() - 1;
            }
        }
        // The base update runs after this screen has consumed its input.
        super.update();
    }

    /** Paints the item list with selection highlight and scroll. */
    @Override
    public final void paint(Graphics g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        Backdrop.draw(g);
        for (int bx = 0; bx <= GameCanvas.wdith; bx += 32) {
            g.drawImage(RoomScreen.background, bx, GameCanvas.hieght - 62, 0);
        }
        g.translate(bounceOffset, 0);
        Fonts.titleFont.draw(g, Strings.itemsTitle(), 10, 3, 0);

        // Header bar.
        g.u(1407674);
        g.l(0, 25, GameCanvas.wdith, BaseScreen.lineHeight);
        Fonts.headerFont.draw(g, Strings.rewardsHeader(), 10, 28, 0);

        // Item list area.
        g.translate(0, BaseScreen.lineHeight + 25);
        g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 53 - BaseScreen.lineHeight);
        g.translate(0, -scrollOffset);
        int rowY = 0;
        for (int i = 0; i < items.size(); i++) {
            // Highlight selected row.
            if (i == selectedIndex) {
                g.u(16765440);
                g.l(0, rowY, GameCanvas.wdith, 20);
            }
            ListEntry it = (ListEntry) items.elementAt(i);
            g.drawImage(coinIcon, 10, rowY + 2, 0);
            Fonts.bodyFont.draw(g, it.label, 40, rowY + 2, 0);
            // The row pitch is 20 pixels without touch and 30 with touch, matching setItems.
            if (!GameCanvas.isTouch) {
                rowY += 20;
            } else {
                rowY += 30;
            }
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        if (bounceOffset != 0) {
            // The bounce halves toward 0 each tick, and -1 is forced to 0 because the shift of 1
            // yields 0.
            bounceOffset += (-bounceOffset >> 1);
        }
        if (bounceOffset == -1) {
            bounceOffset = 0;
        }
        updateScroll();
    }

    public final void setItems(Vector vector) {
        items = vector;
        selectedIndex = 0;
        scrollTarget = 0;
        scrollOffset = 0;
        // Total row height minus the visible area, floored at 0. For example, 10 entries on touch
        // with viewHeight 200 give 300 - 160 = 140.
        maxScroll = items.size() * (GameCanvas.isTouch ? 30 : 20) - (GameCanvas.viewHeight - 40);
        if (maxScroll < 0) maxScroll = 0;
    }

    /** Activates the selected item based on its data format. */
    protected final void activateSelected() {
        ListEntry item = (ListEntry) items.elementAt(selectedIndex);
        // Markers are checked in order and the first match wins. Entries with none of them show a
        // message and send reward request type 1 with the entry id.
        if (item.target.indexOf("http://") != -1) {
            String url = Fonts.replace(item.target, "@username", TerrainMidlet.myInfo.username);
            GameCanvas.showAction(Strings.dialogTitle(), new OpenUrlAction(url));
        } else if (item.target.indexOf("napthe:") != -1) {
            // The prefix ends at the end of "napthe:" (7 characters). The rest goes to the
            // gift-code input with two empty fields and two labels, and that input becomes the
            // active input system.
            String prefix = item.target.substring(0, item.target.indexOf("napthe:") + 7);
            String ac = Fonts.replace(item.target, prefix, "");
            String[] fields = new String[2];
            String[] labels = new String[] { "Giftcode:", Strings.giftCodeLabel() + ":" };
            GameCanvas.fromInput.open(labels[0],
                    new GiftCodeInputAction(fields, ac, labels),
                    new InputCancelAction(), 0);
            GameCanvas.inputSystem = GameCanvas.fromInput;
        } else if (item.target.indexOf("nhanqua:") != -1) {
            // Here the +7 stops one character short of "nhanqua:". The id passed on skips the
            // first two characters of the text left after Fonts.replace.
            String prefix = item.target.substring(0, item.target.indexOf("nhanqua:") + 7);
            String id = Fonts.replace(item.target, prefix, "");
            GameClient.instance().sendGiftCode(id.substring(2), "", "");
            GameCanvas.sendDialog(Strings.redeemedMessage());
        } else {
            GameCanvas.sendDialog(Strings.noItemMessage());
            GameClient.instance().sendRewardRequest((byte) 1, ((ListEntry) items.elementAt(selectedIndex)).id);
        }
    }
}
