/*
 * Reaches the main menu with sound declined, then opens scene 29 with RIGHT and FIRE. Toggling
 * music there must start the background Player and later close it, and RIGHT on the row above must
 * turn sound on.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

public class SettingsTest {

    /**
     * Unboxes the named Boolean that game.get reads from Game.GC.
     */
    private static boolean on(Game game, String name) throws Exception {
        return ((Boolean) game.get(Game.GC, name)).booleanValue();
    }

    /** Sound declined at start-up; the settings turn music on (it plays at once) and off, and sound on. */
    @Test
    public void togglesMusicAndSoundAndGoesBack() throws Exception {
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        assertFalse(on(game, "soundOn"));
        assertFalse(on(game, "musicOn"));
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(29, game.until(29, 2000));
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue(on(game, "musicOn"));
        Player bgm = null;
        // The player may not exist yet right after the toggle, so this polls every 50 ms for up to
        // 100 tries; if it never appears, bgm stays null and the state check throws.
        for (int i = 0; i < 100 && (bgm = (Player) game.get(Game.GC, "bgmPlayer")) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Player.STARTED, bgm.getState());
        // Switching music off must close the same Player instance that was started.
        game.press(Game.LEFT);
        assertFalse(on(game, "musicOn"));
        assertEquals(Player.CLOSED, bgm.getState());
        game.press(Game.UP);
        game.press(Game.RIGHT);
        assertTrue(on(game, "soundOn"));
        // RSOFT leaves the settings for the main menu.
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
    }
}
