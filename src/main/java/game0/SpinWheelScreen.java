/*
 * Runs a lucky-wheel screen: holding key 5, or touching above the command bar, charges power, and
 * releasing sends a spin request whose type follows the current bet. armSpin stores a reward list
 * and target sector and starts the pending phase. tick then moves angle through pending, spinning
 * and landed until the wheel settles, shows the target reward, restores the commands and notifies
 * Sync.lock. paint draws ten 36-degree sectors turned by angle, their reward labels and the power
 * bar, and sets hitFlag for tick when a sector boundary passes the vertical. showResult resets the
 * wheel and lists a multi-spin purchase's rewards in one dialog.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Szerencsekerék képernyő
 */
public final class SpinWheelScreen extends BaseScreen {
    /**
     * The spin runs through three phases: pending, then spinning, then landed. Spinning
     * accelerates and then cruises while power lasts; landed slows the wheel and settles it.
     * tick() clears each flag as the next phase starts.
     */
    public static SpinWheelScreen instance;
    /**
     * Wheel rotation in degrees; the wrap loops in tick and paint keep it within 0..359 before it
     * is used.
     */
    int angle;
    /**
     * Counts ticks twice: up to 10 in the pending phase, then up to 30 settle steps at the end of
     * the landed phase.
     */
    int tickCounter;
    /**
     * A kijelölt szektor indexe.
     */
    private int targetIndex;
    boolean pending;
    boolean spinning;
    boolean landed;
    /**
     * How many spins were last bought at once (1 to 100, from the purchase menu).
     */
    int spinCount;
    /**
     * Igazra változik, ha pörgés közben egy szektorhatár áthalad a mutatón.
     */
    private boolean hitFlag;
    /**
     * Pörgetés ereje 0-tól 200-ig.
     */
    int power;
    /**
     * A kijelölt szektor kezdőszöge.
     */
    private int targetStart;
    /**
     * A kijelölt szektor végszöge.
     */
    private int targetEnd;
    /**
     * Set by any charging frame; sendBet acts only while it is set and clears it first.
     */
    boolean chargeHeld;
    /**
     * Ha igaz, a kérés már elküldve, újabb töltés nem lehetséges.
     */
    boolean locked;
    /**
     * Szektorok szögei
     */
    private int[] sectorAngles;
    /**
     * Szektorok színe
     */
    private int[] sectorColors;
    /**
     * A pörgetett kerék képernyőn való elhelyezésének X koordinátája.
     */
    private int wheelX;
    /**
     * A pörgetett kerék képernyőn való elhelyezésének Y koordinátája.
     */
    private int wheelY;
    /**
     * A pörgetett kerék képernyőn való elhelyezésének szélessége.
     */
    private int wheelSize;
    /**
     * A pörgetett kerék képernyőn való elhelyezésének magassága.
     */
    private int wheelHeight;
    /**
     * Wheel radius in pixels; paint places labels and boundary checks at four fifths of it (68 for
     * 85), and centres the hub assuming it equals half of wheelSize.
     */
    private int radius;
    /**
     * Corner quarter of the wheel frame, drawn four times with mirror transforms; both images load
     * once in the static initializer.
     */
    private static Image wheelImage;
    private static Image centerImage;
    /**
     * Frame számláló 0-tól 14-ig ismétlődik.
     */
    int frameCounter = 0;
    /**
     * Pörgetés gyorsasága.
     */
    int speed = 0;
    /**
     * Megtett táv a lassulás alatt.
     */
    int distance = 0;
    /**
     * A szerver felé küldött szorzó, kezdetben 1.
     */
    int multiplier = 1;
    private String message = null;
    private int spare;
    /**
     * Tétösszegek, ezek alapján dől el a kérés típusa.
     */
    int lowStake = 1000;
    /**
     * Bet value that sendBet maps to request type 1, next to lowStake for type 0.
     */
    int unitStake = 1;
    /**
     * Reward notes, one per sector in index order: paint labels sector a with element a, and tick
     * shows element targetIndex after settling.
     */
    private Vector items;
    /**
     * Rest value 250; a hit raises it by the step up to 260, and tick lowers it by 2 per tick back
     * to rest. offsetB and offsetC work the same way with 290/300 and 270/280.
     */
    private int offsetA;
    private int offsetB;
    private int offsetC;
    /**
     * Power bar tiles shared with the game screen: frame 3 is drawn whole and frame 2 is clipped
     * to the charged width.
     */
    private TiledImage background;
    /**
     * Current stake; show resets it to lowStake, and sendBet compares it with the four known
     * stakes.
     */
    public int bet;
    MenuItem2 selectCommand;
    MenuItem2 purchaseCommand;
    MenuItem2 backCommand;
    public SpinWheelScreen() {
        // These are the start angles in degrees of each sector's landing window, checked against
        // angle in tick(). Entry 7 is 0, and its window is extended to 347..360 there.
        sectorAngles = new int[]{239, 203, 167, 131, 95, 59, 23, 0, 311, 275};
        // RGB colors per sector; five colors repeat, so opposite sectors share a color.
        sectorColors = new int[]{16315529, 9621318, 504643, 701933, 27571, 16315529, 9621318, 504643, 701933, 27571};
        // Centres the 170-pixel wheel: a 240x320 screen gives wheelX 35 and wheelY 75.
        wheelX = GameCanvas.screenWidth / 2 - 85;
        wheelY = GameCanvas.screenHeight / 2 - 85;
        wheelSize = 170;
        wheelHeight = 170;
        spare = 0;
        items = new Vector();
        offsetA = 250;
        offsetB = 290;
        offsetC = 270;
        background = GameScreen.powerBar;
        bet = 1000;
        selectCommand = new MenuItem2(Strings.selectText(), new SelectAction());
        purchaseCommand = new MenuItem2(Strings.purchaseText(), new PurchaseMenuAction(this));
        backCommand = new MenuItem2(Strings.backText(), new GoBackAction());
        radius = 85;
        // Touch screens get no left select command; there charging comes from touches in update.
        if (!GameCanvas.isTouch) {
            leftCommand = selectCommand;
        }
        centerCommand = backCommand;
        rightCommand = purchaseCommand;
        // When the wheel would reach into the bottom command bar, it moves to the top at y 5.
        if (wheelY + wheelSize > GameCanvas.screenHeight - barHeight) {
            wheelY = 5;
        }
    }

