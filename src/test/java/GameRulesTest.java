/*
 * Checks the game rules the jobs rest on, reusing the GameJobsTest helpers to boot, save and play.
 * level() sets up a quiet level: it waits out the player's entry, marks every spawn row as placed
 * and empties the actors and Monster.effects, so each test sees only what it adds. pickUp() puts a
 * pickup row into the engine's pendingSpawns queue at the player's cell and runs one frame, so the
 * following assertions see the pickup already applied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on: saving, ranking, pickups, the player's states, monsters, the tutorial. */
public class GameRulesTest {

    static int[] stats(Emulator e) {
        return GameJobsTest.stats(e);
    }

    /** Marks every spawn row of the level as placed, so no more monsters come. */
    static void noMoreMonsters(Emulator e) {
        // One flag per spawn row of the level, where 1 means placed, so the spawner passes over
        // it.
        int[] placed = (int[]) e.get(e.engine(), "spawnedFlags");
        for (int i = 0; i < placed.length; i++) {
            placed[i] = 1;
        }
    }

    /** A level after the player's entry, ready for the keys, with no monster and no shot left. */
    static Emulator level() {
        Emulator e = GameJobsTest.play(0);
        // The player's entry takes 16 frames, so after 20 it answers keys.
        e.frames(20);
        noMoreMonsters(e);
        ((Vector) e.get(e.engine(), "actors")).removeAllElements();
        ((Vector) e.get("Monster", "effects")).removeAllElements();
        return e;
    }

    /** Puts a pickup of the given kind where the player stands, still, and plays one frame. */
    static void pickUp(Emulator e, int kind) {
        Object player = e.player();
        // A row of cell x, cell y, kind, 0 and 10, in the same shape whose kind at index 2
        // aDestroyedMonsterScoresAndDropsOnePickup reads.
        int[] pickup = { e.getInt(player, "cellX"), e.getInt(player, "cellY") + 10, kind, 0, 10 };
        ((Vector) e.get(e.engine(), "pendingSpawns")).addElement(pickup);
        e.frames(1);
    }

    @Test
    public void theRecordStoreKeepsWhatWasSaved() {
        Emulator e = new Emulator().boot();
        Object engine = e.engine();
        e.call(engine, "resetScores", new Object[0]);
        stats(e)[4] = 7500;
        e.set("MapScreen", "dungeonLevel", new Integer(4));
        e.set("Game", "variant", new Integer(1));
        e.set("GameEngine", "isFirstRun", Boolean.FALSE);
        e.call(engine, "saveRecordStore", new Object[] { new Integer(1) });
        int rank = e.getInt("GameEngine", "rankIndex");
        // 10000, 9000 and 8000 stay ahead of 7500.
        assertEquals(3, rank);

        // Every saved field is set to another value first, so a passing load must have restored
        // each one.
        stats(e)[4] = 0;
        e.set("MapScreen", "dungeonLevel", new Integer(0));
        e.set("Game", "variant", new Integer(0));
        e.set("GameEngine", "isFirstRun", Boolean.TRUE);
        e.call(engine, "loadRecordStore", new Object[] { new Integer(1) });
        assertEquals(7500, stats(e)[4]);
        assertEquals(3, stats(e)[3]);
        assertEquals(4, e.getInt("MapScreen", "dungeonLevel"));
        assertEquals(1, e.getInt("Game", "variant"));
        assertFalse(e.is("GameEngine", "isFirstRun"));
        assertEquals(rank, e.getInt("GameEngine", "rankIndex"));
        assertEquals(7500, ((int[][]) e.get("GameEngine", "scoreTable"))[rank][5]);
    }

    @Test
    public void aNewGameOverASaveAsksBeforeDeletingIt() {
        Emulator e = GameJobsTest.saved(3);
        stats(e)[4] = 500;
        // On a saved game the cursor starts on New game, and -5 asks first on screen 18. -7
        // cancels and keeps level 3.
        e.tap(-5);
        assertEquals(18, e.screen());
        e.tap(-7);
        assertEquals(2, e.screen());
        assertEquals(3, e.getInt("MapScreen", "dungeonLevel"));
        // -3 then -5 confirm the prompt. The save is wiped (level 0, score 0, first run again) and
        // naming starts on screen 23.
        e.tap(-3);
        e.tap(-5);
        e.tap(-5);
        assertEquals(23, e.screen());
        assertEquals(0, e.getInt("MapScreen", "dungeonLevel"));
        assertEquals(0, stats(e)[4]);
        assertTrue(e.is("GameEngine", "isFirstRun"));
    }

