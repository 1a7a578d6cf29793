/*
 * Drives the game from the main menu to the awakening scene (36) with all five orb flags set and
 * the score forced to 60000. It then returns to the dragon choice (4) and checks that the second
 * dragon now starts a stage in mode 2.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: with the five boss orbs and 60000 scales, the second dragon is awakened and can be chosen. */
public class AwakenTest {

    @Test
    public void orbsAndScalesAwakenTheSecondDragon() throws Exception {
        Game game = StartGameTest.toMenu();
        game.activate();
        boolean[] orbs = (boolean[]) game.get(Game.GC, "levelItems");
        for (int i = 0; i < 5; i++) {
            orbs[i] = true;
        }
        game.set(Game.GC, "score", new Integer(60000));
        game.press(Game.FIRE);
        assertEquals(4, game.until(4, 3000));
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(36, game.until(36, 3000));
        game.press(Game.LSOFT);
        assertTrue(((Boolean) game.get(Game.GC, "secondDragonAwake")).booleanValue());
        // The awakening spends the whole score: 60000 must drop to 0.
        assertEquals(0, game.i("score"));
        game.press(Game.RSOFT);
        assertEquals(4, game.until(4, 3000));
        // The same RIGHT and FIRE that opened scene 36 before now load a stage (scene 5).
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(5, game.until(5, 3000));
        assertEquals(2, ((Integer) game.get("app.sprite.Actor", "mode")).intValue());
    }
}
