/*
 * Runs the per-frame behaviour and drawing of a group of unit kinds, chosen by the inherited type
 * code from 11 to 26. The constructor sets the moving or paused flags, spawns entry effects and
 * places decoration points for its kind. update() calls the base update and then advances that
 * kind's counters, motion, landing and lock notifications. render() draws from the pose, wobble,
 * sway and offsets left by update() and advances some counters of its own. Other kinds fall back
 * to super.render. The static bobOffset2, dropOffset and targetX5 are shared by all instances: a
 * type 17 unit writes the first two, and types 18 to 21 read bobOffset2.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingItem extends Unit {
   /**
    * Vertical bob shared by a type 17 carrier and its attached parts. It copies
    * PlayerData.bobOffset while the carrier is not retreating and is zero while it retreats.
    */
   private static int bobOffset2;
   /**
    * X position that type 18 turns toward. Within 50 px either side of its own x it shows pose 1;
    * beyond that it shows pose 0, facing the target.
    */
   public static int targetX5;
   /**
    * Grows by 2 on each update while a retreating type 17 unit has weapon 43, and the camera is
    * focused at y + dropOffset. It is reset to 0 whenever the unit is not retreating.
    */
   public static int dropOffset;
   public static Image boxImage;
   private static Image bongImage;
   private static Image box2Image;
   /**
    * Row of the 35x32 sheet used by drawFrame. Types 25 and 26 cycle rows 0 and 1 while idle, and
    * show 2 then 3 during a hurt sequence.
    */
   private int frame;
   private int idleTick;
   /**
    * Counts updates since hurt was set. Frame changes at 5 and 10, and at 18 the sequence ends.
    */
   private int attackTick;
   private int fireFrame;
   /**
    * Cycles 0 to 9 on each render while flames show. Ticks 0 to 5 give fireFrame 0 and ticks 6 to
    * 9 give fireFrame 1, so the first frame lasts six calls and the second four.
    */
   private int fireTick;
   /**
    * Shared by clampAngle, the type 11/12 idle cycle (mod 10) and the type 22 retreat cycle (mod
    * 4). Only one of them runs per kind.
    */
   private int animTick;
   /**
    * Keeps the death effect of types 23 and 24 to a single spawn.
    */
   private boolean removed;
   /**
    * Fall velocity of the type 23 box. It grows by 1 before being added, so after n updates startY
    * is n(n+1)/2.
    */
   private int fallSpeed;
   private int bongFrame;
   private int bongTick;
   /**
    * Flipped between 0 and 1 on each type 17 render, so the propellers alternate rows on every
    * call.
    */
   private int fanFrame;
   /**
    * Type 16 hover offsets, added to both the sprite and the health bar. They oscillate around
    * their start and are reset to 0 in states 4 and 5.
    */
   private int swayX;
   private int swayY;
   private int swayTick;
   private int bobTick;
   /**
    * Direction of the type 16 beam's width change. Set at width 0 and cleared at width 8.
    */
   private boolean beamGrowing;
   /**
    * 0 or 1, added to the body height for types 13 and 15. wobbleTick runs 0 to 9, and wobble
    * becomes 1 at tick 5 and 0 at tick 0, so each value holds for five updates.
    */
   private int wobble;
   private int wobbleTick;
   /**
    * Decoration positions for type 22, filled in the constructor.
    */
   private int[] spareX = new int[6];
   private int[] spareY = new int[6];
   private boolean attacking = false;
   /**
    * Set once the type 23 box reaches y, either by falling past it or by being snapped there while
    * the game waits at phase 7.
    */
   private boolean boxLanded = false;
   private boolean landed = false;
   /**
    * Type 24 bobbing direction after landing. While descending is true endY decreases, and while
    * ascending is true endY increases.
    */
   private boolean descending = true;
   private boolean ascending = false;
   /**
    * Drawn y of the type 23 box. It starts at 0 and falls until it passes y.
    */
   private int startY = 0;
   /**
    * Drawn y of the type 24 item. It starts 30 px beyond mapHeight and moves 9 px toward y on each
    * update.
    */
   private int endY = SceneManager.mapHeight + 30;
   /**
    * Number of one-pixel beam lines drawn by type 16. It moves between 0 and 8.
    */
   private int beamWidth = 8;
   private int hitOffsetX = 0;
   private int hitOffsetY = 0;
   private int facingOffset = 0;
   /**
    * Upward speed during a type 14 or 15 jump. y drops by jumpSpeed and the speed then falls by 1,
    * so starting at 18 the unit rises 18+17+...+1 = 171 px over 18 updates.
    */
   private int jumpSpeed = 18;

   static {
      // An exception from any load is swallowed and the loads after it are skipped, so those
      // images stay null.
      try {
         boxImage = Image.createImage("/item/box.png");
         bongImage = Image.createImage("/item/bongbong.png");
         box2Image = Image.createImage("/item/box2.png");
      } catch (Exception ex) {
      }
   }

   /**
    * Field initializers have already run when the body starts, so startY is 0 and endY is below
    * the map when the type checks read them.
    */
   public FallingItem(int id, byte kind, long hp, long maxHp, boolean local, int slot, byte weapon, long startTime) {
      super(id, kind, hp, maxHp, local, slot, weapon, null, startTime);
      if(type == 11) {
         new Effect(x, y, (byte) 1);
      }

      if(type == 13 || type == 14) {
         moving = true;
      }

      // Pauses types 16 to 22 and 24 to 26, but not type 23.
      if(type == 16 || type == 17 || type == 19 || type == 18 || type == 21 || type == 20 || type == 22 || type == 24 || type == 25 || type == 26) {
         paused = true;
      }

      if(type == 22) {
         // scatter the decorations across the map
         for(int i = 0; i < 6; ++i) {
            // The first point lies between 20 and a third of the screen width. Each later point is
            // 25 px plus a random step of up to mapWidth/3 - 20 to the right of the one before, so
            // the x values always increase. Every y lies within 44 px above the unit's y.
            if(i == 0) {
               spareX[i] = MathUtil.randomRange(20, GameCanvas.wdith / 3);
               spareY[i] = MathUtil.randomRange(y - 44, y);
            } else {
               spareX[i] = spareX[i - 1] + 25 + MathUtil.randomRange(0, SceneManager.mapWidth / 3 - 20);
               spareY[i] = MathUtil.randomRange(y - 44, y);
            }
         }
      }

      if(type == 23) {
         // startY is still 0 here, so the effect appears at the top of the map above the box's x.
         new Effect(x, startY, (byte) 1);
      }

      if(type == 25 || type == 26) {
         new Effect(x, y, (byte) 1);
      }

   }

   /**
    * Cycles animTick through 0 to 9, giving pose 1 for ticks 0 to 4 and pose 2 for ticks 5 to 9.
    * Only the walking branch of types 11 and 12 calls it.
    */
   private void clampAngle() {
      ++animTick;
      if(animTick == 10) {
         animTick = 0;
      }

      if(animTick < 5) {
         pose = 1;
      } else {
         pose = 2;
      }

   }

   private void drawHealthBar(Graphics g, int offsetBonus) {
      if(state != 5 && hp > 0L) {
         g.setColor(16777215);
         g.fillRect(x - 15 + swayX, y + 5 - offsetBonus + swayY, 25, 4);
         // Fill colour comes from healthWidth: green above 16, orange from 9 to 16, red at 8 or
         // below.
         if(healthWidth > 16) {
            g.setColor(65280);
         } else if(healthWidth > 8) {
            g.setColor(16744512);
         } else {
            g.setColor(16711680);
         }

         // Clamps the inherited healthWidth in place, so the fill never spills past the 25 px
         // frame.
         if(healthWidth > 25) {
            healthWidth = 25;
         }

         g.fillRect(x - 15 + swayX, y + 5 - offsetBonus + swayY, healthWidth, 4);
         g.setColor(0);
         g.drawRect(x - 15 + swayX, y + 5 - offsetBonus + swayY, 25, 4);
         Fonts.normal.drawString(g, "HP: " + hp + "/" + maxHp, x, y + 5 - offsetBonus - 23, 2);
      }

   }

   private void drawFrame(Graphics g, int type) {
      // Selects row frame*32 of a 35x32 sheet: maImage for 0 and ma2Image otherwise. side is
      // passed as the transform (2 mirrors), and anchor 33 is bottom and horizontal centre.
      g.drawRegion(type != 0?Unit.ma2Image:Unit.maImage, 0, frame << 5, 35, 32, side, x, y, 33);
   }

   @Override
   public final void update() {
      // The base update runs first, so lastX/lastY and the other inherited fields are current
      // before the type-specific steps.
      super.update();
      switch(type) {
      case 11:
      case 12:
         if(state == 5) {
            pose = 3;
            return;
         } else {
            // When x changed while onGround is false, the unit walks toward the new x and picks a
            // walking pose, then returns so the attack and idle poses are skipped.
            if(isLocal && !moving) {
               if(lastX < x && !onGround) {
                  walk(false);
                  this.clampAngle();
                  return;
               }

               if(lastX > x && !onGround) {
                  walk(true);
                  this.clampAngle();
                  return;
               }

               // A vertical-only change in state 0 while onGround is false is undone by restoring
               // lastY.
               if(lastX == x && lastY != y && state == 0 && !onGround) {
                  y = lastY;
               }
            }

            if(firing) {
               // Only type 12 enters the attack pose. attacking is never set for type 11, so it
               // stays on the idle poses 0 and 1.
               if(type == 12) {
                  attacking = true;
               }
            } else {
               attacking = false;
            }

            if(attacking) {
               pose = 4;
               return;
            } else {
               ++animTick;
               if(animTick == 10) {
                  animTick = 0;
               }

               if(animTick < 5) {
                  pose = 0;
               } else {
                  pose = 1;
               }
            }
            break;
         }
      case 13:
         if(state == 5) {
            // On death, timeout and levelCount are fixed at 2 and 1, and render uses them as the
            // leg and body sheet rows.
            timeout = 2;
            levelCount = 1;
            pose = 0;
            return;
         } else {
            // offsetX returns toward 0 by 2 per update and offsetY by 1. For example, -5 goes to
            // -3, then -1, then 1, which the next check clamps to 0.
            if(offsetX < 0) {
               offsetX += 2;
            }

            if(offsetX > 0) {
               offsetX = 0;
            }

            if(offsetY > 0) {
               --offsetY;
            }

            if(offsetY < 0) {
               offsetY = 0;
            }

            if(state != 4) {
               ++wobbleTick;
               if(wobbleTick == 10) {
                  wobbleTick = 0;
               }

               if(wobbleTick == 5) {
                  wobble = 1;
               }

               if(wobbleTick == 0) {
                  wobble = 0;
               }
            }

            if(state == 4) {
               wobbleTick = 0;
               wobble = 0;
            }

            // While timeout is non-zero the unit faces rank: side 2 when x is left of it,
            // otherwise side 0.
            if(timeout != 0) {
               if(x < rank) {
                  side = 2;
                  return;
               }

               side = 0;
               return;
            }
            break;
         }
      case 14:
         if(this.special) {
            y -= this.jumpSpeed;
            --this.jumpSpeed;
            // The jump ends when the speed reaches 0. The speed is reset to 18 for the next jump.
            if(this.jumpSpeed == 0) {
               this.special = false;
               this.jumpSpeed = 18;
               if(!onGround) {
                  onGround = true;
                  return;
               }
            }
         }
         break;
      case 15:
         if(state != 4) {
            ++wobbleTick;
            if(wobbleTick == 10) {
               wobbleTick = 0;
            }

            if(wobbleTick == 5) {
               wobble = 1;
            }

            if(wobbleTick == 0) {
               wobble = 0;
            }
         }

         // Unlike type 14, the speed keeps falling below 0 here, so y starts increasing and the
         // unit comes back down until SceneManager.hitTest succeeds at its position.
         if(this.special) {
            y -= this.jumpSpeed;
            --this.jumpSpeed;
            if(this.jumpSpeed == 0 && !onGround) {
               onGround = true;
            }
         }

         if(this.special) {
            BattleScreen screen = BattleScreen.instance;
            if(SceneManager.hitTest(x, y)) {
               this.hitBoss = true;
               this.jumpSpeed = 18;
               this.special = false;
            }
         }

         if(this.hitBoss) {
            this.hitBoss = false;

            // Throws four pairs of particles at x ± 0, 20, 40 and 60, with speeds scaled by
            // force/3. It then sets EventSink.code to 3 and ends the update.
            for(int i = 0; i < 4; ++i) {
               BattleScreen.particles.addTimedEffect(x - i * 20, y, MathUtil.randomInt(force / 3 + 4), MathUtil.randomRange(-8 - force / 3, -5 - force / 3), (byte) 3);
               BattleScreen.particles.addTimedEffect(x + i * 20, y, MathUtil.randomInt(force / 3 + 4), MathUtil.randomRange(-8 - force / 3, -5 - force / 3), (byte) 3);
            }

            EventSink.code = 3;
            return;
         }
         break;
      case 16:
         if(retreating) {
            moveToTarget(10);
            return;
         }

         if(state != 4 && state != 5) {
            // Advances only on even game ticks. swayX climbs for ten steps and falls for ten, so
            // one horizontal cycle takes 40 game ticks. swayY follows the same pattern on a cycle
            // of ten steps.
            if(GameCanvas.gameTick % 2 == 0) {
               ++swayTick;
               if(swayTick == 20) {
                  swayTick = 0;
               }

               if(swayTick < 10) {
                  swayX += 1;
               } else {
                  swayX -= 1;
               }

               ++bobTick;
               if(bobTick == 10) {
                  bobTick = 0;
               }

               if(bobTick < 5) {
                  swayY -= 1;
               } else {
                  swayY += 1;
               }
            }

            return;
         }

         swayX = 0;
         swayY = 0;
         return;
      case 17:
         // When dead, the carrier sinks 1 px per update with onGround cleared, and it puffs smoke
         // every fifth game tick within 50 px to either side and 40 px above.
         if(state == 5) {
            y += 1;
            onGround = false;
            if(GameCanvas.gameTick % 5 == 0) {
               new Effect(MathUtil.randomRange(x - 50, x + 50), MathUtil.randomRange(y - 40, y), (byte) 0);
            }
         }

         if(retreating) {
            moveToTarget(10);
            bobOffset2 = 0;
            if(weapon == 43) {
               dropOffset += 2;
               BattleScreen.commandHandler.focus(x, y + dropOffset);
            }
         } else {
            dropOffset = 0;
            bobOffset2 = PlayerData.bobOffset;
         }

         // keep the attached parts in place around this unit
         for(int i = 0; i < PlayerData.units.length; ++i) {
            Unit part = PlayerData.units[i];
            if(part != null) {
               if(part.state != 5) {
                  if(part.type == 18) {
                     part.x = x + 51;
                     part.y = y + 10;
                  }

                  if(part.type == 19) {
                     part.x = x - 10;
                     part.y = y + 30;
                  }

                  if(part.type == 20) {
                     part.x = x - 60;
                     part.y = y - 13;
                  }
               }

               if(part.type == 21) {
                  part.x = x + 53;
                  part.y = y - 24;
               }
            }
         }

         return;
      case 22:
         moveSpeed = 5;
         // Picks the spider sheet row: retreating alternates rows 0 and 1 every two updates, dead
         // is row 3, state 8 is row 2, and anything else is row 0.
         if(retreating) {
            ++animTick;
            if(animTick == 4) {
               animTick = 0;
            }

            if(animTick >= 2) {
               counter = 1;
            } else {
               counter = 0;
            }
         } else if(state == 5) {
            counter = 3;
         } else if(state == 8) {
            counter = 2;
         } else {
            counter = 0;
         }

         if(retreating) {
            moveToTarget(8);
         }

         // Once fallen, movement is handed to updateDrop and the rest of the update is skipped.
         if(fallen) {
            this.updateDrop();
            return;
         }
         break;
      case 23:
         // At phase 7 with a waiter on SyncLock, the box snaps to y and the waiting thread is
         // woken. Without the notify, that thread would stay blocked.
         if(GameState.phase == 7 && SyncLock.waiting) {
            startY = y;
            this.boxLanded = true;

            synchronized(SyncLock.lock) {
               SyncLock.lock.notify();
            }
         }

         // Falls with growing speed while the camera follows. With y = 120, startY is 120 after 15
         // updates, which is not past y, and 136 after 16, which snaps it back to 120, raises the
         // weather intensity by 2 and starts a screen shake.
         if(!this.boxLanded) {
            ++this.fallSpeed;
            startY += this.fallSpeed;
            BattleScreen.commandHandler.focus(x, startY);
            if(this.startY > y) {
               this.boxLanded = true;
               this.startY = y;
               BattleScreen.weather.intensity += 2;
               GameCanvas.shakeTick = 0;
               GameCanvas.shaking = true;
            }
         }

         if(state == 5 && !this.removed) {
            this.removed = true;
            new Effect(x, y, (byte) 1);
            return;
         }
         break;
      case 24:
         if(GameState.phase == 7 && SyncLock.waiting) {
            this.endY = y;
            this.landed = true;

            synchronized(SyncLock.lock) {
               SyncLock.lock.notify();
            }
         }

         // Before landing endY moves 9 px per update toward y. Afterwards it moves 1 px per update
         // and reverses once past y ± 3, so starting at y it covers about y-4 to y+4.
         if(!this.landed) {
            this.endY -= 9;
            BattleScreen.commandHandler.focus(x, this.endY);
            if(this.endY < y) {
               this.landed = true;
               this.endY = y;
               BattleScreen.weather.intensity += 2;
               GameCanvas.shakeTick = 0;
               GameCanvas.shaking = true;
            }
         } else {
            if(this.descending) {
               --this.endY;
            }

            if(this.ascending) {
               ++this.endY;
            }

            if(this.endY < y - 3) {
               this.ascending = true;
               this.descending = false;
            }

            if(this.endY > y + 3) {
               this.ascending = false;
               this.descending = true;
            }
         }

         if(state == 5 && !this.removed) {
            this.removed = true;
            new Effect(x, y, (byte) 1);
            return;
         }
         break;
      case 25:
      case 26:
         // While not hurt, frames 0 and 1 alternate every five updates and attackTick stays at 0.
         if(!hurt) {
            ++this.idleTick;
            if(this.idleTick == 10) {
               this.idleTick = 0;
            }

            if(this.idleTick < 5) {
               frame = 0;
            } else {
               frame = 1;
            }

            this.attackTick = 0;
         } else {
            ++this.attackTick;
            if(this.attackTick == 5) {
               frame = 2;
            }

            if(this.attackTick == 10) {
               frame = 3;
               // hitDamage is used as the index into PlayerData.units. That unit gets action 0
               // when this one has side 2, otherwise action 2, and an effect of kind 22 is placed
               // on it.
               PlayerData.units[hitDamage].startAction(side == 2 ? 0 : 2);
               BattleScreen.particles.addEffect(PlayerData.units[hitDamage].x, PlayerData.units[hitDamage].y, (byte) 22);
            }

            // The hurt sequence lasts 18 updates and then wakes the thread waiting on
            // SyncLock.lock.
            if(this.attackTick == 18) {
               hurt = false;

               synchronized(SyncLock.lock) {
                  SyncLock.lock.notify();
               }
            }
         }

         if(retreating) {
            moveToTarget(10);
            return;
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void render(Graphics g) {
      if(visible) {
         if(type == 13) {
            byte transform;
            // Facing side 2 draws unmirrored (transform 0) and the other side mirrored (transform
            // 2). The body offsets are set only for poses 1 to 3, so any other pose keeps the
            // previous values.
            if(side == 2) {
               if(pose == 1) {
                  hitOffsetX = 15;
                  hitOffsetY = 0;
               }

               if(pose == 2) {
                  hitOffsetX = 15;
                  hitOffsetY = -5;
               }

               if(pose == 3) {
                  hitOffsetX = 7;
                  hitOffsetY = -12;
               }

               this.facingOffset = 4;
               transform = 0;
            } else {
               if(pose == 1) {
                  hitOffsetX = -15;
                  hitOffsetY = 0;
               }

               if(pose == 2) {
                  hitOffsetX = -15;
                  hitOffsetY = -5;
               }

               if(pose == 3) {
                  hitOffsetX = -7;
                  hitOffsetY = -12;
               }

               this.facingOffset = -4;
               transform = 2;
            }

            // The recoil offset is negated when facing side 0, so it always pushes away from the
            // facing direction.
            int drawOffsetX = offsetX;
            if(side == 0) {
               drawOffsetX = -offsetX;
            }

            // body position uses the pose from before the idle pose is replaced below
            int bodyX = x + hitOffsetX + (pose == 1 || pose == 2?drawOffsetX:0);
            int bodyY = y - 15 + this.wobble + hitOffsetY + (pose == 2 || pose == 3?offsetY:0);
            // The body row comes from levelCount*30 and the leg row from timeout*25. Both are
            // anchored at bottom centre.
            g.drawRegion(Unit.bugBodyImage, 0, levelCount * 30, 42, 30, transform, x - this.facingOffset + (pose == 1 || pose == 2?drawOffsetX:0), y - 10 + this.wobble + (pose == 2 || pose == 3?offsetY:0), 33);
            g.drawRegion(Unit.bugLegImage, 0, timeout * 25, 44, 25, transform, x, y, 33);
            if(pose == 0 || pose == 6) {
               pose = 1;
            }

            bodySprite.drawFrame(pose, bodyX, bodyY, side, 33, g);
            drawHealthBar(g, 50);
            drawDamage(g);
         } else if(type == 15) {
            if(state == 5) {
               g.drawImage(Unit.bodyInjuredImage, x, y, 33);
            } else {
               if(pose > 3) {
                  pose = 1;
               }

               g.drawImage(Unit.legImage, x, y, 33);
               // Pose 3 is anchored at bottom centre and the other poses at the centre point. The
               // overlay frame is drawn behind the body image and then again on top of it.
               byte anchor = (byte) (pose == 3 ? 33 : 3);
               if(pose != 2 && pose != 3) {
                  hitOffsetX = -20;
               } else {
                  hitOffsetX = -15;
               }

               bodySprite.drawFrame(pose, x + hitOffsetX, y - 22 + this.wobble, 0, anchor, g);
               g.drawImage(Unit.bodyImage, x - 1, y - 10 + this.wobble, 33);
               bodySprite.drawFrame(pose, x, y - 20 + this.wobble, 0, anchor, g);
               // While jumping, four flames are drawn under the unit at x ± 10 and x ± 15. They
               // are animated by fireTick, which advances on each render.
               if(this.special) {
                  ++this.fireTick;
                  if(this.fireTick == 10) {
                     this.fireTick = 0;
                  }

                  if(this.fireTick <= 5) {
                     this.fireFrame = 0;
                  } else {
                     this.fireFrame = 1;
                  }

                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x - 10, y, 17);
                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x + 10, y, 17);
                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x - 15, y, 17);
                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x + 15, y, 17);
               }
            }

            drawHealthBar(g, 60);
            drawDamage(g);
         } else if(type == 16) {
            // The UFO sheet has 46 px rows: row 0 is normal, row 1 is state 8 and row 2 is state
            // 5.
            if(state == 8) {
               g.drawRegion(Unit.ufoImage, 0, 46, 51, 46, 0, x + this.swayX, y + this.swayY, 33);
            } else if(state == 5) {
               g.drawRegion(Unit.ufoImage, 0, 92, 51, 46, 0, x + this.swayX, y + this.swayY, 33);
            } else {
               g.drawRegion(Unit.ufoImage, 0, 0, 51, 46, 0, x + this.swayX, y + this.swayY, 33);
            }

            if(state != 5) {
               if(GameCanvas.gameTick % 3 == 0) {
                  g.drawRegion(Unit.ufoFireImage, 0, 0, 16, 11, 0, x + this.swayX, y + this.swayY - 5, 17);
               } else {
                  g.drawRegion(Unit.ufoFireImage, 0, 11, 16, 11, 0, x + this.swayX, y + this.swayY - 5, 17);
               }

               if(arrived) {
                  g.setColor(149905);

                  // beam down to the ground, brighter in the middle
                  for(int lin = 0; lin < this.beamWidth; ++lin) {
                     if(lin < this.beamWidth / 2 + this.beamWidth / 3 && lin > this.beamWidth / 2 - this.beamWidth / 3) {
                        g.setColor(16777215);
                     } else {
                        g.setColor(5880763);
                     }

                     int lineX = x - this.beamWidth / 2 + lin + this.swayX;
                     g.drawLine(lineX, y + this.swayY, lineX, this.groundY);
                  }

                  if(this.beamWidth == 0) {
                     this.beamGrowing = true;
                  }

                  if(this.beamWidth == 8) {
                     this.beamGrowing = false;
                  }

                  // Width changes by 1 every even game tick, so the beam narrows from 8 to 0 and
                  // widens back again.
                  if(GameCanvas.gameTick % 2 == 0) {
                     if(!this.beamGrowing) {
                        this.beamWidth -= 1;
                     } else {
                        this.beamWidth += 1;
                     }
                  }
               }
            }

            drawHealthBar(g, 55);
            drawDamage(g);
         } else if(type == 17) {
            g.drawImage(Unit.khicauImage, x, y + bobOffset2, 33);
            g.drawRegion(Unit.fan1Image, 0, this.fanFrame * 23, 4, 23, 0, x - 8, y - 18 + bobOffset2, 33);
            if(this.fanFrame == 0) {
               this.fanFrame = 1;
            } else if(this.fanFrame == 1) {
               this.fanFrame = 0;
            }

            // The rear fans are drawn only on even ticks, which makes them flicker.
            if(GameCanvas.gameTick % 2 == 0) {
               g.drawImage(Unit.fan2Image, x + 10, y - 35 + bobOffset2, 33);
               g.drawImage(Unit.fan2Image, x + 34, y - 35 + bobOffset2, 33);
            }

            g.drawImage(Unit.frontFanImage, x - 5, y - 43 + bobOffset2, 33);
            g.drawRegion(Unit.fan1Image, 0, this.fanFrame * 23, 4, 23, 0, x, y - 46 + bobOffset2, 33);
            int[] partX = new int[]{x, x - 30, x + 20};
            int[] partY = new int[]{y - 20, y - 35, y - 25};
            // A dead carrier gets three 14x12 damage overlays at fixed points. They use the bob
            // offset and anchor 0.
            if(state == 5) {
               for(int i = 0; i < 3; ++i) {
                  g.drawRegion(Unit.injuredImage, 0, i * 12, 14, 12, 0, partX[i], partY[i] + bobOffset2, 0);
               }
            }
         } else {
            if(type == 18) {
               if(targetX5 <= x + 50 && targetX5 >= x - 50) {
                  pose = 1;
               } else if(targetX5 > x + 50) {
                  pose = 0;
                  side = 0;
               } else if(targetX5 < x - 50) {
                  pose = 0;
                  side = 2;
               }

               if(pose > 1) {
                  pose = 0;
               }

               // Dead parts ignore the shared bob, so they stop moving with the carrier.
               int offset = state == 5?0:bobOffset2;
               g.drawImage(Unit.gunImage, x, y - 7 + offset, 33);
               bodySprite.drawFrame(pose, x + 2, y + offset - 7, side, 3, g);
               drawHealthBar(g, -7);
               drawDamage(g);
            } else if(type == 21) {
               if(state == 5) {
                  bodySprite.drawFrame(2, x + 2, y + bobOffset2 - 1, 0, 33, g);
               } else if(GameCanvas.gameTick % 2 == 0) {
                  bodySprite.drawFrame(0, x + 2, y + bobOffset2 - 1, 0, 33, g);
               } else {
                  bodySprite.drawFrame(1, x + 2, y + bobOffset2 - 1, 0, 33, g);
               }

               drawHealthBar(g, 15);
               drawDamage(g);
            } else if(type == 19) {
               int offset = state == 5?0:bobOffset2;
               g.drawImage(Unit.gunBigImage, x, y + offset, 33);
               drawHealthBar(g, -7);
               drawDamage(g);
            } else if(type == 20) {
               int offset = state == 5?0:bobOffset2;
               g.drawImage(Unit.backFanImage, x, y + offset, 33);
               drawHealthBar(g, 30);
               drawDamage(g);
            } else if(type == 22) {
               g.setColor(8026746);

               for(int i = 0; i < 3; ++i) {
                  int lineY = this.checkY + i * 22 - 44;
                  g.drawLine(0, lineY, SceneManager.mapWidth, lineY);
               }

               for(int i = 0; i < 3; ++i) {
                  g.drawImage(Unit.spareImage, spareX[i], spareY[i], 3);
               }

               // mode picks a pair of transforms for the two 22 px halves. Modes 0 and 1 stack
               // them vertically, and modes 2 and 3 place them side by side anchored at bottom
               // right.
               if(this.mode == 0) {
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 1, x + 1, y, 33);
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 0, x, y - 22, 33);
               }

               if(this.mode == 1) {
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 3, x, y, 33);
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 2, x, y - 22, 33);
               }

               if(this.mode == 2) {
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 4, x, y, 40);
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 5, x + 22, y, 40);
               }

               if(this.mode == 3) {
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 6, x, y, 40);
                  g.drawRegion(Unit.spiderImage, 0, this.counter * 22, 41, 22, 7, x + 22, y, 40);
               }

               // While fallen, draws a 1 px thread from checkX starting 41 px above checkY, y -
               // checkY px long.
               if(this.fallen) {
                  g.setColor(5395026);
                  g.fillRect(this.checkX, this.checkY - 41, 1, y - this.checkY);
               }

               drawHealthBar(g, 48);
               drawDamage(g);
            } else {
               // Type 14 shows two flames while waiting or jumping.
               if(type == 14 && (waiting || special)) {
                  ++this.fireTick;
                  if(this.fireTick == 10) {
                     this.fireTick = 0;
                  }

                  if(this.fireTick <= 5) {
                     this.fireFrame = 0;
                  } else {
                     this.fireFrame = 1;
                  }

                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x - 5, y + 2, 17);
                  g.drawRegion(Unit.fireImage, 0, this.fireFrame * 10, 5, 10, 0, x + 5, y + 2, 17);
               }

               if(type == 25) {
                  drawFrame(g, 0);
                  drawHealthBar(g, 40);
                  drawDamage(g);
               } else if(type == 26) {
                  drawFrame(g, 1);
                  drawHealthBar(g, 40);
                  drawDamage(g);
               } else if(type == 23) {
                  if(state != 5 && hp > 0L) {
                     g.drawImage(boxImage, x, startY, 33);
                  }
               } else if(type == 24) {
                  // Bong frames alternate every five renders. The box image is drawn 8 px above
                  // endY, so both follow the bobbing set in update().
                  if(state != 5) {
                     ++this.bongTick;
                     if(this.bongTick == 10) {
                        this.bongTick = 0;
                     }

                     if(this.bongTick < 5) {
                        this.bongFrame = 0;
                     } else {
                        this.bongFrame = 1;
                     }

                     g.drawImage(box2Image, x, this.endY - 8, 33);
                     g.drawRegion(bongImage, 0, this.bongFrame * 35, 35, 35, 0, x, this.endY, 33);
                  }
               } else {
                  super.render(g);
               }
            }
         }
      }

   }
}
