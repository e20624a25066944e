/*
 * Controls one player entity through a phase machine driven by nextState: 0 is an intro, 2 is
 * normal play and 50 is a fixed falling sequence. A Vector of int[7] sprite records holds shots,
 * beams, rings and particles, which are tested for collisions against a Monster and drawn through
 * GameRenderer queues. The key handlers only set direction2, nextState and attack fields, and
 * update() applies them on its next run: it picks animation frames, spawns and moves sprites, and
 * drains shakeTimer and momentum into stats. drawSprites() then queues the visuals and culls
 * sprites, and mode 0 or 1 selects parallel frame tables and sprite sheets.
 */
import java.util.Vector;

/**
 * posX, posY, state, nextState, the cell and sprite coordinates, frameNo, spriteData, xShifts,
 * yShifts, animTick, stepIndex, frame, active, rng and depth are used here without being declared,
 * so they come from EntityBase. state holds the phase in effect and nextState the requested one.
 */
public final class Game extends EntityBase {
    /**
     * Requested stage set through setStage, with -1 meaning none. update() clears it back to -1
     * after 4 ticks for lane 0 or 8 ticks for any other lane, and asks for lane 0 at random while
     * it is -1.
     */
    public int             lane;
    /**
     * Counts update() ticks since the lane last changed. setStage only accepts a change once this
     * reaches 5, and update() uses it to expire the current lane.
     */
    private int            stateTimer;
    /**
     * Step counter of the current attack. For attackType 4 it stays at -1 while the charge is
     * held, and onKeyReleased sets it to 0 to fire. After that, each phase 2 update copies it into
     * frameCounter and then adds one.
     */
    public int             attackFrame;
    /**
     * Value of attackFrame before the latest increment. The timed steps of an attack (beam spawn
     * at 5, end at 42 and so on) are tested against this, and drawSprites also reads it.
     */
    private int            frameCounter;
    /**
     * 4 for the held charge started by codes 53 and -5, 5 for the burst started by code 48. No
     * other value is assigned here.
     */
    public int             attackType;
    public boolean         attacking;
    public boolean         dirty;
    /**
     * Shared by every instance because it is static. It holds the amount still to be moved into
     * stats[2], and update() moves at most 5 of it per tick.
     */
    private static int     momentum;
    /**
     * Sign of momentum (-1, 0 or 1), recomputed by addMomentum. update() uses it as the direction
     * of each step.
     */
    private static int     momentumDir;
    /**
     * Static counter that update() drains into stats[4] 25 at a time. Entering phase 50 adds
     * whatever is left to stats[4] in one go and zeroes it.
     */
    public static int      shakeTimer;
    /**
     * Rate sign for the charge gauge stats[6]: each update adds speedMode * 10 and clamps the
     * result to 0..120. It is 1 while a charge is held and -1 after release or in the intro.
     */
    private int            speedMode;
    /**
     * Counts the drawSprites calls spent showing the full-charge glow. It is reset to 0 when a
     * charge starts and selects the looping glow frame.
     */
    private int            idleFrames;
    /**
     * Upper caps for stats, matched by index, with 9 entries. For example stats[2] is clamped to
     * LIMITS[2] = 100 and stats[6] to LIMITS[6] = 120.
     */
    public static final int[] LIMITS;
    public static final int[] DEFAULTS;
    /**
     * Per-stat reset marks. reset() restores a stat to DEFAULTS only where the mark is not -1, so
     * with the values set below only indexes 5 to 8 are reset and 0 to 4 carry over.
     */
    private static byte[]  flags;
    /**
     * DEFAULTS is filled in by the static initializer, which has already run by the time
     * any instance exists, so the length is always 9.
     */
    public int[]           stats             = new int[Game.DEFAULTS.length];
    /**
     * Copy of animTick taken during phase 0. drawSprites uses it to pick the introRects frame once
     * it reaches 3.
     */
    private int            animIndex2;
    /**
     * Movement direction in steps of 45 degrees (angle = 45 * direction2), or -1 for no movement.
     * The key handlers set it, and updateMovement and the sway logic read it.
     */
    public int             direction2;
    /**
     * Set by updateMovement: 2 for directions 7, 0 and 1, 1 for 5, 4 and 3, and 0 otherwise or
     * while jumping or at level 1. Posture 2 right-aligns the frame and draws it flipped.
     */
    private int            posture;
    /**
     * Signed count of trailing copies drawn beside the player during a fired charge, clamped to
     * -5..5. Its sign picks the side and the flip.
     */
    private int            swayOffset;
    /**
     * Set by startAttack to 1 when the jump starts at level 0 and to -1 when it starts at level 1.
     * It picks the jump tables and the level the jump lands at.
     */
    private int            facing;
    /**
     * Index of the jump overlay frame for the current animTick, or -1 for none. drawSprites draws
     * it only while jumping.
     */
    private int            frameIndex;
    public boolean         jumping;
    /**
     * True once the drawIntro band effect has begun for the current jump. From then on jumpTimer
     * counts calls instead of waiting for animTick.
     */
    public boolean         landed;
    public int             jumpTimer;
    /**
     * Either 0 or 1. It selects the hitbox size, the animation tables and the shot patterns, and a
     * jump switches it.
     */
    public int             level;
    /**
     * 0 or 1, set through setMode, which also swaps the shared activeFrames table. Nearly every
     * branch in update and drawSprites splits on it.
     */
    public int             mode;
    public static int      variant;
    /**
     * Last action accepted by update(). It starts at -1 so that the first accepted action always
     * counts as a change.
     */
    private int            lastAction;
    /**
     * Ticks since the last accepted action change, raised once per update. Shots fire on even
     * ticks, and animTick advances on even ticks outside phases 0 and 50.
     */
    private int            tick;
    /**
     * Requested action. update() accepts it only if it is 1, 11, 12 or 100, and the action 1 shot
     * patterns run only while lastAction and nextAction are both 1.
     */
    private int            nextAction;
    /**
     * [0] = 35 is the age at which a beam record ends, and the value the beam frame counts back
     * from. [1] = 52 sets when the mode 1 charge ends, at frameCounter 5 + 52.
     */
    private static byte[]  phaseLimits;
    /**
     * Per-sprite-type amounts, indexed by record type 0..7, that checkCollisions passes negated to
     * monster.adjustTimer. It is null until setMode(0) or setMode(1) runs, so setMode must be
     * called before checkCollisions.
     */
    private static byte[]  activeFrames;
    private static byte[]  normalFrames;
    private static byte[]  altFrames;
    /**
     * Vector of int[7] records {x, y, type, id, speed, angle, age}. It is only created by
     * resetSprites, so reset() must run before update, drawSprites or checkCollisions touch it.
     */
    private Vector         sprites;
    /**
     * Per-instance permutation of 0..4 that picks the order of the five follower sprite ids at
     * level 1. update() swaps pairs in it in place.
     */
    private final byte[]   shuffleOrder;
    private static final byte[][] spriteIds;
    private static final byte[][] frameTable;
    /**
     * Row 0 holds x offsets from the cell centre, row 1 y offsets, and row 2 the mode 1 charge y
     * offsets used by drawEffects case 11.
     */
    private final byte[][] offsetTable;
    private static final byte[] spawnOffset;
    /**
     * Groups of 5 bytes, one group per ring id 0..7: [0] is the ringRects index, [1] and [2] are x
     * and y offsets, and [4] is the flip value passed when drawing. There are 40 entries, so 8
     * groups.
     */
    private final byte[]   pathTable;
    private static byte    scale;
    /**
     * {2, 80, 238, 160} after static init. [0] and [2] clamp posX, and [1] and [3] are the x
     * limits beyond which movement scrolls the camera instead.
     */
    private static int[]   screenBounds;
    /**
     * Jump overlay frame per animTick. The jump ends when animTick reaches its length, so a jump's
     * length is set by this table.
     */
    private byte[]         sequence;
    private static byte[]  burstOffsets;
    /**
     * Number of (dx, dy) pairs in burstOffsets, 14 / 2 = 7. It is both the length of the mode 1
     * burst intro and the delay before its rings start.
     */
    private static int     burstLength;
    /**
     * Mode 1 sprite offsets: row level * 2 gives x and row level * 2 + 1 gives y, indexed by
     * frameNo 0..2.
     */
    private byte[][]       lookupTable;

    public Game(final GameEngine game) {
        this.sequence = null;
        this.shuffleOrder = new byte[] { 3, 0, 2, 4, 1 };
        this.offsetTable = new byte[][] { { 5, 8, 12 }, { -15, -20 }, { -5, -20, -16 } };
        this.pathTable = new byte[] { 2, 5, -5, 8, 1, 4, 1, -8, 7, 1, 1, 3, -11, 2, 2, 4, 8, -8, 0, 0, 2, 9, -6, 4, 0, 3, 7, -4, 0, 0, 1, 3, -7, 2, 0, 3, 0, 0, 7, 1 };
        this.lookupTable = new byte[][] { { 0, 1, -2 }, { 0, -1, -1 }, { 0, -2, -1 }, { 0, 1, -2 } };
        Game.game = game;
        // depth is passed to every GameRenderer queue call made by this entity.
        this.depth = 185;
        this.lastAction = -1;
        // state -1 matches no phase, so the first update() runs the entry code for whatever
        // nextState holds.
        this.state = -1;
    }
    
	/**
	 * The frame table is static, so switching the mode of one instance changes the damage table
	 * for all of them. Any n other than 0 or 1 stores mode but leaves activeFrames unchanged.
	 */
	public final void setMode(final int n) {
        this.mode = n;
        switch (n) {
            case 0: {
                Game.activeFrames = Game.normalFrames;
                break;
            }
            case 1: {
                Game.activeFrames = Game.altFrames;
                break;
            }
        }
    }
    
	public final void setStage(final int lane) {
    	// A request for lane 0 is ignored while another lane is active, and so is a repeat of the
    	// current lane. A request for -1 always passes this test once a lane is set.
    	if((lane == 0 && this.lane != -1) || this.lane == lane){
    	    return;
    	}
    	
        // Requests that arrive before 5 ticks have passed since the last change are dropped, not
        // queued. For example, update() asks to clear lane 0 at tick 4, which is dropped, and the
        // request at tick 5 succeeds.
        if (this.stateTimer >= 5) {
            this.lane = lane;
            this.stateTimer = 0;
        }
    }
    
	public final void addAmmo(final int n) {
        // There is only an upper cap, so a negative n can take stats[4] below zero.
        this.stats[4] += n;
        this.stats[4] = Math.min(this.stats[4], Game.LIMITS[4]);
    }
    
	/**
	 * Adds n * n2 to the shared momentum and recomputes its sign. addMomentum(0, 0) only refreshes
	 * momentumDir. Example: from 0, addMomentum(10, -1) gives momentum -10, direction -1 and a
	 * request for lane 2, and update() then takes 5 from stats[2] on each of the next two ticks.
	 */
	public final void addMomentum(final int n, final int n2) {
        if ((Game.momentum += n * n2) == 0) {
            Game.momentumDir = 0;
        }
        else if (Game.momentum < 0) {
            Game.momentumDir = -1;
        }
        else if (Game.momentum > 0) {
            Game.momentumDir = 1;
        }
        // Any net negative momentum also asks for lane 2, subject to setStage's 5-tick rule.
        if (Game.momentum < 0) {
            this.setStage(2);
        }
    }
    
	public final void setPhase(final int phase) {
        // Only records the request; update() runs the phase entry code on its next call.
        this.nextState = phase;
    }
    
	public final void reset(final int posX, final int posY, final int phase, final int n) {
        this.nextState = phase;
        // For phase 0 the position is left alone because phase 0 entry places the player itself.
        if (phase != 0) {
            this.posX = posX;
            this.posY = posY;
            this.direction2 = -1;
            this.level = 0;
        }
        this.nextAction = 1;
        this.resetSprites();
        // Recomputes momentumDir from whatever momentum is left. It does not clear momentum.
        this.addMomentum(0, 0);
        this.speedMode = 0;
        // Only stats whose flags entry is not -1 go back to DEFAULTS, which is indexes 5 to 8 with
        // the table set below.
        for (int i = 0; i < this.stats.length; ++i) {
            if (Game.flags[i] != -1) {
                this.stats[i] = Game.DEFAULTS[i];
            }
        }
        this.dirty = false;
    }
    
