/*
 * Prize wheel screen: holding the action key or touching charges a power gauge, and releasing it
 * sends a spin request; startSpin later supplies the rewards and the winning slice. update runs
 * the spin through a short delay, acceleration, a cruise whose length follows the gauge, a search
 * for the winning slice's stop window, deceleration and a final creep, then shows the reward and
 * notifies SyncPoint.lock.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends BaseScreen {

    public static WheelScreen instance;
    private static Image wheelImage;
    private static Image kimImage;
    /**
     * Rotation in degrees, brought back into 0..359 by the normalizing loops in update and paint.
     */
    int angle;
    /**
     * Used twice: it counts the 10 updates before spinning starts, then the 30 one-degree steps of
     * the final creep.
     */
    int counter;
    private int flag;
    boolean spin5;
    boolean spinning;
    boolean end;
    /**
     * Set by paint when a slice border passes the needle and cleared by the next update, which
     * then bumps yKims, ykimhc and xKims.
     */
    private boolean moveKim;
    /**
     * Power gauge level, 0..200; charging adds 5 per key update and cruising drains 2 per update.
     */
    int yKim;
    /**
     * Stop window: spinning ends once angle falls between these two bounds.
     */
    private int targetMin;
    private int targetMax;
    boolean dq;
    /**
     * Set when a spin request is sent; while set the gauge cannot be charged, until the final
     * creep ends.
     */
    boolean isMove5;
    // stop angle of each of the 10 slices
    private int[] runWhee$ = new int[]{239, 203, 167, 131, 95, 59, 23, 0, 311, 275};

    private int[] colorWheel = new int[]{0xF8F489, 0x92CF46, 0x07B343, 0x0AB5ED, 0x006BB3, 0xF8F489, 0x92CF46, 0x07B343, 0x0AB5ED, 0x006BB3};
    private int x = GameCanvas.wdith / 2 - 85;
    private int y = GameCanvas.hieght / 2 - 85;
    private int w = 170;
    private int h = 170;
    private int raduis = 85;
    int slowCounter = 0;
    int speed = 0;
    int distance = 0;
    private Vector list = new Vector();
    int spinMode = 1;
    private String name = null;
    private int lastRotation = 0;
    /**
     * release compares testSpeed against these and the constants 10000 and 100000 to pick spin
     * request types 0 to 3.
     */
    int firstPrice = 1000;
    int secondPrice = 1;
    /**
     * yKims, ykimhc and xKims rest at 250, 290 and 270; moveKim pushes them up to at most 260, 300
     * and 280, and update pulls them back by 2 per update.
     */
    private int yKims = 250;
    private int ykimhc = 290;
    private int xKims = 270;
    private FrameImage powerBar = DataRegistry.powerBar;
    public int testSpeed = 1000;
    MenuCommand okCommand = new MenuCommand(Strings.confirmLabel(), new ConfirmHandler());
    MenuCommand shopCommand = new MenuCommand(Strings.shopLabel(), new ShopMenuAction(this));
    MenuCommand exitCommand;

    static {
        try {
            wheelImage = Image.createImage("/vong.png");
            kimImage = Image.createImage("/kim.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Touch devices get no left OK command because touching the wheel area starts a spin; if the
     * wheel would reach under the command bar it moves to y 5.
     */
    public WheelScreen() {
        exitCommand = new MenuCommand(Strings.closeLabel(), new ReturnToMenuCommand());
        if (!GameCanvas.isTouch) {
            leftCommand = okCommand;
        }
        centerCommand = exitCommand;
        rightCommand = shopCommand;

        if (y + h > GameCanvas.hieght - BaseScreen.commandHeight) {
            y = 5;
        }
    }

    /**
     * Sends the spin request once the power gauge is released.
     */
    private void release() {
        // A request needs yKim above 20, i.e. at least five charging updates from 0 (25); with 20
        // or less dq is cleared and nothing is sent.
        if (dq == true) {
            dq = false;
            int i = testSpeed;
            if (yKim > 20) {
                if (i == firstPrice) {
                    GameController.getInstance().requestSpin((byte) 0, spinMode);
                    isMove5 = true;
                }
                if (testSpeed == secondPrice) {
                    isMove5 = true;
                    GameController.getInstance().requestSpin((byte) 1, spinMode);
                }
                if (testSpeed == 10000) {
                    isMove5 = true;
                    GameController.getInstance().requestSpin((byte) 2, spinMode);
                }
                if (testSpeed == 100000) {
                    isMove5 = true;
                    GameController.getInstance().requestSpin((byte) 3, spinMode);
                }
            }
        }
    }

    /**
     * Starts the wheel with the given rewards and the index of the winning slice.
     */
    public final void startSpin(Vector list, int flag) {
        if (this.list != null) {
            this.list.removeAllElements();
        }
        this.list = list;
        this.flag = flag;

        leftCommand = null;
        centerCommand = null;
        rightCommand = null;
        spin5 = true;
        angle = 0;
        speed = 0;
    }

    /**
     * Shows the summary of several spins at once.
     */
    public final void showResult(Vector list, int flag, int spin) {
        spin5 = false;
        spinning = false;
        end = false;
        angle = 0;
        counter = 0;
        slowCounter = 0;
        speed = 0;
        distance = 0;
        yKim = 0;
        if (this.list != null) {
            this.list.removeAllElements();
        }
        this.list = list;
        this.flag = flag;
        isMove5 = false;
        String dequays1 = "B\u1ea1n \u0111\u00e3 quay " + spin + " l\u1ea7n\n\n";
        for (int i = 0; i < list.size(); i++) {
            RewardDescription e1 = (RewardDescription) list.elementAt(i);
            if (e1.amount > 0) {
                dequays1 += e1.text + "\n";
            }
        }

        GameCanvas.field_1("K\u1ebft qu\u1ea3:" + dequays1, new WheelScreen$ResultAction(this));
    }

    @Override
    public final void open(BaseScreen menuScreen) {
        // lastScreen must be set here because update calls lastScreen.update() every frame.
        this.lastScreen = menuScreen;
        testSpeed = firstPrice;
        isMove5 = false;
        spin5 = false;
        spinning = false;
        end = false;
        angle = 0;
        counter = 0;
        slowCounter = 0;
        speed = 0;
        distance = 0;
        yKim = 0;
        if (this.list != null) {
            this.list.removeAllElements();
        }

        super.show();
    }

    @Override
    public final void updateKey() {
        super.updateKey();
        if (!GameCanvas.isTouch) {
            // Each key update while inputKey[5] or keyReleased[5] is set and no spin is pending
            // adds 5 to yKim, capped at 200.
            if (!isMove5 && (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5])) {
                dq = true;
                if ((yKim += 5) > 200) {
                    yKim = 200;
                }
            }
            // release runs only on an update where neither flag is set.
            if (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5]) {
                return;
            }
            release();
        }

        // tablet
        if (GameCanvas.isTouch) {
            // Touches count only above the command bar, so tapping commands does not charge the
            // gauge.
            if (!isMove5 && GameCanvas.onTouch && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.commandHeight)) {
                dq = true;
                if ((yKim += 5) > 200) {
                    yKim = 200;
                }
            }
            if (GameCanvas.onTouch) {
                return;
            }
            release();
        }
    }

    @Override
    public final void paint(Graphics g) {
        BackgroundDrawer.draw(g);

        int cx = x + raduis, cy = y + raduis;
        g.u(0x545454);
        g.k(x - 4, y - 4, w + 8, h + 8, 0, 360);

        for (int i = 0; i < 10; i++) {
            while (angle >= 360) {
                angle -= 360;
            }
            while (angle < 0) {
                angle += 360;
            }
            int angle1 = i * 36;
            // Horizontal offset of slice i's border at 68 pixels (radius 85 times 4/5) from the
            // center, shifted right 10 bits after the multiply.
            int xx = raduis * 4 / 5 * GameUtils.sin(angle + angle1) >> 10;

            g.u(colorWheel[i]);
            g.k(x, y, w, h, angle1 + angle, 36);

            g.drawRegion(wheelImage, 0, 0, 90, 90, 0, x - 5, y - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 2, x + 85, y - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 1, x - 5, y + 85, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 7, x + 85, y + 85, 0);

            // a slice border passes the needle
            if (spinning || end) {
                // The border counts as passing when it lies within runMove pixels left of the
                // center line: speed+1 below speed 10, otherwise 15.
                int runMove = 15;
                if (speed < 10) {
                    runMove = speed + 1;
                }
                if (xx <= 0 && (runMove + xx) >= 0) {
                    moveKim = true;
                }
            }
        }

        for (int i = 0; i < 10; i++) {
            while (angle >= 360) {
                angle -= 360;
            }
            while (angle < 0) {
                angle += 360;
            }
            int angle2 = angle + i * 36 + 18;

            int xx = raduis * 4 / 5 * GameUtils.sin(angle2) >> 10;
            // Cosine is negated because screen y grows downward; each label is placed mid-slice
            // (the extra 18 degrees) and raised by half a font height.
            int yy = -(raduis * 4 / 5 * GameUtils.cos(angle2)) >> 10;

            xx = cx + xx;
            yy = cy + yy - (Fonts.font.getHeight() / 2);

            if (list.size() != 0) {
                if (i < list.size()) {
                    RewardDescription ty = (RewardDescription) list.elementAt(i);
                    if (ty.type == 0) {
                        // Item icons are 16-pixel rows, row itemId+2, so item 0 starts at source y
                        // 32.
                        g.drawRegion(DataRegistry.itemIcons, 0, (ty.itemId + 2) << 4, 16, 16, 0, xx, yy, 3);
                        Fonts.font.drawString(g, String.valueOf(ty.amount), xx, yy + 10, 3);
                    }
                    if (ty.type == 1) {
                        Fonts.font.drawString(g, ty.amount + Strings.moneyUnit(), xx, yy, 3);
                    }
                    if (ty.type == 2) {
                        Fonts.font.drawString(g, ty.amount + "XP", xx, yy, 3);
                    }
                }
            }
        }

        int red = 0xFD7418;
        g.u(red);

        int xn = x + raduis - (raduis / 4), yn = y + raduis - (raduis / 4), n = raduis * 2 / 4;
        g.k(xn, yn, n, n, 0, 360);

        g.drawImage(kimImage, cx, cy, 3);

        if (GameCanvas.hieght >= 200) {
            Fonts.font.drawString(g, TerrainMidlet.myInfo.money + " "
                    + Strings.moneyUnit(), 5, GameCanvas.hieght - BaseScreen.commandHeight - 40, 0);
            Fonts.font.drawString(g, TerrainMidlet.myInfo.gold + " "
                    + Strings.goldUnit(), 5, GameCanvas.hieght - BaseScreen.commandHeight - 20, 0);
        }

        // power gauge position
        int x1;
        int y1;
        // Narrow screens (under 320) center the gauge horizontally, near the top if taller than
        // 220; wider screens put it at x 35.
        if (GameCanvas.wdith < 320) {
            x1 = GameCanvas.wdith / 2;
            y1 = GameCanvas.hieght > 220 ? 10 : (GameCanvas.hieght / 2) - 30;
        } else {
            x1 = 35;
            y1 = GameCanvas.hieght / 2 - 30;
        }

        powerBar.drawFrame(3, x1, y1, 0, 3, g);
        // yKim*54/200 maps the gauge range onto 0..54 pixels; yKim 100 gives 27.
        g.t(x1 - 27, y1 - 10, yKim * 54 / 200, 80);
        powerBar.drawFrame(2, x1, y1, 0, 3, g);
        g.t(0, 0, 1000, 1000);

        super.paint(g);
    }

    @Override
    public final void update() {
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        // After startSpin the spin begins on the 10th update; counter then restarts at 0 for the
        // creep.
        if (spin5 && ++counter == 10) {
            spinning = true;
            spin5 = false;
            counter = 0;
            int i = flag;
            // The window spans 26 degrees past the slice's stop angle, or 13 for slice 7, whose
            // stop angle is 0.
            targetMax = (targetMin = Math.abs(runWhee$[i])) + (i == 7 ? 13 : 26);
            GameUtils.randomRange(15, 18);
        }
        if (spinning) {
            // speed rises by 2 per update, 2, 4, ..., 28, then 30 clamped to 29, so full speed
            // comes after 15 updates.
            if (speed != 29) {
                angle += speed;
                speed += 2;
                while (angle >= 360) {
                    angle -= 360;
                }
                if (speed >= 29) {
                    speed = 29;
                }
            } else if ((yKim -= 2) > 0) {
                // Cruise at 29 degrees per update while yKim, drained 2 each update, stays
                // positive; a full gauge of 200 gives 99 cruise updates.
                angle += 29;
                while (angle >= 360) {
                    angle -= 360;
                }
            } else if ((angle < targetMin || angle > targetMax)
                    && (flag != 7 || (angle < targetMin || angle > targetMax) && (angle < 347 || angle > 360))) {
                // keep turning until the winning slice is in reach
                angle += 29;
                // For slice 7 the window wraps around 0, also accepting 347..359; since 29 and 360
                // share no factor, steps of 29 eventually reach every angle and so the window.
                while (angle >= 360) {
                    angle -= 360;
                }
            } else {
                // Deceleration restarts from speed 29 and a travel count of 0, and the gauge is
                // emptied.
                speed = 29;
                distance = 0;
                spinning = false;
                end = true;
                yKim = 0;
            }
        }
        if (end) {
            // With slowCounter at 0 as after open, speed steps down 29..23 for 15 updates each
            // (2730 degrees), then six updates at 22 pass 2850, for 2862 degrees.
            int i = distance;
            if (i < 2850) {
                distance = i + speed;
                angle += speed;
                while (angle >= 360) {
                    angle -= 360;
                }
                if (++slowCounter == 15) {
                    slowCounter = 0;
                    if (--speed < 1) {
                        speed = 1;
                    }
                }
            } else {
                // Creep: one degree every 2 game ticks for the first 15 steps, then every 4, for
                // 30 degrees in all.
                byte step = (byte) (counter >= 15 ? 4 : 2);
                if (GameCanvas.gameTick % step == 0) {
                    counter++;
                    angle += 1;
                    while (angle >= 360) {
                        angle -= 360;
                    }
                }
                // After 30 steps the commands return and the winning slice's text is shown; notify
                // wakes one thread waiting on SyncPoint.lock.
                if (counter == 30) {
                    counter = 0;
                    distance = 0;
                    speed = 0;
                    end = false;
                    isMove5 = false;
                    leftCommand = okCommand;
                    centerCommand = exitCommand;
                    rightCommand = shopCommand;
                    GameCanvas.field_1(((RewardDescription) list.elementAt(flag)).text, new RewardDialogAction(this));
                    synchronized (SyncPoint.lock) {
                        SyncPoint.lock.notify();
                    }
                }
            }
        }
        if (moveKim) {
            moveKim = false;
            if (distance < 2850) {
                int i = speed + 1;
                if (i < 3) {
                    i = 3;
                }
                if ((yKims += i) > 260) {
                    yKims = 260;
                }
                if ((ykimhc += i) >= 300) {
                    ykimhc = 300;
                }
                if ((xKims += i) >= 280) {
                    xKims = 280;
                }
            }
        }
        // Cruising and seeking drive yKim below 0, so it is clamped back into 0..200 every update.
        if (yKim < 0) {
            yKim = 0;
        }
        if (yKim > 200) {
            yKim = 200;
        }
        if (yKims != 250) {
            yKims -= 2;
        }
        if (yKims < 250) {
            yKims = 250;
        }
        if (ykimhc != 290) {
            ykimhc -= 2;
        }
        if (ykimhc < 290) {
            ykimhc = 290;
        }
        if (xKims != 270) {
            xKims -= 2;
        }
        if (xKims < 270) {
            xKims = 270;
        }
        lastScreen.update();
    }
}