    /**
     * Elengedéskor elküldi a pörgetési kérést a szervernek.
     */
    private void sendBet() {
        // Clearing chargeHeld first means one release sends at most one request. Power must exceed
        // 20, so at least five charge steps of 5. Bets other than the four listed send nothing and
        // leave locked false.
        if (chargeHeld) {
            chargeHeld = false;
            if (power > 20) {
                if (bet == lowStake) {
                    ChatManager.getInstance().requestSpin((byte) 0, multiplier);
                    locked = true;
                }
                if (bet == unitStake) {
                    locked = true;
                    ChatManager.getInstance().requestSpin((byte) 1, multiplier);
                }
                if (bet == 10000) {
                    locked = true;
                    ChatManager.getInstance().requestSpin((byte) 2, multiplier);
                }
                if (bet == 100000) {
                    locked = true;
                    ChatManager.getInstance().requestSpin((byte) 3, multiplier);
                }
            }
        }
    }

    /**
     * Indítja a pörgést egy bizonyos szektorral, az adatai a vectorban találhatóak.
     */
    public final void armSpin(Vector items, int selected) {
        if (this.items != null) {
            this.items.removeAllElements();
        }
        this.items = items;
        targetIndex = selected;
        // The soft commands stay hidden for the whole spin. tick() restores them when the settle
        // phase ends.
        leftCommand = null;
        centerCommand = null;
        rightCommand = null;
        // angle and speed restart at 0 for the countdown, while power from the charge is kept to
        // drive the cruise phase.
        pending = true;
        angle = 0;
        speed = 0;
        frameCounter = 0;
    }

    /**
     * Alaphelyzetbe állítja a kereket és megjeleníti a pörgetések eredményét.
     */

    public final void showResult(Vector items, int selected, int rounds) {
        // Clears every phase flag, counter and power so no animation runs, and unlocks charging
        // before the dialog appears.
        pending = false;
        spinning = false;
        landed = false;
        angle = 0;
        tickCounter = 0;
        frameCounter = 0;
        speed = 0;
        distance = 0;
        power = 0;
        if (this.items != null) {
            this.items.removeAllElements();
        }
        this.items = items;
        targetIndex = selected;
        locked = false;
        // The message starts with the rounds count, and only rewards with a positive count add a
        // line: counts 2, 0 and 5 add two lines.
        String message = "Bạn đã quay " + rounds + " lần\n\n";

        for (int i = 0; i < items.size(); i++) {
            RewardNote reward = (RewardNote) items.elementAt(i);
            if (reward.count > 0) {
                message += reward.text + "\n";
            }
        }

        GameCanvas.showOkDialog("Kết quả:" + message, new ResultAction(this));
    }

