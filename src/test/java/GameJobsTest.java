/*
 * Plays the game MIDlet inside an Emulator, with one test for each job a player can do: booting,
 * the main menu, a new game and its tutorial, playing a level, winning and losing, continuing a
 * save, pausing, settings, help, about, the hero board, exit, and being hidden by another
 * displayable. The static helpers build the starting points the tests share. saved() boots and
 * writes a saved-game state straight into named fields, play() continues that state into screen 7,
 * and newGame() walks a first run through naming and choosing a character. Tests then send key
 * taps or run frames and check screen numbers, game fields and record 1 of the "PLANE_SHOT" record
 * store. That record is read back through record(), savedStat() and savedLevel().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job the game offers (../shared/JOBS.md), played through the real MIDlet. */
public class GameJobsTest {

    /** Boots to the main menu with the state of a saved game at the given dungeon level. */
    static Emulator saved(int dungeonLevel) {
        Emulator e = new Emulator().boot();
        e.call(e.engine(), "resetScores", new Object[0]);
        // With isFirstRun false the menu stops skipping Continue. The first-run test shows the
        // cursor jumping from 0 to 2, and play() reaches Continue with a single move.
        e.set("GameEngine", "isFirstRun", Boolean.FALSE);
        e.set("MapScreen", "dungeonLevel", new Integer(dungeonLevel));
        return e;
    }

    /** Moves right through the main menu the given number of times and chooses that entry. */
    static void choose(Emulator e, int moves) {
        for (int i = 0; i < moves; i++) {
            e.tap(-4);
        }
        e.tap(-5);
    }

    /** Boots, makes a saved game at the given dungeon level and continues it from the main menu. */
    static Emulator play(int dungeonLevel) {
        Emulator e = saved(dungeonLevel);
        // One move right now lands on Continue, and -6 takes it. until() then waits for screen 7,
        // with 60 as its limit.
        e.tap(-4);
        e.tap(-6);
        e.until(7, 60);
        return e;
    }

    /** From the main menu of a first run: new game, name "bd", the second character, story skipped. */
    static void newGame(Emulator e) {
        e.tap(-6);
        assertEquals(23, e.screen());
        // These four keys type the name "bd" that the doc comment names, and -6 confirms it.
        e.tap(50);
        e.tap(50);
        e.tap(48);
        e.tap(51);
        e.tap(-6);
        // After screen 22 comes, one move right and -5 pick the second character. The test below
        // checks this as variant 1.
        e.until(22, 60);
        e.tap(-4);
        e.tap(-5);
        assertEquals(24, e.screen());
        // On screen 24, 48 skips the story and play begins on screen 7.
        e.tap(48);
        e.until(7, 60);
    }

    /**
     * Returns the player's live stats array, so writing into it changes the running game. From the
     * tests: index 1 is bombs, 2 is health (capped at 100), 3 is lives, 4 is score, and 5 and 6
     * are the gauges that the transformation and the charge shot read.
     */
    static int[] stats(Emulator e) {
        return (int[]) e.get(e.player(), "stats");
    }

