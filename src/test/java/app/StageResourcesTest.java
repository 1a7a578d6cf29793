package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageResourcesTest {

    /**
     * The stage loader (scene 11) runs one reader a step and repeats a step that throws, so each
     * stage reaching play means its /c.bin record, map table, tile layers and sprites all read.
     */
    @Test
    public void everyStageLoadsItsShippedFiles() throws Exception {
        Game game = Stage.play(0);
        // Nine stages, 0 to 8; stage 0 is opened by Stage.play.
        for (int stage = 0; stage < 9; stage++) {
            if (stage > 0) {
                ((boolean[]) game.get("app.core.DebugLog", "stageCleared"))[stage] = true;
                game.set(Game.GC, "stageIndex", new Integer(stage));
                Stage.scene(game, 11);
            }
            assertEquals("stage " + stage, 12, game.until(12, 10000));
            // More than two entities means the stage's sprites were spawned.
            assertTrue(game.i("entityTotal") > 2);
            // At least 20 tiles of 16 pixels, 320 in all.
            assertTrue(((Integer) game.get("stage.StageRenderer", "levelHeight")).intValue() >= 20 * 16);
        }
    }
}
