package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

    /** The about page scrolls its info text upward and the right soft key returns to the menu. */
    @Test
    public void infoTextScrollsUpAndBackReturns() throws Exception {
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        // From entry 0, two lefts wrap to entry 5, the about page (scene 270).
        game.press(Game.LEFT);
        game.press(Game.LEFT);
        game.press(Game.LSOFT);
        assertEquals(270, game.until(270, 2000));
        assertTrue(((String) game.get("app.core.SmsSaveGame", "infoText")).length() > 0);
        // A lower scrollTextY 500 ms later means the text moved up.
        int y = game.i("scrollTextY");
        Thread.sleep(500);
        assertTrue(game.i("scrollTextY") < y);
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
    }
}
