package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: the map moves within the unlocked stages and opens the loader only for the right dragon. */
public class StageMapTest {

    @Test
    public void mapOpensTheLoaderForAStageTheDragonMayPlay() throws Exception {
        Game game = StartGameTest.toMenu();
        game.set(Game.GC, "difficultyLevel", new Integer(3)); // saved progress: stages 1-3 open
        // FIRE opens the stage map (5).
        game.press(Game.FIRE);
        assertEquals(5, game.until(5, 3000));
        // Three RIGHTs must stop at index 2, the last of the three open stages.
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        assertEquals(2, game.i("stageIndex"));
        game.press(Game.FIRE); // stage 3 needs the third dragon
        assertTrue(((Boolean) game.get(Game.GC, "noticeShown")).booleanValue());
        assertEquals(5, game.scene());
        // FIRE closes the notice; LEFT moves to index 1, which the dragon may play.
        game.press(Game.FIRE);
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        assertEquals(11, game.until(11, 3000));
        assertEquals(1, game.i("stageIndex"));
    }
}
