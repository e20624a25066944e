/*
 * Runs every screen of the program from one full-screen MIDP canvas. The static state number
 * currentScreen decides what paint queues and how keyPressed reacts. changeState is the usual way
 * to move between states: it records previousScreen, resets cursor, tab, frameTick and
 * resultPending, picks the hotspot cue set and starts or stops sound through runBitOp. Each paint
 * first runs per-state timers that may switch state, then queues shapes, images and text into
 * GameRenderer, adds hotspot cues, flushes the queue and masks everything beyond the 240x320 area.
 * cursor is shared: some screens use it as a selection and others as a frame counter.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
{
    /**
     * These sizes are copied from GameRenderer.frameSizes once, when this class initializes, so
     * later changes to that table are not seen here.
     */
    public static final int gridStep = GameRenderer.frameSizes[0];
    /**
     * Vertical spacing used to offset menu text, the delete prompt and the about lines.
     */
    private static int itemSpacing = GameRenderer.frameSizes[1];
    /**
     * Used as the page length for the name-entry hints and as spare capacity in the story line
     * array.
     */
    private static int itemsPerPage = GameRenderer.frameSizes[3];
    /** Characters per wrapped text line */
    public static final int charsPerLine = GameRenderer.frameSizes[4];
    /**
     * Lines shown one per row under the title on the scrolling about screen (state 6).
     */
    private final String[] aboutTexts =
    {
        "\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c", "\u5ba2\u670d\u7535\u8bdd\uff1a",
        "000-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a",
        "service@", "mail.example"
    };
    /**
     * Position in stateSequence. Every use post-increments it and nothing in this class resets it,
     * so each step of the startup chain is taken once.
     */
    private static int stepIndex = 0;
    public static int currentScreen;
    /**
     * Set by changeState to the state being left. The back keys of states 4, 5, 6, 14 and 21
     * return to it.
     */
    private static int previousScreen;
    /**
     * Startup chain. The constructor enters 25 and bumps stepIndex to 1. A key on 25 goes to -3,
     * which after 16 frames goes to -2, which goes to 17. Loading 17 moves to 1 once cursor
     * reaches 20, and the slide-in screen 1 moves to the main menu 2 when its three pieces have
     * arrived.
     */
    private final int[] stateSequence = { 25, -3, -2, 17, 1, 2 };
    /**
     * Blank final, assigned in the static block from GameRenderer.frameSizes[2].
     */
    public static final int lineHeight;
    /**
     * Shared by all states: a selected row on menus, a page on help, a name slot on name entry,
     * and a frame counter on splash, loading, story and about screens.
     */
    static int cursor = 0;
    /**
     * On help (state 5) the selected tab, on main menu (state 2) the slide-in counter of the
     * selection bar. changeState sets it back to 0.
     */
    private static int tab = 0;
    /**
     * Created on frame 5 of loading state 17. Every state that calls into it is only reachable
     * after that.
     */
    private static GameEngine game;
    static Font textFont;
    /**
     * Image chosen on the first frame of a splash state and kept for the rest of it.
     */
    private byte iconIndex = 0;
    /**
     * Indexed by currentScreen + 3, so splash states -3, -2, -1 and 0 take entries 0 to 3.
     */
    private static final byte[] iconCodes = { 102, 114, 12, 61 };
    /**
     * x positions of the left and right hotspot cue. The constructor sets them, and drawHotspots
     * uses a fixed y of 298.
     */
    private static int[] anchor = new int[2];
    /**
     * Source rectangles in sprite sheet 11 for the cues. Entries are chosen by hotspotKeys values,
     * and entry 5 is the pause box drawn at the centre in state 9.
     */
    private static final byte[][] cursorBoxes = {
        { 0, 11, 23, 11 },
        { 0, 22, 23, 11 },
        { 0, 0, 12, 11 },
        { 12, 0, 12, 11 },
        { 0, 33, 23, 11 },
        { 0, 44, 23, 11 }
    };
    /**
     * One row per hotspotSet, holding the cursorBoxes index for the left and right cue. -1 leaves
     * that side empty. For example, set 1 (state 4) shows only the left cue, with box 0.
     */
    private static byte[][] hotspotKeys = {
        { 0, 1 },
        { 0, -1 },
        { -1, 1 },
        { 6, 5 },
        { 2, 3 },
        { 4, -1 }
    };
    /**
     * Row of hotspotKeys drawn this frame, chosen by changeState. -1 turns the cues off.
     */
    private static int hotspotSet;
    /**
     * paint clears this every frame and sets it true only while drawing state 7.
     */
    public static boolean useCamera;
    /**
     * x,y pairs of the three slide-in pieces, pair i at 2i and 2i+1. Piece 0 starts at (-60,248),
     * piece 1 at (235,223) and piece 2 at (120,-5).
     */
    private int[] itemPos;
    /**
     * Stop value for each piece. Pieces 0 and 1 stop at x 53 and x 130, and piece 2 stops at y
     * 193.
     */
    private int[] itemTarget;
    /**
     * Index of the piece now sliding. It reaches 3 when all three are in place, which lets state 1
     * advance.
     */
    private int slideStep;
    /**
     * Page count returned by drawPagedText on the last paint. keyPressed on help clamps cursor
     * with it.
     */
    private static int pageCount;
    /**
     * Top of the scrolling story and its total height. paint for state 24 reads the values left by
     * the previous frame to decide when to skip ahead.
     */
    private int textY;
    private int textHeight;
    /** Corner pieces: x, y, anchor, transform */
    private final int[] buttonRects = {
        0, 0, 20, 0,
        240, 0, 24, 1,
        0, 320, 36, 2,
        240, 320, 40, 3
    };
    /**
     * Title sprite rectangles in sheet 93, picked by the selected argument of drawPortraitFrame.
     */
    private static byte[][] iconSrc;
    /**
     * Menu id array chosen by the last paint of state 2 or 3. keyPressed on those states reads
     * whatever that paint stored.
     */
    private byte[] menuItems;
    /**
     * Indexed by menu id, not by row.
     */
    private final String[] menuLabels =
    {
        "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9",
        "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355", "\u82f1\u96c4\u699c"
    };
    /**
     * Row of each menu id in the 14-pixel strip of image 93, used for the main menu selection bar.
     */
    private static final byte[] levelOffsets = { 0, 1, 3, 4, 5, 6, -1, 2 };
    /**
     * Row of each menu id in the 11-pixel strip of image 100. In-game menu ids 1, 2, 3 and 6 map
     * to rows 0 to 3.
     */
    private static final byte[] rowMap = { -1, 0, 1, 2, -1, -1, 3, -1 };
    /**
     * Main menu ids in row order. keyPressed sends id 0 to name entry or the delete prompt, 1 to
     * loading, 7 to the score table, 2 to settings, 3 to help, 4 to about and 5 to the exit
     * prompt.
     */
    private static final byte[] mainMenuIds = { 0, 1, 7, 2, 3, 4, 5 };
    /**
     * In-game menu ids. Id 1 resumes play, 2 opens settings, 3 opens help, and 6 saves and returns
     * to the main menu.
     */
    private static final byte[] optionMenuIds = { 1, 2, 3, 6 };
    /**
     * Width and height of the gradient panel behind the in-game menu.
     */
    public static final short[] panelSize = { 135, 126 };
    /**
     * Filled with {160, 250} while screenOffset initializes. The card-preview loading steps pass
     * these values to reset.
     */
    private static short[] layoutSizes;
    /**
     * Assigns layoutSizes {160, 250} as a side effect, and the loading step later passes those
     * values to Game.reset. The constant itself is 250 - 80 + 20 = 190.
     */
    public static final int screenOffset = (layoutSizes = new short[] { 160, 250 })[1] - 80 + 20;
    /**
     * The two preview characters on the card selection screen. Loading fills them when
     * resultPending is set, and confirming a card drops them.
     */
    private static Game[] cards;
    /**
     * Stat pip counts. The row is chosen by the selected card and the column by the stat row, and
     * drawing caps each at 5.
     */
    private static byte[][] slotCounts = { { 5, 5, 3, 5 }, { 4, 2, 5, 3 } };
    /**
     * Letter index per name slot, or -1 when empty. Only five slots are used, and the sixth entry
     * stays 0 but is copied to the score table with the others.
     */
    private static int[] nameChars;
    private static final char[] letters = { 'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z' };
    /** Per number key: first letter index, letter count */
    private static final int[] charRanges = { 0, 3, 3, 3, 6, 3, 9, 3, 12, 3, 15, 4, 19, 3, 22, 4 };
    /**
     * Number of repeat presses of lastKey, kept modulo the letter count of that key.
     */
    private static int charRepeat;
    /**
     * Last number key used for letter entry. -1 means none since name entry began.
     */
    private static int lastKey = -1;
    /**
     * Entries 0 and 1 choose which key pair moves the selection in states 2 and 3. Entries 2 and 3
     * choose a plain text list instead of the image menu. With these values both states draw the
     * image menu, state 2 moves on the KEY_NUM4/KEY_NUM6 pair and state 3 on the KEY_NUM2/KEY_NUM8
     * pair.
     */
    private static final boolean[] menuFlags = { true, false, false, false };
    /**
     * Set by a key in play and applied after the next frame is drawn, so a pause never cuts a
     * frame short.
     */
    private boolean pauseRequested;
    /**
     * State to return to after the canvas was hidden. hidden keeps a second hide from overwriting
     * it with 15.
     */
    private int resumeState;
    private boolean hidden;
    /**
     * Backup of the two sound settings for runBitOp operations 7 and 8.
     */
    private static int[] saveBuffer;
    public static int slotIndex;
    /**
     * Read at index stage << 1 to pick the track that starts when play begins. For example, stage
     * 1 reads entry 2 and plays track 5.
     */
    public static final byte[] frameDelays = { 4, 3, 5, 3, 6, 3, 4, 3, 5, 3, 6, 3, 4, 3 };
    /**
     * Paints since the last changeState. It drives every blink on these screens.
     */
    private static int frameTick = 0;
    /**
     * Marks a loading pass that builds the card previews and ends on card selection (22) instead
     * of play.
     */
    private static boolean resultPending = false;
    
    /**
     * Sets up full-screen mode and the cue positions, then enters the first state of the startup
     * chain.
     */
    public MainCanvas()
    {
        final String[] softKeyLabels = { "\u786e\u8ba4", "\u8fd4\u56de", "\u662f", "\u5426", "\u9009\u62e9", "\u6682\u505c", "\u83dc\u5355" };
        this.itemPos = new int[] { -60, 248, 235, 223, 120, -5 };
        this.itemTarget = new int[] { 53, 130, 193 };
        this.slideStep = 0;
        final String[] musicLabels = { "\u97f3\u4e50 : ", "\u97f3\u6548 : " };
        final String[] helpLabels = { "  \u6e38\u620f\u63cf\u8ff0:#?", "  \u6e38\u620f\u89c4\u5219:#?", "  \u6e38\u620f\u64cd\u4f5c:#?" };
        this.textY = 0;
        this.pauseRequested = false;
        this.hidden = false;
        this.setFullScreenMode(true);
        anchor[0] = 33;
        anchor[1] = 207;
        // Reads entry 0 (state 25) and leaves stepIndex at 1 for the next link.
        changeState(stateSequence[stepIndex++]);
    }
    
    /**
     * Switches to newState and resets the per-screen counters. The order matters: previousScreen
     * is taken before currentScreen changes, and drawStateHint and the later switches read the new
     * state.
     */
    public static void changeState(final int newState)
    {
        resultPending = false;
        frameTick = 0;
        // Keeps cursor only when returning from pause (9) to play (7) during scripted play, so the
        // resumed view keeps its counter. Every other change starts the cursor at 0.
        if (newState != 7 || !GameEngine.inGame || currentScreen != 9) {
            cursor = 0;
        }
        MainCanvas.tab = 0;
        previousScreen = currentScreen;
        currentScreen = newState;
        // States 2..7 keep the camera offset, and any other state zeroes it.
        switch (newState) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                break;
            }
            default: {
                MapScreen.cameraX = 0;
                MapScreen.cameraY = 0;
                break;
            }
        }
        // Picks the cue row for the new state: 4 uses set 1, states 5, 6 and 21 use set 2, 14, 22
        // and 23 use set 0, 18 and 25 use set 4, and all others show no cues.
        switch (currentScreen) {
            case 4: {
                MainCanvas.hotspotSet = 1;
                break;
            }
            case 5:
            case 6:
            case 21: {
                MainCanvas.hotspotSet = 2;
                break;
            }
            case 14:
            case 22:
            case 23: {
                MainCanvas.hotspotSet = 0;
                break;
            }
            case 18:
            case 25: {
                MainCanvas.hotspotSet = 4;
                break;
            }
            default: {
                MainCanvas.hotspotSet = -1;
                break;
            }
        }
        // Sound is chosen here for every state, including those that return early below.
        drawStateHint();
        // Only states 2 and 11 go past this switch to the stage lookup and cache clear. Name entry
        // first empties the five slots.
        switch (currentScreen) {
            case 1: {
                return;
            }
            case 2: {
                GameEngine.paused = false;
                GameEngine.gameOver = false;
                // After the first run the main menu opens on row 1, the continue entry.
                if (!GameEngine.isFirstRun) {
                    cursor = 1;
                }
                break;
            }
            case 11: {
                break;
            }
            case 22: {
                return;
            }
            case 23: {
                nameChars = new int[6];
                for (int i = 0; i < 5; ++i) {
                    nameChars[i] = -1;
                }
                lastKey = -1;
                return;
            }
            default: {
                return;
            }
        }
        // resultPending was cleared at the top, so here only inGame decides whether the stage is
        // reloaded from stageOrder for the current dungeonLevel.
        if (!resultPending && !GameEngine.inGame) {
            MapScreen.stage = MapScreen.stageOrder[MapScreen.dungeonLevel];
        }
        // Drops cached images whenever the main menu or loading screen is entered.
        GameRenderer.clearImageCache();
    }
    
    /**
     * Starts the sound for currentScreen through runBitOp. The listed splash, pause, loading and
     * startup states leave sound as it is. Play starts the stage's track from frameDelays, loading
     * stops the track, and every other state plays track 1.
     */
    private static void drawStateHint() {
        switch (MainCanvas.currentScreen) {
            case -3:
            case -2:
            case -1:
            case 0:
            case 15:
            case 17:
            case 25: {
                break;
            }
            case 7:{
                runBitOp(0, 1, MainCanvas.frameDelays[MapScreen.stage << 1]);
                break;
            }
            case 11: {
                runBitOp(0, 2, -1);
                break;
            }
            default: {
                runBitOp(0, 1, 1);
                break;
            }
        }
    }
    
    /**
     * Queues a filled rectangle in the given colour behind everything queued after it.
     */
    private static void fillBackground(final int fillArg1) {
        // The oversized rectangle covers the screen even when drawing is shifted by the camera
        // offset.
        GameRenderer.queueRect((byte)1, -250, -250, 740, 820, true, 20, fillArg1, 0);
    }
    
    /**
     * Draws the queued items in the order they were queued, so later items cover earlier ones.
     * Resetting drawCount empties the queue for the next frame.
     */
    private static void flushDrawQueue(final Graphics graphics) {
        for (int i = 0; i < GameRenderer.drawCount; ++i) {
            GameRenderer.drawQueued(graphics, GameRenderer.drawQueue[i]);
        }
        GameRenderer.drawCount = 0;
    }
    
    /**
     * Queues the left and right cue of the current hotspotSet. It does nothing on pause overlay
     * 15, the main menu, pause 9 or when cues are off. Index i picks both the hotspotKeys column
     * and the anchor x, so rows must have at most two entries.
     */
    private void drawHotspots() {
        if (MainCanvas.currentScreen == 15 || MainCanvas.currentScreen == 2 || MainCanvas.currentScreen == 9 || MainCanvas.hotspotSet == -1) {
            return;
        }
        for (int i = 0; i < MainCanvas.hotspotKeys[MainCanvas.hotspotSet].length; ++i) {
            if (MainCanvas.hotspotKeys[MainCanvas.hotspotSet][i] != -1) {
                int px = MainCanvas.anchor[i];
                int py = 298;
                switch (MainCanvas.currentScreen) {
                    case 7: {
                        // In play the cues follow the camera offset so they stay aligned with the
                        // shifted view.
                        px += MapScreen.cameraX;
                        py += MapScreen.cameraY;
                        break;
                    }
                }
                drawCursorBox(MainCanvas.hotspotKeys[MainCanvas.hotspotSet][i], px, py);
            }
        }
    }
    
    /**
     * Queues a 32x17 backing rectangle starting 16 left and 8 above the point, then the cue sprite
     * from sheet 11 over it.
     */
    private static void drawCursorBox(final int cursorIndex, final int screenX, final int screenY) {
        GameRenderer.queueRect((byte)1, screenX - 16, screenY - 8, 32, 17, true, 20, 10244668, 215);
        GameRenderer.queueSprite(11, screenX, screenY, MainCanvas.cursorBoxes[cursorIndex], 3, (byte) 0, 215);
    }
    
    /**
     * Runs in two passes. The first switch advances timers and may call changeState. The second
     * draws whatever state is current after that, so a transition shows its new screen in the same
     * frame.
     */
    public final void paint(final Graphics g) {
        ++MainCanvas.frameTick;
        MainCanvas.useCamera = false;
        switch (MainCanvas.currentScreen) {
            case 1: {
                // The slide-in screen waits until all three pieces have stopped, then follows the
                // startup chain.
                if (this.slideStep >= 3) {
                    changeState(this.stateSequence[MainCanvas.stepIndex++]);
                    break;
                }
                break;
            }
            case 11: {
                // cursor counts loading frames from 1. Loading steps run at cursor 1 to 6 inside
                // drawLoadingStage. When cursor reaches 46, play or card selection begins and this
                // frame already draws the new state.
                if (++MainCanvas.cursor > 45) {
                    GameEngine.paused = false;
                    // Read before changeState, because changeState clears it.
                    if (MainCanvas.resultPending) {
                        changeState(22);
                        break;
                    }
                    changeState(7);
                    break;
                }
                break;
            }
            case 17: {
                // cursor is incremented by the drawing pass of state 17, so the chain moves on
                // once the bar has filled at 20.
                if (MainCanvas.cursor >= 20) {
                    changeState(this.stateSequence[MainCanvas.stepIndex++]);
                    break;
                }
                break;
            }
            case 12: {
                if (MainCanvas.cursor > 20) {
                    changeState(2);
                    break;
                }
                break;
            }
            case 7: {
                // Runs once per level: the first frame after levelStarted sets levelCleared and
                // clears the image cache.
                if (GameEngine.levelStarted && !GameEngine.levelCleared) {
                    GameEngine.levelCleared = true;
                    GameRenderer.clearImageCache();
                }
                game.checkEnd();
                break;
            }
            case 24: {
                // After 15 frames the story skips itself once its bottom edge (textY + textHeight
                // from last frame) is above y 103, by acting as a KEY_NUM0 press.
                if (++MainCanvas.cursor >= 15 && this.textY + this.textHeight < 103) {
                    this.keyPressed(48);
                    break;
                }
                break;
            }
        }
        switch (MainCanvas.currentScreen) {
            case -3:
            case -2:
            case -1:
            case 0: {
                if (MainCanvas.cursor == 0) {
                    // The icon is fixed on the first frame, since cursor is 0 only then.
                    this.iconIndex = MainCanvas.iconCodes[MainCanvas.currentScreen + 3];
                }
                // Each splash lasts 16 frames: frames with cursor 0 to 15 draw, and the next one
                // follows the chain.
                if (MainCanvas.cursor >= 16) {
                    changeState(this.stateSequence[MainCanvas.stepIndex++]);
                    break;
                }
                ++MainCanvas.cursor;
                fillBackground(16777215);
                // The last splash is placed at the top-left corner, and the others are centred at
                // (120,160).
                switch (MainCanvas.currentScreen) {
                    case 0: {
                        GameRenderer.queueImage(this.iconIndex, 0, 0, 20, (byte)0, 215);
                        break;
                    }
                    default: {
                        GameRenderer.queueImage(this.iconIndex, 120, 160, 3, (byte)0, 215);
                        break;
                    }
                }
                break;
            }
            case 1: {
                fillBackground(3018062);
                drawSlideMenu();
                break;
            }
            case 2:
            case 3: {
                // menuFlags[2] serves the main menu and menuFlags[3] the in-game menu.
                if (MainCanvas.menuFlags[2 + ((MainCanvas.currentScreen == 2) ? 0 : 1)]) {
                    fillBackground(4689647);
                    drawMenuList();
                    break;
                }
                fillBackground(3018062);
                drawHelpText();
                break;
            }
            case 4: {
                drawPortraitFrame(3);
                drawSoundSettings();
                break;
            }
            case 5: {
                drawPortraitFrame(2);
                drawHelpPages();
                break;
            }
            case 6: {
                drawPortraitFrame(0);
                drawAbout();
                break;
            }
            case 7: {
                MainCanvas.useCamera = true;
                // The engine updates and queues its frame, then the tile view is drawn straight to
                // g with the camera offset. Everything queued is flushed later, so it appears over
                // the tiles.
                game.update();
                game.render();
                TileScroller.drawView(g, MapScreen.cameraX, MapScreen.cameraY);
                if (this.pauseRequested) {
                    // Pause is applied after the frame is drawn. The state is set directly,
                    // without changeState, so cursor and the camera offset survive.
                    MainCanvas.currentScreen = 9;
                    // Stops the track when the pause takes effect.
                    runBitOp(0, 2, -1);
                    break;
                }
                break;
            }
            case 9: {
                // Shows the pause box. Clearing the request here lets play be paused again after
                // resuming.
                drawCursorBox(5, 120, 160);
                this.pauseRequested = false;
                break;
            }
            case 11: {
                fillBackground(0);
                drawLoadingStage();
                break;
            }
            case 12: {
                fillBackground(3285538);
                ++MainCanvas.cursor;
                GameRenderer.queueText((byte)4, "\u606d\u559c\uff0c\u5168\u90e8\u901a\u5173", 120, 160, 33, 9731372, 100);
                break;
            }
            case 14: {
                fillBackground(3285538);
                GameRenderer.queueText((byte)4, "\u9000\u51fa\u6e38\u620f\u5417?", 120, 160, 33, 9731372, 215);
                break;
            }
            case 15: {
                fillBackground(0);
                GameRenderer.queueText((byte)4, "\u6682   \u505c", 120, 150, 17, 16777215, 215);
                GameRenderer.queueText((byte)4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 180, 17, 16777215, 215);
                break;
            }
            case 17: {
                fillBackground(0);
                ++MainCanvas.cursor;
                GameRenderer.queueText((byte)4, "\u52a0\u8f7d\u4e2d", 120, 162, 33, 16777215, 215);
                // Bar width is 240 * cursor / 20. For example, cursor 10 gives 2,400,000 / 20 =
                // 120,000, then / 1000 = 120 pixels, and the bar is full at 20.
                GameRenderer.queueRect((byte)1, 0, 168, 240 * MainCanvas.cursor * 1000 / 20 / 1000, 2, true, 20, 16711680, 215);
                // Loading happens on fixed frames. The engine is created at 5, record store 1 is
                // loaded into it at 15, and the music player is created at 18. The engine must
                // exist before frame 15.
                switch (MainCanvas.cursor) {
                    case 5: {
                        game = new GameEngine();
                        break;
                    }
                    case 18: {
                        runBitOp(0, 0, -1);
                        break;
                    }
                    case 15: {
                        game.loadRecordStore(1);
                        break;
                    }
                }
                break;
            }
            case 18: {
                fillBackground(0);
                final int color = 65535;
                // The first prompt line sits two itemSpacing steps above centre, and the second
                // one itemSpacing + 8 lower.
                final int yPos = 160 - (MainCanvas.itemSpacing << 1);
                GameRenderer.queueText((byte)4, "\u662f\u5426\u5220\u9664\u4ee5\u524d\u8bb0\u5f55", 120, yPos, 17, color, 1);
                GameRenderer.queueText((byte)4, "\u91cd\u65b0\u5f00\u59cb\u6e38\u620f?", 120, yPos + (MainCanvas.itemSpacing + 8), 17, color, 1);
                break;
            }
            case 21: {
                drawPortraitFrame(1);
                // The score table layout: rows are 196 wide and 25 high, starting at x 22 and y
                // 45. The row step is max(257 / 6, 28) = 42.
                final byte[] margins = { 22, 28, 35 };
                final int[] rect = { 240 - (margins[0] << 1), 25 };
                final int rowStep = Math.max((320 - margins[1] - margins[2]) / 6, rect[1] + 3);
                final int startX = (240 - rect[0]) / 2;
                int y = margins[1] + 2 + 15;
                final int[][] colorSets = { { 5633279, 25232 }, { 14453332, 6630461 } };
                final int last = SpriteData.scoreTableRects.length - 1;
                for (int j = 0; j < 5; ++j) {
                    // The selected row uses the first colour set and the first strip row of each
                    // region. Other rows use the second.
                    final int dataIndex = (MainCanvas.cursor == j) ? 0 : 1;
                    drawFramedBox(new int[] { startX, y, rect[0], rect[1] }, 215, colorSets[dataIndex]);
                    GameRenderer.queueRegion(103, startX + 8, y + rect[1] / 2, SpriteData.scoreTableRects[j][0], 0 + SpriteData.scoreTableRects[j][3] * dataIndex, SpriteData.scoreTableRects[j][2], SpriteData.scoreTableRects[j][3], 6, (byte)0, 215);
                    final int px = startX + (rect[0] - 3);
                    GameRenderer.queueRegion(103, px, y + rect[1] - 2, SpriteData.scoreTableRects[last][0], 0 + SpriteData.scoreTableRects[last][3] * dataIndex, SpriteData.scoreTableRects[last][2], SpriteData.scoreTableRects[last][3], 40, (byte)0, 215);
                    // Column 5 of each score row is drawn as a number at the right edge of the
                    // row.
                    GameEngine.drawNumber((byte)1, GameEngine.scoreTable[j][5], px, y + 1, 24, 215, -1, -1);
                    int count = 0;
                    // Columns 0 to 4 are letter indexes drawn 10 pixels apart. -1 is skipped, and
                    // larger values are clamped to the last letter.
                    for (int i = 0; i < 5; ++i) {
                        final int value;
                        if ((value = GameEngine.scoreTable[j][count++]) != -1) {
                            GameRenderer.queueText((byte)4, new StringBuffer().append("").append(MainCanvas.letters[Math.min(value, MainCanvas.letters.length - 1)]).toString(), startX + 48 + i * 10, y + 6, 20, 16776960, 215);
                        }
                    }
                    y += rowStep;
                }
                break;
            }
            case 22: {
                fillBackground(0);
                drawCardSelect();
                break;
            }
            case 23: {
                fillBackground(0);
                drawNameInput();
                break;
            }
            case 24: {
                fillBackground(0);
                final String story = "\u9065\u8fdc\u7684\u4e1c\u65b9\u4f20\u8bf4\u5c45\u4f4f\u7740\u5f88\u591a\u80fd\u4f7f\u7528\u9b54\u6cd5\u7684\u4eba,\u800c\u4ed6\u4eec\u90fd\u662f\u6765\u81ea\u4e00\u4e2a\u53eb\u9b54\u6cd5\u5b66\u9662\u7684\u5730\u65b9,\u53ef\u662f\u4e00\u5929,\u4e00\u4e2a\u53eb\u5c3c\u514b\u7684\u5927\u9b54\u6cd5\u5e08\u593a\u8d70\u4e86\u9b54\u6cd5\u5b66\u9662\u7684\u9b54\u6cd5\u7ed3\u6676\uff0c\u90aa\u6076\u7684\u6b32\u671b\u4f7f\u5979\u8bd5\u56fe\u4f7f\u7528\u9b54\u6cd5\u7ed3\u6676\u7684\u5f3a\u5927\u529b\u91cf\u53bb\u5f00\u542f\u53e4\u9057\u8ff9\u4e2d\u7684\u795e\u79d8\u6218\u4e89\u5175\u5668\uff0c\u4f20\u8bf4\u90a3\u4e2a\u795e\u79d8\u6218\u4e89\u5175\u5668\u88ab\u5f00\u542f\u7684\u65f6\u5019\u6574\u4e2a\u4e16\u754c\u90fd\u5c06\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\u3002\u4e8e\u6b64\u540c\u65f6\u9b54\u6cd5\u5b66\u9662\u6b63\u5728\u53ec\u96c6\u6709\u80fd\u529b\u7684\u9b54\u6cd5\u5b66\u5458\u53bb\u963b\u6b62\u8fd9\u4e00\u5207\u7684\u53d1\u751f\uff0c\u5927\u9b54\u6cd5\u5e08\u51ef\u7433\u9009\u4e2d\u4e86\u6700\u4f18\u79c0\u7684\u89c1\u4e60\u9b54\u6cd5\u5e08\u827e\u4f26\u548c\u739b\u8389\uff0c\u4ed6\u4eec\u5fc5\u987b\u8d76\u5728\u5c3c\u514b\u4e4b\u524d\u5230\u8fbe\u53e4\u9057\u8ff9\uff0c\u7d27\u5f20\u523a\u6fc0\u7684\u5192\u9669\u4ece\u8fd9\u91cc\u5f00\u59cb...";
                // One entry per charsPerLine characters of the story, plus itemsPerPage spare
                // entries.
                final String[] hints = new String[story.length() / MainCanvas.charsPerLine + MainCanvas.itemsPerPage];
                int lineCount = 0;
                int start = 0;
                // Cuts the story into fixed chunks of charsPerLine characters, with a shorter last
                // chunk. For example, 50 characters at 12 per line give chunks of 12, 12, 12, 12
                // and 2.
                while (true) {
                    final int end = Math.min(start + MainCanvas.charsPerLine, story.length());
                    hints[lineCount++] = story.substring(start, end);
                    if (end >= story.length()) {
                        break;
                    }
                    start += MainCanvas.charsPerLine;
                }
                final int gap = MainCanvas.lineHeight;
                // The text starts below the viewing window and rises 2 pixels per frame.
                this.textY = 320 - 2 * MainCanvas.cursor - 18 - MainCanvas.itemSpacing;
                this.textHeight = (lineCount + 1) * gap;
                for (int i = 0; i < lineCount; ++i) {
                    GameRenderer.queueText((byte)4, hints[i], 120, this.textY + (i + 1) * gap, 17, 16777215, 215);
                }
                // These opaque bands are queued after the text so they hide lines outside the
                // window between y 117 and the bottom hint line.
                GameRenderer.queueRect((byte)1, 0, 0, 240, 117, true, 20, 0, 215);
                GameRenderer.queueRect((byte)1, 0, 317 - gap, 240, 320, true, 20, 0, 215);
                GameRenderer.queueText((byte)4, "\u63090\u53f7\u952e\u8df3\u8fc7", 120, 317, 33, 14322515, 215);
                // Shows one of four images by elapsed frames: cursor 0 to 84 gives the first, 85
                // to 169 the second, 170 to 254 the third, and later frames the last.
                GameRenderer.queueImage((new byte[] { 115, 116, 117, 118 })[Math.min(3, MainCanvas.cursor / 85)], 120, 85, 33, (byte)0, 215);
                break;
            }
            case 25: {
                fillBackground(0);
                GameRenderer.queueImage(98, 120, 239, 3, (byte)0, 100);
                GameRenderer.queueText((byte)4, "\u5f00\u542f\u58f0\u97f3?", 120, 276, 33, 9731372, 100);
                break;
            }
        }
        // Cues and the final mask come after all state drawing, so they lie on top.
        drawHotspots();
        flushDrawQueue(g);
        // Widens the clip, then paints white over everything right of x 240 and below y 320. This
        // hides anything queued outside the 240x320 area.
        g.setClip(0, 0, 400, 400);
        g.setColor(16777215);
        g.fillRect(240, 0, 400, 400);
        g.fillRect(0, 320, 400, 400);
    }
    
    /**
     * Queues two 75-pixel bands at the top and from y 245, then image 61 anchored at the centre of
     * the upper band's bottom edge.
     */
    private static void drawHeaderBands() {
        final int[] ys = { 0, 245 };
        final int[] gradient = { 2696330, 0 };
        for (int i = 0; i < 2; ++i) {
            GameRenderer.queueRect((byte)1, 0, ys[i], 240, 75, true, 20, gradient[i], 215);
        }
        GameRenderer.queueImage(61, 120, 75, 17, (byte)0, 215);
    }
    
    /**
     * Animates and draws the three slide-in pieces. The loop runs from slideStep down to 0, so
     * pieces still waiting are not drawn and pieces already in place are queued last, on top. With
     * slideStep at 3, index 3 is skipped because there is no fourth piece.
     */
    private void drawSlideMenu() {
        int i = 0;
        drawHeaderBands();
        i = this.slideStep;
        while (i >= 0) {
            if (i != this.slideStep || this.slideStep != 3) {
                // Only the piece currently sliding in moves toward its target
                if (this.slideStep == i) {
                    // Each piece moves a fixed step per frame and snaps to its target. Piece 0
                    // reaches x 53 after 8 frames (-60 + 120 = 60), piece 1 reaches x 130 after 9
                    // frames (235 - 108 = 127), and piece 2 reaches y 193 after 11 frames.
                    switch (i) {
                        case 0: {
                            this.itemPos[i << 1] += 15;
                            if (this.itemPos[i << 1] >= this.itemTarget[i]) {
                                this.itemPos[i << 1] = this.itemTarget[i];
                                ++this.slideStep;
                            }
                            break;
                        }
                        case 1: {
                            this.itemPos[i << 1] -= 12;
                            if (this.itemPos[i << 1] <= this.itemTarget[i]) {
                                this.itemPos[i << 1] = this.itemTarget[i];
                                ++this.slideStep;
                            }
                            break;
                        }
                        case 2: {
                            this.itemPos[(i << 1) + 1] += 18;
                            if (this.itemPos[(i << 1) + 1] >= this.itemTarget[i]) {
                                this.itemPos[(i << 1) + 1] = this.itemTarget[i];
                                ++this.slideStep;
                            }
                            break;
                        }
                    }
                }
                final int px = this.itemPos[i << 1];
                final int py = this.itemPos[(i << 1) + 1];
                switch (i) {
                    case 0: {
                        GameRenderer.queueImage(66, px, py, 36, (byte)0, 215);
                        // Alternates between the two frames of the strip every 4 frames, and stays
                        // on frame 0 when slideStep is 10.
                        final int blink = (this.slideStep == 10) ? 0 : (MainCanvas.frameTick / 4 % 2);
                        GameRenderer.queueRegion(65, px + 22, py - 67, blink * 86, 0, 86, 81, 36, (byte)0, 215);
                        GameRenderer.queueRegion(63, px + 50, py - 27, blink * 32, 0, 32, 38, 36, (byte)0, 215);
                        break;
                    }
                    case 1: {
                        GameRenderer.queueImage(62, px, py, 36, (byte)0, 215);
                        break;
                    }
                    case 2: {
                        GameRenderer.queueImage(64, px, py, 33, (byte)0, 215);
                        break;
                    }
                }
            }
            --i;
        }
        // Once all three are in place, image 67 is added at (120,80).
        if (this.slideStep >= 3) {
            GameRenderer.queueImage(67, 120, 80, 3, (byte)0, 215);
        }
    }
    
    /**
     * Draws the single settings row: a framed 134x32 box at (53,123), its label sprite, and a
     * value sprite chosen by musicState[0] (entry 2 for 0, entry 3 for 1).
     */
    private void drawSoundSettings() {
        final short[] size = { 134, 32 };
        final int x = (240 - size[0]) / 2;
        final int y = 160 - size[1] - 5;
        for (int i = 0; i < 1; ++i) {
            drawFramedBox(new int[] { x, y, size[0], size[1] }, 215, new int[] { 15510124, 11037783 });
            GameRenderer.queueSprite(99, x + size[0] / 4, y + size[1] / 2, SpriteData.soundRects[0], 3, (byte)0, 215);
            final int musicOn = MusicPlayer.musicState[0];
            GameRenderer.queueSprite(99, x + size[0] / 4 * 3, y + size[1] / 2, SpriteData.soundRects[musicOn + 2], 3, (byte)0, 215);
            final int arrowFrame = (0 == MainCanvas.cursor) ? 1 : 0;
            // While row 0 is selected, the arrows beside the value blink: they are hidden whenever
            // frameTick / 4 is even.
            if (0 != MainCanvas.cursor || MainCanvas.frameTick / 4 % 2 != 0) {
                for (int side = 0; side < 2; ++side) {
                    GameRenderer.queueSprite(92, x + size[0] / 4 * 3 + ((side == 0) ? -1 : 1) * 14, y + size[1] / 2, SpriteData.menuArrowRects[arrowFrame], (side == 0) ? 10 : 6, (side == 0) ? ((byte)0) : ((byte)1), 215);
                }
            }
        }
    }
    
    /**
     * Draws loading progress and performs at most one loading step per frame, chosen by cursor, so
     * steps run in order across frames 1 to 6.
     */
    private static void drawLoadingStage() {
        final byte[] bounce = { 0, 2, -7 };
        // The bouncing sprite changes frame every 2 paints and cycles through three offsets.
        final int frame = MainCanvas.cursor / 2 % 3;
        GameRenderer.queueSprite(60, 163, 245 + bounce[frame], SpriteData.loadingRects[frame + 2], 17, (byte)0, 215);
        for (int side = 0; side < 2; ++side) {
            GameRenderer.queueSprite(60, 120, 269, SpriteData.loadingRects[0], (side == 0) ? 10 : 6, (side == 0) ? ((byte)0) : ((byte)1), 215);
        }
        // The pip count grows with cursor, capped at 10. For example, cursor 1 gives 60,000 / 41 =
        // 1463, then / 1000 = 1 pip, and cursor 36 gives 410,000 / 41 = 10,000, then 10 pips.
        final int progress = Math.min(10000 * (MainCanvas.cursor + 5) / 41 / 1000, 10);
        for (int i = 0; i < progress; ++i) {
            GameRenderer.queueSprite(60, 75 + i * 10, 269, SpriteData.loadingRects[1], 3, (byte)0, 215);
        }
        if (MainCanvas.cursor >= 8) {
            GameEngine.playSound(MainCanvas.cursor - 8);
        }
        // Each frame performs one loading step
        if (MainCanvas.resultPending) {
            // The card-preview path. Frame 1 makes the array, frame 2 builds both cards from the
            // engine, and frames 3 to 6 reset each card with layoutSizes, set its mode (0 or 1)
            // and its first stat. Each step relies on the previous frame's work.
            switch (MainCanvas.cursor) {
                case 1: {
                    MainCanvas.cards = new Game[2];
                    return;
                }
                case 2: {
                    for (int i = 0; i < MainCanvas.cards.length; ++i) {
                        MainCanvas.cards[i] = new Game(game);
                    }
                    return;
                }
                case 3: {
                    MainCanvas.cards[0].reset(MainCanvas.layoutSizes[0], MainCanvas.layoutSizes[1], 2, 1);
                    return;
                }
                case 4: {
                    MainCanvas.cards[0].setMode(0);
                    MainCanvas.cards[0].stats[0] = Game.LIMITS[0];
                    return;
                }
                case 5: {
                    MainCanvas.cards[1].reset(MainCanvas.layoutSizes[0], MainCanvas.layoutSizes[1], 2, 1);
                    return;
                }
                case 6: {
                    MainCanvas.cards[1].setMode(1);
                    MainCanvas.cards[1].stats[0] = Game.LIMITS[0];
                    break;
                }
            }
            return;
        }
        // The normal path resets the game on frame 1. It loads the stage map by name on frame 2
        // and its layer on frame 3, skipping both when the stage has no layer name.
        switch (MainCanvas.cursor) {
            case 1: {
                game.resetGame();
                return;
            }
            case 2: {
                if (MapScreen.mapLayerNames[MapScreen.stage] != null) {
                    final String mapName = MapScreen.mapNames[MapScreen.stage];
                    GameEngine.background.loadMap(mapName);
                    return;
                }
                break;
            }
            case 3: {
                if (MapScreen.mapLayerNames[MapScreen.stage] != null) {
                    GameRenderer.loadMap(GameEngine.background.names, 1, MapScreen.mapLayerNames[MapScreen.stage]);
                }
                break;
            }
        }
    }
    
    /**
     * Draws the help screen. Two tab headers sit at y 40 and 66, and the framed text box below
     * them shows the selected tab's text one page at a time, with cursor as the page.
     */
    private void drawHelpPages() {
        int y = 40;
        for (int t = 0; t < 2; ++t) {
            for (int side = 0; side < 2; ++side) {
                GameRenderer.queueSprite(92, 120, y, SpriteData.menuArrowRects[t + 2], (side == 0) ? 10 : 6, (side == 0) ? ((byte)0) : ((byte)1), 215);
            }
            // Each tab has two strip rows in image 91. The selected tab takes row 2t and the other
            // takes row 2t + 1.
            GameRenderer.queueRegion(91, 120, y, 0, 11 * (t * 2 + ((MainCanvas.tab == t) ? 0 : 1)), 57, 11, 3, (byte)0, 215);
            if (MainCanvas.tab == t) {
                for (int side = 0; side < 2; ++side) {
                    GameRenderer.queueSprite(92, 120 + ((side == 0) ? -1 : 1) * 52, y, SpriteData.menuArrowRects[0], (side == 0) ? 10 : 6, (side == 0) ? ((byte)0) : ((byte)1), 215);
                }
            }
            y += 26;
        }
        // After two rows y is 92. Moving up 8 gives a box from y 84 with height 320 - 84 - 32 =
        // 204.
        y -= 8;
        final int[] rect = { 22, y, 196, 320 - y - 32 };
        drawFramedBox(rect, 215, new int[] { 15510124, 11037783 });
        // One character fewer per line than the story screen, since the box is narrower than the
        // screen.
        final int perLine = MainCanvas.charsPerLine - 1;
        String text = null;
        switch (MainCanvas.tab) {
            case 0: {
                text = "\u9065\u8fdc\u7684\u4e1c\u65b9\u4f20\u8bf4\u5c45\u4f4f\u7740\u5f88\u591a\u80fd\u4f7f\u7528\u9b54\u6cd5\u7684\u4eba,\u800c\u4ed6\u4eec\u90fd\u662f\u6765\u81ea\u4e00\u4e2a\u53eb\u9b54\u6cd5\u5b66\u9662\u7684\u5730\u65b9,\u53ef\u662f\u4e00\u5929,\u4e00\u4e2a\u53eb\u5c3c\u514b\u7684\u5927\u9b54\u6cd5\u5e08\u593a\u8d70\u4e86\u9b54\u6cd5\u5b66\u9662\u7684\u9b54\u6cd5\u7ed3\u6676\uff0c\u90aa\u6076\u7684\u6b32\u671b\u4f7f\u5979\u8bd5\u56fe\u4f7f\u7528\u9b54\u6cd5\u7ed3\u6676\u7684\u5f3a\u5927\u529b\u91cf\u53bb\u5f00\u542f\u53e4\u9057\u8ff9\u4e2d\u7684\u795e\u79d8\u6218\u4e89\u5175\u5668\uff0c\u4f20\u8bf4\u90a3\u4e2a\u795e\u79d8\u6218\u4e89\u5175\u5668\u88ab\u5f00\u542f\u7684\u65f6\u5019\u6574\u4e2a\u4e16\u754c\u90fd\u5c06\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\u3002\u4e8e\u6b64\u540c\u65f6\u9b54\u6cd5\u5b66\u9662\u6b63\u5728\u53ec\u96c6\u6709\u80fd\u529b\u7684\u9b54\u6cd5\u5b66\u5458\u53bb\u963b\u6b62\u8fd9\u4e00\u5207\u7684\u53d1\u751f\uff0c\u5927\u9b54\u6cd5\u5e08\u51ef\u7433\u9009\u4e2d\u4e86\u6700\u4f18\u79c0\u7684\u89c1\u4e60\u9b54\u6cd5\u5e08\u827e\u4f26\u548c\u739b\u8389\uff0c\u4ed6\u4eec\u5fc5\u987b\u8d76\u5728\u5c3c\u514b\u4e4b\u524d\u5230\u8fbe\u53e4\u9057\u8ff9\uff0c\u7d27\u5f20\u523a\u6fc0\u7684\u5192\u9669\u4ece\u8fd9\u91cc\u5f00\u59cb...";
                break;
            }
            case 1: {
                text = "\u6570\u5b57\u952e1\uff1a\u63a7\u5236\u4eba\u7269\u5de6\u4e0a\u65b9\u79fb\u52a8,\u6570\u5b57\u952e2\uff1a\u63a7\u5236\u4eba\u7269\u6b63\u4e0a\u65b9\u79fb\u52a8,\u6570\u5b57\u952e3\uff1a\u63a7\u5236\u4eba\u7269\u53f3\u4e0a\u65b9\u79fb\u52a8,\u6570\u5b57\u952e4\uff1a\u63a7\u5236\u4eba\u7269\u5de6\u65b9\u5411\u79fb\u52a8,\u6570\u5b57\u952e6\uff1a\u63a7\u5236\u4eba\u7269\u53f3\u65b9\u5411\u79fb\u52a8,\u6570\u5b57\u952e7\uff1a\u63a7\u5236\u4eba\u7269\u5de6\u4e0b\u65b9\u79fb\u52a8,\u6570\u5b57\u952e8\uff1a\u63a7\u5236\u4eba\u7269\u6b63\u4e0b\u65b9\u79fb\u52a8,\u6570\u5b57\u952e9\uff1a\u63a7\u5236\u4eba\u7269\u53f3\u4e0b\u65b9\u79fb\u52a8,\u957f\u6309\u6570\u5b57\u952e5\uff1a\u4f7f\u4eba\u7269\u8fdb\u5165\u84c4\u529b\u72b6\u6001,\u84c4\u529b\u6761\u6ee1\u540e\u677e\u5f005\u952e\u91ca\u653e\u84c4\u529b\u653b\u51fb,\u6570\u5b57\u952e0\uff1a\u91ca\u653e\u4fdd\u9669,#\u952e\uff1a\u5728\u53d8\u8eab\u6761\u6ee1\u7684\u60c5\u51b5\u6309\u4e0b\u4eba\u7269\u53d8\u8eab,\u624b\u673a\u5de6\u8f6f\u952e\u4e3a\u786e\u8ba4\uff0c\u624b\u673a\u53f3\u8f6f\u952e\u4e3a\u53d6\u6d88/\u8fd4\u56de\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u624b\u673a\u5de6\u8f6f\u952e\u4e3a\u5f39\u51fa\u6e38\u620f\u83dc\u5355\uff0c\u624b\u673a\u53f3\u8f6f\u952e\u4e3a\u6682\u505c\u3002";
                break;
            }
        }
        // Text is cut into fixed-length chunks the same way as the story. Six spare entries are
        // added to the length-based count.
        final String[] lines = new String[text.length() / perLine + 6];
        int lineCount = 0;
        int start = 0;
        while (true) {
            final int end = Math.min(start + perLine, text.length());
            lines[lineCount++] = text.substring(start, end);
            if (end >= text.length()) {
                break;
            }
            start += perLine;
        }
        final int arrowY = rect[1] + rect[3] - 5;
        // Six lines per page. The page arrows sit 5 pixels above the box bottom (y 283). The
        // returned page count is kept for the paging keys.
        MainCanvas.pageCount = drawPagedText(lines, lineCount, MainCanvas.lineHeight, 120, rect[1] + 8, 6, 9731372, arrowY, 215, MainCanvas.cursor);
    }
    
    /**
     * Fills rect with colors[0], then adds two rounded outlines in colors[1], inset by 0 and 1
     * pixel, for a 2-pixel border.
     */
    private static void drawFramedBox(final int[] rect, final int n, final int[] colors) {
        GameRenderer.queueRect((byte)1, rect[0], rect[1], rect[2], rect[3], true, 20, colors[0], 215);
        for (int i = 0; i < 2; ++i) {
            GameRenderer.queueRoundRect((byte)0, rect[0] + i, rect[1] + i, rect[2] - (i << 1), rect[3] - (i << 1), 5, 5, false, 20, colors[1], 215);
        }
    }
    
    /** Lines ending in "#?" are drawn without the marker in the highlight colour. */
    public static int drawPagedText(final String[] texts, final int total, final int lineSpacing, final int startX, final int startY, final int linesPerPage, final int defaultColor, final int pageOffset, final int clipIndex, int page) {
        // The page count is total divided by linesPerPage, rounded up, and at least 1. For
        // example, 13 lines at 6 per page give 12 / 6 + 1 = 3, and 0 lines give 1.
        final int pages = (total - 1) / linesPerPage + 1;
        // Wraps an out-of-range page once. With 3 pages, -1 becomes 2, 3 becomes 0 and 7 becomes
        // 1.
        if (page >= pages || page < 0) {
            page = (page + pages) % pages;
        }
        final int first = page * linesPerPage;
        for (int i = 0; i < linesPerPage && first + i < total; ++i) {
            String text;
            final int color;
            // The line is trimmed before the marker test, so trailing spaces do not hide the
            // marker.
            if ((text = texts[first + i].trim()).endsWith("#?")) {
                text = text.substring(0, text.length() - "#?".length());
                color = 16711935;
            }
            else {
                color = defaultColor;
            }
            GameRenderer.queueText((byte)4, text, startX, startY + i * lineSpacing, 17, color, 215);
        }
        // ">>" is drawn right of startX when later pages exist, and "<<" left of it when earlier
        // ones exist.
        if (page != pages - 1) {
            GameRenderer.queueText((byte)4, ">>", startX + 1, pageOffset, 36, defaultColor, 215);
        }
        if (page != 0) {
            GameRenderer.queueText((byte)4, "<<", startX - 1, pageOffset, 40, defaultColor, 215);
        }
        return pages;
    }
    
    /**
     * Builds the framed page background from image 90. Four 88x102 corner tiles use the corner
     * entries of buttonRects. Two 70-high side strips on each side fill y 102 to 242. Top and
     * bottom middle pieces start at x 88. With selected -1 the title sprite is left out, otherwise
     * iconSrc[selected] is drawn at the top.
     */
    private void drawPortraitFrame(final int selected) {
        int i = 0;
        fillBackground(16575140);
        final byte[] dims = {
            88, 
            102
        };
        byte b = 0;
        for (b = 0; b < 4; ++b) {
            GameRenderer.queueRegion(90, this.buttonRects[b * 4], this.buttonRects[b * 4 + 1], dims[0] * (b % 2), dims[1] * (b / 2), dims[0], dims[1], this.buttonRects[b * 4 + 2], (byte)0, 5);
        }
        for (i = 0; i < 2; ++i) {
            for (b = 0; b < 2; ++b) {
                GameRenderer.queueRegion(90, this.buttonRects[b * 4], dims[1] + i * 70, dims[0] * (b % 2), 60, dims[0], 70, this.buttonRects[b * 4 + 2], (byte)0, 5);
            }
        }
        for (i = 0; i < 1; ++i) {
            for (b = 0; b < 2; ++b) {
                // b << 1 picks the first and third corner of buttonRects, so the middle pieces
                // take y 0 and y 320 with their anchors.
                GameRenderer.queueRegion(90, dims[0], this.buttonRects[4 * (b << 1) + 1], 70, 0 + dims[1] * b, 68, dims[1], this.buttonRects[4 * (b << 1) + 2], (byte)0, 5);
            }
        }
        if (selected != -1) {
            GameRenderer.queueSprite(93, 120, 12, MainCanvas.iconSrc[selected], 3, (byte)0, 5);
        }
    }
    
    /**
     * Scrolls the title and about lines up 2 pixels per frame from y 320. Once the whole block
     * (seven rows of itemSpacing + 3) has left the top, cursor returns to 0 and the scroll
     * restarts from the bottom.
     */
    private void drawAbout() {
        final int spacing = MainCanvas.itemSpacing + 3;
        final int top = 320 - (MainCanvas.cursor << 1);
        final int height = (this.aboutTexts.length + 1) * spacing;
        GameRenderer.queueText((byte)4, "\u5173      \u4e8e", 120, top, 17, 9731372, 215);
        for (int i = 0; i < this.aboutTexts.length; ++i) {
            GameRenderer.queueText((byte)4, this.aboutTexts[i], 120, top + (i + 1) * spacing, 17, 9731372, 215);
        }
        ++MainCanvas.cursor;
        if (top + height < 0) {
            MainCanvas.cursor = 0;
        }
    }
    
    /**
     * Draws the image menus and sets menuItems for the current menu. On the main menu it draws the
     * finished slide-in scene and a selection bar with the current item. On the in-game menu it
     * draws the framed panel with one row per item.
     */
    private void drawHelpText() {
        switch (MainCanvas.currentScreen) {
            case 2: {
                this.menuItems = MainCanvas.mainMenuIds;
                break;
            }
            case 3: {
                this.menuItems = MainCanvas.optionMenuIds;
                break;
            }
        }
        switch (MainCanvas.currentScreen) {
            case 2: {
                drawSlideMenu();
                final byte[] frameSize = { 116, 24 };
                // tab counts paints since the menu opened. The bar rises 12 pixels per frame from
                // y 332 and stops after 5 frames at y 272.
                final int py = 320 + frameSize[1] / 2 - Math.min(MainCanvas.tab++, 5) * 12;
                GameRenderer.queueImage(101, 120, py, 3, (byte)0, 215);
                final byte[] frameSize2 = { 66, 14 };
                GameRenderer.queueRegion(93, 120, py, 0, frameSize2[1] * MainCanvas.levelOffsets[this.menuItems[MainCanvas.cursor]], frameSize2[0], frameSize2[1], 3, (byte)0, 215);
                for (int arrowIdx = 0; arrowIdx < 2; ++arrowIdx) {
                    GameRenderer.queueSprite(92, 120 + ((arrowIdx == 0) ? -1 : 1) * (frameSize[0] / 2 + 5), py, SpriteData.menuArrowRects[0], (arrowIdx == 0) ? 10 : 6, (arrowIdx == 0) ? ((byte)0) : ((byte)1), 215);
                }
                return;
            }
            case 3: {
                final byte[] itemSize = { 64, 11 };
                final byte[] highlightSize = { 118, 19 };
                drawPortraitFrame(-1);
                // Rows start 26 below y 98, at y 124, 150, 176 and 202. The selected row gets a
                // highlight rectangle queued before its label.
                int rowY = 98;
                drawGradientFrame(0, 98, MainCanvas.panelSize[0], MainCanvas.panelSize[1], 215);
                for (int j = 0; j < this.menuItems.length; ++j) {
                    rowY += 26;
                    if (j == MainCanvas.cursor) {
                        GameRenderer.queueRect((byte)1, 120 - highlightSize[0] / 2, rowY - highlightSize[1] / 2, highlightSize[0], highlightSize[1], true, 20, 13402716, 215);
                    }
                    GameRenderer.queueRegion(100, 120, rowY, 0, itemSize[1] * MainCanvas.rowMap[this.menuItems[j]], itemSize[0], itemSize[1], 3, (byte)0, 215);
                }
                break;
            }
        }
    }
    
    /**
     * Queues four filled rounded rectangles, each inset 1 pixel more than the last and centred in
     * the 240 width plus offsetX. Later ones cover earlier ones, so colors[0] to colors[2] appear
     * as 1-pixel rings around a colors[3] fill.
     */
    public static void drawGradientFrame(final int offsetX, final int y, final int width, final int height, final int clipIndex) {
        final int[] colors = { 16769991, 5647668, 12747382, 6630461 };
        final int x = offsetX + (240 - width) / 2;
        for (int i = 0; i < 4; ++i) {
            GameRenderer.queueRoundRect((byte)0, x + i, y + i, width - (i << 1), height - (i << 1), 4, 4, true, 20, colors[i], clipIndex);
        }
    }
    
    /**
     * Draws the plain text menu, used when the menuFlags entry for this state is set. Rows are 22
     * apart and centred vertically. For example, 7 items start at (320 - 154) / 2 - 10 = 73, so
     * the first row is at 95.
     */
    private void drawMenuList() {
        switch (MainCanvas.currentScreen) {
            case 2: {
                this.menuItems = MainCanvas.mainMenuIds;
                break;
            }
            case 3: {
                this.menuItems = MainCanvas.optionMenuIds;
                break;
            }
        }
        int ny = (320 - 22 * this.menuItems.length) / 2 - 10;
        for (int i = 0; i < this.menuItems.length; ++i) {
            // On the main menu during the first run, item 1 gets no row, and later rows move up to
            // fill the gap.
            if (MainCanvas.currentScreen != 2 || !GameEngine.isFirstRun || i != 1) {
                ny += 22;
                GameRenderer.queueText((byte)4,
                    this.menuLabels[this.menuItems[i]],
                    120, ny - MainCanvas.itemSpacing / 2,
                    17,
                    (i == MainCanvas.cursor) ? 16711680 : 16748565,
                    100
                );
            }
        }
    }
    
    /**
     * Draws card selection: a framed background, corner ornaments, and two card slots 78 pixels
     * apart at y 116. Below them are four stat rows of pips for the selected card, and then the
     * animated preview of that card. It requires cards to have been built by the card-preview
     * loading path.
     */
    private void drawCardSelect() {
        GameRenderer.queueRect((byte)1, 0, 0, 240, 320, true, 20, 16772006, 215);
        for (int i = 0; i < 2; ++i) {
            GameRenderer.queueRect((byte)1, 0 + (i << 1), 0 + (i << 1), 240 - (i << 1 << 1) - 1, 320 - (i << 1 << 1) - 1, false, 20, (i == 0) ? 5318656 : 15776867, 215);
        }
        for (int i = 0; i < 4; ++i) {
            GameRenderer.queueRegion(97, this.buttonRects[i * 4], this.buttonRects[i * 4 + 1], 0, 0, 24, 24, this.buttonRects[i * 4 + 2], (byte)this.buttonRects[i * 4 + 3], 215);
        }
        GameRenderer.queueImage(101, 120, 0, 17, (byte)0, 215);
        GameRenderer.queueSprite(96, 120, 12, SpriteData.cardSelectRects[6], 3, (byte)0, 215);
        final short[] size = { 156, 90 };
        final short[] screenOffset = { 58 };
        final byte[] portraitOffset = { 40, 36 };
        final int startX = 43 + size[0] / 4;
        final int startY = 58 + screenOffset[0];
        for (int slot = 0; slot < 2; ++slot) {
            // Only the selected slot gets image 1. For slot 1 it is anchored on the other side and
            // flipped.
            if (MainCanvas.cursor == slot) {
                GameRenderer.queueImage(1, startX + size[0] / 2 * slot + ((slot == 0) ? -1 : 1) *portraitOffset[0], startY - portraitOffset[1], (slot == 0) ? 20 : 24, (slot == 0) ? ((byte)0) : ((byte)1), 215);
            }
            GameRenderer.queueSprite(4, startX + size[0] / 2 * slot, startY, SpriteData.ribbonFrames[slot * 3], 3, (byte)0, 215);
        }
        GameRenderer.queueRoundRect((byte)0, (240 - size[0]) / 2 + 1, startY - portraitOffset[1] + 84 - 2, size[0], size[1], 5, 5, true, 20, 8277065, 215);
        final byte[] rowOffsets = { 51, 33 };
        for (int slot2 = 0; slot2 < 2; ++slot2) {
            final int slot = slot2;
            // (1 - slot) << 1, plus 1 when selected, so slot 0 uses frames 2 or 3 and slot 1 uses
            // frames 0 or 1 (entries 7 to 10 after the offset).
            final int frame = (1 - slot << 1) + ((MainCanvas.cursor == slot) ? 1 : 0);
            // (slot + cursor) % 2 is 0 for the selected slot, which places it 51 below startY and
            // the other slot 33 below.
            GameRenderer.queueSprite(96, startX + size[0] / 2 * slot2, startY + rowOffsets[(slot2 + MainCanvas.cursor) % 2], SpriteData.cardSelectRects[slot2], 3, (byte)0, 215);
            GameRenderer.queueSprite(96, startX + size[0] / 2 * slot2, startY + rowOffsets[(slot2 + MainCanvas.cursor) % 2] - 1, SpriteData.cardSelectRects[frame + 7], 3, (byte)0, 215);
        }
        final int half = size[0] / 2;
        final int startX2 = startX + 0;
        // Stat rows begin at y 187 and step down 16 pixels each.
        int startY2 = startY - portraitOffset[1] + 84 - 2 + 15 + 7 + 3;
        final int spacing = 5 * SpriteData.cardSelectRects[15][2];
        for (int row = 0; row < 4; ++row) {
            GameRenderer.queueSprite(96, startX2, startY2, SpriteData.cardSelectRects[row + 11], 10, (byte)0, 215);
            final int barX = startX2 + SpriteData.cardSelectRects[0][2] / 2 + 3;
            for (int side = 0; side < 2; ++side) {
                GameRenderer.queueSprite(96, barX, startY2, SpriteData.cardSelectRects[2], (side == 0) ? 10 : 6, (side == 0) ? ((byte)0) : ((byte)1), 215);
            }
            // Pip counts come from the selected card's row of slotCounts and never exceed 5.
            for (int pip = 0; pip < 5 && pip < MainCanvas.slotCounts[MainCanvas.cursor][row]; ++pip) {
                GameRenderer.queueSprite(96, barX - spacing / 2 + SpriteData.cardSelectRects[15][2] * pip, startY2, SpriteData.cardSelectRects[row + 15], 6, (byte)0, 215);
            }
            startY2 += 16;
        }
        // Only the selected preview is updated each frame, so the other one stays frozen until it
        // is chosen.
        MainCanvas.cards[MainCanvas.cursor].update();
        MainCanvas.cards[MainCanvas.cursor].drawSprites();
    }
    
    /**
     * Draws name entry: a prompt, five slots 20 pixels apart from x 70 with any chosen letter
     * above an underscore, and three hint lines above y 270.
     */
    private void drawNameInput() {
        final String[] hints = { "0\u952e\u9009\u62e9\u4e0b\u4e00\u7a7a\u683c", "\u5bfc\u822a\u952e\u524d\u540e\u79fb\u52a8", "\u5b57\u6bcd\u8f93\u5165\u5bf9\u5e94\u624b\u673a\u8bbe\u5b9a" };
        final int hintsTop = 270 - MainCanvas.lineHeight * hints.length;
        drawHeaderBands();
        int hintIdx = 0;
        GameRenderer.queueText((byte)4, "\u8f93\u5165\u82f1\u6587\u540d:", 120, 80, 33, 16777215, 215);
        final int nameY = hintsTop - 64;
        for (int col = 0; col < 5; ++col) {
            if (MainCanvas.nameChars[col] != -1) {
                GameRenderer.queueText((byte)4, new StringBuffer().append("").append(MainCanvas.letters[MainCanvas.nameChars[col]]).toString(), 70 + col * 20, nameY + 10, 33, 16777215, 215);
            }
            for (int row = 0; row < 1; ++row) {
                // The underscore under the active slot blinks
                if (row != 0 || col != MainCanvas.cursor || (MainCanvas.frameTick / 3 % 2 != 0)) {
                    GameRenderer.queueText((byte)4, "_", 70 + col * 20, nameY + 2 - (row << 1), 17, 16777215, 215);
                }
            }
        }
        // cursor is passed as the page, so the hint page follows the active slot after wrapping.
        // The -100 arrow y keeps any page arrows off screen.
        MainCanvas.pageCount = drawPagedText(hints, hints.length, MainCanvas.lineHeight, 120, hintsTop, MainCanvas.itemsPerPage, 16777215, -100, 215, MainCanvas.cursor);
    }
    
    /**
     * Reacts to one key according to currentScreen. Most branches either adjust cursor or tab or
     * call changeState. Play forwards keys to the engine, and the scripted-play branches also
     * advance dialogue and phases.
     */
    protected final void keyPressed(final int code) {
        int key = code;
        switch (MainCanvas.currentScreen) {
            case 2:
            case 3: {
                // Maps each direction code and its number key (KEY_NUM2, 4, 6 or 8) to one value
                // from -100 to -103, so both inputs behave the same.
                switch (key) {
                    case -2:
                    case 56: {
                        key = -103;
                        break;
                    }
                    case -3:
                    case 52: {
                        key = -100;
                        break;
                    }
                    case -1:
                    case 50: {
                        key = -102;
                        break;
                    }
                    case -4:
                    case 54: {
                        key = -101;
                        break;
                    }
                }
                // menuFlags picks which pair moves the selection: -101/-100 for the first flag
                // set, -103/-102 otherwise. Movement stops at the first and last rows.
                if (key == (MainCanvas.menuFlags[(MainCanvas.currentScreen == 2) ? 0 : 1] ? -101 : -103) && MainCanvas.cursor < this.menuItems.length - 1) {
                    // During the first run row 1 is skipped both ways. For example, moving down
                    // from 0 lands on 2.
                    if (++MainCanvas.cursor == 1 && MainCanvas.currentScreen == 2 && GameEngine.isFirstRun) {
                        ++MainCanvas.cursor;
                    }
                }
                else if (key == (MainCanvas.menuFlags[(MainCanvas.currentScreen == 2) ? 0 : 1] ? -100 : -102) && MainCanvas.cursor >= 1) {
                    if (--MainCanvas.cursor == 1 && MainCanvas.currentScreen == 2 && GameEngine.isFirstRun) {
                        --MainCanvas.cursor;
                    }
                }
                else if (key == -6 || key == -5 || key == 53) {
                    switch (this.menuItems[MainCanvas.cursor]) {
                        case 0: {
                            // A new game in the first run goes straight to name entry with scores
                            // cleared. Later ones first ask whether to delete the old record
                            // (state 18).
                            if (GameEngine.isFirstRun) {
                                changeState(23);
                                game.resetScores();
                                break;
                            }
                            changeState(18);
                            break;
                        }
                        case 1: {
                            switch (MainCanvas.currentScreen) {
                                case 2: {
                                    // Continue from the main menu enters loading with the engine
                                    // paused. Loading clears the pause when it finishes.
                                    GameEngine.paused = true;
                                    changeState(11);
                                    return;
                                }
                                case 3: {
                                    changeState(7);
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            changeState(4);
                            break;
                        }
                        case 4: {
                            changeState(6);
                            break;
                        }
                        case 7: {
                            changeState(21);
                            break;
                        }
                        case 3: {
                            changeState(5);
                            break;
                        }
                        case 6: {
                            // Returning to the main menu from the in-game menu saves to record
                            // store 1 first.
                            game.saveRecordStore(1);
                            changeState(2);
                            return;
                        }
                        case 5: {
                            changeState(14);
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                }
                break;
            }
            case 21: {
                switch (key) {
                    case -7:
                    case -11: {
                        changeState(previousScreen);
                        break;
                    }
                    case -1:
                    case 50: {
                        // The score table selection stays within rows 0 to 4.
                        if (MainCanvas.cursor > 0) {
                            --MainCanvas.cursor;
                            break;
                        }
                        break;
                    }
                    case -2:
                    case 56: {
                        if (MainCanvas.cursor < 4) {
                            ++MainCanvas.cursor;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 22: {
                switch (key) {
                    case -3:
                    case 52: {
                        if (MainCanvas.cursor == 1) {
                            // Changing the selected card restarts frameTick, which restarts any
                            // blink tied to it.
                            MainCanvas.cursor = 0;
                            MainCanvas.frameTick = 0;
                            break;
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        if (MainCanvas.cursor == 0) {
                            MainCanvas.cursor = 1;
                            MainCanvas.frameTick = 0;
                            break;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Confirming drops both previews and applies the chosen variant to the
                        // player before the story starts.
                        MainCanvas.cards = null;
                        Game.variant = ((MainCanvas.cursor == 0) ? 0 : 1);
                        game.player.setMode(Game.variant);
                        changeState(24);
                        break;
                    }
                    case -7: {
                        changeState(2);
                        break;
                    }
                }
                break;
            }
            case 23: {
                final int[] buttons = { 50, 51, 52, 53, 54, 55, 56, 57 };
                switch (key) {
                    case -7: {
                        changeState(2);
                        break;
                    }
                    case -3: {
                        if (MainCanvas.cursor > 0) {
                            --MainCanvas.cursor;
                            MainCanvas.charRepeat = 0;
                            break;
                        }
                        break;
                    }
                    case -4: {
                        // Moving right is allowed only onto a slot after a filled one. KEY_NUM0
                        // below moves on only when the current slot is filled, so names never have
                        // gaps.
                        if (MainCanvas.cursor < 4 && MainCanvas.nameChars[MainCanvas.cursor + 1] != -1) {
                            ++MainCanvas.cursor;
                            MainCanvas.charRepeat = 0;
                            break;
                        }
                        break;
                    }
                    case 48: {
                        if (MainCanvas.cursor < 4 && MainCanvas.nameChars[MainCanvas.cursor] != -1) {
                            ++MainCanvas.cursor;
                            MainCanvas.charRepeat = 0;
                            break;
                        }
                        break;
                    }
                    case -6: {
                        // At least one letter is needed. All six entries are copied into the score
                        // row at rankIndex.
                        if (MainCanvas.nameChars[0] != -1) {
                            System.arraycopy(MainCanvas.nameChars, 0, GameEngine.scoreTable[GameEngine.rankIndex], 0, 6);
                            changeState(11);
                            // Must follow changeState, which clears resultPending, so loading
                            // takes the card-preview path and ends in card selection.
                            MainCanvas.resultPending = true;
                            break;
                        }
                        break;
                    }
                    default: {
                        // Repeated presses of the same key cycle through its letters
                        for (int i = 0; i < buttons.length; ++i) {
                            if (key == buttons[i]) {
                                if (MainCanvas.lastKey != key) {
                                    MainCanvas.lastKey = key;
                                    MainCanvas.charRepeat = 0;
                                }
                                else if (++MainCanvas.charRepeat >= MainCanvas.charRanges[(i << 1) + 1]) {
                                    MainCanvas.charRepeat = 0;
                                }
                                MainCanvas.nameChars[MainCanvas.cursor] = MainCanvas.charRanges[i << 1] + MainCanvas.charRepeat;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 24: {
                switch (key) {
                    case 48: {
                        // KEY_NUM0 ends the story. paint also sends it automatically once the text
                        // has scrolled far enough.
                        GameEngine.enterAutoPlay();
                        changeState(11);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (key) {
                    case -7:
                    case -11: {
                        changeState(previousScreen);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (key) {
                    case -3:
                    case 52: {
                        // Paging back stops at page 0, and paging forward stops at the last page
                        // counted on the previous paint.
                        if (--MainCanvas.cursor <= 0) {
                            MainCanvas.cursor = 0;
                            break;
                        }
                        break;
                    }
                    case -2:
                    case 56: {
                        // The down pair moves from tab 0 to tab 1 and the up pair moves back. Each
                        // switch starts the new tab at page 0.
                        if (MainCanvas.tab == 0) {
                            MainCanvas.tab = 1;
                            MainCanvas.cursor = 0;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        if (MainCanvas.tab == 1) {
                            MainCanvas.tab = 0;
                            MainCanvas.cursor = 0;
                            break;
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        if (++MainCanvas.cursor >= MainCanvas.pageCount) {
                            MainCanvas.cursor = MainCanvas.pageCount - 1;
                            break;
                        }
                        break;
                    }
                    case -7: {
                        changeState(previousScreen);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    case -6: {
                        changeState(previousScreen);
                        // Runs after leaving settings and stops the track if music setting 0 is
                        // on.
                        runBitOp(0, 6, -1);
                        break;
                    }
                    case -5:
                    case 53: {
                        // Toggles the sound setting of the selected row between 0 and 1.
                        runBitOp(MainCanvas.cursor, 4, 1);
                        break;
                    }
                }
                break;
            }
            case 25: {
                // Key -7 stores 1 in every sound setting and the select keys store 0. Either way
                // the startup chain moves to its next state, and other keys are ignored.
                int bi = -1;
                switch (key) {
                    case -7: {
                        bi = 1;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        bi = 0;
                        break;
                    }
                }
                if (bi != -1) {
                    runBitOp(-1, 5, bi);
                    changeState(this.stateSequence[MainCanvas.stepIndex++]);
                    break;
                }
                break;
            }
            case 7: {
                // Scripted play: while a phase waits for input (phaseStep 2), only the keys that
                // phase accepts reach the engine.
                if (GameEngine.inGame && GameEngine.phaseDone) {
                    if (GameEngine.phaseStep == 2) {
                        phaseKeys:
                        switch (GameEngine.phase) {
                            case 1: {
                                int k = -1;
                                // These cases fall through on purpose. The first matching pair
                                // sets k, and later cases keep it. The KEY_NUM8 pair leaves k at
                                // -1, which becomes 3, and any other key leaves the labelled
                                // switch without marking a slot.
                                switch (key) {
                                    case -1:
                                    case 50: {
                                        k = 0;
                                    }
                                    case -3:
                                    case 52: {
                                        if (k == -1) {
                                            k = 1;
                                        }
                                    }
                                    case -4:
                                    case 54: {
                                        if (k == -1) {
                                            k = 2;
                                        }
                                        break;
                                    }
                                    case -2:
                                    case 56: {
                                        break;
                                    }
                                    default: {
                                        break phaseKeys;
                                    }
                                }
                                if (k == -1) {
                                    k = 3;
                                }
                                // Marks which of the four directions was used before passing the
                                // key on.
                                GameEngine.phaseSlots[k] = 1;
                                game.handleKey(key);
                                break;
                            }
                            case 2: {
                                switch (key) {
                                    case -4:
                                    case -3:
                                    case -2:
                                    case -1:
                                    case 50:
                                    case 52:
                                    case 54:
                                    case 56: {
                                        game.handleKey(key);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                switch (key) {
                                    case -5:
                                    case -4:
                                    case -3:
                                    case -2:
                                    case -1:
                                    case 50:
                                    case 52:
                                    case 53:
                                    case 54:
                                    case 56: {
                                        game.handleKey(key);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 6: {
                                // Phase 6 also accepts KEY_POUND (35) besides the directions.
                                switch (key) {
                                    case -4:
                                    case -3:
                                    case -2:
                                    case -1:
                                    case 35:
                                    case 50:
                                    case 52:
                                    case 54:
                                    case 56: {
                                        game.handleKey(key);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    switch (key) {
                        case -5:
                        case 53: {
                            // Select keys drive the dialogue when the current step is not waiting
                            // for input. They scroll one line until the last line is shown, then
                            // move to the next step.
                            if (GameEngine.phaseStep != 2 && GameEngine.phaseDone) {
                                if (GameEngine.textOffset < GameEngine.textHeight - 1) {
                                    ++GameEngine.textOffset;
                                    break;
                                }
                                // Advance to the next step of this phase that has dialogue
                                for (int step = ++GameEngine.phaseStep; step < 3; ++step) {
                                    if (MapScreen.dialogues[GameEngine.phase][step << 1] != null) {
                                        GameEngine.phaseStep = step;
                                        break;
                                    }
                                    ++GameEngine.phaseStep;
                                }
                                if (GameEngine.phaseStep == 2) {
                                    switch (GameEngine.phase) {
                                        case 2: {
                                            game.player.setAction(1);
                                            break;
                                        }
                                    }
                                }
                                else if (GameEngine.phaseStep == 3) {
                                    // Past the last step the next phase begins. Phases 4 and 6
                                    // start with a timed transition that clears phaseDone. Phase 8
                                    // ends scripted play: it switches to auto play at dungeon
                                    // level 0, resets the player's stats to the defaults, saves
                                    // and reloads.
                                    ++GameEngine.phase;
                                    GameEngine.phaseStep = 0;
                                    switch (GameEngine.phase) {
                                        case 4:
                                        case 6: {
                                            GameEngine.phaseDone = false;
                                            GameEngine.phaseTimer = 0;
                                            GameEngine.transitioning = true;
                                            break;
                                        }
                                        case 8: {
                                            GameEngine.inGame = false;
                                            GameEngine.autoPlay = true;
                                            MapScreen.dungeonLevel = 0;
                                            changeState(11);
                                            System.arraycopy(Game.DEFAULTS, 0, game.player.stats, 0, Game.DEFAULTS.length);
                                            game.saveRecordStore(1);
                                            break;
                                        }
                                    }
                                }
                                // Each new step starts its text from the first line.
                                GameEngine.textOffset = 0;
                            }
                            break;
                        }
                    }
                }
                // Outside scripted play every key goes to the engine.
                if (!GameEngine.inGame) {
                    game.handleKey(key);
                }
                // After a win, loss or game over the pause and menu keys are ignored.
                if (GameEngine.won || GameEngine.lost || GameEngine.gameOver) {
                    break;
                }
                switch (key) {
                    case -7: {
                        if (!GameEngine.gameOver) {
                            // Only a request here. paint switches to pause after drawing the
                            // frame.
                            this.pauseRequested = true;
                            break;
                        }
                        break;
                    }
                    case -6: {
                        changeState(3);
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (key) {
                    case -7: {
                        // Resuming through changeState keeps cursor during scripted play, because
                        // the previous state is 9.
                        changeState(7);
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (key) {
                    case -6: {
                        // Quits the application through the MIDlet lifecycle calls and drops the
                        // static reference.
                        GameMIDlet.midlet.destroyApp(true);
                        GameMIDlet.midlet.notifyDestroyed();
                        GameMIDlet.midlet = null;
                        break;
                    }
                    case -7: {
                        changeState(MainCanvas.previousScreen);
                        break;
                    }
                }
                break;
            }
            case 15: {
                // Any key leaves the hidden-state overlay. Play and pause resume into the in-game
                // menu through changeState. Other states are restored directly, keeping their
                // cursor and counters, and only their sound is restarted.
                MainCanvas.currentScreen = this.resumeState;
                switch (this.resumeState) {
                    case 7:
                    case 9: {
                        changeState(3);
                        break;
                    }
                    default: {
                        drawStateHint();
                        break;
                    }
                }
                this.hidden = false;
                break;
            }
            case 18: {
                switch (key) {
                    case -6:
                    case -5:
                    case 53: {
                        // Confirming the delete prompt clears the scores before name entry starts.
                        game.resetScores();
                        changeState(23);
                        break;
                    }
                    case -7: {
                        changeState(2);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Only play cares about releases. The engine receives the released key code.
     */
    protected final void keyReleased(final int code) {
        switch (MainCanvas.currentScreen) {
            case 7: {
                game.forwardKey(code);
                break;
            }
        }
    }
    
    public final void showNotify() {
    }
    
    /**
     * Stops the track and shows overlay 15. The state is saved only on the first hide, so a second
     * hide before a key press does not save 15 as the state to resume.
     */
    public final void hideNotify() {
        runBitOp(0, 2, -1);
        if (!this.hidden) {
            this.resumeState = MainCanvas.currentScreen;
        }
        this.hidden = true;
        MainCanvas.currentScreen = 15;
    }
    
    /**
     * Sound control: 0 create player, 1 play track, 2 stop, 3 read setting,
     * 4 toggle setting, 5 set all settings, 6 stop if setting on,
     * 7 back up settings, 8 compare music setting with backup.
     */
    public static int runBitOp(final int i, final int n, final int n2) {
        int result = -1;
        switch (n) {
            case 0: {
                new MusicPlayer();
                break;
            }
            case 1: {
                MusicPlayer.playTrack(n2);
                break;
            }
            case 2: {
                MusicPlayer.stopTrack();
                break;
            }
            case 3: {
                result = MusicPlayer.musicState[i];
                break;
            }
            case 4: {
                // Adds n2 and wraps modulo 2. For example, a setting of 1 toggled with n2 = 1
                // becomes 2 % 2 = 0.
                MusicPlayer.musicState[i] += n2;
                MusicPlayer.musicState[i] %= 2;
                break;
            }
            case 5: {
                for (int j = 0; j < MusicPlayer.musicState.length; ++j) {
                    MusicPlayer.musicState[j] = n2;
                }
                break;
            }
            case 6: {
                if (MusicPlayer.musicState[i] == 1) {
                    MusicPlayer.stopTrack();
                    break;
                }
                break;
            }
            case 7: {
                final int len = MusicPlayer.musicState.length;
                // Backs up the settings into the two-entry saveBuffer.
                System.arraycopy(MusicPlayer.musicState, 0, MainCanvas.saveBuffer, 0, len);
                break;
            }
            case 8: {
                // Returns 0 only when music setting 0 is now off but was on in the backup, and 1
                // otherwise.
                result = 1;
                if (MusicPlayer.musicState[0] == 0 && MainCanvas.saveBuffer[0] == 1) {
                    result = 0;
                    break;
                }
                break;
            }
        }
        return result;
    }
    
    static {
        final short[][] screenRects = { { 0, 0, 176, 20 }, { 0, 22, 176, 36 }, { 0, 62, 176, 36 }, { 4, 22, 12, 40 } };
        // Assigned here because the field is a blank final. This block runs after the field
        // initializers above, in textual order, so it overwrites their values for the fields it
        // sets again.
        lineHeight = GameRenderer.frameSizes[2];
        MainCanvas.textFont = GameRenderer.smallFont;
        // Title rectangles for drawPortraitFrame: index 3 serves settings, 2 help, 0 about and 1
        // the score table.
        MainCanvas.iconSrc = new byte[][] { { 34, 70, 32, 14 }, { 0, 28, 66, 14 }, { 0, 56, 66, 14 }, { 34, 42, 32, 14 } };
        MainCanvas.cards = null;
        MainCanvas.nameChars = null;
        MainCanvas.pageCount = 0;
        MainCanvas.cursor = 0;
        (MainCanvas.saveBuffer = new int[2])[0] = 0;
        MainCanvas.saveBuffer[1] = 0;
        MainCanvas.slotIndex = 0;
        MainCanvas.frameTick = 0;
        // Together with the lines above, this gives every run the same starting state before the
        // constructor enters the startup chain.
        MainCanvas.resultPending = false;
    }
}