    @Test
    public void theHeroBoardRanksRowsByScore() {
        Emulator e = new Emulator();
        int[][] rows = { { 1, 0, 0, 0, 0, 500 }, { 2, 0, 0, 0, 0, 900 }, { 3, 0, 0, 0, 0, 700 } };
        // Sorts the rows by column 5, highest first, and returns where row 0 ended up. Here 500,
        // 900, 700 become 900, 700, 500, so the 500 row moves from 0 to 2.
        Object moved = e.call("GameRenderer", "findMatchingRow", new Object[] { rows, new Integer(5), new Integer(0) });
        assertEquals(new Integer(2), moved);
        assertEquals(900, rows[0][5]);
        assertEquals(700, rows[1][5]);
        assertEquals(500, rows[2][5]);
        // Equal rows report the first place.
        int[][] same = { { 1, 0, 0, 0, 0, 5 }, { 1, 0, 0, 0, 0, 5 } };
        assertEquals(new Integer(0), e.call("GameRenderer", "findMatchingRow", new Object[] { same, new Integer(5), new Integer(1) }));
    }

    @Test
    public void pickupsRaiseStatsUpToTheirCaps() {
        Emulator e = level();
        stats(e)[1] = 8;
        // Kind 22 adds one to stat 1 up to a cap of 9, so the second pickup at 9 changes nothing.
        pickUp(e, 22);
        assertEquals(9, stats(e)[1]);
        pickUp(e, 22);
        assertEquals(9, stats(e)[1]);

        // A coin heals 20 in steps of 5 and pays its price into the score 25 a frame (after the
        // bombs' prices are paid).
        e.frames(20);
        stats(e)[2] = 50;
        int score = stats(e)[4];
        // After five frames the coin has healed 4 × 5 = 20, from 50 to 70, and paid 5 × 25 into
        // the score.
        pickUp(e, 20);
        e.frames(5);
        assertEquals(70, stats(e)[2]);
        assertEquals(score + 5 * 25, stats(e)[4]);
        stats(e)[2] = 95;
        // Kind 21 heals too, but health stops at 100: from 95 it reaches 100, not more.
        pickUp(e, 21);
        e.frames(20);
        assertEquals(100, stats(e)[2]);

        // Nothing is picked up while the player is entering (phase 0).
        e.call(e.player(), "setPhase", new Object[] { new Integer(0) });
        e.frames(1);
        int bombs = stats(e)[1] = 3;
        pickUp(e, 22);
        assertEquals(bombs, stats(e)[1]);
    }

    @Test
    public void theChargeShotTheBombAndTheTransformation() {
        Emulator e = level();
        Object player = e.player();
        // A 5-frame hold is too short and releases no attack. At 14 frames stat 6 reaches 120, and
        // the release starts the attack at frame 0.
        e.press(53);
        e.frames(5);
        e.release(53);
        assertFalse(e.is(player, "attacking"));

        e.press(53);
        e.frames(14);
        assertEquals(120, stats(e)[6]);
        e.release(53);
        assertTrue(e.is(player, "attacking"));
        assertEquals(0, e.getInt(player, "attackFrame"));
        e.frames(60);

        // Key 48 spends a bomb and starts attack type 5. With no bombs left it starts nothing.
        stats(e)[1] = 1;
        e.tap(48);
        assertEquals(0, stats(e)[1]);
        assertEquals(5, e.getInt(player, "attackType"));
        e.frames(60);
        e.tap(48);
        assertFalse(e.is(player, "attacking"));
        // Once the attack is over the player moves at full speed again, 12 a frame.
        int x = e.getInt(player, "posX");
        e.press(54);
        e.frames(1);
        e.release(54);
        assertEquals(x + 12, e.getInt(player, "posX"));

        // Key 35 does nothing until stat 5 reaches 50. The jump then ends with the player at level
        // 1.
        e.tap(35);
        assertFalse(e.is(player, "jumping"));
        stats(e)[5] = 50;
        e.tap(35);
        assertTrue(e.is(player, "jumping"));
        for (int i = 0; i < 120 && e.is(player, "jumping"); i++) {
            e.frames(1);
        }
        assertEquals(1, e.getInt(player, "level"));
    }

