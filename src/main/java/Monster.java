/*
 * Drives each monster through its life: initialize places it and picks its starting state and
 * movement pattern, update runs its per-type state machine, movement, firing checks, hitbox and
 * extra image once per frame, and draw queues its sprite frame. Movement either follows waypoint
 * legs or orbits a center point taken from the static pattern tables, and the current leg index is
 * kept in phase. Firing takes two steps: fire() checks its gates and sets firePending, and the
 * type's block in update then turns that flag into projectiles through addEffect. Projectiles are
 * int[7] records in the shared static effects vector, which resetEffects must create before use;
 * updateEffects moves and removes them, drawEffects queues them and getBounds reports their
 * rectangle. Static fields such as distanceX, drawX and drawY are shared by every instance and
 * hold the values of whichever monster updated last.
 */
import java.util.Vector;

public class Monster extends EntityBase{

    /**
     * Width and height of the current sprite frame, refreshed in update from per-type size tables
     * and used to centre the hitbox and shot origin.
     */
    public int frameWidth;
    public int frameHeight;

    /**
     * Index 0 is set per type in initialize and changed through adjustTimer; reaching zero starts
     * the defeat count in update, and fire() refuses non-type-0 monsters while it is below 20.
     * Index 1 copies index 0's starting value.
     */
    public int[] timers = new int[2];
    
    /**
     * Frames each timer has spent at zero; counter 0 triggers the death weapon at 4, and the
     * others are capped at 4.
     */
    protected int[] counters = new int[2];

    /**
     * Set by update once timer 0 has been at zero for 4 frames; updateEffects reads the boss's
     * flag to drop kind-12 effects.
     */
    protected boolean defeated;

    /**
     * Direction index 0 to 7 from computeFacing; shots use angle 270 + facing * 45, and
     * directionMap folds it to a sprite row.
     */
    private int facing;
    
    /**
     * Distances between the player's hitbox centre and this monster's, written by every update.
     * They are static, so they hold the values of the most recently updated monster.
     */
    public static int distanceX;
    private static int deltaX;
    
    private static int distanceY;
    private static int deltaY;

    /**
     * Per-frame movement in pixels, taken from pattern legs or set toward the view centre; some
     * types never apply it.
     */
    protected int velX;
    protected int velY;

    protected int prevState = -1;

    /**
     * Frames since initialize; even ticks drive orbit steps, at 5 degrees per tick.
     */
    private int tick;
    /**
     * patternId % 100 chooses a row in the type's pattern table; -1 means no pattern.
     */
    private int variant;
    /**
     * Current waypoint leg, starting at patternId / 100. For orbit patterns it adds phase * 15
     * degrees to the orbit angle.
     */
    private int phase;
    /**
     * Row from one of the pattern tables, or null; shared with the static table, so it must not be
     * written.
     */
    private int[] pattern;

    /**
     * Two row formats. Waypoint rows hold groups of four ints, (velX, velY, limit X plus 120,
     * limit Y), and then a final velocity pair. Rows starting 127,127,127,127 are orbits: index 4
     * is the centre X plus 120, index 5 the centre Y, and indexes 6 and 7 the X and Y radii.
     */
    private static int[][] movePatterns = {
            {-3, 0},
            {3, 0},
            {0, 3},
            {2, 2},
            {-2, -2},
            {-2, 2},
            {2, -2},
            {127, 127, 127, 127, 213, 3238, 51, 54},
            {127, 127, 127, 127, 244, 2940, 66, 51},
            {0, 0},
            {-3, 0, 283, -128, -1, -2, 187, 2182, -2, 0},
            {3, 0, 256, -128, 1, -2, 397, 1780, 2, 0},
            {3, 0, 267, -128, 0, -2, -128, 1632, -2, -2, 120, 1600, -2, 0},
            {-3, 0, 245, -128, 0, -2, -128, 1340, -1, -2, 208, 1295, -2, 0},
            {127, 127, 127, 127, 240, 841, 65, 62},
            {-2, 2, 221, 4016, 0, 2, -128, 4143, 2, 0},
            {-2, 0, 390, -128, -2, -2, 240, 3578, 0, -2, -128, 3440, 2, -2, 290, 3390, 2, 0},
            {-2, 0, 349, -128, -2, -2, 260, 3040, 0, -2, -128, 2885, 2, 0},
            {2, 2, 280, 2772, 2, -2},
            {127, 127, 127, 127, 203, 1411, 59, 61},
            {127, 127, 127, 127, 358, 1060, 55, 64},
            {127, 127, 127, 127, 153, 1024, 60, 64},
            {2, 0, 193, -128, 0, 3, -128, 4087, -2, 0},
            {127, 127, 127, 127, 406, 3715, 80, 50},
            {127, 127, 127, 127, 115, 3504, 50, 50},
            {-2, 2, 258, 2750, 3, 2, 377, 2794, 2, -1},
            {2, 2, 221, 2555, -2, 2, 171, 2595, -2, -2},
            {2, 0, 245, -128, 0, 2, -128, 2041, 2, 0},
            {2, 0, 151, -128, 2, -2, 189, 1562, 0, -2, -128, 1514, 1, -2, 290, 1397, 2, 0},
            {127, 127, 127, 127, 253, 1003, 50, 50},
            {127, 127, 127, 127, 128, 473, 50, 50},
            {-2, 2, 210, 4020, 0, 2, -128, 4140, -2, 0},
            {2, 0, 254, -128, 2, 2, 345, 3125, 2, 0},
            {-2, 0, 298, -128, -2, -2, 240, 2862, 0, -2, -128, 2760, -2, -2, 157, 2665, -2, 0},
            {-2, 0, 298, -128, -2, -2, 240, 2862, 0, -2, -128, 2760, 2, -2, 360, 2665, 2, 0},
            {127, 127, 127, 127, 253, 2522, 50, 50},
            {-2, 0, 347, -128, -2, -2, 265, 1851, 0, -2, -128, 1763, -2, 0},
            {-2, -2, 342, 1366, -2, 0, 270, -128, -1, 1, 224, 1412, -2, 0},
            {127, 127, 127, 127, 134, 481, 55, 60},
            {127, 127, 127, 127, 373, 515, 50, 50},
            {127, 127, 127, 127, 141, 3216, 60, 60},
            {127, 127, 127, 127, 351, 3216, 60, 60},
    };

    /**
     * Same row formats as movePatterns; initialize uses it for type 5.
     */
    private static int[][] movePatternsAlt = {
            {0, 3},
            {-3, 0},
            {3, 0},
            {-2, -4, -237, 180, -2, 0},
    };

    /**
     * Same row formats as movePatterns; initialize uses it for type 8.
     */
    private static int[][] movePatternsBoss = {
            {2, 0, 213, -128, 2, -1, 257, 910, 0, -2, -128, 770, -1, -2, 218, 738, -2, 0},
            {1, -1, 202, 1520, 2, 0, 260, -128, 1, 1, 335, 1588, 2, 0},
            {127, 127, 127, 127, 240, 445, 65, 54},
    };
    
    public int type;
    public boolean mirrored = false;
    
    /**
     * Private copy of a sprite-table row that type 4 edits and draw renders; copying keeps the
     * shared table unchanged.
     */
    protected byte[] frameData;
    
    /**
     * False until initialize; draw does nothing while it is false.
     */
    public boolean active2;
    
    public static final byte[][] frameSeqs = {
            {23, 90, 25, 9, 29, 1},
            {25, 90, 23, 9, 29, 1},
            {25, 99, 29, 1},
            {25, 100},
            {24, 70, 27, 20, 28, 9, 29, 1},
            {27, 60, 28, 10, 22, 10, 20, 15, 21, 5},
            {24, 20, 29, 1},
            {24, 40, 26, 60},
            {23, 90, 25, 9, 29, 1},
            {25, 90, 23, 9, 29, 1},
            {20, 15, 27, 10, 26, 10},
            {27, 20, 26, 20, 21, 10},
            {21, 30, 26, 30},
    };

    /**
     * Starting state for each type 0 to 12, stored in nextState so the first update switches into
     * it and resets animTick.
     */
    private static final byte[] initialStates = {2,0,4,4,2,2,0,2,2,0,2,2,0};

    /**
     * Per-type mirrored flag, indexed like initialStates.
     */
    private static final boolean[] mirrorTable = {false,true,true,true,false,false,false,false,false,true,false,false,true};

