/*
 * Gives stage objects and bosses of kinds 11 through 26 their own behaviour on top of Enemy.
 * update() first runs the base update and then a switch on kind that advances animation counters,
 * moves units with moveToTarget/moveSideways, lands dropped boxes and wakes a thread waiting on
 * SyncLock.lock, and pins parts of other kinds onto a kind 17 body. paint() draws each kind from
 * images held by Enemy and by this class, reading counters that update() left behind (swayX/swayY,
 * shakeFrame, bobY, startY3, volume), and then draws the HP bar and popup. The static liftOffset
 * and dropOffset are shared by every instance: kind 17 writes them in update(), and kinds 17 to 21
 * read liftOffset when painting.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSprite extends Enemy {

    /**
     * Crate picture for kind 23. paint draws it at startY3, so the crate appears to fall from the
     * top of the screen.
     */
    public static Image boxImage;
    /**
     * Vertical lift shared by the kind 17 body and its parts. It is set to ActorList.hoverOffset
     * while kind 17 is not jumping and to 0 while it jumps.
     */
    private static int liftOffset;
    private static Image bongbongImage;
    /**
     * Horizontal target position that kind 18 aims at in paint. It is public and static, and
     * nothing in this class writes to it.
     */
    public static int targetX6;
    /**
     * Grows by 2 on each tick while kind 17 jumps with weapon kind 43, so the camera focus slides
     * steadily below the body. It goes back to 0 once the jump ends.
     */
    public static int dropOffset;
    private static Image box2Image;
    /**
     * Row in the 32-pixel-high sheet that kinds 25 and 26 are drawn from, and drawSprite turns it
     * into a source y of frameIndex << 5.
     */
    private int frameIndex;
    private int frameTick;
    /**
     * Counts ticks of the attack sequence of kinds 25 and 26 and is cleared whenever no target is
     * set. Ticks 5, 10 and 18 are the sequence's key points.
     */
    private int stateTicks;
    private int sparkFrame;
    private int sparkTick;
    private int cycleTick;
    /**
     * Makes sure kinds 23 and 24 spawn only one dust effect when they enter state 5, even though
     * update keeps running afterwards.
     */
    private boolean finished;
    /**
     * Upward speed of kinds 14 and 15 while they are done. It drops by 1 each tick, so y falls by
     * 18, 17, ... 1, a rise of 171 pixels in total, before anything resets it.
     */
    private int hitCountdown = 18;
    private int riseTick;
    private int flickFrame;
    private int flickTick;
    private int wingFrame;
    private int swayX;
    private int swayY;
    private int swayTick;
    private int swayCycle;
    /**
     * Width in lines of the kind 16 beam. It steps between 8 and 0 and back, and shakeDown gives
     * the direction.
     */
    private int shakeSpan = 8;
    private boolean shakeDown;
    private int shakeFrame;
    private int shakeTick;
    /**
     * Positions for kind 22 decorations, filled in by the constructor. Each x is at least 25
     * pixels to the right of the one before it.
     */
    private int[] slotX = new int[6];
    private int[] slotY = new int[6];
    private boolean dashing = false;
    private boolean launched = false;
    private boolean settled = false;
    private boolean descending = true;
    private boolean ascending = false;
    /**
     * Drawn y of the kind 23 crate. It starts at 0 and falls faster each tick until it passes
     * this.y, where it is snapped in place.
     */
    private int startY3 = 0;
    /**
     * Drawn y of the kind 24 box. It starts spawnRange + 30 pixels down, rises 9 pixels per tick
     * until it is above this.y, and then bobs around this.y.
     */
    private int bobY = MapSpawnManager.spawnRange + 30;
    /**
     * Head offsets for kind 13 per animation frame and facing, set during paint. hitOffset moves
     * the body 4 pixels away from the head.
     */
    private int hitOffsetX = 0;
    private int hitOffsetY = 0;
    private int hitOffset = 0;

    static {
        // The three images load once for all instances. Any exception is swallowed, so an image
        // that fails to load stays null.
        try {
            boxImage = Image.createImage("/item/box.png");
            bongbongImage = Image.createImage("/item/bongbong.png");
            box2Image = Image.createImage("/item/box2.png");
        } catch (Exception e) {
        }
    }

    /**
     * Lets the base constructor set up the common fields, then applies setup for each kind: dust
     * on spawn for kinds 11, 23, 25 and 26, alive set for kinds 13 and 14, the specialUnit flag
     * for the boss kinds, and random decoration slots for kind 22.
     */
    public StageSprite(int id, byte type, long startX, long startY,
            boolean localPlayer, int slot, byte weapon, long seed) {
        super(id, type, startX, startY, localPlayer, slot, weapon, null, seed);
        if (this.kind == 11) {
            new DustEffect(this.x, this.y, (byte) 1);
        }
        if (this.kind == 13 || this.kind == 14) {
            this.alive = true;
        }
        if (this.kind == 16 || this.kind == 17 || this.kind == 19 || this.kind == 18 || this.kind == 21 || this.kind == 20 || this.kind == 22 || this.kind == 24 || this.kind == 25 || this.kind == 26) {
            this.specialUnit = true;
        }
        if (this.kind == 22) {
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    // The first slot x falls between 20 and a third of the screen width. The y of
                    // every slot falls within 44 pixels above the unit. For example, on a
                    // 240-pixel-wide screen the first x is in 20 to 80.
                    this.slotX[i] = MathUtils.randomRange(20, GameCanvas.wdith / 3);
                    this.slotY[i] = MathUtils.randomRange(this.y - 44, this.y);
                } else {
                    // Each later slot is placed 25 pixels past the one before plus a random step
                    // of up to spawnLimit / 3 - 20. The slots therefore always run from left to
                    // right.
                    this.slotX[i] = this.slotX[i - 1] + 25 + MathUtils.randomRange(0, MapSpawnManager.spawnLimit / 3 - 20);
                    this.slotY[i] = MathUtils.randomRange(this.y - 44, this.y);
                }
            }
        }
        if (this.kind == 23) {
            // startY3 is still its initial 0 here, so this dust appears at the top of the map
            // rather than where the crate will land.
            new DustEffect(this.x, this.startY3, (byte) 1);
        }
        if (this.kind == 25 || this.kind == 26) {
            new DustEffect(this.x, this.y, (byte) 1);
        }
    }

    /**
     * Switches frame between 1 and 2 on a 10-tick cycle, 5 ticks each, using cycleTick, which the
     * idle animation in update also uses. Kinds 11 and 12 call it while walking home.
     */
    private void clampAngleByFacing() {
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
     * Draws a 25-by-4 bar whose filled width is powerLimit, plus an "HP: score/maxHp" label 23
     * pixels higher. The y argument lifts the whole group above the sprite. Nothing is drawn in
     * state 5 or when score is not positive.
     */
    private void drawHpBar(Graphics g, int y) {
        if (this.state != 5 && this.score > 0) {
            g.setColor(0xffffff);
            g.fillRect(this.x - 15 + this.swayX, this.y + 5 - y + this.swayY, 25, 4);
            // The colour is chosen before the clamp below, so a powerLimit of 30 still shows green
            // but fills only 25 pixels. The clamp also writes the capped value back into the
            // field.
            g.setColor(this.powerLimit > 16 ? 0x00ff00 : (this.powerLimit > 8 ? 0xff8040 : 0xff0000));
            if (this.powerLimit > 25) {
                this.powerLimit = 25;
            }
            g.fillRect(this.x - 15 + this.swayX, this.y + 5 - y + this.swayY, this.powerLimit, 4);
            g.setColor(0);
            g.drawRect(this.x - 15 + this.swayX, this.y + 5 - y + this.swayY, 25, 4);
            TextRenderer.defaultFont.drawString(g, "HP: " + this.score + "/" + this.maxHp, this.x, this.y + 5 - y - 23, 2);
        }
    }

    /**
     * Picks the sheet by kindType (0 for maImage, any other value for ma2Image) and draws one
     * 35-by-32 frame. The facing value is used directly as the MIDP transform, and the anchor is
     * centred horizontally on the bottom edge.
     */
    private void drawSprite(Graphics g, int kindType) {
        Image img = kindType != 0 ? Enemy.ma2Image : Enemy.maImage;
        g.drawRegion(img, 0, this.frameIndex << 5, 35, 32, this.facing, this.x, this.y, 33);
    }

    @Override
    public final void update() {
        // The base update runs before any per-kind logic, so the cases below act on state,
        // position and flags after the base class has changed them this tick.
        super.update();
        switch (this.kind) {
            case 11:
            case 12: {
                // In state 5 the frame is fixed at 3 and the rest of the update is skipped.
                if (this.state == 5) {
                    this.frame = 3;
                    return;
                }
                // When this is the local player's unit and alive is false, it walks one step per
                // tick toward homeX, unless it is already moving. Once x matches, y snaps to
                // homeY, but only in state 0.
                if (this.localPlayer && !this.alive) {
                    if (this.homeX < this.x && !this.moving) {
                        this.moveSideways(false);
                        this.clampAngleByFacing();
                        return;
                    }
                    if (this.homeX > this.x && !this.moving) {
                        this.moveSideways(true);
                        this.clampAngleByFacing();
                        return;
                    }
                    if (this.homeX == this.x && this.homeY != this.y && this.state == 0 && !this.moving) {
                        this.y = this.homeY;
                    }
                }
                // Dashing can only begin for kind 12 while active, and it ends for both kinds as
                // soon as active is false. While dashing, frame 4 replaces the idle animation.
                if (this.active) {
                    if (this.kind == 12) {
                        this.dashing = true;
                    }
                } else {
                    this.dashing = false;
                }
                if (this.dashing) {
                    this.frame = 4;
                    return;
                }
                // The idle animation alternates frames 0 and 1 every 5 ticks.
                if (++this.cycleTick == 10) {
                    this.cycleTick = 0;
                }
                if (this.cycleTick < 5) {
                    this.frame = 0;
                } else {
                    this.frame = 1;
                }
                break;
            }
            case 23: {
                // On map type 7, when a thread is waiting, the fall is skipped: the crate lands at
                // once and the waiting thread is woken. notify() must be called while holding the
                // lock's monitor.
                if (RoomScreen.mapType == 7 && SyncLock.waiting) {
                    this.startY3 = this.y;
                    this.launched = true;
                    synchronized (SyncLock.lock) {
                        SyncLock.lock.notify();
                    }
                }
                if (!this.launched) {
                    // riseTick grows by 1 each tick and is added to startY3, so the drop
                    // accelerates: 1, 3, 6, 10, ... pixels below the start. The camera follows the
                    // falling crate.
                    int i = ++this.riseTick;
                    int n = this.startY3 += i;
                    GameplayScreen.actionQueue.focus(this.x, n);
                    // Once the crate passes its resting y it is snapped there, hud.counter goes up
                    // by 2 and a game event is started by resetting eventTimer and setting
                    // eventPending.
                    if (this.startY3 > this.y) {
                        this.launched = true;
                        this.startY3 = this.y;
                        GameplayScreen.hud.counter += 2;
                        GameCanvas.eventTimer = 0;
                        GameCanvas.eventPending = true;
                    }
                }
                // Spawns the death dust once. finished keeps it from being spawned again on later
                // ticks in state 5.
                if (this.state == 5 && !this.finished) {
                    this.finished = true;
                    new DustEffect(this.x, this.y, (byte) 1);
                    return;
                }
                break;
            }
            case 24: {
                // Same shortcut as kind 23: on map type 7, with a waiter present, the box settles
                // at once and the waiting thread is notified.
                if (RoomScreen.mapType == 7 && SyncLock.waiting) {
                    this.bobY = this.y;
                    this.settled = true;
                    synchronized (SyncLock.lock) {
                        SyncLock.lock.notify();
                    }
                }
                if (!this.settled) {
                    // Rises 9 pixels per tick while the camera follows it. It settles as soon as
                    // bobY has gone above this.y.
                    GameplayScreen.actionQueue.focus(this.x, this.bobY -= 9);
                    if (this.bobY < this.y) {
                        this.settled = true;
                        this.bobY = this.y;
                        GameplayScreen.hud.counter += 2;
                        GameCanvas.eventTimer = 0;
                        GameCanvas.eventPending = true;
                    }
                } else {
                    // bob up and down within 3 pixels of the resting position
                    if (this.descending) {
                        --this.bobY;
                    }
                    if (this.ascending) {
                        ++this.bobY;
                    }
                    // The direction flips only after the limit has been passed, so in practice
                    // bobY moves between y - 4 and y + 4.
                    if (this.bobY < this.y - 3) {
                        this.ascending = true;
                        this.descending = false;
                    }
                    if (this.bobY > this.y + 3) {
                        this.ascending = false;
                        this.descending = true;
                    }
                }
                if (this.state == 5 && !this.finished) {
                    this.finished = true;
                    new DustEffect(this.x, this.y, (byte) 1);
                    return;
                }
                break;
            }
            case 25:
            case 26: {
                // Without a target, frames 0 and 1 alternate every 5 ticks and the attack counter
                // stays at 0.
                if (!this.hasTargetY) {
                    if (++this.frameTick == 10) {
                        this.frameTick = 0;
                    }
                    if (this.frameTick < 5) {
                        this.frameIndex = 0;
                    } else {
                        this.frameIndex = 1;
                    }
                    this.stateTicks = 0;
                } else {
                    ++this.stateTicks;
                    // Attack sequence: frame 2 at tick 5. At tick 10 comes frame 3, and the target
                    // is stunned toward the side opposite this unit's facing, with effect 22 shown
                    // on it. At tick 18 the target is cleared and the thread waiting on
                    // SyncLock.lock is woken.
                    if (this.stateTicks == 5) {
                        this.frameIndex = 2;
                    }
                    if (this.stateTicks == 10) {
                        this.frameIndex = 3;
                        ActorList.actors[this.targetId].startStun(this.facing == 2 ? 0 : 2);
                        GameplayScreen.effectManager.addEffect(ActorList.actors[this.targetId].x, ActorList.actors[this.targetId].y, (byte) 22);
                    }
                    if (this.stateTicks == 18) {
                        this.hasTargetY = false;
                        synchronized (SyncLock.lock) {
                            SyncLock.lock.notify();
                        }
                    }
                }
                // Jumping units move toward their target at speed 10 and skip the rest of the
                // update.
                if (this.jumping) {
                    this.moveToTarget(10);
                    return;
                }
                break;
            }
            case 22: {
                // For kind 22, volume is the row of spiderImage that paint draws, at volume * 22.
                // The gravity scale is forced back to 5 on every tick.
                this.gravityScale = 5;
                if (this.jumping) {
                    // While jumping, rows 0 and 1 alternate every 2 ticks over a 4-tick cycle.
                    // State 5 uses row 3, state 8 uses row 2, and any other state uses row 0.
                    if (++this.cycleTick == 4) {
                        this.cycleTick = 0;
                    }
                    if (this.cycleTick >= 2) {
                        this.volume = 1;
                    } else {
                        this.volume = 0;
                    }
                } else if (this.state == 5) {
                    this.volume = 3;
                } else if (this.state == 8) {
                    this.volume = 2;
                } else {
                    this.volume = 0;
                }
                if (this.jumping) {
                    this.moveToTarget(8);
                }
                // While dropping, the fall update replaces the rest of the tick, and paint draws a
                // thread from the spawn point down to the unit.
                if (this.dropping) {
                    this.updateFall();
                    return;
                }
                break;
            }
            case 13: {
                // In state 5, leg row 2, body row 1 and head frame 0 are fixed and the recoil is
                // no longer decayed.
                if (this.state == 5) {
                    this.waitTicks = 2;
                    this.maxAim = 1;
                    this.frame = 0;
                    return;
                }
                // Recoil decays: a negative accumX comes back toward 0 by 2 per tick and any
                // positive value is zeroed at once. For example, -5 becomes -3, then -1, then 0.
                // accumY drops by 1 per tick down to 0.
                if (this.accumX < 0) {
                    this.accumX += 2;
                }
                if (this.accumX > 0) {
                    this.accumX = 0;
                }
                if (this.accumY > 0) {
                    --this.accumY;
                }
                if (this.accumY < 0) {
                    this.accumY = 0;
                }
                if (this.state != 4) {
                    // A one-pixel body bob: shakeFrame becomes 1 at tick 5 and goes back to 0 at
                    // tick 0 of each 10-tick cycle. State 4 holds it at 0.
                    if (++this.shakeTick == 10) {
                        this.shakeTick = 0;
                    }
                    if (this.shakeTick == 5) {
                        this.shakeFrame = 1;
                    }
                    if (this.shakeTick == 0) {
                        this.shakeFrame = 0;
                    }
                }
                if (this.state == 4) {
                    this.shakeFrame = this.shakeTick = 0;
                }
                // While waitTicks is non-zero, the unit turns toward ammo, which is compared here
                // as an x position: facing 2 when ammo is to the right, otherwise facing 0.
                if (this.waitTicks != 0) {
                    if (this.x < this.ammo) {
                        this.facing = 2;
                        return;
                    }
                    this.facing = 0;
                    return;
                }
                break;
            }
            case 15: {
                if (this.state != 4) {
                    if (++this.shakeTick == 10) {
                        this.shakeTick = 0;
                    }
                    if (this.shakeTick == 5) {
                        this.shakeFrame = 1;
                    }
                    if (this.shakeTick == 0) {
                        this.shakeFrame = 0;
                    }
                }
                if (this.done) {
                    // hitCountdown keeps going below 0 here, so after rising 171 pixels the unit
                    // starts falling by 1, 2, 3, ... pixels per tick until it hits blocked ground.
                    this.y -= this.hitCountdown;
                    if ((this.hitCountdown =  (this.hitCountdown) - 1) == 0 && !this.moving) {
                        this.moving = true;
                    }
                }
                // Landing on blocked ground resets the jump and sets hasTargetX, which sets off
                // the impact burst in this same tick.
                if (this.done && MapSpawnManager.isBlocked(this.x, this.y)) {
                    this.hasTargetX = true;
                    this.hitCountdown = 18;
                    this.done = false;
                }
                if (this.hasTargetX) {
                    this.hasTargetX = false;
                    // The burst spawns 4 pairs of debris at 0, 20, 40 and 60 pixels on each side,
                    // with speed scaled by chargeLeft / 3. For example, chargeLeft 30 gives
                    // horizontal speed from randomInt(14) and vertical speed between -18 and -15.
                    for (int i = 0; i < 4; ++i) {
                        GameplayScreen.effectManager.addLimitedEffect(this.x - i * 20, this.y, MathUtils.randomInt(this.chargeLeft / 3 + 4), MathUtils.randomRange(-8 - this.chargeLeft / 3, -5 - this.chargeLeft / 3), (byte) 3);
                        GameplayScreen.effectManager.addLimitedEffect(this.x + i * 20, this.y, MathUtils.randomInt(this.chargeLeft / 3 + 4), MathUtils.randomRange(-8 - this.chargeLeft / 3, -5 - this.chargeLeft / 3), (byte) 3);
                    }
                    GameState.shakeTicks = 3;
                    return;
                }
                break;
            }
            case 14: {
                if (this.done) {
                    // A rise with no fall: after 18 ticks (171 pixels) done is cleared, the
                    // countdown is reset to 18 and moving is set.
                    this.y -= this.hitCountdown;
                    if ((this.hitCountdown =  (this.hitCountdown) - 1) == 0) {
                        this.done = false;
                        this.hitCountdown = 18;
                        if (!this.moving) {
                            this.moving = true;
                            return;
                        }
                    }
                    break;
                }
                break;
            }
            case 17: {
                // In state 5 the body sinks 1 pixel per tick, and on every fifth game tick dust
                // appears within 50 pixels on either side and 40 pixels above.
                if (this.state == 5) {
                    ++this.y;
                    this.moving = false;
                    if (GameCanvas.gameTick % 5 == 0) {
                        new DustEffect(MathUtils.randomRange(this.x - 50, this.x + 50), MathUtils.randomRange(this.y - 40, this.y), (byte) 0);
                    }
                }
                if (this.jumping) {
                    this.moveToTarget(10);
                    liftOffset = 0;
                    // With weapon kind 43, the camera focus is pushed 2 pixels further down each
                    // tick, which follows the falling payload.
                    if (this.weaponKind == 43) {
                        dropOffset += 2;
                        GameplayScreen.actionQueue.focus(this.x, this.y + dropOffset);
                    }
                } else {
                    dropOffset = 0;
                    liftOffset = ActorList.hoverOffset;
                }
                // keep the attached parts in place around the body
                for (int i = 0; i < ActorList.actors.length; ++i) {
                    Enemy e;
                    if ((e = ActorList.actors[i]) == null) {
                        continue;
                    }
                    // Parts of kinds 18, 19 and 20 stay fixed to the body only while they are not
                    // in state 5. Kind 21 always follows.
                    if (e.state != 5) {
                        if (e.kind == 18) {
                            e.x = this.x + 51;
                            e.y = this.y + 10;
                        }
                        if (e.kind == 19) {
                            e.x = this.x - 10;
                            e.y = this.y + 30;
                        }
                        if (e.kind == 20) {
                            e.x = this.x - 60;
                            e.y = this.y - 13;
                        }
                    }
                    if (e.kind == 21) {
                        e.x = this.x + 53;
                        e.y = this.y - 24;
                    }
                }
                break;
            }
            case 16: {
                if (this.jumping) {
                    this.moveToTarget(10);
                    return;
                }
                // On every second game tick, swayX moves up for 10 steps and down for 10, and
                // swayY moves down for 5 and up for 5. Both end each cycle where they started.
                // State 4 or 5 resets both to 0.
                if (this.state != 4 && this.state != 5) {
                    if (GameCanvas.gameTick % 2 == 0) {
                        if (++this.swayTick == 20) {
                            this.swayTick = 0;
                        }
                        if (this.swayTick < 10) {
                            ++this.swayX;
                        } else {
                            --this.swayX;
                        }
                        if (++this.swayCycle == 10) {
                            this.swayCycle = 0;
                        }
                        if (this.swayCycle < 5) {
                            --this.swayY;
                        } else {
                            ++this.swayY;
                        }
                    }
                } else {
                    this.swayX = 0;
                    this.swayY = 0;
                }
                break;
            }
        }
    }

    /**
     * Nothing is drawn unless enabled. Most kinds return early. Kind 14 instead falls through
     * after its flames, so its flames are drawn underneath the base sprite that super.paint draws.
     */
    @Override
    public final void paint(Graphics g) {
        if (this.enabled) {
            if (this.kind == 13) {
                int transform;
                // Kind 13 draws unmirrored when facing 2 and mirrored otherwise. Head offsets
                // depend on frame and are reflected for the other side: frame 3, for example, puts
                // the head 7 pixels forward and 12 pixels up.
                if (this.facing == 2) {
                    if (this.frame == 1) {
                        this.hitOffsetX = 15;
                        this.hitOffsetY = 0;
                    }
                    if (this.frame == 2) {
                        this.hitOffsetX = 15;
                        this.hitOffsetY = -5;
                    }
                    if (this.frame == 3) {
                        this.hitOffsetX = 7;
                        this.hitOffsetY = -12;
                    }
                    this.hitOffset = 4;
                    transform = 0;
                } else {
                    if (this.frame == 1) {
                        this.hitOffsetX = -15;
                        this.hitOffsetY = 0;
                    }
                    if (this.frame == 2) {
                        this.hitOffsetX = -15;
                        this.hitOffsetY = -5;
                    }
                    if (this.frame == 3) {
                        this.hitOffsetX = -7;
                        this.hitOffsetY = -12;
                    }
                    this.hitOffset = -4;
                    transform = 2;
                }
                // Recoil changes sign with facing, so the body and head are pushed back the same
                // way on both sides. Only frames 1 and 2 use horizontal recoil, and only frames 2
                // and 3 use vertical recoil.
                int recoilX = this.facing == 0 ? -this.accumX : this.accumX;
                int bodyX = this.x - this.hitOffset + (this.frame == 1 || this.frame == 2 ? recoilX : 0);
                int bodyY = this.y - 10 + this.shakeFrame + (this.frame == 2 || this.frame == 3 ? this.accumY : 0);
                int headX = this.x + this.hitOffsetX + (this.frame == 1 || this.frame == 2 ? recoilX : 0);
                int headY = this.y - 15 + this.shakeFrame + this.hitOffsetY + (this.frame == 2 || this.frame == 3 ? this.accumY : 0);
                g.drawRegion(Enemy.bugBodyImage, 0, this.maxAim * 30, 42, 30, transform, bodyX, bodyY, 33);
                g.drawRegion(Enemy.bugLegImage, 0, this.waitTicks * 25, 44, 25, transform, this.x, this.y, 33);
                // Frames 0 and 6 have no head image, so they are replaced by frame 1. This
                // replacement is written back into the frame field.
                if (this.frame == 0 || this.frame == 6) {
                    this.frame = 1;
                }
                this.healthBar.drawFrame(this.frame, headX, headY, this.facing, 33, g);
                this.drawHpBar(g, 50);
                this.paintPopup(g);
                return;
            } else if (this.kind == 15) {
                if (this.state == 5) {
                    g.drawImage(Enemy.bodyInjuredImage, this.x, this.y, 33);
                } else {
                    // Frames above 3 are folded back to 1. Frame 3 is anchored at the bottom
                    // centre, and the other frames are anchored at the centre.
                    if (this.frame > 3) {
                        this.frame = 1;
                    }
                    g.drawImage(Enemy.legImage, this.x, this.y, 33);
                    byte anchor = (byte) (this.frame == 3 ? 33 : 3);
                    this.hitOffsetX = -20;
                    if (this.frame == 2 || this.frame == 3) {
                        this.hitOffsetX = -15;
                    }
                    this.healthBar.drawFrame(this.frame, this.x + this.hitOffsetX, this.y - 22 + this.shakeFrame, 0, anchor, g);
                    g.drawImage(Enemy.bodyImage, this.x - 1, this.y - 10 + this.shakeFrame, 33);
                    this.healthBar.drawFrame(this.frame, this.x, this.y - 20 + this.shakeFrame, 0, anchor, g);
                    if (this.done) {
                        // The flames use frame 0 for 6 of every 10 ticks (flickTick 0 to 5) and
                        // frame 1 for the other 4. Four jets sit 10 and 15 pixels to either side.
                        if (++this.flickTick == 10) {
                            this.flickTick = 0;
                        }
                        if (this.flickTick <= 5) {
                            this.sparkFrame = 0;
                        } else {
                            this.sparkFrame = 1;
                        }
                        g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x - 10, this.y, 17);
                        g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x + 10, this.y, 17);
                        g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x - 15, this.y, 17);
                        g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x + 15, this.y, 17);
                    }
                }
                this.drawHpBar(g, 60);
                this.paintPopup(g);
                return;
            } else if (this.kind == 16) {
                Image image;
                int index;
                int x;
                int y;
                // The only difference between the three branches is the 46-pixel row of ufoImage:
                // 0 for normal, 46 for state 8 and 92 for state 5.
                if (this.state == 8) {
                    image = Enemy.ufoImage;
                    x = this.x;
                    x += this.swayX;
                    y = this.y;
                    y += this.swayY;
                    index = 46;
                } else if (this.state == 5) {
                    image = Enemy.ufoImage;
                    x = this.x;
                    x += this.swayX;
                    y = this.y;
                    y += this.swayY;
                    index = 92;
                } else {
                    image = Enemy.ufoImage;
                    x = this.x;
                    x += this.swayX;
                    y = this.y;
                    y += this.swayY;
                    index = 0;
                }
                g.drawRegion(image, 0, index, 51, 46, 0, x, y, 33);
                if (this.state != 5) {
                    // The engine flame shows row 0 on every third game tick and row 11 on the
                    // other ticks.
                    if (GameCanvas.gameTick % 3 == 0) {
                        g.drawRegion(Enemy.ufoFireImage, 0, 0, 16, 11, 0, this.x + this.swayX, this.y + this.swayY - 5, 17);
                    } else {
                        g.drawRegion(Enemy.ufoFireImage, 0, 11, 16, 11, 0, this.x + this.swayX, this.y + this.swayY - 5, 17);
                    }
                    if (this.beamActive) {
                        g.setColor(149905);
                        // beam lines down to the ground, brighter in the middle
                        for (int i = 0; i < this.shakeSpan; ++i) {
                            g.setColor(i < this.shakeSpan / 2 + this.shakeSpan / 3 && i > this.shakeSpan / 2 - this.shakeSpan / 3 ? 16777215 : 5880763);
                            g.drawLine(this.x - this.shakeSpan / 2 + i + this.swayX, this.y + this.swayY, this.x - this.shakeSpan / 2 + i + this.swayX, this.groundY);
                        }
                        // The span shrinks by 1 every second game tick down to 0 and then grows
                        // back to 8, so the beam appears to pulse.
                        if (this.shakeSpan == 0) {
                            this.shakeDown = true;
                        }
                        if (this.shakeSpan == 8) {
                            this.shakeDown = false;
                        }
                        if (GameCanvas.gameTick % 2 == 0) {
                            this.shakeSpan = !this.shakeDown ? --this.shakeSpan : ++this.shakeSpan;
                        }
                    }
                }
                this.drawHpBar(g, 55);
                this.paintPopup(g);
                return;
            } else if (this.kind == 17) {
                g.drawImage(Enemy.khicauImage, this.x, this.y + liftOffset, 33);
                g.drawRegion(Enemy.fan1Image, 0, this.wingFrame * 23, 4, 23, 0, this.x - 8, this.y - 18 + liftOffset, 33);
                // wingFrame changes on every paint call, so the rotor blades flicker at frame
                // rate, not at tick rate.
                if (this.wingFrame == 0) {
                    this.wingFrame = 1;
                } else if (this.wingFrame == 1) {
                    this.wingFrame = 0;
                }
                if (GameCanvas.gameTick % 2 == 0) {
                    g.drawImage(Enemy.fan2Image, this.x + 10, this.y - 35 + liftOffset, 33);
                    g.drawImage(Enemy.fan2Image, this.x + 34, this.y - 35 + liftOffset, 33);
                }
                g.drawImage(Enemy.frontFanImage, this.x - 5, this.y - 43 + liftOffset, 33);
                g.drawRegion(Enemy.fan1Image, 0, this.wingFrame * 23, 4, 23, 0, this.x, this.y - 46 + liftOffset, 33);
                int[] arr = new int[]{this.x, this.x - 30, this.x + 20};
                int[] arr2 = new int[]{this.y - 20, this.y - 35, this.y - 25};
                // In state 5, three damage marks are drawn at fixed points on the body, anchored
                // at their top-left corners.
                if (this.state == 5) {
                    for (int i = 0; i < 3; ++i) {
                        g.drawRegion(Enemy.injuredImage, 0, i * 12, 14, 12, 0, arr[i], arr2[i] + liftOffset, 0);
                    }
                }
                return;
            } else if (this.kind == 18) {
                // Aims at targetX6. Inside a 100-pixel window centred on the gun it uses frame 1.
                // Outside the window it uses frame 0 and turns toward the target. For example,
                // with x 100 and targetX6 170, the target is past 150, so facing becomes 0.
                if (StageSprite.targetX6 <= (this.x + 50) && StageSprite.targetX6 >= (this.x - 50)) {
                    this.frame = 1;
                } else if (StageSprite.targetX6 > (this.x + 50)) {
                    this.frame = 0;
                    this.facing = 0;
                } else if (StageSprite.targetX6 < (this.x - 50)) {
                    this.frame = 0;
                    this.facing = 2;
                }
                if (this.frame > 1) {
                    this.frame = 0;
                }
                // liftOffset applies only while alive, so a destroyed gun stops following the
                // body's hover.
                g.drawImage(Enemy.gunImage, this.x, this.y - 7 + (this.state != 5 ? liftOffset : 0), 33);
                this.healthBar.drawFrame(this.frame, this.x + 2, this.y + (this.state != 5 ? liftOffset : 0) - 7, this.facing, 3, g);
                this.drawHpBar(g, -7);
                this.paintPopup(g);
                return;
            } else if (this.kind == 21) {
                if (this.state == 5) {
                    this.healthBar.drawFrame(2, this.x + 2, this.y + liftOffset - 1, 0, 33, g);
                } else if (GameCanvas.gameTick % 2 == 0) {
                    this.healthBar.drawFrame(0, this.x + 2, this.y + liftOffset - 1, 0, 33, g);
                } else {
                    this.healthBar.drawFrame(1, this.x + 2, this.y + liftOffset - 1, 0, 33, g);
                }
                this.drawHpBar(g, 15);
                this.paintPopup(g);
                return;
            } else if (this.kind == 19) {
                g.drawImage(Enemy.gunBigImage, this.x, this.y + (this.state != 5 ? liftOffset : 0), 33);
                this.drawHpBar(g, -7);
                this.paintPopup(g);
                return;
            } else if (this.kind == 20) {
                g.drawImage(Enemy.backFanImage, this.x, this.y + (this.state != 5 ? liftOffset : 0), 33);
                this.drawHpBar(g, 30);
                this.paintPopup(g);
                return;
            } else if (this.kind == 22) {
                g.setColor(8026746);
                for (int i = 0; i < 3; ++i) {
                    g.drawLine(0, this.spawnY + i * 22 - 44, MapSpawnManager.spawnLimit, this.spawnY + i * 22 - 44);
                }
                for (int i = 0; i < 3; ++i) {
                    g.drawImage(Enemy.unusedImage, this.slotX[i], this.slotY[i], 3);
                }
                // gunPower picks the orientation pair. Values 0 and 1 stack two halves vertically
                // with flip transforms. Values 2 and 3 use rotated transforms placed side by side,
                // anchored at the bottom right.
                if (this.gunPower == 0) {
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 1, this.x + 1, this.y, 33);
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 0, this.x, this.y - 22, 33);
                }
                if (this.gunPower == 1) {
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 3, this.x, this.y, 33);
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 2, this.x, this.y - 22, 33);
                }
                if (this.gunPower == 2) {
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 4, this.x, this.y, 40);
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 5, this.x + 22, this.y, 40);
                }
                if (this.gunPower == 3) {
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 6, this.x, this.y, 40);
                    g.drawRegion(Enemy.spiderImage, 0, this.volume * 22, 41, 22, 7, this.x + 22, this.y, 40);
                }
                if (this.dropping) {
                    g.setColor(5395026);
                    // The thread is 1 pixel wide and runs from 41 pixels above the spawn point
                    // down a length equal to how far the unit has dropped.
                    g.fillRect(this.spawnX, this.spawnY - 41, 1, this.y - this.spawnY);
                }
                this.drawHpBar(g, 48);
                this.paintPopup(g);
                return;
            } else if (this.kind == 14 && (this.released || this.done)) {
                if (++this.flickTick == 10) {
                    this.flickTick = 0;
                }
                if (this.flickTick <= 5) {
                    this.sparkFrame = 0;
                } else {
                    this.sparkFrame = 1;
                }
                g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x - 5, this.y + 2, 17);
                g.drawRegion(Enemy.fireImage, 0, this.sparkFrame * 10, 5, 10, 0, this.x + 5, this.y + 2, 17);
            }
            if (this.kind == 25) {
                this.drawSprite(g, 0);
                this.drawHpBar(g, 40);
                this.paintPopup(g);
            } else if (this.kind == 26) {
                this.drawSprite(g, 1);
                this.drawHpBar(g, 40);
                this.paintPopup(g);
            } else if (this.kind == 23) {
                // The crate stays hidden in state 5 and when score is not positive.
                if (this.state != 5 && this.score > 0) {
                    g.drawImage(boxImage, this.x, this.startY3, 33);
                }
            } else if (this.kind == 24) {
                if (this.state != 5) {
                    // The bongbong frame changes every 5 ticks, and the box is drawn 8 pixels
                    // above the bobbing y.
                    if (++this.sparkTick == 10) {
                        this.sparkTick = 0;
                    }
                    if (this.sparkTick < 5) {
                        this.flickFrame = 0;
                    } else {
                        this.flickFrame = 1;
                    }
                    g.drawImage(StageSprite.box2Image, this.x, this.bobY - 8, 33);
                    g.drawRegion(StageSprite.bongbongImage, 0, this.flickFrame * 35, 35, 35, 0, this.x, this.bobY, 33);
                }
            } else {
                // Kinds with no special drawing, including kinds 11, 12 and 14, fall back to the
                // base drawing.
                super.paint(g);
            }
        }
    }
}
