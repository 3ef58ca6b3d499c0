/*
 * Drives the per-tick behaviour and drawing of several soldier kinds, choosing each by `kind` in
 * the constructor, `update` and `render`. `update` first runs the inherited logic, then moves the
 * kind's counters, offsets and positions. `render` later reads those values to choose sprite rows,
 * transforms and offsets, and some animation counters advance only there. Kind 17 repositions
 * every live kind 18, 19 and 20 soldier, and every kind 21 soldier, and publishes a static
 * `shakeOffset` that their rendering reads. Kinds 23, 24, 25 and 26 call `notify` on
 * `GameLock.monitor` when their animation sequence completes.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inherits position, state, health, facing and sprite fields from `Soldier` and adds kind-specific
 * animation state, so one instance only ever uses the fields for its own kind.
 */
public final class BoxEntity extends Soldier {
    /**
     * Six randomly placed x/y positions, filled only for kind 22 in the constructor.
     */
    private int[] slotX = new int[6];
    private int[] slotY = new int[6];
    private boolean attacking = false;
    private boolean reachedBottom = false;
    private boolean reachedTop = false;
    private boolean movingDown = true;
    private boolean movingUp = false;
    /**
     * Current drawn y of the kind 23 box, starting at 0 and falling toward `posY`.
     */
    private int boxY = 0;
    /**
     * Current drawn y of the kind 24 image, starting 30 pixels past the map height and rising
     * toward `posY`.
     */
    private int bongY = (TileMap.height + 30);
    /**
     * Beam width for kind 16, kept within 0..8 by `wobbleReverse`.
     */
    private int wobbleWidth = 8;
    private int hitOffsetX = 0, hitOffsetY = 0, facingOffset = 0;
    /**
     * Step size of the kind 14 and 15 rise, which shrinks by one each tick from 18.
     */
    private int pauseTimer = 18;
    /**
     * Static, so every instance shares it: kind 17 writes it and kinds 17, 18, 19, 20 and 21 add
     * it to their drawn y.
     */
    private static int shakeOffset;
    /**
     * Static x that kind 18 compares against its own x to pick its frame and facing.
     */
    public static int targetX4;
    /**
     * Static extra y offset that kind 17 grows while moving with `animId` 43, and clears when it
     * stops.
     */
    public static int dropOffset;

    public static Image boxImage;
    private static Image bongImage;
    private static Image box2Image;

    private int animFrame2, animTimer;
    private int pulseCount, effectRow, effectTimer;
    private int cycleTick;
    private boolean spawnedFlag;
    private int fallSpeed;
    private int animRow;
    private int animTimer2;
    private int flapFrame;
    private int swayX, swayY, swayTick, swayCycle;
    private boolean wobbleReverse;
    private int bobY, bobTick;

    /**
     * Kinds 11, 25 and 26 spawn a `Drawable` at their position, and kind 23 spawns one at its
     * starting `boxY` of 0. Kinds 13 and 14 start frozen. The listed kinds from 16 to 26 are
     * marked hovering.
     */
    public BoxEntity(int id, byte kind, long x, long y, boolean left2, int hp, byte facing, long attrMask) {
        super(id, kind, x, y, left2, hp, facing, null, attrMask);
        if (this.kind == 11)
            new Drawable(this.posX, this.posY, (byte) 1);
        if (this.kind == 13 || this.kind == 14)
            this.frozen = true;
        if (this.kind == 16 || this.kind == 17 || this.kind == 19 || this.kind == 18 || this.kind == 21
                || this.kind == 20 || this.kind == 22 || this.kind == 24 || this.kind == 25 || this.kind == 26) {
            this.hovering = true;
        }
        if (this.kind == 22) {
            // Each slot after the first lies 25 to 25 + (TileMap.width / 3 - 20) pixels right of
            // the one before. For example, a width of 240 gives gaps of 25 to 85. Every y lies
            // within 44 pixels above `posY`.
            for (int i = 0; i < slotX.length; i++) {
                if (i == 0) {
                    slotX[i] = MathUtil.randomRange(20, (GameCanvas.wdith / 3));
                    slotY[i] = MathUtil.randomRange(this.posY - 44, this.posY);
                } else {
                    slotX[i] = slotX[i - 1] + 25 + MathUtil.randomRange(0, TileMap.width / 3 - 20);
                    slotY[i] = MathUtil.randomRange(this.posY - 44, this.posY);
                }
            }
        }
        if (this.kind == 23) {
            new Drawable(this.posX, boxY, (byte) 1);
        }
        if (this.kind == 25 || this.kind == 26) {
            new Drawable(this.posX, this.posY, (byte) 1);
        }
    }

