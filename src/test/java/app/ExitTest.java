/*
 * Opens the exit page (scene 30) from the main menu in two ways: UP then FIRE, and LEFT then the
 * left soft key. It then checks that confirming saves the high scores and destroys the MIDlet.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class ExitTest {

    /** Right soft key backs out of the exit page; FIRE saves, stops the loop and destroys the MIDlet. */
    @Test
    public void confirmSavesAndDestroysTheMidlet() throws Exception {
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(30, game.until(30, 2000));
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
        game.press(Game.LEFT);
        game.press(Game.LSOFT);
        assertEquals(30, game.until(30, 2000));
        int[] scores = (int[]) game.get(Game.GC, "highScores");
        scores[0] = 4242;
        game.press(Game.FIRE);
        // MIDlet's private destroyed flag is read by reflection and polled for up to five seconds.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        for (int i = 0; i < 100 && !destroyed.getBoolean(game.midlet); i++) {
            Thread.sleep(50);
        }
        assertTrue(destroyed.getBoolean(game.midlet));
        assertTrue(((Boolean) game.get(Game.GC, "quitRequested")).booleanValue());
        Thread.sleep(500);
        // Clearing the slot and reloading from the record store must bring back 4242, which shows
        // the exit saved before quitting.
        scores[0] = 0;
        game.call(Game.GC, "loadGame");
        assertEquals(4242, scores[0]);
    }
}
