/*
 * Drives and paints a family of enemy actors whose behaviour is chosen by the numeric type
 * inherited from Artillery. The constructor sets per-type starting flags and spawn effects. Each
 * update() call first runs the parent's update, then advances timers, movement and animation
 * frames for the current type. draw(Graphics) paints the matching images and in places also
 * advances state, such as blink, fan and beam counters. Type 17 moves the type 18 to 21 actors
 * found in ActorList and sets the static liftOffset that their drawing adds, and types 23, 24, 25
 * and 26 call notify on LockObject.monitor.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster extends Artillery {
    /**
     * Sprite sheets shared by every instance and loaded once in the static block; boxImage is
     * public, the other two are read only in this class.
     */
    public static Image boxImage = null;
    private static Image bongImage = null;
    private static Image box2Image = null;
    /**
     * Six x and y points generated by the constructor for type 22; draw reads only the first three
     * pairs.
     */
    private int[] xPositions = new int[6];
    private int[] yPositions = new int[6];
    /**
     * Row index into the 32-pixel-tall frames of drawFrame, advanced by the type 25/26 branch of
     * update.
     */
    private int frame2;
    private int frameTimer;
    private int stateTimer;
    /**
     * attacking2 latches true for type 12 while spawned; landed2 and hitGround end the movement of
     * the type 23 and type 24 boxes.
     */
    private boolean attacking2 = false;
    private boolean landed2 = false;
    private boolean hitGround = false;
    /**
     * rising and descending take turns to bob the landed type 24 box between posY-4 and posY+4.
     */
    private boolean rising = true;
    private boolean descending = false;
    private int blinkFrame;
    private int blinkTimer;
    /**
     * Drawn y of the type 23 box; it starts at 0 and grows by fallAccel each tick until it passes
     * posY.
     */
    private int dropY = 0;
    /**
     * Shared by clampAngle, the type 11/12 idle cycle and the type 22 leg cycle, each of which
     * wraps it at its own limit.
     */
    private int tickCounter;
    /**
     * Start y of the type 24 box, 30 below LevelManager.rowLimit as read when field initializers
     * run, right after the super constructor returns.
     */
    private int boxY = ((LevelManager.rowLimit) + 30);
    /**
     * Beam width in pixels for type 16; draw swings it between 8 and 0.
     */
    private int lineCount = 8;
    /**
     * Written by every type 17 update and added by types 17 to 21 when drawing; as a static it is
     * one value for all instances.
     */
    private static int liftOffset;
    /**
     * Grows by 2 per tick while a steering type 17 has attackId 43, and drops back to 0 when it
     * stops steering.
     */
    public static int trailOffset;

    private boolean finished;
    private int fallAccel;
    private int boxFrame;
    private int boxFrameTimer;
    /**
     * X position that type 18 aims at in draw; no code in this class assigns it.
     */
    public static int targetX2;
    private int toggle;
    private int offsetX;
    private int offsetY;
    private int swayTimer;
    private int swayPhase;
    /**
     * True while the type 16 beam width is growing, false while it shrinks.
     */
    private boolean swayReverse;
    /**
     * Either 0 or 1, added to the body y of types 13 and 15.
     */
    private int bounceOffset;
    private int bounceTimer;
    private int weaponX;
    private int weaponY;
    private int weaponFlip;
    /**
     * Upward step for shielded types 14 and 15, starting at 18 and shrinking by 1 per tick; a full
     * type 14 rise is 18+17+...+1 = 171 pixels.
     */
    private int jumpTimer = 18;

    static {
        // A failed load is swallowed; images loaded before the failure stay set and the rest
        // remain null.
        try {
            boxImage = Image.createImage("/item/box.png");
            bongImage = Image.createImage("/item/bongbong.png");
            box2Image = Image.createImage("/item/box2.png");
        } catch (Exception e) {
        }

    }


    /**
     * Per-type setup after the parent constructor: types 11, 23, 25 and 26 create a Particle,
     * types 13 and 14 start dead, and types 16 to 22 and 24 to 26 start stopped.
     */
    public Monster(int id, byte kind, long hitPoints, long maxHitPoints, boolean flag, int group, byte mode, long extra) {
        // The eighth parent argument is always null for this class.
        super(id, kind, hitPoints, maxHitPoints, flag, group, mode, null, extra);

        if (this.type == 11) {
            new Particle(this.posX, this.posY, (byte) 1);
        }


        if (this.type == 13 || this.type == 14) {
            this.dead = true;
        }

        if (this.type == 16 || this.type == 17 || this.type == 19 || this.type == 18 || this.type == 21 || this.type == 20 || this.type == 22 || this.type == 24 || this.type == 25 || this.type == 26) {
            this.stopped = true;
        }

        if (this.type == 22) {
            // Type 22 lays out six points left to right: the first x is between 20 and a third of
            // the canvas width, and each later one is 25 past the one before plus randomRange(0,
            // LevelManager.mapId/3-20). All y values lie within 44 above posY. With mapId 240, for
            // example, the extra step is randomRange(0, 60).
            for(int index = 0; index < 6; ++index) {
                if (index == 0) {
                    this.xPositions[index] = GameUtils.randomRange(20, GameCanvas.wdith / 3);
                    this.yPositions[index] = GameUtils.randomRange(this.posY - 44, this.posY);
                } else {
                    this.xPositions[index] = this.xPositions[index - 1] + 25 + GameUtils.randomRange(0, LevelManager.mapId / 3 - 20);
                    this.yPositions[index] = GameUtils.randomRange(this.posY - 44, this.posY);
                }
            }
        }

        if (this.type == 23) {
            // dropY is still 0 at this point, so this particle appears at y 0, not where the box
            // will land.
            new Particle(this.posX, this.dropY, (byte) 1);
        }

        if (this.type == 25 || this.type == 26) {
            new Particle(this.posX, this.posY, (byte) 1);
        }

    }

    /**
     * Switches frame between 1 and 2 every five calls, counting tickCounter up to 10; the walking
     * branches of types 11 and 12 call it after each walk.
     */
    private void clampAngle() {
        ++this.tickCounter;
        if (this.tickCounter == 10) {
            this.tickCounter = 0;
        }

        if (this.tickCounter < 5) {
            this.frame = 1;
        } else {
            this.frame = 2;
        }

    }

    /**
     * Draws a 25x4 health bar height-5 pixels above posY, shifted by the hover offsets, with an
     * "HP: cur/max" label 23 pixels higher that ignores those offsets. It is skipped when state is
     * 5 or hp is not positive. With height 50 and posY 200 the bar top is at y 155 and the label
     * at y 132.
     */
    private void drawHpBar(Graphics g, int height) {
        if (this.state != 5 && this.hp > 0L) {
            g.setColor(16777215);
            g.fillRect(this.posX - 15 + this.offsetX, this.posY + 5 - height + this.offsetY, 25, 4);
            // One of three colours is chosen by hpBar: above 16, above 8, or otherwise; the choice
            // reads hpBar before the clamp below.
            g.setColor(this.hpBar > 16 ? 65280 : (this.hpBar > 8 ? 16744512 : 16711680));
            // The clamp keeps the fill inside the 25-pixel frame and is written back to hpBar.
            if (this.hpBar > 25) {
                this.hpBar = 25;
            }

            g.fillRect(this.posX - 15 + this.offsetX, this.posY + 5 - height + this.offsetY, this.hpBar, 4);
            g.setColor(0);
            g.drawRect(this.posX - 15 + this.offsetX, this.posY + 5 - height + this.offsetY, 25, 4);
            Fonts.font.drawText(g, "HP: " + this.hp + "/" + this.maxHp, this.posX, this.posY + 5 - height - 23, 2);
        }
    }

    /**
     * Variant 0 uses maImage and any other value ma2Image; frame2 << 5 picks a 32-pixel row of a
     * 35-wide cell (frame2 2 starts at y 64), anchored bottom-centre (33 is HCENTER|BOTTOM).
     */
    private void drawFrame(Graphics g, int variant) {
        Image image = variant == 0 ? maImage : ma2Image;
        g.drawRegion(image, 0, this.frame2 << 5, 35, 32, this.facing, this.posX, this.posY, 33);
    }

    @Override
    public final void update() {
        // The parent update runs before the type code, so the branches below see this tick's
        // parent changes.
        super.update();
        switch (this.type) {
            case 11:
            case 12:
                // A dead (state 5) type 11 or 12 stays on frame 3 and skips all movement.
                if (this.state == 5) {
                    this.frame = 3;
                    return;
                }

                // While autoMove is on and the actor is alive and off the floor, it calls
                // walk(false) when anchorX is to the left and walk(true) when it is to the right,
                // then plays the walk cycle and skips idle handling.
                if (this.autoMove && !this.dead && this.anchorX < this.posX && !this.onFloor) {
                    this.walk(false);
                    this.clampAngle();
                    return;
                }

                if (this.autoMove && !this.dead && this.anchorX > this.posX && !this.onFloor) {
                    this.walk(true);
                    this.clampAngle();
                    return;
                }

                // Once x matches, a state-0 actor jumps straight to anchorY rather than walking
                // vertically.
                if (this.autoMove && !this.dead && this.anchorX == this.posX && this.anchorY != this.posY && this.state == 0 && !this.onFloor) {
                    this.posY = this.anchorY;
                }

                // Only type 12 latches attacking2 while spawned; losing spawned clears it for both
                // types.
                if (this.spawned) {
                    if (this.type == 12) {
                        this.attacking2 = true;
                    }
                } else {
                    this.attacking2 = false;
                }

                if (this.attacking2) {
                    this.frame = 4;
                    return;
                }

                // Idle cycle: tickCounter runs 1 to 9 then wraps to 0, giving frame 0 for values 0
                // to 4 and frame 1 for 5 to 9, five ticks each.
                ++this.tickCounter;
                if (this.tickCounter == 10) {
                    this.tickCounter = 0;
                }

                if (this.tickCounter < 5) {
                    this.frame = 0;
                    return;
                }

                this.frame = 1;
                break;
            case 13:
                if (this.state == 5) {
                    // Dead type 13 switches rows: draw uses rank 1 as the body row and spawnDelay
                    // 2 as the leg row.
                    this.spawnDelay = 2;
                    this.rank = 1;
                    this.frame = 0;
                    return;
                }

                // Offsets ease back to zero: a negative bonusX rises by 2 per tick, bonusY falls
                // by 1, and a positive bonusX is zeroed at once. draw can produce such a positive
                // value, because it negates bonusX in place when facing is 0.
                if (this.bonusX < 0) {
                    this.bonusX += 2;
                }

                if (this.bonusX > 0) {
                    this.bonusX = 0;
                }

                if (this.bonusY > 0) {
                    --this.bonusY;
                }

                if (this.bonusY < 0) {
                    this.bonusY = 0;
                }

                // bounceTimer cycles 0 to 9; bounceOffset becomes 1 when the timer reaches 5 and 0
                // when it wraps, so the body sits one pixel lower for half of each 10-tick cycle.
                // State 4 holds both at 0.
                if (this.state != 4) {
                    ++this.bounceTimer;
                    if (this.bounceTimer == 10) {
                        this.bounceTimer = 0;
                    }

                    if (this.bounceTimer == 5) {
                        this.bounceOffset = 1;
                    }

                    if (this.bounceTimer == 0) {
                        this.bounceOffset = 0;
                    }
                }

                if (this.state == 4) {
                    this.bounceTimer = 0;
                    this.bounceOffset = 0;
                }

                // While spawnDelay is nonzero the actor only turns toward jumpCount: facing 2 when
                // jumpCount is greater than posX, otherwise 0.
                if (this.spawnDelay != 0) {
                    if (this.posX < this.jumpCount) {
                        this.facing = 2;
                    } else {
                        this.facing = 0;
                    }

                    return;
                }
                break;
            case 14:
                // Shielded type 14 climbs jumpTimer pixels per tick, one less each time; after 18
                // ticks it has risen 171 pixels, then it clears shielded, restores jumpTimer and
                // sets onFloor.
                if (this.shielded) {
                    this.posY -= this.jumpTimer;
                    --this.jumpTimer;
                    if (this.jumpTimer == 0) {
                        this.shielded = false;
                        this.jumpTimer = 18;
                        if (!this.onFloor) {
                            this.onFloor = true;
                        }
                    }
                }
                break;
            case 15:
                if (this.state != 4) {
                    ++this.bounceTimer;
                    if (this.bounceTimer == 10) {
                        this.bounceTimer = 0;
                    }

                    if (this.bounceTimer == 5) {
                        this.bounceOffset = 1;
                    }

                    if (this.bounceTimer == 0) {
                        this.bounceOffset = 0;
                    }
                }

                // Unlike type 14, jumpTimer is not restored at 0 here. It goes negative, so posY
                // moves down by 0, then 1, then 2 and so on, until LevelManager.isBlocked reports
                // the current point.
                if (this.shielded) {
                    this.posY -= this.jumpTimer;
                    --this.jumpTimer;
                    if (this.jumpTimer == 0 && !this.onFloor) {
                        this.onFloor = true;
                    }
                }

                if (this.shielded && LevelManager.isBlocked(this.posX, this.posY)) {
                    this.triggered = true;
                    this.jumpTimer = 18;
                    this.shielded = false;
                }

                // A landing emits eight effects in mirrored pairs 0, 20, 40 and 60 pixels either
                // side of posX, with two at posX itself. The third and fourth arguments scale with
                // pressTicks/3: pressTicks 9 gives randomInt(7) and randomRange(-11, -8).
                // Flags.value is then set to 3 and the rest of update is skipped.
                if (this.triggered) {
                    this.triggered = false;

                    for(int i = 0; i < 4; ++i) {
                        DataRegistry.particles.addEffectWithArgs(this.posX - i * 20, this.posY, GameUtils.randomInt(4 + this.pressTicks / 3), GameUtils.randomRange(-8 - this.pressTicks / 3, -5 - this.pressTicks / 3), (byte) 3);
                        DataRegistry.particles.addEffectWithArgs(this.posX + i * 20, this.posY, GameUtils.randomInt(4 + this.pressTicks / 3), GameUtils.randomRange(-8 - this.pressTicks / 3, -5 - this.pressTicks / 3), (byte) 3);
                    }

                    Flags.value = 3;
                    return;
                }
                break;
            case 16:
                // A steering type 16 calls flyToTarget(10) and skips the sway.
                if (this.steering) {
                    this.flyToTarget(10);
                    return;
                }

                if (this.state != 4 && this.state != 5) {
                    // Sway advances on even game ticks. offsetX rises while swayTimer is 0 to 9
                    // and falls for 10 to 19, and offsetY falls for swayPhase 0 to 4 and rises for
                    // 5 to 9. Both offsets therefore return to their start after a full cycle.
                    if (GameCanvas.gameTick % 2 == 0) {
                        ++this.swayTimer;
                        if (this.swayTimer == 20) {
                            this.swayTimer = 0;
                        }

                        this.offsetX = this.swayTimer < 10 ? this.offsetX + 1 : this.offsetX - 1;
                        ++this.swayPhase;
                        if (this.swayPhase == 10) {
                            this.swayPhase = 0;
                        }

                        if (this.swayPhase < 5) {
                            --this.offsetY;
                        } else {
                            ++this.offsetY;
                        }
                    }
                } else {
                    // States 4 and 5 cancel the sway, so the sprite is drawn at posX, posY.
                    this.offsetX = 0;
                    this.offsetY = 0;
                    return;
                }
                break;
            case 17:
                // A dead type 17 sinks one pixel per tick and adds a Particle every fifth game
                // tick, within 50 pixels sideways and 40 above.
                if (this.state == 5) {
                    ++this.posY;
                    this.onFloor = false;
                    if (GameCanvas.gameTick % 5 == 0) {
                        new Particle(GameUtils.randomRange(this.posX - 50, this.posX + 50), GameUtils.randomRange(this.posY - 40, this.posY), (byte) 0);
                    }
                }

                // Steering sets the shared lift to 0. When not steering, liftOffset becomes
                // ActorList.count, so the body and its parts are drawn that many pixels lower.
                if (this.steering) {
                    this.flyToTarget(10);
                    liftOffset = 0;
                    if (this.attackId == 43) {
                        trailOffset += 2;
                        DataRegistry.unitManager.placeAt(this.posX, this.posY + trailOffset);
                    }
                } else {
                    trailOffset = 0;
                    liftOffset = ActorList.count;
                }

                // Parts of the airship follow its body
                for(int i = 0; i < ActorList.actors.length; ++i) {
                    // Offsets from this body are fixed: type 18 at (+51, +10), type 19 at (-10,
                    // +30) and type 20 at (-60, -13) while not dead, and type 21 at (+53, -24)
                    // even when dead.
                    Artillery actor = ActorList.actors[i];
                    if (actor != null) {
                        if (actor.state != 5) {
                            if (actor.type == 18) {
                                actor.posX = this.posX + 51;
                                actor.posY = this.posY + 10;
                            }

                            if (actor.type == 19) {
                                actor.posX = this.posX - 10;
                                actor.posY = this.posY + 30;
                            }

                            if (actor.type == 20) {
                                actor.posX = this.posX - 60;
                                actor.posY = this.posY - 13;
                            }
                        }

                        if (actor.type == 21) {
                            actor.posX = this.posX + 53;
                            actor.posY = this.posY - 24;
                        }
                    }
                }
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            default:
                break;
            case 22:
                // counter is the row draw uses for type 22. Steering alternates rows 0 and 1 every
                // two ticks, using tickCounter wrapped at 4; state 5 uses row 3, state 8 uses row
                // 2, and any other state row 0.
                this.moveStep = 5;
                if (this.steering) {
                    ++this.tickCounter;
                    if (this.tickCounter == 4) {
                        this.tickCounter = 0;
                    }

                    if (this.tickCounter >= 2) {
                        this.counter = 1;
                    } else {
                        this.counter = 0;
                    }
                } else if (this.state == 5) {
                    this.counter = 3;
                } else if (this.state == 8) {
                    this.counter = 2;
                } else {
                    this.counter = 0;
                }

                if (this.steering) {
                    this.flyToTarget(8);
                }

                // While stunned, updateDrop runs and the rest of this branch is skipped.
                if (this.stunned) {
                    this.updateDrop();
                    return;
                }
                break;
            case 23:
                // In game mode 7, a set LockObject.signaled ends the fall at once and wakes a
                // thread waiting on LockObject.monitor; notify must hold the monitor, hence the
                // synchronized block. This repeats on every tick while the flag stays set.
                if (MapScreen.gameMode == 7 && LockObject.signaled) {
                    this.dropY = this.posY;
                    this.landed2 = true;
                    synchronized(LockObject.monitor) {
                        LockObject.monitor.notify();
                    }
                }

                // fallAccel grows by 1 each tick, so after n ticks dropY is n(n+1)/2; after 10
                // ticks it is 55. Passing posY snaps the box to posY, adds 2 to screenFx.amount
                // and restarts the canvas shake.
                if (!this.landed2) {
                    ++this.fallAccel;
                    this.dropY += this.fallAccel;
                    DataRegistry.unitManager.placeAt(this.posX, this.dropY);
                    if (this.dropY > this.posY) {
                        this.landed2 = true;
                        this.dropY = this.posY;
                        DataRegistry.screenFx.amount += 2;
                        GameCanvas.shakeTimer = 0;
                        GameCanvas.shaking = true;
                    }
                }

                // finished limits the death Particle to a single emission.
                if (this.state == 5 && !this.finished) {
                    this.finished = true;
                    new Particle(this.posX, this.posY, (byte) 1);
                }
                break;
            case 24:
                // Same early-landing handshake as type 23, applied to boxY.
                if (MapScreen.gameMode == 7 && LockObject.signaled) {
                    this.boxY = this.posY;
                    this.hitGround = true;
                    synchronized(LockObject.monitor) {
                        LockObject.monitor.notify();
                    }
                }

                if (!this.hitGround) {
                    // The box climbs 9 pixels per tick; once it is above posY it snaps to posY and
                    // triggers the same shake.
                    this.boxY -= 9;
                    DataRegistry.unitManager.placeAt(this.posX, this.boxY);
                    if (this.boxY < this.posY) {
                        this.hitGround = true;
                        this.boxY = this.posY;
                        DataRegistry.screenFx.amount += 2;
                        GameCanvas.shakeTimer = 0;
                        GameCanvas.shaking = true;
                    }
                } else {
                    // After landing it moves one pixel per tick between posY-4 and posY+4, a
                    // 16-tick round trip.
                    if (this.rising) {
                        --this.boxY;
                    }

                    if (this.descending) {
                        ++this.boxY;
                    }

                    if (this.boxY < this.posY - 3) {
                        this.descending = true;
                        this.rising = false;
                    }

                    if (this.boxY > this.posY + 3) {
                        this.descending = false;
                        this.rising = true;
                    }
                }

                if (this.state == 5 && !this.finished) {
                    this.finished = true;
                    new Particle(this.posX, this.posY, (byte) 1);
                }
                break;
            case 25:
            case 26:
                // When not hurt, frame2 alternates 0 and 1 every five ticks and stateTimer is held
                // at 0, so every hurt sequence counts from zero.
                if (!this.hurt) {
                    ++this.frameTimer;
                    if (this.frameTimer == 10) {
                        this.frameTimer = 0;
                    }

                    if (this.frameTimer < 5) {
                        this.frame2 = 0;
                    } else {
                        this.frame2 = 1;
                    }

                    this.stateTimer = 0;
                } else {
                    // Over 18 hurt ticks, tick 5 shows frame 2. At tick 10 frame 3 shows, the
                    // actor at index damage in ActorList gets startDeath(0) if facing is 2 and
                    // startDeath(2) otherwise, and effect 22 plays at its position; that slot must
                    // hold an actor. At tick 18 hurt clears and the monitor is notified.
                    ++this.stateTimer;
                    if (this.stateTimer == 5) {
                        this.frame2 = 2;
                    }

                    if (this.stateTimer == 10) {
                        this.frame2 = 3;
                        ActorList.actors[this.damage].startDeath(this.facing == 2 ? 0 : 2);
                        DataRegistry.particles.addEffect(ActorList.actors[this.damage].posX, ActorList.actors[this.damage].posY, (byte) 22);
                    }

                    if (this.stateTimer == 18) {
                        this.hurt = false;
                        synchronized(LockObject.monitor) {
                            LockObject.monitor.notify();
                        }
                    }
                }

                if (this.steering) {
                    this.flyToTarget(10);
                    return;
                }
        }

    }

    @Override
    public final void draw(Graphics g) {
        // Invisible actors skip this, including the counters that draw itself advances.
        if (this.visible) {
            int i = 0;
            if (this.type == 13) {
                // For type 13, facing 2 keeps images unmirrored (transform 0) with positive weapon
                // offsets and weaponFlip 4. Any other facing mirrors them (transform 2) and
                // negates the offsets, and frames outside 1 to 3 keep the previous offsets.
                int transform = 0;
                if (this.facing == 2) {
                    if (this.frame == 1) {
                        this.weaponX = 15;
                        this.weaponY = 0;
                    }

                    if (this.frame == 2) {
                        this.weaponX = 15;
                        this.weaponY = -5;
                    }

                    if (this.frame == 3) {
                        this.weaponX = 7;
                        this.weaponY = -12;
                    }

                    this.weaponFlip = 4;
                } else {
                    if (this.frame == 1) {
                        this.weaponX = -15;
                        this.weaponY = 0;
                    }

                    if (this.frame == 2) {
                        this.weaponX = -15;
                        this.weaponY = -5;
                    }

                    if (this.frame == 3) {
                        this.weaponX = -7;
                        this.weaponY = -12;
                    }

                    this.weaponFlip = -4;
                    transform = 2;
                }

                // The negation is written back to the field, so with facing 0 the sign of bonusX
                // flips on every draw.
                if (this.facing == 0) {
                    this.bonusX = -this.bonusX;
                }

                // bonusX shifts x only for frames 1 and 2, and bonusY shifts y only for frames 2
                // and 3. With facing 2, frame 2, bonusX -4 and bonusY 3, the body is drawn at x
                // posX-8 and y posY-7 plus the bounce.
                i = this.posX - this.weaponFlip + (this.frame != 1 && this.frame != 2 ? 0 : this.bonusX);
                int bodyY = this.posY - 10 + this.bounceOffset + (this.frame != 2 && this.frame != 3 ? 0 : this.bonusY);
                int weaponDrawX = this.posX + this.weaponX + (this.frame != 1 && this.frame != 2 ? 0 : this.bonusX);
                int weaponDrawY = this.posY - 15 + this.bounceOffset + this.weaponY + (this.frame != 2 && this.frame != 3 ? 0 : this.bonusY);
                // rank picks a 30-pixel body row and spawnDelay a 25-pixel leg row.
                g.drawRegion(bugBodyImage, 0, this.rank * 30, 42, 30, transform, i, bodyY, 33);
                g.drawRegion(bugLegImage, 0, this.spawnDelay * 25, 44, 25, transform, this.posX, this.posY, 33);
                // Frames 0 and 6 are turned into 1 before the weapon sprite paints, and the change
                // stays in frame.
                if (this.frame == 0 || this.frame == 6) {
                    this.frame = 1;
                }

                this.sprite.paint(this.frame, weaponDrawX, weaponDrawY, this.facing, 33, g);
                this.drawHpBar(g, 50);
                this.drawPopup(g);
            } else {
                byte anchor;
                if (this.type == 15) {
                    // Dead type 15 draws only the injured body. Otherwise it draws legs, a sprite
                    // behind the body, the body, and the same sprite again in front.
                    if (this.state == 5) {
                        g.drawImage(bodyInjuredImage, this.posX, this.posY, 33);
                    } else {
                        // Frames above 3 fall back to 1. Anchor 33 (bottom-centre) is used for
                        // frame 3 and 3 (centre) for the others, and frames 2 and 3 put the rear
                        // sprite 5 pixels closer.
                        if (this.frame > 3) {
                            this.frame = 1;
                        }

                        g.drawImage(legImage, this.posX, this.posY, 33);
                        anchor = (byte)(this.frame == 3 ? 33 : 3);
                        if (this.frame != 2 && this.frame != 3) {
                            this.weaponX = -20;
                        } else {
                            this.weaponX = -15;
                        }

                        this.sprite.paint(this.frame, this.posX + this.weaponX, this.posY - 22 + this.bounceOffset, 0, anchor, g);
                        g.drawImage(bodyImage, this.posX - 1, this.posY - 10 + this.bounceOffset, 33);
                        this.sprite.paint(this.frame, this.posX, this.posY - 20 + this.bounceOffset, 0, anchor, g);
                        if (this.shielded) {
                            // While shielded, four flames flicker: blinkTimer 0 to 5 shows row 0
                            // and 6 to 9 shows row 1, a 6/4 split of each 10-draw cycle. Anchor 17
                            // places each flame by its top centre.
                            ++this.blinkTimer;
                            if (this.blinkTimer == 10) {
                                this.blinkTimer = 0;
                            }

                            if (this.blinkTimer <= 5) {
                                this.blinkFrame = 0;
                            } else {
                                this.blinkFrame = 1;
                            }

                            g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX - 10, this.posY, 17);
                            g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX + 10, this.posY, 17);
                            g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX - 15, this.posY, 17);
                            g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX + 15, this.posY, 17);
                        }
                    }

                    this.drawHpBar(g, 60);
                    this.drawPopup(g);
                } else if (this.type == 16) {
                    // The 46-pixel source row follows state: row 0 normally, y 46 for state 8 and
                    // y 92 when dead.
                    Image image = ufoImage;
                    i = this.posX + this.offsetX;
                    int drawY = this.posY + this.offsetY;
                    int srcY = 0;
                    if (this.state == 8) {
                        srcY = 46;
                    } else if (this.state == 5) {
                        srcY = 92;
                    }

                    g.drawRegion(image, 0, srcY, 51, 46, 0, i, drawY, 33);
                    if (this.state != 5) {
                        // The exhaust shows row 0 on one game tick in three and row 1 on the other
                        // two.
                        if (GameCanvas.gameTick % 3 == 0) {
                            g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, this.posX + this.offsetX, this.posY + this.offsetY - 5, 17);
                        } else {
                            g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, this.posX + this.offsetX, this.posY + this.offsetY - 5, 17);
                        }

                        // At the target, lineCount one-pixel lines centred on posX run from the
                        // craft to scanY. Indices strictly between lineCount/2 - lineCount/3 and
                        // lineCount/2 + lineCount/3 get the first colour; with lineCount 8 those
                        // are 3, 4 and 5. The loop reuses i.
                        if (this.atTarget) {
                            g.setColor(149905);

                            // Beam lines, lighter in the middle
                            for(i = 0; i < this.lineCount; ++i) {
                                g.setColor(i < this.lineCount / 2 + this.lineCount / 3 && i > this.lineCount / 2 - this.lineCount / 3 ? 16777215 : 5880763);
                                g.drawLine(this.posX - this.lineCount / 2 + i + this.offsetX, this.posY + this.offsetY, this.posX - this.lineCount / 2 + i + this.offsetX, this.scanY);
                            }

                            // lineCount then swings from 8 to 0 and back, one step every second
                            // game tick.
                            if (this.lineCount == 0) {
                                this.swayReverse = true;
                            }

                            if (this.lineCount == 8) {
                                this.swayReverse = false;
                            }

                            if (GameCanvas.gameTick % 2 == 0) {
                                if (!this.swayReverse) {
                                    --this.lineCount;
                                } else {
                                    ++this.lineCount;
                                }
                            }
                        }
                    }

                    this.drawHpBar(g, 55);
                    this.drawPopup(g);
                } else if (this.type == 17) {
                    // Every part adds liftOffset; the fan1Image row flips with toggle on each
                    // draw, and fan2Image appears only on even game ticks.
                    g.drawImage(khicauImage, this.posX, this.posY + liftOffset, 33);
                    g.drawRegion(fan1Image, 0, this.toggle * 23, 4, 23, 0, this.posX - 8, this.posY - 18 + liftOffset, 33);
                    if (this.toggle == 0) {
                        this.toggle = 1;
                    } else if (this.toggle == 1) {
                        this.toggle = 0;
                    }

                    if (GameCanvas.gameTick % 2 == 0) {
                        g.drawImage(fan2Image, this.posX + 10, this.posY - 35 + liftOffset, 33);
                        g.drawImage(fan2Image, this.posX + 34, this.posY - 35 + liftOffset, 33);
                    }

                    g.drawImage(frontFanImage, this.posX - 5, this.posY - 43 + liftOffset, 33);
                    g.drawRegion(fan1Image, 0, this.toggle * 23, 4, 23, 0, this.posX, this.posY - 46 + liftOffset, 33);
                    int[] xs = new int[]{this.posX, this.posX - 30, this.posX + 20};
                    int[] ys = new int[]{this.posY - 20, this.posY - 35, this.posY - 25};
                    // When dead, three 14x12 marks from successive injuredImage rows are drawn at
                    // fixed points around the body.
                    if (this.state == 5) {
                        for(i = 0; i < 3; ++i) {
                            g.drawRegion(injuredImage, 0, i * 12, 14, 12, 0, xs[i], ys[i] + liftOffset, 0);
                        }
                    }
                } else if (this.type == 18) {
                    // Within 50 pixels of targetX2 the gun uses frame 1. Otherwise it uses frame 0
                    // with facing 0 when the target is beyond posX+50, or facing 2 when it is
                    // below posX-50; posX 100 and targetX2 160 give frame 0 and facing 0.
                    if (targetX2 <= this.posX + 50 && targetX2 >= this.posX - 50) {
                        this.frame = 1;
                    } else if (targetX2 > this.posX + 50) {
                        this.frame = 0;
                        this.facing = 0;
                    } else if (targetX2 < this.posX - 50) {
                        this.frame = 0;
                        this.facing = 2;
                    }

                    if (this.frame > 1) {
                        this.frame = 0;
                    }

                    // A dead gun keeps i at 0, so it stops following liftOffset.
                    if (this.state != 5) {
                        i = liftOffset;
                    }

                    g.drawImage(gunImage, this.posX, this.posY - 7 + i, 33);
                    this.sprite.paint(this.frame, this.posX + 2, this.posY + i - 7, this.facing, 3, g);
                    this.drawHpBar(g, -7);
                    this.drawPopup(g);
                } else if (this.type == 21) {
                    if (this.state == 5) {
                        this.sprite.paint(2, this.posX + 2, this.posY + liftOffset - 1, 0, 33, g);
                    } else {
                        // Frames 0 and 1 alternate with game-tick parity while alive and frame 2
                        // shows when dead; unlike the other parts, this one always adds
                        // liftOffset.
                        i = GameCanvas.gameTick % 2 == 0 ? 0 : 1;
                        this.sprite.paint(i, this.posX + 2, this.posY + liftOffset - 1, 0, 33, g);
                    }

                    this.drawHpBar(g, 15);
                    this.drawPopup(g);
                } else if (this.type == 19) {
                    i = 0;
                    if (this.state != 5) {
                        i = liftOffset;
                    }

                    g.drawImage(bigGunImage, this.posX, this.posY + i, 33);
                    this.drawHpBar(g, -7);
                    this.drawPopup(g);
                } else if (this.type == 20) {
                    i = 0;
                    if (this.state != 5) {
                        i = liftOffset;
                    }

                    g.drawImage(backFanImage, this.posX, this.posY + i, 33);
                    this.drawHpBar(g, 30);
                    this.drawPopup(g);
                } else if (this.type == 22) {
                    g.setColor(8026746);

                    for(i = 0; i < 3; ++i) {
                        g.drawLine(0, this.startY + i * 22 - 44, LevelManager.mapId, this.startY + i * 22 - 44);
                    }

                    for(i = 0; i < 3; ++i) {
                        g.drawImage(extraImage, this.xPositions[i], this.yPositions[i], 3);
                    }

                    // counter picks the 22-pixel row, and direction picks how two 41x22 halves
                    // join. Directions 0 and 1 stack them 22 pixels apart with transforms 1/0 or
                    // 3/2, and directions 2 and 3 set them side by side, anchored bottom-right
                    // (40), with transforms 4/5 or 6/7.
                    if (this.direction == 0) {
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 1, this.posX + 1, this.posY, 33);
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 0, this.posX, this.posY - 22, 33);
                    }

                    if (this.direction == 1) {
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 3, this.posX, this.posY, 33);
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 2, this.posX, this.posY - 22, 33);
                    }

                    if (this.direction == 2) {
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 4, this.posX, this.posY, 40);
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 5, this.posX + 22, this.posY, 40);
                    }

                    if (this.direction == 3) {
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 6, this.posX, this.posY, 40);
                        g.drawRegion(spiderImage, 0, this.counter * 22, 41, 22, 7, this.posX + 22, this.posY, 40);
                    }

                    // Stunned adds a one-pixel-wide column at startX, starting 41 above startY and
                    // posY-startY pixels tall.
                    if (this.stunned) {
                        g.setColor(5395026);
                        g.fillRect(this.startX, this.startY - 41, 1, this.posY - this.startY);
                    }

                    this.drawHpBar(g, 48);
                    this.drawPopup(g);
                } else {
                    // Type 14 shows two flames 5 pixels either side of posX while paused or
                    // shielded, with the same 6/4 blink split as type 15.
                    if (this.type == 14 && (this.paused || this.shielded)) {
                        ++this.blinkTimer;
                        if (this.blinkTimer == 10) {
                            this.blinkTimer = 0;
                        }

                        if (this.blinkTimer <= 5) {
                            this.blinkFrame = 0;
                        } else {
                            this.blinkFrame = 1;
                        }

                        g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX - 5, this.posY + 2, 17);
                        g.drawRegion(fireImage, 0, this.blinkFrame * 10, 5, 10, 0, this.posX + 5, this.posY + 2, 17);
                    }

                    if (this.type == 25) {
                        this.drawFrame(g, 0);
                        this.drawHpBar(g, 40);
                        this.drawPopup(g);
                    } else if (this.type == 26) {
                        this.drawFrame(g, 1);
                        this.drawHpBar(g, 40);
                        this.drawPopup(g);
                    } else if (this.type == 23) {
                        // The falling box is drawn at dropY, not posY, and is hidden once dead or
                        // out of hp.
                        if (this.state == 5 || this.hp <= 0L) {
                            return;
                        }

                        g.drawImage(boxImage, this.posX, this.dropY, 33);
                    } else if (this.type == 24) {
                        if (this.state == 5) {
                            return;
                        }

                        // The box image sits 8 pixels above boxY, with a two-row 35x35 animation
                        // at boxY that switches rows every five draws.
                        ++this.boxFrameTimer;
                        if (this.boxFrameTimer == 10) {
                            this.boxFrameTimer = 0;
                        }

                        if (this.boxFrameTimer < 5) {
                            this.boxFrame = 0;
                        } else {
                            this.boxFrame = 1;
                        }

                        g.drawImage(box2Image, this.posX, this.boxY - 8, 33);
                        g.drawRegion(bongImage, 0, this.boxFrame * 35, 35, 35, 0, this.posX, this.boxY, 33);
                    } else {
                        // Types with no branch of their own here use the parent's drawing.
                        super.draw(g);
                    }
                }
            }
        }
    }
}