    public static final short[] scores = {100,100,200,100,200,500,12000,20000,0,0,0,0,0,0,0,0,0,0,0,0,750};
    
    public static final int[] scoreThresholds = {35000,70000,150000,350000,800000,2000000};
    
    /**
     * Static shifts subtracted from the extra image's position for types 104 and 105; the value
     * last set applies to every monster.
     */
    protected static int offsetX;
    protected static int offsetY;
    
    /**
     * Set by fire() and cleared by the type's block in update once that block has spawned its
     * shots.
     */
    protected boolean firePending;
    /**
     * Frames since the last accepted fire(); types 0 and 8 wait until it reaches their minimum.
     */
    protected int coolDown;
    /**
     * Frames since the last shot; types 3, 4 and 5 need 20, 15 or 22 before they enter their
     * attack state again.
     */
    private int attackTimer;
    
    public int mode;
    
    public int extra;
    
    public int[] slots;
    
    /**
     * Four frames per folded direction row, used by type 2's state 5 turn.
     */
    private static final byte[][] frameTable5 = {{7,5,4,6},{13,38,12,13},{19,24,18,19},{26,31,25,26},{33,39,32,33}};
    
    /**
     * One row per folded direction (0 to 4), each made of four 5-byte records. Type 2 reads byte 0
     * as the frame number and byte 1, or byte 3 when flipped, as the X offset.
     */
    private static final byte[][] spriteDefs = {{8,0,0,4,0,9,4,-1,4,0,10,4,0,0,0,11,4,-1,2,0},{14,0,0,4,0,15,3,-1,4,0,16,3,-1,0,0,17,3,-1,2,0},{27,0,0,4,0,28,3,0,3,0,29,3,0,0,0,30,4,0,2,0},{27,0,0,4,0,28,3,0,3,0,29,3,0,0,0,30,4,-1,2,0},{34,3,0,4,0,35,3,0,0,0,36,4,0,2,0,37,0,-1,4,0}};
    
    /**
     * Folds the eight facings onto rows 0 to 4 symmetrically; for example facings 1 and 7 both map
     * to row 3, and flipMap tells which of them is drawn mirrored.
     */
    private static final byte[] directionMap = {4,3,2,1,0,1,2,3};
    
    /**
     * Extra X shift per facing, applied to type 2 sprites; only facing 4 moves, by -1.
     */
    private static final byte[] offsetsX = {0,0,0,0,-1,0,0,0};
    
    /**
     * Horizontal flip per facing for type 2; facings 1, 2 and 3 are drawn flipped.
     */
    private static final boolean[] flipMap = {false,true,true,true,false,false,false,false,false,false};
    
    /**
     * Facing measured when a type 2 monster starts to turn; state 5 shows it in its last two
     * frames and then copies it into facing.
     */
    private int altState;
    
    /**
     * Row 0 lists the byte values to replace in type 2 frames, and rows 1 and 2 give the
     * replacement in the same column; draw alternates between rows 1 and 2.
     */
    private static final byte[][] paletteSwap = {{0,1,2,3,4,15},{10,11,12,13,14,17},{5,6,7,8,9,16}};
    
    /**
     * -1 until an active monster of types 0, 1, 3, 4, 5 or 100 updates, then 0.
     */
    private int aimState;
    
    /**
     * Counts type-105 entries into state 5, across all instances; the extra-image rect and X shift
     * for type 105 depend on whether it is 1 or 2.
     */
    public static int bombCount;

    /**
     * Shared list of int[7] effect records; null until resetEffects runs.
     */
    public static Vector effects;
    
    /**
     * Y offsets for kind-31 effects, one row per variant and indexed by the effect's timer 0 to 9.
     */
    protected static final byte[][] yOffsets = {{0,0,0,0,0,0,0,0,72,72},{0,0,0,0,0,0,0,0,42,42}};
    
    /**
     * Rect index per timer step for kind-31 effects (drawn with +3); negative entries skip
     * drawing, and its length, 10, is the effect's lifetime.
     */
    protected static final byte[] indexMap = {1,1,-1,-1,1,1,0,0,1,1};
    
    /**
     * Shot origin that each type block computes before spawning effects; static scratch that is
     * overwritten on every update.
     */
    protected static int drawX;
    protected static int drawY;
    
    protected static int spareA;
    protected static int spareB;
    
    /**
     * Anchor values for kind-14 effects, indexed by the effect's variant; getBounds adjusts the
     * rectangle by anchor.
     */
    private static final byte[] lookupB = {24,17,20};

    /**
     * Stores the engine and leaves the monster inactive, so draw skips it until initialize sets
     * active2.
     */
    public Monster(GameEngine game){
        this.game = game;
        active2 = false;
    }

    /**
     * Resets position, type, pattern, timers and velocity for reuse of a pooled monster. The state
     * change itself waits for the next update, because only nextState is set here.
     */
    public void initialize(int slot,int x,int y,int type,int patternId,boolean flag){
        posX = x;
        posY = y;
        this.type = type;
        flipX = false;
        pattern = null;
        variant = -1;
        // Splits the id as phase * 100 + variant; for example 207 gives variant 7 and phase 2.
        if(patternId != -1){
            variant = patternId % 100;
            phase = patternId / 100;
        }
        // mirrorTable and initialStates hold 13 entries, so type must be 0 to 12 here.
        mirrored = mirrorTable[type];
        nextState = initialStates[type];
        // Dividing by 1000 before abs keeps rng non-negative for the modulo tests that follow.
        rng = Math.abs(GameEngine.random.nextInt() / 1000);
        active2 = true;
        depth = 100;
        // Defaults for types without a case; timers[1] is filled from timers[0] after the switch.
        timers[0] = 200;
        timers[1] = -1;
        velX = 0;
        velY = 0;
        switch(type){
            case 0:
                timers[0] = 16;
                frameWidth = 70;
                frameHeight = 72;
                depth = 135;
                if(variant == -1){
                    // Heads toward X offset 120 from the camera: a monster at offset 50 gets +1,
                    // one at offset 200 gets -1.
                    velX = posX - MapScreen.cameraX < 120 ? 1 : -1;
                }else{
                    pattern = movePatterns[variant];
                }
                break;
            case 1:
            case 2:
            case 3:
            case 12:
                timers[0] = 100;
                depth = 25;
                break;
            case 4:
                timers[0] = 50;
                // Picks horizontal motion at 2 or 3 pixels toward offset 120 or vertical motion at
                // 2 or 3, depending on the random draw.
                if(rng % 1000 >= 500){
                    velX = (posX - MapScreen.cameraX < 120 ? 1 : -1) * (rng % 2 + 2);
                }else{
                    velY = 2 + rng % 2;
                }
                break;
            case 5:
                timers[0] = 100;
                if(variant != -1){
                    pattern = movePatternsAlt[variant];
                }
                break;
            case 8:
                // Type 8 starts 25 pixels above the given Y.
                posY -= 25;
                timers[0] = 100;
                if(variant != -1){
                    pattern = movePatternsBoss[variant];
                }
                break;
        }
        // Patterns starting with 127,127 orbit a center point instead of following waypoints
        if(pattern != null && (pattern[0] != 127 || pattern[1] != 127)){
            // Starting velocity of the current leg, read from index phase * 4; phase 2 reads
            // indexes 8 and 9.
            velX = pattern[phase << 2];
            velY = pattern[(phase << 2) + 1];
        }
        // timers[1] was set to -1 above, so it always takes the type's timers[0] value.
        timers[1] = timers[1] == -1 ? timers[0] : timers[1];
        // Random start between 15 and 24 in steps of 3, so monsters do not all reach their attack
        // thresholds together.
        attackTimer = (Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % 4 + 5) * 3;
        aimState = -1;
        // Marks the hitbox as not yet computed, which stops update from checking waypoint limits
        // until the first type block has set cellX and cellY.
        cellX = cellY = Integer.MIN_VALUE;
    }

    /**
     * Adds amount to a timer and clamps at zero. During a started level with player mode 0 the
     * change is first capped at 20 and halved: 35 becomes 10, and -7 becomes -3 because integer
     * division rounds toward zero.
     */
    public final void adjustTimer(int index,int amount){
    	if(GameEngine.levelStarted && game.player.mode == 0) {
    		amount = Math.min(amount, 20) / 2;
    	}
        timers[index] += amount;
        timers[index] = Math.max(0,timers[index]);
    }

