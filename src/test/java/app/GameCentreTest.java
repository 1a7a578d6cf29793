/*
 * Moves four steps right to the menu's fifth entry and presses FIRE. Exactly one platform request,
 * ending with the game-centre URL, must result, and the game must stay on the menu (scene 3).
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class GameCentreTest {

    /** The menu's fifth entry hands the game-centre address to the phone and stays on the menu. */
    @Test
    public void fifthEntryRequestsTheGameCentre() throws Exception {
        // Registered before the game starts, so every report made during the run is collected.
        List<String> requests = Game.platformRequests();
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        for (int i = 0; i < 4; i++) {
            game.press(Game.RIGHT);
        }
        game.press(Game.FIRE);
        Thread.sleep(500);
        assertTrue(((Boolean) game.get(Game.GC, "platformRequested")).booleanValue());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).toString(), requests.get(0).toString().endsWith("http://localhost/gamecenter?term=emulator"));
        assertEquals(3, game.scene());
    }
}