    /**
     * Toggles `frame` between 1 and 2 every five calls. `cycleTick` steps 1..9 and wraps to 0, so
     * values 0..4 give frame 1 and 5..9 give frame 2. The counter is shared with the kind 11/12
     * idle animation and the kind 22 walk cycle.
     */
    private void clampAngle() {
        this.cycleTick++;
        if (cycleTick == 10)
            cycleTick = 0;
        if (cycleTick < 5)
            this.frame = 1;
        else
            this.frame = 2;
    }

    /**
     * Draws a 25-pixel bar whose top sits `offset` pixels above `posY + 5` and follows the kind 16
     * sway, then draws an "HP: cur/max" label 23 pixels above the bar. Nothing is drawn once the
     * soldier is in state 5 or has no health.
     */
    private void drawHpBar(Graphics g, int offset) {
        if (this.state != 5 && this.health > 0) {
            g.u(0xFFFFFF);
            g.l(this.posX - 15 + swayX, this.posY + 5 - offset + swayY, 25, 4);
            // The colour is chosen before the width is clamped. For example, `hpBarWidth` 30 picks
            // the first colour and is then cut to 25, 12 picks the second, and 8 or less picks the
            // third.
            g.u(this.hpBarWidth > 16 ? 0x00FF00 : this.hpBarWidth > 8 ? 0xFF8040 : 0xFF0000);
            if (this.hpBarWidth > 25)
                this.hpBarWidth = 25;
            g.l(this.posX - 15 + swayX, this.posY + 5 - offset + swayY, this.hpBarWidth, 4);
            g.u(0x000000);
            g.f(this.posX - 15 + swayX, this.posY + 5 - offset + swayY, 25, 4);
            FontSet.defaultFont.drawText(g, "HP: " + this.health + "/" + this.maxHealth, this.posX,
                    this.posY + 5 - offset - 23, 2);
        }
    }

    /**
     * Draws a 35x32 cell whose row is `animFrame2 * 32`. Plane 0 uses `maImage` and any other
     * value uses `ma2Image`, bottom-centre anchored at the soldier's position.
     */
    private void drawBody(Graphics g, int plane) {
        g.drawRegion(plane == 0 ? maImage : ma2Image, 0, this.animFrame2 << 5, 35, 32, this.facing, this.posX,
                this.posY, 33);
    }

