/**
 * Runs six stage actors, chosen by type 100 to 105, each through its own state machine that moves
 * it, picks its frames, places its collision cell and emits effect volleys. initialize must run
 * first: it sets the start position, timers[0] and timers[1] from levelDelays, and for most types
 * a shuffled queue of attack modes in slots, read through the extra index. Each update moves the
 * actor through states such as 10 (drop in from above), 2 (roam to a stop line), 6 (climb or
 * descend 8 pixels a tick), 1 (attack) and 5 (a short transition animation). While firePending is
 * set, update emits the current mode's shots through Monster.addEffect and spawnBurst. draw then
 * renders from the frame, offset and position fields that update left behind. Several statics,
 * including hitBox, cycleLength, burstCount and the inherited drawX, drawY, offsetX, offsetY and
 * bombCount, are shared by every instance, so one actor's update can change what another one
 * reads.
 */
public final class StageActor extends Monster {
   /**
    * Starting timers[0] for each type, indexed by type - 100; timers[1] starts at half of it, so
    * type 102 gets 6000 and 3000.
    */
   private static final short[] levelDelays = new short[]{5000, 5500, 6000, 6500, 7000, 8000};
   /**
    * Frame sequences for type 100's state 5, one row per mode 0 or 1. They are indexed by
    * animTick, and the state ends when animTick reaches 8, the last index.
    */
   private static final byte[][] animFrames = new byte[][]{{0, 4, 7, 10, 11, 8, 5, 2, 2}, {2, 5, 8, 11, 12, 9, 6, 3, 3}};
   /**
    * Counts updates since the last transition. Types 100 and 105 compare it with a 250 to 290
    * threshold before changing form, and type 104 compares it with 50 before roaming.
    */
   private int idleTicks = 0;
   /**
    * Types 100 and 105 flip this between 0 and 1 before each climb to pick the attack pattern.
    * Type 101 steps it through 0 to 2 and uses it as a burstColors index.
    */
   private int attackVariant;
   /**
    * One pair per type: entry 0 is the roaming speed in state 2 (5 for type 100, 6 for 102, 103
    * and 105, 3 for 104), entry 1 is type 100's attack-state speed. orbit also reads entry 1. Type
    * 101's branch adds velX directly and does not read its row here.
    */
   private static final byte[][] moveSpeeds = new byte[][]{{5, 4}, {-1, -1}, {6, 4}, {6, 4}, {3, -1}, {6, 4}};
   /**
    * Direction for state 6: -1 climbs toward the top boundary, 1 descends toward the bottom; posY
    * changes by vertDir << 3, i.e. 8 pixels a tick.
    */
   private int vertDir;
   /**
    * Top and bottom Y pairs, one per type at index (type - 100) * 2. Bottom is where the state 10
    * drop and state 6 descent end; top is where a state 6 climb turns into an attack.
    */
   private static final short[] boundaries = new short[]{82, 188, 82, 160, 66, 178, 74, 195, 82, 160, 12, 132};
   /**
    * One fill per layer of the bar orbit draws; the layer index also sets how far each layer is
    * inset.
    */
   private static int[] barColors = new int[]{16762434, 16777026, 16777215};
   /**
    * Bar widths before subtracting 1, chosen by orbit's sizeIndex, so the drawn widths are 5, 9
    * and 11.
    */
   private static byte[] barSizes = new byte[]{6, 10, 12};
   /**
    * Static box shared by all instances as x, y, width, height. orbit writes the bar's box here,
    * and type 100's attack variant 0 resets it to the camera origin with zero size.
    */
   public static int[] hitBox = new int[4];
   /**
    * Color argument for effect rings; indices come from (pick + 2) % 3 or from attackVariant.
    */
   private static final byte[] burstColors = new byte[]{3, 8, 15};
   /**
    * Counts spawnBurst calls across every instance; each ring is rotated by 10 * (burstCount % 3),
    * i.e. 0, 10 or 20 degrees, so successive bursts interleave.
    */
   private static int burstCount;
   /**
    * Type 101's second block frame, animTick / 4 % 4, so 0 to 3, changing every 4 ticks.
    */
   private int sparkIndex;
   /**
    * Static and shared. update sets it to 3 before every read, so the initial -1 is not what those
    * reads see.
    */
   private static byte cycleLength = -1;
   /**
    * Type 104 body parts, copied from a skipScripts row and shifted in update, then passed to
    * drawLabel.
    */
   private byte[] bodyFrame;
   private byte[] headFrame;
   /**
    * Type 104 animation indices from the global tickCount: body 0 to 2, head 0 to 1; type 105
    * reuses headFrameIndex as its position in spriteData.
    */
   private int bodyFrameIndex;
   private int headFrameIndex;
   /**
    * Type 105's state 5 frame sequence, one row per bombCount. State 5 ends when animTick reaches
    * the row length minus 1, that is 1 or 3.
    */
   private static final byte[][] pathIndexTable = new byte[][]{{0, 0}, {0, 0}, {0, 0, 1, 1}};
   /**
    * Row 0 holds horizontal and row 1 vertical hop offsets, indexed by animTick in state 10, so animTick
    * must stay below 20 there.
    */
   private static final byte[][] hopOffsets = new byte[][]{{64, 62, 59, 53, 54, 54, 54, 53, 52, 53, 54, 53, 52, 53, 54, 53, 52, 53, 54, 53}, {76, 70, 63, 59, 58, 58, 57, 61, 61, 60, 59, 60, 61, 60, 59, 60, 61, 60, 59, 60}};
   /**
    * Type 105 sprite ids: index bombCount for the normal pose, 3 + bombCount for state 5.
    */
   private static final byte[] spriteIds = new byte[]{48, 50, 52, 49, 51, 52};
   /**
    * Type 105 per-frame offsets. Rows 0 to 2 are x and rows 3 to 5 are y in state 2, one per
    * bombCount; rows 6 to 8 and 9 to 11 are the same for state 5. Each row's length matches the
    * sequence that indexes it, for example 10 for the bombCount 1 sequence in state 2.
    */
   private static byte[][] spriteOffsets = new byte[][]{{0, 1, 2, 1}, {-6, -6, -6, -6, -6, -4, -4, -4, -4, -4}, {-10, -10, -10, -10, -10, -10}, {0, -1, -2, -1}, {-1, -3, -5, -7, -9, -7, -5, -3, -1, 1}, {-4, -2, 0, 2, 4, 6}, {1}, {-6}, {-9, -10}, {0}, {0}, {6, 4}};

   public StageActor(GameEngine engine) {
      super(engine);
   }

