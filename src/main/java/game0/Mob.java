/*
 * Runs the per-update logic and drawing for many enemy and object kinds, chosen by the numeric
 * type field inherited from Actor2. update first runs Actor2's own update, then a switch on type
 * moves the object, advances its frame counters and sets flags. render then reads those fields to
 * pick image regions, offsets and anchors. Types 17 to 21 work as one group: type 17 pins 18 to 21
 * at fixed offsets from its own position and publishes the static offsetY, which they add when
 * drawing. Types 23 to 26 call notify on Sync.lock at set points, and three item images are loaded
 * once when the class initialises.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Mob extends Actor2 {
    /**
     * Loaded in the static initializer; type 23 draws it at posX, riseY.
     */
    public static Image boxImage;
    /**
     * Two 35 by 35 frames stacked vertically; type 24 draws row boxFrame * 35 at fallY.
     */
    static Image bongImage;
    /**
     * Drawn by type 24 eight pixels above fallY, over the bongImage frame.
     */
    private static Image box2Image;

    /**
     * Static, so every Mob shares one value. Type 17 writes it each update (0 while aiming,
     * otherwise Entities.blinkValue), and types 18 to 21 add it when drawing so they stay with the
     * body.
     */
    private static int offsetY;
    /**
     * Static, so every type 18 part compares against the same X when render picks its frame and
     * facing.
     */
    public static int shotTargetX;
    /**
     * Type 17 adds 2 to it on each update while aiming with weaponId 43, and resets it to 0 when
     * not aiming. It is added to posY for the unitActions point, so after five such updates the
     * point sits 10 pixels below the body.
     */
    public static int dropOffset;
    /**
     * Sprite row for types 25 and 26. It alternates 0 and 1 while idle, becomes 2 at the fifth
     * update of the expSet sequence and 3 at the tenth; drawSprite turns it into a pixel offset
     * with << 5.
     */
    private int spriteRow;
    /**
     * Counts 1 to 9 and wraps to 0, giving rows 0 and 1 five updates each.
     */
    private int animTick;
    /**
     * Updates since expSet became true. It is held at 0 while expSet is false, so each new
     * sequence starts again at 1.
     */
    private int pulseCount;

    /**
     * Row of fireImage (0 or 1, 10 pixels each) for the flames of types 14 and 15.
     */
    private int flashFrame;
    /**
     * Wraps at 10 in render. Values 0 to 5 give flashFrame 0 and 6 to 9 give 1, so the two flame
     * frames show for six and four renders.
     */
    private int flashTimer;
    /**
     * Shared by cycleWalkFrame, the idle cycle of types 11 and 12, and the 4-step aiming cycle of
     * type 22.
     */
    private int cycleTick;
    /**
     * Pixels moved per update during a specialShot, falling by one each time. For type 14 the
     * climb from 18 down to 1 adds up to 171 pixels before it is reset to 18.
     */
    private int countdown = 18;

    /**
     * Makes the death Effect of types 23 and 24 fire once.
     */
    private boolean spawned;
    /**
     * Grows by one each update, so type 23's riseY gains 1, then 2, then 3 and so on, giving an
     * accelerating drop.
     */
    private int riseStep;

    /**
     * 0 or 1, switched every five renders by boxTick for type 24's bongImage frame.
     */
    private int boxFrame;
    private int boxTick;

    /**
     * Toggled on every type 17 render, so fan1Image alternates between its two 23-pixel rows on
     * each frame drawn.
     */
    private int ghostFrame;

    /**
     * Horizontal and vertical sway of type 16, also added by drawHealthBar; it stays 0 for every
     * other type.
     */
    private int swayX;
    private int swayY;
    /**
     * Wraps at 20 and sets the direction of swayX.
     */
    private int swayTick;
    /**
     * Wraps at 10 and sets the direction of swayY.
     */
    private int swayCycle;
    /**
     * Used by type 16's beam: true while barCount grows back towards 8.
     */
    private boolean swayReverse;

    /**
     * 0 or 1, switched at ticks 5 and 0 of a 10-update cycle; types 13 and 15 add it to body Y for
     * a one-pixel bob.
     */
    private int wobble;
    private int wobbleTick;

    /**
     * Offsets from posX and posY where type 13 draws bodyPart, chosen from frame and side; type 15
     * uses partDx alone.
     */
    private int partDx;
    private int partDy;

    /**
     * Shifts type 13's body 4 pixels against its facing: +4 for side 2, -4 otherwise, subtracted
     * from posX.
     */
    private int aimOffset;
    // Body row of the bug (type 13) that render draws: 1 once it is down, 0 before.
    private int bodyRow;
    /**
     * Six X and Y spots for type 22, filled in the constructor; render draws spareImage at the
     * first three.
     */
    private int[] slotX = new int[6];
    private int[] slotY = new int[6];

    /**
     * Set only for type 12 while ready, and cleared whenever ready is false.
     */
    private boolean attacking = false;
    /**
     * Set once type 23's box has come down to posY, which stops the descent.
     */
    private boolean reachedTop = false;
    /**
     * Type 24 state: raised ends the climb, and descending and ascending choose the bob direction
     * afterwards.
     */
    private boolean raised = false;
    private boolean descending = true;
    private boolean ascending = false;
    /**
     * Starts at 0 and grows until it passes posY, so type 23's box moves from the top down to its
     * resting Y.
     */
    private int riseY = 0;
    /**
     * Starts 30 pixels past the map height and shrinks by 9 per update until it passes posY, so
     * type 24 comes in from below the map.
     */
    private int fallY = (MapObjectManager.mapHeight + 30);
    /**
     * Width of type 16's beam in lines; it bounces between 8 and 0.
     */
    private int barCount = 8;

    /**
     * Passes everything to Actor2, then does type-specific setup. The type checks below read
     * this.type, so they see whatever value Actor2 stored from the argument.
     */
    public Mob(int unitId, byte team, long x, long y, boolean isAi, int side, byte type, long maxHp) {
        super(unitId, team, x, y, isAi, side, type, null, maxHp);
        if (this.type == 11) {
            new Effect(this.posX, this.posY, (byte) 1);
        }
        if (this.type == 13 || this.type == 14) {
            this.moving = true;
        }
        // These types start with Actor2's falling flag set; the constructor itself does nothing
        // else with it.
        if (this.type == 16 || this.type == 17 || this.type == 19 || this.type == 18 || this.type == 21 || this.type == 20 || this.type == 22 || this.type == 24 || this.type == 25 || this.type == 26) {
            this.falling = true;
        }
        if (this.type == 22) {
            // Slot 0 gets an X between 20 and a third of the screen width. Each later slot lies at
            // least 25 pixels right of the one before, plus a random gap of up to a third of the
            // map width less 20. Every Y lies between 44 pixels above posY and posY.
            for (int i = 0; i < 6; ++i) {
                if (i == 0) {
                    this.slotX[i] = GameUtil.randomRange(20, GameCanvas.screenWidth / 3);

                    this.slotY[i] = GameUtil.randomRange(this.posY - 44, this.posY);
                } else {
                    this.slotX[i] = this.slotX[i - 1] + 25 + GameUtil.randomRange(0, MapObjectManager.mapWidth / 3 - 20);

                    this.slotY[i] = GameUtil.randomRange(this.posY - 44, this.posY);
                }
            }
        }
        if (this.type == 23) {
            // riseY still holds its initial 0 here, because field initializers run before the
            // constructor body, so this Effect appears at the top of the map above posX.
            new Effect(this.posX, this.riseY, (byte) 1);
        }
        if (this.type == 25 || this.type == 26) {
            new Effect(this.posX, this.posY, (byte) 1);
        }
    }

    /**
     * The counter is bumped before it is tested, so the steps run 1 to 4 on frame 1, 5 to 9 on
     * frame 2, then 0 on frame 1. That gives each frame five updates in every ten.
     */
    private void cycleWalkFrame() {
        if (++this.cycleTick == 10) {
            this.cycleTick = 0;
        }

        if (this.cycleTick < 5) {
            this.frame = 1;
        } else {
            this.frame = 2;
        }
    }

    /**
     * Draws a 25 by 4 bar whose top is height pixels above posY + 5, plus the HP text 23 pixels
     * higher. Nothing is drawn in mode 5 or at hp 0 or below. A negative height, as types 18 and
     * 19 pass, puts the bar below posY.
     */
    private void drawHealthBar(Graphics graphicsAdapter, int height) {
        if (this.mode != 5 && this.hp > 0) {
            graphicsAdapter.setColor(16777215);
            graphicsAdapter.fillRect(this.posX - 15 + this.swayX, this.posY + 5 - height + this.swayY, 25, 4);
            // Colour is chosen before the clamp: above 16 green, 9 to 16 orange, 16 or less red.
            // For example, hpBar 12 draws orange and hpBar 30 draws green, clamped to the full
            // 25-pixel width.
            graphicsAdapter.setColor(this.hpBar > 16 ? 0x00FF00 : (this.hpBar > 8 ? 16744512 : 16711680));
            if (this.hpBar > 25) {
                this.hpBar = 25;
            }

            graphicsAdapter.fillRect(this.posX - 15 + this.swayX, this.posY + 5 - height + this.swayY, this.hpBar, 4);
            graphicsAdapter.setColor(0);
            graphicsAdapter.drawRect(this.posX - 15 + this.swayX, this.posY + 5 - height + this.swayY, 25, 4);
            Fonts.font.drawString(graphicsAdapter, "HP: " + this.hp + "/" + this.maxHp,
                    this.posX, this.posY + 5 - height - 23, Fonts.CENTER);
        }
    }

    private void drawSprite(Graphics graphicsAdapter, int variant) {
        // spriteRow << 5 selects a 32-pixel row. side is passed as the Sprite transform (0 none, 2
        // TRANS_MIRROR), and 33 is BOTTOM | HCENTER, so posX, posY is the sprite's bottom centre.
        graphicsAdapter.drawRegion(variant == 0 ? maImage : ma2Image, 0, this.spriteRow << 5, 35, 32, this.side, this.posX, this.posY, 33);
    }

    @Override
    public final void update() {
        // Actor2's update runs first, so every branch below sees positions and flags after the
        // base update for this tick.
        super.update();
        switch (this.type) {
            case 11:
            case 12:
                // Mode 5 pins frame 3 and skips walking and attacking entirely.
                if (this.mode == 5) {
                    this.frame = 3;
                    return;
                }

                // walk towards the goal position, snapping vertically once aligned
                if (this.isAi && !this.moving) {
                    // Only AI units that are not moving and not stopped walk here. Each walking
                    // update takes one step and returns, so the attack and idle frames are skipped
                    // until X matches wantX.
                    if (this.wantX < this.posX && !this.stopped) {
                        this.walk(false);
                        this.cycleWalkFrame();
                        return;
                    }

                    if (this.wantX > this.posX && !this.stopped) {
                        this.walk(true);
                        this.cycleWalkFrame();
                        return;
                    }

                    // Y is never stepped; once X matches, posY jumps straight to wantY, but only
                    // in mode 0 and while not stopped.
                    if (this.wantX == this.posX && this.wantY != this.posY && this.mode == 0 && !this.stopped) {
                        this.posY = this.wantY;
                    }
                }

                // Type 11 never sets attacking, so it always falls through to the idle cycle; type
                // 12 shows frame 4 for as long as ready stays true.
                if (this.ready) {
                    if (this.type == 12) {
                        this.attacking = true;
                    }
                } else {
                    this.attacking = false;
                }

                if (this.attacking) {
                    this.frame = 4;
                    return;
                }

                // Same 10-update cycle as cycleWalkFrame, using frames 0 and 1.
                if (++this.cycleTick == 10) {
                    this.cycleTick = 0;
                }

                if (this.cycleTick < 5) {
                    this.frame = 0;
                } else {
                    this.frame = 1;
                }

                return;
            case 13:
                if (this.mode == 5) {
                    // Fixes the leg and body rows, which render uses as moveDelay * 25 and
                    // bodyRow * 30.
                    this.moveDelay = 2;
                    this.bodyRow = 1;
                    this.frame = 0;
                    return;
                } else {
                    // ticks climbs back towards 0 by 2 per update and is clamped there. For
                    // example, -5 becomes -3, then -1, then 0 after the clamp from +1. Render
                    // draws this as recoil.
                    if (this.ticks < 0) {
                        this.ticks += 2;
                    }

                    if (this.ticks > 0) {
                        this.ticks = 0;
                    }

                    // fallStep counts down by one to 0; render adds it to Y for frames 2 and 3.
                    if (this.fallStep > 0) {
                        --this.fallStep;
                    }

                    if (this.fallStep < 0) {
                        this.fallStep = 0;
                    }

                    if (this.mode != 4) {
                        if (++this.wobbleTick == 10) {
                            this.wobbleTick = 0;
                        }

                        if (this.wobbleTick == 5) {
                            this.wobble = 1;
                        }

                        if (this.wobbleTick == 0) {
                            this.wobble = 0;
                        }
                    }

                    // In mode 4 the bob stops and its counter resets, so it restarts from the
                    // start of the cycle once the mode changes.
                    if (this.mode == 4) {
                        this.wobbleTick = 0;
                        this.wobble = 0;
                    }

                    // When moveDelay is non-zero the bug faces the X held in jumpTimer: side 2
                    // when it lies to the right of posX, otherwise 0.
                    if (this.moveDelay != 0) {
                        if (this.posX < this.jumpTimer) {
                            this.side = 2;
                        } else {
                            this.side = 0;
                        }
                    }

                    return;
                }
            case 14:
                // Outside a specialShot this type does nothing here. During one it climbs 18, 17
                // and so on down to 1 pixel per update, then ends the shot with countdown restored
                // to 18 and stopped set.
                if (this.specialShot) {
                    this.posY -= this.countdown;
                    --this.countdown;
                    if (this.countdown == 0) {
                        this.specialShot = false;
                        this.countdown = 18;
                        if (!this.stopped) {
                            this.stopped = true;
                            return;
                        }
                    }
                    return;
                }
                return;
            case 15:
                if (this.mode != 4) {
                    if (++this.wobbleTick == 10) {
                        this.wobbleTick = 0;
                    }

                    if (this.wobbleTick == 5) {
                        this.wobble = 1;
                    }

                    if (this.wobbleTick == 0) {
                        this.wobble = 0;
                    }
                }

                // Unlike type 14, countdown is not reset at 0, so it goes negative and posY then
                // grows by 1, 2, 3 pixels per update. The unit falls faster and faster until
                // isBlocked reports a hit.
                if (this.specialShot) {
                    this.posY -= this.countdown;
                    --this.countdown;
                    if (this.countdown == 0 && !this.stopped) {
                        this.stopped = true;
                    }
                }

                // The block test runs after this update's move. A hit ends the shot, restores
                // countdown to 18 and sets hurt for the debris below.
                if (this.specialShot && MapObjectManager.isBlocked(this.posX, this.posY)) {
                    this.hurt = true;
                    this.countdown = 18;
                    this.specialShot = false;
                }

                if (this.hurt) {
                    this.hurt = false;

                    // debris thrown to both sides on impact
                    for (int i = 0; i < 4; ++i) {
                        // At i 0 both particles sit at posX; the others are 20 px apart on
                        // each side. Spread and upward range grow with chargeTicks / 3: at
                        // chargeTicks 30 the third argument is random(14) and the fourth lies
                        // between -18 and -15.
                        GameScreen.particles.addSpecialEffect(this.posX - i * 20, this.posY, GameUtil.randomInt(this.chargeTicks / 3 + 4), GameUtil.randomRange(-8 - this.chargeTicks / 3, -5 - this.chargeTicks / 3), (byte) 3);
                        GameScreen.particles.addSpecialEffect(this.posX + i * 20, this.posY, GameUtil.randomInt(this.chargeTicks / 3 + 4), GameUtil.randomRange(-8 - this.chargeTicks / 3, -5 - this.chargeTicks / 3), (byte) 3);
                    }

                    // Every impact by type 15 sets GameState.state to 3 before returning.
                    GameState.state = 3;
                    return;
                }

                return;
            case 16:
                // While aiming, sway is not advanced but keeps its current values, and updateAim
                // is given 10.
                if (this.aimSet) {
                    this.updateAim(10);
                    return;
                } else {
                    if (this.mode != 4 && this.mode != 5) {
                        // Sway advances on even game ticks only. Starting with counters and
                        // offsets at 0, swayX moves between -1 and 9 and swayY between -4 and 1,
                        // and each is back at 0 when its counter wraps.
                        if (GameCanvas.gameTick % 2 == 0) {
                            if (++this.swayTick == 20) {
                                this.swayTick = 0;
                            }

                            this.swayX += this.swayTick < 10 ? 1 : -1;
                            if (++this.swayCycle == 10) {
                                this.swayCycle = 0;
                            }

                            if (this.swayCycle < 5) {
                                --this.swayY;
                            } else {
                                ++this.swayY;
                            }
                        }

                        return;
                    } else {
                        this.swayY = 0;
                        this.swayX = 0;
                        return;
                    }
                }
            case 17:
                // In mode 5 the body sinks one pixel per update and emits an Effect every fifth
                // game tick, up to 50 pixels either side of posX and up to 40 above posY.
                if (this.mode == 5) {
                    ++this.posY;
                    this.stopped = false;
                    if (GameCanvas.gameTick % 5 == 0) {
                        new Effect(GameUtil.randomRange(this.posX - 50, this.posX + 50)
                                , GameUtil.randomRange(this.posY - 40, this.posY)
                                , (byte) 0);
                    }
                }

                int seat;
                if (this.aimSet) {
                    this.updateAim(10);
                    offsetY = 0;
                    if (this.weaponId == 43) {
                        dropOffset += 2;
                        GameScreen.unitActions.addAt(this.posX, this.posY + dropOffset);
                    }
                } else {
                    dropOffset = 0;
                    offsetY = Entities.blinkValue;
                }

                // keep the attached parts (types 18-21) pinned to this body
                for (seat = 0; seat < Entities.actors.length; ++seat) {
                    Actor2 actor = Entities.actors[seat];
                    if (actor != null) {
                        if (actor.mode != 5) {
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

                return;
            case 18:
            case 19:
            case 20:
            case 21:
            // Types 18 to 21 have no logic of their own; type 17 positions them. Unknown types
            // also do nothing beyond Actor2's update.
            default:
                return;
            case 22:
                // ticksLeft is the spiderImage row that render multiplies by 22. While aiming it
                // alternates 0 and 1 every two updates; mode 5 uses row 3, mode 8 row 2, and
                // anything else row 0.
                this.stepSize = 5;
                if (this.aimSet) {
                    if (++this.cycleTick == 4) {
                        this.cycleTick = 0;
                    }

                    if (this.cycleTick < 2) {
                        this.ticksLeft = 0;
                    } else {
                        this.ticksLeft = 1;
                    }
                } else if (this.mode == 5) {
                    this.ticksLeft = 3;
                } else if (this.mode == 8) {
                    this.ticksLeft = 2;
                } else {
                    this.ticksLeft = 0;
                }

                if (this.aimSet) {
                    this.updateAim(8);
                }

                // While pushing, updateSlide handles the movement, and render draws the thread
                // from spawnX.
                if (this.pushing) {
                    this.updateSlide();
                    return;
                }

                return;
            case 23:
                // In lobby mode 7 with a reload pending, the box jumps to posY and the descent is
                // skipped, so hud.value and the sync fields are left as they were.
                if (BattleLobby.mode == 7 && Sync.reloadPending) {
                    this.riseY = this.posY;
                    this.reachedTop = true;
                    // notify() must be called while holding Sync.lock's lock, or it throws
                    // IllegalMonitorStateException. It wakes one waiting thread, and this repeats
                    // on every update while the lobby condition holds.
                    synchronized (Sync.lock) {
                        Sync.lock.notify();
                    }
                }

                if (!this.reachedTop) {
                    // riseY grows by 1, 3, 6, 10 and so on. With posY 100 it reaches 105 on the
                    // fourteenth update, passes posY and is clamped to 100. Landing adds 2 to
                    // hud.value and restarts the sync counter.
                    this.riseY += ++this.riseStep;
                    GameScreen.unitActions.addAt(this.posX, this.riseY);
                    if (this.riseY > this.posY) {
                        this.reachedTop = true;
                        this.riseY = this.posY;
                        GameScreen.hud.value += 2;
                        GameCanvas.syncCounter = 0;
                        GameCanvas.syncPending = true;
                    }
                }

                if (this.mode == 5 && !this.spawned) {
                    this.spawned = true;
                    new Effect(this.posX, this.posY, (byte) 1);
                }

                return;
            case 24:
                // Same shortcut as type 23: fallY snaps to posY and the climb is skipped.
                if (BattleLobby.mode == 7 && Sync.reloadPending) {
                    this.fallY = this.posY;
                    this.raised = true;
                    synchronized (Sync.lock) {
                        Sync.lock.notify();
                    }
                }

                if (!this.raised) {
                    // Climbs 9 pixels per update from its starting point below the map. It lands
                    // after about (mapHeight + 30 - posY) / 9 updates, then gives the same hud and
                    // sync updates as type 23.
                    this.fallY -= 9;
                    GameScreen.unitActions.addAt(this.posX, this.fallY);
                    if (this.fallY < this.posY) {
                        this.raised = true;
                        this.fallY = this.posY;
                        GameScreen.hud.value += 2;
                        GameCanvas.syncCounter = 0;
                        GameCanvas.syncPending = true;
                    }
                } else {
                    // bob up and down around the resting position
                    if (this.descending) {
                        --this.fallY;
                    }

                    if (this.ascending) {
                        ++this.fallY;
                    }

                    if (this.fallY < this.posY - 3) {
                        this.ascending = true;
                        this.descending = false;
                    }

                    if (this.fallY > this.posY + 3) {
                        this.ascending = false;
                        this.descending = true;
                    }
                }

                if (this.mode == 5 && !this.spawned) {
                    this.spawned = true;
                    new Effect(this.posX, this.posY, (byte) 1);
                }

                return;
            case 25:
            case 26:
                if (!this.expSet) {
                    if (++this.animTick == 10) {
                        this.animTick = 0;
                    }

                    if (this.animTick < 5) {
                        this.spriteRow = 0;
                    } else {
                        this.spriteRow = 1;
                    }

                    this.pulseCount = 0;
                } else {
                    // At update 10 the actor at index timeLimit is hit, facing opposite to this
                    // one (0 when side is 2, otherwise 2), and an effect of kind 22 is placed on
                    // it. The row stays 3 until the sequence ends at 18.
                    ++this.pulseCount;
                    if (this.pulseCount == 5) {
                        this.spriteRow = 2;
                    }

                    if (this.pulseCount == 10) {
                        this.spriteRow = 3;
                        Entities.actors[this.timeLimit].enterHitState(this.side == 2 ? 0 : 2);
                        GameScreen.particles.addEffect(Entities.actors[this.timeLimit].posX, Entities.actors[this.timeLimit].posY, (byte) 22);
                    }

                    // Ends the sequence and wakes a thread waiting on Sync.lock; notify() needs
                    // the lock.
                    if (this.pulseCount == 18) {
                        this.expSet = false;
                        synchronized (Sync.lock) {
                            Sync.lock.notify();
                        }
                    }
                }

                // Aiming runs for both types whether or not the expSet sequence is active.
                if (this.aimSet) {
                    this.updateAim(10);
                }
        }

    }

    @Override
    public final void render(Graphics graphicsAdapter) {
        // Nothing is drawn and no render-side counters advance while visible is false.
        if (this.visible) {
            int transform;
            int x;
            int y;
            if (this.type == 13) {
                // Frames 1, 2 and 3 set the part offsets; any other frame keeps the values from
                // the last matching render.
                if (this.side == 2) {
                    if (this.frame == 1) {
                        this.partDx = 15;
                        this.partDy = 0;
                    }

                    if (this.frame == 2) {
                        this.partDx = 15;
                        this.partDy = -5;
                    }

                    if (this.frame == 3) {
                        this.partDx = 7;
                        this.partDy = -12;
                    }

                    this.aimOffset = 4;
                    // transform holds the drawRegion transform here: none when side is 2,
                    // TRANS_MIRROR otherwise.
                    transform = 0;
                } else {
                    if (this.frame == 1) {
                        this.partDx = -15;
                        this.partDy = 0;
                    }

                    if (this.frame == 2) {
                        this.partDx = -15;
                        this.partDy = -5;
                    }

                    if (this.frame == 3) {
                        this.partDx = -7;
                        this.partDy = -12;
                    }

                    this.aimOffset = -4;
                    transform = 2;
                }

                // Negates a copy, so the stored field keeps its sign for the next update.
                int recoil = this.ticks;
                if (this.side == 0) {
                    recoil = -this.ticks;
                }

                // For example, with side 2, frame 2, posX 100, posY 200, ticks -4, fallStep 3 and
                // wobble 0, the body is drawn at 92, 193 and the part at 111, 183.
                x = this.posX - this.aimOffset + (this.frame != 1 && this.frame != 2 ? 0 : recoil);
                y = this.posY - 10 + this.wobble + (this.frame != 2 && this.frame != 3 ? 0 : this.fallStep);
                int aimX = this.posX + this.partDx + (this.frame != 1 && this.frame != 2 ? 0 : recoil);
                int aimY = this.posY - 15 + this.wobble + this.partDy + (this.frame == 2 || this.frame == 3 ? this.fallStep : 0);
                // Body row 0 or 1 and leg row moveDelay are both drawn bottom-centred, with the
                // body 10 pixels higher and shifted by recoil.
                graphicsAdapter.drawRegion(bugBodyImage, 0, this.bodyRow * 30, 42, 30, transform, x, y, 33);
                graphicsAdapter.drawRegion(bugLegImage, 0, this.moveDelay * 25, 44, 25, transform, this.posX, this.posY, 33);
                // Frames 0 and 6 are rewritten to 1 in the field itself, after the offsets above
                // were chosen, so update and later renders see frame 1.
                if (this.frame == 0 || this.frame == 6) {
                    this.frame = 1;
                }

                this.bodyPart.drawFrame(this.frame, aimX, aimY, this.side, 33, graphicsAdapter);
                this.drawHealthBar(graphicsAdapter, 50);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 15) {
                if (this.mode == 5) {
                    graphicsAdapter.drawImage(bodyInjuredImage, this.posX, this.posY, 33);
                } else {
                    // Frames above 3 fall back to 1. Frame 3 anchors bodyPart at 33 (bottom
                    // centre) and the others at 3 (centre); frames 2 and 3 use a 15-pixel offset
                    // and the others 20.
                    if (this.frame > 3) {
                        this.frame = 1;
                    }

                    graphicsAdapter.drawImage(legImage, this.posX, this.posY, 33);
                    int anchor = this.frame == 3 ? 33 : 3;
                    this.partDx = this.frame != 2 && this.frame != 3 ? -20 : -15;
                    // bodyPart is drawn twice, once offset left before bodyImage and once at posX
                    // after it, so the first copy sits behind the body and the second in front.
                    this.bodyPart.drawFrame(this.frame, this.posX + this.partDx, this.posY - 22 + this.wobble, 0, anchor, graphicsAdapter);
                    graphicsAdapter.drawImage(bodyImage, this.posX - 1, this.posY - 10 + this.wobble, 33);
                    this.bodyPart.drawFrame(this.frame, this.posX, this.posY - 20 + this.wobble, 0, anchor, graphicsAdapter);
                    if (this.specialShot) {
                        if (++this.flashTimer == 10) {
                            this.flashTimer = 0;
                        }

                        if (this.flashTimer <= 5) {
                            this.flashFrame = 0;
                        } else {
                            this.flashFrame = 1;
                        }

                        // Four flames with anchor 17 (top centre) hang at 10 and 15 pixels either
                        // side of posX; flashTimer advances only while a specialShot is in
                        // progress.
                        graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX - 10, this.posY, 17);
                        graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX + 10, this.posY, 17);
                        graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX - 15, this.posY, 17);
                        graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX + 15, this.posY, 17);
                    }
                }

                this.drawHealthBar(graphicsAdapter, 60);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 16) {
                // ufoImage rows: 0 normally, 46 in mode 8, 92 in mode 5.
                if (this.mode == 8) {
                    graphicsAdapter.drawRegion(ufoImage, 0, 46, 51, 46, 0, this.posX + this.swayX, this.posY + this.swayY, 33);
                } else if (this.mode == 5) {
                    graphicsAdapter.drawRegion(ufoImage, 0, 92, 51, 46, 0, this.posX + this.swayX, this.posY + this.swayY, 33);
                } else {
                    graphicsAdapter.drawRegion(ufoImage, 0, 0, 51, 46, 0, this.posX + this.swayX, this.posY + this.swayY, 33);
                }

                if (this.mode != 5) {
                    // The exhaust uses row 0 on one game tick in three and row 11 on the other
                    // two.
                    if (GameCanvas.gameTick % 3 == 0) {
                        graphicsAdapter.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, this.posX + this.swayX, this.posY + this.swayY - 5, 17);
                    } else {
                        graphicsAdapter.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, this.posX + this.swayX, this.posY + this.swayY - 5, 17);
                    }

                    // beam of vertical lines whose width pulses between 0 and 8
                    if (this.arrived) {
                        graphicsAdapter.setColor(149905);

                        // Draws barCount lines centred on the sway-shifted X down to landY. Lines
                        // strictly within barCount / 3 of barCount / 2 are white: at barCount 8
                        // that is i 3 to 5, and the other five use the second colour.
                        for (int i = 0; i < this.barCount; ++i) {
                            graphicsAdapter.setColor(i < this.barCount / 2 + this.barCount / 3 && i > this.barCount / 2 - this.barCount / 3 ? 16777215 : 5880763);
                            x = this.posX - this.barCount / 2 + i + this.swayX;
                            graphicsAdapter.drawLine(x, this.posY + this.swayY, x, this.landY);
                        }

                        // barCount changes by one every second game tick, so a full 8 to 0 to 8
                        // swing of the beam takes 32 game ticks.
                        if (this.barCount == 0) {
                            this.swayReverse = true;
                        }

                        if (this.barCount == 8) {
                            this.swayReverse = false;
                        }

                        if (GameCanvas.gameTick % 2 == 0) {
                            if (this.swayReverse) {
                                ++this.barCount;
                            } else {
                                --this.barCount;
                            }
                        }
                    }
                }

                this.drawHealthBar(graphicsAdapter, 55);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 17) {
                // Every piece is shifted by offsetY, the same value that parts 18 to 21 add, so
                // the whole craft moves together.
                graphicsAdapter.drawImage(khicauImage, this.posX, this.posY + offsetY, 33);
                graphicsAdapter.drawRegion(fan1Image, 0, this.ghostFrame * 23, 4, 23, 0, this.posX - 8, this.posY - 18 + offsetY, 33);
                if (this.ghostFrame == 0) {
                    this.ghostFrame = 1;
                } else if (this.ghostFrame == 1) {
                    this.ghostFrame = 0;
                }

                // The two fan2 images are drawn only on even game ticks, so they flicker.
                if (GameCanvas.gameTick % 2 == 0) {
                    graphicsAdapter.drawImage(fan2Image, this.posX + 10, this.posY - 35 + offsetY, 33);
                    graphicsAdapter.drawImage(fan2Image, this.posX + 34, this.posY - 35 + offsetY, 33);
                }

                graphicsAdapter.drawImage(frontFanImage, this.posX - 5, this.posY - 43 + offsetY, 33);
                graphicsAdapter.drawRegion(fan1Image, 0, this.ghostFrame * 23, 4, 23, 0, this.posX, this.posY - 46 + offsetY, 33);
                int[] injuryX = new int[] {this.posX, this.posX - 30, this.posX + 20};
                int[] injuryY = new int[] {this.posY - 20, this.posY - 35, this.posY - 25};
                // In mode 5, three 14 by 12 marks from injuredImage rows 0, 12 and 24 are drawn
                // top-left anchored at fixed points on the body.
                if (this.mode == 5) {
                    for (int j = 0; j < 3; ++j) {
                        graphicsAdapter.drawRegion(injuredImage, 0, j * 12, 14, 12, 0, injuryX[j], injuryY[j] + offsetY, 0);
                    }
                }

                return;
            }

            if (this.type == 18) {
                // Within 50 px of shotTargetX it uses frame 1. Otherwise it uses frame 0 and faces
                // it: side 0 when it lies to the right, 2 when to the left.
                if (shotTargetX <= this.posX + 50 && shotTargetX >= this.posX - 50) {
                    this.frame = 1;
                }

                if (shotTargetX > this.posX + 50) {
                    this.frame = 0;
                    this.side = 0;
                }

                if (shotTargetX < this.posX - 50) {
                    this.frame = 0;
                    this.side = 2;
                }

                if (this.frame > 1) {
                    this.frame = 0;
                }

                // In mode 5 the shared offset is ignored, matching update, which stops pinning
                // this part in that mode.
                int yOffset = this.mode == 5 ? 0 : offsetY;
                graphicsAdapter.drawImage(gunImage, this.posX, this.posY - 7 + yOffset, 33);
                this.bodyPart.drawFrame(this.frame, this.posX + 2, this.posY + yOffset - 7, this.side, 3, graphicsAdapter);
                this.drawHealthBar(graphicsAdapter, -7);
                this.drawLabel(graphicsAdapter);
                return;
            }

            // Alternates frames 0 and 1 every game tick, or shows frame 2 in mode 5. It keeps
            // adding offsetY in every mode because type 17 still pins it then.
            if (this.type == 21) {
                if (this.mode == 5) {
                    this.bodyPart.drawFrame(2, this.posX + 2, this.posY + offsetY - 1, 0, 33, graphicsAdapter);
                } else {
                    if (GameCanvas.gameTick % 2 == 0) {
                        this.bodyPart.drawFrame(0, this.posX + 2, this.posY + offsetY - 1, 0, 33, graphicsAdapter);
                    } else {
                        this.bodyPart.drawFrame(1, this.posX + 2, this.posY + offsetY - 1, 0, 33, graphicsAdapter);
                    }
                }

                this.drawHealthBar(graphicsAdapter, 15);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 19) {
                int yOffset = this.mode == 5 ? 0 : offsetY;
                graphicsAdapter.drawImage(bigGunImage, this.posX, this.posY + yOffset, 33);
                this.drawHealthBar(graphicsAdapter, -7);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 20) {
                int yOffset = this.mode == 5 ? 0 : offsetY;
                graphicsAdapter.drawImage(backFanImage, this.posX, this.posY + yOffset, 33);
                this.drawHealthBar(graphicsAdapter, 30);
                this.drawLabel(graphicsAdapter);
                return;
            }

            if (this.type == 22) {
                graphicsAdapter.setColor(8026746);

                // Three horizontal lines across the map width, at spawnY - 44, spawnY - 22 and
                // spawnY.
                for (int i = 0; i < 3; ++i) {
                    int lineY = this.spawnY + i * 22 - 44;
                    graphicsAdapter.drawLine(0, lineY, MapObjectManager.mapWidth, lineY);
                }

                for (int i = 0; i < 3; ++i) {
                    graphicsAdapter.drawImage(spareImage, this.slotX[i], this.slotY[i], 3);
                }

                // direction selects Sprite transforms for the two halves of the spider. Directions
                // 0 and 1 stack them 22 pixels apart vertically with anchor 33; 2 and 3 place them
                // 22 pixels apart horizontally with anchor 40 (bottom right).
                if (this.direction == 0) {
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 1, this.posX + 1, this.posY, 33);
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 0, this.posX, this.posY - 22, 33);
                }

                if (this.direction == 1) {
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 3, this.posX, this.posY, 33);
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 2, this.posX, this.posY - 22, 33);
                }

                if (this.direction == 2) {
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 4, this.posX, this.posY, 40);
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 5, this.posX + 22, this.posY, 40);
                }

                if (this.direction == 3) {
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 6, this.posX, this.posY, 40);
                    graphicsAdapter.drawRegion(spiderImage, 0, this.ticksLeft * 22, 41, 22, 7, this.posX + 22, this.posY, 40);
                }

                // The thread is a 1-pixel-wide rectangle from spawnX, starting 41 pixels above
                // spawnY, with height posY - spawnY.
                if (this.pushing) {
                    graphicsAdapter.setColor(5395026);
                    graphicsAdapter.fillRect(this.spawnX, this.spawnY - 41, 1, this.posY - this.spawnY);
                }

                this.drawHealthBar(graphicsAdapter, 48);
                this.drawLabel(graphicsAdapter);
                return;
            }

            // Type 14's flames are drawn here, then the chain below reaches super.render, so the
            // body is painted over them.
            if (this.type == 14 && (this.aiming || this.specialShot)) {
                if (++this.flashTimer == 10) {
                    this.flashTimer = 0;
                }

                if (this.flashTimer <= 5) {
                    this.flashFrame = 0;
                } else {
                    this.flashFrame = 1;
                }

                graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX - 5, this.posY + 2, 17);
                graphicsAdapter.drawRegion(fireImage, 0, this.flashFrame * 10, 5, 10, 0, this.posX + 5, this.posY + 2, 17);
            }

            if (this.type == 25) {
                this.drawSprite(graphicsAdapter, 0);
                this.drawHealthBar(graphicsAdapter, 40);
                this.drawLabel(graphicsAdapter);
            } else if (this.type == 26) {
                this.drawSprite(graphicsAdapter, 1);
                this.drawHealthBar(graphicsAdapter, 40);
                this.drawLabel(graphicsAdapter);
            } else if (this.type == 23) {
                // The box has no health bar or label and disappears in mode 5 or when hp drops to
                // 0.
                if (this.mode != 5 && this.hp > 0) {
                    graphicsAdapter.drawImage(boxImage, this.posX, this.riseY, 33);
                }
            } else if (this.type == 24) {
                if (this.mode != 5) {
                    // boxTick, like the other render-side counters, advances once per render
                    // rather than per update.
                    if (++this.boxTick == 10) {
                        this.boxTick = 0;
                    }

                    if (this.boxTick < 5) {
                        this.boxFrame = 0;
                    } else {
                        this.boxFrame = 1;
                    }

                    graphicsAdapter.drawImage(box2Image, this.posX, this.fallY - 8, 33);
                    graphicsAdapter.drawRegion(bongImage, 0, this.boxFrame * 35, 35, 35, 0, this.posX, this.fallY, 33);
                }
            } else {
                // Types 11, 12, 14 and any type not handled above use Actor2's own drawing.
                super.render(graphicsAdapter);
            }
        }
    }

    static {
        // If any createImage throws, the exception is dropped, the remaining assignments are
        // skipped and those image fields stay null.
        try {
            boxImage = Image.createImage("/item/box.png");
            bongImage = Image.createImage("/item/bongbong.png");
            box2Image = Image.createImage("/item/box2.png");
        } catch (Exception ignored) {
        }

    }
}
