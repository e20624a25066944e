import org.junit.Test;
import static org.junit.Assert.*;
public class ScratchTest {
    @Test public void levels() {
        for (int lvl = 0; lvl < 6; lvl++) {
            Emulator e = new Emulator();
            e.boot();
            e.call(e.engine(), "resetScores", new Object[0]); e.set("GameEngine", "isFirstRun", Boolean.FALSE);
            e.set("MapScreen", "dungeonLevel", new Integer(lvl));
            e.tap(-4);
            e.tap(-6);
            e.until(7, 100);
            int maxActors = 0, effects = 0, pend = 0;
            int[] keys = {54, 52, 50, 56, 53, 48, 35};
            for (int f = 0; f < 2600 && !e.is("GameEngine", "gameOver"); f++) {
                if (f % 40 == 0) { int k = keys[(f / 40) % keys.length]; e.press(k); e.frames(k == 53 ? 20 : 5); e.release(k); }
                e.frames(1);
                java.util.Vector a = (java.util.Vector) e.get(e.engine(), "actors");
                maxActors = Math.max(maxActors, a.size());
                effects = Math.max(effects, ((java.util.Vector) e.get("Monster", "effects")).size());
                pend = Math.max(pend, ((java.util.Vector) e.get(e.engine(), "pendingSpawns")).size());
            }
            Object boss = e.get(e.engine(), "boss");
            System.out.println("level " + lvl + " stage " + e.get("MapScreen", "stage") + " hudY " + e.get("MapScreen", "hudY") + " maxActors " + maxActors + " effects " + effects + " pending " + pend + " boss " + (boss == null ? "none" : "" + e.get(boss, "type") + " t0 " + ((int[]) e.get(boss, "timers"))[0]) + " lives " + ((int[]) e.get(e.player(), "stats"))[3] + " over " + e.is("GameEngine", "gameOver") + " score " + ((int[]) e.get(e.player(), "stats"))[4]);
        }
    }
}
