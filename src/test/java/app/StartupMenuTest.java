/*
 * Follows start-up with sound accepted: scene 1, LSOFT, then scene 6 with both sound flags set.
 * Scene 2 must then play music, and FIRE goes to the menu, which must close that player.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

public class StartupMenuTest {

    /** Logos, the sound prompt answered yes, the loading screen, the title with its music, any key: the menu. */
    @Test
    public void soundYesLeadsThroughLoadingAndIntroToTheMenu() throws Exception {
        Game game = Game.start();
        assertEquals(1, game.until(1, 15000));
        game.press(Game.LSOFT);
        assertEquals(6, game.until(6, 3000));
        assertTrue(((Boolean) game.get(Game.GC, "soundOn")).booleanValue());
        assertTrue(((Boolean) game.get(Game.GC, "musicOn")).booleanValue());
        assertEquals(2, game.until(2, 20000));
        Player bgm = null;
        // Polls up to 100 times at 50 ms for the player; if it is still null after that, the state
        // check fails with an exception.
        for (int i = 0; i < 100 && (bgm = (Player) game.get(Game.GC, "bgmPlayer")) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Player.STARTED, bgm.getState());
        game.press(Game.FIRE);
        assertEquals(3, game.until(3, 3000));
        assertEquals(Player.CLOSED, bgm.getState());
    }
}
