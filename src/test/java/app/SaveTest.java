package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {

    static Game toMenu(Game game) throws Exception {
        assertEquals(3, game.toMenu(Game.RSOFT));
        // Gives the menu time to settle before fields are set.
        Thread.sleep(500);
        return game;
    }

    /** Progress saved by the menu's exit is read back by the next start's first menu entry. */
    @Test
    public void exitSavesAndTheNextStartLoads() throws Exception {
        Game game = toMenu(Game.start());
        // setup: the progress a few stages would have made
        game.set(Game.GC, "score", new Integer(12345));
        game.set(Game.GC, "difficultyLevel", new Integer(3));
        ((int[]) game.get(Game.GC, "highScores"))[0] = 777;
        game.set("app.sprite.Actor", "energyRate", new Integer(3));
        // UP takes the cursor to row 6, the exit entry.
        game.tap(Game.UP);
        assertEquals(6, game.i("menuCursor"));
        game.tap(Game.FIRE);
        // Scene 30 asks to confirm the exit; FIRE there saves and leaves.
        assertEquals(30, game.until(30, 2000));
        game.tap(Game.FIRE);
        // Leaves time for the save to finish before the restart.
        Thread.sleep(1000);

        game = toMenu(Game.restart());
        Thread.sleep(1000);
        // Each value must equal the one set before the exit.
        assertEquals(12345, game.i("score"));
        assertEquals(3, game.i("difficultyLevel"));
        assertEquals(777, ((int[]) game.get(Game.GC, "highScores"))[0]);
        assertEquals(3, ((Number) game.get("app.sprite.Actor", "energyRate")).intValue());
    }
}