   /**
    * Prepares a fresh actor of the given type, which must be 100 to 105 because levelDelays has
    * six entries. It clears the collision cell, picks the start state and lays out the per-type
    * start values.
    */
   public final void initialize(int x, int y, int z, int type, int variant, boolean flag) {
      this.type = type;
      this.flipX = false;
      // Integer.MIN_VALUE marks the cell as not yet placed until update computes it; type 105
      // writes the same value in states 5 and 10.
      this.cellX = Integer.MIN_VALUE;
      this.cellY = Integer.MIN_VALUE;
      // drawX and drawY are statics on Monster, so this also resets the shared draw point for
      // every other actor.
      Monster.drawX = this.cellX;
      Monster.drawY = this.cellY;
      // Every type but 104 starts in state 10 and drops in from above; type 104 starts idle in
      // state 0 at its final height.
      if (this.type != 104) {
         this.state = 10;
      } else {
         this.state = 0;
      }

      this.nextState = this.state;
      // rng is a static on EntityBase, shared by all entities. Dividing nextInt by 1000 before
      // Math.abs keeps the value away from Integer.MIN_VALUE, so the result is never negative.
      EntityBase.rng = Math.abs(GameEngine.random.nextInt() / 1000);
      this.active2 = true;
      this.depth = 100;
      this.timers[0] = levelDelays[this.type - 100];
      // Example: type 100 gets 5000, so timers[1] starts at 2500.
      this.timers[1] = this.timers[0] / 2;
      switch(this.type) {
      case 100:
         // positions holds the two lamp x offsets from cellX, used by mode 2 shots in update and
         // by the lamps in draw.
         this.mode = 0;
         this.posX = 120;
         // The drop adds 10 a tick until posY reaches the bottom boundary of 188: from -145 that
         // takes 34 ticks and lands at 195, since nothing clamps it.
         this.posY = -145;
         this.positions = new int[]{-10, 30};
         this.vertDir = -1;
         break;
      case 101:
         this.posX = 120;
         this.posY = -155;
         // frameWidth and frameHeight center type 101's sprite and shrink its bounce box in
         // update.
         this.frameWidth = 90;
         this.frameHeight = 96;
         break;
      case 102:
         this.posX = 120;
         this.posY = -155;
         this.cellWidth = SpriteData.indexSeq[0];
         this.cellHeight = SpriteData.indexSeq[1];
         this.vertDir = -1;
         // A queue of four 0s and four 1s, shuffled; extra is the read index, and the queue is
         // reshuffled and extra reset once all eight are used. Type 102 draws its first mode only
         // when it first decides to attack.
         this.slots = new int[]{0, 1, 0, 1, 0, 1, 0, 1};
         this.slots = GameRenderer.shuffle(this.slots);
         this.extra = 0;
         break;
      case 103:
         this.posX = 120;
         this.posY = -155;
         this.cellWidth = SpriteData.anchorData[4];
         this.cellHeight = SpriteData.anchorData[5];
         this.vertDir = -1;
         this.slots = new int[]{0, 1, 0, 1, 0, 1, 0, 1};
         this.slots = GameRenderer.shuffle(this.slots);
         this.extra = 0;
         // Type 103 takes its first mode now, so extra is already 1.
         this.mode = this.slots[this.extra++];
         break;
      case 104:
         this.posX = 130 - MapScreen.cameraX;
         this.posY = 70;
         this.cellWidth = 33;
         this.cellHeight = 33;
         // Twelve entries, each of modes 0 to 2 four times; type 104 draws from them after each
         // state 5 wind-up.
         this.slots = new int[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};
         this.slots = GameRenderer.shuffle(this.slots);
         this.extra = 0;
         this.mode = this.slots[this.extra++];
         break;
      case 105:
         this.posX = 120;
         // Type 105 starts at its bottom boundary, 132, instead of dropping in, because update
         // skips the state 10 drop for it.
         this.posY = boundaries[(this.type - 100 << 1) + 1];
         this.slots = new int[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};
         this.slots = GameRenderer.shuffle(this.slots);
         this.extra = 0;
         this.mode = this.slots[this.extra++];
         // Resets the shared Monster.bombCount; type 105 reads it to choose rows in spriteOffsets,
         // pathIndexTable, spriteIds and the size table.
         Monster.bombCount = -1;
      }

      // All types are shifted by the current horizontal scroll, so positions set above are
      // relative to the screen; type 104 cancels the shift and starts at x 130 on the map.
      this.posX += MapScreen.cameraX;
      this.timers[1] = this.timers[1] == -1 ? this.timers[0] : this.timers[1];
   }

