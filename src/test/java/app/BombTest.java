package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BombTest {

    /**
     * Waits up to 200 × 50 ms = 10 s for attackTimer to pass 90, the cooldown before the next
     * bomb.
     */
    private static void ready(Game game) throws Exception {
        for (int i = 0; i < 200 && Stage.actor(game, "attackTimer") <= 90; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * In a replayed stage each bomb (0) takes one from the count; with none left, 0 does nothing.
     */
    @Test
    public void eachBombTakesOneUntilNoneAreLeft() throws Exception {
        Game game = Stage.play(1);
        int bombs = Stage.actor(game, "missiles");
        ready(game);
        game.press('0');
        assertEquals(bombs - 1, Stage.actor(game, "missiles"));
        // Setup: none left; once the cooldown (90 ticks) has passed, 0 sets off no bomb.
        game.set(Stage.ACTOR, "missiles", new Integer(0));
        ready(game);
        game.press('0');
        assertEquals(0, Stage.actor(game, "missiles"));
        // attackTimer still above 90 shows the press set off no bomb.
        assertTrue(Stage.actor(game, "attackTimer") > 90);
    }
}