    /**
     * One frame: advance the waypoint leg, refresh rng, count timers, apply a pending state
     * change, measure the distance to the player, run the type's behaviour and sprite block, queue
     * the extra image and advance tick. The type blocks use the hitbox from the previous frame
     * before they recompute it.
     */
    public void update(){
        boolean shouldUpdate = false;
        int limitX = 0;
        int limitY = 0;
        int centerX = 0;
        int centerY = 0;
        // Waypoint patterns: move on to the next leg once the current target has been passed
        if(pattern != null && cellX != Integer.MIN_VALUE && cellY != Integer.MIN_VALUE && phase != pattern.length / 4 && (pattern[0] != 127 || pattern[1] != 127)){
            // Limits are stored with 120 added to X. Trace for
            // {-3,0,283,-128,-1,-2,187,2182,-2,0}: leg 0 moves left at 3 until the centre X is
            // below 163; leg 1 moves (-1,-2) until X is below 67 or Y below 2182; phase then
            // equals length / 4 = 2, velocity becomes (-2,0) and no further checks are made.
            limitX = pattern[(phase << 2) + 2] - 120;
            limitY = pattern[(phase << 2) + 3];
            centerX = cellX + cellWidth / 2;
            centerY = cellY + cellHeight / 2;
            // A leg ends when the velocity is zero or the hitbox centre has passed the limit along
            // a moving axis; an axis with zero speed never ends it.
            if(velX == 0 && velY == 0 || velX < 0 && centerX < limitX || velX > 0 && centerX > limitX){
               shouldUpdate = true;
            }
            if(velY < 0 && centerY < limitY || velY > 0 && centerY > limitY){
                shouldUpdate = true;
            }
            if(shouldUpdate){
                phase++;
                velX = pattern[phase << 2];
                velY = pattern[(phase << 2) + 1];
            }
        }
        // Fresh value 0 to 999 each frame; most random checks compare it with thresholds such as
        // 600 (40% of frames).
        rng = Math.abs(GameEngine.random.nextInt() / 1000 % 1000);
        // Timers are not counted in state 3.
        if(state != 3){
            for(int i = 0;i < timers.length;++i){
                if(timers[i] == 0){
                    counters[i]++;
                }
                switch(i){
                    case 0:
                        // Once timer 0 has sat at zero for 4 frames, the monster fires its death
                        // weapon and is flagged defeated. The counter is not reset here.
                        if(counters[i] >= 4){
                            game.fireWeapon(type,cellX,cellY,cellHeight,1);
                            defeated = true;
                        }
                        break;
                    default:
                        // Capping the other counters at 4 keeps them from growing without bound.
                        counters[i] = Math.min(counters[i],4);
                        break;
                }
            }
        }
        // Both counters rise every frame and are reset only by fire().
        ++coolDown;
        ++attackTimer;
        // animTick restarts with each state so the state blocks can time frames from zero.
        if(nextState != state){
            animTick = 0;
            state = nextState;
            switch(type){
                case 100:
                case 102:
                case 103:
                case 104:
                case 105:
                    switch(state){
                        case 2:
                            switch(mode){
                                case 0: case 1: case 2:
                                    // Modes 0 to 2 head toward X offset 120 at speed 1.
                                    velX = posX - MapScreen.cameraX < 120 ? 1 : -1;
                                    break;
                            }
                            break;
                        case 5:
                            if(type == 105){
                                // Counted on entering state 5, so a type 105 that re-enters the
                                // state adds one more each time.
                                ++bombCount;
                            }
                            break;
                    }
                    break;
                case 101:
                    switch(state){
                        case 2:
                            velX = posX - MapScreen.cameraX < 120 ? 1 : -1;
                            velY = posY - MapScreen.cameraY < 160 ? 1 : -1;
                            // Horizontal speed is 0 to 2 and vertical speed is 4 or 5; with rng
                            // 430, X gets 430/50 % 3 = 2 and Y gets 430/80 % 2 + 4 = 5.
                            velX *= rng / 50 % 3;
                            velY *= rng / 80 % 2 + 4;
                            break;
                    }
                    break;
            }
        }
        // Deltas are the player's centre minus this monster's centre, so deltaY >= -20 means the
        // player is at most 20 pixels above on the Y axis.
        distanceX = Math.abs(deltaX = game.player.cellX + game.player.cellWidth / 2 - (cellX + cellWidth / 2));
        distanceY = Math.abs(deltaY = game.player.cellY + game.player.cellHeight / 2 - (cellY + cellHeight / 2));
        switch(type){
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 100:
                // Set once, on the first update where the monster is active.
                if(aimState == -1 && active){
                    aimState = 0;
                }
                break;
        }
        switch(type){
            case 0:
                // Orbit rows move the monster by position every second frame, 10 degrees per step
                // because tick * 5 advances by 10 over two ticks.
                if(pattern != null && pattern[0] == 127 && pattern[1] == 127 && tick % 2 == 0){
                    orbit((tick * 5) % 360);
                }
                switch(state){
                    case 2:
                        // Waypoint motion only; orbit patterns place the monster through orbit
                        // instead.
                        if(pattern == null || pattern[0] != 127 || pattern[1] != 127){
                            posX += velX;
                            posY += velY;
                        }
                        // Tries to fire after 10 frames in the state, once coolDown reaches 12 to
                        // 16, with the player within 180 pixels vertically and not more than 20
                        // above, on 40% of frames.
                        if(animTick >= 10){
                            if(coolDown >= 12 + rng % 5){
                                if(distanceY <= 180 && deltaY >= -20){
                                    if(rng >= 600){
                                        fire();
                                    }
                                }
                            }
                        }
                        break;
                }
                // Walk cycle of four steps over frames 0,1,2,1, one step per frame.
                spriteData = new byte[]{0,1,2,1};
                stepIndex = animTick % spriteData.length;
                frameNo = spriteData[stepIndex];
                spriteX = posX + SpriteData.type0Frames[frameNo][1];
                spriteY = posY + SpriteData.type0Frames[frameNo][2];
                drawX = posX + 16;
                drawY = posY - 8;
                // Shot starts 4 pixels below drawX, drawY at angle 90 (kind 1, frame 1).
                if(firePending){
                	addEffect(drawX + (4 * GameRenderer.cos(90) >> 16), drawY + (4 * GameRenderer.sin(90) >> 16), 1, 1, 90, 0, 0);
                	firePending = false;
                }
                frameWidth = SpriteData.type0Rects[SpriteData.type0Frames[frameNo][0]][2];
                frameHeight = SpriteData.type0Rects[SpriteData.type0Frames[frameNo][0]][3];
                cellWidth = 12;
                cellHeight = 8;
                // 12x8 box centred on the frame and placed just above spriteY.
                cellX = spriteX + frameWidth / 2 - cellWidth / 2;
                cellY = spriteY - cellHeight - 1;
                ++animTick;
                break;
            case 1:
                switch(state){
                    case 0:
                        // After 15 idle frames, on 44% of frames, it attacks only when the
                        // player's direction is 2 to 6.
                        if(animTick >= 15){
                            if(rng >= 560){
                                facing = computeFacing();
                                if(facing >= 2){
                                    if(facing <= 6){
                                        nextState = 1;
                                    }
                                }
                            }
                        }
                        frameNo = 10;
                        break;
                    case 1:
                        // Two frames per direction, alternating every 4 ticks: facing 4 at
                        // animTick 5 gives 4 + 1 = 5. Fires at tick 6 and returns to idle at 8.
                        frameNo = (facing - 2 << 1) + animTick / 4 % 2;
                        if(animTick >= 8){
                            nextState = 0;
                        }
                        if(animTick == 6){
                        	fire();
                        }
                        break;
                    case 3:
                        frameNo = 10;
                        break;
                }
                byte backSet = SpriteData.type1Frames[frameNo][0];
                drawX = posX + 6 + 3;
                drawY = posY - 20 + 1;
                if(firePending){
                	// Facing 2 gives angle 360 and facing 6 gives 540; those two directions also
                	// start 6 pixels lower.
                	int angle = 270 + facing * 45;
                	addEffect(drawX + ((12 * GameRenderer.cos(angle)) >> 16), drawY + ((12 * GameRenderer.sin(angle)) >> 16) + (facing != 2 && facing != 6 ? 0 : 6), 0, 3, angle, -1, 0);
                	firePending = false;
                }
                frameWidth = SpriteData.type1Rects[backSet][2];
                frameHeight = SpriteData.type1Rects[backSet][3];
                cellX = posX + 4;
                cellY = posY - frameHeight + 2;
                cellWidth = 10;
                cellHeight = frameHeight - 5;
                ++animTick;
                break;
            case 2:
                byte directionIndex = 0;
                switch(state){
                    case 0: case 1:
                        // Each step is a 5-byte record, so a 20-byte row gives 4 frames.
                        directionIndex = directionMap[facing];
                        spriteData = spriteDefs[directionIndex];
                        frameCount = spriteData.length / 5;
                        stepIndex = animTick % frameCount;
                        frameNo = spriteData[stepIndex * 5];
                        flipX = flipMap[this.facing];
                        // Uses byte 3 of the record when flipped and byte 1 otherwise.
                        spriteX = posX - 4 + offsetsX[facing] + spriteData[stepIndex * 5 + (flipX ? 3 : 1)];
                        spriteY = posY;
                        ++animTick;
                        // At frame 4 it fires only if the player is still in the same direction;
                        // at frame 20 it always moves to the turn state 5.
                        if(animTick == 4){
                            altState = computeFacing();
                            if(altState == facing){
                                fire();
                            }
                        }else if(animTick >= 20){
                            altState = computeFacing();
                            if(altState != facing){
                                nextState = 5;
                            }
                            nextState = 5;
                        }
                        break;
                    case 3:
                        frameNo = 0;
                        spriteX = posX;
                        spriteY = posY;
                        break;
                    case 4:
                        spriteData = new byte[]{
                            0, 1, 2, 3, 4, 5, 12, 6, 7,
                        };
                        frameNo = spriteData[animTick];
                        spriteX = posX;
                        spriteY = posY;
                        // The first frame waits until the monster is at least 20 pixels inside
                        // both sides of the 240-wide view and 10 below its top, the player is
                        // within 260 vertically, and rng passes; after that it advances every
                        // frame through the nine steps.
                        if(animTick != 0 || posX >= MapScreen.cameraX + 20 && posX <= MapScreen.cameraX + 240 - 20&& posY >= MapScreen.cameraY + 10 && distanceY <= 260 && rng >= 500){
                            ++animTick;
                        }
                        if(animTick >= spriteData.length){
                            nextState = 0;
                            facing = computeFacing();
                        }
                        break;
                    case 5:
                        // Four-frame turn: frames 0 and 1 use the old facing, frames 2 and 3 the
                        // new altState.
                        directionIndex = directionMap[animTick < 2 ? facing : altState];
                        frameCount = 4;
                        stepIndex = animTick % frameCount;
                        frameNo = frameTable5[directionIndex][stepIndex];
                        flipX = flipMap[animTick < 2 ? facing : altState];
                        spriteX = posX;
                        spriteY = posY;
                        ++animTick;
                        if(animTick >= frameCount){
                            nextState = 0;
                            facing = altState;
                        }
                        break;
                }
                drawX = posX + 6 + 3 - 1;
                drawY = posY - 20 + 1;
                if(firePending){
                	// Three shots; the start distance grows by n*2 each time, giving 14, 16 and 20
                	// pixels, and the later shots move faster because kind 2 speed is variant + 6.
                	int distance = 14;
                	int angle = 270 + facing * 45;
                	for(int n = 0;n < 3;++n){
                		distance += n << 1;
                		addEffect(drawX + ((distance * GameRenderer.cos(angle)) >> 16), drawY + ((distance * GameRenderer.sin(angle)) >> 16) + (facing != 0 && facing != 4 ? -14 : 0), 8, 2, angle, n, 0);
                	}
                	firePending = false;
                }
                // Sizes are stored as width, height pairs, so frame n reads indexes 2n and 2n + 1.
                frameWidth = SpriteData.type2Sizes[frameNo << 1];
                frameHeight = SpriteData.type2Sizes[(frameNo << 1) + 1];
                cellX = posX;
                cellY = posY - frameHeight;
                cellWidth = 15;
                cellHeight = frameHeight - 5;
                break;
            case 3:
                // X value written into frame 4's table row; idle alternates 5 and 6 every 2 frames
                // and attacking uses 7.
                byte ox = 5;
                xShifts = new byte[]{0, 0, 0, 0, -1};
                frameNo = 4;
                switch(state){
                    case 0:
                        // The idle count begins only when the player is within 160 pixels
                        // vertically and rng passes; after that it counts every frame.
                        stepIndex = animTick / 2 % 2;
                        ox = (new byte[]{5, 6})[stepIndex];
                        if(animTick == 0){
                            if(distanceY <= 160){
                                if(rng >= 560){
                                	++animTick;
                                }
                            }
                        }else{
                        	++animTick;
                        }
                        // Attacks after 12 idle frames, once attackTimer reaches 20, on half of
                        // frames.
                        if(attackTimer >= 20){
                            if(animTick >= 12){
                                if(rng >= 500){
                                    nextState = 1;
                                }
                            }
                        }
                        break;
                    case 1:
                        ox = 7;
                        ++animTick;
                        // Fires on frame 2 and returns to idle on frame 5.
                        if(animTick == 2){
                        	fire();
                        }else if(animTick == 5){
                            nextState = 0;
                        }
                        break;
                    case 3:
                    	frameNo = 0;
                        break;
                    case 4:
                        // Four-frame entry with the same on-screen start gate as type 2, but a
                        // 20-pixel top margin and a 160-pixel vertical range.
                        spriteData = new byte[]{2, 3, 4, 1};
                        frameNo = spriteData[animTick];
                        if(animTick == 0){
                            if(posX >= MapScreen.cameraX + 20 && posX <= MapScreen.cameraX + 240 - 20 && posY >= MapScreen.cameraY + 20){
                                if(distanceY <= 160 && rng >= 500){
                                	++animTick;
                                }
                            }
                        }else{
                        	++animTick;
                        }
                        if(animTick >= spriteData.length){
                            nextState = 0;
                        }
                        break;
                }
                spriteX = posX + xShifts[frameNo];
                spriteY = posY;
                // Writes into the shared SpriteData table, so every type 3 monster draws frame 4
                // with the value of the monster that updated last before drawing.
                if(frameNo == 4){
                	SpriteData.type3Frames[frameNo][20] = ox;
                }
                drawX = spriteX + 24 + 5;
                drawY = spriteY - 22 - 10 - 3;
                if(firePending){
                	// Three shots at the same point and angle 90, differing only in variant, which
                	// sets their speeds to 6, 7 and 8 pixels per step.
                	for(int i = 0;i < 3;++i){
                		int effectX = drawX + ((1 * GameRenderer.cos(90)) >> 16);
                		int effectY = drawY + ((1 * GameRenderer.sin(90)) >> 16);
                		addEffect(effectX, effectY, 3, 2, 90, i, 0);
                	}
                	firePending = false;
                }
                cellWidth = 18;
                cellHeight = 15;
                cellX = posX + 18;
                cellY = posY - 42;
                break;
            case 4:
                spriteData = new byte[]{0,1,2,1};
                switch(state){
                    case 1:
                        stepIndex = animTick % spriteData.length;
                        frameNo = spriteData[stepIndex];
                        if(animTick >= 15){
                            if(rng >= 600){
                                nextState = 2;
                            }
                        }
                        if(animTick == 5){
                        	fire();
                        }
                        break;
                    case 2:
                        stepIndex = animTick % spriteData.length;
                        frameNo = spriteData[stepIndex];
                        if(GameEngine.inGame){
                            // When the monster is more than 320 below the camera during play, it
                            // is moved back to the camera top plus the second PANEL_SIZE value.
                            if(posY - 320 > MapScreen.cameraY){
                            	posY = MapScreen.cameraY + GameEngine.PANEL_SIZE[1];
                            }
                        }
                        if(attackTimer >= 15){
                            if(animTick >= 2){
                                if(rng >= 650){
                                    nextState = 1;
                                }
                            }
                        }
                        break;
                }
                spriteX = posX + SpriteData.type4Frames[frameNo][1];
                spriteY = posY + SpriteData.type4Frames[frameNo][2];
                frameWidth = SpriteData.type0Rects[SpriteData.type4Frames[frameNo][0]][2];
                frameHeight = SpriteData.type0Rects[SpriteData.type4Frames[frameNo][0]][3];
                drawX = spriteX + frameWidth / 2;
                drawY = spriteY - 3;
                if(firePending){
                	for(int i = 0;i < 3;++i){
                		int effectX = drawX + ((2 * GameRenderer.cos(90)) >> 16);
                		int effectY = drawY + ((2 * GameRenderer.sin(90)) >> 16);
                		addEffect(effectX, effectY, 1, 2, 90, i, 0);
                	}
                	firePending = false;
                }
                // Copy so the +3 below changes only this monster's frame and not the shared table.
                frameData = copyRow(SpriteData.type4Frames, frameNo);
                if(active){
                	frameData[0] += 3;
                }
                cellWidth = 20;
                cellHeight = 16;
                cellX = spriteX + frameWidth / 2 - cellWidth / 2;
                cellY = spriteY - frameHeight + 1;
                ++animTick;
                break;
            case 5:
                int offsetSet = 0;
                // Two frames per row; rows 1 and 2 alternate while active, and state 1 adds 3 to
                // use rows 3 to 5.
                byte[][] frameSets = new byte[][]{{0,1,0,1},{2,3,2,3},{4,5,4,5},{6,7,6,7},{8,9,8,9},{10,11,10,11},};
                if(active){
                	// frame toggles 0/1 each update while active, so offsetSet alternates 1 and 2.
                	offsetSet = 1 + frame;
                	frame = (frame + 1) % 2;
                }
                int yOffset = 0;
                switch(state){
                    case 1:
                    	offsetSet += 3;
                        yOffset = -9;
                        if(animTick >= 15){
                            if(rng >= 600){
                                nextState = 2;
                            }
                        }
                        if(animTick == 5){
                        	fire();
                        }
                        break;
                    case 2:
                        posX += velX;
                        posY += velY;
                        // It switches back to attacking only while its hitbox stays at least 15
                        // pixels inside both sides of the view.
                        if(cellX >= MapScreen.cameraX + 15 && cellX + cellWidth <= MapScreen.cameraX + 240 - 15){
                            if(attackTimer >= 22){
                                if(animTick >= 12){
                                    if(rng >= 500){
                                        nextState = 1;
                                    }
                                }
                            }
                        }
                        break;
                }
                spriteData = frameSets[offsetSet];
                yShifts = new byte[]{0,-6,-4,-6};
                // Each step lasts 2 frames, with the matching vertical bob from yShifts.
                stepIndex = animTick / 2 % spriteData.length;
                frameNo = spriteData[stepIndex];
                spriteX = posX;
                spriteY = posY + yOffset + yShifts[stepIndex];
                drawX = spriteX + 12 + 6;
                drawY = spriteY - 8 - 4 - 10;
                if(firePending){
                	for(int i = 0;i < 3;++i){
                		// Three shots fanned at 75, 90 and 105 degrees.
                		int angle = 75 + i * 15;
                		addEffect(drawX + ((8 * GameRenderer.cos(angle)) >> 16), drawY + ((8 * GameRenderer.sin(angle)) >> 16), 2, 1, angle, 1, 0);
                	}
                	firePending = false;
                }
                frameWidth = SpriteData.type5Sizes[frameNo << 1];
                frameHeight = SpriteData.type5Sizes[(frameNo << 1) + 1];
                cellWidth = 20;
                cellHeight = 24;
                cellX = spriteX + frameWidth / 2 - cellWidth / 2;
                cellY = spriteY - frameHeight + 3;
                ++animTick;
                break;
            case 8:
                switch(state){
                    case 2:
                        if(pattern == null || pattern[0] != 127 || pattern[1] != 127){
                            posX += velX;
                            posY += velY;
                        }else{
                            if(tick % 2 == 0){
                            	orbit((tick * 5) % 360);
                            }
                        }
                        if(animTick % 15 <= 5){
                            if(coolDown >= 15){
                                if(deltaY >= -50){
                                    if(rng >= 700){
                                    	fire();
                                    }
                                }
                            }
                        }
                        break;
                }
                spriteData = new byte[]{0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1};
                // The bob is used only without a pattern; pattern-driven type 8 keeps spriteY at
                // posY.
                stepIndex = animTick / 2 % spriteData.length;
                frameNo = spriteData[stepIndex];
                yShifts = new byte[]{0,0,2,2,4,4,6,6,4,4,0,0,-2,-2,-4,-4};
                spriteX = posX;
                spriteY = posY + (variant == -1 ? yShifts[stepIndex] : 0);
                cellWidth = 14;
                cellHeight = 12;
                cellX = spriteX + 6;
                cellY = spriteY + 6;
                drawX = cellX + cellWidth / 2;
                drawY = cellY + cellHeight / 2;
                if(firePending){
                	// The shot is aimed at the player at the moment of spawning, so facing is
                	// recomputed here.
                	facing = computeFacing();
                	int angle = 270 + 45 * facing;
                	addEffect(drawX + ((4 * GameRenderer.cos(angle)) >> 16), drawY + ((4 * GameRenderer.sin(angle)) >> 16), 1, 3, angle,0, 0);
                	firePending = false;
                }
                ++animTick;
                break;
            case 9:
                switch(state){
                    case 0:
                        spriteData = new byte[]{0,1,2};
                        if(animTick >= 18){
                            if(deltaY >= -20){
                                // Attacks after 18 frames if the player is not more than 20 above,
                                // on 13% of frames.
                                if(rng >= 870){
                                    nextState = 1;
                                }
                            }
                        }
                        break;
                    case 1:
                        spriteData = new byte[]{3,4,3,5};
                        // Fires on frame 5; the break skips the exit test that frame, and the
                        // state ends once animTick reaches 8.
                        if(animTick == 5){
                        	fire();
                            break;
                        }
                        if(animTick >= spriteData.length << 1){
                            nextState = 0;
                        }
                        break;
                }
                xShifts = new byte[]{0,0,-2,0,0,-2};
                stepIndex = animTick / 2 % spriteData.length;
                frameNo = spriteData[stepIndex];
                spriteX = posX + xShifts[frameNo];
                spriteY = posY;
                cellWidth = 20;
                cellHeight = 26;
                cellX = posX + 14 - cellWidth / 2;
                cellY = posY - cellHeight;
                drawX = cellX + cellWidth / 2;
                drawY = cellY + cellHeight / 2;
                if(firePending){
                	addEffect(drawX + ((4 * GameRenderer.cos(90)) >> 16), drawY + ((4 * GameRenderer.sin(90)) >> 16), -1, 4, 90, 0, 0);
                	firePending = false;
                }
                ++animTick;
                break;
            case 10:
                spriteData = new byte[]{0, 1, 2, 3};
                stepIndex = animTick / 2 % spriteData.length;
                // Frames are 1 to 4 so that state 1 can mark them by sign; draw recovers the index
                // as abs(frameNo) - 1.
                frameNo = spriteData[stepIndex] + 1;
                switch(state){
                    case 1:
                        // Negative frame numbers tell draw to use suit 0; fires at frame 8 and
                        // leaves at frame 24.
                        frameNo = -frameNo;
                        if(animTick == spriteData.length << 1){
                        	fire();
                        }else{
                            if(animTick >= spriteData.length * 6){
                                nextState = 2;
                            }
                        }
                        break;
                    case 2:
                        if(animTick >= 18){
                            if(distanceY <= 180){
                                if(deltaY >= -20){
                                    if(rng >= 870){
                                        nextState = 1;
                                    }
                                }
                            }
                        }
                        break;
                }
                spriteX = posX;
                spriteY = posY;
                cellWidth = 20;
                cellHeight = 24;
                cellX = spriteX - cellWidth / 2;
                cellY = spriteY - 38;
                drawX = cellX + cellWidth / 2;
                drawY = spriteY - 12;
                if(firePending){
                	addEffect(drawX + ((4 * GameRenderer.cos(90)) >> 16), drawY + ((4 * GameRenderer.sin(90)) >> 16), 0, 3, 90, 0, 0);
                	firePending = false;
                }
                ++animTick;
                break;
            case 12:
                switch(state){
                    case 0:
                        spriteData = new byte[]{0,1};
                        stepIndex = animTick / 2 % spriteData.length;
                        break;
                    case 3:
                    	spriteData = new byte[]{2, 3, 4, 5};
                        // State 3 plays its four frames and then holds the last one.
                        stepIndex = Math.min(animTick / 2, spriteData.length - 1);
                        break;
                }
                frameNo = spriteData[stepIndex];
                xShifts = new byte[]{0, 0, 2, 1, -2, 2};
                spriteX = posX + xShifts[frameNo];
                spriteY = posY;
                cellWidth = 20;
                cellHeight = 26;
                cellX = spriteX + 17 - cellWidth / 2;
                cellY = spriteY - 42;
                ++animTick;
                break;
        }
        // Queues a second image under the hitbox, shifted down by a per-type amount; types 1, 2,
        // 3, 9 and 12 skip it.
        boolean canDraw = true;
        int shapeId = -1;
        byte[] shadowRect = null;
        centerX = cellX + cellWidth / 2;
        int bottomY = cellY + cellHeight;
        switch(type){
            case 0:
                canDraw = false;
                // Type 0 gets a filled rounded shape centred under its hitbox, sized from
                // EntityBase.ANIMATION_TABLE[0], instead of an image.
                GameRenderer.queueRoundRect((byte) 2, cellX + cellWidth / 2 - EntityBase.ANIMATION_TABLE[0][0] / 2, cellY + cellHeight + 15, EntityBase.ANIMATION_TABLE[0][0], EntityBase.ANIMATION_TABLE[0][1],0,360, true, 20, 5975076, depth);
                break;
            case 1:
            case 2:
            case 3:
            case 9:
            case 12:
                canDraw = false;
                break;
            case 4:
            case 5:
                shapeId = 58;
                bottomY += 15;
                break;
            case 8:
                shapeId = 19;
                bottomY += 20;
                shadowRect = SpriteData.type8Rects[2];
                break;
            case 10:
                shapeId = 24;
                bottomY += 25;
                break;
            case 100:
                shapeId = 30;
                bottomY += 45;
                break;
            case 101:
                shapeId = 29;
                bottomY += 45;
                break;
            case 102:
                shapeId = 31;
                bottomY += 40;
                break;
            case 103:
                shapeId = 29;
                bottomY += 45;
                break;
            case 104:
                shapeId = 32;
                // Type 104 follows the static offsets; the Y shift is subtracted from its 33-pixel
                // drop.
                centerX -= offsetX;
                bottomY += 33 - offsetY;
                break;
            case 105:
                if(state == 10){
                    canDraw = false;
                }
                // The rect, and whether the offsets and the extra 6-pixel shift apply, depend on
                // how many times type 105 has entered state 5.
                if(bombCount == 2){
                    shadowRect = SpriteData.bossShadows[1];
                }else{
                    shadowRect = SpriteData.bossShadows[0];
                    centerX -= offsetX;
                    if(bombCount == 1){
                        centerX -= 6;
                    }
                }
                shapeId = 33;
                bottomY += 22;
                break;
        }
        // Without a rect the whole image is queued; with one, only that part of shape shapeId.
        if(canDraw){
            if(shadowRect == null){
                GameRenderer.queueImage(shapeId,centerX,bottomY,3, (byte) 0,depth);
            }else{
                GameRenderer.queueSprite(shapeId,centerX,bottomY,shadowRect,3, (byte) 0,depth);
            }
        }
        ++tick;
    }

