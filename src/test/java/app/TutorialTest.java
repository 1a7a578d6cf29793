/*
 * Plays from the menu into stage 0 by skipping the story and opening the loader from the map. It
 * presses FIRE until a tutorial line waits for a key; while it waits, the camera must stay still,
 * and pressing '0' must release it and scroll the camera.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: in stage 0 a tutorial line that names a key stops play until that key is pressed. */
public class TutorialTest {

    private static boolean flag(Game game, String name) throws Exception {
        return ((Boolean) game.get(Game.GC, name)).booleanValue();
    }

    @Test
    public void tutorialWaitsForTheNamedKey() throws Exception {
        Game game = StartGameTest.toMenu();
        game.press(Game.FIRE);
        assertEquals(20, game.until(20, 3000));
        // RSOFT is pressed until panel 41 shows, at most 60 times, so a stuck screen fails at the
        // next scene check instead of looping.
        for (int i = 0; i < 60 && game.scene() != 41; i++) {
            game.press(Game.RSOFT);
        }
        game.press(Game.LSOFT);
        assertEquals(5, game.until(5, 5000));
        game.press(Game.FIRE);
        assertEquals(12, game.until(12, 30000));
        for (int i = 0; i < 100 && !flag(game, "awaitingKey"); i++) {
            game.press(Game.FIRE);
        }
        assertTrue(flag(game, "awaitingKey"));
        assertEquals(16, game.i("awaitedKeys"));
        int cameraY = ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue();
        Thread.sleep(500);
        // An equal cameraY half a second apart shows that scrolling stopped, and a smaller cameraY
        // after '0' shows that it resumed.
        assertEquals(cameraY, ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue());
        game.press('0');
        assertTrue(!flag(game, "awaitingKey"));
        assertTrue(((Integer) game.get("stage.StageRenderer", "cameraY")).intValue() < cameraY);
    }
}
