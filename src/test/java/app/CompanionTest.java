package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompanionTest {

    /**
     * FIRE pressed again as soon as a companion has left: the next one, the type 15, still rises
     * off the top, the player is free of it and the automatic shots hit again.
     */
    @Test
    public void aCompanionCalledRightAfterAnotherLeavesAndTheShotsResume() throws Exception {
        Game game = Stage.play(1);
        // Setup: the phase before the last, so this companion is the mode's and the next the
        // type 15.
        game.set(Stage.ACTOR, "phase", new Integer(1));
        game.press(Game.FIRE);
        // Up to 10 s for the first companion to leave.
        for (int i = 0; i < 500 && game.get(Stage.ACTOR, "companion") != null; i++) {
            Thread.sleep(20);
        }
        // Pressed with no wait after it left.
        game.press(Game.FIRE);
        assertEquals(15, Stage.i(game, game.get(Stage.ACTOR, "companion"), "type"));
        // Up to 10 s for the type 15 to rise off the top.
        for (int i = 0; i < 100 && game.get(Stage.ACTOR, "companion") != null; i++) {
            Thread.sleep(100);
        }
        assertNull(game.get(Stage.ACTOR, "companion"));
        assertTrue(Stage.shootEnemy(game));
    }
}