    /**
     * Requests a shot; the type's block in update spawns it when it next checks firePending.
     */
    protected final void fire(){
        // Before the level starts, a monster whose hitbox is outside the 240x320 view from the
        // camera, or that is active, or any monster while inGame is set, does not fire.
        if(!GameEngine.levelStarted && (cellY - MapScreen.cameraY < 0 || cellY - MapScreen.cameraY > 320 || cellX - MapScreen.cameraX < 0 || cellX - MapScreen.cameraX > 240 || GameEngine.inGame || active)){
            return;
        }
        // Once the level has started, only types 100 and above may fire.
        if(GameEngine.levelStarted && type < 100){
            return;
        }
        // Every type except 0 needs timer 0 at 20 or more.
        if(type != 0 && timers[0] < 20){
            return;
        }
        // Resetting both counters starts the type's wait before its next attack.
        firePending = true;
        coolDown = 0;
        attackTimer = 0;
    }

    /**
     * Queues the current frame chosen by update, so it must run after update in the frame;
     * monsters without initialize are skipped.
     */
    public void draw(){
        if(!active2){
            return;
        }
        switch(type){
            case 0:
                GameRenderer.drawFrame((byte) 16,posX,posY,SpriteData.type0Frames[frameNo],SpriteData.type0Rects,false,depth);
                break;
            case 1:
                GameRenderer.drawFrame((byte) 13,posX,posY,SpriteData.type1Frames[frameNo],SpriteData.type1Rects,false, depth);
                break;
            case 2:
                frameData = copyRow(SpriteData.type2Frames,frameNo);
                // When active and not on frame 0, each 5-byte record's first byte that appears in
                // paletteSwap row 0 is replaced by row 1 or 2 of the same column; the edit is made
                // on the copy from copyRow.
                if(frameNo != 0 && this.active){
                    for(int i = 0;i < frameData.length;i += 5){
                        for(int j = 0;j < paletteSwap[0].length;++j){
                            if(frameData[i] == paletteSwap[0][j]){
                            	frameData[i] = paletteSwap[1 + frame][j];
                                break;
                            }
                        }
                    }
                    // Toggling frame makes consecutive draws alternate between the two replacement
                    // rows.
                    frame = (frame + 1) % 2;
                }
                GameRenderer.drawFrame((byte) 14,spriteX,spriteY,frameData,SpriteData.type2Rects,flipX,depth);
                break;
            case 3:
                GameRenderer.drawFrame((byte) 15,spriteX,spriteY,SpriteData.type3Frames[frameNo],SpriteData.type3Rects,false,depth);
                break;
            case 4:
                GameRenderer.drawFrame((byte) 16,posX,posY,frameData,SpriteData.type0Rects,false,depth);
                break;
            case 5:
                GameRenderer.drawFrame((byte) 17,spriteX,spriteY,SpriteData.type5Frames[frameNo],SpriteData.type5Rects,false,depth);
                break;
            case 8:
                // Active type 8 draws from the hit rect set at offset 5; otherwise from the normal
                // rects.
                if(active){
                    GameRenderer.queueSprite(18,spriteX,spriteY,SpriteData.type8HitRects[5 + frameNo], 20, (byte) 0,depth);
                    break;
                }
                GameRenderer.queueSprite(19,spriteX,spriteY,SpriteData.type8Rects[frameNo],20, (byte) 0,depth);
                break;
            case 9:
                GameRenderer.drawFrame((this.active ? (byte) 21 : (byte) 20),spriteX,spriteY,SpriteData.type9Frames[frameNo],SpriteData.type9Rects,false, depth);
                break;
            case 10:
                // Each of the two sides draws one sprite from valIndices row 1 and one frame from
                // row 0, the right side mirrored; frameNo -3, for example, gives index 2, values 1
                // and 3, and suit forced to 0.
                int refFrameNo = Math.abs(frameNo) - 1;
                byte[][] valIndices = new byte[][]{{0, 0, 1, 0}, {2, 1, 3, 1}};
                byte[] ofsYs = new byte[]{0, -2, -4, -2};
                for(int side = 0;side < 2;++side){
                    byte cardNum = valIndices[1][refFrameNo];
                    GameRenderer.queueSprite(this.active ? 23 : 22, spriteX + (side == 0 ? -1 : 1) * 10, spriteY - 37 + ofsYs[refFrameNo], SpriteData.type10Rects[cardNum], side == 0 ? 24 : 20, (byte) (side == 0 ? 0 : 1), depth);
                    byte suitNum = valIndices[0][refFrameNo];
                    if(frameNo < 0){
                        suitNum = 0;
                    }
                    GameRenderer.drawFrame(this.active ? (byte) 23 : (byte) 22, spriteX + (side == 0 ? -1 : 0) * (suitNum == 0 ? 14 : 12), spriteY, SpriteData.type10Frames[suitNum], SpriteData.type10Rects, side != 0, depth);
                }
                break;
            case 12:
                GameRenderer.drawFrame((byte) 59,spriteX,spriteY,SpriteData.type12Frames[frameNo],SpriteData.type12Rects,false, depth);
        }
    }

