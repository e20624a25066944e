/*
 * Runs one level of play frame by frame and persists progress between sessions. update advances
 * the level timers, spawns actors from the stage's spawn table as the camera scrolls, moves and
 * collects pending objects, resolves the player's hits on actors and the effects' hits on the
 * player, and steps a scripted phase sequence while inGame is set. render then draws the same
 * actors and pending objects, followed by the result panel or the inGame dialogue panel. checkEnd
 * decides win or loss, and handleKey sends input either to the result panel or to the player.
 * resetGame must run before update because only it creates the actors and pendingSpawns vectors
 * and loads levelMap. loadRecordStore and saveRecordStore write one record field by field in the
 * same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class GameEngine {
    public static Random random;
    /**
     * Six rows of six ints; only column 5 is read or written here, and it holds a score (seeded
     * 10000 down to 5000, and overwritten with player.stats[4] on save).
     */
    public static int[][] scoreTable;
    /**
     * Row of scoreTable that takes the current score on the next save; it starts at 5, the last
     * row, and is replaced by GameRenderer.findMatchingRow after each write.
     */
    public static int rankIndex;
    public static boolean isFirstRun;
    /**
     * Number of update calls since resetGame; phase 0 acts on tick 1, and fireWeapon uses it to
     * choose where its scan of drop pairs starts.
     */
    public static int tickCount;
    public static boolean levelStarted;
    /**
     * Counts frames after levelStarted and stops at 31; it triggers runBitOp once at 30, and
     * render blinks the alert sprite while it is below 21.
     */
    private static int levelTimer;
    /**
     * Stays -1 until the boss's first timer reads 0, then goes to 0 and counts frames towards
     * setting bossActive.
     */
    private static int spawnTimer;
    public static boolean bossActive;
    public static boolean levelCleared;
    public static MapScreen background;
    public Game player;
    /**
     * Monsters kept in ascending depth order by addActorFromSpec, so render draws them back to
     * front; the boss is appended at the end when the level starts.
     */
    private Vector actors;
    public StageActor boss;
    public static boolean won;
    public static boolean lost;
    public static boolean paused;
    private static int bonusCounter;
    public static boolean gameOver;
    private static final byte[] commonCodes;
    private static final byte[][] levelCodes;
    private static byte[] codeMap;
    private static short[][] stageCodeMap;
    /**
     * Spawn rows for the current stage: element 0 is x plus 120, element 1 is y, element 2 is the
     * actor kind, optional element 3 is a variant and optional element 4 links to levelSpawns
     * rows.
     */
    private short[][] levelMap;
    /**
     * Companion rows that spawn together with a five-element levelMap row carrying the same
     * element 4; null for stage 6.
     */
    private short[][] levelSpawns;
    /**
     * Parallel to levelMap; 1 marks a row that has already spawned so a later scan skips it.
     */
    private int[] spawnedFlags;
    private int nextSpawnIndex;
    /**
     * The three tables below have eleven entries each, indexed by pickup kind minus 20 for kinds
     * 20 to 30: the stat index raised on pickup, the amount added, and the value added to
     * Game.shakeTimer and used as the result panel multiplier.
     */
    private static short[] weaponIds;
    private static byte[] weaponAmounts;
    private static short[] weaponPrices;
    /**
     * Live world objects, each an int[5] of x, y, kind, value and age built by addObject; kinds 20
     * to 30 can be collected, and the others play out an animation and are removed.
     */
    private Vector pendingSpawns;
    public static boolean inGame;
    public static boolean autoPlay;
    /**
     * Current step of the inGame sequence; update advances it from 1 to 2, 2 to 3, 4 to 5 and 6 to
     * 7, and phases with no case below are not advanced here.
     */
    public static int phase;
    /**
     * Four slots that phase 1 waits on until every slot is nonzero; phase 2 sets it to null as the
     * marker that its level-map setup has already run.
     */
    public static int[] phaseSlots;
    public static boolean transitioning;
    /**
     * Number of frames a transition lasts in phases 4 and 6 before phaseDone is set.
     */
    private static byte phaseDuration;
    /**
     * Counts frames during a transition; -1 means no transition is being timed.
     */
    public static int phaseTimer;
    public static boolean phaseDone;
    public static int phaseStep;
    public static int textOffset;
    public static int textHeight;
    public static String[] labels;
    private static int lastPhaseCode;
    /**
     * Three entries per phase, read at phase * 3 + phaseStep; an entry of 2 is used directly as
     * the portrait index, and any other value makes render pick the portrait from the player's
     * level and mode.
     */
    private static byte[] phaseCodes;
    public static final int PANEL_SIZE[];
    public static final int panelOffset[];
    /**
     * Chunk length used to wrap dialogue text, one less than MainCanvas.charsPerLine.
     */
    private final int maxCharsPerLine = MainCanvas.charsPerLine - 1;
    /**
     * Result-panel counters: waveIndex is the row now counting up (3 means all rows are done),
     * waveCounter is the count shown in that row, and frameCounter makes the count advance on
     * every second frame.
     */
    private static int waveIndex;
    private static int frameCounter;
    private static int waveCounter;

    /**
     * Only player and background are built here; actors, pendingSpawns and levelMap stay null
     * until resetGame runs.
     */
    public GameEngine() {
        player = new Game(this);
        background = new MapScreen(this);
    }

    public final void update() {
        tickCount++;
        // While the player is jumping, has landed and jumpTimer is below 20, the whole frame is
        // skipped, so nothing spawns, scrolls, moves or collides.
        if(player.jumping && player.landed && player.jumpTimer < 20) {
            return;
        }
        if(levelStarted) {
            if(levelTimer <= 30) {
                // The call fires exactly once, when the timer reaches 30; the delay index is
                // (stage << 1) + 1, so stage 2 reads frameDelays[5].
                if(levelTimer == 30) {
                    MainCanvas.runBitOp(0, 1, MainCanvas.frameDelays[(MapScreen.stage << 1) + 1]);
                }
                levelTimer++;
            }
            // The spawn timer only runs once the boss's first timer has reached 0, and the first
            // such frame only moves it from -1 to 0.
            if(boss.timers[0] == 0) {
                if(spawnTimer == -1) {
                    spawnTimer = 0;
                } else {
                    spawnTimer++;
                    // bossActive needs the player to be neither jumping nor attacking, and then
                    // either 85 frames or 15 frames with at most two pending objects left; the
                    // second clause stays true afterwards, so setPhase(2) can repeat on later
                    // frames.
                    if(!player.jumping && !player.attacking && (!bossActive && spawnTimer >= 85 || spawnTimer >= 15 && pendingSpawns.size() <= 2)) {
                        bossActive = true;
                        player.direction2 = 6;
                        player.setPhase(2);
                    }
                }
            }
        }
        // Outside the inGame sequence, the level starts once the camera has scrolled up to the
        // top, which is cameraY 0 or, on stage 4, cameraY 45 or less.
        if(!levelStarted && !inGame && MapScreen.cameraY <= (MapScreen.stage != 4 ? 0 : 45)) {
            levelStarted = true;
            levelTimer = 0;
            levelCleared = false;
            boss = new StageActor(this);
            boss.initialize(-1, -1, -1, SpriteData.bossTypes[MapScreen.stage], -1, false);
            actors.addElement(boss);
        }
        // Scanning stops at the first unspawned row still 60 or more units above the camera top; a
        // row spawns once that distance is 30 or less, so cameraY 500 spawns a row at y 480 (delta
        // 20) but stops at a row at y 420 (delta 80).
        for(int i = nextSpawnIndex; i < levelMap.length; i++) {
            if(spawnedFlags[i] != 1) {
                short spec[] = levelMap[i];
                int delta = MapScreen.cameraY - spec[1];
                if(delta >= 60) {
                    break;
                }
                if(delta <= 30) {
                    // nextSpawnIndex grows by one per spawn, so later scans start past that many
                    // rows, while spawnedFlags skips any already spawned row that the scan still
                    // reaches.
                    nextSpawnIndex++;
                    spawnedFlags[i] = 1;
                    addActorFromSpec(spec);
                    // A five-element row also spawns every levelSpawns row whose element 4
                    // matches, so one trigger can place a whole group.
                    if(levelSpawns != null && spec.length == 5) {
                        for(int k2 = 0; k2 < levelSpawns.length; k2++) {
                            if(spec[4] == levelSpawns[k2][4]) {
                                addActorFromSpec(levelSpawns[k2]);
                            }
                        }

                    }
                }
            }
        }

        // The view scrolls before the player and the actors move, so this frame's cameraX and
        // cameraY are what the culling and hit tests below compare against.
        MapScreen.tickScroll();
        player.update();
        for(int i = 0; i < actors.size(); i++) {
            Monster actor = (Monster)actors.elementAt(i);
            actor.update();
            switch(actor.type) {
            case 1: // '\001'
                // Kind 1 actors that leave the range -120 to 360 horizontally are pinned to
                // MapScreen.scrollLimit vertically.
                if(actor.posX <= -120 || actor.posX >= 360) {
                    actor.posY = MapScreen.scrollLimit;
                }
                break;
            }
            // Defeated actors go away; before the level starts, so do actors whose bottom lies
            // more than 50 below the bottom of the 320-tall view. Decrementing i makes the loop
            // revisit the slot the removal shifted into.
            if(actor.defeated || !levelStarted && actor.cellY + actor.cellHeight - 320 - MapScreen.cameraY > 50) {
                actors.removeElementAt(i--);
            }
        }

        Monster.updateEffects();
        // pAge keeps the age from before this frame's increment, so the movement and removal tests
        // below see the old value.
        for(int pIndex = 0; pIndex < pendingSpawns.size(); pIndex++) {
            int pending[] = (int[])pendingSpawns.elementAt(pIndex);
            int pType = pending[2];
            int pDir = pending[3];
            int pAge = pending[4];
            pending[4]++;
            if(pType >= 20 && pType <= 30) {
                switch(pType) {
                case 27: // '\033'
                case 28: // '\034'
                    // Kinds 27 and 28 bounce between 10 and 295 below the camera top. On a bounce
                    // the vertical sign flips and, when rnd (0 to 999) is below 900, the magnitude
                    // becomes 2 if the object is left of the player's centre and 3 otherwise; age
                    // 4 then skips the opening rise.
                    if(pDir >= 1 && pending[1] - MapScreen.cameraY >= 295 || pDir <= -1 && pending[1] - MapScreen.cameraY <= 10) {
                        int rnd = Math.abs(random.nextInt() / 1000 % 1000);
                        pending[3] = pending[3] >= 0 ? -1 : 1;
                        if(rnd < 900) {
                            if(pending[0] < player.cellX + player.cellWidth / 2) {
                                pending[3] = pending[3] << 1;
                            } else {
                                pending[3] = pending[3] * 3;
                            }
                        }
                        pending[4] = 4;
                    }
                    // The magnitude also drives sideways motion: 2 moves right by 2 per frame and
                    // any other value moves left by 2. Near the left edge with speed 3, or within
                    // 35 of the right edge with speed 2, the speed swaps and x jumps to cameraX or
                    // cameraX + 240.
                    int speed = Math.abs(pending[3]);
                    if(pending[4] > 3) {
                        if(pending[0] <= MapScreen.cameraX + 35 && speed == 3 || pending[0] >= (MapScreen.cameraX + 240) - 35 && speed == 2) {
                            speed = speed == 2 ? 3 : 2;
                            pending[3] = (pending[3] >= 0 ? 1 : -1) * speed;
                            pending[0] = MapScreen.cameraX + (speed == 2 ? 0 : 240);
                        }
                        pending[0] += (speed != 2 ? -1 : 1) << 1;
                    }
                    break;
                }
                // For ages 0 to 3 the object rises by 10, 3 and 2 and then drops by 4, a net 11
                // up; after that it moves age units per frame in the sign of its direction, so at
                // age 6 with a positive direction y grows by 6.
                if(pending[3] != 0) {
                    if(pAge <= 3) {
                        byte offsets[] = {
                            10, 3, 2, -4
                        };
                        pending[1] -= offsets[pAge];
                    } else {
                        pending[1] += pAge * (pending[3] >= 0 ? 1 : -1);
                    }
                }
            }
            // Animated kinds are removed when their age runs past their frame table; the flash
            // allows one extra step because render draws frame age minus 1.
            boolean remove = false;
            switch(pType) {
            case 10: // '\n'
                if(pAge >= SpriteData.flashFrames.length) {
                    remove = true;
                }
                break;

            case 1: // '\001'
                if(pAge >= SpriteData.explosionLargeFrames.length - 1) {
                    remove = true;
                }
                break;

            case 0: // '\0'
                if(pAge >= SpriteData.explosionSmallFrames.length - 1) {
                    remove = true;
                }
                break;

            case 112:
                if(pAge >= SpriteData.sparkFrames.length - 1) {
                    remove = true;
                }
                break;
            }
            // Anything 20 or more below the bottom of the 320-tall view is dropped, except kinds
            // 27 and 28, which bounce back up instead.
            if(pending[1] >= MapScreen.cameraY + 320 + 20 && !remove) {
                switch(pType) {
                case 27: // '\033'
                case 28: // '\034'
                    break;

                default:
                    remove = true;
                    break;
                }
            }
            // Pickups cannot be collected while the player's state or next state is 50 or 0.
            if(!remove && pType >= 20 && pType <= 30 && player.state != 50 && player.nextState != 50 && player.state != 0 && player.nextState != 0) {
                // The object's y is its bottom edge, so each kind moves hitY up by its height and
                // trims the box; kind 23, for example, gives an 11 by 11 box at x + 1 with its top
                // at y - 12.
                int hitX = pending[0];
                int hitY = pending[1];
                int hitW = -1;
                int hitH = -1;
                switch(pType) {
                case 20: // '\024'
                case 21: // '\025'
                    hitW = SpriteData.coinRects[pType != 20 ? 1 : 0][2] - 4;
                    hitH = SpriteData.coinRects[pType != 20 ? 1 : 0][3];
                    hitX += 2;
                    hitY -= hitH;
                    hitH -= 3;
                    break;

                case 22: // '\026'
                    hitW = SpriteData.bombRects[0][2];
                    hitH = SpriteData.bombRects[0][3];
                    hitY -= hitH - 1;
                    hitH -= 5;
                    break;

                case 23: // '\027'
                case 24: // '\030'
                    hitW = pType == 23 ? 11 : 13;
                    hitH = pType == 23 ? 11 : 13;
                    hitX++;
                    hitY -= hitH + 1;
                    break;

                case 25: // '\031'
                case 26: // '\032'
                    hitW = 12;
                    hitH = 13;
                    hitX++;
                    hitY -= 14;
                    break;

                case 27: // '\033'
                case 28: // '\034'
                    hitW = (pType != 27 ? 27 : 25) - 4;
                    hitH = pType != 27 ? 13 : 11;
                    hitY -= hitH;
                    hitH -= 2;
                    hitX += 2;
                    break;

                case 29: // '\035'
                    hitW = 32;
                    hitH = 10;
                    hitY -= 12;
                    hitH -= 2;
                    hitX += 2;
                    break;

                case 30: // '\036'
                    hitW = 15;
                    hitH = 15;
                    hitY -= 15;
                    hitH -= 2;
                    break;
                }
                int[] hitBox = {
                    hitX, hitY, hitW, hitH
                };
                int playerX = player.cellX;
                int playerY = player.cellY;
                int playerW = player.cellWidth;
                int playerH = player.cellHeight;
                if(GameRenderer.intersects(hitBox[0], hitBox[1], hitBox[2], hitBox[3], playerX, playerY, playerW, playerH)) {
                    // Kinds 20 and 21 add momentum instead of raising a stat, and clearing
                    // weaponId keeps them out of the stat update; other kinds raise their stat,
                    // capped at Game.LIMITS.
                    short weaponId = weaponIds[pType - 20];
                    switch(pType) {
                    case 20: // '\024'
                    case 21: // '\025'
                        byte amount = weaponAmounts[pType - 20];
                        player.addMomentum(amount, 1);
                        weaponId = -1;
                        break;
                    }
                    if(weaponId != -1) {
                        player.stats[weaponId] = Math.min(Game.LIMITS[weaponId], player.stats[weaponId] + weaponAmounts[pType - 20]);
                    }
                    // Every collected kind adds its weaponPrices entry, zero for some kinds, to
                    // Game.shakeTimer.
                    Game.shakeTimer += weaponPrices[pType - 20];
                    // setStage(1) runs on every pickup while inGame is set, and otherwise only
                    // when EntityBase.rng is at least 325.
                    if(inGame || EntityBase.rng >= 325) {
                        player.setStage(1);
                    }
                    remove = true;
                    // The collected object is replaced by a kind 10 flash at the player's centre.
                    addObject(playerX + (playerW / 2), playerY + (playerH / 2), 10, -1);
                }
            }
            if(remove) {
                pendingSpawns.removeElementAt(pIndex--);
            }
        }

        // Player hits are resolved only while the game continues and player.active is clear; the
        // effect check below sets player.active when the player is struck.
        if(!gameOver && !player.active) {
label0:
            for(int i = 0; i < actors.size(); i++) {
                Monster actor = (Monster)actors.elementAt(i);
                // active is cleared before the test, but the loop ends at the first hit, so actors
                // after that one keep their value from an earlier frame.
                actor.active = false;
                int actorType = actor.type;
                // Actors entirely above the view top are skipped, as are actors in state 4.
                if(actor.cellY + actor.cellHeight <= MapScreen.cameraY || actor.state == 4) {
                    continue;
                }
                int rects[][];
                // A type 100 actor has a second 70 by 22 target centred across its top while the
                // boss is in mode 2; every other actor has one box.
                switch(actorType) {
                case 100: // 'd'
                    if(boss.mode == 2) {
                        rects = (new int[][] {
                            new int[] {
                                actor.cellX, actor.cellY, actor.cellWidth, actor.cellHeight
                            }, new int[] {
                                (actor.cellX + actor.cellWidth / 2) - 35, actor.cellY, 70, 22
                            }
                        });
                    } else {
                        rects = (new int[][] {
                            new int[] {
                                actor.cellX, actor.cellY, actor.cellWidth, actor.cellHeight
                            }
                        });
                    }
                    break;

                default:
                    rects = (new int[][] {
                        new int[] {
                            actor.cellX, actor.cellY, actor.cellWidth, actor.cellHeight
                        }
                    });
                    break;
                }
                for(int rectIndex = 0; rectIndex < rects.length; rectIndex++) {
                    // timers[rectIndex] works as that box's remaining toughness: a box at or below
                    // zero is ignored, and the branch below treats reaching zero as destroyed.
                    if(actor.timers[rectIndex] <= 0) {
                        continue;
                    }
                    int rx = rects[rectIndex][0];
                    int ry = rects[rectIndex][1];
                    int rw = rects[rectIndex][2];
                    int rh = rects[rectIndex][3];
                    boolean hitFlag = false;
                    // Attack type 5 hits every live box without a collision test, taking 3 off
                    // after the level starts and emptying it at once before then.
                    if(player.attacking && player.attackType == 5) {
                        hitFlag = true;
                        if(levelStarted) {
                            actor.adjustTimer(rectIndex, -3);
                        } else {
                            actor.timers[rectIndex] = 0;
                        }
                    } else
                    if(player.checkCollisions(rx, ry, rw, rh, actor, rectIndex)) {
                        hitFlag = true;
                    }
                    if(!hitFlag) {
                        continue;
                    }
                    actor.active = true;
                    // Reaching zero destroys the box: kinds 2, 3 and 12 change to state 3 and call
                    // fireWeapon, which grants score and may drop a pickup at the box's bottom.
                    if(actor.timers[rectIndex] <= 0) {
                        actor.counters[rectIndex] = 0;
                        switch(actorType) {
                        default:
                            break;

                        case 2: // '\002'
                        case 3: // '\003'
                        case 12: // '\f'
                            actor.setState(3);
                            fireWeapon(actorType, rx, ry, rh, 0);
                            break;
                        }
                        // dx is the object kind spawned at the wreck, -1 for none
                        int dx = 0;
                        // z is the vertical offset of the wreck object from the box bottom; kinds
                        // 1, 3 and 5 also get the default object kind 0.
                        int z = 0;
                        byte offsets[] = {
                            0, -6, -12
                        };
                        switch(actorType) {
                        case 1: // '\001'
                        case 3: // '\003'
                        case 5: // '\005'
                            z = -5;
                            break;

                        case 2: // '\002'
                            dx = 1;
                            z = -6;
                            break;

                        case 100: // 'd'
                            // Destroying the top box, or the body while the top box is still
                            // alive, puts three stacked puffs beside each of the boss's two
                            // positions; sy is 8 lower unless the actor is in mode 2.
                            if(rectIndex == 1 || rectIndex == 0 && actor.timers[1] > 0) {
                                for(int side = 0; side < 2; side++) {
                                    int sx = actor.cellX + boss.positions[side] + (side != 0 ? 10 : -10);
                                    int sy = (ry + 10 + 10 + 8) - (actor.mode != 2 ? -8 : 0);
                                    for(int puff = 0; puff < 3; puff++) {
                                        int rnd = Math.abs(random.nextInt() / 1000 % 1000);
                                        // Each puff sits 18 higher than the one before and takes
                                        // value 0, -6 or -12, plus 0 or 1 from rnd.
                                        addObject((sx - 8) + (rnd % 4) * 5 + (puff << 2), sy - puff * 18 + rnd % 4, 1, offsets[puff] + rnd % 2);
                                    }

                                }

                            }
                            if(rectIndex == 0) {
                                for(int puff = 0; puff < 3; puff++) {
                                    int rnd = Math.abs(random.nextInt() / 1000 % 1000);
                                    addObject((rx + rw / 2) - 5 + ((rnd % 3) << 1), (ry + rh) - (puff << 3) + rnd % 3, 1, offsets[puff] + rnd % 2);
                                }

                            }
                            dx = -1;
                            break;

                        case 101: // 'e'
                        case 102: // 'f'
                        case 103: // 'g'
                        case 104: // 'h'
                        case 105: // 'i'
                        {
                            byte offsets1[] = {
                                -1, -1, -6, -15, -20, -25, -32, -45, -20, -25, 
                                -20, -25
                            };
                            // offsets1 holds an x,y pair per type from 100, so type 102 reads
                            // entries 4 and 5 and shifts the box by -20 and -25 before it grows by
                            // 40 each way.
                            rx += offsets1[(actorType - 100) << 1];
                            ry += offsets1[((actorType - 100) << 1) + 1];
                            rw += 40;
                            rh += 40;
                            // Three columns of puffs span the enlarged box: the middle column has
                            // three puffs and sits 15 lower than the outer two, which have two
                            // each.
                            for(int part = 0; part < 3; part++) {
                                int sx = actor.cellX + 5 + (rw / 3) * part;
                                int sy = (ry + rh) + Math.abs((random.nextInt() / 1000) % 1000) % 8 - (part != 1 ? 15 : 0);
                                for(int puff = 0; puff < (part != 1 ? 2 : 3); puff++) {
                                    int rnd = Math.abs(random.nextInt() / 1000 % 1000);
                                    addObject((sx - 8) + (rnd % 4) * 5 + (puff << 2), (sy - (18 + rnd % 4) * puff) + (rnd % 4 << 1) - 5, 1, offsets[rnd % 3] - ((rnd % 3) << 1));
                                }

                            }
                            dx = -1;
                            break;
                        }
                        }
                        // A kind of -1 means the bursts above replace the single wreck object.
                        if(dx != -1) {
                            addObject(rx + rw / 2, (ry + rh) + z, dx, -1);
                        }
                    } else {
                        // The box survives the hit, so only sparks appear; their default position
                        // comes from the actor's speed and direction fields.
                        int rnd = Math.abs(random.nextInt() / 1000 % 1000);
                        int dropX = actor.speed;
                        int dropY = actor.direction;
                        // For attack type 4 in player mode 0 after the level starts, sparks go at
                        // the attack's two edges, edgeX and edgeX + 35, wherever they fall inside
                        // the box; there are three per edge unless Monster.bombCount is 105.
                        if(levelStarted && player.mode == 0 && player.attacking && player.attackType == 4 && player.attackFrame != -1) {
                            int edgeX = dropX - 17;
                            int count = Monster.bombCount != 105 ? 3 : 1;
                            for(int side = 0; side < 2; side++) {
                                if(side == 0 && edgeX > rx && edgeX < rx + rw || side == 1 && (edgeX + 35 >= rx && edgeX + 35 <= rx + rw)) {
                                    for(int puff = 0; puff < count; puff++) {
                                        int rnd2 = Math.abs(random.nextInt() / 1000 % 1000);
                                        addObject(edgeX + (side != 0 ? 1 : -1) * (2 + (rnd2 % 2 + 1) * 3) + side * 35, ((ry + rh) - ((rh / 6) * 5) / count * puff) + (rnd2 / 2 % 3 + 2), 112, 0);
                                    }

                                }
                            }
                        } else {
                            // Mirrored actors instead get one spark near the box centre, jittered
                            // by -3 to -1 on each axis.
                            if(actor.mirrored) {
                                dropX = rx + rw / 2 - 3 + rnd % 3;
                                dropY = ry + rh / 2 - 3 + rnd % 3;
                            }
                            addObject(dropX, dropY, 112, 0);
                        }
                    }
                    // only the first hit per update is handled
                    break label0;
                }
            }

        }
        // Effects only strike a player who is not jumping, not already struck, not at level 1, and
        // in neither state 0 nor 50, and only before the game is over.
        if(player.nextState != 50 && player.state != 50 && player.nextState != 0 && player.state != 0 && !player.jumping && !player.active && player.level != 1 && !gameOver) {
            for(int effectIndex = 0; effectIndex < Monster.effects.size(); effectIndex++) {
                int effect[] = (int[])Monster.effects.elementAt(effectIndex);
                int effectKind = effect[2];
                // Effect kinds 5 and 31 never strike the player.
                if(effectKind != 5 && effectKind != 31) {
                    int eb[] = Monster.getBounds(effect);
                    if(GameRenderer.intersects(eb[0], eb[1], eb[2], eb[3], player.cellX, player.cellY, player.cellWidth, player.cellHeight)) {
                        // The loop does not stop after a hit, so every overlapping effect this
                        // frame applies addMomentum(5, -1); kind 12 stays in the list and the
                        // others are removed.
                        player.active = true;
                        player.frame = 0;
                        player.addMomentum(5, -1);
                        switch(effectKind) {
                        case 12: // '\f'
                            break;

                        default:
                            Monster.effects.removeElementAt(effectIndex--);
                            break;
                        }
                    }
                }
            }

        }
        if(inGame) {
            switch(phase) {
            case 0: // '\0'
                // On the first tick after resetGame the player is given action 100.
                if(tickCount == 1) {
                    player.setAction(100);
                }
                // The first tutorial step finishes when nextState is 2 and animTick is at least 5.
                if(!phaseDone && player.nextState == 2 && player.animTick >= 5) {
                    phaseDone = true;
                    phaseStep = 0;
                }
                break;

            case 1: // '\001'
                int filled = 0;
                // Counting stops at the first empty slot, so the slots must fill in order; {1, 1,
                // 0, 1} counts 2 and the phase waits.
                for(int slot = 0; slot < phaseSlots.length && phaseSlots[slot] != 0; slot++) {
                    filled++;
                }

                if(filled == phaseSlots.length) {
                    phase++;
                    phaseStep = 0;
                    MainCanvas.cursor = 0;
                }
                break;

            case 2: // '\002'
                if(phaseStep == 2) {
                    if(phaseSlots != null) {
                        phaseSlots = null;
                        nextSpawnIndex = 0;
                        // Subtracting -120 adds 120, which cancels the -120 in addActorFromSpec.
                        // The actor therefore appears at cameraX + 120.
                        levelMap[0][0] = (short)(MapScreen.cameraX + 120 - -120);
                        // The row's delta becomes cameraY minus (cameraY + 108), which is -108 and
                        // inside the spawn range.
                        levelMap[0][1] = (short)(MapScreen.cameraY + 58 + 50);
                    } else
                    if(actors.size() == 0 && pendingSpawns.size() == 0) {
                        phase++;
                        phaseStep = 0;
                        MainCanvas.cursor = 0;
                    }
                }
                break;

            case 4: // '\004'
                // Phases 4 and 6 share a pattern: during a transition phaseTimer counts to
                // phaseDuration (28) and then shows the dialogue; otherwise, at step 2, phase 4
                // waits for attack type 4 and phase 6 waits for a jump at animTick 10.
                if(transitioning) {
                    if(++phaseTimer >= phaseDuration) {
                        phaseTimer = -1;
                        transitioning = false;
                        phaseDone = true;
                    }
                } else
                if(phaseStep == 2 && player.attacking && player.attackFrame != -1 && player.attackType == 4) {
                    phase++;
                    phaseStep = 0;
                    MainCanvas.cursor = 0;
                }
                break;

            case 6: // '\006'
                if(transitioning) {
                    if(++phaseTimer >= phaseDuration) {
                        phaseTimer = -1;
                        transitioning = false;
                        phaseDone = true;
                    }
                } else
                if(phaseStep == 2 && player.jumping && player.animTick == 10) {
                    phase++;
                    phaseStep = 0;
                    MainCanvas.cursor = 0;
                }
                break;
            }
        }
    }

    /**
     * Draws actors, pending objects, effects, the player and the HUD, then the result or dialogue
     * panel on top; world objects pass 150 as the last argument and panels pass 200 or 215.
     */
    public final void render() {
        for(int i = 0; i < actors.size(); i++) {
            Monster actor = (Monster)actors.elementAt(i);
            actor.draw();
        }

        for(int pIndex = 0; pIndex < pendingSpawns.size(); pIndex++) {
            int pending[] = (int[])pendingSpawns.elementAt(pIndex);
            int pType = pending[2];
            int px = pending[0];
            int py = pending[1];
            int frameIdx = pending[4];
            switch(pType) {
            case 10: // '\n'
                // The flash draws frame age minus 1 and skips age 0, which matches update removing
                // it only after age reaches the table length.
                if(frameIdx != 0) {
                    GameRenderer.drawPartsShort((byte)111, px - 32, py + 32, SpriteData.flashFrames[frameIdx - 1], SpriteData.flashParts, false, 150);
                }
                break;

            case 0: // '\0'
            case 1: // '\001'
                // update removes an explosion once its old age reaches length minus 1, and the age
                // has already been incremented by then, so the largest index drawn is length minus
                // 1.
                if(frameIdx >= 0) {
                    GameRenderer.drawFrame((byte)35, px - 16, py + 12, (pType != 0 ? SpriteData.explosionLargeFrames : SpriteData.explosionSmallFrames)[frameIdx], SpriteData.explosionParts, false, 150);
                }
                break;

            default:
                GameRenderer.queueSprite(-1, px, py, null, -1, (byte)0, 150);
                break;

            case 112: // 'p'
                // Sparks are hidden while the player's attack type 5 is running.
                if(player.attacking && player.attackType == 5) {
                    break;
                }
                GameRenderer.drawPartsShort((byte)36, px - 18, py + 18, SpriteData.sparkFrames[frameIdx], SpriteData.sparkParts, false, 150);
                break;

            case 20: // '\024'
            case 21: // '\025'
            {
                // The step goes 0 to 3, advancing every 3 frames; at step 3 the coin sprite is
                // lifted 2 pixels.
                int step = (frameIdx / 3) % 4;
                GameRenderer.queueSprite(106, px, py + (step <= 2 ? 0 : -2), SpriteData.coinRects[pType != 20 ? 1 : 0], 36, (byte)0, 150);
                GameRenderer.drawFrame((byte)106, px, py - 2, SpriteData.coinFrames[step], SpriteData.coinRects, false, 150);
                break;
            }

            case 29: // '\035'
            {
                byte frames[][] = SpriteData.bonusFrames;
                GameRenderer.drawFrame((byte)108, px, py, frames[frameIdx % frames.length], SpriteData.bonusRects, false, 150);
                break;
            }

            case 23: // '\027'
            case 24: // '\030'
            {
                byte frames[][] = pType != 23 ? SpriteData.gemLargeFrames : SpriteData.gemSmallFrames;
                GameRenderer.drawFrame((byte)109, px, py, frames[(frameIdx / 2) % frames.length], SpriteData.gemRects, false, 150);
                break;
            }

            case 27: // '\033'
            case 28: // '\034'
            {
                byte frames[][] = pType != 27 ? SpriteData.medalLargeFrames : SpriteData.medalSmallFrames;
                GameRenderer.drawFrame((byte)107, px, py, frames[frameIdx % frames.length], SpriteData.medalRects, false, 150);
                break;
            }

            case 30: // '\036'
            {
                byte frames[][] = SpriteData.starFrames;
                GameRenderer.drawFrame((byte)110, px, py, frames[frameIdx % frames.length], SpriteData.starRects, false, 150);
                break;
            }

            case 22: // '\026'
            {
                int step = (frameIdx / 3) % 3;
                GameRenderer.drawFrame((byte)113, px, py - 2, SpriteData.bombFrames[step], SpriteData.bombRects, false, 150);
                break;
            }

            case 25: // '\031'
            case 26: // '\032'
            {
                byte seq[] = {
                    0, 1, 0, 2
                };
                // The power-up frame cycles 0, 1, 0, 2 every 3 frames, so age 7 gives step 2 and
                // frame 0; kind 26 reads its frames 3 entries further on.
                int step = (frameIdx / 3) % seq.length;
                GameRenderer.queueSprite(112, px, py, SpriteData.powerUpRects[(pType != 25 ? 3 : 0) + seq[step]], 36, (byte)0, 150);
                break;
            }
            }
        }

        Monster.drawEffects();
        player.drawSprites();
        MapScreen.drawHud();
        if(gameOver) {
            if(lost) {
                // On a loss, the rings pulse until waveCounters[0] reaches 28; waveIndex is then
                // set to 3 and key -5 is sent, which handleKey treats as confirming the result.
                GameRenderer.pulseRings(MapScreen.cameraX, MapScreen.cameraY);
                if(GameRenderer.waveCounters[0] >= 28) {
                    waveIndex = 3;
                    handleKey(-5);
                }
            } else {
                int baseX = MapScreen.cameraX + 120;
                int baseY = (MapScreen.cameraY + 160) - MainCanvas.panelSize[1] / 2;
                MainCanvas.drawGradientFrame(MapScreen.cameraX, baseY, MainCanvas.panelSize[0], MainCanvas.panelSize[1], 215);
                baseY += 17;
                byte size[] = {
                    106, 17
                };
                GameRenderer.queueRect((byte)0, baseX - size[0] / 2, baseY - size[1] / 2, size[0], size[1], false, 20, 0xda8b53, 215);
                for(int i4 = 0; i4 < 2; i4++) {
                    // The second label is chosen by dungeonLevel, starting at index 1.
                    GameRenderer.queueSprite(95, baseX - i4 * 14, baseY, SpriteData.resultLabelRects[i4 != 0 ? 1 + MapScreen.dungeonLevel : 0], 3, (byte)0, 215);
                }

                int slotX = (baseX - 42 - 5) - 4;
                // The three rows use the stat and multiplier of pickup kinds 25, 26 and 22; kind
                // 25, for example, reads stat 7 and multiplier 200.
                byte slotB[] = {
                    25, 26, 22
                };
                int slotCount = -1;
                int slotLevel = -1;
                for(int slot = 0; slot < 3; slot++) {
                    baseY += 24;
                    if(slot == 2) {
                        GameRenderer.queueSprite(113, slotX, baseY, SpriteData.bombRects[0], 3, (byte)0, 215);
                    } else {
                        GameRenderer.queueSprite(112, slotX, baseY, SpriteData.powerUpRects[slot * 3], 3, (byte)0, 215);
                    }
                    short weaponId = weaponIds[slotB[slot] - 20];
                    GameRenderer.queueRegion(94, slotX + 12, baseY, 0, 12 * (slot != 2 ? 0 : 1), 46, 12, 6, (byte)0, 215);
                    // Rows before waveIndex show their full stat count, the current row shows
                    // waveCounter, and later rows stay blank; the right column is count times
                    // multiplier, so a count of 4 at 200 shows 800.
                    if(slot <= waveIndex) {
                        slotCount = player.stats[weaponId];
                        int shown = waveIndex != slot ? slotCount : waveCounter;
                        slotLevel = shown * weaponPrices[slotB[slot] - 20];
                        drawNumber((byte)3, shown, slotX + 12 + 40, baseY, 10, 215, -1, -1);
                        drawNumber((byte)2, slotLevel, (baseX + 62) - 5, baseY, 10, 215, SpriteData.digitRects.length - 1, 40);
                    }
                }

                // slotCount keeps the current row's stat, because the last row drawn in the loop
                // above is the current one. The row finishes when waveCounter passes that count,
                // and each counted step passes the row's shown value times its multiplier to
                // player.addAmmo.
                if(frameCounter++ % 2 == 0) {
                    if(waveIndex < 3 && ++waveCounter >= slotCount + 1) {
                        waveIndex++;
                        waveCounter = 0;
                    }
                    if(waveIndex != 3) {
                        player.addAmmo(slotLevel);
                    }
                }
                int boxX = MapScreen.cameraX + 61;
                int boxY = (MapScreen.cameraY + 160 + MainCanvas.panelSize[1] / 2) - 25;
                GameRenderer.queueLine((byte)3, boxX, boxY, 117, 0, 20, 0xda8b53, 215);
                boxY += 12;
                GameRenderer.queueSprite(95, boxX, boxY, SpriteData.resultLabelRects[SpriteData.resultLabelRects.length - 1], 6, (byte)0, 215);
                drawNumber((byte)1, player.stats[4], (boxX + 117) - 5, boxY, 10, 215, -1, -1);
            }
        }
        if(inGame) {
            int baseX = MapScreen.cameraX + 120;
            int baseY = (MapScreen.cameraY + 58) - PANEL_SIZE[1];
            MainCanvas.drawGradientFrame(MapScreen.cameraX, MapScreen.cameraY, PANEL_SIZE[0], PANEL_SIZE[1] + 4, 200);
            if(phaseDone) {
                // Dialogue is indexed by phase and then by (phaseStep << 1) + player.mode; a null
                // entry for mode 1 falls back to the mode 0 text.
                String text = MapScreen.dialogues[phase][(phaseStep << 1) + player.mode];
                if(text == null && player.mode == 1) {
                    text = MapScreen.dialogues[phase][phaseStep << 1];
                }
                int textX = baseX;
                int textY = baseY;
                if(phaseStep != 2) {
                    String body = text;
                    int lineY = textY + 6;
                    int lineX = (textX + 35) - 13;
                    // The text is cut into chunks of maxCharsPerLine characters; with 12 per line,
                    // a 30-character body gives 12, 12 and 6. The do-while always stores at least
                    // one chunk, even for empty text.
                    String lines[] = new String[body.length() / maxCharsPerLine + 2];
                    int lineIndex = 0;
                    int pos = 0;
                    int end = 0;
                    do {
                        end = Math.min(pos + maxCharsPerLine, body.length());
                        String chunk = body.substring(pos, end);
                        lines[lineIndex++] = chunk;
                        pos += maxCharsPerLine;
                    } while(end < body.length());
                    textHeight = MainCanvas.drawPagedText(lines, lineIndex, MainCanvas.lineHeight, lineX, lineY, 2, 0xffffff, -100, 215, textOffset);
                } else {
                    // At step 2 the text scrolls left 2 pixels per frame from the panel centre via
                    // MainCanvas.cursor, and restarts once its right end is within 60 of the
                    // view's left edge.
                    int lineY = textX + PANEL_SIZE[0] / 2;
                    int lineX = lineY - (MainCanvas.cursor << 1);
                    int textYAdj = textY + (PANEL_SIZE[1] / 2 - MainCanvas.lineHeight / 2);
                    textYAdj += 4;
                    GameRenderer.queueText((byte)4, text, lineX, textYAdj, 20, 0xffff00, 200);
                    MainCanvas.cursor++;
                    if((lineX - MapScreen.cameraX) + text.length() * (MainCanvas.gridStep - 1) <= 60) {
                        MainCanvas.cursor = 0;
                    }
                }
            }
            int iconX = (baseX + (-PANEL_SIZE[0] / 2 + 35) - 8);
            int iconY = baseY + PANEL_SIZE[1];
            int iconIndex = lastPhaseCode = phaseCodes[phase * 3 + phaseStep];
            if(lastPhaseCode != 2) {
                iconIndex = player.level + player.mode * 3;
            }
            GameRenderer.queueSprite(4, iconX, iconY - 1, SpriteData.portraitRects[iconIndex], 33, (byte)0, 200);
        }
        // The alert sprite toggles every 4 frames for the first 21 frames after the level starts,
        // and its image is released on frame 21.
        if(!gameOver && levelStarted && levelTimer <= 21) {
            if(levelTimer == 21) {
                GameRenderer.releaseImage(9);
            } else {
                GameRenderer.queueSprite(9, MapScreen.cameraX + 120, MapScreen.cameraY + 160, SpriteData.bossAlertRects[(levelTimer / 4) % 2], 3, (byte)0, 215);
            }
        }
        player.drawIntro();
    }

    /**
     * Called separately from update; it returns at once after the game has ended, so the win, loss
     * or drop handling below runs at most once per ending.
     */
    public final void checkEnd() {
        if(gameOver) {
            return;
        }
        // A win needs the boss present with its first timer spent, bossActive set, the camera at
        // the top and the player at posY -8 or above.
        if(boss != null && MapScreen.cameraY == 0 && boss.timers[0] <= 0 && bossActive && player.posY <= -8) {
            won = true;
            gameOver = true;
        } else if(player.stats[3] == 0 && (player.state == 0 || player.nextState == 0)) {
            lost = true;
            gameOver = true;
        } else if(player.state != 50 && player.nextState != 50 && player.stats[2] <= 0) {
            player.setPhase(50);
            int centerX = player.cellX + player.cellWidth / 2;
            int bottomY = player.cellY + player.cellHeight;
            addObject(centerX - 30, bottomY - 22, 22, 1);
            centerX -= 10;
            for(int i3 = 0; i3 < 3; i3++) {
                addObject(centerX + i3 * 40, bottomY, 27, 1);
            }

        }
        // Winning resets the result-panel counters and ring counters before the panel first draws;
        // a loss only resets the ring counters, which render's loss branch reads.
        if(gameOver) {
            waveIndex = 0;
            if(won) {
                waveIndex = 0;
                waveCounter = 0;
                frameCounter = 1;
                GameRenderer.waveCounters = new int[11];
                bonusCounter = 0;
                MainCanvas.runBitOp(0, 1, won ? 2 : 0);
            } else {
                if(lost) {
                    GameRenderer.waveCounters = new int[11];
                }
            }
        }
    }

    /**
     * Restores default stats, the first dungeon level and rank row 5, then saves them at once.
     */
    public final void resetScores() {
        isFirstRun = true;
        MapScreen.dungeonLevel = 0;
        player.stats = new int[Game.DEFAULTS.length];
        System.arraycopy(Game.DEFAULTS, 0, player.stats, 0, Game.DEFAULTS.length);
        rankIndex = 5;
        saveRecordStore(1);
    }

    /**
     * Must run before each level: it clears the flags, creates empty actor and pending vectors,
     * and loads levelMap before sorting it on column 1 and rewinding the spawn scan. boss stays
     * null until update reaches the top, so checkEnd cannot report a win before that.
     */
    public final void resetGame() {
        isFirstRun = false;
        Monster.resetEffects();
        tickCount = 0;
        spawnTimer = -1;
        bossActive = false;
        gameOver = false;
        won = false;
        lost = false;
        levelStarted = false;
        pendingSpawns = new Vector();
        MapScreen.resetView();
        TileScroller.createBuffer();
        player.setMode(Game.variant);
        player.reset(-1, -1, 0, 1);
        boss = null;
        actors = new Vector();
        loadLevelMap();
        GameRenderer.sortShortRows(levelMap, 1);
        nextSpawnIndex = 0;
    }

    /**
     * Stages 0 to 5 use the stored tables as they are; stage 6 copies MapScreen.spawnTable row by
     * row, so phase 2's edit of levelMap[0] leaves the source table unchanged. For any other
     * stage, levelMap stays null and the length read at the end throws NullPointerException.
     */
    private void loadLevelMap() {
        levelSpawns = null;
        levelMap = null;
        switch(MapScreen.stage) {
        case 0: // '\0'
            levelMap = ShortTableHolder.seventhTable;
            levelSpawns = ShortTableHolder.firstTable;
            break;

        case 1: // '\001'
            levelMap = ShortTableHolder.eighthTable;
            levelSpawns = ShortTableHolder.secondTable;
            break;

        case 2: // '\002'
            levelMap = ShortTableHolder.ninthTable;
            levelSpawns = ShortTableHolder.thirdTable;
            break;

        case 3: // '\003'
            levelMap = ShortTableHolder.tenthTable;
            levelSpawns = ShortTableHolder.fourthTable;
            break;

        case 4: // '\004'
            levelMap = ShortTableHolder.eleventhTable;
            levelSpawns = ShortTableHolder.fifthTable;
            break;

        case 5: // '\005'
            levelMap = ShortTableHolder.twelfthTable;
            levelSpawns = ShortTableHolder.sixthTable;
            break;

        case 6: // '\006'
            short source[][] = MapScreen.spawnTable;
            levelMap = new short[source.length][];
            for(int row = 0; row < source.length; row++) {
                levelMap[row] = new short[source[row].length];
                System.arraycopy(source[row], 0, levelMap[row], 0, source[row].length);
            }

            break;
        }
        spawnedFlags = new int[levelMap.length];
    }

    public static void playSound(int index) {
        // Sixty-eight slots: eight fixed codes, then -1 entries that the blocks below fill only
        // when index reaches past what is already filled.
        byte sounds[] = {
            89, 84, 0, 2, 3, 4, 7, 8, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1, -1, -1, -1, -1, -1, -1, -1
        };
        // free is the first -1 slot, which is 8 before anything is appended.
        int free = -1;
        for(int i4 = 0; i4 < sounds.length; i4++) {
            if(sounds[i4] != -1) {
                continue;
            }
            free = i4;
            break;
        }

        // Variant codes come next; variant 0 adds eight codes in slots 8 to 15. Stage codes map
        // through codeMap and may add -1 entries; stage and common codes are only added outside
        // the inGame sequence.
        if(index >= free) {
            for(int i4 = 0; i4 < levelCodes[Game.variant].length; i4++) {
                sounds[free++] = levelCodes[Game.variant][i4];
            }

        }
        if(!inGame) {
            if(index >= free) {
                for(int i4 = 0; i4 < stageCodeMap[MapScreen.stage].length; i4++) {
                    sounds[free++] = codeMap[stageCodeMap[MapScreen.stage][i4]];
                }

            }
            if(index >= free) {
                for(int i4 = 0; i4 < commonCodes.length; i4++) {
                    sounds[free++] = commonCodes[i4];
                }

            }
        }
        // Indices out of range, or slots left at -1, request nothing.
        if(index >= 0 && index < sounds.length && sounds[index] != -1) {
            GameRenderer.getImage(sounds[index]);
        }
    }

    /**
     * Draws value right to left starting at x, moving left 8 pixels per digit for kinds 0 to 2 and
     * 6 for kind 3. When limit is not -1, one extra frame, digitRects[limit], follows the digits:
     * at x - step for kind 2, or step further left for the other kinds.
     */
    public static void drawNumber(byte kind, int value, int x, int y, int align, int clip, int limit, int step) {
        boolean digitFlag = false;
        int curX = x;
        if(limit != -1) {
            digitFlag = true;
        }
        byte sx[] = {
            7, 0, 104, 105
        };
        byte digitW[] = {
            8, 8, 8, 8, 8, 8, 6, 7
        };
        byte digitPad[] = {
            0, 0, 0, 0
        };
        int rest = value;
        byte digitFrame[] = null;
        do {
            int digit = rest % 10;
            // For value 0 with a limit, value is set to -1 so the first pass draws a single 0 and
            // the next pass draws the limit frame; for 25, the frames drawn are 5, 2 and then the
            // limit.
            if(value == 0 && digitFlag) {
                value = -1;
            } else
            if(value != 0 && rest == 0 && digitFlag) {
                digit = limit;
                if(kind == 2) {
                    curX = x - step;
                } else {
                    curX -= step;
                }
                digitFlag = false;
            }
            switch(kind) {
            case 1: // '\001'
            case 2: // '\002'
                digitFrame = SpriteData.digitRects[digit];
                break;

            case 0: // '\0'
                digitFrame = SpriteData.smallDigitRects[digit];
                break;

            case 3: // '\003'
                // Kind 3 has no table; it uses a 5 by 7 cell at x = digit * 5 in its image.
                digitFrame = (new byte[] {
                    (byte)(digit * 5), 0, 5, 7
                });
                break;
            }
            GameRenderer.queueSprite(sx[kind], curX, y, digitFrame, align, (byte)0, clip);
            curX -= digitW[kind << 1] + digitPad[kind];
        } while((rest /= 10) > 0 || digitFlag);
    }

    /**
     * Spec x is stored 120 larger than the actor's start x, and a spec with fewer than four
     * entries has variant -1.
     */
    private void addActorFromSpec(short[] spec) {
        int startX = spec[0] - 120;
        short variant = spec.length < 4 ? -1 : spec[3];
        Monster actor = new Monster(this);
        actor.initialize(-1, startX, spec[1], spec[2], variant, false);
        int depth = actor.depth;
        int idx = 0;
        int insertAt;
        // The insertion keeps actors ordered by depth, ascending. A new actor goes before the
        // first one of equal or higher depth.
        do {
            if(idx >= actors.size()) {
                insertAt = actors.size();
                break;
            }
            if(depth <= ((Monster)actors.elementAt(idx)).depth) {
                insertAt = idx;
                break;
            }
            idx++;
        } while(true);
        actors.insertElementAt(actor, insertAt);
    }

    /**
     * In the inGame sequence every pickup kind becomes 28; otherwise a pickup becomes kind 24 when
     * GameRenderer.chance(10) succeeds. The age slot starts at 0.
     */
    private void addObject(int x, int y, int kind, int value) {
        if(inGame && kind >= 20 && kind <= 30) {
            kind = 28;
        } else if(kind >= 20 && kind <= 30 && GameRenderer.chance(10)) {
            kind = 24;
        }
        int obj[] = {
            x, y, kind, value, 0
        };
        pendingSpawns.addElement(obj);
    }

    /**
     * Grants the type's score. Ordinary types then place one drop at x, y + value, which is the
     * box bottom when the caller passes its height; types 100 to 105 only grant their threshold
     * score.
     */
    public final void fireWeapon(int type, int x, int y, int value, int extra) {
        switch(type) {
        default:
            player.addAmmo(Monster.scores[type]);
            byte offsetX = 0;
            switch(type) {
            case 3: // '\003'
                offsetX = 3;
                break;
            }
            if(inGame) {
                addObject(x + offsetX, y + value, 28, extra);
                break;
            }
            // frameSeqs[type] holds (kind, chance) pairs; the scan starts at pair tickCount %
            // pairs and spawns the first kind whose chance roll succeeds, then returns.
            int seqLen = Monster.frameSeqs[type].length / 2;
            for(int start = tickCount % seqLen; start < start + seqLen; start++) {
                int seqIndex = start % seqLen;
                if(GameRenderer.chance(Monster.frameSeqs[type][(seqIndex << 1) + 1])) {
                    addObject(x + offsetX, y + value, Monster.frameSeqs[type][seqIndex << 1], extra);
                    return;
                }
            }

            break;

        case 100: // 'd'
        case 101: // 'e'
        case 102: // 'f'
        case 103: // 'g'
        case 104: // 'h'
        case 105: // 'i'
            player.addAmmo(Monster.scoreThresholds[type - 100]);
            break;
        }
    }

    /**
     * Once the result panel has finished counting, keys -6, -5 and 53 confirm it and any other key
     * is ignored; before that, every key goes to the player.
     */
    public final void handleKey(int key) {
        if(gameOver && waveIndex >= 3) {
            switch(key) {
            case -6: // '\uFFFA'
            case -5: // '\uFFFB'
            case 53: // '5'
                if(won) {
                    // A win moves to the next dungeon level; past the last one, the level is held
                    // at stageCount - 1 and state 12 is entered instead of 11.
                    if(++MapScreen.dungeonLevel >= MapScreen.stageCount) {
                        MapScreen.dungeonLevel = MapScreen.stageCount - 1;
                        MainCanvas.changeState(12);
                    } else {
                        MainCanvas.changeState(11);
                    }
                } else if(lost) {
                    // After a loss, stat 3 is raised back to at least its default before state 2.
                    player.stats[3] = Math.max(player.stats[3], Game.DEFAULTS[3]);
                    MainCanvas.changeState(2);
                }
                saveRecordStore(1);
                break;
            }
        } else {
            player.onKeyPressed(key);
        }
    }

    public final void forwardKey(int key) {
        player.onKeyReleased(key);
    }

    /**
     * Reads record 1 in the order saveRecordStore writes it: isFirstRun, dungeonLevel,
     * player.stats, the 36 scoreTable ints row by row, rankIndex, variant, inGame and autoPlay.
     * The number of stats read equals the current array length.
     */
    public final void loadRecordStore(int slot) {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        byte record[] = null;
        RecordStore store = null;
        int numRecords = -1;
        try {
            store = RecordStore.openRecordStore("PLANE_SHOT", true);
            numRecords = store.getNumRecords();
            if(numRecords != 0) {
                record = store.getRecord(1);
                byteStream = new ByteArrayInputStream(record);
                dataStream = new DataInputStream(byteStream);
            }
            // An empty store gets zeroed stats, column 5 scores of 10000, 9000 down to 5000, and
            // rank row 5; these are written back once the store is closed.
            if(numRecords == 0) {
                isFirstRun = true;
                MapScreen.dungeonLevel = 0;
                player.stats = new int[Game.DEFAULTS.length];
                scoreTable = new int[6][6];
                for(int i3 = 0; i3 < scoreTable.length; i3++) {
                    scoreTable[i3][5] = 10000 - i3 * 1000;
                }

                rankIndex = 5;
                inGame = false;
                autoPlay = false;
            } else {
                System.out.println((new StringBuffer()).append("GameEngine.readRecordStore     [RMS_GAME_ST]    type:  ").append(1).append(" num:  ").append(numRecords).append(" len:  ").append(record.length).toString());
                isFirstRun = dataStream.readBoolean();
                MapScreen.dungeonLevel = dataStream.readInt();
                for(int i3 = 0; i3 < player.stats.length; i3++) {
                    player.stats[i3] = dataStream.readInt();
                }

                for(int i3 = 0; i3 < scoreTable.length; i3++) {
                    for(int i4 = 0; i4 < scoreTable[i3].length; i4++) {
                        scoreTable[i3][i4] = dataStream.readInt();
                    }
                }

                rankIndex = dataStream.readInt();
                Game.variant = dataStream.readInt();
                inGame = dataStream.readBoolean();
                autoPlay = dataStream.readBoolean();
                // A saved inGame flag restarts the scripted sequence from phase 0 on stage 6.
                if(inGame) {
                    enterAutoPlay();
                }
            }
            if(numRecords != 0) {
                dataStream.close();
                byteStream.close();
            }
            store.closeRecordStore();
        } catch(Exception e1) {
            e1.printStackTrace();
            System.out.println("error: GameEngine.readRecordStore-->IOException");
        }
        if(numRecords == 0) {
            saveRecordStore(1);
        }
    }

    public final void saveRecordStore(int slot) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        RecordStore store = null;
        try {
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(isFirstRun);
            dataStream.writeInt(MapScreen.dungeonLevel);
            for(int i2 = 0; i2 < player.stats.length; i2++) {
                dataStream.writeInt(player.stats[i2]);
            }

            // The current score goes into row rankIndex before the table is written, and rankIndex
            // is updated from findMatchingRow, so the rank written is the updated one.
            scoreTable[rankIndex][5] = player.stats[4];
            rankIndex = GameRenderer.findMatchingRow(scoreTable, 5, rankIndex);
            for(int i2 = 0; i2 < scoreTable.length; i2++) {
                for(int i3 = 0; i3 < scoreTable[i2].length; i3++) {
                    dataStream.writeInt(scoreTable[i2][i3]);
                }

            }

            dataStream.writeInt(rankIndex);
            dataStream.writeInt(Game.variant);
            dataStream.writeBoolean(inGame);
            dataStream.writeBoolean(autoPlay);
            byte bytes[] = byteStream.toByteArray();
            store = RecordStore.openRecordStore("PLANE_SHOT", true);
            int numRecords = store.getNumRecords();
            // Record 1 is overwritten when it exists; otherwise the first addRecord creates it.
            if(numRecords >= 1) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                System.out.println("GameEngine.saveRecordStore-------->add");
                store.addRecord(bytes, 0, bytes.length);
            }
            System.out.println((new StringBuffer()).append("GameEngine.saveRecordStore type:  ").append(1).append(" num:  ").append(store.getNumRecords()).append(" len:  ").append(bytes.length).append(" isFirst  ").append(isFirstRun).toString());
            byteStream.close();
            dataStream.close();
            store.closeRecordStore();
        } catch(Exception e1) {
            e1.printStackTrace();
            System.out.println("error: GameEngine.saveRecordStore-->IOException");
        }
    }

    /**
     * Only sets the scripted-sequence state; setting stage to 6 makes the next resetGame load a
     * copy of MapScreen.spawnTable.
     */
    public static void enterAutoPlay() {
        phase = 0;
        inGame = true;
        phaseTimer = -1;
        transitioning = false;
        phaseSlots = new int[4];
        phaseStep = 0;
        textOffset = 0;
        phaseDone = false;
        MapScreen.stage = 6;
    }

    static  {
        random = new Random();
        scoreTable = new int[6][6];
        isFirstRun = true;
        commonCodes = (new byte[] {
            109, 110, 106, 107, 108, 112, 113, 111
        });
        levelCodes = (new byte[][] {
            new byte[] {
                74, 68, 69, 70, 71, 72, 76, 5
            }, new byte[] {
                77, 78, 79, 80, 81, 82, 83, 85, 86, 87, 
                88, 6
            }
        });
        codeMap = (new byte[] {
            16, 13, 14, 15, 16, 17, -1, -1, 19, 20, 
            22, -1
        });
        stageCodeMap = new short[][] {
            new short[] {
                5, 3, 2, 1, 0
            }, new short[] {
                5, 8, 9, 3, 2, 1, 0, 9
            }, new short[] {
                5, 3, 1, 0, 10
            }, new short[] {
                5, 3, 2, 1, 0
            }, new short[] {
                5, 3, 2, 1, 0
            }, new short[] {
                5, 3, 2, 1, 0, 4
            }
        };
        weaponIds = (new short[] {
            2, 2, 1, 5, 5, 7, 8, 0, 0, 3, 
            -1
        });
        weaponAmounts = (new byte[] {
            20, 60, 1, 3, 6, 1, 1, 1, 3, 1, 
            -1
        });
        weaponPrices = (new short[] {
            500, 1000, 200, 0, 0, 200, 1000, 500, 1000, 5000, 
            0
        });
        autoPlay = false;
        phaseDuration = 28;
        labels = (new String[] {
            "\u51EF\u7433", "\u827E\u4F26", "\u739B\u8389"
        });
        // Twenty-four entries, three steps for each of phases 0 to 7.
        phaseCodes = (new byte[] {
            2, 0, 2, 2, -1, 2, 2, -1, 2, 2, 
            -1, 2, 2, -1, 2, 2, -1, 2, 2, -1, 
            2, 0, 2, 2
        });
        PANEL_SIZE = (new int[] {
            238, 56
        });
        // The second entry works out to 120 + 119 - 5, which is 234.
        panelOffset = (new int[] {
            70, 120 + PANEL_SIZE[0] / 2 - 5
        });
    }
}
