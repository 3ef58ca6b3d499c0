/*
 * Runs the per-type behaviour of Unit subclasses whose unitType is 11 through 26, on top of Unit's
 * own update and render. The constructor sets movement flags, slider positions and spawn effects
 * by type. update() calls super.update() and then switches on unitType to advance counters,
 * positions and frame choices. render() draws from those fields, and several render branches also
 * advance their own counters, so those animations step once per draw. Type 17 moves units of types
 * 18 to 21 in GameData.units and writes the static bobOffset that their drawing reads; types 23 to
 * 26 can notify Clock.lock to wake a waiting thread.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemObject extends Unit {
    /**
     * Shared across all instances and loaded once in the static initializer; if loading throws,
     * the exception is ignored and the image stays null.
     */
    public static Image boxImage;
    private int animFrame;
    private int animTick;
    private int animCount;
    private int flashFrame;
    private int flashTick;
    private int phaseTick;
    private boolean triggered;
    private int fallSpeed;
    /**
     * movingUp and bobDone (not movingDown) alternate the type 24 bob; movingDown only marks that
     * its rise from below has finished.
     */
    private boolean movingUp = true;
    private boolean movingDown;
    private static Image bongImage;
    private static Image box2Image;
    private int bongFrame;
    private int bongTick;
    private int eyeFrame;
    /**
     * swayX and swayY are added to the type 16 drawing position and its health bar; both are
     * zeroed in states 4 and 5.
     */
    private int swayX;
    private int swayY;
    private int swayTick;
    private int swayCounter;
    /**
     * Width in pixels of the type 16 power beam; render shrinks it from 8 to 0 and grows it back,
     * one step every second game tick.
     */
    private int barCount = 8;
    private boolean swayReversed;
    private int wiggleOffset;
    private int wiggleTick;
    /**
     * Six slider positions for type 22, filled in the constructor; render draws only the first
     * three.
     */
    private int[] sliderX = new int[6], sliderY = new int[6];
    private boolean attacking = false;
    private boolean fallDone = false;
    private boolean bobDone = false;
    /**
     * Current drawn y of the type 23 box, which falls from 0 down to this.y.
     */
    private int boxY = 0;
    /**
     * Current drawn y of the type 24 item; it starts 30 pixels below the screen height and rises
     * to this.y.
     */
    private int bongY = MenuScreen.screenHeight + 30;
    /**
     * Per-tick rise for types 14 and 15, applied while dropping and decremented each tick.
     * Starting at 18, a full run lifts the unit 18+17+...+1 = 171 pixels over 18 ticks.
     */
    private int fireY = 18;
    /**
     * hitOffsetX and hitOffsetY are set by render for types 13 and 15 and keep their values
     * between frames.
     */
    private int hitOffsetX, hitOffsetY;
    private int facingOffset;

    static {
        // Loaded in the static initializer, so every ItemObject shares the same three images.
        try {
            boxImage = Image.createImage("/item/box.png");
            bongImage = Image.createImage("/item/bongbong.png");
            box2Image = Image.createImage("/item/box2.png");
        } catch (Exception e) {}
    }

    public ItemObject(int unitId, byte type, long hp, long maxHp2,
                       boolean isPlayerUnit, int canvasIdx,
                       byte direction, long atkPower) {
        super(unitId, type, hp, maxHp2, isPlayerUnit,
              canvasIdx, direction, null, atkPower);
        // Type 11, 25 and 26 spawn an Effect of kind 1 at their position when created.
        if (this.unitType == 11) new Effect(this.x, this.y, (byte) 1);
        if (this.unitType == 13 || this.unitType == 14) this.moving = true;
        // Listed types get floating set; the remaining types keep whatever Unit set.
        if (this.unitType == 16 || this.unitType == 17 || this.unitType == 19 || this.unitType == 18
           || this.unitType == 21 || this.unitType == 20 || this.unitType == 22 || this.unitType == 24
           || this.unitType == 25 || this.unitType == 26) this.floating = true;
        // Each slider lies at most 44 pixels above this.y. The first x falls between 20 and a
        // third of GameCanvas.wdith; each later one is at least 25 pixels right of the previous
        // one. For example, a first x of 40 puts the second at 65 plus up to MenuScreen.limit / 3
        // - 20.
        if (this.unitType == 22) {
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    this.sliderX[i] = GameMath.randomRange(20, GameCanvas.wdith / 3);
                    this.sliderY[i] = GameMath.randomRange(this.y - 44, this.y);
                } else {
                    this.sliderX[i] = this.sliderX[i-1] + 25 + GameMath.randomRange(0, MenuScreen.limit / 3 - 20);
                    this.sliderY[i] = GameMath.randomRange(this.y - 44, this.y);
                }
            }
        }
        // boxY is still 0 here, so the type 23 effect appears at the top, where the box starts
        // falling.
        if (this.unitType == 23) new Effect(this.x, this.boxY, (byte) 1);
        if (this.unitType == 25 || this.unitType == 26) new Effect(this.x, this.y, (byte) 1);
    }

    /**
     * Cycles phaseTick through 0 to 9 and shows frame 1 for the first five values and frame 2 for
     * the rest, giving the walk animation for types 11 and 12.
     */
    private void clampAngleForSide() {
        this.phaseTick++;
        if (this.phaseTick == 10) this.phaseTick = 0;
        if (this.phaseTick < 5) this.frame = 1; else this.frame = 2;
    }

    /**
     * yOffset lifts the bar above this.y so each type can place it over its own sprite. The bar is
     * drawn nowhere in state 5 or when hp is not positive. The frame is 25 pixels wide and 4
     * pixels high, and the HP text sits 23 pixels above the bar.
     */
    private void drawHealthBar(Graphics g, int yOffset) {
        if (state == 5 || hp <= 0) return;
           g.setColor(0xFFFFFF);
           g.fillRect(this.x - 15 + this.swayX,
                      this.y + 5 - yOffset + this.swayY, 25, 4);
        // The colour is picked from hpBarWidth before the clamp below, with thresholds above 16
        // and above 8; for example, 20 gives the first colour and 12 the second.
        g.setColor(hpBarWidth > 16 ? 0x00FF00 : hpBarWidth > 8 ? 0xFF8040 : 0xFF0000);
        // This clamp writes back to the inherited hpBarWidth, so a value over 25 stays capped for
        // later frames too.
        if (hpBarWidth > 25) hpBarWidth = 25;
           g.fillRect(this.x - 15 + this.swayX,
                      this.y + 5 - yOffset + this.swayY, hpBarWidth, 4);
           g.setColor(0x000000);
        g.drawRect(this.x - 15 + this.swayX,
                        this.y + 5 - yOffset + this.swayY, 25, 4);
        Fonts.small.drawText(g,
                     "HP: " + hp + "/" + maxHp,
                     this.x, this.y + 5 - yOffset - 23, 2);
    }

    /**
     * Picks maImage for index 0 and ma2Image otherwise. It cuts a 35 by 32 cell from row
     * animFrame, so animFrame 3 reads from y 96. The facing is used as the drawRegion transform,
     * and anchor 33 is HCENTER|BOTTOM at the unit's position.
     */
    private void drawFrame(Graphics g, int imgIdx) {
        Image src = imgIdx == 0 ? Unit.maImage : Unit.ma2Image;
        g.drawRegion(src, 0, this.animFrame * 32, 35, 32, this.facing, this.x, this.y, 33);
    }

    @Override
    public final void update() {
        // Unit's update runs first, so the per-type code below sees positions and flags already
        // advanced for this tick.
        super.update();
        switch (this.unitType) {
            case 11:
            case 12:
                // State 5 pins frame 3 and skips walking and firing.
                if (this.state == 5) { this.frame = 3; return; }
                // autoWalk steps one move per update toward walkTargetX and returns early, so
                // firing and idle frames are skipped while walking. Once x equals walkTargetX, y
                // snaps to walkTargetY if state is 0 and the unit is not falling.
                if (this.autoWalk && !this.moving) {
                    if (this.walkTargetX < this.x && !this.falling) {
                        move(false);
                        clampAngleForSide();
                        return;
                    } else if (this.walkTargetX > this.x && !this.falling) {
                        move(true);
                        clampAngleForSide();
                        return;
                    } else if (this.walkTargetX == this.x) {
                        if (this.walkTargetY != this.y && this.state == 0 && !this.falling) {
                            this.y = this.walkTargetY;
                        }
                    }
                }
                // Only type 12 enters attacking; type 11 with fireRequested set still shows idle
                // frames. Clearing fireRequested clears attacking for both types.
                if (this.fireRequested) {
                    if (this.unitType == 12) this.attacking = true;
                } else {
                    this.attacking = false;
                }
                if (this.attacking) { this.frame = 4; return; }
                // Idle frames alternate 0 and 1 every five updates, using the same phaseTick that
                // walking uses.
                this.phaseTick++;
                if (this.phaseTick == 10) { this.phaseTick = 0; }
                if (this.phaseTick < 5) { this.frame = 0; } else { this.frame = 1; }
                break;
            case 13:
                // State 5 fixes the leg row, body row and frame and skips recoil and wiggle.
                if (this.state == 5) { this.rowIndex = 2; this.colIndex = 1; this.frame = 0; return; }
                // Recoil decays back to zero: negative recoilX gains 2 a tick, and positive
                // recoilY loses 1 a tick. For example, recoilX -5 goes to -3, then -1, then 1,
                // which the next line clamps to 0.
                if (this.recoilX < 0) this.recoilX += 2;
                if (this.recoilX > 0) this.recoilX = 0;
                if (this.recoilY > 0) this.recoilY--;
                if (this.recoilY < 0) this.recoilY = 0;
                // wiggleOffset becomes 1 when wiggleTick reaches 5 and returns to 0 when it wraps
                // to 0, so the body bobs one pixel on a ten-tick cycle; state 4 holds it at 0.
                if (this.state != 4) {
                    this.wiggleTick++;
                    if (this.wiggleTick == 10) this.wiggleTick = 0;
                    if (this.wiggleTick == 5) this.wiggleOffset = 1;
                    if (this.wiggleTick == 0) this.wiggleOffset = 0;
                }
                if (this.state == 4) { this.wiggleTick = 0; this.wiggleOffset = 0; }
                // Facing follows targetX only when rowIndex is not 0; otherwise the previous
                // facing is kept.
                if (this.rowIndex != 0) {
                    if (this.x < targetX) this.facing = 2; else this.facing = 0;
                }
                break;
            case 14:
                // After the 18-tick rise, fireY is reset and falling is set, so gravity in Unit
                // takes over from the new height.
                if (this.dropping) {
                    this.y -= this.fireY;
                    this.fireY--;
                    if (this.fireY == 0) {
                        this.dropping = false;
                        this.fireY = 18;
                        if (!this.falling) this.falling = true;
                    }
                }
                break;
            case 15:
                if (this.state != 4) {
                    this.wiggleTick++;
                    if (this.wiggleTick == 10) this.wiggleTick = 0;
                    if (this.wiggleTick == 5) this.wiggleOffset = 1;
                    if (this.wiggleTick == 0) this.wiggleOffset = 0;
                }
                // Unlike type 14, fireY is not reset when it reaches 0 here; the rise ends only
                // when the next check finds a blocked position.
                if (this.dropping) {
                    this.y -= this.fireY;
                    this.fireY--;
                    if (this.fireY == 0) {
                        if (!this.falling) this.falling = true;
                    }
                }
                // Contact with a blocked tile ends dropping and sets impact, which is handled in
                // the same update.
                if (this.dropping) {
                    if (MenuScreen.isBlocked(this.x, this.y)) {
                        this.impact = true;
                        this.fireY = 18;
                        this.dropping = false;
                    }
                }
                // Each of four steps emits one particle to the left and one to the right, 20
                // pixels apart, so i = 0 emits two at x. Speeds grow with power / 3; for example,
                // power 30 gives randomInt(14) horizontally and a vertical range of -18 to -15.
                if (this.impact) {
                    this.impact = false;
                    for (int i = 0; i < 4; i++) {
                        GameplayScreen.particles.emit(this.x - i * 20, this.y,
                                     GameMath.randomInt(this.power / 3 + 4), GameMath.randomRange(-8 - this.power / 3, -5 - this.power / 3), (byte) 3);
                        GameplayScreen.particles.emit(this.x + i * 20, this.y,
                                     GameMath.randomInt(this.power / 3 + 4), GameMath.randomRange(-8 - this.power / 3, -5 - this.power / 3), (byte) 3);
                    }
                    // Starts a quake lasting 3, read through Config.quakeTime.
                    Config.quakeTime = 3;
                }
                break;
            case 16:
                // While on a path, the unit only moves along it, with argument 10, and does not
                // sway.
                if (this.onPath) { moveAlongPath(10); return; }
                if (this.state == 5 || this.state == 4) {
                    this.swayX = 0; this.swayY = 0; return;
                }
                // The sway advances every second game tick. swayX climbs for ten steps of its
                // 20-step cycle and falls for ten. swayY drops on four counter values, rises on
                // five, then drops once at the wrap, so it stays between -4 and +1 from a zero
                // start.
                if (GameCanvas.gameTick % 2 == 0) {
                    this.swayTick++;
                    if (this.swayTick == 20) this.swayTick = 0;
                    if (this.swayTick < 10) this.swayX++; else this.swayX--;
                    this.swayCounter++;
                    if (this.swayCounter == 10) this.swayCounter = 0;
                    if (this.swayCounter < 5) this.swayY--; else this.swayY++;
                }
                break;
            case 17:
                // In state 5 the unit sinks one pixel per update with falling cleared, and every
                // fifth game tick it spawns an Effect of kind 0 within 50 pixels to either side
                // and 40 pixels above.
                if (this.state == 5) {
                    this.y++;
                    this.falling = false;
                    if (GameCanvas.gameTick % 5 == 0) {
                        new Effect(GameMath.randomRange(this.x - 50, this.x + 50),
                                   GameMath.randomRange(this.y - 40, this.y), (byte) 0);
                    }
                }
                // On a path the hover bob is disabled. Action 43 also raises the static dropOffset
                // by 2 each tick and has itemCtrl track the point below the unit.
                if (this.onPath) {
                    moveAlongPath(10);
                    bobOffset = 0;
                    if (this.actionId == 43) {
                        dropOffset += 2;
                        GameplayScreen.itemCtrl.track(this.x, this.y + dropOffset);
                    }
                } else {
                    // Off the path, dropOffset is reset and bobOffset copies GameData.hoverOffset,
                    // so every unit drawn with bobOffset moves in step.
                    dropOffset = 0;
                    bobOffset = GameData.hoverOffset;
                }
                // parts attached to the ship follow its position
                for (int i = 0; i < GameData.units.length; i++) {
                    Unit u = GameData.units[i];
                    if (u == null) continue;
                    // Parts in state 5 stay where they are, but type 21 is repositioned every tick
                    // whatever its state.
                    if (u.state != 5) {
                        if (u.unitType == 18) { u.x = this.x + 51; u.y = this.y + 10; }
                        if (u.unitType == 19) { u.x = this.x - 10; u.y = this.y + 30; }
                        if (u.unitType == 20) { u.x = this.x - 60; u.y = this.y - 13; }
                    }
                    if (u.unitType == 21) { u.x = this.x + 53; u.y = this.y - 24; }
                }
                break;
            case 23:
                // When RoomScreen.mode is 7 and Clock.waiting is set, the fall is skipped: the box
                // jumps to rest and one thread waiting on Clock.lock is notified.
                if (RoomScreen.mode == 7 && Clock.waiting) {
                    this.boxY = this.y;
                    this.fallDone = true;
                    synchronized (Clock.lock) { Clock.lock.notify(); }
                }
                // The fall accelerates by one pixel per tick. boxY follows the triangular numbers
                // 1, 3, 6, 10 and so on; with y = 100, it reaches 91 after 13 ticks and 105 on the
                // 14th. It then snaps to 100 and starts the HUD and canvas shake.
                if (!this.fallDone) {
                    this.fallSpeed++;
                    this.boxY += this.fallSpeed;
                    GameplayScreen.itemCtrl.track(this.x, this.boxY);
                    if (this.boxY > this.y) {
                        this.fallDone = true;
                        this.boxY = this.y;
                        GameplayScreen.hud.shake += 2;
                        GameCanvas.shakeTick = 0x00;
                        GameCanvas.shaking = true;
                    }
                }
                // triggered limits the state 5 effect to a single spawn per item.
                if (this.state == 5 && !this.triggered) {
                    this.triggered = true;
                    new Effect(this.x, this.y, (byte) 1);
                }
                break;
            case 24:
                // Same skip as type 23: bongY jumps to rest and one waiting thread is notified.
                if (RoomScreen.mode == 7 && Clock.waiting) {
                    this.bongY = this.y;
                    this.movingDown = true;
                    synchronized (Clock.lock) { Clock.lock.notify(); }
                }
                // The rise is a constant 9 pixels per tick from below the screen. Once bongY
                // passes above this.y, it snaps there and shakes the screen once, as type 23 does.
                if (!this.movingDown) {
                    this.bongY -= 9;
                    GameplayScreen.itemCtrl.track(this.x, this.bongY);
                    if (this.bongY < this.y) {
                        this.movingDown = true;
                        this.bongY = this.y;
                        GameplayScreen.hud.shake += 2;
                        GameCanvas.shakeTick = 0x00;
                        GameCanvas.shaking = true;
                    }
                } else {
                    // bob up and down within 3 pixels of the rest position
                    if (this.movingUp) this.bongY--;
                    if (this.bobDone) this.bongY++;
                    // The bob turns only after passing the limit, so bongY actually swings between
                    // y - 4 and y + 4.
                    if (this.bongY < this.y - 3) { this.bobDone = true; this.movingUp = false; }
                    if (this.bongY > this.y + 3) { this.bobDone = false; this.movingUp = true; }
                }
                if (this.state == 5 && !this.triggered) {
                    this.triggered = true;
                    new Effect(this.x, this.y, (byte) 1);
                }
                break;
            case 25:
            case 26:
                // Idle animFrame alternates 0 and 1 every five updates. A strike runs on
                // animCount: frame 2 at 5; frame 3 at 10, when the unit at targetIndex is knocked
                // back and particles spawn on it; and the end at 18, when striking clears and one
                // thread on Clock.lock is notified.
                if (!this.striking) {
                    this.animTick++;
                    if (this.animTick == 10) this.animTick = 0;
                    if (this.animTick < 5) this.animFrame = 0;
                    if (this.animTick >= 5) this.animFrame = 1;
                    this.animCount = 0;
                } else {
                    this.animCount++;
                    if (this.animCount == 5) this.animFrame = 2;
                    if (this.animCount == 10) {
                        this.animFrame = 3;
                        // The knockback direction is the opposite code from facing: facing 2
                        // passes 0, and any other facing passes 2. GameData.units[targetIndex]
                        // must be non-null by animCount 10.
                        GameData.units[this.targetIndex].knockBack(this.facing == 2 ? 0 : 2);
                        GameplayScreen.particles.spawn(
                               GameData.units[this.targetIndex].x, GameData.units[this.targetIndex].y, (byte) 22);
                    }
                    if (this.animCount == 18) {
                        this.striking = false;
                        synchronized (Clock.lock) { Clock.lock.notify(); }
                    }
                }
                // Path movement runs after the strike counters, so a unit can strike and move in
                // the same update.
                if (this.onPath) { moveAlongPath(10); return; }
                break;
            case 22:
                // defaultOwner is forced to 5 on every update.
                this.defaultOwner = 5;
                if (this.onPath) {
                    // On a path, phaseTick cycles through 1, 2, 3 and 0, giving spriteRows 0, 1, 1
                    // and 0. Off the path, the row comes from state: 3 for state 5, 2 for state 8,
                    // and 0 otherwise.
                    this.phaseTick++;
                    if (this.phaseTick == 4) this.phaseTick = 0;
                    if (this.phaseTick >= 2) this.spriteRow = 1; else this.spriteRow = 0;
                } else {
                    if (this.state == 5) this.spriteRow = 3;
                    else if (this.state == 8) this.spriteRow = 2;
                    else this.spriteRow = 0;
                }
                // This type moves along its path with argument 8 rather than the 10 used by types
                // 16, 17, 25 and 26; while hanging, updateSinking runs as well.
                if (this.onPath) moveAlongPath(8);
                if (this.hanging) updateSinking();
                break;
        }
    }

    @Override
    public final void render(Graphics g) {
        // Invisible units draw nothing, including their health bar and floating text.
        if (!this.visible) return;
        if (this.unitType == 13) {
            int spriteOff = 0, spriteDir;
            // Sprites are drawn with the transform opposite to facing. Frames 1 to 3 set the arm
            // offset, mirrored in x for facing 0, and facingOffset shifts the body 4 pixels toward
            // the facing side.
            if (this.facing == 2) {
                spriteDir = 0;
                if (this.frame == 1) { this.hitOffsetX = 15; this.hitOffsetY = 0; }
                if (this.frame == 2) { this.hitOffsetX = 15; this.hitOffsetY = -5; }
                if (this.frame == 3) { this.hitOffsetX = 7; this.hitOffsetY = -12; }
                this.facingOffset = 4;
            } else {
                spriteDir = 2;
                if (this.frame == 1) { this.hitOffsetX = -15; this.hitOffsetY = 0; }
                if (this.frame == 2) { this.hitOffsetX = -15; this.hitOffsetY = -5; }
                if (this.frame == 3) { this.hitOffsetX = -7; this.hitOffsetY = -12; }
                this.facingOffset = -4;
            }
            // For facing 0, recoilX is negated only while the positions below are worked out and
            // is restored right after. The stored value therefore keeps the sign that update
            // decays toward zero.
            if (this.facing == 0) this.recoilX = -this.recoilX;
            // arm position uses the frame before it is reset below
            int armX = this.x + this.hitOffsetX + (this.frame == 1 || this.frame == 2 ? this.recoilX : spriteOff);
            int armY = this.y - 15 + this.wiggleOffset + this.hitOffsetY + (this.frame == 2 || this.frame == 3 ? this.recoilY : spriteOff);
            g.drawRegion(Unit.bugBodyImage, 0, this.colIndex * 30, 42, 30, spriteDir,
                              this.x - this.facingOffset + (this.frame == 1 || this.frame == 2 ? this.recoilX : spriteOff),
                              this.y - 10 + this.wiggleOffset + (this.frame == 2 || this.frame == 3 ? this.recoilY : spriteOff),
                              33);
            if (this.facing == 0) this.recoilX = -this.recoilX;
            g.drawRegion(Unit.bugLegImage, 0, this.rowIndex * 25, 44, 25, spriteDir, this.x, this.y, 33);
            // Frames 0 and 6 are drawn by rotSprite as frame 1, and this reset is stored. The hit
            // offsets above keep their last values for those frames.
            if (this.frame == 0 || this.frame == 6) this.frame = 1;
            this.rotSprite.draw(this.frame,
                         armX,
                         armY,
                         this.facing, 33, g);
            drawHealthBar(g, 50);
            this.drawFloatingText(g);
        } else if (this.unitType == 15) {
            // In state 5 only the injured body image is drawn, but the health bar call still runs
            // and returns early on state 5.
            if (this.state == 5) g.drawImage(Unit.injuredBodyImage, this.x, this.y, 33);
            else {
                // rotSprite gets frames 1 to 3 here, and anything higher wraps to 1. Frame 3
                // passes 33 as the final draw argument, while other frames pass 3.
                if (this.frame > 3) this.frame = 1;
                g.drawImage(Unit.legImage, this.x, this.y, 33);
                byte flags = (byte) (this.frame == 3 ? 33 : 3);
                this.hitOffsetX = -20;
                if (this.frame == 2 || this.frame == 3) this.hitOffsetX = -15;
                this.rotSprite.draw(this.frame, this.x + this.hitOffsetX, this.y - 22 + this.wiggleOffset, 0, flags, g);
                g.drawImage(Unit.bodyImage, this.x - 1, this.y - 10 + this.wiggleOffset, 33);
                this.rotSprite.draw(this.frame, this.x, this.y - 20 + this.wiggleOffset, 0, flags, g);
                // While dropping, four flames are drawn at 10 and 15 pixels either side. flashTick
                // advances once per render, so the flame cell flips on draw count rather than on
                // updates.
                if (this.dropping) {
                    this.flashTick++;
                    if (this.flashTick == 10) this.flashTick = 0;
                    if (this.flashTick > 5) this.flashFrame = 1;
                    if (this.flashTick <= 5) this.flashFrame = 0;
                    g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x - 10, this.y, 17);
                    g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x + 10, this.y, 17);
                    g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x - 15, this.y, 17);
                    g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x + 15, this.y, 17);
                }
            }
            drawHealthBar(g, 60);
            this.drawFloatingText(g);
        } else if (this.unitType == 16) {
            // The ufoImage row depends on state: y 46 for state 8, y 92 for state 5, and y 0
            // otherwise. Every row is offset by the sway.
            if (this.state == 8) {
                g.drawRegion(Unit.ufoImage, 0, 46, 51, 46, 0, this.x + this.swayX, this.y + this.swayY, 33);
            } else if (this.state == 5) {
                g.drawRegion(Unit.ufoImage, 0, 92, 51, 46, 0, this.x + this.swayX, this.y + this.swayY, 33);
            } else {
                g.drawRegion(Unit.ufoImage, 0, 0, 51, 46, 0, this.x + this.swayX, this.y + this.swayY, 33);
            }
            if (this.state != 5) {
                // The exhaust shows its first cell on every third game tick and the second cell
                // otherwise.
                if (GameCanvas.gameTick % 3 == 0) {
                    g.drawRegion(Unit.ufoFireImage, 0, 0, 16, 11, 0, this.x + this.swayX, this.y + this.swayY - 5, 17);
                } else {
                    g.drawRegion(Unit.ufoFireImage, 0, 11, 16, 11, 0, this.x + this.swayX, this.y + this.swayY - 5, 17);
                }
                if (this.showPowerBar) {
                    g.setColor(149905);
                    for (int i = 0; i < this.barCount; i++) {
                        if (i < this.barCount / 2 + this.barCount / 3
                            && i > this.barCount / 2 - this.barCount / 3) {
                            g.setColor(16777215);
                        } else {
                            g.setColor(5880763);
                        }
                        g.drawLine(this.x - this.barCount / 2 + i + this.swayX,
                                   this.y + this.swayY,
                                   this.x - this.barCount / 2 + i + this.swayX,
                                   this.barEndY);
                    }
                    // swayReversed here only turns the beam width around at 0 and 8. The width
                    // then changes by one every second game tick.
                    if (this.barCount == 0) this.swayReversed = true;
                    if (this.barCount == 8) this.swayReversed = false;
                    if (GameCanvas.gameTick % 2 == 0) {
                        if (!this.swayReversed) this.barCount--; else this.barCount++;
                    }
                }
            }
            drawHealthBar(g, 55);
            this.drawFloatingText(g);
        } else if (this.unitType == 17) {
            // Every layer adds the shared bobOffset, so the whole hull bobs together.
            g.drawImage(Unit.hullImage, this.x, this.y + bobOffset, 33);
            g.drawRegion(Unit.fan1Image, 0, this.eyeFrame * 23, 4, 23, 0, this.x - 8, this.y - 18 + bobOffset, 33);
            // eyeFrame toggles on each render, so the two fan1Image calls alternate between cells
            // 0 and 1 on every draw.
            if (this.eyeFrame == 0) this.eyeFrame = 1;
            else if (this.eyeFrame == 1) this.eyeFrame = 0;
            // fan2Image appears only on even game ticks, giving a flicker.
            if (GameCanvas.gameTick % 2 == 0) {
                g.drawImage(Unit.fan2Image, this.x + 10, this.y - 35 + bobOffset, 33);
                g.drawImage(Unit.fan2Image, this.x + 34, this.y - 35 + bobOffset, 33);
            }
            g.drawImage(Unit.frontFanImage, this.x - 5, this.y - 43 + bobOffset, 33);
            g.drawRegion(Unit.fan1Image, 0, this.eyeFrame * 23, 4, 23, 0, this.x, this.y - 46 + bobOffset, 33);
            // These three offsets place the state 5 overlays, one 14 by 12 cell of injuredImage
            // each.
            int[] injX = {this.x, this.x - 30, this.x + 20};
            int[] injY = {this.y - 20, this.y - 35, this.y - 25};
            if (this.state == 5) {
                for (int i = 0; i < injX.length; i++) {
                    g.drawRegion(Unit.injuredImage, 0, i * 12, 14, 12, 0, injX[i], injY[i] + bobOffset, 0);
                }
            }
        } else if (this.unitType == 18) {
            // When playerX is more than 50 pixels to either side, frame 0 is used, with facing 0
            // for a player to the right and 2 for the left. Inside that band, frame 1 is used and
            // facing is kept.
            if (playerX > this.x + 50 || playerX < this.x - 50) {
                if (playerX > this.x + 50) { this.frame = 0; this.facing = 0; }
                else if (playerX < this.x - 50) { this.frame = 0; this.facing = 2; }
            } else { this.frame = 1; }
            if (this.frame > 1) this.frame = 0;
            // Parts in state 5 drop bobOffset and stay put, matching type 17, which stops moving
            // them.
            g.drawImage(Unit.gunImage, this.x, this.y - 7 + (this.state != 5 ? bobOffset : 0), 33);
            this.rotSprite.draw(this.frame, this.x + 2, this.y + (this.state != 5 ? bobOffset : 0) - 7, this.facing, (byte) 3, g);
            drawHealthBar(g, -7);
            this.drawFloatingText(g);
        } else if (this.unitType == 21) {
            // State 5 shows frame 2; otherwise the frame alternates 0 and 1 on odd and even game
            // ticks.
            if (this.state == 5) {
                this.rotSprite.draw(2, this.x + 2, this.y + bobOffset - 1, 0, 33, g);
            } else {
                if (GameCanvas.gameTick % 2 == 0) {
                    this.rotSprite.draw(0, this.x + 2, this.y + bobOffset - 1, 0, 33, g);
                } else {
                    this.rotSprite.draw(1, this.x + 2, this.y + bobOffset - 1, 0, 33, g);
                }
            }
            drawHealthBar(g, 15);
            this.drawFloatingText(g);
        } else if (this.unitType == 19) {
            g.drawImage(Unit.gunBigImage, this.x, this.y + (this.state != 5 ? bobOffset : 0), 33);
            drawHealthBar(g, -7);
            this.drawFloatingText(g);
        } else if (this.unitType == 20) {
            g.drawImage(Unit.backFanImage, this.x, this.y + (this.state != 5 ? bobOffset : 0), 33);
            drawHealthBar(g, 30);
            this.drawFloatingText(g);
        } else if (this.unitType == 22) {
            // Three horizontal lines span 0 to MenuScreen.limit, at ropeY - 44, ropeY - 22 and
            // ropeY.
            g.setColor(8026746);
            for (int b = 0; b < 3; b++) {
                g.drawLine(0, this.ropeY + b * 22 - 44, MenuScreen.limit, this.ropeY + b * 22 - 44);
            }
            for (int i = 0; i < 3; i++) {
                g.drawImage(Unit.sliderImage, this.sliderX[i], this.sliderY[i], 3);
            }
            // side selects the drawRegion transforms for the two 41 by 22 halves. Sides 0 and 1
            // stack the halves 22 pixels apart vertically, using mirror-rotate-180 with none, or
            // rotate-180 with mirror. Sides 2 and 3 place them 22 pixels apart horizontally with
            // anchor 40, using mirror-rotate-270 with rotate-90, or rotate-270 with
            // mirror-rotate-90.
            if (this.side == 0) {
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 1, this.x + 1, this.y, 33);
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 0, this.x, this.y - 22, 33);
            }
            if (this.side == 1) {
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 3, this.x, this.y, 33);
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 2, this.x, this.y - 22, 33);
            }
            if (this.side == 2) {
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 4, this.x, this.y, 40);
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 5, this.x + 22, this.y, 40);
            }
            if (this.side == 3) {
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 6, this.x, this.y, 40);
                g.drawRegion(Unit.spiderImage, 0, this.spriteRow * 22, 41, 22, 7, this.x + 22, this.y, 40);
            }
            // While hanging, a 1 pixel wide line runs from ropeY - 41, with a height of y - ropeY.
            if (this.hanging) {
                g.setColor(5395026);
                g.fillRect(this.ropeX, this.ropeY - 41, 1, this.y - this.ropeY);
            }
            drawHealthBar(g, 48);
            this.drawFloatingText(g);
        } else if (this.unitType == 14) {
            // Two flames are drawn under the unit while thrusting or dropping, before Unit's own
            // sprite, so the sprite covers them where they overlap.
            if (this.thrusting || this.dropping) {
                this.flashTick++;
                if (this.flashTick == 10) this.flashTick = 0;
                if (this.flashTick > 5) this.flashFrame = 1;
                if (this.flashTick <= 5) this.flashFrame = 0;
                g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x - 5, this.y + 2, 17);
                g.drawRegion(Unit.fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.x + 5, this.y + 2, 17);
            }
            super.render(g);
        } else if (this.unitType == 25) {
            drawFrame(g, 0);
            drawHealthBar(g, 40);
            this.drawFloatingText(g);
        } else if (this.unitType == 26) {
            drawFrame(g, 1);
            drawHealthBar(g, 40);
            this.drawFloatingText(g);
        } else if (this.unitType == 23) {
            // The box is drawn at boxY rather than y, so it shows its fall, and it disappears in
            // state 5 or at zero hp.
            if (this.state == 5 || hp <= 0) return;
            g.drawImage(boxImage, this.x, this.boxY, 33);
        } else if (this.unitType == 24) {
            if (this.state == 5) return;
            // bongTick advances per render, separate from the bob done in update, and flips
            // bongImage between its two 35 pixel cells.
            this.bongTick++;
            if (this.bongTick == 10) this.bongTick = 0;
            if (this.bongTick < 5) this.bongFrame = 0;
            if (this.bongTick >= 5) this.bongFrame = 1;
            g.drawImage(box2Image, this.x, this.bongY - 8, 33);
            g.drawRegion(bongImage, 0, this.bongFrame * 35, 35, 35, 0, this.x, this.bongY, 33);
        } else {
            super.render(g);
        }
    }

    /**
     * Read by type 18 to choose frame and facing.
     */
    public static int playerX;
    /**
     * Static, so one value is shared by all instances: written by type 17 in update and read by
     * the render code of types 17 to 21.
     */
    private static int bobOffset;
    /**
     * Static; type 17 raises it by 2 per tick during action 43 and resets it to 0 when off its
     * path.
     */
    public static int dropOffset;
}