    /**
     * Places the monster on an ellipse around the pattern's centre, using radii pattern[6] and
     * pattern[7], with small random jitter on both angle and position.
     */
    private void orbit(int angle){
    	// Angle jitter is -1 to 3 and position jitter -2 to 4; with rng 430 the angle gets 3 - 4 =
    	// -1, X gets 4 - 1 = 3 and Y gets 4 - 0 = 4.
    	int orbitAngle = phase * 15 + (3 - rng / 100 % 5);
        orbitAngle += angle;
        int rX = pattern[6];
        int rY = pattern[7];
        int x = rX * GameRenderer.cos(orbitAngle) >> 16;
        int y = rY * GameRenderer.sin(orbitAngle) >> 16;
        // The centre X is stored plus 120, like waypoint limits.
        posX = pattern[4] - 120 + x + (4 - rng / 50 % 7);
        posY = pattern[5] + y + (4 - rng / 20 % 7);
    }
    
    /**
     * Returns a new array equal to the row, or null for a negative index, so callers can change
     * the result without altering the shared table.
     */
    protected static byte[] copyRow(byte[][] rows,int index){
        if(index < 0){
            return null;
        }
        byte[] copyAllOfArrayOf_row = new byte[(rows[index]).length];
        System.arraycopy(rows[index],0,copyAllOfArrayOf_row,0,(rows[index]).length);
        return copyAllOfArrayOf_row;
    }
    
