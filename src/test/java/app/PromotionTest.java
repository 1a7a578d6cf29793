/*
 * From the main menu, RSOFT opens the promotion screen, whose static active flag and byte index
 * are read directly. RIGHT and LEFT move the index between 0 and 1, and LSOFT on the second page
 * sends exactly one platform request.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class PromotionTest {

    private static final String PS = "app.core.PromotionScreen";

    /** Right soft key opens the promotion pages; they turn, scroll, hand their link to the phone and close. */
    @Test
    public void pagesTurnAndLinkGoesToThePlatform() throws Exception {
        List<String> requests = Game.platformRequests();
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        game.press(Game.RSOFT);
        assertTrue(((Boolean) game.get(PS, "active")).booleanValue());
        game.press(Game.RIGHT);
        assertEquals(1, ((Byte) game.get(PS, "currentIndex")).intValue());
        game.press(Game.LEFT);
        assertEquals(0, ((Byte) game.get(PS, "currentIndex")).intValue());
        game.press(Game.RIGHT);
        game.press(Game.LSOFT);
        Thread.sleep(300);
        assertTrue(((Boolean) game.get(Game.GC, "platformRequested")).booleanValue());
        assertEquals(1, requests.size());
        // indexOf must be above 0 because the collected text begins with the message title.
        assertTrue(requests.get(0).toString(), requests.get(0).toString().indexOf("http://promo.example/2&") > 0);
        // RSOFT closes the screen and leaves the game on the menu, scene 3.
        game.press(Game.RSOFT);
        assertFalse(((Boolean) game.get(PS, "active")).booleanValue());
        assertEquals(3, game.scene());
    }
}
