/*
 * Runs a prize wheel. The player charges power by holding key 5 or touching the screen, and the
 * release sends a spin request for the current bet and locks input. setResults then clears the
 * commands and arms the start. tick speeds the wheel up, holds full speed while power drains and
 * keeps turning until the angle falls in the winning result's window, then slows down over a fixed
 * distance, shows the prize and notifies GameLock.monitor. paint draws ten sectors, labels and the
 * power bar, and raises tickFlag as sector edges pass, which tick turns into banner bumps.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen
extends BaseScreen {
    public static WheelScreen instance;
    /**
     * Rim image drawn at the four corners of the wheel, and a center image drawn on the hub.
     */
    private static Image vongImage;
    private static Image kimImage;
    int angle;
    int tickCounter;
    /**
     * Index of the winning entry in results, which also picks its stop window from sectorAngles.
     */
    private int resultIndex;
    boolean startPending;
    boolean spinning;
    boolean settling;
    private boolean tickFlag;
    int power;
    /**
     * The stop window used after full speed, taken from sectorAngles when the spin starts.
     */
    private int minAngle;
    private int maxAngle;
    boolean pressed;
    boolean locked;
    /**
     * Start angle of each result's stop window, indexed by result; index 7 starts at 0 and has a
     * narrower window.
     */
    private int[] sectorAngles = new int[]{239, 203, 167, 131, 95, 59, 23, 0, 311, 275};
    /**
     * One colour per sector; the five colours repeat, so sectors 180 degrees apart match.
     */
    private int[] sectorColors = new int[]{16315529, 9621318, 504643, 701933, 27571, 16315529, 9621318, 504643, 701933, 27571};
    /**
     * Top-left corner of the 170-pixel wheel, centered on screen; the constructor may move it up.
     */
    private int wheelX = GameCanvas.wdith / 2 - 85;
    private int wheelY = GameCanvas.hieght / 2 - 85;
    private int diameter = 170;
    private int height = 170;
    private int radius = 85;
    /**
     * ticks counts frames at the current settling speed, speed is degrees per tick, and elapsed is
     * the degrees covered while settling.
     */
    int ticks = 0;
    int speed = 0;
    int elapsed = 0;
    private Vector results = new Vector();
    int playerId = 1;
    private String lastText = null;
    private int pendingBet = 0;
    /**
     * betOne and betTwo are the bets for spin types 0 and 1; bets of 10000 and 100000 map to types
     * 2 and 3 in submitBet.
     */
    int betOne = 1000;
    int betTwo = 1;
    /**
     * The banner values rest at 250, 290 and 270. Edge crossings push them up and tick decays them
     * by 2.
     */
    private int bannerX = 250;
    private int bannerY = 290;
    private int bannerZ = 270;
    private RotatedImageSet wheelFont = GameScene.powerBarSprites;
    /**
     * Starts at betOne and is reset to it by enter.
     */
    public int betAmount = 1000;
    MenuItem firstPrize = new MenuItem(Strings.choiceLabel(), new ChoiceAction());
    MenuItem secondPrize = new MenuItem(Strings.spinOptionsLabel(), new SpinOptionsAction(this));
    MenuItem thirdPrize;

    /**
     * Only keyboard devices get the left command; touch devices charge by touching the screen.
     */
    public WheelScreen() {
        this.thirdPrize = new MenuItem(Strings.returnLabel(), new ReturnToMenuAction());
        if (!GameCanvas.isTouch) {
            leftCommand = this.firstPrize;
        }
        this.centerCommand = this.thirdPrize;
        rightCommand = this.secondPrize;
        // If the wheel would reach under the command bar, it is pinned 5 pixels from the top.
        if (this.wheelY + this.diameter > GameCanvas.hieght - commandBarHeight) {
            this.wheelY = 5;
        }
    }

    /**
     * Sends a spin only when pressed is set and power is above 20. The bet picks the spin type and
     * locks input until the wheel stops; a bet matching none of the four amounts sends nothing.
     * Power at 20 or below is kept, so the next charge continues from it.
     */
    private void submitBet() {
        if (this.pressed) {
            this.pressed = false;
            int bet = this.betAmount;
            if (this.power > 20) {
                if (bet == this.betOne) {
                    GameProgress.getInstance().spin((byte)0, this.playerId);
                    this.locked = true;
                }
                if (this.betAmount == this.betTwo) {
                    this.locked = true;
                    GameProgress.getInstance().spin((byte)1, this.playerId);
                }
                if (this.betAmount == 10000) {
                    this.locked = true;
                    GameProgress.getInstance().spin((byte)2, this.playerId);
                }
                if (this.betAmount == 100000) {
                    this.locked = true;
                    GameProgress.getInstance().spin((byte)3, this.playerId);
                }
            }
        }
    }

    /**
     * Takes the spin results: it replaces the list, hides all commands and arms startPending, so
     * tick starts the spin 10 ticks later. Angle, speed and ticks restart at 0, but power is kept
     * and sets how long full speed lasts.
     */
    public final void setResults(Vector newResults, int index) {
        if (this.results != null) {
            this.results.removeAllElements();
        }
        this.results = newResults;
        this.resultIndex = index;
        leftCommand = null;
        this.centerCommand = null;
        rightCommand = null;
        this.startPending = true;
        this.angle = 0;
        this.speed = 0;
        this.ticks = 0;
    }

    /**
     * Resets the wheel to rest and unlocks it without animating. It then lists every result whose
     * amount is above 0 under a header that carries the turn count, shown with
     * WheelScreen$ResultAction.
     */
    public final void showResults(Vector newResults, int index, int turns) {
        this.startPending = false;
        this.spinning = false;
        this.settling = false;
        this.angle = 0;
        this.tickCounter = 0;
        this.ticks = 0;
        this.speed = 0;
        this.elapsed = 0;
        this.power = 0;
        if (this.results != null) {
            this.results.removeAllElements();
        }
        this.results = newResults;
        this.resultIndex = index;
        this.locked = false;
        String message = "B\u1ea1n \u0111\u00e3 quay " + turns + " l\u1ea7n\n\n";
        for (int idx = 0; idx < newResults.size(); ++idx) {
            ItemDescription item = (ItemDescription)newResults.elementAt(idx);
            if (item.amount <= 0) continue;
            message = message + item.description + "\n";
        }
        GameCanvas.showMessage("K\u1ebft qu\u1ea3:" + message, new WheelScreen$ResultAction(this));
    }

    /**
     * Clears all spin state and unlocks input, and keeps screen so tick can keep ticking it.
     */
    @Override
    public final void enter(BaseScreen screen) {
        previousScreen = screen;
        this.betAmount = this.betOne;
        this.locked = false;
        this.startPending = false;
        this.spinning = false;
        this.settling = false;
        this.angle = 0;
        this.tickCounter = 0;
        this.ticks = 0;
        this.speed = 0;
        this.elapsed = 0;
        this.power = 0;
        if (this.results != null) {
            this.results.removeAllElements();
        }
        super.onEnter();
    }

    /**
     * Each charging call adds 5 power, capped at 200, so a full charge takes 40 calls.
     */
    @Override
    public final void handleInput() {
        super.handleInput();
        if (!GameCanvas.isTouch) {
            // A release frame still counts as charging; the submit happens on the first call with
            // neither flag set.
            if (!this.locked && (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5])) {
                this.pressed = true;
                this.power += 5;
                if (this.power > 200) {
                    this.power = 200;
                }
            }
            if (!GameCanvas.inputKey[5] && !GameCanvas.keyReleased[5]) {
                this.submitBet();
            }
        }
        if (GameCanvas.isTouch) {
            // Only touches above the command bar charge, which leaves the command buttons usable.
            if (!this.locked && GameCanvas.onTouch && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - commandBarHeight)) {
                this.pressed = true;
                this.power += 5;
                if (this.power > 200) {
                    this.power = 200;
                }
            }
            // Lifting the finger submits, and submitBet ignores it unless a charge set pressed.
            if (!GameCanvas.onTouch) {
                this.submitBet();
            }
        }
    }

    /**
     * Draws the wheel, its labels, the hub and the power bar, and raises tickFlag for tick while
     * the wheel moves.
     */
    @Override
    public final void paint(Graphics g) {
        BackgroundDrawer.draw(g);
        g.setColor(5526612);
        // A dark ring 4 pixels wider than the wheel on each side.
        g.fillArc(this.wheelX - 4, this.wheelY - 4, this.diameter + 8, this.height + 8, 0, 360);
        int centerX = this.wheelX + this.diameter / 2;
        int centerY = this.wheelY + this.diameter / 2;
        int sector = 0;
        while (sector < 10) {
            int offset;
            int x;
            while (this.angle >= 360) {
                this.angle -= 360;
            }
            while (this.angle < 0) {
                this.angle += 360;
            }
            // x of this sector's start edge at radius 68 (85*4/5); the cosine product is shifted
            // right by 10 bits.
            x = MathUtil.cos(this.angle + (offset = 36 * sector)) * (this.radius * 4 / 5) >> 10;
            g.setColor(this.sectorColors[sector]);
            // Each sector spans 36 degrees from its offset plus the wheel rotation, so ten sectors
            // cover 360.
            g.fillArc(this.wheelX, this.wheelY, this.diameter, this.height, offset + this.angle, 36);
            // One 90-pixel region is drawn at each corner with a different transform.
            g.drawRegion(vongImage, 0, 0, 90, 90, 0, this.wheelX - 5, this.wheelY - 5, 0);
            g.drawRegion(vongImage, 0, 0, 90, 90, 2, this.wheelX + 85, this.wheelY - 5, 0);
            g.drawRegion(vongImage, 0, 0, 90, 90, 1, this.wheelX - 5, this.wheelY + 85, 0);
            g.drawRegion(vongImage, 0, 0, 90, 90, 7, this.wheelX + 85, this.wheelY + 85, 0);
            // An edge whose x lies between -n and 0 counts as crossing. The band widens with
            // speed: speed 4 gives a width of 5, and 10 or more gives 15.
            if (this.spinning || this.settling) {
                int n = this.speed < 10 ? this.speed + 1 : 15;
                if (!(x > 0 || x + n < 0)) {
                    this.tickFlag = true;
                }
            }
            ++sector;
        }
        int i = 0;
        while (i < 10) {
            int offset;
            while (this.angle >= 360) {
                this.angle -= 360;
            }
            while (this.angle < 0) {
                this.angle += 360;
            }
            // Labels sit mid-sector, at offset plus 18 degrees, on the same radius; y is negated
            // because screen y grows downward.
            int x = MathUtil.cos(this.angle + (offset = 36 * i) + 18) * (this.radius * 4 / 5) >> 10;
            int y = -(MathUtil.sin(this.angle + offset + 18) * (this.radius * 4 / 5)) >> 10;
            int drawX = this.wheelX + this.diameter / 2 + x;
            int drawY = this.wheelY + this.diameter / 2 + y - Fonts.normal.getHeight() / 2;
            // Only sectors that have a matching result get a label.
            if (this.results.size() != 0 && i < this.results.size()) {
                ItemDescription item = (ItemDescription)this.results.elementAt(i);
                if (item.type == 0) {
                    // Type 0 draws a 16-pixel icon from row itemId+2 of the sheet, with the amount
                    // below it; for example, itemId 1 reads at y 48.
                    g.drawRegion(GameScene.itemIcon, 0, item.itemId + 2 << 4, 16, 16, 0, drawX, drawY, 3);
                    Fonts.normal.drawString(g, String.valueOf(item.amount), drawX, drawY + 10, 3);
                }
                if (item.type == 1) {
                    Fonts.normal.drawString(g, item.amount + Strings.moneyUnit(), drawX, drawY, 3);
                }
                if (item.type == 2) {
                    Fonts.normal.drawString(g, item.amount + "XP", drawX, drawY, 3);
                }
            }
            ++i;
        }
        g.setColor(16610328);
        // Hub disc of diameter 42 (85*2/4) centered on the wheel: wheelX+85-21 puts its left edge
        // 21 pixels left of center.
        g.fillArc(this.wheelX + this.radius - this.radius / 4, this.wheelY + this.radius - this.radius / 4, this.radius * 2 / 4, this.radius * 2 / 4, 0, 360);
        g.drawImage(kimImage, centerX, centerY, 3);
        // Balances are drawn only on screens at least 200 pixels tall.
        if (GameCanvas.hieght >= 200) {
            Fonts.normal.drawString(g, TerrainMidlet.myInfo.money + " " + Strings.moneyUnit(), 5, GameCanvas.hieght - commandBarHeight - 40, 0);
            Fonts.normal.drawString(g, TerrainMidlet.myInfo.gold + " " + Strings.goldUnit(), 5, GameCanvas.hieght - commandBarHeight - 20, 0);
        }
        int panelX = GameCanvas.wdith / 2;
        // The bar is centered at y 10 on screens taller than 220, otherwise near mid-height.
        // Screens 320 wide or more move it to x 35 at mid-height.
        int panelY = GameCanvas.hieght > 220 ? 10 : GameCanvas.hieght / 2 - 30;
        if (GameCanvas.wdith >= 320) {
            panelX = 35;
            panelY = GameCanvas.hieght / 2 - 30;
        }
        this.wheelFont.draw(3, panelX, panelY, 0, 3, g);
        // The filled bar is clipped to power*54/200 pixels wide; for example, power 100 shows 27
        // pixels.
        g.setClip(panelX - 27, panelY - 10, this.power * 54 / 200, 80);
        this.wheelFont.draw(2, panelX, panelY, 0, 3, g);
        // Resets the clip to a 1000-pixel square so later drawing isn't cut.
        g.setClip(0, 0, 1000, 1000);
        super.paint(g);
    }

    /**
     * Steps the spin through its phases: startPending waits 10 ticks, spinning speeds up and holds
     * full speed, and settling slows down and then creeps to a stop.
     */
    @Override
    public final void tick() {
        int n;
        while (this.angle >= 360) {
            this.angle -= 360;
        }
        while (this.angle < 0) {
            this.angle += 360;
        }
        // tickCounter counts the 10-tick delay and is zeroed so the final creep can reuse it.
        if (this.startPending) {
            ++this.tickCounter;
            if (this.tickCounter == 10) {
                this.spinning = true;
                this.startPending = false;
                this.tickCounter = 0;
                n = this.resultIndex;
                this.minAngle = Math.abs(this.sectorAngles[n]);
                // The window is 26 degrees wide, or 13 for index 7.
                this.maxAngle = this.minAngle + (n == 7 ? 13 : 26);
                MathUtil.randomRange(15, 18);
            }
        }
        if (this.spinning) {
            // Speed rises by 2 per tick (0, 2, ..., 28, then 30), and is capped at 29, the
            // full-speed value tested above.
            if (this.speed != 29) {
                this.angle += this.speed;
                this.speed += 2;
                while (this.angle >= 360) {
                    this.angle -= 360;
                }
                if (this.speed > 29) {
                    this.speed = 29;
                }
            } else {
                // At full speed power drains by 2 per tick; for example, a full 200 gives 100
                // ticks of 29 degrees.
                this.power -= 2;
                if (this.power > 0) {
                    this.angle += 29;
                    while (this.angle >= 360) {
                        this.angle -= 360;
                    }
                } else {
                    // Once power is spent, valid means the angle is outside the stop window, so
                    // the wheel turns another 29 degrees.
                    n = this.angle;
                    boolean valid = n < this.minAngle || n > this.maxAngle;
                    // For index 7, angles from 347 to 360 also stop the wheel.
                    if (this.resultIndex == 7 && (n >= this.minAngle && n <= this.maxAngle || n >= 347 && n <= 360)) {
                        valid = false;
                    }
                    if (valid) {
                        this.angle += 29;
                        while (this.angle >= 360) {
                            this.angle -= 360;
                        }
                    } else {
                        // Settling starts at speed 29 with elapsed 0, and its first step runs in
                        // this same tick.
                        this.speed = 29;
                        this.elapsed = 0;
                        this.spinning = false;
                        this.settling = true;
                        this.power = 0;
                    }
                }
            }
        }
        if (this.settling) {
            // Settling moves 15 ticks at each speed from 29 down. Speeds 29 to 23 cover 2730
            // degrees and six ticks at 22 reach 2862; adding the 30-degree creep gives 2892, which
            // is 12 degrees past eight full turns.
            if (this.elapsed < 2850) {
                this.elapsed += this.speed;
                this.angle += this.speed;
                while (this.angle >= 360) {
                    this.angle -= 360;
                }
                ++this.ticks;
                if (this.ticks == 15) {
                    this.ticks = 0;
                    --this.speed;
                    if (this.speed < 1) {
                        this.speed = 1;
                    }
                }
            } else {
                // The final creep moves one degree every 2 game ticks for the first 15 steps, then
                // every 4.
                n = (byte)(this.tickCounter < 15 ? 2 : 4);
                if (GameCanvas.gameTick % n == 0) {
                    ++this.tickCounter;
                    ++this.angle;
                    while (this.angle >= 360) {
                        this.angle -= 360;
                    }
                }
                // After 30 steps the wheel stops, the commands return, the winning description is
                // shown and one thread waiting on GameLock.monitor is woken.
                if (this.tickCounter == 30) {
                    this.tickCounter = 0;
                    this.elapsed = 0;
                    this.speed = 0;
                    this.settling = false;
                    this.locked = false;
                    leftCommand = this.firstPrize;
                    this.centerCommand = this.thirdPrize;
                    rightCommand = this.secondPrize;
                    GameCanvas.showMessage(((ItemDescription)this.results.elementAt(this.resultIndex)).description, new PrizeClosedAction(this));
                    synchronized (GameLock.monitor) {
                        GameLock.monitor.notify();
                    }
                }
            }
        }
        // Bumps happen while spinning and settling but not during the creep, because elapsed is
        // 2850 or more by then.
        if (this.tickFlag) {
            this.tickFlag = false;
            if (this.elapsed < 2850) {
                // Each bump is speed+1 but at least 3, so speed 29 adds 30, with caps of 260, 300
                // and 280.
                n = this.speed + 1 < 3 ? 3 : this.speed + 1;
                this.bannerX += n;
                if (this.bannerX > 260) {
                    this.bannerX = 260;
                }
                this.bannerY += n;
                if (this.bannerY >= 300) {
                    this.bannerY = 300;
                }
                this.bannerZ += n;
                if (this.bannerZ >= 280) {
                    this.bannerZ = 280;
                }
            }
        }
        if (this.power < 0) {
            this.power = 0;
        }
        if (this.power > 200) {
            this.power = 200;
        }
        // Each tick the banners decay by 2 toward their resting values and are clamped there.
        if (this.bannerX != 250) {
            this.bannerX -= 2;
        }
        if (this.bannerX < 250) {
            this.bannerX = 250;
        }
        if (this.bannerY != 290) {
            this.bannerY -= 2;
        }
        if (this.bannerY < 290) {
            this.bannerY = 290;
        }
        if (this.bannerZ != 270) {
            this.bannerZ -= 2;
        }
        if (this.bannerZ < 270) {
            this.bannerZ = 270;
        }
        // Ticks the screen that was active before, so it keeps running beneath the wheel.
        previousScreen.tick();
    }

    static {
        // Both images are loaded once, when the class is initialized.
        try {
            vongImage = Image.createImage("/vong.png");
            kimImage = Image.createImage("/kim.png");
        }
        catch (Exception exception) {
            // images stay null when they cannot be loaded
        }
    }
}
