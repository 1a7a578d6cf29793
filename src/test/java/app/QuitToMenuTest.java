/*
 * Plays stage 2 and gives the actor 7 missiles, then opens the pause menu with the left soft key
 * and moves it to entry 3. Two FIREs must return to the main menu with the missiles back to 3.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuitToMenuTest {

    @Test
    public void pauseMenuMainMenuEntryConfirmsAndLoadsTheMenuWithTheStockReset() throws Exception {
        Game game = Stage.play(2);
        game.set(Stage.ACTOR, "missiles", new Integer(7));
        game.press(Game.LSOFT);
        game.press(Game.UP);
        assertEquals(3, game.i("menuCursor"));
        game.press(Game.FIRE);
        // The first FIRE leads to scene 17, and only the second FIRE leaves it.
        assertEquals(17, game.scene());
        game.press(Game.FIRE);
        assertEquals(3, game.until(3, 10000));
        assertEquals(3, ((Integer) game.get(Stage.ACTOR, "missiles")).intValue());
    }
}
