package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void enemyFireOnTheLastLifeOffersTheContinueThatRevivesInPlaceForScales() throws Exception {
        Game game = Stage.play(2);
        Object player = Stage.player(game);
        // Setup: the last life down to its last point of health, and enough scales.
        Stage.set(game, player, "health", 1);
        // 25000 scales, so the continue's 20000 cost leaves 5000.
        game.set(Game.GC, "score", new Integer(25000));
        // Scene 34 is the continue offer; up to 30 s for enemy fire to take the last point.
        assertEquals(34, game.until(34, 30000));
        game.press(Game.LSOFT);
        assertEquals(12, game.scene());
        assertEquals(5000, game.i("score"));
        assertEquals(Stage.i(game, player, "maxHealth"), Stage.i(game, player, "health"));
        assertTrue(((Boolean) game.get(Game.GC, "invulnerable")).booleanValue());
        // The continue's extra life is spent on flying back in, and play goes on.
        Thread.sleep(2000);
        assertEquals(12, game.scene());
        // One life left after the flight back in.
        assertEquals(1, ((Integer) game.get(Stage.ACTOR, "lives")).intValue());
    }
}