   /**
    * Advances one tick. The state 10 drop is shared by all types but 105, then a per-type branch
    * handles movement, frames, the collision cell and shots. Types 101, 103 and 104 advance
    * animTick themselves and return. Types 100, 102 and 105 reach the shared increment at the end,
    * and any other type returns without advancing.
    */
   public final void update() {
      super.update();
      ++this.idleTicks;
      // Type 105 is left out because its state 10 is a hop animation, not a drop.
      if (this.type != 105) {
         switch(this.state) {
         case 10:
            this.posY += 10;
            // Landing switches to roaming; the overshoot past the boundary is kept.
            if (this.posY >= boundaries[(this.type - 100 << 1) + 1]) {
               this.setState(2);
            }
            break;
         }
      }

      switch (this.type) {
         case 100 : {
            if (this.active) {
               // One row of three frame ids per choice, indexed by mode; the row is picked from
               // rng each tick.
               byte[][] choices = new byte[][]{{4, 5, 6}, {7, 8, 9}, {10, 11, 12}, {14, 15, 16}};
               // rng is non-negative, so the modulo always gives a valid row.
               this.spriteData = choices[EntityBase.rng % choices.length];
            } else {
               // When inactive, frames are fixed per mode: 0, 2 and 3 for modes 0 to 2.
               this.spriteData = new byte[]{0, 2, 3};
            }

            // mode must be 0 to 2 here because both tables hold three entries.
            this.frameNo = this.spriteData[this.mode];
            this.yShifts = new byte[]{0, 2, 4, 2};
            // Cycles the bob pattern 0, 2, 4, 2 with animTick, for example animTick 6 gives step 2 and a 4
            // pixel offset.
            this.stepIndex = this.animTick % this.yShifts.length;
            this.spriteY = this.posY + this.yShifts[this.stepIndex];
            switch (this.state) {
               case 1 : {
                  // Moves at the attack speed, 4 for type 100, until the stop test below zeroes
                  // velX.
                  this.posX += this.velX * moveSpeeds[this.type - 100][1];
                  // The stop line is a quarter or three quarters of the 240-wide screen, 60 or 180
                  // past the scroll, pulled 5 pixels back toward the direction of travel.
                  this.prevState = (this.velX == -1 ? 1 : 3) * 240 / 4 + MapScreen.cameraX;
                  this.prevState -= this.velX * 5;
                  // Example: moving left with cameraX 0, prevState is 60 + 5 = 65, so the actor
                  // stops once posX drops below 65.
                  if (this.velX < 0 && this.posX < this.prevState || this.velX > 0 && this.posX > this.prevState) {
                     this.velX = 0;
                     this.velY = 0;
                  }

                  // An attack lasts 48 ticks.
                  this.frameCount = 48;
                  // Fires exactly once at animTick 14 while timers[0] is non-zero; after that the
                  // attack lasts until animTick reaches 48.
                  if (this.timers[0] != 0 && this.animTick == 14) {
                     this.fire();
                  } else if (this.animTick >= this.frameCount) {
                     // At the end, half of the rng values restart the attack from animTick 0, so
                     // it fires again at 14; the rest descend through state 6.
                     if (EntityBase.rng % 1000 >= 500) {
                        this.animTick = 0;
                     } else {
                        this.setState(6);
                        this.vertDir = 1;
                     }
                  }
                  break;
               }
               case 2: {
                  // Roams at speed 5; velY is added unscaled.
                  this.posX += this.velX * moveSpeeds[this.type - 100][0];
                  this.posY += this.velY;
                  // The stop line is 60 or 144 past the scroll plus -10 + (rng % 5 + 3) * 2, which
                  // is -4 to +4; for rng % 5 == 4 it becomes 64 or 148.
                  this.prevState = (this.velX == -1 ? 60 : 144) + MapScreen.cameraX;
                  this.prevState += -10 + (EntityBase.rng % 5 + 3 << 1);
                  if (this.velX < 0 && this.posX < this.prevState || this.velX > 0 && this.posX > this.prevState) {
                     this.velX = 0;
                     this.velY = 0;
                     // Wraps animTick into the bob cycle so the pose stays continuous once the actor
                     // stops.
                     this.animTick %= this.yShifts.length;
                  }

                  // Only acts when stopped, after at least 15 ticks, and on 40% of rng
                  // values.
                  if (this.velX == 0 && this.velX == 0 && this.animTick >= 15 && EntityBase.rng % 1000 >= 600) {
                     // The idle threshold is 250 to 290 ticks depending on rng; mode 2 is
                     // the last one and is never advanced past.
                     if (this.idleTicks >= 200 + (EntityBase.rng % 5 + 5) * 10 && this.mode != 2) {
                        // State 5 plays the animFrames row for the current mode, then increments
                        // mode, so type 100 advances mode 0 to 1 to 2 once per long idle.
                        this.setState(5);
                     } else {
                        // Otherwise the other attack variant is chosen and the actor climbs;
                        // reaching the top switches it to state 1.
                        this.attackVariant = this.attackVariant == 1 ? 0 : 1; this.setState(6); this.vertDir = -1;
                     }
                  }
                  break;
               }
               case 5: {
                  // Requires mode 0 or 1; the check before entering state 5 keeps mode 2 out.
                  this.spriteData = animFrames[this.mode];
                  this.frameNo = this.spriteData[this.animTick];
                  if (this.animTick >= this.spriteData.length - 1) {
                     this.setState(2);
                     this.idleTicks = 0;
                     // idleTicks restarts the long-idle count, and the new mode takes effect for
                     // every later frame and shot choice.
                     ++this.mode;
                  }
                  break;
               }
               case 6 : {
                  // Example: from 188, climbing 8 a tick passes the top boundary of 82 after 14
                  // ticks, at 76.
                  this.posY += this.vertDir << 3;
                  short top = boundaries[this.type - 100 << 1];
                  short bottom = boundaries[(this.type - 100 << 1) + 1];
                  // Reaching the top while climbing starts an attack, and reaching the bottom
                  // while descending resumes roaming. Both checks use the per-type pair from
                  // boundaries.
                  if (this.vertDir == -1 && this.posY <= top) {
                     this.setState(1);
                     break;
                  }
                  if (this.vertDir == 1 && this.posY >= bottom) {
                     this.setState(2);
                  }
                  break;
               }
            }

            // rowCodes holds width and height pairs per frame; adding frame 0's width minus this
            // frame's width keeps the frames' right edges aligned.
            this.spriteX = this.posX + (SpriteData.rowCodes[0] - SpriteData.rowCodes[this.frameNo << 1]);
            // frameData holds five bytes per part, the first being the part's frame id, as the
            // loops below step through it by 5.
            this.frameData = Monster.copyRow(SpriteData.frameScripts, this.frameNo);
            switch(this.state) {
            case 1:
               // In modes 0 and 1, during attack ticks 12 to 36, the first part with id 26
               // (active) or 3 (inactive) is changed to 25 or 2; only that one part changes.
               if (this.mode != 2 && this.animTick >= 12 && this.animTick <= 36) {
                  for (int part = 0; part < this.frameData.length; part += 5) {
                     int target = this.active ? 26 : 3;
                     if (this.frameData[part] == target) {
                        this.frameData[part] = (byte)(this.active ? 25 : 2);
                        break;
                     }
                  }
               }
               break;
            }

            // Muzzle point 29 right of posX and 60 above spriteY, held in the shared statics for
            // mode 0's shots.
            Monster.drawX = this.posX + (19 + 10); Monster.drawY = this.spriteY - 60;
            if (this.firePending) {
               switch (this.mode) {
                  case 0: {
                     // Three shots with the middle one 8 pixels lower; the sixth argument 1 - shot
                     // runs 1, 0, -1.
                     for (int shot = 0; shot < 3; shot++) {
                        Monster.addEffect(Monster.drawX, Monster.drawY + (shot == 1 ? 8 : 0) + 5, 14, 11, 90, 1 - shot, 0);
                     }
                     break;
                  }

                  case 2:
                     // Mode 2 adds lamp shots only while timers[1] is positive: side 0 at angle
                     // 135 from cellX + positions[0] + 8, side 1 at 45 from cellX + positions[1] -
                     // 8.
                     if (this.timers[1] > 0) {
                        for (int side = 0; side < 2; ++side) {
                           int angle = 90 + (side == 0 ? 1 : -1) * 45;
                           Monster.addEffect(this.cellX + this.positions[side] + (side == 0 ? -1 : 1) * -8, this.cellY + 3, -1, 13, angle, side, 0);
                        }
                     }
                     // falls through to the attack below

                  case 1: {
                     // Variant 0 turns the actor toward the screen's center column of 120, moving
                     // right when it is on the left half, and resets hitBox; variant 1 emits a
                     // spark fan.
                     switch (this.attackVariant) {
                        case 0: {
                           this.velX = this.posX - MapScreen.cameraX < 120 ? 1 : -1;
                           Monster.addEffect(-1, -1, -1, 12, -1, -1, 0);
                           hitBox = new int[]{MapScreen.cameraX, MapScreen.cameraY, 0, 0};
                           break;
                        }
                        case 1: {
                           Monster.addEffect(this.cellX + this.cellWidth / 2, this.cellY + 37, -1, 5, -1, -1, 0);
                           // Offset pairs for each row and column at index row * 4 + col * 2,
                           // added to a 4-pixel step along angles 120, 90 and 60. Multiplying by 4
                           // and shifting right 16 treats the cos and sin results as fixed point
                           // with 16 fraction bits.
                           byte[] sparkOffsets = new byte[]{0, 0, 3, 3, -3, 0, 2, 0, 0, 0, -3, 3};
                           for (int row = 0; row < 3; ++row) {
                              for (int col = 0; col < 2; ++col) {
                                 int angle = 120 - row * 30;
                                 Monster.addEffect(this.cellX + this.cellWidth / 2 + sparkOffsets[(row << 2) + (col << 1)] + (4 * GameRenderer.cos(angle) >> 16), this.cellY + 37 - 2 + sparkOffsets[(row << 2) + (col << 1) + 1] + (4 * GameRenderer.sin(angle) >> 16), row + 11, 14, angle, row, -4);
                              }
                           }
                           break;
                        }
                     }

                     // pick is 0 to 4, so (pick + 2) % 3 maps picks 0 to 4 to color indices 2, 0,
                     // 1, 2, 0.
                     int pick = Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 5;
                     spawnBurst(25, 2, this.cellX + this.cellWidth / 2, this.cellY + 72, burstColors[(pick + 2) % burstColors.length], 1);
                     break;
                  }
               }

               // Type 100 clears firePending in the same tick, so each fire yields a single
               // volley.
               this.firePending = false;
            }

            // These take the current frame's size from rowCodes, which the next tick's spriteX
            // alignment also reads.
            this.frameWidth = SpriteData.rowCodes[this.frameNo << 1];
            this.frameHeight = SpriteData.rowCodes[(this.frameNo << 1) + 1];
            // The collision cell is a 21 by 50 box 19 right of posX and 70 above spriteY; orbit
            // and the lamps in draw measure from it.
            this.cellWidth = 21;
            this.cellHeight = 50;
            this.cellX = this.posX + 19;
            this.cellY = this.spriteY - 70;
            break;
         }
         case 101 : {
            StageActor actor = this;
            // Base frames 4, 7 and 10 per mode, plus animTick % 3 to cycle three frames.
            spriteData = new byte[]{4, 7, 10}; actor.idleTicks++;
            actor.frameNo = actor.spriteData[actor.mode] + actor.animTick % 3;
            actor.sparkIndex = actor.animTick / 4 % 4;
            switch (actor.state) {
               case 1 : {
                  // Centers the sprite horizontally on posX, with spriteY half a frame below posY.
                  actor.spriteX = actor.posX - actor.frameWidth / 2;
                  actor.spriteY = actor.posY + actor.frameHeight / 2;
                  // Fires on the first tick of the attack.
                  if (actor.animTick == 0) {
                     actor.fire();
                  }

                  // Radius 8 to 11 and an angle from rng add a fixed jitter offset while
                  // attacking.
                  int radius = 8 + EntityBase.rng % 4;
                  int angle = EntityBase.rng;
                  int dx = radius * GameRenderer.cos(angle) >> 16;
                  int dy = radius * GameRenderer.sin(angle) >> 16;
                  actor.spriteX += dx;
                  actor.spriteY += dy;
                  // The attack lasts at least 40 ticks and continues until firing finishes.
                  if (actor.animTick >= 40 && !actor.firePending) {
                     actor.setState(2);
                  }
                  break;
               }

               case 2 : {
                  // Bounces inside the 240 by 320 view shrunk by half the frame size on each side,
                  // reversing a velocity only when it points toward the edge it crossed.
                  actor.posX += actor.velX;
                  actor.posY += actor.velY;
                  actor.spriteX = actor.posX - actor.frameWidth / 2;
                  actor.spriteY = actor.posY + actor.frameHeight / 2;
                  if (actor.velX < 0 && actor.posX <= MapScreen.cameraX + actor.frameWidth / 2 || actor.velX > 0 && actor.posX >= MapScreen.cameraX + 240 - actor.frameWidth / 2) {
                     actor.velX = -actor.velX;
                  }

                  if (actor.velY < 0 && actor.posY <= MapScreen.cameraY + actor.frameHeight / 2 || actor.velY > 0 && actor.posY >= MapScreen.cameraY + 320 - actor.frameHeight / 2) {
                     actor.velY = -actor.velY;
                  }

                  // Only starts a new attack after 85 ticks, on 25% of rng values, and
                  // while in the upper 192 pixels of the screen.
                  if (actor.animTick >= 85 && EntityBase.rng % 1000 >= 750 && actor.spriteY <= MapScreen.cameraY + 192) {
                     actor.setState(1);
                     // Adds 1 or 2 modulo 3, so each new attack always uses a different variant
                     // from the last.
                     actor.attackVariant = (EntityBase.rng % 2 + 1 + actor.attackVariant) % burstColors.length;
                  }
                  break;
               }

               case 10 : {
                  actor.spriteX = actor.posX - actor.frameWidth / 2;
                  actor.spriteY = actor.posY + actor.frameHeight / 2;
                  break;
               }
            }

            // A 54 by 50 cell centered 46 right of and 46 above the sprite point.
            actor.cellWidth = 54;
            actor.cellHeight = 50;
            actor.cellX = actor.spriteX + 46 - actor.cellWidth / 2;
            actor.cellY = actor.spriteY - 46 - actor.cellHeight / 2;
            if (actor.firePending) {
               Monster.spareA = actor.cellX + actor.cellWidth / 2;
               Monster.spareB = actor.cellY + actor.cellHeight / 2;

               // Two effects turn in opposite directions: angles coolDown * 15 and 1800 - coolDown
               // * 15, plus 90; at coolDown 4 they are 150 and 1830.
               for (int ring = 0; ring < 2; ++ring) {
                  int angle = ring == 0 ? actor.coolDown * 15 : 1800 - actor.coolDown * 15;
                  Monster.addEffect(Monster.spareA, Monster.spareB, burstColors[actor.attackVariant], 1, angle + 90, 2, 0);
               }

               // Firing ends when coolDown reaches 48, but the bursts below still run in that
               // tick.
               if (actor.coolDown >= 48) {
                  actor.firePending = false;
               }

               // Extra bursts come on coolDown values whose remainder modulo 16 is 0, 2 or 4, for
               // example 16, 18 and 20.
               if (actor.coolDown % 16 >= 0 && actor.coolDown % 16 <= 4 && actor.coolDown % 2 == 0 && actor.coolDown / 360 != 2) {
                  int pick = Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 5;
                  spawnBurst(25, 2, Monster.spareA, Monster.spareB, burstColors[(pick + 2) % burstColors.length], 1);
               }
            }

            // Type 101 increments animTick here and returns, skipping the shared increment at the end
            // of update.
            actor.animTick++;
            return;
         }
         case 102 : {
            this.frameCount = 4;
            // Four frames, each shown for 2 ticks.
            this.frameNo = this.animTick / 2 % this.frameCount;
            switch (this.state) {
               case 1 : {
                  // Fires at tick 4; once firing has ended and animTick is at least 16, the actor
                  // descends.
                  if (this.animTick == 4) {
                     this.fire();
                  } else if (!this.firePending && this.animTick >= 16) {
                     this.setState(6);
                     this.vertDir = 1;
                  }

                  if (this.firePending) {
                     // Holds frame 0 for as long as the shots continue.
                     this.frameNo = 0;
                  }
                  break;
               }
               case 2: {
                  this.posX += this.velX * moveSpeeds[this.type - 100][0];
                  this.posY += this.velY;
                  this.prevState = (this.velX == -1 ? 60 : 144) + MapScreen.cameraX;
                  this.prevState += -10 + (EntityBase.rng % 5 + 3 << 1);
                  if (this.velX < 0 && this.posX < this.prevState || this.velX > 0 && this.posX > this.prevState) {
                     this.velX = 0;
                     this.velY = 0;
                  }

                  // When stopped, it takes the next mode from the shuffled queue and climbs; the
                  // attack begins at the top boundary.
                  if (this.velX == 0 && this.velX == 0 && this.animTick >= 15 && EntityBase.rng % 1000 >= 600) {
                     if (this.extra >= this.slots.length) {
                        this.slots = GameRenderer.shuffle(this.slots);
                        this.extra = 0;
                     }

                     this.mode = this.slots[this.extra++];
                     this.setState(6);
                     this.vertDir = -1;
                  }
                  break;
               }
               case 6 : {
                  this.posY += this.vertDir << 3;
                  short top = boundaries[this.type - 100 << 1];
                  short bottom = boundaries[(this.type - 100 << 1) + 1];
                  if (this.vertDir == -1 && this.posY <= top) {
                     this.setState(1);
                     break;
                  }
                  if (this.vertDir == 1 && this.posY >= bottom) {
                     this.setState(2);
                  }
                  break;
               }
            }

            // Part rows come from exitScripts for the current frame, five bytes per part.
            this.frameData = Monster.copyRow(SpriteData.exitScripts, this.frameNo);
            if (this.active) {
               // While active, the skin set 1 or 2 is chosen by rng and added to the first
               // three part frame ids in steps of 3.
               Monster.bombCount = 1 + EntityBase.rng % 2;

               // Monster.bombCount is static, so this write is also seen by every type 105 actor.
               for (int part = 0; part < 15; part += 5) {
                  this.frameData[part] += 3 * Monster.bombCount;
               }
            }

            this.spriteX = this.posX; this.spriteY = this.posY;
            // The shared draw point is set here, but type 102's shots below measure from posX and
            // posY.
            Monster.drawX = this.spriteX + 16 + 30; Monster.drawY = this.spriteY - 48;
            if (this.firePending) {
               switch (this.mode) {
                  case 0 : {
                     // Mode 0 fires a burst pair 39 pixels either side of posX and 42 above posY
                     // every third coolDown tick. It ends in the tick where coolDown / 3 is 3,
                     // after that tick's pair at coolDown 9 has fired.
                     cycleLength = 3;
                     if (this.coolDown % cycleLength == 0) {
                        for (int side = 0; side < 2; side++) {
                           int pick = Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 5;
                           spawnBurst(25, 2, this.posX + (side == 0 ? -1 : 1) * 39, this.posY - 39 - 3, burstColors[(pick + 2) % burstColors.length], 1);
                        }
                     }
                     if (this.coolDown / cycleLength == 3) {
                        this.firePending = false;
                     }
                     break;
                  }
                  case 1 : {
                     cycleLength = 3;
                     if (this.coolDown % cycleLength == 0) {
                        // Each volley turns 30 degrees from 270. Firing ends when (coolDown / 3) *
                        // 30 is 450, i.e. coolDown 45 to 47, after the shot at 720.
                        int angle = 270 + 30 * (this.coolDown / cycleLength);
                        Monster.addEffect(this.posX, this.posY - 45, 15, 21, angle, 1, 0);
                     }
                     if (this.coolDown / cycleLength * 30 == 450) {
                        this.firePending = false;
                     }
                     break;
                  }
               }
            }

            // Cell centered on posX and raised its full height plus 5 above posY.
            this.cellX = this.posX - this.cellWidth / 2;
            this.cellY = this.posY - this.cellHeight - 5;
            break;
         }
         case 103 : {
            StageActor actor = this;
            // frameNo stays 2 outside attacks; during state 1 it equals mode, 0 or 1.
            frameCount = 3;
            actor.frameNo = 2;
            switch (actor.state) {
               case 1 : {
                  actor.frameNo = actor.mode;

                  // The break skips the descent check in the firing tick.
                  if (actor.animTick == 4) {
                     actor.fire();
                     break;
                  }

                  if (!actor.firePending && actor.animTick >= 16) {
                     actor.setState(6);
                     actor.vertDir = 1;
                  }
                  break;
               }

               case 2 : {
                  actor.posX += actor.velX * moveSpeeds[actor.type - 100][0];
                  actor.posY += actor.velY;
                  actor.prevState = (actor.velX == -1 ? 60 : 144) + MapScreen.cameraX;
                  actor.prevState += -10 + (EntityBase.rng % 5 + 3 << 1);
                  if (actor.velX < 0 && actor.posX < actor.prevState || actor.velX > 0 && actor.posX > actor.prevState) {
                     actor.velX = 0;
                     actor.velY = 0;
                  }

                  // Also attacks when the player is within 10 pixels horizontally, on 10% of
                  // rng values, even while still moving.
                  if (actor.velX == 0 && actor.velX == 0 && actor.animTick >= 15 && EntityBase.rng % 1000 >= 600 || EntityBase.rng % 1000 >= 900 && Monster.distanceX <= 10) {
                     if (actor.extra >= actor.slots.length) {
                        actor.slots = GameRenderer.shuffle(actor.slots);
                        actor.extra = 0;
                     }

                     actor.mode = actor.slots[actor.extra++];
                     actor.setState(6);
                     actor.vertDir = -1;
                  }
                  break;
               }

               case 6 : {
                  actor.posY += actor.vertDir << 3;
                  short top = boundaries[actor.type - 100 << 1];
                  short bottom = boundaries[(actor.type - 100 << 1) + 1];
                  if (actor.vertDir == -1 && actor.posY <= top) {
                     actor.setState(1);
                     break;
                  }
                  if (actor.vertDir == 1 && actor.posY >= bottom) {
                     actor.setState(2);
                  }
                  break;
               }
            }

            actor.frameData = Monster.copyRow(SpriteData.wallScripts, actor.frameNo);
            if (actor.active) {
               // When active, shift is 0 or 1: each part id gains shift * 4, and parts whose id
               // was 0 take 1 or 2 from baseFrames instead.
               int shift = EntityBase.rng % 2;
               byte[][] baseFrames = new byte[][]{{1, 7, 8, 9, 10}, {2, 11, 12, 13, 14}};

               for (int part = 0; part < actor.frameData.length; part += 5) {
                  byte original = actor.frameData[part];
                  actor.frameData[part] = (byte)(actor.frameData[part] + shift * 4);
                  if (original == 0) {
                     actor.frameData[part] = baseFrames[shift][0];
                  }
               }
            }

            // Adds a small bob from animTick while idle, none while firing.
            actor.spriteX = actor.posX; actor.spriteY = actor.posY + (actor.firePending ? 0 : actor.animTick % 5);
            // The cell sits 5 pixels below the anchor-raised top, centered on posX.
            actor.cellX = actor.posX - actor.cellWidth / 2; actor.cellY = actor.posY - SpriteData.anchorData[1] + 5;
            Monster.drawX = actor.posX; Monster.drawY = actor.spriteY - SpriteData.anchorData[1];
            if (actor.firePending) {
               // muzzles holds x, y pairs measured from posX - anchorData[0]: column pairs 1 and 2
               // mirror each other about anchorData[0], so x -4 pairs with 2 * anchorData[0] + 4.
               // drawTrail reads row 0 and mode 0's shots read row 1.
               byte[] spread = new byte[]{-4, 76, 10};
               int[][] muzzles = new int[][]{{SpriteData.anchorData[0], 29, spread[0], spread[1], -spread[0] + 2 * SpriteData.anchorData[0], spread[1]}, {-1, -1, spread[2], spread[1], -spread[2] + 2 * SpriteData.anchorData[0], spread[1]}};
               switch(actor.mode) {
                  case 0:
                     if (actor.coolDown % 3 == 0) {
                        // Two mirrored shots every third coolDown tick from row 1's pairs; with an
                        // x offset of 10, the shot starts at posX - anchorData[0] + 10.
                        for (int muzzle = 1; muzzle < 3; ++muzzle) {
                           Monster.addEffect(Monster.drawX - SpriteData.anchorData[0] + muzzles[1][muzzle << 1], Monster.drawY + muzzles[1][(muzzle << 1) + 1], 0, 32, 450, -1, 0);
                        }
                     }
                     actor.drawTrail(muzzles, 1);
                     // Mode 0 ends once coolDown reaches 15.
                     if (actor.coolDown / 3 >= 5) {
                        actor.firePending = false;
                     }
                     break;
                  case 1:
                     // Mode 1 lasts until coolDown reaches indexMap.length + 8, which is after
                     // drawTrail's burst at indexMap.length - 1.
                     int duration = Monster.indexMap.length + 8;
                     actor.drawTrail(muzzles, 3);
                     if (actor.coolDown >= duration) {
                        actor.firePending = false;
                     }
                     break;
               }
            }

            actor.animTick++;
            return;
         }
         case 104 : {
            StageActor actor = this;
            // Offsets are cleared every tick, so only state 5 shakes the actor.
            Monster.offsetX = 0;
            Monster.offsetY = 0;
            switch (actor.state) {
               case 0 : {
                  // super.update() has rolled rng into 0..999, so these are 35% and 25%
                  // chances.
                  if (actor.animTick >= 12 && EntityBase.rng >= 650) {
                     actor.setState(5);
                  } else if (actor.idleTicks >= 50 && EntityBase.rng >= 750) {
                     actor.idleTicks = 0;
                     actor.setState(2);
                  }
                  break;
               }

               case 1:
                  // Fires on the first attack tick and returns to idle after 40 ticks, once firing
                  // has ended.
                  if (actor.animTick == 0) {
                     actor.fire();
                  }

                  if (actor.animTick >= 40 && !actor.firePending) {
                     actor.setState(0);
                  }
                  break;

               case 2: {
                  actor.posX += actor.velX * moveSpeeds[actor.type - 100][0];
                  // The stop line is chosen once, at tick 2, and tested only from tick 3 on. It is
                  // 38 or 180 past the scroll, plus -4 to +4; rng % 5 == 2 gives exactly 38 or
                  // 180.
                  if (actor.animTick == 2) {
                     actor.prevState = (actor.velX == -1 ? 38 : 180) + MapScreen.cameraX;
                     actor.prevState += -10 + (EntityBase.rng % 5 + 3 << 1);
                  }

                  if (actor.animTick >= 3 && (actor.velX < 0 && actor.posX < actor.prevState || actor.velX > 0 && actor.posX > actor.prevState)) {
                     actor.velX = 0;
                     actor.velY = 0;
                     actor.setState(0);
                  }
                  break;
               }
               case 5 : {
                  // The shake steps through jitterScripts every 2 ticks; after 25 ticks the next
                  // queued mode is taken and the attack starts.
                  int frame = actor.animTick / 2 % SpriteData.jitterScripts[0].length;
                  Monster.offsetX = SpriteData.jitterScripts[0][frame];
                  Monster.offsetY = SpriteData.jitterScripts[1][frame];
                  if (actor.animTick >= 25) {
                     if (actor.extra >= actor.slots.length) {
                        actor.slots = GameRenderer.shuffle(actor.slots);
                        actor.extra = 0;
                     }

                     actor.mode = actor.slots[actor.extra++];
                     actor.setState(1);
                  }
                  break;
               }
            }

            actor.spriteX = actor.posX;
            actor.spriteY = actor.posY;
            // The cell follows the shaken draw point, so it moves with the shake.
            Monster.drawX = actor.spriteX + SpriteData.baseOffsets[0] + Monster.offsetX;
            Monster.drawY = actor.spriteY + SpriteData.baseOffsets[1] - actor.cellHeight + Monster.offsetY;
            actor.cellX = Monster.drawX + 12;
            actor.cellY = Monster.drawY - 2;
            if (actor.firePending) {
               byte[] sizes = new byte[]{38, 22};
               // Shots leave from the cell center.
               int centerX = actor.cellX + actor.cellWidth / 2;
               int centerY = actor.cellY + actor.cellHeight / 2;
               switch(actor.mode) {
                  case 2:
                     cycleLength = 3;
                     if (actor.coolDown % cycleLength == 0) {
                        for (int ray = 0; ray < 8; ++ray) {
                           // Eight rays 45 degrees apart, turned 15 more per volley: at coolDown 6
                           // the first ray is at 300. Firing ends when coolDown / 3 reaches 5.
                           Monster.addEffect(centerX, centerY, 15, 21, 270 + ray * 45 + actor.coolDown / cycleLength * 15, 1, 0);
                        }
                     }

                     if (actor.coolDown / cycleLength == 5) {
                        actor.firePending = false;
                     }
                     break;
                  case 0:
                  case 1:
                     // Modes 0 and 1 start at the lower left of a 38 or 22 square around the
                     // center, so mode 0 is 19 left and 19 below. Five rays run from 0 to 180 in
                     // 45-degree steps.
                     int startX = centerX - sizes[actor.mode == 0 ? 0 : 1] / 2;
                     int startY = centerY + sizes[actor.mode == 0 ? 0 : 1] / 2;
                     cycleLength = 3;
                     if (actor.coolDown % cycleLength == 0) {
                        for (int ray = 0; ray < 5; ++ray) {
                           int shots = 1; int angle = ray * 45;
                           // the middle ray fires two shots side by side
                           if (ray == 2) {
                              shots = 2;
                           }

                           for (int shot = 0; shot < shots; ++shot) {
                              // A single shot starts at startX; the middle ray's two start 11
                              // pixels either side of it, 22 apart.
                              Monster.addEffect(startX - (shots - 1) * 11 + shot * 22, startY, -1, actor.mode == 0 ? 41 : 42, angle, -1, 0);
                           }
                        }
                     }

                     // Modes 0 and 1 end when coolDown / 3 reaches 7.
                     if (actor.coolDown / cycleLength == 7) {
                        actor.firePending = false;
                     }
                     break;
               }
            }

            actor.animTick++;
            // Body and head animate from the global tickCount every 2 ticks, so every type 104
            // actor shows the same phase.
            actor.bodyFrameIndex = GameEngine.tickCount / 2 % 3;
            actor.headFrameIndex = GameEngine.tickCount / 2 % 2;
            switch(actor.state) {
               case 0:
               case 2:
                  // The body holds frame 0 while idle or walking.
                  actor.bodyFrameIndex = 0;
                  break;
            }

            // Body frames are rows 2 to 4 of skipScripts and head frames rows 0 and 1.
            actor.bodyFrame = Monster.copyRow(SpriteData.skipScripts, 2 + actor.bodyFrameIndex);

            for (int part = 0; part < actor.bodyFrame.length; part += 5) {
               // When active, every part id shifts by 12; otherwise, while firing, non-zero ids
               // shift by 8 and zero ids are left as they are.
               if (actor.active) {
                  actor.bodyFrame[part] = (byte)(actor.bodyFrame[part] + 12);
               } else if (actor.firePending && actor.bodyFrame[part] != 0) {
                  actor.bodyFrame[part] = (byte)(actor.bodyFrame[part] + 8);
               }
            }

            actor.headFrame = Monster.copyRow(SpriteData.skipScripts, actor.headFrameIndex);

            for (int part = 0; part < actor.headFrame.length; part += 5) {
               if (actor.active) {
                  actor.headFrame[part] = (byte)(actor.headFrame[part] + 12);
               }
            }
            // animTick has already advanced above, so this skips the shared increment.
            return;
         }

         case 105 : {
            StageActor actor = this;
            switch (actor.state) {
               case 2 : {
                  // bombCount selects one of three poses with sequences of 4, 10 or 6 frames; each
                  // length matches its spriteOffsets rows.
                  switch (Monster.bombCount) {
                     case 0: {
                        actor.spriteData = new byte[]{2, 1, 0, 1};
                        break;
                     }

                     case 1: {
                        actor.spriteData = new byte[]{1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
                        break;
                     }

                     case 2: {
                        actor.spriteData = new byte[]{2, 2, 2, 2, 2, 2};
                     }
                  }

                  actor.headFrameIndex = actor.animTick % actor.spriteData.length;
                  actor.frameNo = actor.spriteData[actor.headFrameIndex];
                  // When active, pose 0 adds 3, pose 1 adds 2 or 4 by rng, and pose 2 adds 1.
                  if (actor.active) {
                     switch (Monster.bombCount) {
                        case 0:
                           actor.frameNo += 3;
                           break;
                        case 1:
                           actor.frameNo += 2 + 2 * (EntityBase.rng % 2);
                           break;
                        case 2:
                           ++actor.frameNo;
                     }
                  }

                  // The x and y offsets use the same frame position as the frame sequence.
                  Monster.offsetX = spriteOffsets[0 + Monster.bombCount][actor.headFrameIndex];
                  Monster.offsetY = spriteOffsets[3 + Monster.bombCount][actor.headFrameIndex];
                  break;
               }

               case 5 : {
                  // headFrameIndex advances every 2 ticks, but the state ends before animTick / 2
                  // exceeds 1.
                  actor.spriteData = pathIndexTable[Monster.bombCount];
                  actor.headFrameIndex = actor.animTick / 2 % actor.spriteData.length;
                  // Indexed by animTick rather than headFrameIndex, so animTick must stay below the row
                  // length (2 or 4) before the state changes.
                  actor.frameNo = actor.spriteData[actor.animTick];
                  Monster.offsetX = spriteOffsets[6 + Monster.bombCount][actor.headFrameIndex];
                  Monster.offsetY = spriteOffsets[9 + Monster.bombCount][actor.headFrameIndex];
                  break;
               }

               case 10 : {
                  // The zero-size cell and the hop offsets are measured from the first table
                  // entry. At animTick 3 the offsets are 53 - 64 + 12 = 1 and 59 - 76 + 8 = -9.
                  actor.cellWidth = 0;
                  actor.cellHeight = 0;
                  Monster.offsetX = hopOffsets[0][actor.animTick] - hopOffsets[0][0] + 10 + 2;
                  Monster.offsetY = hopOffsets[1][actor.animTick] - hopOffsets[1][0] + 8;
                  break;
               }
            }

            switch(actor.state) {
               case 1:
                  // Fires at tick 5 only while timers[0] is non-zero, and the break skips the
                  // descent check that tick.
                  if (actor.timers[0] != 0 && actor.animTick == 5) {
                     actor.fire();
                     break;
                  }

                  if (!actor.firePending && actor.animTick >= 15) {
                     actor.setState(6);
                     actor.vertDir = 1;
                  }
                  break;
               case 2:
                  actor.posX += actor.velX * moveSpeeds[actor.type - 100][0];
                  actor.posY += actor.velY;
                  // Type 105 stops at 60 or 180 past the scroll, plus -4 to +4.
                  actor.prevState = (actor.velX == -1 ? 60 : 180) + MapScreen.cameraX;
                  actor.prevState += -10 + (EntityBase.rng % 5 + 3 << 1);
                  if (actor.velX < 0 && actor.posX < actor.prevState || actor.velX > 0 && actor.posX > actor.prevState) {
                     actor.velX = 0;
                     actor.velY = 0;
                     // Wraps animTick into the current spriteData cycle so the pose stays continuous
                     // after stopping.
                     actor.animTick %= actor.spriteData.length;
                  }

                  if (actor.velX == 0 && actor.velX == 0 && actor.animTick >= 15 && EntityBase.rng % 1000 >= 600) {
                     // Changing pose is limited to bombCount below 2 and needs the same 250 to 290
                     // idle threshold as type 100.
                     if (actor.idleTicks >= 200 + (EntityBase.rng % 5 + 5) * 10 && Monster.bombCount < 2) {
                        actor.setState(5);
                        actor.idleTicks = 0;
                     } else {
                        actor.attackVariant = actor.attackVariant == 1 ? 0 : 1; actor.setState(6); actor.vertDir = -1;
                     }
                  }
                  break;
               case 5:
                  if (actor.animTick >= actor.spriteData.length - 1) {
                     actor.setState(2);
                     // Cell sizes per bombCount as width and height pairs: 28 by 33, 42 by 32 and
                     // 48 by 23, applied when state 5 ends.
                     byte[] sizes = new byte[]{28, 33, 42, 32, 48, 23};
                     actor.cellWidth = sizes[Monster.bombCount << 1];
                     actor.cellHeight = sizes[(Monster.bombCount << 1) + 1];
                  }
                  break;
               case 6: {
                  actor.posY += actor.vertDir << 3;
                  short top = boundaries[actor.type - 100 << 1];
                  short bottom = boundaries[(actor.type - 100 << 1) + 1];
                  if (actor.vertDir == -1 && actor.posY <= top) {
                     // Type 105 draws its next mode at the top of the climb, while types 102 and
                     // 103 draw it before climbing.
                     if (actor.extra >= actor.slots.length) {
                        actor.slots = GameRenderer.shuffle(actor.slots);
                        actor.extra = 0;
                     }

                     actor.mode = actor.slots[actor.extra++];
                     actor.setState(1);
                     break;
                  }
                  if (actor.vertDir == 1 && actor.posY >= bottom) {
                     actor.setState(2);
                  }
                  break;
               }
               case 10:
                  // The hop plays one rockRects entry per tick, then moves to state 5.
                  if (actor.animTick >= SpriteData.rockRects.length - 1) {
                     actor.setState(5);
                  }
                  break;
            }

            // The sprite is drawn 25 left of posX, and the shared offsets shift both the draw
            // point and the cell.
            actor.spriteX = actor.posX - 25;
            actor.spriteY = actor.posY;
            Monster.drawX = actor.spriteX + Monster.offsetX;
            Monster.drawY = actor.spriteY + Monster.offsetY;
            // In states 5 and 10, cellX is set to Integer.MIN_VALUE to take the cell off the
            // field, while cellY is left as it was.
            if (actor.state != 10 && actor.state != 5) {
               actor.cellX = Monster.drawX;
               actor.cellY = Monster.drawY;
            } else {
               actor.cellX = Integer.MIN_VALUE;
            }

            if (actor.firePending) {
               // Mode 0 fires twelve rays 30 degrees apart every third coolDown tick from the
               // lower left of a 38 square around the cell center, and ends when coolDown / 3
               // reaches 7.
               byte[] sizes = new byte[]{38, 38};
               int centerX = actor.cellX + actor.cellWidth / 2;
               int centerY = actor.cellY + actor.cellHeight / 2;
               switch (actor.mode) {
                  case 0: {
                     int startX = centerX - sizes[actor.mode == 0 ? 0 : 1] / 2;
                     int startY = centerY + sizes[actor.mode == 0 ? 0 : 1] / 2;
                     cycleLength = 3;
                     if (actor.coolDown % cycleLength == 0) {
                        for (int ray = 0; ray < 12; ray++) {
                           Monster.addEffect(startX, startY, -1, 51, ray * 30, -1, 0);
                        }
                     }
                     if (actor.coolDown / cycleLength == 7) {
                        actor.firePending = false;
                     }
                     break;
                  }
                  case 1: {
                     // Mode 1 uses type 101's pair of counter-turning effects and ends at coolDown
                     // 48.
                     Monster.spareA = actor.cellX + actor.cellWidth / 2;
                     Monster.spareB = actor.cellY + actor.cellHeight / 2;
                     for (int ring = 0; ring < 2; ring++) {
                        int angle = ring == 0 ? actor.coolDown * 15 : 1800 - actor.coolDown * 15;
                        Monster.addEffect(Monster.spareA, Monster.spareB, burstColors[actor.attackVariant], 1, angle + 90, 2, 0);
                     }
                     if (actor.coolDown >= 48) {
                        actor.firePending = false;
                     }
                     break;
                  }
                  case 2:
                     // Mode 2 fires one shot every third coolDown tick from the cell center,
                     // turning 30 degrees from 270, and ends when coolDown / 3 reaches 15.
                     cycleLength = 3;
                     if (actor.coolDown % cycleLength == 0) {
                        int angle = 270 + 30 * (actor.coolDown / cycleLength);
                        Monster.spareA = actor.cellX + actor.cellWidth / 2;
                        Monster.spareB = actor.cellY + actor.cellHeight / 2;
                        Monster.addEffect(Monster.spareA, Monster.spareB, 15, 21, angle, 1, 0);
                     }
                     if (actor.coolDown / cycleLength * 30 == 450) {
                        actor.firePending = false;
                     }
                     break;
               }
            }
            // Falls through to the shared animTick increment.
            break;
         }
         default:
            return;
      }

      this.animTick++;
   }

   /**
    * Renders the fields that update set for the current type, then calls super.draw. When
    * timers[0] is zero, tickCount / 2 % 2 hides the actor for two ticks out of every four, and
    * that early return also skips super.draw.
    */
   public final void draw() {
      if (this.timers[0] == 0 && GameEngine.tickCount / 2 % 2 == 0) {
         return;
      }

      switch (this.type) {
         case 100: {
            byte[] parts = this.frameData;
            // With timers[1] used up and counters[1] at 4, the last two five-byte parts are left
            // out of the drawn copy.
            if (this.timers[1] <= 0 && this.counters[1] == 4) {
               parts = new byte[this.frameData.length - 10];
               System.arraycopy(this.frameData, 0, parts, 0, parts.length);
            }

            GameRenderer.drawPartsShort((byte)38, this.spriteX, this.spriteY, parts, SpriteData.spriteRects, false, this.depth);
            switch(this.state) {
            case 1:
               // Mode 2 lamps appear from animTick 7 to 11, with frame = animTick - 7 indexing the 5-entry
               // table.
               if (this.timers[1] > 0 && this.mode == 2 && this.animTick < 12 && this.animTick >= 7) {
                  int frame = this.animTick - 7;
                  byte[] lampFrames = new byte[]{9, 10, 8, 10, 8};

                  for (int side = 0; side < 2; ++side) {
                     // One lamp at each positions offset from cellX, using the frame for this
                     // tick.
                     GameRenderer.queueSprite(39, this.cellX + this.positions[side], this.cellY, SpriteData.lampRects[lampFrames[frame]], 3, (byte)0, this.depth);
                  }
               }
            default:
               break;
            }
            break;
         }
         case 101: {
            // Type 101 draws its body block and then the spark block 19 right and 19 up.
            SpriteData.drawBlock(this.spriteX, this.spriteY, this.frameNo, this.depth); SpriteData.drawBlock(this.spriteX + 19, this.spriteY - 19, this.sparkIndex, this.depth);
            break;
         }
         case 102: {
            SpriteData.drawFlipped(this.spriteX, this.spriteY, this.frameNo, this.firePending, this.frameData, this.depth);
            break;
         }
         case 103: {
            // Type 103 skips drawing while frameNo is negative, and raises the sprite by
            // anchorData[1].
            if (this.frameNo >= 0) SpriteData.drawPair(this.spriteX, this.spriteY - SpriteData.anchorData[1], this.frameNo, this.frameData, this.depth);
            break;
         }
         case 104: {
            SpriteData.drawLabel(this.spriteX, this.spriteY, this.depth, Monster.offsetX, Monster.offsetY, this.bodyFrameIndex, this.bodyFrame, this.headFrameIndex, this.headFrame);
            break;
         }
         case 105: {
            switch (this.state) {
               case 5: {
                  // In state 5, poses 0 and 1 use fixed four-byte rows and pose 2 uses shadowRects
                  // for the current frame, drawn with sprite id spriteIds[3 + bombCount].
                  byte[][] shapes = new byte[][]{{-128, 0, 0, 0}, {-128, 0, 0, 0}, SpriteData.shadowRects[this.frameNo]};
                  GameRenderer.queueSprite(spriteIds[3 + Monster.bombCount], this.spriteX + Monster.offsetX, this.spriteY + Monster.offsetY, shapes[Monster.bombCount], 20, (byte)0, this.depth);
                  break;
               }
               case 10:
                  // The bound check keeps the hop from reading past rockRects.
                  if (this.animTick < SpriteData.rockRects.length) {
                     GameRenderer.queueSprite(53, this.spriteX + Monster.offsetX, this.spriteY + Monster.offsetY, SpriteData.rockRects[this.animTick], 20, (byte)0, this.depth);
                  }
                  break;
               default: {
                  // Other states pick the rect set by bombCount and the frame by frameNo.
                  byte[][][] rectSets = new byte[][][]{SpriteData.gateRects, SpriteData.waterRects, SpriteData.shadowRects};
                  GameRenderer.queueSprite(spriteIds[0 + Monster.bombCount], this.spriteX + Monster.offsetX, this.spriteY + Monster.offsetY, rectSets[Monster.bombCount][this.frameNo], 20, (byte)0, this.depth);
                  break;
               }
            }
            break;
         }
         default:
            break;
      }

      super.draw();
   }

   /**
    * Draws a lamp 37 below cellY at the cell's center column. For a non-negative phase, it also
    * draws a three-layer bar reaching 320 down and stores that bar's box in hitBox. For a negative
    * phase, the lamp shows only when -phase is odd, so it blinks.
    */
   public final void orbit(int phase) {
      int centerX = this.cellX + this.cellWidth / 2;
      int centerY = this.cellY + 37;
      if (phase >= 0 || -phase % 2 != 0) {
         GameRenderer.queueSprite(39, centerX, centerY, SpriteData.lampRects[7], 3, (byte)0, this.depth);
      }

      if (phase >= 0) {
         // sizeIndex grows over phases 0 to 6 and shrinks from 18 to 24: phase 4 gives 1, phases 6
         // to 18 give 2, and phase 20 gives (24 - 20) / 3 = 1.
         int sizeIndex = 2;
         if (phase <= 6) {
            sizeIndex = phase / 3;
         } else if (phase >= 18) {
            sizeIndex = (24 - phase) / 3;
         }

         int width = barSizes[sizeIndex] - 1;
         int left = centerX - width / 2;
         int top = centerY + (SpriteData.lampRects[3][3] / 2 - 1 - 3);

         for (int layer = 0; layer < barColors.length; ++layer) {
            // Each layer is inset 2 pixels per side more than the last, so a width of 11 gives
            // layers 11, 7 and 3 wide.
            GameRenderer.queueRect((byte)1, left + (layer << 1), top, width - (layer << 1 << 1), 320, true, 20, barColors[layer], this.depth);
         }

         // The stored x is advanced by velX times the type's entry-1 speed; for type 100 that
         // leads the drawn bar by 4 pixels.
         hitBox = new int[]{left + this.velX * moveSpeeds[this.type - 100][1], top, width, 320};
      }
   }

   /**
    * Emits a ring of twelve effects 30 degrees apart at x, y in the given color, rotated 0, 10 or
    * 20 degrees by the shared burstCount.
    */
   private static void spawnBurst(int radius, int step, int x, int y, int color, int layer) {
      ++burstCount;

      for (int ray = 0; ray < 12; ++ray) {
         Monster.addEffect(x, y, color, 1, ray * 30 + 10 * (burstCount % 3), 2, 0);
      }
   }

   /**
    * Uses row 0 of points as x, y pairs from drawX - anchorData[0] and drawY. At coolDown 0 it
    * emits one effect per point, with a sixth argument of 0 for the first point and 1 for the
    * rest. At coolDown indexMap.length - 1 it places a burst 10 pixels plus the final yOffsets
    * entry below each point.
    */
   private void drawTrail(int[][] points, int count) {
      if (this.coolDown == 0) {
         for (int point = 0; point < count; ++point) {
            Monster.addEffect(Monster.drawX - SpriteData.anchorData[0] + points[0][point << 1], Monster.drawY + points[0][(point << 1) + 1], 0, 31, 450, Math.min(point, 1), 0);
         }
      } else if (this.coolDown == Monster.indexMap.length - 1) {
         for (int point = 0; point < count; ++point) {
            spawnBurst(25, 2, Monster.drawX - SpriteData.anchorData[0] + points[0][point << 1], Monster.drawY + points[0][(point << 1) + 1] + 10 + Monster.yOffsets[Math.min(point, 1)][Monster.indexMap.length - 1], 8, 1);
         }
      }

   }
}
