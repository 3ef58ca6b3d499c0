/*
 * Models one unit on the battle map: its position, aim angle, facing, health, weapon, charge and
 * animation state, plus images and display settings shared by all units. Each tick, update
 * advances state timers, walks remote units toward their server position and runs updateGravity,
 * and handleInput turns held keys into aiming, walking and a charge-then-release shot that ends in
 * chooseAnimation and sendState. render draws the body, health bar, labels and floating texts,
 * then the aim preview through drawAim and drawTrajectory. loadImages must fill unitImages and
 * maxAngles must be assigned before any unit is built, because the constructor reads both. The
 * static initializer reads the settings in the same field order saveSettings writes them.
 */
package game1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public class Soldier {
   public static Image legImage;
   public static Image bodyImage;
   public static Image injuredBodyImage;
   public static Image khicauImage;
   public static Image gunImage;
   public static Image bombImage;
   public static Image fan1Image;
   public static Image fan2Image;
   public static Image bigGunImage;
   public static Image backFanImage;
   public static Image frontFanImage;
   public static Image injuredImage;
   public static Image maImage;
   public static Image ma2Image;
   public static Image fireImage;
   public static Image ufoImage;
   public static Image ufoFireImage;
   public static Image spiderImage;
   public static Image spareImage;
   private static Image bugGunImage;
   public static Image bugBodyImage;
   public static Image bugLegImage;
   /**
    * Set true by chooseAnimation and syncFromServer; cleared only when updateGravity finds the
    * unit below the water threshold.
    */
   public static boolean syncPending;
   public static boolean forceRefresh;
   /**
    * Per-kind aim limit in degrees, indexed by kind. The constructor, clampAngle and update read
    * it for kinds below 11, so it must be assigned before such units exist.
    */
   public static short[] maxAngles;
   public static int originX;
   public static int originY;
   /**
    * Set after handleInput fires a shot; while true handleInput ignores all input.
    */
   public static boolean inputLocked;
   public static boolean blinking;
   /**
    * Counts render calls while blinking is set; blinking clears on the tenth call.
    */
   private static int blinkTimer;
   /**
    * Shared by every kind 13 and kind 15 drawing in drawUnit, so drawing several such units in one
    * frame advances one common bob cycle.
    */
   private static int bobOffset;
   private static int frameCounter;
   private static int labelOffset;
   private static int pulseTimer;
   private static int pulseOffset;
   private static Image targetIcon;
   private static Image armImage;
   /**
    * Sprite sheets indexed by unit kind. loadImages fills slots 0 to 15, 18 and 21; the other
    * slots stay null.
    */
   public static Image[] unitImages;
   private static Image spriteSheet;
   /**
    * Serves both as the launch speed scale in the aim preview and as the number of fire-key ticks
    * needed to fill a charge in handleInput.
    */
   public static int shotLength;
   /**
    * Number of release ticks that completes a two-phase shot, and the step at which type 6 and
    * type 8 previews branch.
    */
   public static int pathLength;
   public static boolean showHpText;
   public static boolean showAimLine;
   public static boolean showExtra;
   /**
    * Step cap for drawTrajectory; a negative value removes the cap. Loaded from the stored
    * settings.
    */
   public static short maxSteps;
   /**
    * Interval between step labels on type 6 and 8 previews; used as a modulus, so it must not be
    * zero.
    */
   public static short labelStep;
   private boolean landed;
   /**
    * While true, updateGrab moves the unit down toward the grabbed unit; cleared when it arrives.
    */
   private boolean rising;
   public boolean hitGround;
   public int damageAmount;
   public boolean falling;
   private int targetX;
   private int targetY;
   private int startX;
   private int startY;
   private int stepX;
   private int stepY;
   /**
    * Set by moveTowardTarget on arrival and cleared again by syncFromServer.
    */
   boolean targetReached;
   public int groundY;
   private int aimOffsetX;
   /**
    * Ticks spent waiting for a warp; at 200 update teleports the unit to the warp point.
    */
   public int returnTimer;
   private int aimOffsetY;
   public int warpX;
   public int warpY;
   /**
    * Tick counter shared by the hit state, the celebrate cycle and the walk frame cycle; each
    * resets it when it is done.
    */
   private int stateTimer;
   public int extraValue;
   public int spareValue;
   /**
    * Path arrays kept from a type 43 sync and read back by a later type 47 sync.
    */
   private short[][] pathXs;
   private short[][] pathYs;
   public int spareCounter;
   private int frameTicks;
   private int animTick;
   private int animFrame;
   private boolean notified;
   private String damageText;
   public boolean active;
   private String expText;
   private int damageTextTimer;
   public boolean showIcon;
   private String pointsText;
   private int expTextTimer;
   private int pointsTextTimer;
   /**
    * Power sent with a shot: 1, or 2 for weapon 2 (see chooseAnimation).
    */
   private byte powerLevel;
   public int iconIndex;
   public byte maxSpeed;
   public boolean hovering;
   public byte currentSpeed;
   public boolean reachedGoal;
   public boolean atSpeedLimit;
   public Image nameIcon;
   public int killCount;
   public boolean bloodied;
   public boolean enraged;
   public boolean damaged;
   public boolean frozen;
   public boolean flashing;
   /**
    * Counts ticks of the flashing effect; update stops it at 20.
    */
   private int flashTimer;
   public String name;
   public boolean fixedAim;
   public boolean areaAttack;
   /**
    * When false, render draws nothing for this unit.
    */
   public boolean visible = true;
   public boolean finished = false;
   public boolean fired = false;
   public int counter = 0;
   public int delayCounter = 0;
   /**
    * -1 means no weapon is selected; handleAction stores the chosen action number here.
    */
   public int weapon = -1;
   public int lastCharge = 0;
   public int lastRelease = 0;
   public int airTime = 0;
   /**
    * Second phase of a two-phase shot: while true, fire-key ticks fill releaseTicks instead of
    * chargeTicks.
    */
   private boolean charging = false;
   /**
    * Selects the two-phase shot (charge, then release) in handleInput instead of a single charge.
    */
   public boolean charged = false;
   public byte chargeTicks = 0;
   public byte releaseTicks = 0;
   public int angle = 0;
   /**
    * Converts the time a key is held into whole angle steps for aimUp and aimDown; handleInput
    * resets it when no aim key is held.
    */
   private final StepTimer stepTimer = new StepTimer();
   public int frame = 5;
   /**
    * Facing used to draw the unit while it is in hit state 8; set by setAction.
    */
   private int stateTimerInit = 2;
   /**
    * Values set in this class: 0 ready, 1 walking, 2 shot released, 3 charging, 4 replaying a
    * synced action, 5 dead, 7 celebrating, 8 hit.
    */
   public byte state = 0;
   public int moveMode = 1;
   public boolean canControl = false;
   /**
    * Ensures the position is sent only once when the unit sinks below the water threshold.
    */
   private boolean sentStop = false;
   public byte animId = 0;
   /**
    * Fall speed: grows by stepDelta on each gravity tick and returns to 0 on landing.
    */
   private int stepAccum = 0;
   private int stepDelta = 1;
   public boolean warpPending = false;
   /**
    * While dead, counts down and spawns a particle burst each time it reaches 0, then restarts at
    * 100.
    */
   private int reloadTimer = 100;
   public boolean descending = false;
   /**
    * Index into Battle.soldiers of the unit being grabbed; -1 until grab is called.
    */
   private byte grabSlot = -1;
   public boolean hasTarget = false;
   /**
    * Filled width of the 25-pixel health bar; render clamps it to 25.
    */
   public int hpBarWidth = 25;
   private boolean showDamageText = false;
   private boolean showExpText = false;
   private boolean showPointsText = false;
   public byte moveSpeed = 1;
   public int number;
   public byte ownerId;
   public boolean isRemote;
   public int facing;
   public byte kind;
   private ItemFactory formation;
   public boolean bigFont;
   private int formationSlot;
   public RotatedImageSet sprite;
   /**
    * When true, update runs updateGravity, and handleInput ignores aim and move keys; cleared when
    * the unit lands or is blocked.
    */
   public boolean idle;
   public boolean fallPending;
   public boolean canFire;
   public int posX;
   public int posY;
   public int respawnX;
   public int respawnY;
   public int serverX;
   public int serverY;
   public int lastSentX;
   public int lastSentY;
   public short lastX;
   /**
    * Eight per-action cooldown slots; handleAction marks a used slot with -1.
    */
   public int[] cooldowns;
   public long maxHealth;
   public long health;
   public boolean emitsSmoke;

   static {
      // Defaults used when no stored settings exist or reading them fails; any exception leaves
      // whatever was read so far in place.
      showHpText = true;
      showAimLine = true;
      showExtra = true;
      maxSteps = 255;
      labelStep = 1;
      unitImages = new Image[25];
      spriteSheet = Geometry.sheet;
      shotLength = 30;
      pathLength = 30;

      try {
         // Read order must match saveSettings: three booleans, then two shorts.
         byte[] data = MathUtil.loadBytes("V9Data");
         if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            showHpText = dis.readBoolean();
            showAimLine = dis.readBoolean();
            showExtra = dis.readBoolean();
            maxSteps = dis.readShort();
            labelStep = dis.readShort();
            dis.close();
            bis.close();
         }
      } catch (Exception e) {
      }
   }

   public Soldier(int number, byte ownerId, long x, long y, boolean isRemote, int facing, byte kind, ItemFactory formation, long maxHealth) {
      this.number = number;
      this.ownerId = ownerId;
      this.isRemote = isRemote;
      this.facing = facing;
      this.kind = kind;
      this.formation = formation;
      int startAngle;
      // Kinds below 11 start at their per-kind limit: facing 2 (right) starts at maxAngles[kind],
      // floored at 0, and any other facing at its mirror. Example: a limit of 20 gives 20 facing
      // right and 160 facing left. Kinds 11 and up start at 0.
      if (kind < 11) {
         if (facing != 2) {
            startAngle = 180 - maxAngles[kind];
         } else {
            startAngle = maxAngles[kind];
            if (startAngle < 0) {
               startAngle = 0;
            }
         }
      } else {
         startAngle = 0;
      }

      this.angle = startAngle;
      // Splits units into two sides by owner parity, except in mode 5 where all share one side;
      // render compares this flag to tell enemies apart.
      this.bigFont = CharacterSelectScreen.mode != 5 && ownerId % 2 == 0;
      if (formation != null) {
         // Remembers the formation's first member slot; syncFromServer passes it with each queued
         // action.
         this.formationSlot = formation.members[0].slot;
      }

      byte unitKind = this.kind;
      // Frame width and height for the rotated sprite differ by kind; kinds 16, 17, 19, 20 and 22
      // to 26 get no sprite here and keep sprite null.
      if (unitKind == 3) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 30, 32);
      } else if (unitKind == 6) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 29, 24);
      } else if (unitKind == 7) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 32, 32);
      } else if (unitKind == 11) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 18, 19);
      } else if (unitKind == 12) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 30, 28);
      } else if (unitKind == 14) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 24, 30);
      } else if (unitKind == 13) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 15, 15);
      } else if (unitKind == 15) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 35, 40);
      } else if (unitKind == 9) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 24, 24);
      } else if (unitKind == 10) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 32, 32);
      } else if (unitKind == 16) {
         // drawn without a rotated sprite
      } else if (unitKind == 18) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 21, 20);
      } else if (unitKind == 17 || unitKind == 19) {
         // drawn without a rotated sprite
      } else if (unitKind == 21) {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 12, 12);
      } else if (unitKind == 20 || unitKind == 22 || unitKind == 23 || unitKind == 24 || unitKind == 25 || unitKind == 26) {
         // drawn without a rotated sprite
      } else {
         this.sprite = new RotatedImageSet(unitImages[unitKind], 24, 24);
      }

      this.idle = true;
      this.fallPending = false;
      this.canFire = true;
      // Every tracked copy of the position (respawn, server, last sent, last reported) starts at
      // the spawn point, so no movement is seen as pending.
      int startPosX = (int)x;
      this.posX = startPosX;
      int startPosY = (int)y;
      this.posY = startPosY;
      this.respawnX = startPosX;
      this.respawnY = startPosY;
      this.serverX = startPosX;
      this.serverY = startPosY;
      this.lastSentX = startPosX;
      this.lastSentY = startPosY;
      this.lastX = (short)startPosX;
      this.weapon = -1;
      this.cooldowns = new int[8];
      this.maxHealth = maxHealth;
      this.health = maxHealth;
      this.emitsSmoke = false;
   }

   private void drawAim(Graphics g) {
      if (this.kind <= 9 && showAimLine) {
         // The preview starts 20 units out along the aim direction and 12 pixels above the feet.
         // The products are shifted right by 10, which divides them by 1024.
         int startX = this.posX + (MathUtil.cos(this.angle) * 20 >> 10);
         int startY = this.posY - 12 - (MathUtil.sin(this.angle) * 20 >> 10);
         int speedX = shotLength * MathUtil.cos(this.angle) >> 10;
         // Negated because screen y grows downward, so a rising shot needs a negative vertical
         // speed.
         int speedY = -(shotLength * MathUtil.sin(this.angle) >> 10);
         int windX = 0;
         int windY = 0;
         int gravity = 0;
         int color = 0;
         int type = 0;
         // With a pinned weapon its own wind share, gravity and color replace the unit kind's
         // profile. Weapons missing from the switch fall back to the kind profile through the
         // default branch.
         boolean weaponAim = this.fixedAim;
         if (weaponAim) {
            switch(this.weapon) {
            case 1:
               gravity = 80;
               color = -65536;
               break;
            case 6:
               // Wind share is a percentage of the current wind. Example: aimX 50 gives windX 35
               // at 70 percent.
               windX = GameScene.aimX * 70 / 100;
               windY = GameScene.aimY * 70 / 100;
               gravity = 90;
               color = 16711680;
               break;
            case 7:
               windX = GameScene.aimX * 70 / 100;
               windY = GameScene.aimY * 70 / 100;
               gravity = 80;
               color = 16711680;
               break;
            case 8:
               gravity = 80;
               color = 16711680;
               break;
            case 9:
               windX = GameScene.aimX * 70 / 100;
               windY = GameScene.aimY * 70 / 100;
               gravity = 70;
               color = 16776960;
               break;
            case 11:
               gravity = 100;
               color = 16711680;
               break;
            case 16:
               windX = GameScene.aimX * 10 / 100;
               windY = GameScene.aimY * 10 / 100;
               gravity = 50;
               color = 16711680;
               break;
            case 17:
               windX = GameScene.aimX * 50 / 100;
               windY = GameScene.aimY * 50 / 100;
               gravity = 120;
               color = 16776960;
               break;
            case 18:
            // These weapons get no preview line.
            case 23:
               return;
            case 19:
               windX = GameScene.aimX * 30 / 100;
               windY = GameScene.aimY * 30 / 100;
               gravity = 60;
               color = 16776960;
               break;
            case 20:
               // Negative gravity bends the preview upward instead of downward.
               gravity = -50;
               color = 16711680;
               break;
            case 21:
               windX = GameScene.aimX * 20 / 100;
               windY = GameScene.aimY * 20 / 100;
               gravity = 100;
               color = 16776960;
               break;
            case 22:
               // Halves only the vertical launch speed, so the arc is flatter.
               speedY /= 2;
               gravity = 20;
               color = 16776960;
               break;
            case 25:
               windX = GameScene.aimX * 5 / 100;
               windY = GameScene.aimY * 5 / 100;
               gravity = 60;
               color = 16776960;
               break;
            case 26:
               windX = GameScene.aimX * 10 / 100;
               windY = GameScene.aimY * 10 / 100;
               gravity = 100;
               color = 16711680;
               break;
            case 28:
               gravity = 80;
               color = 16776960;
               break;
            case 29:
               windX = GameScene.aimX * 6 / 100;
               windY = GameScene.aimY * 6 / 100;
               gravity = 60;
               color = 16776960;
               break;
            case 30: {
               // three shots spread 5 degrees apart
               int fanWindX = GameScene.aimX * 70 / 100;
               int fanWindY = GameScene.aimY * 70 / 100;
               int fanAngle = this.angle - 5;

               for(int shot = 0; shot < 3; ++shot) {
                  this.drawTrajectory(g, 0, this.posX + (MathUtil.cos(fanAngle) * 20 >> 10), this.posY - 12 - (MathUtil.sin(fanAngle) * 20 >> 10), shotLength * MathUtil.cos(fanAngle) >> 10, -(shotLength * MathUtil.sin(fanAngle) >> 10), fanWindX, fanWindY, 70, 16776960);
                  fanAngle += 5;
               }

               return;
            }
            case 31:
               gravity = 120;
               color = 16776960;
               break;
            default:
               weaponAim = false;
               break;
            }
         }

         if (!weaponAim) {
            // Kind profile; type picks the special path behavior in drawTrajectory (6, 7, 8 and 9
            // have one). Kinds above 9 never reach this point because of the outer check.
            switch(this.kind) {
            case 0:
               windX = GameScene.aimX * 80 / 100;
               windY = GameScene.aimY * 80 / 100;
               color = 255;
               type = 0;
               gravity = 100;
               break;
            case 1:
               windX = GameScene.aimX * 50 / 100;
               windY = GameScene.aimY * 50 / 100;
               gravity = 50;
               color = 255;
               type = 1;
               break;
            case 2: {
               int fanWindX = GameScene.aimX * 80 / 100;
               int fanWindY = GameScene.aimY * 80 / 100;
               // Three shots at angle-5, angle and angle+5.
               int fanAngle = this.angle - 5;

               for(int shot = 0; shot < 3; ++shot) {
                  this.drawTrajectory(g, 2, this.posX + (MathUtil.cos(fanAngle) * 20 >> 10), this.posY - 12 - (MathUtil.sin(fanAngle) * 20 >> 10), shotLength * MathUtil.cos(fanAngle) >> 10, -(shotLength * MathUtil.sin(fanAngle) >> 10), fanWindX, fanWindY, 60, 255);
                  fanAngle += 5;
               }

               return;
            }
            case 3: {
               int fanWindX = GameScene.aimX * 40 / 100;
               int fanWindY = GameScene.aimY * 40 / 100;
               // Four shots at angle-6, angle-2, angle+2 and angle+6.
               int fanAngle = this.angle - 6;

               for(int shot = 0; shot < 4; ++shot) {
                  this.drawTrajectory(g, 3, this.posX + (MathUtil.cos(fanAngle) * 20 >> 10), this.posY - 12 - (MathUtil.sin(fanAngle) * 20 >> 10), shotLength * MathUtil.cos(fanAngle) >> 10, -(shotLength * MathUtil.sin(fanAngle) >> 10), fanWindX, fanWindY, 90, 255);
                  fanAngle += 4;
               }

               return;
            }
            case 4:
               windX = GameScene.aimX * 50 / 100;
               windY = GameScene.aimY * 50 / 100;
               gravity = 80;
               color = 255;
               type = 4;
               break;
            case 5:
               windX = GameScene.aimX * 30 / 100;
               windY = GameScene.aimY * 30 / 100;
               gravity = 90;
               color = 255;
               type = 5;
               break;
            case 6:
               windX = GameScene.aimX * 20 / 100;
               windY = GameScene.aimY * 20 / 100;
               gravity = 50;
               color = 255;
               type = 6;
               break;
            case 7:
               windX = GameScene.aimX * 10 / 100;
               windY = GameScene.aimY * 10 / 100;
               gravity = 50;
               color = 255;
               type = 7;
               break;
            case 8:
               windX = GameScene.aimX * 30 / 100;
               windY = GameScene.aimY * 30 / 100;
               gravity = 100;
               color = 255;
               type = 8;
               break;
            case 9:
               windX = GameScene.aimX * 40 / 100;
               windY = GameScene.aimY * 40 / 100;
               // Outside auto mode kind 9 launches with shotLength + 5, slightly faster than the
               // others.
               if (!GameScene.autoMode) {
                  speedX = (shotLength + 5) * MathUtil.cos(this.angle) >> 10;
                  speedY = -((shotLength + 5) * MathUtil.sin(this.angle) >> 10);
               }

               color = 255;
               type = 9;
               gravity = 70;
               break;
            default:
               return;
            }
         }

         this.drawTrajectory(g, type, startX, startY, speedX, speedY, windX, windY, gravity, color);
      }
   }

   /**
    * Limits the aim to the half-plane of the facing. Facing 0 gets [91, 180 - limit] and facing 2
    * gets [limit, 89]. Example: a limit of 20 gives [91, 160] and [20, 89]. When the two bounds
    * cross, the second check wins; other facings are left unchanged.
    */
   private void clampAngle() {
      int side = this.facing;
      if (side == 0) {
         if (this.angle > 180 - maxAngles[this.kind]) {
            this.angle = 180 - maxAngles[this.kind];
         }

         if (this.angle < 91) {
            this.angle = 91;
         }
      }

      if (side == 2) {
         if (this.angle < maxAngles[this.kind]) {
            this.angle = maxAngles[this.kind];
         }

         if (this.angle > 89) {
            this.angle = 89;
         }
      }

   }

   /**
    * Pinned weapons override the normal range. Weapon 20 aims in [180,225] on the left or [-45,0]
    * on the right. Weapon 22 is locked at 91/89 with frame 3. Weapon 23 is locked at -91/-89.
    * Other facings or weapons fall back to clampAngle.
    */
   private void clampAngleForWeapon() {
      if (this.fixedAim) {
         if (this.facing == 0) {
            if (this.weapon == 20) {
               if (this.angle > 225) {
                  this.angle = 225;
               }

               if (this.angle < 180) {
                  this.angle = 180;
               }
            } else if (this.weapon == 22) {
               if (this.angle != 91) {
                  this.angle = 91;
                  this.frame = 3;
               }
            } else if (this.weapon == 23) {
               // Weapon 23 on the left is set directly, without changing the frame.
               this.angle = -91;
            } else {
               this.clampAngle();
            }
         }

         // Left-facing cases end here. A pinned weapon with a facing other than 0 or 2 also
         // returns, so its angle is not clamped.
         if (this.facing != 2) {
            return;
         }

         if (this.weapon == 20) {
            if (this.angle > 0) {
               this.angle = 0;
            }

            if (this.angle < -45) {
               this.angle = -45;
            }

            return;
         }

         if (this.weapon == 22) {
            if (this.angle != 89) {
               this.angle = 89;
               this.frame = 3;
            }

            return;
         }

         if (this.weapon == 23) {
            this.angle = -89;
            return;
         }
      }

      this.clampAngle();
   }

   /**
    * Draws a unit by kind without an instance, for example in menus. The anchor value 33 is bottom
    * plus horizontal center, the transform is a MIDP Sprite transform, and formation, when given,
    * draws the squad in place of the single sheet.
    */
   public static void drawUnit(Graphics g, int unitKind, int frame, int x, int y, int transform, ItemFactory formation) {
      byte frameHeight = 24;
      if (unitKind == 3) {
         frameHeight = 32;
      }

      if (unitKind == 7) {
         frameHeight = 32;
      }

      if (unitKind == 12) {
         frameHeight = 28;
      }

      if (unitKind == 14) {
         frameHeight = 30;
         // Kind 14 has a single frame, so any requested frame is replaced with 0.
         frame = 0;
      }

      if (unitKind == 10) {
         frameHeight = 22;
      }

      if (unitKind == 13) {
         // Ten-step cycle: the body sits one pixel lower from count 5 through 9, which makes it
         // bob.
         ++frameCounter;
         if (frameCounter == 10) {
            frameCounter = 0;
         }

         if (frameCounter == 5) {
            bobOffset = 1;
         }

         if (frameCounter == 0) {
            bobOffset = 0;
         }

         g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + bobOffset, 33);
         g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
         g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + bobOffset, 33);
      } else if (unitKind == 15) {
         ++frameCounter;
         if (frameCounter == 10) {
            frameCounter = 0;
         }

         if (frameCounter == 5) {
            bobOffset = 1;
         }

         if (frameCounter == 0) {
            bobOffset = 0;
         }

         g.drawImage(legImage, x, y, 33);
         labelOffset = -20;
         g.drawRegion(armImage, 0, 0, 35, 40, 0, x + labelOffset, y - 22 + bobOffset, 3);
         g.drawImage(bodyImage, x - 1, y - 10 + bobOffset, 33);
         g.drawRegion(armImage, 0, 0, 35, 40, 0, x, y - 20 + bobOffset, 3);
      } else if (unitKind == 16) {
         g.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
         // The flame row changes on every tick divisible by 3: row 0 on those ticks, row 11 on the
         // others.
         if (GameCanvas.gameTick % 3 == 0) {
            g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
         } else {
            g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
         }
      } else if (unitKind == 17) {
         // Twenty-step cycle; counts 0 to 10 lift the image one pixel, counts 11 to 19 leave it in
         // place.
         ++pulseTimer;
         if (pulseTimer == 20) {
            pulseTimer = 0;
         }

         if (pulseTimer <= 10) {
            pulseOffset = -1;
         } else {
            pulseOffset = 0;
         }

         g.drawImage(BackgroundDrawer.cloudImage, x, y + pulseOffset, 33);
      } else if (unitKind == 22) {
         g.setColor(8026746);
         g.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
         g.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
      } else if (unitKind == 25) {
         g.drawRegion(maImage, 0, 0, 35, 32, 0, x, y, 33);
      } else if (unitKind == 26) {
         g.drawRegion(ma2Image, 0, 0, 35, 32, 0, x, y, 33);
      } else if (formation != null) {
         formation.drawSquad(g, transform, frame, x, y);
      } else {
         // Frames are stacked vertically at frameHeight each. Example: kind 3, frame 2 reads from
         // y = 64. This path needs a non-null image for the kind.
         Image image = unitImages[unitKind];
         g.drawRegion(image, 0, frameHeight * frame, image.getWidth(), frameHeight, transform, x, y, 33);
      }

   }

   /**
    * Draws 2 * thickness + 1 parallel lines, each shifted along the perpendicular (dy, -dx) scaled
    * by offset / steps, so no shift exceeds thickness pixels on either axis. Example: thickness 1
    * and a horizontal segment give three lines at y-1, y and y+1. A zero-length segment becomes a
    * filled square of side 2 * thickness + 1.
    */
   private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
      if (thickness < 1) {
         thickness = 1;
      }

      int dy = y2 - y1;
      int dx = x2 - x1;
      int steps = Math.max(Math.abs(dx), Math.abs(dy));
      if (steps == 0) {
         g.fillRect(x1 - thickness, y1 - thickness, thickness * 2 + 1, thickness * 2 + 1);
      } else {
         for(int offset = -thickness; offset <= thickness; ++offset) {
            int shiftX = dy * offset / steps;
            int shiftY = -dx * offset / steps;
            g.drawLine(x1 + shiftX, y1 + shiftY, x2 + shiftX, y2 + shiftY);
         }
      }

   }

   /**
    * Auto mode uses its own message. Coordinates and angle are narrowed to short, and the charge
    * and release counts are stored after sending so they can be compared later.
    */
   private void sendState(byte type, byte power) {
      if (GameScene.autoMode) {
         GameProgress.get().sendAutoShot(type, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTicks, this.releaseTicks, power);
      } else {
         GameProgress.get().sendShot(type, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTicks, this.releaseTicks, power);
      }

      this.lastCharge = this.chargeTicks;
      this.lastRelease = this.releaseTicks;
   }

   /**
    * Simulates the shot step by step in integers and draws each segment. Wind and gravity build up
    * in hundredths and reach the speed only once an accumulator passes 100; the remainder is kept.
    * Example: gravity 80 gives accumulators 80, 160 (speed +1, keep 60), 140 (+1, keep 40), for an
    * average of 0.8 per step. Java's remainder keeps the sign, so negative values work the same
    * way downward.
    */
   private void drawTrajectory(Graphics g, int type, int x, int y, int speedX, int speedY, int windX, int windY, int gravity, int color) {
      g.setColor(color);
      boolean towardLeft = speedX <= 0;
      int curX = x;
      int curY = y;
      // For type 7, -1 means still rising, 0 starts the turn and 1 continues it; type 9 uses 0 to
      // mark its redirect as done.
      byte bouncePhase = -1;
      int step = 1;
      int windYAccum = 0;
      int gravityAccum = 0;
      int windXAccum = 0;

      while(true) {
         int limit = maxSteps;
         // Stops when the step cap is reached; a negative maxSteps never stops here.
         if (limit >= 0 && step >= limit) {
            return;
         }

         int nextX = curX + speedX;
         int nextY = curY + speedY;
         this.drawThickLine(g, curX, curY, nextX, nextY, 1);
         // Labels steps 2 to 31 at every labelStep with step-1; the label equal to pathLength gets
         // its own color.
         if ((type == 6 || type == 8) && step > 1 && step <= 31 && step % labelStep == 0) {
            int label = step - 1;
            g.setColor(label == pathLength ? 5592343 : 16711680);
            g.drawString(String.valueOf(label), curX, curY + 5, 65);
            g.setColor(color);
         }

         windXAccum += windX;
         windYAccum += windY;
         gravityAccum += gravity;
         if (Math.abs(windXAccum) >= 100) {
            speedX += windXAccum / 100;
            windXAccum %= 100;
         }

         if (Math.abs(windYAccum) >= 100) {
            speedY += windYAccum / 100;
            windYAccum %= 100;
         }

         if (Math.abs(gravityAccum) >= 100) {
            speedY += gravityAccum / 100;
            gravityAccum %= 100;
         }

         // Stops once the path falls below the bottom of the view, or leaves the map by more than
         // 100 pixels on either side.
         if (speedY > 0 && nextY > Camera.y + GameCanvas.hieght || nextX < -100 || nextX > TileMap.mapWidth + 100) {
            return;
         }

         if (type == 6) {
            // At the pathLength step, draws a drop from 8 pixels lower with no speed, half the
            // wind and gravity 30, then the main path goes on.
            if (step == pathLength) {
               this.drawTrajectory(g, 0, nextX, nextY + 8, 0, 0, windX / 2, windY / 2, 30, 16776960);
            }

            g.setColor(color);
         } else if (type == 7) {
            // Once the path starts to fall, the horizontal speed is pushed against the direction
            // of travel, 1 on the first step and 2 on each step after, so the shot curves back.
            if (bouncePhase == 0) {
               if (towardLeft) {
                  ++speedX;
               } else {
                  --speedX;
               }

               ++bouncePhase;
            } else if (bouncePhase > 0) {
               if (towardLeft) {
                  speedX += 2;
               } else {
                  speedX -= 2;
               }
            } else if (speedY > 0) {
               ++bouncePhase;
            }
         } else if (type == 8) {
            // At the pathLength step the shot splits into three sub-shots 15 degrees apart around
            // an angle derived from the unit's position and the current point. They launch at half
            // speed (shift of 11) and the main path ends.
            if (step == pathLength) {
               // split into three shots at the marked point
               int splitAngle = this.angle + MathUtil.normalizeAngle(MathUtil.atan2(this.posX - curX, this.posY - curY));
               if (this.angle < 90) {
                  splitAngle = 180 - splitAngle;
               }

               splitAngle -= 15;

               for(int shot = 0; shot < 3; ++shot) {
                  this.drawTrajectory(g, 0, (MathUtil.cos(splitAngle) * 20 >> 10) + curX, curY - 12 - (MathUtil.sin(splitAngle) * 20 >> 10), shotLength * MathUtil.cos(splitAngle) >> 11, -(shotLength * MathUtil.sin(splitAngle) >> 11), windX, windY, gravity, 16776960);
                  splitAngle += 15;
               }

               return;
            }
         } else if (type == 9 && bouncePhase < 0 && speedY > 0) {
            int direction = MathUtil.atan2(nextX - x, nextY - y);
            int length = shotLength + 5;
            speedX = MathUtil.cos(direction) * length >> 10;
            speedY = -(length * MathUtil.sin(direction) >> 10);
            if (speedX != 0) {
               int doublings = 0;

               // Doubles a small horizontal speed at most 3 times, stopping once its magnitude
               // reaches 15. Example: speedX 4 becomes 8, then 16, then stops.
               while(Math.abs(speedX) < 15) {
                  int next = doublings + 1;
                  if (doublings >= 3) {
                     break;
                  }

                  speedX += speedX;
                  speedY += speedY;
                  doublings = next;
               }
            }

            g.setColor(-65536);
            windYAccum = 0;
            windX = 0;
            windY = 0;
            gravity = 0;
            bouncePhase = 0;
            gravityAccum = 0;
            windXAccum = 0;
         }

         ++step;
         curX = nextX;
         curY = nextY;
      }
   }

   /**
    * Must run before units are built, because the constructor picks its sprite from unitImages.
    * Slots 13 and 15 reuse the bug gun and arm images.
    */
   public static void loadImages(byte[] data) {
      ResourceArchive loader = new ResourceArchive(data);
      targetIcon = GameScene.targetIcon;
      unitImages[0] = loader.getImage("yellowP.png");
      unitImages[1] = loader.getImage("cuteGirl.png");
      unitImages[2] = loader.getImage("greenP.png");
      unitImages[3] = loader.getImage("conKhiP.png");
      unitImages[4] = loader.getImage("rocketer.png");
      unitImages[5] = loader.getImage("robot.png");
      unitImages[6] = loader.getImage("ga.png");
      unitImages[7] = loader.getImage("tazz.png");
      unitImages[8] = loader.getImage("apache.png");
      unitImages[9] = loader.getImage("cowg.png");
      unitImages[10] = loader.getImage("magenta.png");
      unitImages[11] = loader.getImage("bosssmall.png");
      unitImages[12] = loader.getImage("bossbig.png");
      bugGunImage = loader.getImage("bug_gun.png");
      bugBodyImage = loader.getImage("bug_body.png");
      bugLegImage = loader.getImage("bug_leg.png");
      fireImage = loader.getImage("fire.png");
      armImage = loader.getImage("arm.png");
      legImage = loader.getImage("leg.png");
      bodyImage = loader.getImage("body.png");
      injuredBodyImage = loader.getImage("body_injured.png");
      unitImages[14] = loader.getImage("bossrobot.png");
      ufoImage = loader.getImage("UFO.png");
      ufoFireImage = loader.getImage("UFOFire.png");
      khicauImage = loader.getImage("khicau.png");
      gunImage = loader.getImage("gun.png");
      bombImage = loader.getImage("bomb.png");
      fan1Image = loader.getImage("fan1.png");
      fan2Image = loader.getImage("fan2.png");
      bigGunImage = loader.getImage("gunbig.png");
      maImage = loader.getImage("ma.png");
      ma2Image = loader.getImage("ma2.png");
      backFanImage = loader.getImage("back_fan.png");
      frontFanImage = loader.getImage("front_fan.png");
      injuredImage = loader.getImage("injured.png");
      spiderImage = loader.getImage("spider.png");
      unitImages[18] = loader.getImage("mainGun.png");
      unitImages[21] = loader.getImage("eye.png");
      unitImages[13] = bugGunImage;
      unitImages[15] = armImage;
   }

   private void updateGravity() {
      // Kinds 25 and 26 do not fall while hovering or descending, and when dead they spawn an
      // effect and are hidden. Other hovering or descending units are held in place unless dead;
      // dead ones fall.
      if (this.hovering || this.descending) {
         if (this.kind == 25 || this.kind == 26) {
            this.idle = false;
            this.falling = false;
            if (this.state == 5) {
               new Effect(this.posX, this.posY, (byte)1);
               this.visible = false;
            }

            return;
         }

         if (this.state != 5) {
            this.idle = false;
            this.falling = false;
            return;
         }
      }

      // Above the threshold 200 pixels below the water level, the unit falls; past it, the unit is
      // treated as sunk.
      if (this.posY <= TileMap.waterLevel + 200) {
         // The fall speed grows by one each tick, and the loop runs fallSteps + 1 times. Example:
         // the first tick moves up to 2 pixels, the next up to 3. Each step checks for ground
         // before moving down one pixel, so the unit stops on the first solid pixel.
         int fallSteps = Math.abs(this.stepAccum += this.stepDelta);
         if (fallSteps < 1) {
            fallSteps = 1;
         }

         for(int i = 0; i <= fallSteps; ++i) {
            if (TileMap.isSolid(this.posX, this.posY)) {
               this.stepAccum = 0;
               this.idle = false;
               if (this.falling) {
                  this.hitGround = true;
                  this.falling = false;
                  // reachedGoal depends on the kind of the soldier whose turn it is, not on this
                  // unit.
                  if (Battle.currentSoldier().kind == 15) {
                     this.reachedGoal = true;
                  }
               }

               this.serverY = this.posY;
               if (this.state != 1) {
                  this.setLastSent(this.posX, this.serverY);
               }

               // After landing, only the local player's weapon 23 unit reports its position, and
               // only outside walking, timeline events, and while it may fire.
               if (this.ownerId == GameScene.playerIndex && this.state != 1 && !EventTimeline.active && this.canFire && this.weapon == 23) {
                  Battle.sendMove(this.ownerId, (short)this.posX, (short)this.posY);
                  return;
               }

               return;
            }

            ++this.posY;
         }
      } else {
         syncPending = false;
         if (this.falling) {
            this.hitGround = true;
            this.falling = false;
            // A sunk unit reports its position once, guarded by sentStop, and auto mode is turned
            // off.
            if (this.state != 5 && GameScene.playerIndex == this.ownerId && !this.sentStop) {
               GameProgress.get().sendPosition((short)this.posX, (short)this.posY);
               this.sentStop = true;
            }

            this.idle = false;
            if (GameScene.autoMode) {
               GameProgress.get().sendAutoMode((byte)1);
               GameScene.autoMode = false;
            }
         }

         this.serverY = this.posY;
         if (this.state != 1) {
            this.setLastSent(this.posX, this.serverY);
         }
      }

      // Each unit fires the type 2 map trigger at most once.
      if (TileMap.triggers && !this.notified && TileMap.triggerAt(this.posX, this.posY, (byte)2)) {
         this.notified = true;
      }
   }

   private void chooseAnimation() {
      this.canControl = false;
      byte power = 1;
      syncPending = true;
      this.active = true;
      this.powerLevel = 1;
      forceRefresh = true;
      // animId keeps the kind's own type; the weapon override only changes what is sent. Weapon 2
      // doubles the power to 2. Every other weapon, including none, sends power 1.
      byte type = Bullet.mapType(this.kind);
      this.animId = type;
      switch(this.weapon) {
      case 1:
         type = 5;
         break;
      case 2:
         this.powerLevel = (byte)(this.powerLevel << 1);
         power = this.powerLevel;
         break;
      case 6:
         type = 6;
         break;
      case 7:
         type = 7;
         break;
      case 8:
         type = 4;
         break;
      case 9:
         type = 8;
         break;
      case 11:
         type = 16;
         break;
      case 16:
         type = 14;
         break;
      case 17:
         type = 13;
         break;
      case 18:
         type = 22;
         break;
      case 19:
         type = 26;
         break;
      case 20:
         type = 25;
         break;
      case 21:
         type = 23;
         break;
      case 22:
         type = 28;
         break;
      case 23:
         type = 30;
         break;
      case 24:
         type = 50;
         break;
      case 25:
         type = 51;
         break;
      case 26:
         type = 52;
         break;
      case 27:
         type = 53;
         break;
      case 28:
         type = 54;
         break;
      case 29:
         type = 55;
         break;
      case 30:
         type = 56;
         break;
      case 31:
         type = 57;
         break;
      default:
         power = this.powerLevel;
         break;
      }

      this.sendState(type, power);
   }

   private void die() {
      this.state = 5;
      this.health = 0L;
      this.frame = 7;
      if (this.bloodied) {
         this.bloodied = false;
      }

      if (this.enraged) {
         this.enraged = false;
      }

      // Hovering kinds 21 and 17 stop here without waking the waiting thread.
      if (this.hovering && (this.kind == 21 || this.kind == 17)) {
         return;
      }

      // Setting idle lets a dead hovering unit fall, since updateGravity lets dead units drop even
      // while hovering.
      if (this.hovering && !this.idle) {
         this.idle = true;
      }

      // Wakes one thread waiting on the shared game monitor.
      synchronized(GameLock.monitor) {
         GameLock.monitor.notify();
      }
   }

   private void aimUp() {
      if (this.state != 1) {
         // Turns by as many steps as the held time allows, then clamps and recomputes facing and
         // frame. Nothing happens while walking.
         this.angle += this.stepTimer.elapsedSteps(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
         this.clampAngleForWeapon();
         this.updateFacing();
      }

   }

   private void aimDown() {
      if (this.state != 1) {
         this.angle -= this.stepTimer.elapsedSteps(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
         this.clampAngleForWeapon();
         this.updateFacing();
      }

   }

   /**
    * Writes the fields in the order the static initializer reads them. Failures are ignored, so
    * the old stored values remain.
    */
   public static void saveSettings() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeBoolean(showHpText);
         dos.writeBoolean(showAimLine);
         dos.writeBoolean(showExtra);
         dos.writeShort(maxSteps);
         dos.writeShort(labelStep);
         dos.flush();
         MathUtil.saveBytes(bos.toByteArray(), "V9Data");
         dos.close();
         bos.close();
      } catch (Exception e) {
      }

   }

   public final void handleInput() {
      // Runs only for a unit that may act: input not locked, no text input system open, locally
      // controlled or auto mode, and not dead.
      if (!inputLocked && GameCanvas.inputSystem == null && (!this.isRemote && this.canControl || GameScene.autoMode) && this.state != 5) {
         if (!BaseScreen.useTouch) {
            boolean[] keys = GameCanvas.keyReleased;
            // Key 2 raises the aim toward vertical: facing right that means a larger angle, facing
            // left a smaller one. Key 8 below does the reverse. The step timer resets only when
            // neither aim key is held.
            if (keys[2] && !this.idle) {
               if (this.facing == 2) {
                  this.aimUp();
               } else {
                  this.aimDown();
               }
            } else if (!keys[8]) {
               this.stepTimer.reset();
            }
         } else if (!GameCanvas.keyReleased[8]) {
            this.stepTimer.reset();
         }

         if (!BaseScreen.useTouch) {
            boolean[] keys = GameCanvas.keyReleased;
            if (keys[8] && !this.idle) {
               if (this.facing == 0) {
                  this.aimUp();
               } else {
                  this.aimDown();
               }
            } else if (!keys[2]) {
               this.stepTimer.reset();
            }
         } else if (!GameCanvas.keyReleased[2]) {
            this.stepTimer.reset();
         }

         if (!BaseScreen.useTouch) {
            boolean[] keys = GameCanvas.keyReleased;
            // Walking needs exactly one of left, right and fire on keypads. On touch screens the
            // latched direction is cleared when it is used.
            if (keys[4] && !this.idle && !keys[6] && !keys[5]) {
               GdxBatch.move(this, false);
            }
         } else if (GameCanvas.keyReleased[4] && !this.idle) {
            BaseScreen.leftLatched = false;
            GdxBatch.move(this, false);
         }

         if (!BaseScreen.useTouch) {
            boolean[] keys = GameCanvas.keyReleased;
            if (keys[6] && !this.idle && !keys[4] && !keys[5]) {
               GdxBatch.move(this, true);
            }
         } else if (GameCanvas.keyReleased[6] && !this.idle) {
            BaseScreen.rightLatched = false;
            GdxBatch.move(this, true);
         }

         boolean[] keys = GameCanvas.keyReleased;
         if (keys[5] && !this.idle && !keys[4] && !keys[6]) {
            // A finished input action uses up this fire press: the key is cleared and the unit
            // marked idle.
            if (BetInputAction.inputDone == 1) {
               BetInputAction.inputDone = 0;
               if (!this.idle) {
                  this.idle = true;
               }

               GameCanvas.keyReleased[5] = false;
               return;
            }

            boolean[] inputKey = GameCanvas.inputKey;
            inputKey[12] = false;
            inputKey[13] = false;
            // The press enters charging state 3 once more than one tick has built up; whether the
            // shot is two-phase then depends on the kind's bullet type, a pinned weapon and
            // areaAttack. Example: charges of 1 and 2 on the first two ticks, state 3 on the
            // third.
            if (this.state != 3 && this.chargeTicks > 1) {
               this.state = 3;
               if (Bullet.isSpecial(this.animId = Bullet.mapType(this.kind)) && !this.fixedAim) {
                  this.charged = true;
               } else if (this.areaAttack) {
                  this.charged = Bullet.isSpecial(this.animId);
               } else {
                  this.charged = false;
               }

               GameScene.hud.refresh();
            } else if (!this.charged) {
               // Single-phase: holding until chargeTicks reaches shotLength fires on its own and
               // locks input.
               if (++this.chargeTicks >= shotLength) {
                  this.chooseAnimation();
                  if (Bullet.isSpecial(this.animId)) {
                     this.charged = true;
                  }

                  BaseScreen.endTurn();
                  inputLocked = true;
               }
            } else if (!this.charging) {
               if (++this.chargeTicks >= shotLength) {
                  this.charging = true;
               }
            } else if (++this.releaseTicks >= pathLength) {
               this.chooseAnimation();
               this.charging = false;
               BaseScreen.endTurn();
               inputLocked = true;
            }
         } else if (!this.charged) {
            if (this.chargeTicks <= 1 || this.state != 3) {
               this.chargeTicks = 0;
            } else {
               this.state = 2;
               this.chooseAnimation();
               BaseScreen.endTurn();
            }
         } else if (this.state != 3) {
            this.chargeTicks = 0;
            this.releaseTicks = 0;
         } else if (!this.charging) {
            this.charging = true;
         } else if (this.releaseTicks > 1) {
            this.state = 2;
            this.chooseAnimation();
            this.charging = false;
            BaseScreen.endTurn();
         }

         // Walking ends when the key for the current facing is no longer held; the landing is
         // reported only if x changed since the last report.
         if (this.state == 1) {
            boolean[] moveKeys = GameCanvas.keyReleased;
            if (!moveKeys[4] && this.facing == 0 || !moveKeys[6] && this.facing == 2) {
               this.state = 0;
               this.updateFacing();
               if (this.lastX != this.posX) {
                  GameProgress.get().sendLanded((short)this.posX, (short)this.posY);
               }

               this.lastX = (short)this.posX;
            }
         }
      }
   }

   public final void showPoints(int points) {
      this.showPointsText = true;
      // The text starts 35 pixels above the unit and rises one pixel per render until its timer
      // passes 200.
      this.pointsTextTimer = 35;
      StringBuilder text;
      if (points >= 0) {
         text = new StringBuilder(" +");
      } else {
         text = new StringBuilder(" ");
      }

      this.pointsText = text.append(points).toString();
      GameScene.controller.markPosition(this.posX, this.posY);
      GameScene.waitForFrame();
   }

   public final void spawnSparks() {
      // Four sparks from chest height, two with positive and two with negated random horizontal
      // speed, all moving upward.
      GameScene.particles.spawnMoving(this.posX, this.posY - 12, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte)20);
      GameScene.particles.spawnMoving(this.posX, this.posY - 12, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte)20);
      GameScene.particles.spawnMoving(this.posX, this.posY - 12, -MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte)20);
      GameScene.particles.spawnMoving(this.posX, this.posY - 12, -MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte)20);
      GameCanvas.shakeOffset = 0;
      GameCanvas.repaintRequested = true;
   }

   /**
    * Enters hit state 8 unless already hit or dead; update leaves it after 25 ticks, or kills the
    * unit if health is gone.
    */
   public final void setAction(int hitFacing) {
      if (this.state != 8 && this.state != 5) {
         this.state = 8;
         this.stateTimer = 0;
         this.frame = 6;
         this.stateTimerInit = hitFacing;
      }

   }

   public final void updateFacing() {
      int current = this.angle;
      // Angles in (90, 255) face left: 91 to 115 frame 3, 116 to 165 frame 2, 166 to 195 frame 1,
      // above that frame 0. Other angles face right: above 65 frame 3, 16 to 65 frame 2, -14 to 15
      // frame 1, lower frame 0. Example: 130 gives left, frame 2.
      if (current < 255 && current > 90) {
         this.facing = 0;
         if (current <= 195) {
            if (current > 165) {
               this.frame = 1;
               return;
            }

            if (current > 115) {
               this.frame = 2;
               return;
            }

            this.frame = 3;
            return;
         }
      } else {
         this.facing = 2;
         if (current > 65) {
            this.frame = 3;
            return;
         }

         if (current > 15) {
            this.frame = 2;
            return;
         }

         if (current > -15) {
            this.frame = 1;
            return;
         }
      }

      this.frame = 0;
   }

   public final void startCelebrate() {
      // update then cycles frames 8 and 9, switching every 5 ticks.
      this.frame = 8;
      this.state = 7;
   }

   public void update() {
      // On the local player's turn, speed climbs by 2 per tick and is capped at maxSpeed. Example:
      // with max 5 it goes 0, 2, 4, 6, then 5.
      if (Battle.currentOwner == GameScene.playerIndex) {
         if (this.currentSpeed < this.maxSpeed) {
            this.currentSpeed = (byte)(this.currentSpeed + 2);
         }

         if (this.currentSpeed > this.maxSpeed) {
            this.currentSpeed = this.maxSpeed;
         }
      }

      byte currentState = this.state;
      if (currentState != 5) {
         if (currentState != 7) {
            if (currentState == 8) {
               ++this.stateTimer;
               if (this.stateTimer > 25) {
                  // The hit state lasts 25 ticks; the unit then dies if its health is gone, or
                  // returns to ready.
                  if (this.health <= 0L) {
                     this.die();
                  } else {
                     this.state = 0;
                     this.updateFacing();
                     this.stateTimer = 0;
                  }
               }
            }
         } else {
            ++this.stateTimer;
            if (this.stateTimer > 4) {
               ++this.frame;
               if (this.frame == 10) {
                  this.frame = 8;
               }

               this.stateTimer = 0;
            }
         }
      } else {
         byte unitKind = this.kind;
         if (unitKind != 23 && unitKind != 24 && unitKind != 25 && unitKind != 26) {
            int timer;
            if (this.reloadTimer <= 0) {
               GameScene.particles.spawnBurst(this.posX, this.posY - 8, (byte)5);
               timer = 100;
            } else {
               timer = this.reloadTimer - 1;
            }

            this.reloadTimer = timer;
         }
      }

      // Offset of the target icon drawn by render, shotLength along the aim.
      this.aimOffsetX = shotLength * MathUtil.cos(this.angle) >> 10;
      this.aimOffsetY = shotLength * MathUtil.sin(this.angle) >> 10;
      // Remote units walk one step per tick toward the server x, then snap to the server y once x
      // matches and they stand still.
      if (this.isRemote && !this.hovering && !this.frozen && !this.idle) {
         if (this.serverX < this.posX) {
            this.walk(false);
         } else if (this.serverX > this.posX) {
            this.walk(true);
         }

         if (this.serverX == this.posX && this.serverY != this.posY && this.state == 0) {
            this.posY = this.serverY;
         }
      }

      // A requested fall waits until no timeline event is running.
      if (this.fallPending && !EventTimeline.active) {
         if (!this.idle) {
            this.idle = true;
         }

         this.fallPending = false;
         this.falling = true;
      }

      if (this.idle) {
         this.updateGravity();
      }

      // Without a pinned weapon, kinds up to 9 keep the outer aim limit of their facing each tick;
      // the inner limit is applied only when aiming.
      if (!this.fixedAim) {
         byte unitKind = this.kind;
         if (unitKind <= 9 && unitKind != 15 && unitKind != 17) {
            int side = this.facing;
            if (side == 0) {
               int limit = 180 - maxAngles[unitKind];
               if (this.angle > limit) {
                  this.angle = limit;
               }
            }

            if (side == 2) {
               short limit = maxAngles[unitKind];
               if (this.angle < limit) {
                  this.angle = limit;
               }
            }
         }
      }

      if (this.flashing) {
         ++this.flashTimer;
         if (this.flashTimer == 20) {
            this.flashTimer = 0;
            this.flashing = false;
            GameCanvas.repaintRequested = true;
         }

         // While flashing, an effect spawns at a random point around the unit every second tick.
         if (GameCanvas.gameTick % 2 == 0) {
            new Effect(MathUtil.randomRange(this.posX - 10, this.posX + 10), MathUtil.randomRange(this.posY - 20, this.posY + 2), (byte)10);
         }
      }

      // Reaching the warp point by walking wakes the waiting thread at once; otherwise after 200
      // ticks the unit is moved there and the thread is woken.
      if (this.state == 1 && this.posX == this.warpX && this.posY == this.warpY && this.warpPending) {
         this.warpPending = false;
         synchronized(GameLock.monitor) {
            GameLock.monitor.notify();
         }
      }

      if (this.warpPending) {
         ++this.returnTimer;
         if (this.returnTimer == 200) {
            this.posX = this.warpX;
            this.posY = this.warpY;
            this.returnTimer = 0;
            this.warpPending = false;
            synchronized(GameLock.monitor) {
               GameLock.monitor.notify();
            }
         }
      }

   }

   /**
    * Starts a grab driven by updateGrab. The current position becomes the home point the unit
    * returns to.
    */
   public final void grab(byte targetIndex) {
      this.descending = true;
      this.grabSlot = targetIndex;
      this.rising = true;
      this.respawnX = this.posX;
      this.respawnY = this.posY;
   }

   public final void syncFromServer(byte source, byte target, short x, short y, byte animType, short[][] pointXs, short[][] pointYs, byte option, byte variant, short aimAngle, short[][] extraXs, short[][] extraYs, int startOriginX, int startOriginY) {
      this.active = true;
      syncPending = true;
      this.targetReached = false;
      // During a battle, the local player's own unit loses control while the synced action plays.
      if (Battle.isActive() && this.ownerId == GameScene.playerIndex) {
         this.canControl = false;
      }

      this.lastX = x;
      this.serverX = x;
      this.posX = x;
      this.serverY = y;
      this.posY = y;
      originX = startOriginX;
      originY = startOriginY;
      int pathCount = pointXs.length;
      this.setLastSent(x, y);
      // Faces toward the first path point, except for animation type 36.
      if (animType != 36) {
         if (pointXs[0][0] > x) {
            this.facing = 2;
         } else {
            this.facing = 0;
         }
      }

      this.animId = animType;
      this.angle = aimAngle;
      this.updateFacing();
      GameScene.pendingActions.enqueueSync(source, target, animType, pointXs, pointYs, option, variant, extraXs, extraYs, this.formationSlot);
      this.state = 4;
      if (animType == 35) {
         this.fired = true;
      }

      // Keeps the paths for a later type 47 sync and sends the target to a point 100 pixels beyond
      // the right map edge.
      if (animType == 43) {
         this.pathXs = pointXs;
         this.pathYs = pointYs;
         Battle.sendAction(target, (short)(TileMap.mapWidth + 100), pointYs[0][0]);
      }

      if (animType == 44) {
         short[] firstPath = pointXs[0];
         BoxEntity.targetX4 = firstPath[firstPath.length - 1];
      }

      // Picks moveMode 0 to 3 from the zone of a point saved by an earlier type 43 sync. Any
      // exception, such as no saved paths, leaves moveMode unchanged, and so do other zone values.
      if (animType == 47) {
         try {
            int zone = Geometry.zoneOf(this.posX, this.posY, this.pathXs[2][3], this.pathYs[2][3]);
            if (zone != 0) {
               if (zone == 1) {
                  this.moveMode = 1;
                  return;
               }

               if (zone == 2) {
                  this.moveMode = 2;
                  return;
               }

               if (zone == 3) {
                  this.moveMode = 3;
                  return;
               }
            } else {
               this.moveMode = 0;
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * Only records the hit; the amount is stored here and not applied to health.
    */
   public final void applyDamage(int amount) {
      this.damaged = true;
      this.damageAmount = amount;
   }

   /**
    * Also records the start point, which moveTowardTarget uses when it wraps around the map edge.
    */
   public final void moveTo(int x, int y) {
      this.hasTarget = true;
      this.targetX = x;
      this.targetY = y;
      this.startX = this.posX;
      this.startY = this.posY;
      if (x > this.startX) {
         this.moveMode = 1;
         this.facing = 2;
      } else {
         this.facing = 0;
         this.moveMode = 0;
      }

   }

   public final void handleAction(int action, boolean local, int sub) {
      // A non-local call asks the server for the action and pins the aim, so a second request is
      // ignored while the aim stays pinned. The used slot is marked -1 except in mode 7.
      if (!local) {
         if (this.fixedAim) {
            return;
         }

         GameProgress.get().sendAction((byte)action);
         if (CharacterSelectScreen.mode != 7) {
            this.cooldowns[sub] = -1;
         }

         this.fixedAim = true;
      } else {
         // The local call applies the confirmed action: it sets areaAttack, spawns effects and
         // selects the weapon. Action 100 only shows its own effect.
         if (action != 100) {
            byte effectType = (byte)action;
            switch(action) {
            case 0:
            case 2:
               this.areaAttack = true;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               break;
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
               this.areaAttack = false;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               break;
            case 3:
               this.areaAttack = true;
               this.enraged = true;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               if (!this.bloodied) {
                  new Effect(this.posX, this.posY, (byte)4, this.ownerId, effectType);
               }
               break;
            case 4:
               this.areaAttack = true;
               this.bloodied = true;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               new Effect(this.posX, this.posY, (byte)4, this.ownerId, effectType);
               break;
            case 5:
               this.areaAttack = true;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               break;
            case 10:
               this.areaAttack = true;
               new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
               break;
            default:
               switch(action) {
               case 16:
               case 17:
               case 18:
               case 19:
               case 21:
               case 24:
               case 25:
               case 26:
               case 27:
               case 28:
               case 29:
               case 30:
                  this.areaAttack = false;
                  new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                  break;
               case 20:
                  // Weapon 20 starts level toward the facing side: 0 facing right, 180 facing
                  // left.
                  if (this.facing == 2) {
                     this.angle = 0;
                  }

                  if (this.facing == 0) {
                     this.angle = 180;
                  }

                  this.areaAttack = false;
                  new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                  break;
               case 22:
                  this.angle = 89;
                  this.areaAttack = false;
                  new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                  break;
               case 23:
                  this.angle = -89;
                  this.areaAttack = false;
                  new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                  break;
               default:
                  switch(action) {
                  case 32:
                  case 33:
                     this.areaAttack = true;
                     new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                     break;
                  case 34:
                     this.areaAttack = true;
                     this.bloodied = true;
                     new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                     new Effect(this.posX, this.posY, (byte)4, this.ownerId, effectType);
                     break;
                  case 35:
                     this.areaAttack = true;
                     new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, effectType);
                     new Effect(this.posX, this.posY, (byte)4, this.ownerId, effectType);
                  }
               }
            }
         } else {
            new Effect(this.posX, this.posY - 12, (byte)5, this.ownerId, (byte)38);
         }

         this.weapon = action;
         this.state = 0;
         // The selection effect is skipped while bloodied, and the local player's stock of that
         // action drops by one.
         if (!this.bloodied) {
            new Effect(this.posX, this.posY - 12, (byte)3, this.ownerId, (byte)action);
         }

         if (this.ownerId == GameScene.playerIndex && action != 100) {
            TroopUpgradeScreen.getUnit(action).count--;
         }

         // Clears any charge in progress so the new weapon starts from zero.
         this.chargeTicks = 0;
         this.releaseTicks = 0;
         if (this.weapon != 100 && this.charging) {
            this.charging = false;
         }
      }

   }

   public final void setHealth(long newHealth, byte barWidth) {
      this.showDamageText = true;
      this.hpBarWidth = barWidth;
      boolean lost = true;
      // The text shows the difference with a sign; equal health gives "+ 0". Only a loss marks the
      // camera position and waits for a frame.
      if (newHealth < this.health) {
         this.damageText = "- " + (this.health - newHealth);
         GameScene.controller.markPosition(this.posX, this.posY);
      } else {
         this.damageText = "+ " + (newHealth - this.health);
         lost = false;
      }

      this.damageTextTimer = 25;
      this.health = newHealth;
      if (newHealth <= 0L) {
         this.die();
      }

      if (lost) {
         GameScene.waitForFrame();
      }

   }

   public void render(Graphics g) {
      if (this.visible) {
         byte owner = this.ownerId;
         int left = this.posX;
         int cameraX = Camera.x;
         visibleArea: {
            // The body is drawn while posX lies within 75 pixels beyond either screen edge. In
            // mode 7 a dead unit draws nothing at all, not even the off-screen marker.
            if (left > cameraX - 75) {
               left -= 75;
               if (left < cameraX + GameCanvas.wdith) {
                  if (CharacterSelectScreen.mode == 7 && (this.state == 5 || this.health == 0L)) {
                     break visibleArea;
                  }

                  unitBody: {
                     // With no message on screen, a bloodied unit on the other side from the local
                     // player skips its body, health bar and labels; the floating texts below
                     // still draw.
                     if (GameScene.message.equals("") && this.bloodied) {
                        byte player = GameScene.playerIndex;
                        if (this.ownerId != player && this.bigFont != Battle.soldiers[player].bigFont) {
                           break unitBody;
                        }
                     }

                     // At the speed limit, a four-frame aura from the shared sheet plays behind
                     // the unit, advancing every second render; frames are 47 pixels tall.
                     if (this.state != 5 && this.kind < 11 && this.atSpeedLimit) {
                        ++this.animTick;
                        if (this.animTick == 2) {
                           this.animTick = 0;
                           ++this.animFrame;
                           if (this.animFrame > 3) {
                              this.animFrame = 0;
                           }
                        }

                        g.drawRegion(spriteSheet, 0, this.animFrame * 47, 41, 47, 0, this.posX, this.posY, 33);
                     }

                     int drawFacing = this.state == 8 ? this.stateTimerInit : this.facing;
                     byte unitKind = this.kind;
                     // These kinds draw no body here.
                     if (unitKind != 15 && unitKind != 16 && unitKind != 17 && unitKind != 19 && unitKind != 21 && unitKind != 22 && unitKind != 23 && unitKind != 24) {
                        if (CharacterSelectScreen.mode != 7 || this.state != 5 && this.health != 0L) {
                           if (this.formation != null) {
                              this.formation.drawSquad(g, drawFacing, this.frame, this.posX, this.posY);
                           } else {
                              this.sprite.draw(this.frame, this.posX, this.posY, drawFacing, 33, g);
                           }

                           Image icon = this.nameIcon;
                           if (icon != null && GameScene.showNames) {
                              g.drawImage(icon, this.posX - ((this.bigFont ? FontSet.big : FontSet.small).stringWidth(this.name) >> 1) - 5, this.posY - 43, 33);
                           }
                        }

                        if (blinking && ++blinkTimer == 10) {
                           blinkTimer = 0;
                           blinking = false;
                        }

                        if (this.emitsSmoke && GameCanvas.gameTick % 5 == 0) {
                           new Effect(MathUtil.randomRange(this.posX - 10, this.posX + 10), MathUtil.randomRange(this.posY - 20, this.posY + 2), (byte)10);
                        }

                        if (GameScene.pendingActions.queued == 0 && this.ownerId == GameScene.playerIndex && GameCanvas.gameTick % 2 == 0 && ++this.frameTicks == 2) {
                           this.frameTicks = 0;
                        }
                     }

                     if (GameScene.message.equals("")) {
                        if (this.kind != 15 && this.state != 5 && this.health > 0L) {
                           // The bar is 25 pixels wide and sits 6 pixels higher for kind 10. Its
                           // color is picked from the width before the width is clamped to 25:
                           // above 16, above 8, or lower.
                           byte hpBarOffset = (byte)(this.kind == 10 ? 46 : 40);
                           g.setColor(16777215);
                           g.fillRect(this.posX - 15, this.posY + 5 - hpBarOffset - 6, 25, 4);
                           int width = this.hpBarWidth;
                           g.setColor(width > 16 ? 65280 : (width > 8 ? 16744512 : 16711680));
                           if (this.hpBarWidth > 25) {
                              this.hpBarWidth = 25;
                           }

                           g.fillRect(this.posX - 15, this.posY + 5 - hpBarOffset - 6, this.hpBarWidth, 4);
                           g.setColor(0);
                           g.drawRect(this.posX - 15, this.posY + 5 - hpBarOffset - 6, 25, 4);
                           if (showHpText) {
                              FontSet.hud.draw(g, "HP: " + this.health + "/" + this.maxHealth, this.posX, this.posY + 5 - hpBarOffset - 29, 2);
                           }
                        }
                     }

                     if (GameScene.message.equals("") && !(this instanceof BoxEntity)) {
                        FontSet font;
                        // The name of the unit whose turn it is blinks, shown on 4 of every 10
                        // ticks.
                        if (Battle.currentOwner == this.ownerId) {
                           if (GameCanvas.gameTick % 10 > 5) {
                              font = this.bigFont ? FontSet.big : FontSet.small;
                              font.draw(g, this.name, this.posX, this.posY - 50, 2);
                           }
                        } else {
                           font = this.bigFont ? FontSet.big : FontSet.small;
                           font.draw(g, this.name, this.posX, this.posY - 50, 2);
                        }

                        byte iconOffset = (byte)(this.kind == 10 ? 41 : 33);
                        CharacterSelectScreen.drawIcon(g, this.iconIndex, this.posX, this.posY - iconOffset, 3);
                     }
                  }

                  this.drawDamageText(g);
                  if (this.showExpText) {
                     g.setColor(16711680);
                     FontSet.title.draw(g, this.expText, this.posX, this.posY - this.expTextTimer, 3);
                     ++this.expTextTimer;
                     if (this.expTextTimer > 200) {
                        this.showExpText = false;
                        this.expText = "";
                     }
                  }

                  if (this.showPointsText) {
                     FontSet.title.draw(g, this.pointsText, this.posX, this.posY - this.pointsTextTimer, 3);
                     g.drawImage(BaseScreen.pointsIcon, this.posX + 20, this.posY - this.pointsTextTimer + 10, 3);
                     ++this.pointsTextTimer;
                     if (this.pointsTextTimer > 200) {
                        this.showPointsText = false;
                        this.pointsText = "";
                     }
                  }

                  if (Battle.isActive() && GameScene.playerIndex == this.ownerId && this.state != 8 && !(this instanceof BoxEntity)) {
                     g.drawImage(targetIcon, this.posX + this.aimOffsetX, this.posY - this.aimOffsetY - 11, 3);
                  }

                  g.setColor(0);
                  break visibleArea;
               }
            }

            // off-screen marker pointing at an enemy unit
            if (owner != Battle.currentOwner && Battle.currentSoldier() != null && Battle.currentSoldier().bigFont != this.bigFont) {
               int markX = this.posX;
               int markY = this.posY - 12;
               if (markX <= Camera.x + 5 || markX >= Camera.x + GameCanvas.wdith - 10 || markY <= Camera.y + 20 || markY >= Camera.y + GameCanvas.hieght - 30) {
                  if (markX < Camera.x + 5) {
                     markX = Camera.x + 5;
                  } else if (markX > Camera.x + GameCanvas.wdith - 10) {
                     markX = Camera.x + GameCanvas.wdith - 10;
                  }

                  if (markY < Camera.y + 20) {
                     markY = Camera.y + 20;
                  } else if (markY > Camera.y + GameCanvas.hieght - 30) {
                     markY = Camera.y + GameCanvas.hieght - 30;
                  }

                  g.setColor(16711680);
                  g.fillRect(markX, markY, 2, 2);
                  if (GameCanvas.gameTick % 10 > 5) {
                     g.drawRect(markX - 2, markY - 2, 5, 5);
                  }
               }
            }
         }

         if (this.showIcon) {
            g.drawImage(Effect.iconImage, this.posX, this.posY - 12, 3);
         }

         // The aim preview is drawn for the side whose turn it is, even when the unit is culled.
         if (Battle.isActive() && Battle.currentOwner == this.ownerId) {
            this.drawAim(g);
         }
      }

   }

   public final void walk(boolean right) {
      byte previous = this.state;
      int climb = 4;
      // Starts walking from ready, shot or hit state. Turning mirrors the angle into the new
      // half-plane: for example, 60 facing right becomes 120 facing left. While charging, the
      // facing is kept.
      if (previous == 0 || previous == 2 || previous == 8) {
         this.state = 1;
         this.frame = 4;
      }

      byte current = this.state;
      if (current != 3) {
         int side = this.facing;
         if (right) {
            if (side != 2) {
               this.angle = 180 - this.angle;
            }

            this.facing = 2;
         } else {
            if (side != 0) {
               this.angle = 180 - this.angle;
            }

            this.facing = 0;
         }
      }

      if (!this.showIcon && current == 1) {
         if (!this.falling) {
            this.falling = true;
         }

         if (TileMap.triggers && GameScene.effects.size() == 0) {
            TileMap.triggerAt(this.posX, this.posY, (byte)0);
         }

         byte speed = this.moveSpeed;
         if (this.enraged) {
            speed = 2;
         }

         // A local unit may take at most 61 walk steps, counted in airTime; a blocked step gives
         // its count back.
         if (!this.isRemote) {
            int steps = this.airTime;
            if (steps > 60) {
               return;
            }

            this.airTime = steps + 1;
         }

         ++this.stateTimer;
         // Walk frames 4 and 5 alternate every 3 ticks.
         if (this.stateTimer > 2) {
            ++this.frame;
            if (this.frame == 6) {
               this.frame = 4;
            }

            this.stateTimer = 0;
         }

         this.posX = right ? this.posX + speed : this.posX - speed;
         if (!this.idle) {
            this.idle = true;
         }

         // A wall at head height (5 pixels up) undoes the step. Otherwise the unit climbs to the
         // highest solid pixel up to 4 above. If none is found, idle stays set and gravity takes
         // over.
         if (TileMap.isSolid(this.posX, this.posY - 5)) {
            boolean remote = this.isRemote;
            if (!remote) {
               --this.airTime;
            }

            this.posX = right ? this.posX - speed : this.posX + speed;
            this.idle = false;
            if (remote && this.posX == this.serverX && this.posY != this.serverY) {
               this.posY = this.serverY;
            }
         } else {
            for(; climb >= 0; --climb) {
               if (TileMap.isSolid(this.posX, this.posY - climb)) {
                  this.serverY = this.posY -= climb;
                  this.idle = false;
                  return;
               }
            }
         }
      }
   }

   public final void setMaxSpeed(byte speed) {
      this.maxSpeed = speed;
      // atSpeedLimit is true exactly when the speed is 100.
      if (speed == 100) {
         this.atSpeedLimit = true;
      }

      if (speed != 100) {
         this.atSpeedLimit = false;
      }

   }

   public final void moveTowardTarget(int speed) {
      // Past the right map edge, the unit wraps to x = -100 and heads back to its start point.
      if (this.posX >= TileMap.mapWidth) {
         this.posX = -100;
         this.targetX = this.startX;
         this.targetY = this.startY;
         BoxEntity.groundTarget = 0;
      }

      int direction = MathUtil.atan2(this.targetX - this.posX, this.posY - this.targetY);
      int dx = MathUtil.cos(direction) * speed >> 10;
      int dy = -(MathUtil.sin(direction) * speed >> 10);
      IntRect step = new IntRect(dx, dy);
      int moveX = this.stepX = step.x;
      int moveY = this.stepY = step.y;
      // Moves only when not idle, but the step is recorded in any case.
      if (!this.idle) {
         this.posX += moveX;
         this.posY += moveY;
      }

      int half = speed / 2;
      // Arrives within half the speed on each axis. Example: speed 10 toward (300, 150) accepts x
      // in [295, 305). It then snaps to the target and scans down for ground, stopping at the
      // water level.
      if (this.posX < this.targetX + half && this.posX >= this.targetX - half) {
         if (this.posY < this.targetY + half && this.posY >= this.targetY - half) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.groundY = this.targetY;

            while(this.groundY < TileMap.waterLevel) {
               if (TileMap.isSolid(this.posX, this.groundY)) {
                  break;
               }

               ++this.groundY;
            }

            this.animId = -1;
            this.targetReached = true;
            this.hasTarget = false;
            GameCanvas.repaintRequested = true;
         }
      }
   }

   public final void setFacingFromTarget(int x, int otherX) {
      // Faces right when x is greater than otherX, otherwise left.
      this.facing = x > otherX ? 2 : 0;
   }

   protected final void drawDamageText(Graphics g) {
      // The text rises from 25 to 50 pixels above the unit, one pixel per render, then clears.
      if (this.showDamageText) {
         g.setColor(16711680);
         FontSet.points.draw(g, this.damageText, this.posX, this.posY - this.damageTextTimer, 3);
         ++this.damageTextTimer;
         if (this.damageTextTimer > 50) {
            this.showDamageText = false;
            this.damageText = "";
         }
      }

   }

   public final void updateGrab() {
      if (this.descending) {
         this.idle = false;
         this.moveMode = 3;
         if (this.rising) {
            // Moves down 6 pixels per tick until it is 24 pixels above the grabbed unit. Example:
            // from 100 toward a unit at 200 it stops at 176.
            this.posY += 6;
            int limit = Battle.soldiers[this.grabSlot].posY - 24;
            if (this.posY >= limit) {
               this.posY = limit;
               this.rising = false;
               this.landed = true;
            }
         }

         // Then moves up 6 pixels per tick, carrying the grabbed unit 24 pixels below, until it is
         // back at the home point saved by grab.
         if (this.landed) {
            int oldY = this.posY;
            this.posY = oldY - 6;
            Soldier grabbed = Battle.soldiers[this.grabSlot];
            grabbed.posY = oldY + 18;
            grabbed.serverY = this.posY + 24;
            int home = this.respawnY;
            if (this.posY <= home) {
               this.posY = home;
               this.serverY = home;
               this.landed = false;
               this.descending = false;
               GameCanvas.repaintRequested = true;
            }
         }
      }

   }

   public final void showExp(int exp) {
      this.showExpText = true;
      // Like showPoints, but starting 30 pixels up.
      this.expTextTimer = 30;
      StringBuilder text;
      if (exp >= 0) {
         text = new StringBuilder("exp: +");
      } else {
         text = new StringBuilder("exp: ");
      }

      this.expText = text.append(exp).toString();
      GameScene.controller.markPosition(this.posX, this.posY);
      GameScene.waitForFrame();
   }

   public final void setLastSent(int x, int y) {
      // Only the local player's units track the last sent position.
      if (this.ownerId == GameScene.playerIndex) {
         this.lastSentX = x;
         this.lastSentY = y;
      }

   }
}