    @Override
    public final void show(BaseScreen source) {
        // Each opening resets to the low stake and a still, unlocked wheel; the source becomes
        // parent, which tick keeps ticking.
        parent = source;
        bet = lowStake;
        locked = false;
        pending = false;
        spinning = false;
        landed = false;
        angle = 0;
        tickCounter = 0;
        frameCounter = 0;
        speed = 0;
        distance = 0;
        power = 0;
        if (this.items != null) {
            this.items.removeAllElements();
        }
        super.show();
    }

    @Override
    public final void update() {
        super.update();
        if (!GameCanvas.isTouch) {
            // Each frame with key 5 pressed or held adds 5 power, capped at 200, so a full charge
            // takes 40 frames; locked blocks charging while a request is out.
            if (!locked && (GameCanvas.inputKey[5] || GameCanvas.keysHeld[5])) {
                chargeHeld = true;
                power += 5;
                if (power > 200) {
                    power = 200;
                }
            }
            // This runs on every frame where key 5 is idle. sendBet only acts after a charge
            // (chargeHeld).
            if (!GameCanvas.inputKey[5] && !GameCanvas.keysHeld[5]) {
                sendBet();
            }
        }
        if (GameCanvas.isTouch) {
            // Any touch above the command bar charges the same way, and lifting the touch calls
            // sendBet.
            if (!locked && GameCanvas.onTouch && GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - barHeight)) {
                chargeHeld = true;
                power += 5;
                if (power > 200) {
                    power = 200;
                }
            }
            if (!GameCanvas.onTouch) {
                sendBet();
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        g.setColor(5526612);
        // A dark disc 4 pixels larger on each side shows as a ring around the wheel.
        g.fillArc(wheelX - 4, wheelY - 4, wheelSize + 8, wheelHeight + 8, 0, 360);
        int cx = wheelX + (wheelSize / 2);
        int cy = wheelY + (wheelSize / 2);
        // Sector cell spans 36 degrees from angle + cell*36, measured counter-clockwise from 3
        // o'clock as fillArc does.
        for (int cell = 0; cell < 10; ++cell) {
            while (angle >= 360) {
                angle = angle - 360;
            }
            while (angle < 0) {
                angle = angle + 360;
            }
            int endAngle = angle + cell * 36;
            // The product is shifted right by 10, so cos is treated as scaled by 1024; the result
            // is the boundary's horizontal offset at four fifths of the radius.
            int boundaryX = (radius * 4) / 5 * GameUtil.cos(endAngle);
            boundaryX >>= 10;
            g.setColor(sectorColors[cell]);
            g.fillArc(wheelX, wheelY, wheelSize, wheelHeight, cell * 36 + angle, 36);
            // The same 90x90 corner image is drawn with transforms 0, 2, 1 and 7 to fill the four
            // corners of the frame.
            g.drawRegion(wheelImage, 0, 0, 90, 90, 0, wheelX - 5, wheelY - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 2, wheelX + 85, wheelY - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 1, wheelX - 5, wheelY + 85, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 7, wheelX + 85, wheelY + 85, 0);
            if (spinning || landed) {
                int step = speed < 10 ? speed + 1 : 15;
                // A boundary whose offset lies in -step..0 counts as passing the vertical; at
                // speed 4 step is 5, so offsets -5 to 0 set hitFlag.
                if (boundaryX <= 0
                        && boundaryX + step >= 0) {
                    hitFlag = true;
                }
            }
        }

        for (int a = 0; a < 10; ++a) {
            while (angle >= 360) {
                angle = angle - 360;
            }
            while (angle < 0) {
                angle = angle + 360;
            }
            // Labels go at the middle of the sector, 18 degrees in; the sine is negated because
            // screen y grows downward.
            int labelAngle = angle + a * 36 + 18;
            int labelDx = (radius * 4) / 5 * GameUtil.cos(labelAngle);
            labelDx >>= 10;
            int labelDy = -(radius * 4) / 5 * GameUtil.sin(labelAngle);
            labelDy >>= 10;
            int labelX = wheelX + (wheelSize / 2) + labelDx;
            int labelY = wheelY + (wheelSize / 2) + labelDy - Fonts.normal.getHeight() / 2;
            // Sectors beyond the list size get no label. Kind 0 draws row itemIndex+2 of the
            // 16-pixel icon strip (itemIndex 1 reads y 48) with the count below it; kinds 1 and 2
            // draw the count with the currency name or XP.
            if (items.size() != 0) {
                if (a < items.size()) {
                    RewardNote rewardNote = (RewardNote) items.elementAt(a);
                    if (rewardNote.kind == 0) {
                        g.drawRegion(GameScreen.itemIcon, 0, (2 + rewardNote.itemIndex) << 4, 16, 16, 0, labelX, labelY, 3);
                        Fonts.normal.drawString(g, String.valueOf(rewardNote.count), labelX, labelY + 10, Fonts.CENTER_OUTLINE);
                    }
                    if (rewardNote.kind == 1) {
                        Fonts.normal.drawString(g, rewardNote.count + Strings.primaryCurrency(), labelX, labelY, Fonts.CENTER_OUTLINE);
                    }
                    if (rewardNote.kind == 2) {
                        Fonts.normal.drawString(g, rewardNote.count + "XP", labelX, labelY, Fonts.CENTER_OUTLINE);
                    }
                }
            }
        }
        g.setColor(16610328);
        // Hub disc centred at wheelX + radius with diameter radius/2 (42 for 85), so it lines up
        // with cx only while radius is half of wheelSize.
        g.fillArc(wheelX + radius - radius / 4, wheelY + radius - radius / 4, radius * 2 / 4, radius * 2 / 4, 0, 360);
        g.drawImage(centerImage, cx, cy, 3);
        // The gold and cost lines appear only on screens at least 200 pixels tall.
        if (GameCanvas.screenHeight >= 200) {
            Fonts.normal.drawString(g, TerrainMidlet.myInfo.gold + " " + Strings.primaryCurrency(), 5, GameCanvas.screenHeight - barHeight - 40, Fonts.LEFT);
            Fonts.normal.drawString(g, TerrainMidlet.myInfo.cost + " " + Strings.secondaryCurrency(), 5, GameCanvas.screenHeight - barHeight - 20, Fonts.LEFT);
        }
        int powerX = GameCanvas.screenWidth / 2;
        int powerY;
        // Screens taller than 220 put the power bar at the top; screens 320 or wider move it to
        // the left, at x 35 and mid-height.
        if (GameCanvas.screenHeight > 220) {
            powerY = 10;
        } else {
            powerY = GameCanvas.screenHeight / 2 - 30;
        }
        if (GameCanvas.screenWidth >= 320) {
            powerY = GameCanvas.screenHeight / 2 - 30;
            powerX = 35;
        }
        background.drawFrame(3, powerX, powerY, 0, 3, g);
        int width = 54;
        // The fill scales power into the 54-pixel bar, so power 100 shows 27 pixels, clipped from
        // 27 left of the bar's centre.
        int powerWidth = width * power / 200;
        g.setClip(powerX - 27, powerY - 10, powerWidth, 80);
        background.drawFrame(2, powerX, powerY, 0, 3, g);
        // Resets the clip to a large area before the base class paints its parts.
        g.setClip(0, 0, 1000, 1000);
        super.paint(g);
    }

    /**
     * Forgatja a kereket.
     */
    @Override
    public final void tick() {
        while (angle >= 360) {
            angle = angle - 360;
        }
        while (angle < 0) {
            angle = angle + 360;
        }
        // After 10 pending ticks the target window is fixed from sectorAngles: index 2 gives
        // 167..193, and index 7 the narrower 0..13.
        if (pending) {
            ++tickCounter;
            if (tickCounter == 10) {
                spinning = true;
                pending = false;
                tickCounter = 0;
                targetStart = Math.abs(sectorAngles[targetIndex]);
                targetEnd = targetStart + (targetIndex == 7 ? 13 : 26);
                GameUtil.randomRange(15, 18);
            }
        }
        if (spinning) {
            // Speed climbs 0, 2, ... 28 while angle advances by it, then is capped at 29, which
            // selects the cruise branch on the next tick.
            if (speed != 29) {
                angle = angle + speed;
                speed += 2;
                while (angle >= 360) {
                    angle = angle - 360;
                }
                if (speed >= 29) {
                    speed = 29;
                }
            } else {
                // Cruise spends 2 power per tick at 29 degrees, so full power 200 lasts about 100
                // ticks; after that the wheel keeps stepping 29 until angle falls inside the
                // target window and the landed phase begins.
                power -= 2;
                if (power > 0) {
                    angle = angle + 29;
                    while (angle >= 360) {
                        angle = angle - 360;
                    }
                } else if (angle < targetStart || angle > targetEnd) {
                    if (targetIndex == 7 && (angle >= targetStart && angle <= targetEnd
                            || angle >= 347 && angle <= 360)) {
                        speed = 29;
                        distance = 0;
                        spinning = false;
                        landed = true;
                        power = 0;
                    } else {
                        angle = angle + 29;
                        while (angle >= 360) {
                            angle = angle - 360;
                        }
                    }
                } else {
                    speed = 29;
                    distance = 0;
                    spinning = false;
                    landed = true;
                    power = 0;
                }
            }
        }
        // Landed coasts, losing 1 speed every 15 ticks down to 1: blocks at speeds 29 through 23
        // add 15*182 = 2730, so distance passes 2850 during the block at 22.
        if (landed) {
            if (distance < 2850) {
                distance += speed;
                angle = angle + speed;
                while (angle >= 360) {
                    angle = angle - 360;
                }
                ++frameCounter;
                if (frameCounter == 15) {
                    frameCounter = 0;
                    --speed;
                    if (speed < 1) {
                        speed = 1;
                    }
                }
            } else {
                // The settle creeps 1 degree every second game tick for 15 steps, then every
                // fourth, and ends after 30 steps.
                byte frames = 2;
                if (tickCounter >= 15) {
                    frames = 4;
                }
                if (GameCanvas.gameTick % frames == 0) {
                    ++tickCounter;
                    angle = angle + 1;
                    while (angle >= 360) {
                        angle = angle - 360;
                    }
                }
                // After 30 steps the commands and charging come back; the dialog shows the reward
                // at targetIndex, which items must hold, and notify wakes one thread waiting on
                // Sync.lock.
                if (tickCounter == 30) {
                    tickCounter = 0;
                    distance = 0;
                    speed = 0;
                    landed = false;
                    locked = false;
                    if (!GameCanvas.isTouch) {
                        leftCommand = selectCommand;
                    }
                    centerCommand = backCommand;
                    rightCommand = purchaseCommand;
                    GameCanvas.showOkDialog(((RewardNote) items.elementAt(targetIndex)).text, new SpinResultAction(this));
                    synchronized (Sync.lock) {
                        Sync.lock.notify();
                    }
                }
            }
        }
        // Set in paint; while coasting it bumps the offsets by speed+1, at least 3, so speed 29
        // adds 30 and all three reach their caps.
        if (hitFlag) {
            hitFlag = false;
            if (distance < 2850) {
                int step;

                if (speed + 1 < 3) {
                    step = 3;
                } else {
                    step = speed + 1;
                }
                offsetA += step;
                if (offsetA > 260) {
                    offsetA = 260;
                }
                offsetB += step;
                if (offsetB >= 300) {
                    offsetB = 300;
                }
                offsetC += step;
                if (offsetC >= 280) {
                    offsetC = 280;
                }
            }
        }
        // Power is clamped to 0..200, and each offset is pulled back 2 per tick to its rest value.
        if (power < 0) {
            power = 0;
        }
        if (power > 200) {
            power = 200;
        }
        if (offsetA != 250) {
            offsetA -= 2;
        }
        if (offsetA < 250) {
            offsetA = 250;
        }
        if (offsetB != 290) {
            offsetB -= 2;
        }
        if (offsetB < 290) {
            offsetB = 290;
        }
        if (offsetC != 270) {
            offsetC -= 2;
        }
        if (offsetC < 270) {
            offsetC = 270;
        }
        // Every tick is passed on to the screen set as parent in show.
        parent.tick();
    }
    static {
        // Both images load once with the class; a failed load is swallowed and leaves them null.
        try {
            wheelImage = Image.createImage("/vong.png");
            centerImage = Image.createImage("/kim.png");
        } catch (Exception e) {
        }
    }
}