    @Test
    public void theLastLifeIsTakenOnlyAfterTheDeathAndMomentumDrains() {
        Emulator e = level();
        Object player = e.player();
        stats(e)[2] = 50;
        // Adds 12 health in steps of at most 5 a frame: 50 becomes 55, then 60, then 62, then
        // stays there.
        e.call(player, "addMomentum", new Object[] { new Integer(12), new Integer(1) });
        e.frames(1);
        assertEquals(55, stats(e)[2]);
        e.frames(1);
        assertEquals(60, stats(e)[2]);
        e.frames(1);
        assertEquals(62, stats(e)[2]);
        e.frames(1);
        assertEquals(62, stats(e)[2]);

        // With no health and no bombs the player enters state 50 and loses one of 3 lives. It then
        // comes back in state 2 with 100 health and 2 bombs, and the game is not over.
        stats(e)[2] = 0;
        stats(e)[1] = 0;
        e.frames(2);
        assertEquals(50, e.getInt(player, "state"));
        assertEquals(2, stats(e)[3]);
        for (int i = 0; i < 60 && e.getInt(player, "state") != 2; i++) {
            e.frames(1);
        }
        assertEquals(2, e.getInt(player, "state"));
        assertEquals(100, stats(e)[2]);
        assertEquals(2, stats(e)[1]);
        assertFalse(e.is("GameEngine", "gameOver"));
    }

    @Test
    public void aShotHurtsThePlayerAndIsUsedUp() {
        Emulator e = level();
        Object player = e.player();
        Vector effects = (Vector) e.get("Monster", "effects");
        stats(e)[2] = 100;
        // An effect placed on the player's cell is used up on the first frame, and two frames
        // later it has cost 5 health.
        e.call("Monster", "addEffect", new Object[] { new Integer(e.getInt(player, "cellX") + 6), new Integer(e.getInt(player, "cellY") + 9),
            new Integer(0), new Integer(4), new Integer(90), new Integer(0), new Integer(-1) });
        e.frames(1);
        assertTrue(e.is(player, "active"));
        assertEquals(0, effects.size());
        e.frames(2);
        assertEquals(95, stats(e)[2]);
    }

    @Test
    public void aDestroyedMonsterScoresAndDropsOnePickup() {
        Emulator e = GameJobsTest.play(0);
        Vector actors = (Vector) e.get(e.engine(), "actors");
        for (int i = 0; i < 600 && actors.size() == 0; i++) {
            e.frames(1);
        }
        Object monster = actors.elementAt(0);
        // Keeps only the first monster and stops spawns and pickups, so both the score and the
        // drops come from this monster alone.
        actors.removeAllElements();
        actors.addElement(monster);
        noMoreMonsters(e);
        int type = e.getInt(monster, "type");
        Vector pickups = (Vector) e.get(e.engine(), "pendingSpawns");
        pickups.removeAllElements();
        int score = stats(e)[4];
        ((int[]) e.get(monster, "timers"))[0] = 0;
        e.frames(4);
        assertFalse(actors.contains(monster));
        assertEquals(score + ((short[]) e.get("Monster", "scores"))[type], stats(e)[4]);
        int drops = 0;
        for (int i = 0; i < pickups.size(); i++) {
            int kind = ((int[]) pickups.elementAt(i))[2];
            drops += kind >= 20 && kind <= 30 ? 1 : 0;
        }
        assertEquals(1, drops);
    }

    @Test
    public void winningTheLastLevelShowsAllClearedThenTheMenu() {
        // Level 5 is treated as the last. After its tally, -5 shows screen 12, keeps level 5 and
        // returns to the menu within 30.
        Emulator e = GameJobsTest.play(5);
        e.set("MapScreen", "cameraY", new Integer(0));
        e.frames(2);
        ((int[]) e.get(e.get(e.engine(), "boss"), "timers"))[0] = 0;
        for (int i = 0; i < 600 && e.getInt("GameEngine", "waveIndex") < 3; i++) {
            e.frames(1);
        }
        e.tap(-5);
        assertEquals(12, e.screen());
        assertEquals(5, e.getInt("MapScreen", "dungeonLevel"));
        e.until(2, 30);
    }

    @Test
    public void theTutorialMovesOnOnlyWhenItsTaskIsDone() {
        Emulator e = new Emulator().boot();
        GameJobsTest.newGame(e);
        // Advances the tutorial text until phase 1 reaches step 2, where the direction task waits.
        for (int i = 0; i < 300 && !(e.getInt("GameEngine", "phase") == 1 && e.getInt("GameEngine", "phaseStep") == 2); i++) {
            if (e.is("GameEngine", "phaseDone")) {
                e.tap(-5);
            }
            e.frames(1);
        }
        // Up, left and right are not enough: all four directions are asked for.
        e.tap(50);
        e.tap(52);
        e.tap(54);
        e.frames(5);
        assertEquals(1, e.getInt("GameEngine", "phase"));
        e.tap(56);
        e.frames(1);
        assertEquals(2, e.getInt("GameEngine", "phase"));
    }
}
