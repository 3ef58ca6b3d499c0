/*
 * Shows a scrollable list of RewardEntry titles and acts on the action string of the chosen entry.
 * setItems must run before update or paint, since both read items. Here scrollX is the drawn
 * offset and scrollY is the target. update sets scrollY from keys and drags, and tick eases
 * scrollX toward it through smoothScroll. onSelect either confirms a link, asks for card input,
 * requests a gift or requests the reward by id.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RewardScreen extends BaseScreen {

    public static RewardScreen instance;

    private Vector items;
    private int scrollX, slideOffset, scrollY, scrollSpeed, scrollRemainder, maxScrollY;
    public int selectedIndex = 0;
    private static Image coinIcon;
    private int touchX = 0;

    private boolean isTouchActive = false;



    static {
        // Runs once per class. If loading throws, the exception is ignored and coinIcon stays
        // null.
        try {
            coinIcon = Image.createImage("/coin.png");
        } catch (Exception e) {
        }
    }

    public RewardScreen() {
        Callback callback = new RewardSelectAction(this);
        // The left and centre buttons share one callback, and the centre one has an empty label.
        this.leftButton = new MenuItem2("Ch\u1ecdn", callback);
        this.centerButton = new MenuItem2("", callback);
        this.rightButton = new MenuItem2(Strings.closeLabel(), new ShowNextAction());
    }

    @Override
    public final void smoothScroll() {
        // Quarter-gap easing: scrollX moves (scrollY - scrollX) * 4 / 16 per call, and the low
        // four bits of delta are carried in scrollRemainder.
        if (this.scrollX != scrollY) {
            int delta = (this.scrollY - this.scrollX) << 2;
            this.scrollSpeed = delta;
            delta += this.scrollRemainder;
            int step = delta >> 4;
            this.scrollX += step;
            this.scrollRemainder = delta & 0xF;
        }
    }

    @Override
    public final void update() {
        boolean[] keys = GameCanvas.inputKey;

        // Keyboard navigation
        boolean moved = false;
        if (keys[8]) { // DOWN
            playNavigationSound();
            this.selectedIndex++;
            if (this.selectedIndex == this.items.size()) this.selectedIndex = 0;
            moved = true;
        } else if (keys[2]) { // UP
            playNavigationSound();
            this.selectedIndex--;
            if (this.selectedIndex < 0) this.selectedIndex = this.items.size() - 1;
            moved = true;
        }

        if (moved) {
            // Update scroll target based on selectedIndex
            this.scrollY = this.selectedIndex * 20 - (GameCanvas.viewHeight - 40);
            if (this.scrollY < 0) this.scrollY = 0;
            if (this.scrollY > this.maxScrollY) this.scrollY = this.maxScrollY;

            // Snap scroll position if it's the last or first item
            if (this.selectedIndex >= this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollX = this.scrollY;
            }
        }
        if (GameCanvas.onTouch) {
            if (!this.isTouchActive) {
                touchX = this.scrollX;
                this.isTouchActive = true;
            }
            // A drag moves the target from the offset recorded at its start, by GameCanvas.xTouch
            // minus GameCanvas.yTouch. At either end of the selection, scrollX follows at once.
            this.scrollY = touchX + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (this.scrollY < 0)
                this.scrollY = 0;
            if (this.scrollY > this.maxScrollY)
                this.scrollY = this.maxScrollY;
            if (this.selectedIndex >= this.items.size() - 1
                    || this.selectedIndex == 0)
                this.scrollX = this.scrollY;
        }
        if (GameCanvas.onClick) {
            this.isTouchActive = false;
            int delta = GameCanvas.xTouch - GameCanvas.yTouch;
            // A release counts as a tap only when that difference is under 10 pixels.
            if (Math.abs(delta) < 10) {

                // Calculate tapped index
                int idx = (scrollY + GameCanvas.yTouch - lineHeight - 25) / 30;

                // If tapped the currently selected item, execute leftButton action
                if (idx == this.selectedIndex && this.leftButton != null) {
                    this.leftButton.action.run();
                }


                // The tap index uses 30-pixel rows below the lineHeight + 25 header and adds the
                // scroll target. Example with lineHeight 20, scrollY 0 and y 105: (105 - 45) / 30
                // = 2. The result is clamped after any action has run.
                this.selectedIndex = idx;
                if (this.selectedIndex < 0) this.selectedIndex = 0;
                if (this.selectedIndex > this.items.size() - 1) this.selectedIndex = this.items.size() - 1;
            }
        }

        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Backdrop.paint(g);
        SceneryLayer.paint(g);

        // The map background is repeated every 32 pixels across the full width, 62 pixels above
        // the bottom edge.
        for (int x = 0; x <= GameCanvas.wdith; x += 32) {
            g.drawImage(RoomScreen.mapBackground, x, GameCanvas.hieght - 62, 0);
        }

        // slideOffset shifts everything drawn after the scenery sideways, and tick halves it
        // toward 0.
        g.translate(this.slideOffset, 0);
        TextRenderer gFont = TextRenderer.titleFont;
        gFont.drawString(g, Strings.rewardTitle(), 10, 3, 0);
        g.u(0x157ABA);
        g.l(0, 25, GameCanvas.wdith, lineHeight);
        TextRenderer smallFont = TextRenderer.hintFont;
        smallFont.drawString(g, Strings.rewardHint(), 10, 28, 0);
        g.translate(0, 25 + lineHeight);
        int drawX = 10;
        g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 53 - lineHeight);
        // Rows are offset by the eased scrollX, not by the target.
        g.translate(0, -this.scrollX);
        int y = 0;

        for (int i = 0; i < this.items.size(); i++) {
            if (i == this.selectedIndex) {
                g.u(16765440);
                g.l(0, y, GameCanvas.wdith, 20);
            }


            RewardEntry item = (RewardEntry) this.items.elementAt(i);
            g.drawImage(coinIcon, drawX, y + 2, 0);
            TextRenderer floatFont = TextRenderer.normalFont;
            floatFont.drawString(g, item.title, drawX + 30, y + 2, 0);

            // Rows are 30 pixels apart on touch devices and 20 otherwise, while the highlight
            // stays 20 tall. setItems computes maxScrollY with the same spacing.
            if (!GameCanvas.isTouch)
                y += 20;
            else
                y += 30;
        }


        super.paint(g);
    }

    @Override
    public final void tick() {
        // Halves toward zero. -1 is snapped because (-(-1)) >> 1 is 0 and it would otherwise stay.
        if (this.slideOffset != 0) this.slideOffset += (-this.slideOffset) >> 1;
        if (this.slideOffset == -1) this.slideOffset = 0;
        smoothScroll();
    }

    public final void setItems(Vector items) {
        // Replacing the list resets the selection and both scroll values to the top.
        this.items = items;
        this.selectedIndex = 0;
        this.scrollY = 0;
        this.scrollX = 0;
        // Example: 15 items of 20 px with viewHeight 200 gives 300 - 160 = 140. It is 0 when the list fits.
        this.maxScrollY = items.size() * (GameCanvas.isTouch ? 30 : 20) - (GameCanvas.viewHeight - 40);
        if (this.maxScrollY < 0) this.maxScrollY = 0;
    }

    protected final void onSelect() {
        RewardEntry selectedItem = (RewardEntry) this.items.elementAt(this.selectedIndex);

        String description = selectedItem.action;
        int urlIndex = description.indexOf("http://");
        int edIndex = description.indexOf("napthe:");

        if (urlIndex != -1) {
            // "@username" is passed to TextRenderer.replace with the player's name before the
            // confirm dialog opens.
            description = TextRenderer.replace(description, "@username", TerrainMidlet.myInfo.name);
            GameCanvas.showConfirm(Strings.openLinkTitle(), new OpenUrlAction(description));
        } else if (edIndex != -1) {
            // edIndex + 7 ends just after "napthe:", which is seven characters long. Everything up
            // to and including that marker is passed to TextRenderer.replace with an empty
            // replacement.
            String prefix = description.substring(0, edIndex + 7);
            description = TextRenderer.replace(description, prefix, "");

            // installedCode has room for two values, and inputHints names the giftcode and serial
            // prompts. Both arrays go to SubmitInputAction with the stripped description, and
            // input opens on the first hint.
            final String[] installedCode = new String[2];
            final String[] inputHints = new String[]{"Giftcode:", Strings.serialLabel() + ":"};
            final String rawDescription = description;
            final Callback submitCallback = new SubmitInputAction(installedCode, rawDescription, inputHints);

            InputSystem inputSystem = GameCanvas.fromInput;
            Callback libraryInputCallback = new CancelInputAction();
            inputSystem.show(inputHints[0], submitCallback, libraryInputCallback, 0);
            GameCanvas.inputSystem = GameCanvas.fromInput;
        } else if (description.indexOf("nhanqua:") != -1) {
            // The removed text ends seven characters past the start of "nhanqua:", and
            // substring(2) then drops two more characters before the gift request.
            description = TextRenderer.replace(description, description.substring(0, description.indexOf("nhanqua:") + 7), "");
            Network.getInstance().requestGift(description.substring(2), "", "");
            GameCanvas.sendDialog(Strings.giftRequestSentMessage());
        } else {
            // Any other action shows the wait dialog, then sends a reward request with byte code 1
            // and the entry's id.
            GameCanvas.sendDialog(Strings.waitMessage());
            Network.getInstance().requestReward((byte) 1, ((RewardEntry) this.items.elementAt(this.selectedIndex)).id);
        }
    }
}