    /**
     * Replaces the list with a fresh one holding a single type 3 record. getHitBoxes maps that
     * record to the player's cell, so it serves as the body hitbox, and drawSprites does not draw
     * it.
     */
    private void resetSprites() {
        this.sprites = null;
        this.sprites = new Vector();
        this.addSprite(-1, -1, (byte)3, -1, -1, -1);
    }
    
	public final void setAction(final int nextAction) {
        this.nextAction = nextAction;
    }
    
    /**
     * Spawns mode 1 sprites. Action 1 takes the regular shot path, called from update with n2 =
     * -1. Action 11 takes the charge effect path, called with n2 = frameCounter - 9. Positions are
     * measured from the centre of the cell, and angle 270 is the one every shot here travels
     * along.
     */
    private void drawEffects(final int n, final int n2) {
        final int centerX = this.cellX + this.cellWidth / 2;
        final int centerY = this.cellY + this.cellHeight / 2;
        switch (n) {
            case 1: {
                // As in mode 0, shots only spawn on even ticks and only while the action is still
                // 1.
                if (n != this.nextAction || this.tick % 2 != 0) {
                    break;
                }
                switch (this.level) {
                    case 0: {
                        // stats[0] runs from 0 to LIMITS[0] = 11, so stats[0] / 3 picks case 0 to
                        // 3. For example, stats[0] = 7 selects case 2.
                        switch (this.stats[0] / 3) {
                            case 0: {
                                // Each pair mirrors about the centre: the first uses -1 times the
                                // x offset and the second +1. The side shots also tilt 30 degrees
                                // either side of 270.
                                for (int i = 0; i < 2; ++i) {
                                    this.addSprite(centerX + ((i == 0) ? -1 : 1) * this.offsetTable[0][0], centerY + this.offsetTable[1][0], (byte)0, Game.frameTable[0][0], 19, 270);
                                }
                                for (int j = 0; j < 2; ++j) {
                                    this.addSprite(centerX + ((j == 0) ? -1 : 1) * this.offsetTable[0][1], centerY + this.offsetTable[1][0], (byte)0, Game.frameTable[0][j + 1], 19, 270 + ((j == 0) ? -1 : 1) * 30);
                                }
                                break;
                            }
                            case 1: {
                                this.addSprite(centerX, centerY + this.offsetTable[1][1], (byte)0, Game.frameTable[1][1], 24, 270);
                                for (int k = 0; k < 2; ++k) {
                                    this.addSprite(centerX + ((k == 0) ? -1 : 1) * this.offsetTable[0][2], centerY + this.offsetTable[1][0], (byte)0, Game.frameTable[0][k + 1], 19, 270 + ((k == 0) ? -1 : 1) * 30);
                                }
                                break;
                            }
                            case 2: {
                                this.addSprite(centerX, centerY + this.offsetTable[1][1], (byte)0, Game.frameTable[1][1], 24, 270);
                                for (int l = 0; l < 2; ++l) {
                                    // Random id 0..2 for a type 1 record, taken from the engine's
                                    // shared random source.
                                    this.addSprite(centerX + ((l == 0) ? -1 : 1) * this.offsetTable[0][2], centerY + this.offsetTable[1][0], (byte)1, Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 3, 19, 270 + ((l == 0) ? -1 : 1) * 10);
                                }
                                break;
                            }
                            case 3: {
                                this.addSprite(centerX, centerY + this.offsetTable[1][1], (byte)0, Game.frameTable[1][1], 24, 270);
                                for (int n5 = 0; n5 < 2; ++n5) {
                                    this.addSprite(centerX + ((n5 == 0) ? -1 : 1) * this.offsetTable[0][1], centerY + this.offsetTable[1][0], (byte)0, Game.frameTable[2][n5 << 1], 19, 270 + ((n5 == 0) ? -1 : 1) * 30);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        final int n6 = centerX + 3;
                        // n7 cycles 0, 1, 2, changing every 2 ticks, so level 1 shots rotate
                        // through frameTable rows 1 to 3.
                        final int n7 = this.tick / 2 % 3;
                        this.addSprite(n6, centerY + this.offsetTable[1][1], (byte)0, Game.frameTable[n7 + 1][1], 24, 270);
                        for (int n8 = 0; n8 < 2; ++n8) {
                            this.addSprite(n6 + ((n8 == 0) ? -1 : 1) * this.offsetTable[0][1], centerY + this.offsetTable[1][0], (byte)0, Game.frameTable[n7 + 1][0 + n8 * 2], 19, 270 + ((n8 == 0) ? -1 : 1) * 30);
                        }
                        // Every 8 ticks (tick / 2 % 4 == 0) two extra type 1 sprites are added.
                        if (this.tick / 2 % 4 == 0) {
                            for (int n9 = 0; n9 < 2; ++n9) {
                                this.addSprite(n6 + ((n9 == 0) ? -1 : 1) * this.offsetTable[0][2], centerY + this.offsetTable[1][0], (byte)1, Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 3, 19, 270 + ((n9 == 0) ? -1 : 1) * 10);
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                // Only even n2 spawn. The call from update passes -1, and since -1 % 2 is -1 in
                // Java, that call never spawns anything here.
                if (n2 % 2 != 0) {
                    break;
                }
                final int n10 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                // Two type 0 sprites 22 pixels either side of centre, with a random vertical
                // jitter of 0..2.
                for (int n11 = 0; n11 < 2; ++n11) {
                    this.addSprite(centerX + ((n11 == 0) ? -1 : 1) * 22, centerY + this.offsetTable[2][0] + n10 % 3, (byte)0, Game.frameTable[7][0], 24, 270);
                }
                // Every 6th step, two clusters of three type 1 sprites go 40 pixels left and
                // right. Each cluster shares one random id, and the first sprite of each cluster
                // sits 10 pixels higher than the other two.
                if (n2 % 6 == 0) {
                    final byte[] array = { 5, 0, 10 };
                    for (int n12 = 0; n12 < 2; ++n12) {
                        final int n13 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                        for (int n14 = 0; n14 < 3; ++n14) {
                            this.addSprite(centerX + ((n12 == 0) ? -1 : 1) * 40 + array[n14], centerY + this.offsetTable[2][1] + ((n14 == 0) ? 0 : 10), (byte)1, n13 % 3, 15, 270);
                        }
                    }
                }
                // Every 10th step a type 7 record is added with id -1. Its frame comes from its
                // age in getHitBoxes.
                if (n2 % 10 != 0) {
                    break;
                }
                this.addSprite(centerX, centerY + this.offsetTable[2][2], (byte)7, -1, 15, 270);
				break;
            }
        }
    }
    
    // Sprite record: x, y, type, id, speed, angle, age
    private void addSprite(final int x, final int y, final byte type, int n3, final int spriteSpeed, final int angle) {
        // The record keeps the caller's id because it is built before n3 is reused as the
        // insertion index.
        final int[] array = { x, y, type, n3, spriteSpeed, angle, 0 };
        // Records stay grouped by type. A new record goes in front of the first record of its
        // type. A type with no record yet goes to index 0 if it is type 1, or else just before the
        // final record. Type 0 ids from spriteIds[2][0] to [2][4] (13 to 17) skip the search and
        // go before the final record.
        if (type == 0 && n3 >= Game.spriteIds[2][0] && n3 <= Game.spriteIds[2][4]) {
            n3 = this.sprites.size() - 1;
        }
        else {
            boolean b3 = false;
            for (int i = 0; i < this.sprites.size(); ++i) {
                if (type == ((int[])this.sprites.elementAt(i))[2]) {
                    b3 = true;
                    n3 = i;
                    break;
                }
            }
            if (!b3) {
                if (type == 1) {
                    n3 = 0;
                }
                else {
                    n3 = ((this.sprites.size() == 0) ? 0 : (this.sprites.size() - 1));
                }
            }
        }
        this.sprites.insertElementAt(array, n3);
    }
    
    /**
     * Ages each record by one and moves it along its angle. Speed and angle are read before any
     * change, so the step uses this tick's values.
     */
    private void updateSprites() {
        for (int i = 0; i < this.sprites.size(); ++i) {
            final int[] array = (int[])this.sprites.elementAt(i);
            final int type = array[2];
            int spriteSpeed = array[4];
            final int age = array[6];
            final int angle = array[5];
            ++array[6];
            switch (type) {
                case 0: {
                    // A type 0 record whose x was spawned negative has that x negated on its
                    // second update (age 1).
                    if (age == 1 && array[0] < 0) {
                        array[0] = -array[0];
                        break;
                    }
                    break;
                }
                case 7: {
                    // Type 7 records hold still for their first 7 updates (ages 0 to 6).
                    if (age <= 6) {
                        spriteSpeed = 0;
                        break;
                    }
                    break;
                }
            }
            // In mode 0 the speed change is applied only to this tick's step and is not stored: 33
            // slower on screen 22, 8 faster elsewhere.
            if (this.mode == 0) {
                if (MainCanvas.currentScreen == 22) {
                    spriteSpeed -= 33;
                }
                else {
                    spriteSpeed += 8;
                }
            }
            // The >> 16 treats cos and sin as values scaled by 65536, so the step is roughly speed
            // * cos(angle) / 65536, truncated. For example, with speed 25 and a sin of -65536, y
            // changes by -2500 / 100 = -25.
            array[0] += (spriteSpeed * 100 * GameRenderer.cos(angle) >> 16) / 100;
            array[1] += (spriteSpeed * 100 * GameRenderer.sin(angle) >> 16) / 100;
            if (MainCanvas.currentScreen == 22) {
                // On screen 22, records above screenOffset are removed. The i-- keeps the loop
                // from skipping the record that slides into this slot.
                if (array[1] < MainCanvas.screenOffset) {
                    this.sprites.removeElementAt(i--);
                }
            }
        }
    }
    
    /**
     * Returns one box {x, y, width, height, frame} for a record, or null for types and modes with
     * no case. For type 3 it returns the player's cell as a four-entry box with no frame. For most
     * types y is the bottom edge, and checkCollisions subtracts the height.
     */
    private int[][] getHitBoxes(final int[] array) {
        switch (array[2]) {
            case 3: {
                return new int[][] { { this.cellX, this.cellY, this.cellWidth, this.cellHeight } };
            }
            default: {
                switch (this.mode) {
                    case 0: {
                        final int n = array[2];
                        final int n2 = array[3];
                        final int n3 = array[4];
                        final int n4 = array[6];
                        final int n5 = array[0];
                        final int n6 = array[1];
                        int n7 = 0;
                        int n8 = 0;
                        switch (n) {
                            case 0: {
                                // On its first frame (age 0), a record with id spriteIds[2][5]
                                // (18) uses id spriteIds[2][6] (21) instead.
                                if (n4 == 0 && n2 == Game.spriteIds[2][5]) {
                                    n8 = Game.spriteIds[2][6];
                                }
                                else {
                                    n8 = n2;
                                }
                                final byte b = SpriteData.shotRects[n8][2];
                                final byte b2 = SpriteData.shotRects[n8][3];
                                // A speed of 1000000 marks a sprite that follows the player
                                // instead of moving on its own. Its position is rebuilt each call
                                // from posX/posY plus a random jitter, and its own x, y
                                // stay unused.
                                if (n3 == 1000000) {
                                    n7 = this.posX + 7 + 3 + MapScreen.cameraX;
                                    final int n9 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                                    final int n10;
                                    // Follower ids 13 to 17 spread sideways by -12 to 11 pixels,
                                    // switching side with the parity of age, and rise 11 pixels
                                    // per age step. For example, at age 3 the y is posY - 33 minus
                                    // a random 0 to 4.
                                    if (n8 >= Game.spriteIds[2][0] && n8 <= Game.spriteIds[2][4]) {
                                        n7 += ((n4 % 2 == 0) ? -1 : 1) * (-12 + n9 % 24);
                                        n10 = this.posY - n4 * 22 / 2 - n9 % 5;
                                    }
                                    else {
                                        // animTick / 12 % 2 alternates every 12 animTick steps between two
                                        // ids in spriteIds[1], chosen by n8 + 0 or n8 + 2.
                                        n8 = Game.spriteIds[1][n8 + (this.animTick / 12 % 2 << 1)];
                                        // Other follower ids rise 23 / 2 pixels per age step; at
                                        // age 3 that is 69 / 2 = 34 pixels.
                                        n10 = this.posY - n4 * 23 / 2;
                                    }
                                    return new int[][] { { n7 - b / 2, n10 + MapScreen.cameraY, b, b2, n8 } };
                                }
                                // A moving shot is centred on its own x by half the rect width.
                                return new int[][] { { n5 - b / 2, n6, b, b2, n8 } };
                            }
                            case 1: {
                                // On their first frame, type 1 records are raised by id * 7 and
                                // use frame 6 + (2 - id), so ids 0, 1 and 2 show frames 8, 7 and
                                // 6. After that they are raised by id * 13 and pick frame 3 to 5
                                // from id and rng / 100.
                                if (n4 == 0) {
                                    n7 = n6 - n2 * 7;
                                    n8 = 6 + (2 - n2);
                                }
                                else {
                                    n7 = n6 - n2 * 13;
                                    n8 = 3 + (n2 + this.rng / 100) % 3;
                                }
                                final byte b3 = SpriteData.shotRects[n8][2];
                                final byte b4 = SpriteData.shotRects[n8][3];
                                return new int[][] { { n5 - b3 / 2, n7, b3, b4, n8 } };
                            }
                            case 4: {
                                // The beam frame opens on 0 then 1, flickers between 2 and 3 with
                                // tickCount parity, and closes with 35 - age: 1 at age 34 and 0 at
                                // age 35.
                                if (n4 < 2) {
                                    n8 = n4;
                                }
                                else if (n4 >= Game.phaseLimits[0] - 1) {
                                    n8 = Game.phaseLimits[0] - n4;
                                }
                                else {
                                    n8 = 2 + GameEngine.tickCount % 2;
                                }
                                // The beam box is anchored to the player plus spawnOffset and not
                                // to the record's own x and y, so it follows the player. It is a
                                // fixed 320 pixels tall and as wide as the chosen beamRects frame.
                                final short n11 = SpriteData.beamRects[SpriteData.beamSequence[n8 + 4]][2];
                                final int n12 = this.posX + Game.spawnOffset[0] + MapScreen.cameraX;
                                final int n13 = this.posY + Game.spawnOffset[1] + MapScreen.cameraY;
                                return new int[][] { { n12 - n11 / 2, n13, n11, 320, n8 } };
                            }
                        }
                        break;
                    }
                    case 1: {
                        final int n = array[2];
                        int n2 = array[3];
                        final int n3 = array[6];
                        final int n4 = array[0];
                        final int n5 = array[1];
                        switch (n) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                // In mode 1, type 1 records cycle through frameTable[4] (ids 12,
                                // 13, 14) by age % 3.
                                n2 = Game.frameTable[4][n3 % 3];
                                break;
                            }
                            case 2: {
                                // Ring records use their id as the pathTable group: rect index,
                                // then x and y offsets. The returned y is moved up by the rect
                                // height.
                                final byte b = this.pathTable[n2 * 5];
                                final int n6 = n4 + this.pathTable[n2 * 5 + 1];
                                final int n7 = n5 + this.pathTable[n2 * 5 + 2];
                                final short n8 = SpriteData.ringRects[b][2];
                                final short n9 = SpriteData.ringRects[b][3];
                                return new int[][] { { n6, n7 - n9, n8, n9, b } };
                            }
                            case 7: {
                                // Type 7 shows frameTable[8][0] for ages 0 to 2, [8][1] for ages 3
                                // to 5 and [8][2] from age 6 on.
                                byte b = Game.frameTable[8][2];
                                if (n3 < 6) {
                                    b = Game.frameTable[8][n3 / 3];
                                }
                                final byte b2 = SpriteData.altShotRects[b][2];
                                final byte b3 = SpriteData.altShotRects[b][3];
                                return new int[][] { { n4 - b2 / 2, n5 - b3, b2, b3, b } };
                            }
                            default: {
                                return null;
                            }
                        }
                        final byte b = SpriteData.altShotRects[n2][2];
                        final byte b2 = SpriteData.altShotRects[n2][3];
                        return new int[][] { { n4 - b / 2, n5, b, b2, n2 } };
                    }
                }
                break;
            }
        }
        return null;
    }
    
    /**
     * Tests each sprite record against the box (n, n2, n3, n4) and applies hits to monster, using
     * timer slot n5. It returns true if any record hit. Records consumed by a hit are removed
     * during the loop.
     */
    public final boolean checkCollisions(int n, int n2, int n3, int n4, final Monster monster, final int n5) {
        boolean b = false;
        final int type = monster.type;
        for (int i = 0; i < this.sprites.size(); ++i) {
            final int[] array = (int[])this.sprites.elementAt(i);
            final int n7 = array[2];
            // Type 6 particles never collide.
            if (n7 == 6) {
                continue;
            }
            switch (n7) {
                case 3: {
                    // Body contact is skipped while jumping, at level 1 or while GameEngine.inGame
                    // is set. For monster type 101 the target box grows by 16 pixels on every side
                    // instead. The parameters are changed in place, so the larger box also applies
                    // to the records after this one.
                    if (this.jumping || this.level == 1 || GameEngine.inGame) {
                        continue;
                    }
                    if (type == 101) {
                        n -= 16;
                        n2 -= 16;
                        n3 += 32;
                        n4 += 32;
                        break;
                    }
                    if (monster.mirrored) {
                        continue;
                    }
                    break;
                }
            }
            final int[][] hitBoxes = this.getHitBoxes(array);
            int[][] array2 = null;
            switch (n7) {
                case 3: {
                    array2 = new int[][] { { hitBoxes[0][0], hitBoxes[0][1], hitBoxes[0][2], hitBoxes[0][3], n7 } };
                    break;
                }
                default: {
                    // Boxes other than the body have their y shifted up by their height, because
                    // getHitBoxes returns the bottom edge for those types.
                    array2 = new int[][] { { hitBoxes[0][0], hitBoxes[0][1] - hitBoxes[0][3], hitBoxes[0][2], hitBoxes[0][3], n7 } };
                    break;
                }
            }
            final int[][] array3 = array2;
            for (int j = 0; j < array3.length; ++j) {
                final int n10 = array3[j][0];
                final int n11 = array3[j][1];
                final int n12 = array3[j][2];
                final int n13 = array3[j][3];
                // Only boxes that overlap the 240-pixel-wide view starting at cameraX are tested.
                if (n10 + n12 >= MapScreen.cameraX && n10 <= MapScreen.cameraX + 240) {
                    // Boxes wholly above cameraY are skipped before the rectangle test.
                    if (n11 + n13 >= MapScreen.cameraY && GameRenderer.intersects(n10, n11, n12, n13, n, n2, n3, n4)) {
                        // Body contact gives a value only before the level has started. Other
                        // types use activeFrames[type], plus 5 at level 1 and a fixed 10 for beams
                        // once the level has started. For example, a mode 0 type 0 shot at level 1
                        // passes -(12 + 5) = -17.
                        if (n7 != 3 || !GameEngine.levelStarted) {
                            int n14 = Game.activeFrames[n7];
                            if (this.level == 1) {
                                n14 += 5;
                            }
                            if (GameEngine.levelStarted && n7 == 4) {
                                n14 = 10;
                            }
                            monster.adjustTimer(n5, -n14);
                        }
                        if (monster.timers[n5] != 0) {
                            Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                        }
                        switch (n7) {
                            case 4: {
                                break;
                            }
                            case 5: {
                                break;
                            }
                            case 3: {
                                // A body hit outside phases 0 and 50, while not already active and
                                // not jumping, starts the active state, which drawSprites shows
                                // for 10 frames. It also queues momentum that drains stats[2] by
                                // 10, or by 2 after the level starts, and requests lane 2.
                                if (this.state != 50 && this.nextState != 50 && this.state != 0 && this.nextState != 0 && !this.active && !this.jumping) {
                                    this.active = true;
                                    this.frame = 0;
                                    int n19 = 10;
                                    if (GameEngine.levelStarted) {
                                        n19 = 2;
                                    }
                                    this.addMomentum(n19, -1);
                                    break;
                                }
                                break;
                            }
                            default: {
                                // Every type other than 3, 4 and 5 is used up by a hit. Beams (4)
                                // and type 5 records stay in place and can keep hitting.
                                this.sprites.removeElementAt(i--);
                                break;
                            }
                        }
                        b = true;
                        // The monster's speed and direction fields receive the centre x and y of
                        // the last box that hit.
                        monster.speed = n10 + n12 / 2;
                        monster.direction = n11 + n13 / 2;
                    }
                }
            }
        }
        return b;
    }
    
    public final void update() {
        // rng takes a value in 0..999 once per tick. The lane roll and the type 1 frame choice in
        // getHitBoxes both read it.
        this.rng = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
        // The entry actions for a phase run once, on the tick when nextState first differs from
        // state. state then holds the phase currently in effect.
        if (this.nextState != this.state) {
            this.state = this.nextState;
            switch (this.state) {
                case 0: {
                    // Phase 0 entry clears any lane and puts the player at (108, 240) at level 0
                    // with no attack, jump or momentum.
                    this.setStage(-1);
                    this.animTick = 0;
                    this.posX = 108;
                    this.posY = 240;
                    this.level = 0;
                    this.attacking = false;
                    this.jumping = false;
                    Game.momentum = 0;
                    this.speedMode = 0;
                    // stats[2] is refilled to 100 only while stats[3] is non-zero, and stats[1] is
                    // raised to at least DEFAULTS[1] = 2.
                    if (this.stats[3] != 0) {
                        this.stats[2] = Game.LIMITS[2];
                    }
                    this.stats[1] = Math.max(this.stats[1], Game.DEFAULTS[1]);
                    // speedMode ends as -1, so stats[6] keeps draining toward 0 after the intro.
                    this.speedMode = -1;
                    this.stats[6] = Game.DEFAULTS[6];
                    break;
                }
                case 50: {
                    // Phase 50 entry takes one from stats[3], but not below 0, returns to action 1
                    // with a fresh sprite list, and moves the rest of shakeTimer into stats[4] at
                    // once.
                    this.setStage(2);
                    this.animTick = 0;
                    this.stats[3] = Math.max(0, this.stats[3] - 1);
                    this.nextAction = 1;
                    this.resetSprites();
                    this.dirty = false;
                    this.addAmmo(Game.shakeTimer);
                    Game.shakeTimer = 0;
                    Game.momentum = 0;
                    break;
                }
            }
        }
        if (this.nextAction != this.lastAction) {
            boolean b = false;
            switch (this.nextAction) {
                case 1: {
                    // Accepting action 1 also clears the sprite list back to the single body
                    // record.
                    b = true;
                    this.resetSprites();
                    break;
                }
                case 11: {
                    b = true;
                    break;
                }
                case 12: {
                    b = true;
                    break;
                }
                case 100: {
                    b = true;
                    break;
                }
            }
            // Only actions 1, 11, 12 and 100 are accepted. Any other value leaves lastAction, animTick
            // and tick unchanged.
            if (b) {
                this.lastAction = this.nextAction;
                this.animTick = 0;
                this.tick = 0;
            }
        }
        ++this.tick;
        // Each tick adds a flat 25 to stats[4] while shakeTimer is above 0 and lowers the timer by
        // 25, floored at 0. For example, a shakeTimer of 60 lasts three ticks and adds 75.
        if (Game.shakeTimer > 0) {
            this.addAmmo(25);
            Game.shakeTimer = Math.max(Game.shakeTimer - 25, 0);
        }
        if (Game.momentum != 0) {
            // The step is min(|momentum|, 5). For example, from momentum -12 with direction -1,
            // the steps are 5, 5 and 2, and stats[2] drops by 12 over three ticks, clamped to
            // 0..100. When momentum reaches 0, addMomentum(0, 0) resets the direction to 0.
            final int n = (Math.abs(Game.momentum) < 5) ? Math.abs(Game.momentum) : 5;
            Game.momentum -= Game.momentumDir * n;
            final int n2 = this.stats[2] + Game.momentumDir * n;
            this.stats[2] = Math.max(0, n2);
            this.stats[2] = Math.min(Game.LIMITS[2], this.stats[2]);
            switch (Game.momentumDir) {
                case -1:
                case 1: {
                    if (Game.momentum == 0) {
                        this.addMomentum(0, 0);
                        break;
                    }
                    break;
                }
            }
        }
        // At level 1, when not jumping or attacking, stats[5] drops by one every 4th engine tick,
        // and reaching exactly 0 starts a jump through startAttack.
        if (!this.jumping && !this.attacking && this.level == 1 && GameEngine.tickCount % 4 == 0) {
            --this.stats[5];
            if (this.stats[5] == 0) {
                this.startAttack();
            }
        }
        if (this.lane != -1) {
            // Lane 0 expires after 4 ticks and other lanes after 8. setStage may delay the clear
            // until its own 5-tick rule allows it.
            if (this.lane == 0 && this.stateTimer >= 4 || this.stateTimer >= 8) {
                this.setStage(-1);
            }
        }
        else if (this.rng >= 950) {
            this.setStage(0);
        }
        ++this.stateTimer;
        // speedMode * 20 / 2 is a change of 10 per tick. With speedMode 1 the gauge fills from 0
        // to LIMITS[6] = 120 in 12 ticks.
        this.stats[6] += this.speedMode * 20 / 2;
        this.stats[6] = Math.min(Game.LIMITS[6], this.stats[6]);
        this.stats[6] = Math.max(0, this.stats[6]);
        switch (this.state) {
            case 2: {
                // During a fired charge past frame 5, holding direction 4 grows the sway toward +5
                // and direction 0 grows it toward -5. Any other direction decays it by one per
                // tick toward 0.
                if (!this.attacking || this.frameCounter <= 5) {
                    break;
                }
                if (this.direction2 == 4) {
                    ++this.swayOffset;
                }
                else if (this.direction2 == 0) {
                    --this.swayOffset;
                }
                else if (this.swayOffset != 0) {
                    this.swayOffset += ((this.swayOffset < 0) ? 1 : -1);
                }
                this.swayOffset = ((this.swayOffset < 0) ? -1 : 1) * Math.min(Math.abs(this.swayOffset), 5);
                break;
            }
        }
        switch (this.mode) {
            case 0: {
                switch (this.state) {
                    case 0: {
                        this.frameNo = -1;
                        // A -1 entry means no body frame, so the player is hidden for the first 11
                        // intro ticks and drawSprites shows introRects from animIndex2 3 onward.
                        this.spriteData = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, 0, -1, 0 };
                        this.frameNo = this.spriteData[this.animTick];
                        this.xShifts = new byte[] { 0, 0, 0, 0, 7, 8, 14, 26, 22, 18, 14, 16, 16, 16, 16, 16 };
                        this.yShifts = new byte[] { 0, 0, 0, 0, 5, 3, -6, -4, -3, -2, -1, -3, -3, -3, -3, -3 };
                        this.spriteX = this.posX - 16 + this.xShifts[this.animTick];
                        this.spriteY = this.posY + 5 + this.yShifts[this.animTick];
                        // The intro uses 16 frames. After the last one (animTick 15) control passes to
                        // phase 2. xShifts and yShifts are indexed by animTick, so they must stay
                        // the same length as spriteData.
                        if (this.animTick >= this.spriteData.length - 1) {
                            this.direction2 = -1;
                            this.nextState = 2;
                        }
                        this.animIndex2 = this.animTick;
                        break;
                    }
                    case 2: {
                        this.updateMovement();
                        // Rows level * 2 and level * 2 + 1 give the x and y offsets per frameNo.
                        // The level 0 rows have 7 entries: 0 to 2 for walk frames and 3 to 6 for
                        // attack frames 8 to 11. The level 1 rows have 3 entries, and attack
                        // frames are only chosen at level 0.
                        final byte[][] array = { { 0, 0, -1, -3, -3, -3, -3 }, { 0, 1, 2, 0, 2, 4, 2 }, { -13, -17, -18 }, { 5, 7, 6 } };
                        switch (this.level) {
                            case 0: {
                                if (this.attacking && this.attackFrame != -1) {
                                    // While a fired charge or a burst runs at level 0, frames 8 to
                                    // 11 replace the walk cycle.
                                    this.spriteData = new byte[] { 8, 9, 10, 11 };
                                    break;
                                }
                                switch (this.posture) {
                                    case 0: {
                                        this.spriteData = new byte[] { 0, 1, 2, 1 };
                                        break;
                                    }
                                    default: {
                                        this.spriteData = new byte[] { 4, 5 };
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                this.spriteData = new byte[] { 0, 1, 2 };
                                break;
                            }
                        }
                        // stepIndex wraps animTick into the chosen cycle. For example, animTick 5
                        // on the 4-frame walk gives frame index 1.
                        this.stepIndex = this.animTick % this.spriteData.length;
                        if (!this.jumping) {
                            this.frameNo = this.spriteData[this.stepIndex];
                        }
                        else {
                            // A jump switches level. facing -1 (started at level 1) holds level 1
                            // and lands at 0. facing 1 stays at 0 until animTick 6, then holds 1
                            // and lands there.
                            switch (this.facing) {
                                case -1: {
                                    this.sequence = new byte[] { 0, 1, 2, 3, -1, -1, -1, 7, -1, 7, 6, 5, 4, 4 };
                                    this.spriteData = new byte[] { 0, 1, 2, 0, 1, 2, 0, -1, 0, -1, 0, -1, -1, -1 };
                                    this.level = 1;
                                    break;
                                }
                                case 1: {
                                    this.sequence = new byte[] { 0, 1, 2, 3, -1, 4, 5, 6, 7, -1, 7, -1 };
                                    this.spriteData = new byte[] { 0, 1, 2, 1, 0, -1, -1, 0, -1, 0, -1, 0 };
                                    this.level = ((this.animTick <= 6) ? 0 : 1);
                                    break;
                                }
                            }
                            // sequence is indexed by animTick without a bound check. This holds
                            // because the jump ends once animTick reaches sequence.length (see the
                            // phase 2 check further on).
                            this.frameIndex = this.sequence[this.animTick];
                            // Past the end of spriteData the last entry is held, and -1 entries
                            // hide the body.
                            this.frameNo = this.spriteData[Math.min(this.animTick, this.spriteData.length - 1)];
                        }
                        if (this.frameNo != -1) {
                            if (this.frameNo >= 8 && this.frameNo <= 11) {
                                // Attack frames 8 to 11 map to offset columns 3 to 6.
                                this.spriteX = this.posX + array[this.level << 1][3 + this.frameNo - 8];
                                this.spriteY = this.posY + array[(this.level << 1) + 1][3 + this.frameNo - 8];
                            }
                            else {
                                switch (this.posture) {
                                    case 0: {
                                        this.spriteX = this.posX + array[this.level << 1][this.frameNo];
                                        this.spriteY = this.posY + array[(this.level << 1) + 1][this.frameNo];
                                        break;
                                    }
                                    case 1: {
                                        this.spriteX = this.posX;
                                        this.spriteY = this.posY;
                                        break;
                                    }
                                    case 2: {
                                        // Posture 2 right-aligns each frame to the width of the
                                        // cycle's first frame, minus 6 pixels, so frames of
                                        // different widths share a right edge. The width is left
                                        // in SpriteData.frameWidth.
                                        SpriteData.frameWidth = SpriteData.playerRects[this.frameNo][2];
                                        final short n4 = SpriteData.playerRects[this.spriteData[0]][2];
                                        this.spriteX = this.posX + (n4 - SpriteData.frameWidth) - 6;
                                        this.spriteY = this.posY;
                                        break;
                                    }
                                }
                            }
                        }
                        // A charge still held (attackFrame -1 with type 4) does not advance. Every
                        // other attack counts up one step per update.
                        if (!this.attacking || (this.attackFrame == -1 && this.attackType == 4)) {
                            break;
                        }
                        this.frameCounter = this.attackFrame;
                        ++this.attackFrame;
                        switch (this.attackType) {
                            case 4: {
                                // The charge spawns its beam record once, at frameCounter 5.
                                if (this.frameCounter != 5) {
                                    break;
                                }
                                this.addSprite(-1, -1, (byte)4, -1, -1, -1);
                                break;
                            }
                            case 5: {
                                // The burst ends at frameCounter 42 and clears every sprite
                                // record.
                                if (this.frameCounter != 42) {
                                    break;
                                }
                                this.attacking = false;
                                this.resetSprites();
                                break;
                            }
                        }
                        break;
                    }
                    case 50: {
                        // 12 frames that play one per tick, since animTick advances every tick in
                        // phase 50. The y shift grows to 126 pixels, and the phase ends when
                        // animTick reaches 12.
                        this.spriteData = new byte[] { 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 };
                        this.frameNo = this.spriteData[this.animTick];
                        this.xShifts = new byte[] { 0, 3, 6, -3, -11, -10, -1, 8, 17, 2, -15, -27 };
                        this.yShifts = new byte[] { 3, 18, 37, 46, 57, 67, 73, 84, 95, 106, 116, 126 };
                        this.spriteX = this.posX + this.xShifts[this.animTick];
                        this.spriteY = this.posY + this.yShifts[this.animTick];
                        break;
                    }
                }
                switch (this.level) {
                    case 0: {
                        // Level 0 hitbox: 12 by 18 pixels, centred at posX + 7, with its bottom at
                        // posY, then shifted by the camera. For example, posX 100 and cameraX 0
                        // give cellX = 100 + 7 - 6 = 101.
                        this.cellWidth = 12;
                        this.cellHeight = 18;
                        this.cellX = this.posX + 7 - this.cellWidth / 2 + MapScreen.cameraX;
                        this.cellY = this.posY - this.cellHeight + MapScreen.cameraY;
                        break;
                    }
                    case 1: {
                        // Level 1 hitbox: 15 by 24 pixels, one pixel higher.
                        this.cellWidth = 15;
                        this.cellHeight = 24;
                        this.cellX = this.posX + 7 - this.cellWidth / 2 + MapScreen.cameraX;
                        this.cellY = this.posY - this.cellHeight - 1 + MapScreen.cameraY;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.state) {
                    case 0: {
                        this.frameNo = -1;
                        // Same intro tables and timing as mode 0.
                        this.spriteData = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, 0, -1, 0 };
                        this.frameNo = this.spriteData[this.animTick];
                        this.xShifts = new byte[] { 0, 0, 0, 0, 7, 8, 14, 26, 22, 18, 14, 16, 16, 16, 16, 16 };
                        this.yShifts = new byte[] { 0, 0, 0, 0, 5, 3, -6, -4, -3, -2, -1, -3, -3, -3, -3, -3 };
                        this.spriteX = this.posX - 16 + this.xShifts[this.animTick];
                        this.spriteY = this.posY + 5 + this.yShifts[this.animTick];
                        if (this.animTick >= this.spriteData.length - 1) {
                            this.direction2 = -1;
                            this.nextState = 2;
                        }
                        this.animIndex2 = this.animTick;
                        break;
                    }
                    case 2: {
                        this.updateMovement();
                        switch (this.level) {
                            case 0: {
                                switch (this.posture) {
                                    case 0: {
                                        this.spriteData = new byte[] { 0, 1, 2 };
                                        break;
                                    }
                                    default: {
                                        this.spriteData = new byte[] { 4, 5 };
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                this.spriteData = new byte[] { 0, 1, 2 };
                                break;
                            }
                        }
                        // Mode 1 keeps the same wrap as mode 0, with 3-frame walk cycles.
                        this.stepIndex = this.animTick % this.spriteData.length;
                        if (!this.jumping) {
                            this.frameNo = this.spriteData[this.stepIndex];
                        }
                        else {
                            this.frameIndex = -1;
                            switch (this.facing) {
                                case -1: {
                                    // In mode 1 the jump's spriteData holds negative entries, and
                                    // drawSprites draws these as jump overlay frames. facing -1
                                    // stays at level 1 until animTick 6, and facing 1 stays at
                                    // level 0 until animTick 10.
                                    this.spriteData = new byte[] { 0, -5, 0, -5, -4, -3, -1, 0, -1, 0, 0, 0 };
                                    this.level = ((this.animTick > 6) ? 0 : 1);
                                    break;
                                }
                                case 1: {
                                    this.spriteData = new byte[] { 0, 0, 0, 0, 0, 0, 0, -1, 0, -1, -2, -3, -4, -5, 0, -5, 0 };
                                    this.level = ((this.animTick <= 10) ? 0 : 1);
                                    // An 11-entry sequence, so a facing 1 jump in mode 1 ends when
                                    // animTick reaches 11. Beyond its end, frameIndex stays -1.
                                    this.sequence = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
                                    if (this.animTick < this.sequence.length) {
                                        this.frameIndex = this.sequence[this.animTick];
                                        break;
                                    }
                                    break;
                                }
                            }
                            this.frameNo = this.spriteData[Math.min(this.animTick, this.spriteData.length - 1)];
                        }
                        if (this.frameNo >= 0) {
                            switch (this.posture) {
                                case 0: {
                                    this.spriteX = this.posX + this.lookupTable[this.level << 1][this.frameNo];
                                    this.spriteY = this.posY + this.lookupTable[(this.level << 1) + 1][this.frameNo];
                                    break;
                                }
                                case 1: {
                                    this.spriteX = this.posX;
                                    this.spriteY = this.posY;
                                    break;
                                }
                                case 2: {
                                    SpriteData.frameWidth = SpriteData.altPlayerRects[this.frameNo][2];
                                    final byte b5 = SpriteData.altPlayerRects[this.spriteData[0]][2];
                                    this.spriteX = this.posX + (b5 - SpriteData.frameWidth);
                                    this.spriteY = this.posY;
                                    break;
                                }
                            }
                        }
                        // The same condition as the early exit in mode 0, written the other way
                        // round: a held charge does not advance.
                        if (this.attacking && (this.attackFrame != -1 || this.attackType != 4)) {
                            this.frameCounter = this.attackFrame;
                            ++this.attackFrame;
                            switch (this.attackType) {
                                case 4: {
                                    if (this.frameCounter < 5) {
                                        break;
                                    }
                                    // Frames 5 to 8 queue two overlays 20 pixels above the cell,
                                    // sized 24 and 20, with the second flipped. From frame 9 on,
                                    // drawEffects(11, frameCounter - 9) spawns the charge sprites.
                                    // The attack ends at frameCounter 5 + 52 = 57.
                                    if (this.frameCounter < 9) {
                                        for (int n8 = 0; n8 < 2; ++n8) {
                                            GameRenderer.queueSprite(81, this.cellX + this.cellWidth / 2, this.cellY - 20, SpriteData.altShotRects[Game.frameTable[7][1]], (n8 == 0) ? 24 : 20, (byte)((n8 == 0) ? 0 : 1), this.depth);
                                        }
                                        break;
                                    }
                                    if (this.frameCounter == 5 + Game.phaseLimits[1]) {
                                        this.attacking = false;
                                        this.resetSprites();
                                    }
                                    this.drawEffects(11, this.frameCounter - 9);
                                    break;
                                }
                                case 5: {
                                    // The first burstLength (7) frames are drawn by drawSprites
                                    // from burstOffsets. After that, a ring of 8 type 2 sprites at
                                    // 45 degree steps is added every 4 frames.
                                    if (this.frameCounter < Game.burstLength) {
                                        break;
                                    }
                                    final int n9 = this.frameCounter - Game.burstLength;
                                    final int n10 = this.cellX + this.cellWidth / 2 - 10 - 2;
                                    final int n11 = this.cellY + this.cellHeight / 2 + 24 - 2;
                                    // n9 / 4 == 10 first holds at n9 = 40, so rings spawn at n9 =
                                    // 0, 4, ..., 36, which makes 10 rings, and the burst ends at
                                    // frameCounter 47.
                                    if (n9 / 4 == 10) {
                                        this.attacking = false;
                                        break;
                                    }
                                    if (n9 % 4 == 0) {
                                        for (int n13 = 0; n13 < 8; ++n13) {
                                            final int n14 = n13 * 45;
                                            // A radius of 500 before the >> 16 and the / 100
                                            // places each sprite about 5 pixels from the centre.
                                            // The ring index n13 becomes its id and selects its
                                            // pathTable group.
                                            this.addSprite(n10 + (500 * GameRenderer.cos(n14) >> 16) / 100, n11 + (500 * GameRenderer.sin(n14) >> 16) / 100, (byte)2, n13, 25, n14);
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 50: {
                        this.spriteData = new byte[] { 13, 14, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
                        this.frameNo = this.spriteData[this.animTick];
                        this.xShifts = new byte[] { 0, 3, 6, -3, -11, -10, -1, 8, 17, 2, -15, -27 };
                        this.yShifts = new byte[] { 3, 18, 37, 46, 57, 67, 73, 84, 95, 106, 116, 126 };
                        this.spriteX = this.posX + this.xShifts[this.animTick];
                        this.spriteY = this.posY + this.yShifts[this.animTick];
                        break;
                    }
                }
                // In mode 1 the hitbox is a fixed 15 by 25 pixels at every level.
                this.cellWidth = 15;
                this.cellHeight = 25;
                this.cellX = this.posX + 8 - this.cellWidth / 2 + MapScreen.cameraX;
                this.cellY = this.posY - this.cellHeight + MapScreen.cameraY;
                break;
            }
        }
        // animTick advances every other tick during normal play but every tick in phases 0 and 50, so
        // the intro and phase-50 tables play at double rate.
        if (this.tick % 2 == 0 || this.state == 50 || this.state == 0) {
            ++this.animTick;
        }
        switch (this.state) {
            case 2: {
                // The jump ends once animTick has stepped past the overlay sequence. It lands at
                // level 1 if facing is 1 and at level 0 otherwise.
                if (this.jumping && this.animTick >= this.sequence.length) {
                    this.jumping = false;
                    this.jumpTimer = 0;
                    this.landed = false;
                    this.animTick = 0;
                    this.level = ((this.facing == 1) ? 1 : 0);
                    break;
                }
                break;
            }
            case 50: {
                // When the phase 50 frames run out, stats[1] gains 2 (capped at 9), stats[0]
                // returns to 2 and phase 0 is requested.
                if (this.animTick >= this.spriteData.length) {
                    this.stats[1] = Math.min(this.stats[1] + 2, Game.LIMITS[1]);
                    this.stats[0] = Game.DEFAULTS[0];
                    this.nextState = 0;
                    break;
                }
                break;
            }
        }
        this.updateSprites();
        // Automatic shots spawn only in play: not during an attack or jump in phase 2, not in
        // phases 0 or 50 or on the way there, not after game over, not while hit-active, and not
        // during a boss fight after the level has started.
        if ((this.state != 2 || (!this.attacking && !this.jumping)) && this.state != 50 && this.nextState != 50 && this.state != 0 && this.nextState != 0 && !GameEngine.gameOver && (!GameEngine.levelStarted || !GameEngine.bossActive) && !this.active && (!GameEngine.levelStarted || EntityBase.game.boss.state != 10)) {
            switch (this.mode) {
                case 0: {
                    final int n15 = this.cellX + this.cellWidth / 2;
                    final int n16 = this.cellY + this.cellHeight / 2;
                    int n17 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                    int i = 0;
                    switch (this.lastAction) {
                        case 1: {
                            if (this.lastAction != this.nextAction || this.tick % 2 != 0) {
                                break;
                            }
                            switch (this.level) {
                                case 0: {
                                    switch (this.stats[0] / 3) {
                                        case 0: {
                                            final int n18 = this.animTick % 2;
                                            // Pattern 0 fires one shot per call, alternating sides
                                            // with animTick parity: 5 pixels left and 10 pixels
                                            // higher, or 5 pixels right.
                                            this.addSprite(n15 + ((n18 == 0) ? -1 : 1) * 5, n16 + ((n18 == 0) ? -10 : 0) + 2 + n17 % 3, (byte)0, Game.spriteIds[0][0], 25, 270);
                                            break;
                                        }
                                        case 1: {
                                            // Pairs of (dx, dy) offsets, here five shots. The
                                            // first two get a negated x, which updateSprites flips
                                            // back on their second update.
                                            final byte[] array2 = { 8, 26, 33, 26, 13, 12, 26, 12, 20, 0 };
                                            for (int n19 = 0; n19 < array2.length / 2; ++n19) {
                                                this.addSprite(((n19 <= 1) ? -1 : 1) * (n15 - 19 + array2[n19 << 1]), n16 - 16 - 3 + array2[(n19 << 1) + 1] - n17 % 3, (byte)0, Game.spriteIds[0][0], 32, 270);
                                            }
                                            break;
                                        }
                                        case 2: {
                                            final byte[] array3 = { 2, 10, 9, 0, 16, 10 };
                                            for (int n21 = 0; n21 < array3.length / 2; ++n21) {
                                                this.addSprite(n15 - 8 + array3[n21 << 1], n16 - 10 + array3[(n21 << 1) + 1] - n17 % 3, (byte)0, Game.spriteIds[0][1], 48, 270);
                                            }
                                            // From animTick 5 on, pattern 2 also adds three type 1
                                            // records with ids 0, 1 and 2.
                                            if (this.animTick >= 5) {
                                                for (int n22 = 0; n22 < 3; ++n22) {
                                                    this.addSprite(n15, n16 - 20 - n17 % 3, (byte)1, n22, 52, 270);
                                                }
                                                break;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            final byte[] array4 = { 2, 47, 10, 35, 23, 35, 31, 47, 17, 8 };
                                            for (int n23 = 0; n23 < array4.length / 2; ++n23) {
                                                // The first and fourth shots get a negated x, and
                                                // the last uses id spriteIds[0][2] instead of
                                                // [0][1].
                                                this.addSprite(((n23 == 0 || n23 == array4.length / 2 - 2) ? -1 : 1) * (n15 - 16 + array4[n23 << 1]), n16 - 33 + array4[(n23 << 1) + 1] - n17 % 3, (byte)0, Game.spriteIds[0][(n23 == array4.length / 2 - 1) ? 2 : 1], 68, 270);
                                            }
                                            for (int n24 = 0; n24 < 3; ++n24) {
                                                this.addSprite(n15, n16 - 20 - n17 % 3, (byte)1, n24, 62, 270);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // Level 1 adds a follower record with speed 1000000 and id 0
                                    // or 1. getHitBoxes positions it from the player each call.
                                    this.addSprite(-1, -1, (byte)0, n17 % 2, 1000000, 270);
                                    if (this.animTick % 12 >= 5) {
                                        // After animTick % 12 reaches 5, one of five ids is chosen in
                                        // the order held by shuffleOrder. Each time the cycle
                                        // index wraps to 0, two random pairs in that order are
                                        // swapped.
                                        final int n25 = (this.animTick - 5) % this.shuffleOrder.length;
                                        if (n25 == 0) {
                                            for (int n27 = 0; n27 < 2; ++n27) {
                                                // n28 picks a slot from 0 to 2, and its partner lies
                                                // 1 to 3 slots further on, modulo 5. Each swap keeps
                                                // shuffleOrder a permutation of 0..4.
                                                final int n28 = (n17 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000)) / 6 % 3;
                                                final byte b6 = this.shuffleOrder[n28];
                                                this.shuffleOrder[n28] = this.shuffleOrder[(n28 + n17 / 5 % 3 + 1) % this.shuffleOrder.length];
                                                this.shuffleOrder[(n28 + n17 / 5 % 3 + 1) % this.shuffleOrder.length] = b6;
                                            }
                                        }
                                        // spriteIds[2][4 + s - 4] is spriteIds[2][s], so the slot
                                        // value s in 0..4 picks a follower id from 13 to 17.
                                        this.addSprite(-1, -1, (byte)0, Game.spriteIds[2][4 + this.shuffleOrder[n25] - 4], 1000000, 270);
                                        final byte[] array5 = { 2, 14, 10, 0, 39, 0, 48, 14 };
                                        for (int n29 = 0; n29 < array5.length / 2; ++n29) {
                                            // Four regular shots use id spriteIds[2][5] (18),
                                            // which getHitBoxes swaps for 21 on their first frame.
                                            this.addSprite(n15 - 25 + array5[n29 << 1], n16 - 15 + array5[(n29 << 1) + 1] - n17 % 3, (byte)0, Game.spriteIds[2][5], 42, 270);
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    // Mode 1 spawns through drawEffects. With n2 = -1, only the action 1 path can
                    // spawn here.
                    this.drawEffects(this.lastAction, -1);
                    break;
                }
            }
        }
        if (this.attacking && this.attackType == 5 && this.frameCounter % 12 == 0) {
            // mapWidth / 35 + 1 columns are spaced about 35 to 42 pixels apart. Each has 8
            // particles stepping down the screen by 70 to 84 pixels, and their ids carry +1000 to
            // select the icon sheet when drawn.
            final int n30 = MapScreen.mapWidth / 35 + 1;
            final int n31 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
            // The first column starts 10 pixels left of 0, 3 pixels further left for each 12 burst
            // frames elapsed, plus a random 0, 3, 6 or 9.
            int n32 = -(this.frameCounter / 12) * 3 - 10 + n31 % 4 * 3;
            int n33 = 0;
            for (int l = 0; l < n30; ++l) {
                final int n34 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                n32 += 35 + n34 % 8;
                // Each column starts 326 to 334 pixels below cameraY. The ids mode * 3 + 0..2 pick
                // one of two triples of arrow frames.
                int n35 = 320 + (n34 % 5 + 3 << 1);
                for (int n36 = 0; n36 < 8; ++n36) {
                    final int n37 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                    n33 = this.mode * 3 + n37 % 3;
                    this.addSprite(n32 - 8 + n37 % 5 * 5, MapScreen.cameraY + n35 + ((n37 >= 600) ? -1 : 1) * (n37 % 4) * 7, (byte)6, n33 + 1000, 75, 270);
                    n35 += 70 + (n37 / 5 % 8 << 1);
                }
            }
        }
        // The marker image below is only queued while in control, in play and not attacking or
        // jumping, and only on screen 7.
        if (this.state == 2 && (this.attacking || this.jumping)) {
            return;
        }
        if (this.state == 50 || this.nextState == 50 || this.state == 0 || this.nextState == 0 || this.active) {
            return;
        }
        if (MainCanvas.currentScreen != 7) {
            return;
        }
        // Image 58 is queued centred under the cell, 12 pixels below its bottom edge.
        GameRenderer.queueImage(58, this.cellX + this.cellWidth / 2, this.cellY + this.cellHeight + 12, 17, (byte)0, this.depth);
    }
    
    public final void drawIntro() {
        // The test reduces to jumping && facing != -1, so only jumps started at level 0 run this
        // effect.
        if (this.jumping && (!this.jumping || this.facing != -1)) {
            if (this.jumping && this.landed && this.jumpTimer >= 20) {
                // At jumpTimer 20 the sprite list is cleared once, and jumpTimer moves to 21 so
                // this does not repeat. Later calls in the same jump return at once.
                if (this.jumpTimer == 20) {
                    this.resetSprites();
                    ++this.jumpTimer;
                }
                return;
            }
            if (!this.landed) {
                // The band starts at animTick 7 in mode 0 or 8 in mode 1. jumpTimer then counts the
                // ticks since landing and selects the band height and ribbon frame, each capped at
                // its last table entry.
                if (this.animTick == new byte[] { 7, 8 }[this.mode]) {
                    this.landed = true;
                    this.jumpTimer = 0;
                }
            }
            else {
                ++this.jumpTimer;
            }
            if (this.landed) {
                int n = MapScreen.cameraX;
                final int n2 = MapScreen.cameraY + 160;
                final byte[] array = { 5, 2, 2, 2, 2, 2, 2, 3 };
                final int[][] array2 = { { 5273824, 766207, 5273824, 766207, 3080191, 766207, 3080191, 3080191 }, { 14383687, 16764219, 14383687, 16764219, 16777215, 16764219, 16777215, 16777215 } };
                final byte[] array3 = { 1, 5, 7, 8 };
                // The number of band pairs grows with jumpTimer as 1, 5, 7, then 8. Each band is
                // drawn once below and once above cameraY + 160, and heights and colours are read
                // from the ends of their tables. For example, at jumpTimer 0 one band of height 3
                // is drawn at offsets 0 and -3.
                for (int min = Math.min(this.jumpTimer, array3.length - 1), n3 = 0, i = 0; i < array3[min]; ++i) {
                    final byte b = array[array.length - 1 - i];
                    for (int j = 0; j < 2; ++j) {
                        if (j == 1) {
                            n3 += b;
                        }
                        GameRenderer.queueRect((byte)1, n, n2 + ((j == 0) ? 1 : -1) * n3, 240, b, true, 20, array2[this.mode][array2[this.mode].length - 1 - i], this.depth);
                    }
                }
                // Per step, a crop of the ribbon frame: source x and y offsets, then width and
                // height, less 9 and 10 when drawn. array5 gives the matching screen (dx, dy).
                // From step 4 on, the last entry is held.
                final byte[][] array4 = { { 5, 27, 40, 16 }, { 0, 28, 46, 19 }, { 0, 23, 47, 31 }, { 0, 7, 48, 47 }, { 0, 0, 48, 54 } };
                final byte[] array5 = { 7, -12, 2, -8, 2, -3, 2, -3, 2, -3 };
                final int min2 = Math.min(this.jumpTimer, array4.length - 1);
                int n4 = 0;
                // In mode 1 the first two steps read the source 4 pixels higher.
                if (this.jumpTimer <= 1 && this.mode == 1) {
                    n4 = -4;
                }
                n += 120;
                GameRenderer.queueRegion(4, n - 30 + array5[min2 << 1], n2 + 15 + array5[(min2 << 1) + 1], SpriteData.ribbonFrames[1 + this.mode * 3][0] + array4[min2][0], SpriteData.ribbonFrames[1 + this.mode * 3][1] + array4[min2][1] + n4, array4[min2][2] - 9, array4[min2][3] - 10, 36, (byte)0, this.depth);
                if (this.jumpTimer < 6) {
                    return;
                }
                this.updateSprites();
                // At jumpTimer 6, two rows of particles are spawned once, moving at angle 0 with
                // speed 35. Only even l spawn, so each row gets 10 particles, starting at x 265 or
                // 315 and stepping 100 pixels left per spawned particle.
                if (this.jumpTimer == 6) {
                    int n5 = 0;
                    int n6 = 0;
                    int n7 = 0;
                    for (int k = 0; k < 2; ++k) {
                        n5 = 265 + k * 50;
                        n6 = n2 + ((k == 0) ? -32 : 28);
                        for (int l = 0; l < 20; ++l) {
                            final int n8 = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
                            if ((k == 0 && l % 2 == 0) || (k == 1 && l % 2 == 0)) {
                                n7 = this.mode + (n8 % 2 << 1);
                                this.addSprite(n5 + (n8 % 3 << 1), n6 + ((k == 0) ? -1 : 1) * (n8 % 5) * 3, (byte)6, n7, 35, 0);
                            }
                            n5 -= 50;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets posture from direction2, then moves the player 12 pixels per step (17 in mode 1),
     * halved during a fired charge past frame 5. With direction2 -1 only the posture is updated.
     */
    private void updateMovement() {
        this.posture = 0;
        if (!this.jumping && this.level != 1) {
            if (this.direction2 == 7 || this.direction2 == 0 || this.direction2 == 1) {
                this.posture = 2;
            }
            else if (this.direction2 == 5 || this.direction2 == 4 || this.direction2 == 3) {
                this.posture = 1;
            }
        }
        if (this.direction2 == -1) {
            return;
        }
        // The view can scroll from 0 to mapWidth - 240.
        final int[] array = { 0, MapScreen.mapWidth - 240 };
        int n = 12 + ((this.mode == 0) ? 0 : 5);
        if (this.attacking && this.frameCounter > 5) {
            n /= 2;
        }
        // The direction times 45 gives the angle. Angles above 90 and below 270 count as leftward
        // for scrolling, and the rest count as rightward.
        final int n2 = 45 * this.direction2 % 360;
        final int n3 = n * GameRenderer.cos(n2) >> 16;
        final int n4 = n * GameRenderer.sin(n2) >> 16;
        // When the player is at x <= 80 moving left, or at x >= 160 moving right, the view scrolls
        // by scrollSteps[0] and the player's x stays put. The view stops scrolling at its limits.
        if (n3 != 0 && n2 > 90 && n2 < 270 && this.posX <= screenBounds[1] && MapScreen.cameraX != array[0]) {
            MapScreen.cameraX -= MapScreen.scrollSteps[0];
        }
        else if (n3 != 0 && (n2 <= 90 || n2 >= 270) && this.posX >= screenBounds[3] && MapScreen.cameraX != array[1]) {
            MapScreen.cameraX += MapScreen.scrollSteps[0];
        }
        else {
            this.posX += n3;
            // x is kept inside the screen bounds, allowing for the player's width: 9 to 217 at
            // level 0 and 21 to 205 at level 1.
            this.posX = Math.max(this.posX, Game.screenBounds[0] + ((this.level == 0) ? 28 : 52) / 2 - 7);
            this.posX = Math.min(this.posX, Game.screenBounds[2] - ((this.level == 0) ? 28 : 52) / 2 - 7);
        }
        this.posY += n4;
        // y is clamped to 30..300, or 88..300 while GameEngine.inGame is set. No clamp applies
        // during a boss fight after the level has started.
        if (!GameEngine.levelStarted || !GameEngine.bossActive) {
            this.posY = Math.max(this.posY, 30 + (GameEngine.inGame ? 58 : 0));
            this.posY = Math.min(this.posY, 300);
        }
        // The camera is clamped after the scroll so it cannot run past either end of the map.
        MapScreen.cameraX = Math.max(MapScreen.cameraX, array[0]);
        MapScreen.cameraX = Math.min(MapScreen.cameraX, array[1]);
    }
    
    /**
     * Queues the player, its sprite records and the attack effects for this frame. It also culls
     * records and ends beam attacks, so it changes state as well as drawing.
     */
    public final void drawSprites() {
        if (GameEngine.gameOver) {
            return;
        }
        // The hit-active state lasts 10 draws, counted by frame below.
        if (this.frame >= 10) {
            this.active = false;
        }
        switch (this.mode) {
            case 0: {
                for (int i = 0; i < this.sprites.size(); ++i) {
                    final int[] array = (int[])this.sprites.elementAt(i);
                    final int n = array[2];
                    // The body record is only a hitbox and is never drawn.
                    if (n == 3) {
                        continue;
                    }
                    byte b = 0;
                    int n2 = array[3];
                    final int n3 = array[6];
                    int n4 = array[0];
                    int n5 = array[1];
                    switch (n) {
                        case 0: {
                            final int[][] hitBoxes = this.getHitBoxes(array);
                            n4 = hitBoxes[0][0];
                            n5 = hitBoxes[0][1];
                            n2 = hitBoxes[0][4];
                            break;
						}
                        case 1: {
                            final int[][] hitBoxes = this.getHitBoxes(array);
                            n4 = hitBoxes[0][0];
                            n5 = hitBoxes[0][1];
                            n2 = hitBoxes[0][4];
                            b = 0;
                            break;
                        }
                        case 4: {
                            final int[][] hitBoxes = this.getHitBoxes(array);
                            n2 = hitBoxes[0][4];
                            break;
                        }
					}
                    switch (n) {
                        case 4: {
                            // The beam is drawn from the player's position plus spawnOffset, with
                            // the frame chosen by getHitBoxes.
                            if (n2 != -1) {
                                SpriteData.drawBeam(this.posX + Game.spawnOffset[0], this.posY + Game.spawnOffset[1], n2, this.depth);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            // Type 6 ids of 1000 and above select arrowRects with 1000 removed,
                            // and lower ids select particleRects.
                            if (n2 >= 1000) {
                                n2 -= 1000;
                                GameRenderer.queueSprite(89, n4, n5, SpriteData.arrowRects[n2], 17, (byte)0, this.depth);
                                break;
                            }
                            GameRenderer.queueSprite(84, n4, n5, SpriteData.particleRects[n2], 6, b, this.depth);
                            break;
                        }
                        default: {
                            GameRenderer.queueSprite(69, n4, n5, SpriteData.shotRects[n2], 36, b, this.depth);
                            break;
                        }
                    }
                    switch (n) {
                        case 6: {
                            break;
                        }
                        case 4: {
                            // Once a beam record reaches age 35 it is removed and the attack ends.
                            if (n3 >= Game.phaseLimits[0]) {
                                this.sprites.removeElementAt(i--);
                                this.attacking = false;
                                break;
                            }
                            break;
                        }
                        default: {
                            boolean b2 = false;
                            // On screen 22 records last until age 25. Elsewhere they are kept
                            // while x and y stay above -20, x stays within mapWidth + 50 and age
                            // is under 50. Type 6 records are not culled here.
                            if (MainCanvas.currentScreen == 22) {
                                if (n3 < 25) {
                                    b2 = true;
                                }
                            }
                            else if (n5 > -20 && n4 > -20 && n4 < MapScreen.mapWidth + 50 && n3 < 50) {
                                b2 = true;
                            }
                            if (!b2) {
                                this.sprites.removeElementAt(i--);
                                break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                for (int j = 0; j < this.sprites.size(); ++j) {
                    final int[] array2 = (int[])this.sprites.elementAt(j);
                    final int n6 = array2[2];
                    if (n6 == 3) {
                        continue;
                    }
                    byte b = 0;
                    int n7 = array2[3];
                    final int n8 = array2[6];
                    final int n9 = array2[5];
                    int n10 = array2[0];
                    int n11 = array2[1];
                    switch (n6) {
                        case 0:
                        case 1:
                        case 2:
                        case 7: {
                            final int[][] hitBoxes2 = this.getHitBoxes(array2);
                            n10 = hitBoxes2[0][0];
                            n11 = hitBoxes2[0][1];
                            n7 = hitBoxes2[0][4];
                            b = 0;
                            break;
                        }
                        case 4: {
                            final int[][] hitBoxes2 = this.getHitBoxes(array2);
                            n7 = hitBoxes2[0][4];
                            break;
                        }
					}
                    switch (n6) {
                        case 2: {
                            // The angle of a ring record is its id * 45, so angle / 45 gets the id
                            // back to find its pathTable flip value.
                            GameRenderer.queueSpriteShort(86, n10, n11, SpriteData.ringRects[n7], 20, this.pathTable[n9 / 45 * 5 + 4], this.depth);
                            break;
                        }
                        case 6: {
                            if (n7 >= 1000) {
                                n7 -= 1000;
                                GameRenderer.queueSprite(89, n10, n11, SpriteData.arrowRects[n7], 17, (byte)0, this.depth);
                                break;
                            }
                            GameRenderer.queueSprite(84, n10, n11, SpriteData.particleRects[n7], 6, b, this.depth);
                            break;
                        }
                        default: {
                            GameRenderer.queueSprite(81, n10, n11, SpriteData.altShotRects[n7], 36, b, this.depth);
                            // A type 7 record on its first frame (frameTable[8][0]) is drawn a
                            // second time directly below itself, with flip value 2.
                            if (n6 == 7 && n7 == Game.frameTable[8][0]) {
                                GameRenderer.queueSprite(81, n10, n11 + SpriteData.altShotRects[n7][3], SpriteData.altShotRects[n7], 36, (byte)2, this.depth);
                                break;
                            }
                            break;
                        }
                    }
                    switch (n6) {
                        case 6: {
                            break;
                        }
                        default: {
                            boolean b3 = false;
                            if (MainCanvas.currentScreen == 22) {
                                if (n8 < 25) {
                                    b3 = true;
                                }
                            }
                            else if (n11 > -20 && n10 > -20 && n10 < MapScreen.mapWidth + 50 && n8 < 50) {
                                b3 = true;
                            }
                            if (!b3) {
                                this.sprites.removeElementAt(j--);
                                break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
        switch (this.mode) {
            case 0: {
                // While hit-active, level 1 moves frameNo three frames on and level 0 alternates
                // frames 6 and 7, shifted 5 pixels left.
                if (this.active) {
                    if (this.level == 1) {
                        this.frameNo += 3;
                    }
                    else {
                        this.frameNo = ((this.frame % 2 == 0) ? 6 : 7);
                        this.spriteX = this.posX - 5;
                        this.spriteY = this.posY;
                    }
                    ++this.frame;
                }
                switch (this.state) {
                    case 2: {
                        if (!this.attacking) {
                            break;
                        }
                        switch (this.attackType) {
                            case 4: {
                                if (this.attackFrame == -1 || this.frameCounter <= 5) {
                                    break;
                                }
                                // Draws |swayOffset| trailing copies 10 pixels apart on the side
                                // given by the sign, using playerRects frames 15 and up, flipped
                                // for negative sway.
                                for (int n12 = Math.abs(this.swayOffset), k = n12 - 1; k >= 0; --k) {
                                    final int n13 = k + 15;
                                    final byte flip = (this.swayOffset < 0) ? (byte)1 : (byte)0;
                                    GameRenderer.queueRegion(75, this.spriteX + (4 + k * 10) * ((this.swayOffset < 0) ? -1 : 1) + MapScreen.cameraX, this.spriteY + MapScreen.cameraY, SpriteData.playerRects[n13][0], 0, SpriteData.playerRects[n13][2], SpriteData.playerRects[n13][3], 36, flip, this.depth);
                                }
                                break;
                            }
                            case 5: {
                                // The burst visual cycles every 6 frames. Phases 0, 2 and 5 draw
                                // three nested columns 350 pixels tall, each 4 pixels narrower
                                // than the last. Phase 5 draws its columns 350 pixels higher, and
                                // phase 2 uses narrower columns lowered by 10 pixels.
                                final int n14 = this.frameCounter % 6;
                                final int n15 = this.posX + 8;
                                final int n16 = this.posY - 27 + 7 + 8;
                                final int n17 = n15 + MapScreen.cameraX - 5 - 1;
                                final int n18 = n16 + MapScreen.cameraY + 8 + 4;
                                final byte[] array3 = { -1, 0, 1, 2, -1, -1 };
                                final byte b5 = array3[n14];
                                if (n14 == 2 || n14 == 0 || n14 == 5) {
                                    final int n19 = (n14 == 2) ? 6 : 12;
                                    final int[] array4 = { 10086, 43263, 3401471 };
                                    final int n20 = n18 + ((n14 <= 2) ? 0 : -1) * 350;
                                    for (int n21 = 0; n21 < array4.length; ++n21) {
                                        GameRenderer.queueRect((byte)1, n17 + (n21 << 1) + ((n14 == 2) ? 3 : 0), n20 + (n14 == 2 ? -10 : 0), n19 - (n21 << 1 << 1), 350, true, 20, array4[n21], this.depth);
                                    }
                                    // Phases 0 and 5 stop after the columns. Phase 2 goes on to
                                    // draw a ray set, as do phases 1 and 3.
                                    if (n14 == 5 || n14 == 0) {
                                        break;
                                    }
                                }
                                if (b5 != -1) {
                                    if (b5 >= 1) {
                                        // Ray sets 1 and 2 also draw a 2-pixel line across the
                                        // whole map width.
                                        GameRenderer.queueRect((byte)1, 0, n16 + 10, MapScreen.mapWidth, 2, true, 20, (b5 == 1) ? 1950682 : 16777215, this.depth);
                                    }
                                    // The three tables are row-aligned by entry: an angle, a value
                                    // passed to queueLine and a repeat count. An Integer.MAX_VALUE
                                    // angle (paired with a count of -1) resets the x start instead
                                    // of drawing a ray. Each row in the three tables must keep the
                                    // same length.
                                    final int[][] array5 = { { 75, 60, 60, 60, 45, 45, 45 }, { 340, 355, Integer.MAX_VALUE, 70, 55, 50, 40, 25 }, { 285, 299, 300, 301, 320, 335, Integer.MAX_VALUE, 34, 35, 36, 20 } };
                                    final int[][] array6 = { { 35573, 35573, 12451839, 35573, 46325, 16777215, 46325 }, { 16777215, 16777215, -1, 16777215, 16777215, 3401471, 16777215, 16777215 }, { 16777215, 10086, 35573, 10086, 16777215, 16777215, -1, 10086, 35573, 10086, 16777215 } };
                                    final byte[][] array7 = { { 2, 2, 4, 2, 2, 1, 2 }, { 1, 11, -1, 5, 1, 3, 5, 1 }, { 5, 1, 1, 1, 1, 5, -1, 1, 1, 1, 5 } };
                                    final int n22 = n16 + MapScreen.cameraY;
                                    for (int n24 = 0; n24 < 2; ++n24) {
                                        final int n25 = (n24 == 0) ? 1 : -1;
                                        int n27;
                                        final int n23 = n27 = n15 + MapScreen.cameraX;
                                        int n26 = 0;
                                        for (int n30 = 0; n30 < array5[b5].length; ++n30) {
                                            final int n31 = array5[b5][n30];
                                            if (n31 == Integer.MAX_VALUE) {
                                                n27 = n23;
                                            }
                                            else {
                                                int n32 = n31;
                                                // The second pass mirrors each angle across the
                                                // vertical axis: 60 becomes 120 and 340 becomes 200.
                                                if (n24 == 1) {
                                                    if (n31 >= 0 && n31 <= 90) {
                                                        n32 = 90 - n31 + 90;
                                                    }
                                                    else {
                                                        n32 = 270 - (n31 - 270);
                                                    }
                                                }
                                                int n33 = 300 * GameRenderer.cos(n32) >> 16;
                                                int n34 = 300 * GameRenderer.sin(n32) >> 16;
                                                // Each ray is repeated count times, stepping one
                                                // pixel outward, which thickens it.
                                                for (int n37 = 0; n37 < array7[b5][n30]; ++n37) {
                                                    GameRenderer.queueLine((byte)3, n27, n22, n33, n34, 20, array6[b5][n30], this.depth);
                                                    n27 += n25;
                                                    n33 += n25;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // At level 1 in play, the frame goes through drawLevelOneFrame, and the flip of
                // posture 2 applies only on the other path.
                if (this.frameNo != -1) {
                    if (this.state == 2 && this.level == 1) {
                        SpriteData.drawLevelOneFrame(MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, this.frameNo, false, this.depth);
                    }
                    else {
                        GameRenderer.queueSpriteShort(68, MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, SpriteData.playerRects[this.frameNo], 36, (byte)((this.posture == 2) ? 1 : 0), this.depth);
                    }
                }
                switch (this.state) {
                    case 0: {
                        // During the intro, introRects frames are shown while the body is hidden
                        // and animIndex2 is 3 or more, capped at the last rect. The method returns
                        // here.
                        if (this.frameNo != -1 || this.animIndex2 < 3) {
                            break;
                        }
                        GameRenderer.queueSprite(70, MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, SpriteData.introRects[Math.min(this.animIndex2 - 3, SpriteData.introRects.length - 1)], 36, (byte)0, this.depth);
                        return;
                    }
                    case 2: {
                        if (this.jumping && this.frameIndex != -1) {
                            SpriteData.drawJumpFrame(MapScreen.cameraX + this.posX, MapScreen.cameraY + this.posY, this.frameIndex, this.depth);
                            break;
                        }
                        if (!this.attacking || this.attackType != 4) {
                            break;
                        }
                        // While a charge is held at full gauge, the glow plays frames 0 to 5 once
                        // and then loops frames 6 to 13.
                        if (this.attackFrame == -1 && this.stats[6] == Game.LIMITS[6]) {
                            int idleFrames = this.idleFrames;
                            if (this.idleFrames >= 6) {
                                idleFrames = 6 + (this.idleFrames - 6) % 8;
                            }
                            SpriteData.drawGlow(MapScreen.cameraX + this.posX, MapScreen.cameraY + this.posY, idleFrames, this.depth);
                            ++this.idleFrames;
                            break;
                        }
                        if (this.attackFrame == -1 || this.attackFrame > 3) {
                            break;
                        }
                        // Attack frames 1 to 3 use the last three entries of glowFrames.
                        final int n38 = SpriteData.glowFrames.length - 3 + this.attackFrame - 1;
                        SpriteData.drawGlow(MapScreen.cameraX + this.posX, MapScreen.cameraY + this.posY, n38, this.depth);
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.active) {
                    if (this.level == 1) {
                        // While hit-active at level 1, mode 1 keeps frameNo and moves the sprite
                        // to the offsets of frame 1.
                        this.spriteX = this.posX + this.lookupTable[this.level << 1][1];
                        this.spriteY = this.posY + this.lookupTable[(this.level << 1) + 1][1];
                    }
                    else {
                        this.frameNo = ((this.frame % 2 == 0) ? 2 : 3);
                        this.spriteX = this.posX - 1;
                        this.spriteY = this.posY;
                    }
                    ++this.frame;
                }
                switch (this.state) {
                    case 2: {
                        if (!this.attacking) {
                            break;
                        }
                        switch (this.attackType) {
                            case 4: {
                                if (this.attackFrame == -1 || this.frameCounter <= 5) {
                                    break;
                                }
                                // The mode 1 sway trail is spaced 8 pixels apart and uses
                                // altPlayerRects frames 16 and up.
                                for (int n39 = Math.abs(this.swayOffset), n41 = n39 - 1; n41 >= 0; --n41) {
                                    final byte flip = (this.swayOffset < 0) ? (byte)1 : (byte)0;
                                    GameRenderer.queueSprite(77, this.spriteX + (4 + (n41 << 3)) * ((this.swayOffset < 0) ? -1 : 1) + MapScreen.cameraX, this.spriteY + MapScreen.cameraY, SpriteData.altPlayerRects[n41 + 16], 36, flip, this.depth);
                                }
                                break;
                            }
                            case 5: {
                                if (this.frameCounter >= Game.burstLength) {
                                    break;
                                }
                                // Each of the first 7 burst frames is drawn at its (dx, dy) pair
                                // from burstOffsets, relative to the bottom centre of the cell.
                                GameRenderer.drawPartsShort((byte)86, this.cellX + this.cellWidth / 2 + Game.burstOffsets[this.frameCounter << 1] - 62, this.cellY + this.cellHeight + Game.burstOffsets[(this.frameCounter << 1) + 1] + 52, SpriteData.burstFrames[this.frameCounter], SpriteData.ringRects, false, this.depth);
                                break;
                            }
                        }
                        break;
                    }
                }
                if (this.frameNo >= 0) {
                    if (this.state == 2 && this.level == 1) {
                        SpriteData.drawAltLevelOneFrame(MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, this.frameNo, this.depth, this.active);
                    }
                    else {
                        GameRenderer.queueSprite(77, MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, SpriteData.altPlayerRects[this.frameNo], 36, (byte)((this.posture == 2) ? 1 : 0), this.depth);
                    }
                }
                switch (this.state) {
                    case 0: {
                        if (this.frameNo != -1 || this.animIndex2 < 3) {
                            break;
                        }
                        GameRenderer.queueSprite(70, MapScreen.cameraX + this.spriteX, MapScreen.cameraY + this.spriteY, SpriteData.introRects[Math.min(this.animIndex2 - 3, SpriteData.introRects.length - 1)], 36, (byte)0, this.depth);
                        return;
                    }
                    case 2: {
                        if (this.jumping) {
                            if (this.frameNo < 0) {
                                // A negative frameNo -k selects portrait frame k - 1.
                                final int n43 = -1 - this.frameNo;
                                final byte b8 = SpriteData.jumpOverlayRects[n43][2];
                                GameRenderer.queueSprite(83, MapScreen.cameraX + this.posX + 6 + 4 - b8 / 2, MapScreen.cameraY + this.posY + 1 + 1, SpriteData.jumpOverlayRects[n43], 36, (byte)0, this.depth);
                            }
                            if (this.frameIndex >= 0) {
                                final short n44 = SpriteData.jumpRects[0][2];
                                // jumpOffsets holds 5 entries per overlay frame. [1] and [2] are
                                // the x and y offsets used here.
                                GameRenderer.queueSpriteShort(82, MapScreen.cameraX + this.posX + 9 - 12 - n44 / 2 + SpriteData.jumpOffsets[this.frameIndex * 5 + 1], MapScreen.cameraY + this.posY - 1 + SpriteData.jumpOffsets[this.frameIndex * 5 + 2], SpriteData.jumpRects[this.frameIndex], 36, (byte)0, this.depth);
                            }
                            break;
                        }
                        if (!this.attacking || this.attackType != 4 || this.attackFrame != -1 || this.stats[6] != Game.LIMITS[6]) {
                            break;
                        }
                        int idleFrames = this.idleFrames;
                        // In mode 1 the full-charge glow plays frames 0 to 3 once and then loops
                        // frames 4 to 8.
                        if (this.idleFrames >= 4) {
                            idleFrames = 4 + (this.idleFrames - 4) % 5;
                        }
                        SpriteData.drawAltGlow(this.cellX + this.cellWidth / 2, this.cellY + this.cellHeight / 2, idleFrames, this.depth);
                        ++this.idleFrames;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    private boolean canControl() {
        // Input is ignored in phases 0 and 50, whether current or pending, and during a boss fight
        // after the level has started.
        return this.nextState != 0 && this.state != 0 && this.nextState != 50 && this.state != 50 && (!GameEngine.levelStarted || !GameEngine.bossActive);
    }
    
    /**
     * Starts a jump and clears the sprite list. It does nothing while already jumping or
     * attacking, and at level 0 it also needs stats[5] at LIMITS[5] (50). At level 1 there is no
     * gauge check, which lets the countdown in update start it.
     */
    private void startAttack() {
        if (this.jumping || this.attacking) {
            return;
        }
        if (this.level == 0 && this.stats[5] < Game.LIMITS[5]) {
            return;
        }
        this.facing = ((this.level == 1) ? -1 : 1);
        this.animTick = 0;
        this.jumping = true;
        this.resetSprites();
    }
    
    public final void onKeyPressed(final int n) {
        if (!this.canControl()) {
            return;
        }
        switch (n) {
            case 35: {
                this.startAttack();
                break;
            }
            case 48: {
                // Code 48 starts attack 5 at level 0 in play, spending one stats[1]. Nothing
                // happens when stats[1] is 0.
                if (this.stats[1] > 0 && this.level == 0 && !this.attacking && this.state == 2) {
                    this.attackFrame = 0;
                    this.attackType = 5;
                    this.attacking = true;
                    --this.stats[1];
                    break;
                }
                break;
            }
            case -5:
            case 53: {
                // Codes 53 and -5 start a held charge. attackFrame -1 keeps it from advancing, and
                // speedMode 1 fills stats[6] until the key is released.
                if (this.level == 0 && !this.attacking && this.state == 2) {
                    this.attackFrame = -1;
                    this.attackType = 4;
                    this.attacking = true;
                    this.speedMode = 1;
                    this.idleFrames = 0;
                    this.swayOffset = 0;
                    break;
                }
                break;
            }
            case 49: {
                // Each movement code sets one direction (angle = 45 * direction2): 49 gives 5, 51
                // gives 7, 52 and -3 give 4, 54 and -4 give 0, 50 and -1 give 6, 55 gives 3, 56
                // and -2 give 2, and 57 gives 1. Requesting phase 2 while already in it runs no
                // entry code.
                this.direction2 = 5;
                this.nextState = 2;
                break;
            }
            case 51: {
                this.direction2 = 7;
                this.nextState = 2;
                break;
            }
            case 52:
            case -3: {
                // Pressing a horizontal direction during a fired charge resets the sway, so the
                // trail rebuilds from 0 toward the new side.
                if (this.attacking && this.frameCounter > 5) {
                    this.swayOffset = 0;
                }
                this.direction2 = 4;
                this.nextState = 2;
                break;
            }
            case 54:
            case -4: {
                if (this.attacking && this.frameCounter > 5) {
                    this.swayOffset = 0;
                }
                this.direction2 = 0;
                this.nextState = 2;
                break;
            }
            case 50:
            case -1: {
                this.direction2 = 6;
                this.nextState = 2;
                break;
            }
            case 55: {
                this.direction2 = 3;
                this.nextState = 2;
                break;
            }
            case 56:
            case -2: {
                this.direction2 = 2;
                this.nextState = 2;
                break;
            }
            case 57: {
                this.direction2 = 1;
                this.nextState = 2;
                break;
            }
        }
    }
    
    public final void onKeyReleased(final int n) {
        if (!this.canControl()) {
            return;
        }
        // Releasing any key stops movement, including keys that did not set the current direction.
        if (this.direction2 != -1) {
            this.nextState = 2;
            this.direction2 = -1;
        }
        switch (n) {
            case 53:
            case -5: {
                if (!this.attacking || this.attackFrame != -1 || this.attackType != 4) {
                    break;
                }
                // Releasing the charge key fires the charge if stats[6] is full (120) by setting
                // attackFrame to 0. Otherwise it cancels the attack. Either way speedMode -1 then
                // drains the gauge.
                if (this.stats[6] == Game.LIMITS[6]) {
                    this.attackFrame = 0;
                }
                else {
                    this.attacking = false;
                }
                this.speedMode = -1;
            }
            case -6:
            case -7: {}
            default: {}
        }
    }
    
    static {
        // LIMITS, DEFAULTS and flags are aligned by index and must stay 9 entries long, matching
        // stats.
        LIMITS = new int[] { 11, 9, 100, 20, 9999999, 50, 120, 1000, 1000 };
        DEFAULTS = new int[] { 2, 2, 100, 3, 0, 0, 0, 0, 0 };
        Game.flags = new byte[] { -1, -1, -1, -1, -1, 0, 0, 0, 0 };
        Game.phaseLimits = new byte[] { 35, 52 };
        // Indexed by sprite record type 0 to 7. setMode copies one of these two tables into
        // activeFrames.
        Game.normalFrames = new byte[] { 12, 14, 12, 27, 85, -1, -1, 17 };
        Game.altFrames = new byte[] { 8, 10, 8, 23, 83, -1, -1, 13 };
        spriteIds = new byte[][] { { 19, 20, 2 }, { 9, 10, 11, 12 }, { 13, 14, 15, 16, 17, 18, 21 } };
        frameTable = new byte[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 9, 10, 11 }, { 12, 13, 14 }, { 15, 16, 17 }, { 18, 19, 20 }, { 25, 21 }, { 24, 22, 23 } };
        spawnOffset = new byte[] { 8, -10 };
        Game.scale = 2;
        // screenBounds depends on scale: {2, 80, 238, 160} with scale 2.
        screenBounds = new int[] { Game.scale, 80, 240 - Game.scale, 160 };
        Game.burstOffsets = new byte[] { 45, -47, 27, -33, 40, -34, 26, -32, 18, -10, 32, -33, 0, 0 };
        // Gives 7 (x, y) pairs, so any change to burstOffsets also changes the burst timing in
        // update.
        Game.burstLength = Game.burstOffsets.length / 2;
    }
}