    /**
     * Takes effect on the next update, which also resets animTick.
     */
    public final void setState(int newState){
        nextState = newState;
    }

    /**
     * Direction from the hitbox's top centre to the player's sprite position, with the camera
     * added to the player side, as returned by GameRenderer.directionOf.
     */
    private int computeFacing(){
    	int targetX = MapScreen.cameraX;
    	int targetY = MapScreen.cameraY;
        targetX += game.player.spriteX;
        targetY += game.player.spriteY;
        targetX -= cellX + cellWidth / 2;
        targetY -= cellY;
        return GameRenderer.directionOf(targetX, targetY);
    }

    // Effect layout: x, y, kind, angle, timer, frame, variant
    protected static void addEffect(int x,int y,int frame,int kind,int angle,int variant,int timer){
        int[] newStates = new int[]{x,y,kind,angle,timer,frame,variant};
        effects.addElement(newStates);
    }
    
    /**
     * Advances every effect by one tick, moves those with a non-negative timer through
     * computeOffset, and removes finished or off-screen ones. i-- after each removal keeps the
     * loop from skipping the next element.
     */
    public static void updateEffects(){
        int[] effect = null;
        for(int i = 0;i < effects.size();++i){
            effect = (int[])effects.elementAt(i);
            // New effects start at timer 0, so the first update makes it 1.
            effect[4]++;
            int type = effect[2];
            int angle = effect[3];
            int timer = effect[4];
            int[] offset = null;
            // Effects with a negative timer are not moved.
            if(timer >= 0){
                offset = computeOffset(effect,timer,angle);
            }
            switch(type){
                case 5:
                    if(timer >= 4){
                        // Kind 5 lasts 4 ticks.
                        effects.removeElementAt(i--);
                    }
                    break;
                case 12:
                    // Kind 12 ends after 28 ticks, or earlier once the boss is defeated during the
                    // level.
                    if(GameEngine.levelStarted && game.boss.defeated || timer >= 28){
                        effects.removeElementAt(i--);
                    }
                    break;
                case 31:
                    // Kind 31 lasts as many ticks as indexMap has entries.
                    if(timer >= indexMap.length){
                        effects.removeElementAt(i--);
                    }
                    break;
                default:
                    // On 40% of frames, while the player is attacking with attack type 5, each
                    // other effect is removed.
                    if(rng >= 600){
                        if(game.player.attacking && game.player.attackType == 5){
                            effects.removeElementAt(i--);
                            break;
                        }
                    }
                    if(timer >= 0){
                        // Removed once its drawn position leaves the 240x320 view with a 35-pixel
                        // margin on every side.
                        if(
                        		offset[0] + offset[2] < MapScreen.cameraX - 35 || 
                        		offset[0] + offset[2] > MapScreen.cameraX + 240 + 35 || 
                        		offset[1] + offset[3] < MapScreen.cameraY - 35 || 
                        		offset[1] + offset[3] > MapScreen.cameraY + 320 + 35
                        ){
                            effects.removeElementAt(i--);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Queues each effect at depth 135 by kind; drawing for some kinds also calls computeOffset,
     * which moves the stored position again.
     */
    public static void drawEffects(){
        for(int i = 0;i < effects.size();++i){
            int[] effect;
            int effectTimer;
            // Effects with a negative timer are skipped.
            if((effectTimer = (effect = (int[])effects.elementAt(i))[4]) < 0){
                continue;
            }
            int[] offset = null;
            int x = effect[0];
            int y = effect[1];
            int type = effect[2];
            int angle = effect[3];
            int animNum = effect[5];
            int variant = effect[6];
            byte[] script = null;
            switch(type){
                case 5:
                    // Skipped on tick 2 and drawn with rect 7 on tick 1, rect 10 otherwise.
                    if(effectTimer != 2){
                        GameRenderer.queueSprite(39,x,y,SpriteData.lampRects[effectTimer == 1 ? 7 : 10],3, (byte) 0,135);
                    }
                    break;
                case 12:
                    // Kind 12 draws nothing; it moves the boss along its orbit by the effect's
                    // timer less 4.
                    game.boss.orbit(effectTimer - 4);
                    break;
                case 13:
                    byte[] swap = SpriteData.pivotOffsets[effectTimer % SpriteData.pivotOffsets.length];
                    byte isSwap = swap[4];
                    // Variant 1 inverts the table's flip flag.
                    if(variant == 1){
                        isSwap = (byte) (swap[4] ^ 1);
                    }
                    GameRenderer.queueSprite(39,x,y,SpriteData.lampRects[swap[0]],3,isSwap,135);
                    break;
                case 14:
                    GameRenderer.queueSprite(39,x,y,SpriteData.lampRects[animNum],lookupB[variant], (byte) 0,135);
                    break;
                case 21:
                    effect[5] = 15 + effectTimer % 2;
                    offset = computeOffset(effect,effectTimer,angle);
                    GameRenderer.queueSprite(39,offset[0],offset[1],SpriteData.lampRects[effect[5]],3, (byte) 0,135);
                    break;
                case 31:
                    // The effect's lifetime keeps effectTimer inside indexMap.
                    byte mapped = indexMap[effectTimer];
                    if(mapped >= 0){
                        GameRenderer.queueSprite(46,x,y + yOffsets[variant][effectTimer],SpriteData.crateRects[mapped + 3],17, (byte) 0,135);
                    }
                    break;
                case 32:
                    offset = computeOffset(effect,effectTimer,angle);
                    GameRenderer.queueSprite(46,offset[0],offset[1],SpriteData.crateRects[Math.min(2, effectTimer / 2)],17, (byte) 0,135);
                    break;
                // Kind 41 falls through to share kind 42's code; only the script row differs.
                case 41:
                    script = SpriteData.slopeScripts[0];
                case 42:
                    if(type == 42){
                        script = SpriteData.slopeScripts[1];
                    }
                    // One 5-byte script record per 45 degrees: byte 0 picks the rect, bytes 1 and
                    // 2 shift the position, byte 4 is passed as the flip value.
                    int slopeOffset = angle / 45 * 5;
                    offset = computeOffset(effect,effectTimer,angle);
                    GameRenderer.queueSprite(54,offset[0] + script[slopeOffset + 1],offset[1] + script[slopeOffset + 2],SpriteData.signRects[script[slopeOffset]],36,script[slopeOffset + 4],135);
                    break;
                case 51:
                    byte[] flagScript = SpriteData.flagScripts;
                    int flagOffset = angle / 30 * 5;
                    offset = computeOffset(effect,effectTimer,angle);
                    GameRenderer.queueSprite(55,offset[0] + flagScript[flagOffset + 1],offset[1] + flagScript[flagOffset + 2],SpriteData.ladderRects[flagScript[flagOffset]],36,flagScript[flagOffset + 4],135);
                    break;
                default:
                    // Kind 1 variant 2 is drawn at its position plus the growing extra offset.
                    switch(type){
                        case 1:
                            if(variant == 2){
                                offset = computeOffset(effect,effectTimer,angle);
                                x = offset[0] + offset[2];
                                y = offset[1] + offset[3];
                            }
                            break;
                    }
                    byte[] frames = lookupFrames(effect);
                    // Kind 11 uses layer 39 and other kinds layer 57.
                    int drawLayer = 57;
                    switch(type){
                        case 11:
                            drawLayer = 39;
                            break;
                    }
                    GameRenderer.queueSprite(drawLayer,x,y,frames,lookupAnchor(type,variant), (byte) 0,135);
                    break;
            }
        }
    }

    /**
     * Returns x, y, width and height of an effect, moving the point by its anchor so it matches
     * where drawEffects places the frame. For kinds 41, 42 and 51, computeOffset also moves the
     * stored position here.
     */
    public static int[] getBounds(int[] effect){
        int angle = effect[3];
        int timer = effect[4];
        int type = effect[2];
        int variant = effect[6];
        int x = effect[0];
        int y = effect[1];
        int[] offset = null;
        byte[] script = null;
        switch(type){
            case 1:
                if(variant == 2){
                    offset = computeOffset(effect,timer,angle);
                    x = offset[0] + offset[2];
                    y = offset[1] + offset[3];
                }
                break;
    		case 12:
    			// Kind 12 uses StageActor's shared box rather than a computed one.
    			return StageActor.hitBox;
            case 13:
                byte[] swap = SpriteData.pivotOffsets[timer % SpriteData.pivotOffsets.length];
                byte width = SpriteData.lampRects[swap[0]][2];
                byte height = SpriteData.lampRects[swap[0]][3];
                return new int[]{x - width / 2, y - height / 2,width,height};
            case 41:
                script = SpriteData.slopeScripts[0];
            case 42:
                if(type == 42){
                    script = SpriteData.slopeScripts[1];
                }
                int slopeOffset = angle / 45 * 5;
                offset = computeOffset(effect,timer,angle);
                x = offset[0] + script[slopeOffset + 1];
                y = offset[1] + script[slopeOffset + 2];
                break;
            case 51:
                byte[] flagScript = SpriteData.flagScripts;
                int flagOffset = angle / 30 * 5;
                offset = computeOffset(effect,timer,angle);
                x = offset[0] + flagScript[flagOffset + 1];
                y = offset[1] + flagScript[flagOffset + 2];
                break;
        }
        byte[] frames = lookupFrames(effect);
        byte anchor = lookupAnchor(type,variant);
        // Anchor 3 centres the box, 36 puts the point at its bottom, 17 centres it only
        // horizontally and 24 puts the point at its right edge.
        switch(anchor){
            case 3:
                x -= frames[2] / 2;
                y -= frames[3] / 2;
                break;
            case 36:
                y -= frames[3];
                break;
            case 17:
                x -= frames[2] / 2;
                break;
            case 24:
                x -= frames[2];
                break;
        }
        return new int[]{x,y,frames[2],frames[3]};
    }

    /**
     * Anchor 3 unless the kind uses script frames (36) or is kind 14, whose variant selects from
     * lookupB.
     */
    private static byte lookupAnchor(int type,int variant){
        byte anchor = 3;
        switch(type){
            case 41: case 42: case 51:
                anchor = 36;
                break;
            case 14:
                anchor = lookupB[variant];
                break;
        }
        return anchor;
    }
    
    /**
     * Moves the effect's stored position by one step along angle and returns the new x, y and an
     * extra x, y offset. The move is written back into effect, so every caller advances the
     * effect.
     */
    private static int[] computeOffset(int[] effect, int timer, int angle){
        // Negative angle or timer leaves the position as it is and returns zero extras.
        if(angle < 0 || timer < 0){
            return new int[]{
            		effect[0], 
            		effect[1], 
            		0, 
            		0
            };
        }
        int dir = angle % 360;
        int distance = 3;
        int variant = effect[6];
        int stepX = -1, stepY = -1, extraX = 0, extraY = 0;
        switch(effect[2]){
        	case 1:
        		if(variant == 1){
        			distance = 10;
        		}else if(variant == 2){
        			// Kind 1 variant 2 stays in place and grows an offset instead; at timer 3 the
        			// distance is 24, so at angle 0 with cos at full scale the extra X is 24. From
        			// timer 13 on it stays 350.
        			short[] ranges = new short[]{8,10,15,24,38,52,70,95,125,145,190,230,280,350};
        			distance = ranges[Math.min(ranges.length - 1, timer)];
        			stepX = stepY = 0;
        			extraX = distance * 100 * GameRenderer.cos(dir) >> 16;
        			extraX /= 100;
        			extraY = distance * 100 * GameRenderer.sin(dir) >> 16;
        			extraY /= 100;
        		}
                break;
            case 11:
            	distance = 15;
                // Kind 11 also drifts 5 pixels per variant in X on every call.
                effect[0] += variant * 5;
                break;
            case 13:
            	distance = 12;
                break;
            case 14:
                distance = 10;
                break;
            case 2:
                distance = variant + 4;
                break;
            case 32:
                distance = 12;
                break;
    		case 42: case 41: case 51:
    			distance = 8;
    			break;
            case 21:
                distance = 8;
                break;
        }
        // Two pixels are added to every kind's speed; kind 2 with variant 0 moves 6 pixels, for
        // example straight down 6 at angle 90 when sin is at full 1<<16 scale.
        distance += 2;
        // Both steps are zero only for kind 1 variant 2, which skips the move.
        if(stepX != 0 && stepY != 0){
            stepX = distance * 100 * GameRenderer.cos(dir) >> 16;
            stepX /= 100;
            stepY = distance * 100 * GameRenderer.sin(dir) >> 16;
            stepY /= 100;
        }
        // The compound assignments save the moved position into the record and return it.
        return new int[]{
        		effect[0] += stepX, 
        		effect[1] += stepY, 
        		extraX, 
        		extraY
        };
    }
    
    /**
     * Chooses the rect for an effect by kind: the animNum field, a timed sequence, or a script
     * record. Kinds without a case leave frames null.
     */
    private static byte[] lookupFrames(int[] effect){
        int type = effect[2];
        int angle = effect[3];
        int animNum = effect[5];
        byte[] script = null;
        int index = effect[4];
        byte[][] frames = null;
        switch(type){
            case 1:
            case 2:
            case 21:
                frames = SpriteData.monsterShotRects;
                index = animNum;
                break;
            case 3:
                frames = SpriteData.monsterShotRects;
                byte[][] sequences = new byte[][]{{4,5,6,7},{3,16,17},};
                // Frame 0 cycles rects 4 to 7 each tick and frame 1 cycles 3, 16, 17.
                index = sequences[animNum][index % sequences[animNum].length];
                break;
            case 4:
                frames = SpriteData.monsterShotRects;
                byte[] steps = new byte[]{13,12,14};
                // Four ticks per rect, holding the last: 0-3 gives 13, 4-7 gives 12, then 14.
                index = steps[Math.min(index / 4, steps.length - 1)];
                break;
            case 11:
            case 14:
                frames = SpriteData.lampRects;
                index = animNum;
                break;
            case 32:
                frames = SpriteData.crateRects;
                index = Math.min(2, index / 2);
                break;
            case 41:
                script = SpriteData.slopeScripts[0];
            case 42:
                if(type == 42){
                    script = SpriteData.slopeScripts[1];
                }
                int slopeOffset = angle / 45 * 5;
                frames = SpriteData.signRects;
                index = script[slopeOffset];
                break;
            case 51:
                byte[] flagScript = SpriteData.flagScripts;
                int flagOffset = angle / 30 * 5;
                frames = SpriteData.ladderRects;
                index = flagScript[flagOffset];
                break;
        }
        // The modulo wraps an index past the table's length back into range.
        return frames[index % frames.length];
    }
    
    /**
     * Must run before any monster adds or updates effects, since effects starts null; it also
     * drops all live effects.
     */
    public static void resetEffects(){
        effects = null;
        effects = new Vector();
    }
    
}