    /** The saved record: first-run flag, dungeon level, the nine player stats. */
    static DataInputStream record() throws Exception {
        // The store is opened with createIfNecessary false, so this throws unless the game has
        // already saved.
        RecordStore store = RecordStore.openRecordStore("PLANE_SHOT", false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Skips the first-run flag and the level, then index stats. For example, index 3 reads the
     * boolean, the level and stats 0 to 2, then returns stat 3, the lives.
     */
    static int savedStat(int index) throws Exception {
        DataInputStream in = record();
        in.readBoolean();
        in.readInt();
        for (int i = 0; i < index; i++) {
            in.readInt();
        }
        return in.readInt();
    }

    static int savedLevel() throws Exception {
        DataInputStream in = record();
        in.readBoolean();
        return in.readInt();
    }

    @Test
    public void startRunsTheBootOrderToTheMainMenu() throws Exception {
        // A plain Emulator is not booted, so it stops at the sound prompt, screen 25.
        Emulator e = new Emulator();
        // The MIDlet's own loop painted the sound prompt before the test took over the frames.
        assertEquals(25, e.screen());
        // A frameTick above 1 shows the MIDlet's own loop ran before the test took over.
        assertTrue(e.getInt("MainCanvas", "frameTick") > 1);
        e.tap(-6);
        // The boot runs through these screens in this order, and each must come within the limit
        // of 200.
        int[] order = { -3, -2, 17, 1, 2 };
        for (int i = 0; i < order.length; i++) {
            e.until(order[i], 200);
        }
        // A musicState of 0 means music is on. The settings test reads 1 once it is turned off.
        assertEquals(0, ((int[]) e.get("MusicPlayer", "musicState"))[0]);
        assertNotNull(e.engine());
        // Booting leaves exactly one record in the store.
        assertEquals(1, RecordStore.openRecordStore("PLANE_SHOT", false).getNumRecords());
    }

    @Test
    public void mainMenuMovesAndSkipsContinueOnTheFirstRun() {
        Emulator e = new Emulator().boot();
        assertEquals(0, e.getInt("MainCanvas", "cursor"));
        // On a first run, one move right jumps from entry 0 to 2, past Continue at 1.
        e.tap(-4);
        assertEquals(2, e.getInt("MainCanvas", "cursor"));
        e.tap(54);
        e.tap(52);
        // Moving left from 2 skips Continue again and lands on 0. A second move stays at 0, with
        // no wrap.
        e.tap(-3);
        assertEquals(0, e.getInt("MainCanvas", "cursor"));
        e.tap(-3);
        assertEquals(0, e.getInt("MainCanvas", "cursor"));
        e.tap(-4);
        // Key 53 chooses like -5, and entry 2 opens the hero board, screen 21.
        e.tap(53);
        assertEquals(21, e.screen());
    }

    @Test
    public void newGameNamesThePlayerChoosesACharacterAndStartsTheTutorial() {
        Emulator e = new Emulator().boot();
        newGame(e);
        // The player's row of the score table is the one picked by rankIndex.
        int[] row = ((int[][]) e.get("GameEngine", "scoreTable"))[e.getInt("GameEngine", "rankIndex")];
        assertEquals(1, row[0]);
        assertEquals(3, row[1]);
        assertEquals(-1, row[2]);
        // Variant 1 follows from the one move right on the character screen.
        assertEquals(1, e.getInt("Game", "variant"));
        assertEquals(1, e.getInt(e.player(), "mode"));
        assertTrue(e.is("GameEngine", "inGame"));
        // Stage 6 is the tutorial. continueLoadsTheSavedLevelOrTutorial also loads it after auto
        // play.
        assertEquals(6, e.getInt("MapScreen", "stage"));
        assertEquals(3, stats(e)[3]);
    }

    @Test
    public void tutorialRunsItsPhasesAndLoadsTheFirstLevel() throws Exception {
        Emulator e = new Emulator().boot();
        newGame(e);
        // The loop is bounded by 2000 frames and stops once screen 7 is left.
        for (int i = 0; i < 2000 && e.screen() == 7; i++) {
            int phase = e.getInt("GameEngine", "phase");
            // While a phase's text is showing, -5 moves it on. Only at step 2 does the test carry
            // out the phase's task instead.
            if (e.is("GameEngine", "phaseDone") && e.getInt("GameEngine", "phaseStep") != 2) {
                e.tap(-5);
                continue;
            }
            if (e.is("GameEngine", "phaseDone")) {
                if (phase == 1) {
                    // Up, left, right and down. theTutorialMovesOnOnlyWhenItsTaskIsDone shows all
                    // four are needed.
                    int[] keys = { 50, 52, 54, 56 };
                    for (int k = 0; k < keys.length; k++) {
                        e.tap(keys[k]);
                    }
                } else if (phase == 4) {
                    // A 20-frame hold is long enough for a charge shot, which needs more than 5
                    // frames and is full at 14.
                    e.press(53);
                    e.frames(20);
                    e.release(53);
                } else if (phase == 6) {
                    // Key 35 is the transformation key, as in the charge-shot test.
                    e.tap(35);
                }
            }
            e.frames(1);
        }
        // The tutorial ends on screen 11 in phase 8, out of inGame, with level 0 saved. The next
        // screen 7 then plays stage 0.
        assertEquals(11, e.screen());
        assertEquals(8, e.getInt("GameEngine", "phase"));
        assertFalse(e.is("GameEngine", "inGame"));
        assertEquals(0, savedLevel());
        e.until(7, 60);
        assertEquals(0, e.getInt("MapScreen", "stage"));
    }

    @Test
    public void aLevelScrollsSpawnsMonstersAndEndsWithTheBoss() {
        Emulator e = play(0);
        // cameraY goes down as the level scrolls up the map, so this start value is compared
        // below.
        int top = e.getInt("MapScreen", "cameraY");
        Object player = e.player();
        // The player's entry takes 16 frames; then the player answers the keys.
        e.frames(20);
        // posX is added to cameraX so the check measures movement on the map even if the camera
        // follows sideways.
        int x = e.getInt(player, "posX") + e.getInt("MapScreen", "cameraX");
        e.press(54);
        e.frames(10);
        e.release(54);
        assertTrue(e.getInt(player, "posX") + e.getInt("MapScreen", "cameraX") > x);
        Vector actors = (Vector) e.get(e.engine(), "actors");
        // Waits up to 600 frames for the first monster.
        for (int i = 0; i < 600 && actors.size() == 0; i++) {
            e.frames(1);
        }
        assertTrue(e.getInt("MapScreen", "cameraY") < top);
        // The player shoots on its own, and some monster moves on the map.
        assertTrue(((Vector) e.get(player, "sprites")).size() > 1);
        boolean moved = false;
        for (int i = 0; i < 300 && !moved; i++) {
            // Watches the newest actor, the last in the vector, for up to 300 frames.
            Object monster = actors.elementAt(actors.size() - 1);
            int x0 = e.getInt(monster, "posX");
            int y0 = e.getInt(monster, "posY");
            e.frames(1);
            moved = e.getInt(monster, "posX") != x0 || e.getInt(monster, "posY") != y0;
        }
        assertTrue(moved);
        // Setting cameraY to 0 jumps the scroll to the top of the map, where the boss appears
        // within two frames.
        e.set("MapScreen", "cameraY", new Integer(0));
        e.frames(2);
        assertTrue(e.is("GameEngine", "levelStarted"));
        Object boss = e.get(e.engine(), "boss");
        assertEquals(100, e.getInt(boss, "type"));
        // The attack of its second mode sends it from the middle of the view, scrolled 24 across,
        // toward the left stop line: 5 short of a quarter of the screen.
        e.set(boss, "mode", new Integer(1));
        e.call(boss, "setState", new Object[] { new Integer(1) });
        // Waits up to 30 frames for the attack to set a speed, then up to 40 for it to stop.
        for (int i = 0; i < 30 && e.getInt(boss, "velX") == 0; i++) {
            e.frames(1);
        }
        assertEquals(-1, e.getInt(boss, "velX"));
        for (int i = 0; i < 40 && e.getInt(boss, "velX") != 0; i++) {
            e.frames(1);
        }
        int stop = e.getInt(boss, "posX") - e.getInt("MapScreen", "cameraX");
        assertTrue("stopped at " + stop, stop > 60 && stop < 65);
    }

    @Test
    public void winningALevelTalliesSavesAndLoadsTheNext() throws Exception {
        Emulator e = play(0);
        e.set("MapScreen", "cameraY", new Integer(0));
        e.frames(2);
        Object boss = e.get(e.engine(), "boss");
        ((int[]) e.get(boss, "timers"))[0] = 0;
        for (int i = 0; i < 400 && !e.is("GameEngine", "won"); i++) {
            e.frames(1);
        }
        assertTrue(e.is("GameEngine", "won"));
        int score = stats(e)[4];
        // The first -5 stays on screen 7 for the tally. The score then grows while waveIndex
        // counts to 3.
        e.tap(-5);
        assertEquals(7, e.screen());
        for (int i = 0; i < 200 && e.getInt("GameEngine", "waveIndex") < 3; i++) {
            e.frames(1);
        }
        assertTrue(stats(e)[4] > score);
        // The next -5 saves the next level, 1, and passes through screen 11 to stage 1.
        e.tap(-5);
        assertEquals(11, e.screen());
        assertEquals(1, savedLevel());
        e.until(7, 60);
        assertEquals(1, e.getInt("MapScreen", "stage"));
    }

    @Test
    public void losingTheLastLifeWipesToTheMenuAndRefillsLives() throws Exception {
        Emulator e = play(0);
        // One life and no health end the game within a few frames.
        stats(e)[3] = 1;
        stats(e)[2] = 0;
        for (int i = 0; i < 300 && e.screen() == 7; i++) {
            e.frames(1);
        }
        assertTrue(e.is("GameEngine", "lost"));
        assertEquals(2, e.screen());
        // The lives are refilled to 3 both in the running game and in the saved record.
        assertEquals(3, stats(e)[3]);
        assertEquals(3, savedStat(3));
    }

    @Test
    public void continueLoadsTheSavedLevelOrTutorial() {
        Emulator first = saved(2);
        // Saves the state of the first emulator, and the second one is built from it and booted.
        first.call(first.engine(), "saveRecordStore", new Object[] { new Integer(1) });
        Emulator second = new Emulator(first).boot();
        // When a save exists, the menu starts on Continue, entry 1.
        assertEquals(1, second.getInt("MainCanvas", "cursor"));
        second.tap(-5);
        second.until(7, 60);
        assertEquals(3, second.getInt("MapScreen", "stage"));
        assertFalse(second.is("GameEngine", "inGame"));

        // After auto play is entered and saved, Continue loads the tutorial stage 6 and is in
        // game.
        second.call("GameEngine", "enterAutoPlay", new Object[0]);
        second.call(second.engine(), "saveRecordStore", new Object[] { new Integer(1) });
        Emulator third = new Emulator(second).boot();
        third.tap(-5);
        third.until(7, 60);
        assertEquals(6, third.getInt("MapScreen", "stage"));
        assertTrue(third.is("GameEngine", "inGame"));
    }

    @Test
    public void pauseAndTheInGameMenu() throws Exception {
        Emulator e = play(0);
        // -7 pauses on screen 9. The camera stays still for 10 frames, and -7 resumes.
        e.tap(-7);
        assertEquals(9, e.screen());
        int top = e.getInt("MapScreen", "cameraY");
        e.frames(10);
        assertEquals(top, e.getInt("MapScreen", "cameraY"));
        e.tap(-7);
        assertEquals(7, e.screen());
        // -6 opens the in-game menu, screen 3, and -5 on its first entry goes back to play.
        e.tap(-6);
        assertEquals(3, e.screen());
        e.tap(-5);
        assertEquals(7, e.screen());
        e.tap(-6);
        e.tap(-2);
        e.tap(-2);
        e.tap(-2);
        e.tap(-2);
        assertEquals(3, e.getInt("MainCanvas", "cursor"));
        // Choosing entry 3 quits to the main menu and saves, so the score set just before shows up
        // in the record.
        stats(e)[4] = 1234;
        e.tap(-5);
        assertEquals(2, e.screen());
        assertEquals(1234, savedStat(4));
    }

    static Player music(Emulator e) {
        return (Player) e.get("MusicPlayer", "player");
    }

    @Test
    public void settingsTurnMusicOffAndOn() {
        Emulator e = new Emulator().boot();
        assertEquals(Player.STARTED, music(e).getState());
        // On a first run, two moves reach settings, screen 4. -5 there switches musicState to 1.
        choose(e, 2);
        assertEquals(4, e.screen());
        e.tap(-5);
        assertEquals(1, ((int[]) e.get("MusicPlayer", "musicState"))[0]);
        // Leaving settings closes the player, and opening the hero board does not start it again.
        e.tap(-6);
        assertEquals(2, e.screen());
        assertEquals(Player.CLOSED, music(e).getState());
        e.tap(-4);
        e.tap(-5);
        assertEquals(21, e.screen());
        assertEquals(Player.CLOSED, music(e).getState());
        // -7 leaves the hero board. Music is then switched back on, and after the hero board the
        // player has started.
        e.tap(-7);
        choose(e, 2);
        e.tap(-5);
        e.tap(-6);
        assertEquals(0, ((int[]) e.get("MusicPlayer", "musicState"))[0]);
        e.tap(-4);
        e.tap(-5);
        assertEquals(Player.STARTED, music(e).getState());
    }

    @Test
    public void helpHasTwoTabsOfPages() {
        Emulator e = new Emulator().boot();
        choose(e, 3);
        assertEquals(5, e.screen());
        // -4 turns the page and stops at the last one even after 20 moves. -2 switches to tab 1 at
        // page 0, and -1 goes back to tab 0.
        e.tap(-4);
        assertEquals(1, e.getInt("MainCanvas", "cursor"));
        for (int i = 0; i < 20; i++) {
            e.tap(-4);
        }
        assertEquals(e.getInt("MainCanvas", "pageCount") - 1, e.getInt("MainCanvas", "cursor"));
        e.tap(-2);
        assertEquals(1, e.getInt("MainCanvas", "tab"));
        assertEquals(0, e.getInt("MainCanvas", "cursor"));
        e.tap(-1);
        assertEquals(0, e.getInt("MainCanvas", "tab"));
        e.tap(-7);
        assertEquals(2, e.screen());
    }

    @Test
    public void aboutScrollsItsText() {
        Emulator e = new Emulator().boot();
        choose(e, 4);
        assertEquals(6, e.screen());
        // On the about screen the cursor is the scroll position. It reads 101 after 100 frames.
        e.frames(100);
        assertEquals(101, e.getInt("MainCanvas", "cursor"));
        e.tap(-7);
        assertEquals(2, e.screen());
    }

    @Test
    public void heroBoardShowsTheSavedNamesAndScores() throws Exception {
        Emulator first = new Emulator().boot();
        newGame(first);
        // A score of 9500 is saved and then read back by a fresh emulator built from this one.
        stats(first)[4] = 9500;
        first.call(first.engine(), "saveRecordStore", new Object[] { new Integer(1) });
        Emulator e = new Emulator(first).boot();
        e.tap(-4);
        e.tap(-5);
        assertEquals(21, e.screen());
        int[][] table = (int[][]) e.get("GameEngine", "scoreTable");
        // The default top row of 10000 stays first, and the saved 9500 ranks second.
        assertEquals(10000, table[0][5]);
        assertEquals(9500, table[1][5]);
        assertEquals(1, table[1][0]);
        e.tap(-2);
        e.tap(-2);
        e.tap(-1);
        // Moves to row 1, then checks the board draws pure yellow somewhere in this box.
        assertEquals(1, e.getInt("MainCanvas", "cursor"));
        boolean yellow = false;
        for (int x = 70; x < 100; x++) {
            for (int y = 90; y < 110; y++) {
                yellow |= e.pixel(x, y) == 0xffff00;
            }
        }
        assertTrue(yellow);
        e.tap(-7);
        assertEquals(2, e.screen());
    }

    @Test
    public void exitQuitsTheMidletOrGoesBack() {
        Emulator e = new Emulator().boot();
        choose(e, 5);
        // Screen 14 asks before quitting, and -7 goes back to the menu.
        assertEquals(14, e.screen());
        e.tap(-7);
        assertEquals(2, e.screen());
        choose(e, 5);
        assertEquals(14, e.screen());
        // GameMIDlet.midlet is set so the exit path has a MIDlet to clear. -6 then clears it,
        // closes the music and leaves MicroEmulator with another current MIDlet.
        e.set("GameMIDlet", "midlet", e.midlet);
        e.tap(-6);
        assertNull(e.get("GameMIDlet", "midlet"));
        assertEquals(Player.CLOSED, music(e).getState());
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != e.midlet);
    }

    /**
     * Makes the displayable current, as the host does. MicroEmulator does it on its event thread,
     * then hides the old one and repaints the new one there: the test waits for all three.
     */
    static void show(Emulator e, Displayable displayable) {
        e.display.setCurrent(displayable);
        // Polls up to 200 times, 10 ms apart, for the switch, then allows 200 ms for the hide and
        // repaint.
        for (int i = 0; i < 200 && e.display.getCurrent() != displayable; i++) {
            Emulator.sleep(10);
        }
        Emulator.sleep(200);
    }

    @Test
    public void hidingTheCanvasPausesTheGame() {
        Emulator e = play(0);
        // Hiding the canvas moves to screen 15, closes the music and freezes the scroll. On
        // return, 53 opens the in-game menu.
        show(e, new Form("call"));
        assertEquals(15, e.screen());
        assertEquals(Player.CLOSED, music(e).getState());
        int top = e.getInt("MapScreen", "cameraY");
        e.frames(5);
        assertEquals(top, e.getInt("MapScreen", "cameraY"));
        show(e, (Displayable) e.canvas);
        e.tap(53);
        assertEquals(3, e.screen());

        // Three -2 moves and -5 choose an entry of the in-game menu. After a second hide and
        // return, 53 leads to the main menu with music playing.
        e.tap(-2);
        e.tap(-2);
        e.tap(-2);
        e.tap(-5);
        show(e, new Form("call"));
        show(e, (Displayable) e.canvas);
        e.tap(53);
        assertEquals(2, e.screen());
        assertEquals(Player.STARTED, music(e).getState());
    }
}
