/*
 * Runs the game's frame loop on its own thread and serves as the full-screen canvas that turns
 * device key and pointer events into shared static input state. Key handlers set per-slot flags in
 * inputKey and keyReleased, and pointer handlers record the touch point with onTouch and onClick.
 * Each tick of run() reads that state to drive, in turn, the list selector popup, the item list
 * layout, an open dialog in inputSystem or else the current screen cScreen, and then repaints
 * synchronously. paint() stacks the same layers in that order, with effects drawn last. Static
 * helpers open dialogs, load stored records and decode them from binary streams into game tables,
 * and cut or rotate images.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

/**
 * The constructor stores the instance in gameCanvas, and almost all state is static, so screens
 * and helpers read it without holding a reference.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Receives animate, update, keyPress and paint calls. run() and paint() use it with no null
     * check, so it must be assigned before the loop's first tick.
     */
    public static BaseScreen cScreen;
    /**
     * Read once, right after setFullScreenMode(true), and never updated afterwards.
     */
    public static int wdith;
    /**
     * hieght / 2 with integer division, e.g. 321 gives 160.
     */
    public static int halfHeight;
    /**
     * wdith / 2. paint() uses it as the x position of item list captions.
     */
    public static int hw;
    public static int hieght;

    /**
     * Increased once per tick and reset to 0 when it passes 10000, so after each tick it holds a
     * value from 0 to 10000.
     */
    public static int gameTick;
    /**
     * Each tick lowers it by one while it is positive, so it counts frames down and stops at 0.
     */
    public static int delayTime;

    /**
     * Every tick passes each entry to GdxBatch.popup, and paint() draws each entry after
     * everything else.
     */
    public static Vector effects = new Vector();

    /**
     * While non-null, keyPressed forwards keys to it and run() updates it in place of cScreen.
     * Every dialog helper below sets it, and clean() resets it.
     */
    public static DialogScreen inputSystem;
    private Thread thread;

    /**
     * Once it is set, run() counts 20 ticks in tSync, then notifies SyncLock.lock and clears both
     * fields.
     */
    public static boolean reqSync;
    public static int tSync;
    /**
     * This field and the four after it hold the stored version byte of each data record.
     * loadSaveData() turns a stored -1 into 0.
     */
    public static byte hasImg;
    public static byte hasValues;
    public static byte hasItem;
    public static byte hasLevel;
    public static byte hasLevelC;

    /**
     * Set from the first byte of a type 1 record. It keeps that value even when decoding stops
     * part way through.
     */
    public static int categoryCount;

    /**
     * True when getKeyCode(8), the FIRE game action, returns -20. In that case keys are first
     * mapped through getGameAction.
     */
    private static boolean isGameAction;
    /**
     * True when the platform property starts with "RIM". In that case raw codes 1, 2, 5 and 6 act
     * as directions and -8 acts as fire.
     */
    public static boolean isRim;

    public static int xTouch;

    public static DialogSystem dialogSystem;

    public static GameCanvas gameCanvas;
    public static ScoreBadge scoreBadge;
    public static TextInput fromInput;
    public static ScrollingText scrollingText;
    public static ItemListLayout itemListLayout;
    public static ListSelector listSelector;
    /**
     * Latched press flags by slot. Each press sets its slot to true, and neither key handler here
     * ever sets one back to false.
     */
    public static boolean[] inputKey = new boolean[14];
    /**
     * Despite the name, these flags mark a key as held: true from its press until its release. The
     * slots are 2 up, 4 left, 6 right, 8 down, 5 fire, 10 for '*', 11 for '#', 12 for -6/-21 and
     * 13 for -7/-22.
     */
    public static boolean[] keyReleased = new boolean[14];
    /**
     * Taken from hasPointerEvents(). paint() also uses it to choose row heights and offsets.
     */
    public static boolean isTouch;
    /**
     * yTouch and touchX hold the last pointer position, updated on press, drag and release.
     * checkClick tests this point.
     */
    public static int yTouch;
    public static int touchX;
    /**
     * True from a pointer press until its release.
     */
    public static boolean onTouch;
    /**
     * Set on pointer release and cleared at the end of every run() tick, so a release reaches
     * exactly one tick's updates.
     */
    public static boolean onClick;
    public static ImageHistory imageHistory;
    public static BauCuaTable bauCuaScreen;

    /**
     * The screen mode and size are fixed first, then the subsystems are built, and the thread is
     * started last. That order means the loop's first tick finds dialogSystem, itemListLayout and
     * listSelector assigned, and run() dereferences the last two on every tick.
     */
    public GameCanvas() {
        gameCanvas = this;
        isGameAction = this.getKeyCode(8) == -20;
        isRim = System.getProperty("microedition.platform").indexOf("RIM") == 0;
        this.setFullScreenMode(true);
        wdith = this.getWidth();
        hieght = this.getHeight();
        hw = wdith / 2;
        halfHeight = hieght / 2;
        SplashScreen.instance.init();
        // Pointer devices get a touchSize of 35. Otherwise the value BaseScreen already holds is
        // kept.
        if (this.hasPointerEvents()) {
            isTouch = true;
            BaseScreen.touchSize = 35;
        } else {
            isTouch = false;
        }

        SoundManager.load();

        dialogSystem = new DialogSystem();
        itemListLayout = new ItemListLayout();
        listSelector = new ListSelector();
        this.thread = new Thread(this);
        this.thread.start();

    }

    /**
     * Builds the shared screen singletons and helpers and stores each one in its static field.
     * Calling it again replaces all of them with fresh instances and their state is lost.
     * LevelListScreen is built twice, with 0 for current and 1 for previous.
     */
    public static void initScreens() {
        ItemListScreen5.instance = new ItemListScreen5();
        UpgradeScreen.instance = new UpgradeScreen();
        ItemListScreen2.current = new ItemListScreen2();
        ItemListScreen.instance = new ItemListScreen();
        Guide.instance = new Guide();
        HistoryScreen.instance = new HistoryScreen();
        scrollingText = new ScrollingText();
        fromInput = new TextInput();
        scoreBadge = new ScoreBadge();
        LevelListScreen.current = new LevelListScreen(0);
        LevelListScreen.previous = new LevelListScreen(1);
        LoginScreen.instance = new LoginScreen();
        GridMenuScreen.instance = new GridMenuScreen();
        MenuScreen.instance = new MenuScreen();
        ProfileScreen.instance = new ProfileScreen();
        GameplayScreen.mapManager = new MapSpawnManager();
        imageHistory = new ImageHistory();
    }

    /**
     * Reads the five version bytes, reports one of them to the network, then decodes each stored
     * data record that exists. Each record is loaded twice: once for the null test and once again
     * to use it.
     */
    public static void loadSaveData() {
        hasImg = (byte)MathUtils.loadFirstByte("iconversion2");
        // A stored -1 is treated as version 0, and the same rule applies to the four reads that
        // follow.
        if (hasImg == -1) {
            hasImg = 0;
        }

        hasValues = (byte)MathUtils.loadFirstByte("valuesversion2");
        if (hasValues == -1) {
            hasValues = 0;
        }

        hasItem = (byte)MathUtils.loadFirstByte("playerVersion2");
        if (hasItem == -1) {
            hasItem = 0;
        }

        hasLevel = (byte)MathUtils.loadFirstByte("equipVersion2");
        if (hasLevel == -1) {
            hasLevel = 0;
        }

        hasLevelC = (byte)MathUtils.loadFirstByte("levelCVersion2");
        if (hasLevelC == -1) {
            hasLevelC = 0;
        }

        // Only hasValues goes to the network, next to the fixed value 2. The other four versions
        // are kept locally.
        Network.getInstance().sendVersion((byte)2, hasValues);

        if (loadBytes("valuesdata2") != null) {
            parseData(loadBytes("valuesdata2"), (byte)0);
        } else {
            // When there is no values record, the login screen is told to show a load percentage
            // instead.
            LoginScreen.showLoadPercent = true;
        }

        if (loadBytes("icondata2") != null) {
            RoomScreen.loadImages(loadBytes("icondata2"));
        }

        if (loadBytes("playerdata2") != null) {
            Enemy.loadImages(loadBytes("playerdata2"));
        }

        if (loadBytes("equipdata2") != null) {
            parseData(loadBytes("equipdata2"), (byte)1);
        }

        if (loadBytes("levelCData2") != null) {
            parseData(loadBytes("levelCData2"), (byte)2);
        }

    }

    /**
     * Hit test for the current pointer. It returns false unless a touch is held or a release is
     * pending this tick. Otherwise it is true when touchX lies in x..x+i and yTouch lies in
     * y..y+i2, both ends inclusive. Example: x 10 and i 50 accept touchX values from 10 to 60.
     */
    public static boolean checkClick(int x, int y, int i, int i2) {
        if (!onTouch && !onClick) {
            return false;
        }
        if (GameCanvas.touchX >= x && GameCanvas.touchX <= x + i && GameCanvas.yTouch >= y) {
            return GameCanvas.yTouch <= i2 + y;
        }
        return false;
    }

    /**
     * Shows three items: confirm and the blank middle item both run obj2, while cancel runs a new
     * startButton.
     */
    public static void sendYesNo(String s4, Callback obj2) {
        dialogSystem.show(s4, new MenuItem2(Strings.confirmLabel(), obj2), new MenuItem2("", obj2), new MenuItem2(Strings.cancelLabel(), new startButton()));
        inputSystem = dialogSystem;
    }

    /**
     * A single OK item in the middle slot runs a DialogOkCallback.
     */
    public static void sendDialog(String s4) {
        dialogSystem.show(s4, null, new MenuItem2("OK", new DialogOkCallback()), null);
        inputSystem = dialogSystem;
    }

    /**
     * The caller's callback is wrapped in a closeButton, so OK goes through closeButton before
     * obj2.
     */
    public static void showDialog(String s4, Callback obj2) {
        dialogSystem.show(s4, null, new MenuItem2("OK", new closeButton(obj2)), null);
        inputSystem = dialogSystem;
    }

    /**
     * Same layout as sendYesNo, except that cancel runs the caller's obj22.
     */
    public static void showConfirm(String s4, Callback obj2, Callback obj22) {
        dialogSystem.show(s4, new MenuItem2(Strings.confirmLabel(), obj2), new MenuItem2("", obj2), new MenuItem2(Strings.cancelLabel(), obj22));
        inputSystem = dialogSystem;
    }

    /**
     * Has no items at all, so it stays in inputSystem until clean() is called or another dialog
     * replaces it.
     */
    public static void showMessage(String s4) {
        dialogSystem.show(s4, null, null, null);
        inputSystem = dialogSystem;
    }

    /**
     * Its only item is a Cancel that runs a WaitingCancelCallback.
     */
    public static void sendDialogWating(String s4) {
        dialogSystem.show(s4, null, new MenuItem2("Cancel", new WaitingCancelCallback()), null);
        inputSystem = dialogSystem;
    }

    /**
     * Clears only the reference, which hands updates back to cScreen. The dialogSystem object
     * keeps whatever it last showed.
     */
    public static void clean() {
        inputSystem = null;
    }

    /**
     * Maps a key code to a slot and sets both inputKey and keyReleased for it. Directions and fire
     * recognised through game actions or RIM codes return at once, so the dialog and screen never
     * see those keys. All other codes are forwarded to inputSystem and cScreen first and mapped to
     * slots afterwards.
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (isGameAction) {
            int gameAction = this.getGameAction(keyCode);
            if (gameAction == 1) {
                keyReleased[2] = true;
                inputKey[2] = true;
                return;
            }
            if (gameAction == 2) {
                keyReleased[4] = true;
                inputKey[4] = true;
                return;
            }
            if (gameAction == 5) {
                keyReleased[6] = true;
                inputKey[6] = true;
                return;
            }
            if (gameAction == 6) {
                keyReleased[8] = true;
                inputKey[8] = true;
                return;
            }
            if (gameAction == 8) {
                keyReleased[5] = true;
                inputKey[5] = true;
                return;
            }
            // With game actions on, -21 and -22 become -6 and -7 before forwarding. The switch
            // below then maps them to slots 12 and 13, the same slots that -21 and -22 reach
            // directly when game actions are off.
            if (keyCode == -21) {
                keyCode = -6;
            } else if (keyCode == -22) {
                keyCode = -7;
            }
        } else if (isRim) {
            if (keyCode == -8) {
                keyReleased[5] = true;
                inputKey[5] = true;
                return;
            }
            if (keyCode == 1) {
                keyReleased[2] = true;
                inputKey[2] = true;
                return;
            }
            if (keyCode == 2) {
                keyReleased[4] = true;
                inputKey[4] = true;
                return;
            }
            if (keyCode == 5) {
                keyReleased[6] = true;
                inputKey[6] = true;
                return;
            }
            if (keyCode == 6) {
                keyReleased[8] = true;
                inputKey[8] = true;
                return;
            }
        }
        // The dialog and the screen both get the key, so an open dialog does not stop
        // cScreen.keyPress.
        if (inputSystem != null) {
            inputSystem.keyPress(keyCode);
        }
        cScreen.keyPress(keyCode);

        // -39 and -38 feed the down and up slots, 8 and 2.
        if (keyCode == -39) {

            keyReleased[8] = true;
            inputKey[8] = true;

            return;
        }

        if (keyCode == -38) {

            keyReleased[2] = true;
            inputKey[2] = true;

            return;
        }

        if (keyCode == -22) {

            keyReleased[13] = true;
            inputKey[13] = true;

            return;
        }

        if (keyCode == -21) {

            keyReleased[12] = true;
            inputKey[12] = true;

            return;
        }

        // 10, the newline code, feeds fire slot 5. '#' (35) and '*' (42) follow with slots 11 and
        // 10.
        if (keyCode == 10) {

            keyReleased[5] = true;
            inputKey[5] = true;

            return;
        }

        if (keyCode == 35) {

            keyReleased[11] = true;
            inputKey[11] = true;

            return;
        }

        if (keyCode == 42) {

            keyReleased[10] = true;
            inputKey[10] = true;

            return;
        }

        // -1 to -4 go to slots 2, 8, 4 and 6, the same slots the up, down, left and right game
        // actions use. -5 is fire, and -6 and -7 go to slots 12 and 13. Any other code sets
        // nothing.
        switch (keyCode) {
            case -7:

                keyReleased[13] = true;
                inputKey[13] = true;
                break;
            case -6:

                keyReleased[12] = true;
                inputKey[12] = true;
                break;
            case -5:

                keyReleased[5] = true;
                inputKey[5] = true;
                break;
            case -4:

                keyReleased[6] = true;
                inputKey[6] = true;
                break;
            case -3:

                keyReleased[4] = true;
                inputKey[4] = true;
                break;
            case -2:

                keyReleased[8] = true;
                inputKey[8] = true;
                break;
            case -1:

                keyReleased[2] = true;
                inputKey[2] = true;

            break;
        }

    }

    /**
     * Follows the same mapping as keyPressed but only sets keyReleased for the slot back to false.
     * inputKey keeps its true value, and the key is not forwarded to the dialog or the screen.
     */
    @Override
    public final void keyReleased(int keyCode) {
        if (isGameAction) {
            int gameAction = this.getGameAction(keyCode);
            switch(gameAction) {
                case 1:
                    keyReleased[2] = false;
                    return;
                case 2:
                    keyReleased[4] = false;
                    return;
                // Game actions 3, 4 and 7, and codes with no game action, fall through to the code
                // checks below after the same -21/-22 rewrite as on press.
                case 3:
                case 4:
                case 7:
                default:
                    if (keyCode == -21) {
                        keyCode = -6;
                    } else if (keyCode == -22) {
                        keyCode = -7;
                    }
                    break;
                case 5:
                    keyReleased[6] = false;
                    return;
                case 6:
                    keyReleased[8] = false;
                    return;
                case 8:
                    keyReleased[5] = false;
                    return;
            }
        } else if (isRim) {
            if (keyCode == -8) {
                keyReleased[5] = false;
                return;
            }

            if (keyCode == 1) {
                keyReleased[2] = false;
                return;
            }

            if (keyCode == 2) {
                keyReleased[4] = false;
                return;
            }

            if (keyCode == 5) {
                keyReleased[6] = false;
                return;
            }

            if (keyCode == 6) {
                keyReleased[8] = false;
                return;
            }

            // With RIM keys, 27 is handled as a release of -7, which clears slot 13.
            if (keyCode == 27) {
                keyCode = -7;
            }
        }

        if (keyCode == -39) {
            keyReleased[8] = false;
            return;
        }

        if (keyCode == -38) {
            keyReleased[2] = false;
            return;
        }

        if (keyCode == -22) {
            keyReleased[13] = false;
            return;
        }

        if (keyCode == -21) {
            keyReleased[12] = false;
            return;
        }

        if (keyCode == 10) {

            keyReleased[5] = false;

            return;
        }

        if (keyCode == 35) {

            keyReleased[11] = false;

            return;
        }

        if (keyCode == 42) {

            keyReleased[10] = false;

            return;
        }

        switch (keyCode) {
            case -7:

                keyReleased[13] = false;
                break;
            case -6:

                keyReleased[12] = false;
                break;
            case -5:

                keyReleased[5] = false;
                break;
            case -4:

                keyReleased[6] = false;
                break;
            case -3:

                keyReleased[4] = false;
                break;
            case -2:

                keyReleased[8] = false;
                break;
            case -1:

                keyReleased[2] = false;
                break;

        }

    }

    /**
     * Draws in layers: cScreen, then any open dialog, then at most one popup list (listSelector
     * takes precedence over itemListLayout), and finally every effect, so effects appear above
     * everything else.
     */
    @Override
    public final void paint(Graphics graphics) {
        cScreen.paint(graphics);

        if (inputSystem != null) {
            inputSystem.paint(graphics);
        }

        if (listSelector.active) {

            graphics.translate(-graphics.r(), -graphics.s());

            BaseScreen.drawBox(listSelector.left - 2, listSelector.bottom - 6,
                listSelector.width, listSelector.height + 12, graphics);

            graphics.translate(listSelector.left + 5, listSelector.top + 2);

            graphics.t(-5, 0, listSelector.width, listSelector.height);

            graphics.translate(0, -ListSelector.savedScroll);

            // Each row's y is (rowHeight + itemSpacing) * entry. For example, rowHeight 20 and
            // itemSpacing 4 put entry 3 at 72. Touch devices add a few pixels to the highlight and
            // caption positions.
            for(int entry = 0; entry < listSelector.entries.size(); ++entry) {

                graphics.u(0);
                if (entry == listSelector.selectedIndex && listSelector.bottom == listSelector.top) {
                    graphics.u(16767817);
                    if (!isTouch) {
                        graphics.l(0, (BaseScreen.rowHeight + listSelector.itemSpacing) * entry, listSelector.width - 14, BaseScreen.rowHeight);
                    } else {
                        graphics.l(0, (BaseScreen.rowHeight + listSelector.itemSpacing) * entry + 1, listSelector.width - 14, BaseScreen.rowHeight + 8);
                    }
                }

                // Captions appear only when top equals bottom, which run() enforces on every tick
                // while the selector is active.
                if (listSelector.bottom == listSelector.top)  {
                    TextRenderer.defaultFont.drawString(graphics, ((MenuItem2)listSelector.entries.elementAt(entry)).caption, 5, (BaseScreen.rowHeight + listSelector.itemSpacing) * entry + 3 + (isTouch ? 5 : 0), 0);
                }

            }
            graphics.translate(-graphics.r(), -graphics.s());
            graphics.t(-1000, -1000, 2000, 2000);

            // The select and cancel labels sit at the bottom corners, one font height plus 3
            // pixels above the bottom edge, or plus 12 on touch devices.
            TextRenderer.defaultFont.drawString(graphics, Strings.selectLabel(), 5, hieght - TextRenderer.defaultFont.getHeight() - (!isTouch ? 3 : 12), 0);
            TextRenderer.defaultFont.drawString(graphics, Strings.cancelLabel(), wdith - 5, hieght - TextRenderer.defaultFont.getHeight() - (!isTouch ? 3 : 12), 1);

        } else if (itemListLayout.ready) {
            graphics.translate(-graphics.r(), -graphics.s());
            graphics.t(0, 0, wdith, hieght);
            BaseScreen.drawTitledBox(graphics, itemListLayout.startY - 25, 4, itemListLayout.totalHeight + 25, "");

            // The 30-pixel touch rows match the division by 30 that run() uses to pick the tapped
            // row. Key devices use 24-pixel rows.
            byte rowStep = (byte)(isTouch ? 30 : 24);

            for(int item = 0; item < itemListLayout.items.size(); ++item) {

                graphics.u(0);
                // In this layout scrollOffset is the index of the selected row, not a pixel
                // offset.
                if (item == itemListLayout.scrollOffset) {
                    graphics.u(16767817);
                    // The highlight is 170 wide and centred on wdith / 2, starting 85 to its left.
                    graphics.l(wdith / 2 - 85, itemListLayout.startY + item * rowStep - 1, 170, 24);
                }

                TextRenderer.menuFont.drawString(graphics, ((MenuItem2)itemListLayout.items.elementAt(item)).caption, hw, itemListLayout.startY + item * rowStep, 2);
            }

        }
        graphics.t(0, 0, 1000, 1000);
        // The index is re-read against size() on each pass, so the loop follows whatever the
        // Vector holds at that moment.
        for (int l = 0; l < effects.size(); l++) {
            Effect effect = (Effect) effects.elementAt(l);
            effect.paint(graphics);
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        touchX = x;
        yTouch = y;
    }

    /**
     * A press starts a touch and cancels any pending click, so a new press clears a release the
     * loop has not yet handled.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        onTouch = true;
        onClick = false;
        touchX = x;
        yTouch = y;
        xTouch = yTouch;
    }

    /**
     * Raises onClick for the next tick. run() clears it once updates have seen it.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        onClick = true;
        onTouch = false;
        touchX = x;
        yTouch = y;
    }

    /**
     * Endless frame loop. Each tick it advances the counters, steps effects, animates the popups
     * and cScreen, wakes any pending sync after 20 ticks, routes input to the popup, dialog or
     * screen, repaints synchronously and then sleeps according to TerrainMidlet.Speed.
     */
    @Override
    public final void run() {
        while(true) {

                ++gameTick;
                if (gameTick > 10000) {
                    gameTick = 0;
                }

                System.currentTimeMillis();

                if (delayTime > 0) {
                    --delayTime;
                }

                int index;
                int maxScroll;
                // Every effect goes to GdxBatch.popup once per tick, before any input is handled.
                for(index = 0; index < effects.size(); ++index) {
                   GdxBatch.popup((Effect)effects.elementAt(index));
                }

                int step;
                {
                    ListSelector selector = listSelector;
                    if (selector.active) {
                        // ease the list scroll towards its target in 4-bit fixed point
                        if (ListSelector.savedScroll != ListSelector.scrollOffset) {
                            // The gap is multiplied by 4 and then divided by 16, so each tick
                            // covers a quarter of the remaining distance, and the low 4 bits are
                            // carried in listWidth. Example: target 100, savedScroll 0, carry 0
                            // gives 400, so savedScroll becomes 25. The next gap of 75 gives 300,
                            // so savedScroll grows by 18 and a carry of 12 is kept.
                            ListSelector.scrollStep = ListSelector.scrollOffset - ListSelector.savedScroll << 2;
                            int scroll = ListSelector.scrollStep + ListSelector.listWidth;
                            ListSelector.savedScroll += scroll >> 4;
                            ListSelector.listWidth = scroll & 15;
                        }

                        index = ListSelector.scrollOffset;
                        if (selector.top > selector.bottom) {
                            step = selector.top - selector.bottom >> 1;
                            if (step <= 0) {
                                step = 1;
                            }

                            selector.top -= step;
                        }

                        // From here on top equals bottom on every active tick, which is the
                        // condition paint() tests before drawing captions.
                        selector.top = selector.bottom;
                        // When the scroll is negative and within 15 of its target, the target is
                        // pulled to 0.
                        if (Math.abs(index - ListSelector.savedScroll) < 15 && ListSelector.savedScroll < 0) {
                            ListSelector.scrollOffset = 0;
                        }

                        // Once the scroll is within 10 of its target and has gone past
                        // maxScrollOffset, the target is set to maxScrollOffset.
                        if (Math.abs(ListSelector.scrollOffset - ListSelector.savedScroll) < 10) {
                            index = ListSelector.savedScroll;
                            maxScroll = ListSelector.maxScrollOffset;
                            if (index > maxScroll) {
                                ListSelector.scrollOffset = maxScroll;
                            }
                        }
                    } else {
                        ItemListLayout layout = itemListLayout;
                        if (layout.ready) {
                            if (layout.bottomY > layout.startY) {
                                step = layout.bottomY - layout.startY >> 1;
                                if (step <= 0) {
                                    step = 1;
                                }

                                layout.bottomY -= step;
                            }

                            // As with the selector, bottomY ends each tick equal to startY.
                            layout.bottomY = layout.startY;
                        }
                    }
                }

                // Runs on every tick, even while a popup or dialog is handling input.
                cScreen.animate();

                if (reqSync) {
                    ++tSync;
                    if (tSync == 20) {
                        tSync = 0;
                        reqSync = false;
                        synchronized(SyncLock.lock) {
                            SyncLock.lock.notify();
                        }
                    }
                }

                // While the selector is active it receives the only update of the tick: neither
                // the dialog nor cScreen is updated.
                if (listSelector.active) {
                    listSelector.update();
                } else {
                    ItemListLayout layout = itemListLayout;
                    if (layout.ready) {
                        int selected;
                        // Up wraps from the first row to the last, and down wraps from the last
                        // row to the first. With 3 items, up from row 0 gives -1 and then 2.
                        if (inputKey[2]) {
                            selected = layout.scrollOffset - 1;
                            layout.scrollOffset = selected;
                            if (selected < 0) {
                                itemListLayout.scrollOffset = layout.items.size() - 1;
                            }
                        } else if (inputKey[8]) {
                            selected = layout.scrollOffset + 1;
                            layout.scrollOffset = selected;
                            if (selected > layout.items.size() - 1) {
                                itemListLayout.scrollOffset = 0;
                            }
                        } else if (inputKey[5] || inputKey[12] || inputKey[13] || BaseScreen.isSoftKeyPressed((byte)2) || BaseScreen.isSoftKeyPressed((byte)0) || BaseScreen.isSoftKeyPressed((byte)1)) {
                            layout.ready = false;
                            if (layout.items.size() > 0) {
                                ((MenuItem2)itemListLayout.items.elementAt(itemListLayout.scrollOffset)).action.run();
                            }
                        }

                        // A tap picks row (yTouch - startY) / 30. For example, startY 100 and
                        // yTouch 165 give row 2. A first tap on a row only selects it, and a tap
                        // on the already selected row closes the layout and runs that row's
                        // action.
                        if (onClick && checkClick(0, layout.startY, wdith, layout.totalHeight)) {
                            selected = (yTouch - itemListLayout.startY) / 30;
                            layout = itemListLayout;
                            if (layout.scrollOffset != selected) {
                                layout.scrollOffset = selected;
                            } else {
                                layout.ready = false;
                                if (layout.items.size() > 0) {
                                    ((MenuItem2)itemListLayout.items.elementAt(itemListLayout.scrollOffset)).action.run();
                                }
                            }
                        }

                        BaseScreen.clearKeys();
                    }

                    // Even with the item layout open, the dialog or cScreen still updates in the
                    // same tick.
                    if (inputSystem != null) {
                        inputSystem.update();
                    } else {

                        // Holding soft slots 12 and 13 together calls setBusy, once on every tick
                        // that both flags stay set.
                        if (inputKey[12] && inputKey[13]) {
                            Network.getInstance().setBusy();
                        }

                        cScreen.update();
                    }
                }

                // Clearing this after all updates limits each release to a single tick.
                onClick = false;

                // serviceRepaints waits for the repaint to finish, so paint() sees this tick's
                // state before the loop sleeps.
                this.repaint();
                this.serviceRepaints();
                // When free memory drops below 102400 bytes, a collection is requested.
                if (Runtime.getRuntime().freeMemory() < 102400L) {
                    System.gc();
                }

                //framerate
                long sleepTime = 25 * ((long) 10 - TerrainMidlet.Speed) / 9;

                // sleepTime is 25 * (10 - Speed) / 9, so Speed 1 gives 25, Speed 5 gives 13 and
                // Speed 10 gives 0. An interrupt only ends the sleep early, and the loop
                // continues.
                try {
                    GdxBatch.loopSleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

        }

    /**
     * Decodes one stored record chosen by type: 0 fills the map tables, 1 the item categories and
     * images, and 2 the caption levels. Any other type reads nothing. The streams are closed
     * afterwards in every case.
     */
    public static void parseData(byte[] data, byte type) {
        ByteArrayInputStream binput = new ByteArrayInputStream(data);
        DataInputStream dInput = new DataInputStream(binput);

        if (type == 0) {
            try {
                // The leading byte is stored in mapId and also used as the map count. Because
                // readByte is signed, a value above 127 gives a negative array size, and the catch
                // below ends decoding.
                MapSpawnManager.mapId = dInput.readByte();
                MapSpawnManager.names = new String[MapSpawnManager.mapId];
                MapSpawnManager.alternateNames = new String[MapSpawnManager.mapId];

                // Each map is a type byte, a short length with that many bytes, five shorts and
                // two UTF strings. Entries are appended to pendingSpawns as they are read.
                for(int mapIndex = 0; mapIndex < MapSpawnManager.mapId; ++mapIndex) {
                    byte mapType = dInput.readByte();
                    int length = dInput.readShort();
                    byte[] mapData = new byte[length];
                    dInput.read(mapData, 0, length);
                    short[] values = new short[5];

                    for(int k = 0; k < 5; ++k) {
                        values[k] = dInput.readShort();
                    }
                    MapSpawnManager.names[mapIndex] = dInput.readUTF();
                    MapSpawnManager.alternateNames[mapIndex] = dInput.readUTF();

                    MapEntry entry = new MapEntry(mapData, mapType, values);
                    MapSpawnManager.pendingSpawns.addElement(entry);
                }
            } catch (Exception e) {
            }
        } else if (type == 1) {
            // Only IOException is caught in this branch, so runtime errors such as a negative
            // length or an image that cannot be decoded leave the method.
            try {
                ItemFactory.itemList = new Vector();
                Vector slots = new Vector();

                categoryCount = dInput.readByte();

                // Each category is an id byte, a count short and a group count byte, followed by
                // its groups.
                for(int category = 0; category < categoryCount; ++category) {
                    byte id = dInput.readByte();
                    ItemSlot slot = new ItemSlot(id);
                    slot.count = dInput.readShort();
                    byte groupCount = dInput.readByte();
                    Vector groups = new Vector();

                    for(int n = 0; n < groupCount; ++n) {
                        // id is reused for the group id, so the level check below tests the
                        // group's id, not the category's.
                        id = dInput.readByte();
                        ItemGroup group = new ItemGroup(id);
                        Vector items = new Vector();
                        byte itemCount = dInput.readByte();

                        int i;
                        for(i = 0; i < itemCount; ++i) {
                            short itemId = dInput.readShort();
                            byte itemLevel = 0;
                            // Only items in a group with id 0 carry a level byte. All other items
                            // keep level 0.
                            if (id == 0) {
                                itemLevel = dInput.readByte();
                            }

                            short itemValue = dInput.readShort();
                            byte slotType = dInput.readByte();
                            short[] firstStats = new short[6];
                            short[] secondStats = new short[6];
                            byte[] firstBytes = new byte[6];
                            byte[] secondBytes = new byte[6];
                            byte[] thirdBytes = new byte[6];
                            byte[] fourthBytes = new byte[6];

                            // The six stat records are interleaved: two shorts and four bytes per
                            // index, not one array after another.
                            for(int k = 0; k < 6; ++k) {
                                firstStats[k] = dInput.readShort();
                                secondStats[k] = dInput.readShort();
                                firstBytes[k] = dInput.readByte();
                                secondBytes[k] = dInput.readByte();
                                thirdBytes[k] = dInput.readByte();
                                fourthBytes[k] = dInput.readByte();
                            }

                            long[] upgrades = new long[10];

                            for(int k = 0; k < 10; ++k) {
                                // The ten upgrade values are signed bytes widened to long, so the
                                // sign is kept.
                                upgrades[k] = dInput.readByte();
                            }

                            ItemData item = new ItemData(itemId, id, firstStats, secondStats, firstBytes, secondBytes, thirdBytes, fourthBytes, itemValue, itemLevel);
                            item.slotType = slotType;
                            // Stats are computed from the arrays read above before the upgrade
                            // values are applied.
                            item.computeStats();
                            item.setStats(upgrades);
                            item.setBonuses(upgrades);
                            items.addElement(item);
                        }

                        group.items = items;
                        groups.addElement(group);
                    }

                    slot.items = groups;
                    slots.addElement(slot);
                }

                // The categories are registered before the images are read, so a failure later in
                // the stream leaves the categories loaded without the images.
                ItemFactory.loadCategories(slots);

                // Images are length-prefixed: a short length and then that many bytes, first the
                // cursor and then exactly ten item images, filling itemImages[0] to itemImages[9].
                int cursorLength = dInput.readShort();
                byte[] cursorData = new byte[cursorLength];
                dInput.read(cursorData, 0, cursorLength);
                EquipScreen.cursorImage = Image.createImage(cursorData, 0, cursorLength);

                for(int n = 0; n < 10; ++n) {
                    short itemLength = dInput.readShort();
                    byte[] itemRaw = new byte[itemLength];
                    dInput.read(itemRaw, 0, itemLength);
                    ItemFactory.itemImages[n] = Image.i(itemRaw, 0, itemLength, n);
                }
            } catch (IOException e) {
            }
        } else if (type == 2) {
            try {
                // Each entry is a UTF caption followed by a long level, and the count is the
                // leading signed byte.
                byte num = dInput.readByte();
                PlayerData.captions = new String[num];
                PlayerData.captionLevels = new long[num];
                for(int i = 0; i < num; i++)
                {
                    PlayerData.captions[i] = dInput.readUTF();
                    PlayerData.captionLevels[i] = dInput.readLong();

                    new StringBuffer("[coreLG/a] str = ").append(PlayerData.captions[i]).append(" caption lvl= ");
                }
                // refresh runs only after every caption has been read. On a read error the arrays
                // stay partly filled and refresh is skipped.
                TerrainMidlet.myInfo.refresh();
            } catch (IOException e) {
            }
        }

        try {

            dInput.close();
            binput.close();
        } catch (IOException e) {
        }

    }

    /**
     * Delegates storage reads to MathUtils under the given record name.
     */
    public static byte[] loadBytes(String name) {
        return MathUtils.loadBytes(name);
    }

    public static void saveByte(String key, byte value) {
        MathUtils.saveByte(key, value);
    }

    /**
     * MathUtils takes the data first and the key second, the reverse of this method's parameters.
     */
    public static void SaveRms(String key, byte[] data) {
        MathUtils.saveBytes(data, key);
    }

    /**
     * Copies a square tile out of a vertical strip: the side comes from m() and the top row is id
     * * side. For example, side 16 and id 3 copy rows 48 to 63 into a new image with alpha kept.
     */
    public static Image cutImage(Image image, int id) {
        int size = image.m();
        int[] pixels = new int[size * size];
        image.getRGB(pixels, 0, size, 0, id * size, size, size);
        Image cut = Image.createRGBImage(pixels, size, size, true);

        return cut;
    }

    /**
     * Returns null when either lookup misses. The id is boxed as a Short, so it only matches maps
     * keyed by Short values, while packageID is boxed as an Integer.
     */
    public static Image cutImageFromSlices(int packageID, int id) {
        if (Image.f != null
            && Image.f.containsKey(packageID))
        {
            Map slices = (Map)Image.f.get(packageID);
            if (slices != null && slices.containsKey((short)id)) {

                return (Image)slices.get((short)id);
            }

        }

        return null;
    }

    // rotates around the image centre using 8-bit fixed point, clamping samples to the image edges
    public static Image rotateImage(Image origin, int angle, Graphics g, int x, int y, boolean isDraw) {
        int width = origin.m();
        int height = origin.k();
        int[] rgbData = new int[width * height];
        origin.getRGB(rgbData, 0, width, 0, 0, width, height);
        int[] rgbData2 = new int[width * height];

        // Values treated as thousandths become 1/256 units, so 1000 gives 256 and 500 gives 128.
        int sinAngle = MathUtils.sin(angle) * 256 / 1000;
        int cosAngle = MathUtils.cos(angle) * 256 / 1000;

        int yCenter = height / 2;
        int yRot = yCenter;
        int index = 0;
        for (int j = 0; j < height; j++) {
            // Each destination row starts at the source point for its leftmost pixel. At angle 0
            // (sin 0, cos 256) the first row starts at x1 0 and y1 0, and the next row's y1 is
            // 256, so pixels copy straight across.
            int x1 = ((-yRot) * sinAngle) - ((width / 2) * cosAngle) + ((width / 2) << 8);
            int y1 = ((-yRot) * cosAngle) + ((width / 2) * sinAngle) + (yCenter << 8);
            for (int i = 0; i < width; i++) {
                int xNew = x1 >> 8;
                int yNew = y1 >> 8;
                if (xNew < 0) {
                    xNew = 0;
                }
                if (yNew < 0) {
                    yNew = 0;
                }
                if (xNew > width - 1) {
                    xNew = width - 1;
                }
                if (yNew > height - 1) {
                    yNew = height - 1;
                }
                rgbData2[index++] = rgbData[xNew + (yNew * width)];
                // Each destination pixel moves the source point by cos in x and by -sin in y, both
                // in 1/256 units, and the shift by 8 later takes the whole pixel.
                x1 += cosAngle;
                y1 -= sinAngle;
            }
            yRot--;
        }
        Image input = Image.createRGBImage(rgbData2, width, height, true);
        // Anchor 3 combines HCENTER and VCENTER, so x and y mark the image centre. When the image
        // is drawn, null is returned instead of it.
        if (isDraw) {
            g.drawImage(input, x, y, 3);
            input = null;
        }
        return input;
    }
}