    /**
     * Runs the inherited update first, so the kind-specific code below sees this tick's inherited
     * state and position changes.
     */
    @Override
    public final void update() {
        super.update();
        switch (this.kind) {
            case 11:
            case 12: {
                // While a walk step runs, `break` leaves the case early, so the attack and idle
                // frame choice below is skipped for that tick.
                if (this.state == 5) {
                    this.frame = 3;
                    break;
                } else if (moveMode2 && !frozen) {
                    if (serverX < this.posX && !idle) {
                        walk(false);
                        clampAngle();
                        break;
                    } else if (serverX > this.posX && !idle) {
                        walk(true);
                        clampAngle();
                        break;
                    } else if (serverX == this.posX && serverY != this.posY && this.state == 0 && !idle) {
                        posY = serverY;
                    }
                }
                // Only kind 12 can turn `attacking` on, while any kind 11/12 soldier clears it
                // once inactive.
                if (this.active) {
                    if (this.kind == 12) {
                        this.attacking = true;
                    }
                } else {
                    attacking = false;
                }
                if (attacking) {
                    this.frame = 4;
                    break;
                } else {
                    // Idle animation: frame 0 for `cycleTick` 0..4 and frame 1 for 5..9.
                    this.cycleTick++;
                    if (cycleTick == 10)
                        cycleTick = 0;
                    if (cycleTick < 5)
                        this.frame = 0;
                    else
                        this.frame = 1;
                }
                break;
            }
            case 13: {
                if (this.state == 5) {
                    // In state 5 the leg row is fixed at 2, the body row at 1 and the frame at 0,
                    // which `render` turns into the resting pose.
                    delayCounter = 2;
                    this.counter = 1;
                    this.frame = 0;
                    break;
                }
                // A negative `recoilX` climbs back by 2 per tick and any overshoot is cut to 0.
                // For example, -5 goes to -3, then -1, then +1, which is clamped to 0. A positive
                // `recoilY` falls by 1 per tick down to 0.
                if (this.recoilX < 0)
                    this.recoilX += 2;
                if (this.recoilX > 0)
                    this.recoilX = 0;
                if (this.recoilY > 0)
                    this.recoilY--;
                if (this.recoilY < 0)
                    this.recoilY = 0;
                // `bobY` is 1 for `bobTick` 5..9 and 0 for 0..4, giving a one-pixel bob over ten
                // ticks, and it is held at 0 in state 4.
                if (this.state != 4) {
                    bobTick++;
                    if (bobTick == 10)
                        bobTick = 0;
                    if (bobTick == 5)
                        this.bobY = 1;
                    if (bobTick == 0)
                        this.bobY = 0;
                }
                if (this.state == 4) {
                    bobTick = 0;
                    bobY = 0;
                }
                // While `delayCounter` is non-zero, the soldier faces toward `killCount` used as
                // an x position. Facing 2 is chosen when that x lies to the right.
                if (this.delayCounter != 0) {
                    if (this.posX < this.killCount) {
                        this.facing = 2;
                    } else {
                        this.facing = 0;
                    }
                }
                break;
            }
            case 14: {
                // Rises 18, then 17, down to 1 pixel per tick, 171 pixels in total over 18 ticks.
                // After that the shot flag is cleared, the step is reset to 18 and the soldier
                // becomes idle.
                if (this.fired) {
                    this.posY -= pauseTimer;
                    pauseTimer--;
                    if (pauseTimer == 0) {
                        fired = false;
                        pauseTimer = 18;
                        if (this.idle == false) {
                            this.idle = true;
                        }
                    }
                }
                break;
            }
            case 15: {
                if (this.state != 4) {
                    bobTick++;
                    if (bobTick == 10)
                        bobTick = 0;
                    if (bobTick == 5)
                        this.bobY = 1;
                    if (bobTick == 0)
                        this.bobY = 0;
                }
                // The same decreasing rise as kind 14, except the step is not reset at zero. It
                // keeps going negative, so the soldier then falls faster each tick until the tile
                // at its position is blocked.
                if (fired) {
                    this.posY -= pauseTimer;
                    pauseTimer--;
                    if (pauseTimer == 0 && this.idle == false) {
                        this.idle = true;
                    }
                }
                if (fired && TileMap.isBlocked(this.posX, this.posY)) {
                    reachedGoal = true;
                    pauseTimer = 18;
                    this.fired = false;
                }
                // On landing, emits eight particles at x offsets 0, 0, ±20, ±40 and ±60. Their
                // spread grows with `chargeTicks / 3`. For example, `chargeTicks` 9 gives x speeds
                // from `randomInt(7)` and y speeds between -11 and -8.
                if (reachedGoal) {
                    reachedGoal = false;
                    for (int i = 0; i < 4; i++) {
                        GameScene.particles.addEffectWithSize(this.posX - i * 20, this.posY,
                                MathUtil.randomInt(4 + chargeTicks / 3), MathUtil.randomRange(-8 - chargeTicks / 3, -5 - chargeTicks / 3),
                                (byte) 3);
                        GameScene.particles.addEffectWithSize(this.posX + i * 20, this.posY,
                                MathUtil.randomInt(4 + chargeTicks / 3), MathUtil.randomRange(-8 - chargeTicks / 3, -5 - chargeTicks / 3),
                                (byte) 3);
                    }
                    Camera.mode = 3;
                }
                break;
            }
            case 16: {
                if (this.moving) {
                    moveTowardTarget(10);
                    break;
                } else if (state != 4 && state != 5) {
                    // Sway advances every second game tick. `swayX` rises for `swayTick` 0..9 and
                    // falls for 10..19, and `swayY` falls for `swayCycle` 0..4 and rises for 5..9,
                    // so both return to their start each cycle.
                    if (GameCanvas.gameTick % 2 == 0) {
                        swayTick++;
                        if (swayTick == 20)
                            swayTick = 0;
                        if (swayTick < 10)
                            swayX++;
                        else
                            swayX--;
                        swayCycle++;
                        if (swayCycle == 10)
                            swayCycle = 0;
                        if (swayCycle < 5)
                            swayY--;
                        else
                            swayY++;
                    }
                } else {
                    // Outside states 4 and 5 the sway is kept, but in those states it is zeroed so
                    // the sprite and beam snap back to `posX`/`posY`.
                    swayX = 0;
                    swayY = 0;
                }
                break;
            }
            case 17: {
                // In state 5 the soldier sinks one pixel per tick and, on every fifth game tick,
                // spawns a `Drawable` within 50 pixels sideways and 40 pixels above it.
                if (this.state == 5) {
                    this.posY++;
                    this.idle = false;
                    if (GameCanvas.gameTick % 5 == 0)
                        new Drawable(MathUtil.randomRange(
                                this.posX - 50, this.posX + 50), MathUtil.randomRange(this.posY - 40,
                                this.posY), (byte) 0);
                }
                if (this.moving) {
                    moveTowardTarget(1 * 10);
                    shakeOffset = 0;
                    // With `animId` 43 the controller target drifts 2 more pixels below the
                    // soldier each tick, and the growth of `dropOffset` stays unbounded until
                    // movement stops.
                    if (this.animId == 43) {
                        dropOffset += 2;
                        GameScene.controller.setTarget(this.posX, this.posY + dropOffset);
                    }
                } else {
                    // When stationary, the shared shake comes from `Battle.windOffset`, so all
                    // attached parts drawn later in the frame bob by the same amount.
                    dropOffset = 0;
                    shakeOffset = Battle.windOffset;
                }
                // Attached parts follow the carrier
                for (int i = 0; i < Battle.soldiers.length; i++) {
                    Soldier player = Battle.soldiers[i];
                    if (player != null) {
                        if (player.state != 5) {
                            // Kinds 18, 19 and 20 stop following once they reach state 5, while
                            // kind 21 is always repositioned. The pixel offsets fix where each
                            // part sits on the carrier.
                            if (player.kind == 18) {
                                player.posX = this.posX + 51;
                                player.posY = this.posY + 10;
                            }
                            if (player.kind == 19) {
                                player.posX = this.posX - 10;
                                player.posY = this.posY + 30;
                            }
                            if (player.kind == 20) {
                                player.posX = this.posX - 60;
                                player.posY = this.posY - 13;
                            }
                        }
                        if (player.kind == 21) {
                            player.posX = this.posX + 53;
                            player.posY = this.posY - 24;
                        }
                    }
                }
                break;
            }
            case 22: {
                // `moveSpeed` is forced to 5 on every tick, overriding whatever value it had
                // before.
                moveSpeed = 5;
                if (moving) {
                    // `cycleTick` wraps at 4, so the leg row alternates between 0 and 1 every two
                    // ticks. State 5 forces row 3 and state 8 forces row 2, and `render` reads
                    // these rows from `spiderImage`.
                    cycleTick++;
                    if (cycleTick == 4)
                        cycleTick = 0;
                    if (cycleTick >= 2)
                        extraCounter = 1;
                    else
                        extraCounter = 0;
                } else if (state == 5) {
                    extraCounter = 3;
                } else if (state == 8) {
                    extraCounter = 2;
                } else
                    extraCounter = 0;
                if (moving)
                    moveTowardTarget(1 * 8);
                // `updateGrab` runs after any movement step in the same tick.
                if (grabbed) {
                    updateGrab();
                    break;
                }
                break;
            }
            case 23: {
                // In mode 7 with the lock ready, the fall is skipped: the box snaps to `posY` and
                // a thread waiting on `GameLock.monitor` is woken. This path adds no score and
                // starts no shake.
                if (GameState.mode == 7 && GameLock.ready) {
                    boxY = this.posY;
                    reachedBottom = true;
                    synchronized (GameLock.monitor) {
                        GameLock.monitor.notify();
                    }
                }
                // The box falls with increasing speed until it lands
                if (!reachedBottom) {
                    // Speed grows by 1 each tick, so the distance fallen is 1, 3, 6, 10 and so on.
                    // For example, with `posY` 100 the box passes it at 105 on tick 14 and is
                    // clamped back to 100.
                    fallSpeed++;
                    this.boxY += fallSpeed;
                    GameScene.controller.setTarget(this.posX, this.boxY);
                    if (this.boxY > this.posY) {
                        reachedBottom = true;
                        this.boxY = this.posY;
                        GameScene.hud.score += 2;
                        GameCanvas.shakeTime = 0;
                        GameCanvas.shakeEnabled = true;
                    }
                }
                // `spawnedFlag` limits the death `Drawable` to one per soldier, although state 5
                // persists over many ticks.
                if (this.state == 5 && !spawnedFlag) {
                    spawnedFlag = true;
                    new Drawable(this.posX, this.posY, (byte) 1);
                }
                break;
            }
            case 24: {
                // Same shortcut as kind 23: the image snaps to `posY` and the waiting thread is
                // notified.
                if (GameState.mode == 7 && GameLock.ready) {
                    bongY = this.posY;
                    reachedTop = true;
                    synchronized (GameLock.monitor) {
                        GameLock.monitor.notify();
                    }
                }
                // The bubble rises into place, then bobs around it
                if (!reachedTop) {
                    // Climbs 9 pixels per tick. Once it passes `posY` it is clamped there, the
                    // score rises by 2 and a shake starts.
                    this.bongY -= 9;
                    GameScene.controller.setTarget(this.posX, this.bongY);
                    if (this.bongY < this.posY) {
                        reachedTop = true;
                        this.bongY = this.posY;
                        GameScene.hud.score += 2;
                        GameCanvas.shakeTime = 0;
                        GameCanvas.shakeEnabled = true;
                    }
                } else {
                    // After landing it bobs: `movingDown` lowers `bongY` and `movingUp` raises it.
                    // The flags flip when it passes `posY - 3` or `posY + 3`, so it swings between
                    // `posY - 4` and `posY + 4`, starting upward on screen.
                    if (movingDown) {
                        bongY--;
                    }
                    if (movingUp) {
                        bongY++;
                    }
                    if (this.bongY < this.posY - 3) {
                        movingUp = true;
                        movingDown = false;
                    }
                    if (this.bongY > this.posY + 3) {
                        movingUp = false;
                        movingDown = true;
                    }
                }
                if (this.state == 5 && !spawnedFlag) {
                    spawnedFlag = true;
                    new Drawable(this.posX, this.posY, (byte) 1);
                }
                break;
            }
            case 25:
            case 26: {
                // While undamaged, `animFrame2` alternates between 0 and 1 every five ticks and
                // the pulse count is reset, so every damage sequence starts from zero.
                if (!damaged) {
                    animTimer++;
                    if (animTimer == 10)
                        animTimer = 0;
                    if (animTimer < 5)
                        animFrame2 = 0;
                    else
                        animFrame2 = 1;
                    pulseCount = 0;
                } else {
                    // Damage sequence: row 2 at pulse 5 and row 3 at pulse 10. At pulse 10 the
                    // soldier at index `damageAmount` gets an action opposite to this one's
                    // facing, plus effect 22 at its position. At 18 the sequence ends and a
                    // waiting thread is notified. `damageAmount` must be a valid, filled index
                    // into `Battle.soldiers` by pulse 10.
                    pulseCount++;
                    if (pulseCount == 5)
                        animFrame2 = 2;
                    if (pulseCount == 10) {
                        animFrame2 = 3;
                        Battle.soldiers[damageAmount].setAction((facing == 2
                                ? 0
                                : 2));
                        GameScene.particles.addEffect(Battle.soldiers[damageAmount].posX,
                                Battle.soldiers[damageAmount].posY, (byte) 22);
                    }
                    if (pulseCount == 18) {
                        damaged = false;
                        synchronized (GameLock.monitor) {
                            GameLock.monitor.notify();
                        }
                    }
                }
                if (this.moving)
                    moveTowardTarget(1 * 10);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Nothing is drawn while `visible` is false. Each branch draws one kind, and kinds not listed
     * fall back to the inherited rendering.
     */
    @Override
    public final void render(Graphics g) {
        if (this.visible) {
            if (this.kind == 13) {
                int transform;
                // Frames 1 to 3 set the weapon offset for each pose, mirrored in x when facing 0.
                // Other frames keep the previous offsets. Transform 0 is `TRANS_NONE` and 2 is
                // `TRANS_MIRROR`.
                if (this.facing == 2) {
                    if (frame == 1) {
                        hitOffsetX = 15;
                        hitOffsetY = 0;
                    }
                    if (frame == 2) {
                        hitOffsetX = 15;
                        hitOffsetY = -5;
                    }
                    if (frame == 3) {
                        hitOffsetX = 7;
                        hitOffsetY = -12;
                    }
                    facingOffset = 4;
                    transform = 0;
                } else {
                    if (frame == 1) {
                        hitOffsetX = -15;
                        hitOffsetY = 0;
                    }
                    if (frame == 2) {
                        hitOffsetX = -15;
                        hitOffsetY = -5;
                    }
                    if (frame == 3) {
                        hitOffsetX = -7;
                        hitOffsetY = -12;
                    }
                    facingOffset = -4;
                    transform = 2;
                }
                // Recoil is stored for facing 2, so it is negated for facing 0 to push the same
                // way relative to the body.
                int drawRecoilX = recoilX;
                if (this.facing == 0) {
                    drawRecoilX = -recoilX;
                }
                // Sprite position uses the frame before it is normalised below
                int spriteX = this.posX + hitOffsetX + ((frame == 1 || frame == 2)
                        ? drawRecoilX
                        : 0);
                int spriteY = this.posY - 15 + bobY + hitOffsetY + ((frame == 2 || frame == 3)
                        ? recoilY
                        : 0);
                // Body row comes from `counter` (30 pixels per row) and leg row from
                // `delayCounter` (25 pixels per row), both drawn bottom-centre (anchor 33).
                g.drawRegion(Soldier.bugBodyImage, 0, counter * 30, 42, 30, transform, this.posX
                        - facingOffset + ((frame == 1 || frame == 2)
                        ? drawRecoilX
                        : 0), this.posY - 10 + bobY + ((frame == 2 || frame == 3)
                        ? recoilY
                        : 0), 33);
                g.drawRegion(Soldier.bugLegImage, 0, delayCounter * 25, 44, 25, transform, this.posX, this.posY,
                        33);
                // Frames 0 and 6 are drawn as frame 1. This change happens after the sprite
                // position was computed, so the offsets from earlier frames still apply this call.
                if (frame == 0 || frame == 6) {
                    frame = 1;
                }
                sprite.draw(frame, spriteX, spriteY, facing, 33, g);
                drawHpBar(g, 50);
                drawDamageText(g);
                return;
            }
            if (this.kind == 15) {
                if (this.state == 5) {
                    g.drawImage(Soldier.injuredBodyImage, this.posX, this.posY, 33);
                } else {
                    // Frames above 3 fall back to 1. Frame 3 is anchored bottom-centre (33) and
                    // the others centred (3).
                    if (frame > 3) {
                        frame = 1;
                    }
                    g.drawImage(Soldier.legImage, this.posX, this.posY, 33);
                    byte anchor = (byte) (frame == 3 ? 33 : 3);
                    if (frame == 2 || frame == 3) {
                        hitOffsetX = -15;
                    } else {
                        hitOffsetX = -20;
                    }
                    sprite.draw(frame, this.posX + hitOffsetX, this.posY - 22 + bobY, 0, anchor, g);
                    g.drawImage(Soldier.bodyImage, this.posX - 1, this.posY - 10 + bobY, 33);
                    sprite.draw(frame, this.posX, this.posY - 20 + bobY, 0, anchor, g);
                    if (fired) {
                        // `effectTimer` wraps at 10, so row 0 shows for ticks 0..5 and row 1 for
                        // 6..9. This counter advances once per draw rather than per update.
                        effectTimer++;
                        if (effectTimer == 10) {
                            effectTimer = 0;
                        }
                        if (effectTimer <= 5) {
                            effectRow = 0;
                        } else {
                            effectRow = 1;
                        }
                        // Four flames hang below the soldier at x offsets ±10 and ±15, top-centre
                        // anchored (17).
                        g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX - 10,
                                this.posY, 17);
                        g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX + 10,
                                this.posY, 17);
                        g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX - 15,
                                this.posY, 17);
                        g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX + 15,
                                this.posY, 17);
                    }
                }
                drawHpBar(g, 60);
                drawDamageText(g);
            } else if (this.kind == 16) {
                Image img2;
                int fx2;
                int fy2;
                int frameIdx2;
                // State 8 uses the 46-pixel row and state 5 the 92-pixel row, and every other
                // state uses row 0. All of them follow the sway.
                if (this.state == 8) {
                    img2 = Soldier.ufoImage;
                    fx2 = this.posX + swayX;
                    fy2 = this.posY + swayY;
                    frameIdx2 = 46;
                } else if (this.state == 5) {
                    img2 = Soldier.ufoImage;
                    fx2 = this.posX + swayX;
                    fy2 = this.posY + swayY;
                    frameIdx2 = 92;
                } else {
                    img2 = Soldier.ufoImage;
                    fx2 = this.posX + swayX;
                    fy2 = this.posY + swayY;
                    frameIdx2 = 0;
                }
                g.drawRegion(img2, 0, frameIdx2, 51, 46, 0, fx2, fy2, 33);
                if (this.state != 5) {
                    // The lower flame uses row 0 on one game tick in three and row 11 on the other
                    // two.
                    if (GameCanvas.gameTick % 3 == 0) {
                        g.drawRegion(Soldier.ufoFireImage, 0, 0, 16, 11, 0, this.posX + swayX,
                                this.posY + swayY - 5, 17);
                    } else {
                        g.drawRegion(Soldier.ufoFireImage, 0, 11, 16, 11, 0, this.posX + swayX,
                                this.posY + swayY - 5, 17);
                    }
                    if (this.targetReached) {
                        g.u(0x024991);
                        // Beam whose width pulses between 0 and 8, brighter in the middle
                        for (int i = 0; i < wobbleWidth; i++) {
                            // Columns strictly within a third of the width from the centre use the
                            // inner colour. For example, width 8 gives bounds 2 and 6, so columns
                            // 3, 4 and 5. Each column runs from the soldier down to `blastY`.
                            if (i < wobbleWidth / 2 + wobbleWidth / 3 && i > wobbleWidth / 2 - wobbleWidth / 3) {
                                g.u(0xFFFFFF);
                            } else {
                                g.u(0x59BBBB);
                            }
                            g.e(this.posX - (wobbleWidth / 2) + i + swayX, this.posY + swayY,
                                    this.posX - (wobbleWidth / 2) + i + swayX, blastY);
                        }
                        // The width flips direction at 0 and 8 and changes by one on every second
                        // game tick, so the beam narrows to nothing and widens again.
                        if (wobbleWidth == 0) {
                            wobbleReverse = true;
                        }
                        if (wobbleWidth == 8) {
                            wobbleReverse = false;
                        }
                        if (GameCanvas.gameTick % 2 == 0) {
                            wobbleWidth = wobbleReverse ? wobbleWidth + 1 : wobbleWidth - 1;
                        }
                    }
                }
                drawHpBar(g, 55);
                drawDamageText(g);
            } else if (this.kind == 17) {
                g.drawImage(Soldier.khicauImage, this.posX, this.posY + shakeOffset, 33);
                g.drawRegion(Soldier.fan1Image, 0, flapFrame * 23, 4, 23, 0, this.posX - 8,
                        this.posY - 18 + shakeOffset, 33);
                // `flapFrame` toggles on every draw, so the two 23-pixel fan rows alternate each
                // frame.
                if (flapFrame == 0) {
                    flapFrame = 1;
                } else if (flapFrame == 1) {
                    flapFrame = 0;
                }
                // The side fans are drawn only on even game ticks, so they flicker.
                if (GameCanvas.gameTick % 2 == 0) {
                    g.drawImage(Soldier.fan2Image, this.posX + 10, this.posY - 35 + shakeOffset, 33);
                    g.drawImage(Soldier.fan2Image, this.posX + 34, this.posY - 35 + shakeOffset, 33);
                }
                g.drawImage(Soldier.frontFanImage, this.posX - 5, this.posY - 43 + shakeOffset, 33);
                g.drawRegion(Soldier.fan1Image, 0, flapFrame * 23, 4, 23, 0, this.posX, this.posY - 46
                        + shakeOffset, 33);
                int[] hx = new int[3];
                hx[0] = this.posX;
                hx[1] = this.posX - 30;
                hx[2] = this.posX + 20;
                int[] hy = new int[3];
                hy[0] = this.posY - 20;
                hy[1] = this.posY - 35;
                hy[2] = this.posY - 25;
                // In state 5, three overlays from consecutive 12-pixel rows of `injuredImage` are
                // drawn at fixed points around the body, top-left anchored (0).
                if (this.state == 5) {
                    for (int i = 0; i < 3; i++) {
                        g.drawRegion(Soldier.injuredImage, 0, i * 12, 14, 12, 0, hx[i], hy[i]
                                + shakeOffset, 0);
                    }
                }
            } else if (this.kind == 18) {
                // Within 50 pixels of `targetX4` the aim frame 1 is used. Otherwise frame 0 is
                // used, facing 0 when the target is right and 2 when it is left.
                if (targetX4 <= this.posX + 50 && targetX4 >= this.posX - 50) {
                    frame = 1;
                } else if (targetX4 > this.posX + 50) {
                    frame = 0;
                    facing = 0;
                } else if (targetX4 < this.posX - 50) {
                    frame = 0;
                    facing = 2;
                }
                if (frame > 1)
                    frame = 0;
                int yOff = 0;
                // The shared shake is ignored in state 5, so a part in that state stays still.
                if (this.state != 5)
                    yOff = shakeOffset;
                g.drawImage(Soldier.gunImage, this.posX, this.posY - 7 + yOff, 33);
                sprite.draw(frame, this.posX + 2, this.posY + yOff - 7, facing, 3, g);
                drawHpBar(g, -7);
                drawDamageText(g);
            } else if (this.kind == 21) {
                // Alternates frames 0 and 1 on odd and even game ticks, and frame 2 in state 5.
                if (this.state == 5) {
                    sprite.draw(2, this.posX + 2, this.posY + shakeOffset - 1, 0, 33, g);
                } else {
                    if (GameCanvas.gameTick % 2 == 0) {
                        sprite.draw(0, this.posX + 2, this.posY + shakeOffset - 1, 0, 33, g);
                    } else {
                        sprite.draw(1, this.posX + 2, this.posY + shakeOffset - 1, 0, 33, g);
                    }
                }
                drawHpBar(g, 15);
                drawDamageText(g);
            } else if (this.kind == 19) {
                int yOff = 0;
                if (this.state != 5)
                    yOff = shakeOffset;
                g.drawImage(Soldier.bigGunImage, this.posX, this.posY + yOff, 33);
                drawHpBar(g, -7);
                drawDamageText(g);
            } else if (this.kind == 20) {
                int yOff = 0;
                if (this.state != 5)
                    yOff = shakeOffset;
                g.drawImage(Soldier.backFanImage, this.posX, this.posY + yOff, 33);
                drawHpBar(g, 30);
                drawDamageText(g);
            } else if (this.kind == 22) {
                g.u(0x7A7A7A);
                // Three horizontal lines across the map width at 44, 22 and 0 pixels above
                // `respawnY - 0`, that is at `respawnY - 44`, `respawnY - 22` and `respawnY`.
                for (int i = 0; i < 3; i++) {
                    g.e(0, this.respawnY + i * 22 - 44, TileMap.width, this.respawnY + i * 22 - 44);
                }
                // Draws images at the first three of the six slot positions chosen in the
                // constructor, centred (anchor 3).
                for (int i = 0; i < 3; i++) {
                    g.drawImage(Soldier.spareImage, slotX[i], slotY[i], 3);
                }
                // Each `moveMode` draws two halves with a transform pair. Mode 0 uses
                // `TRANS_MIRROR_ROT180` and `TRANS_NONE` stacked vertically, and mode 1 uses
                // `TRANS_ROT180` and `TRANS_MIRROR`. Modes 2 and 3 use the 90/270 rotations placed
                // side by side, anchored bottom-right (40).
                if (moveMode == 0) {
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 1,
                            this.posX + 1, this.posY, 33);
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 0,
                            this.posX, this.posY - 22, 33);
                }
                if (moveMode == 1) {
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 3,
                            this.posX, this.posY, 33);
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 2,
                            this.posX, this.posY - 22, 33);
                }
                if (moveMode == 2) {
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 4,
                            this.posX, this.posY, 40);
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 5,
                            this.posX + 22, this.posY, 40);
                }
                if (moveMode == 3) {
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 6,
                            this.posX, this.posY, 40);
                    g.drawRegion(Soldier.spiderImage, 0, extraCounter * 22, 41, 22, 7,
                            this.posX + 22, this.posY, 40);
                }
                // While grabbed, a one-pixel-wide vertical line runs from `respawnY - 41` with
                // height `posY - respawnY`.
                if (grabbed) {
                    g.u(0x525252);
                    g.l(this.respawnX, this.respawnY - 41, 1, this.posY - this.respawnY);
                }
                drawHpBar(g, 48);
                drawDamageText(g);
            } else if (this.kind == 14) {
                // Flames show while `finished` or `fired` is set, with the same 6-then-4 row
                // timing as kind 15, and are followed by the inherited rendering.
                if (finished || fired) {
                    effectTimer++;
                    if (effectTimer == 10) {
                        effectTimer = 0;
                    }
                    if (effectTimer <= 5) {
                        effectRow = 0;
                    } else {
                        effectRow = 1;
                    }
                    g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX - 5,
                            this.posY + 2, 17);
                    g.drawRegion(Soldier.fireImage, 0, effectRow * 10, 5, 10, 0, this.posX + 5,
                            this.posY + 2, 17);
                }
                super.render(g);
            } else if (this.kind == 25 || this.kind == 26) {
                drawBody(g, (this.kind == 25
                        ? 0
                        : 1));
                drawHpBar(g, 40);
                drawDamageText(g);
            } else if (this.kind == 23) {
                // The box is drawn at its falling `boxY`, not `posY`, and disappears once the
                // soldier is in state 5 or has no health.
                if (this.state != 5 && this.health > 0) {
                    g.drawImage(boxImage, this.posX, this.boxY, 33);
                }
            } else if (this.kind == 24) {
                if (this.state != 5) {
                    // The 35x35 cell alternates rows every five draws and follows the bobbing
                    // `bongY`, with `box2Image` drawn 8 pixels above it.
                    animTimer2++;
                    if (animTimer2 == 10)
                        animTimer2 = 0;
                    if (animTimer2 < 5)
                        animRow = 0;
                    else
                        animRow = 1;
                    g.drawImage(box2Image, this.posX, this.bongY - 8, 33);
                    g.drawRegion(bongImage, 0, animRow * 35, 35, 35, 0, this.posX, this.bongY, 33);
                }
            } else {
                super.render(g);
            }
        }
    }

    static {
        // Loads the three shared item images once per class. Any exception is caught silently,
        // which stops the remaining loads and leaves those images null.
        try {
            boxImage = Image.createImage("/item/box.png");
            bongImage = Image.createImage("/item/bongbong.png");
            box2Image = Image.createImage("/item/box2.png");
        } catch (Exception e) {

        }
    }
}
