/*
 * Opens help (scene 28) two steps right from the menu and follows its page turns through the
 * canvas's pageLabel.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class HelpTest {

    /**
     * pageLabel is read from the canvas object itself, not through the static-field getters in
     * Game.
     */
    private static String pageLabel(Game game) throws Exception {
        Field f = game.canvas.getClass().getDeclaredField("pageLabel");
        f.setAccessible(true);
        return (String) f.get(game.canvas);
    }

    /** Help shows "n/m", turns its pages with right and left and goes back with the right soft key. */
    @Test
    public void pagesTurnAndBackReturnsToTheMenu() throws Exception {
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(28, game.until(28, 2000));
        String first = pageLabel(game);
        // The first three characters are a marker, the page number 1 and a slash. Everything from
        // index 3 on must stay the same on page 2.
        assertEquals("\u21901/", first.substring(0, 3));
        game.press(Game.RIGHT);
        assertEquals("\u21902/" + first.substring(3), pageLabel(game));
        game.press(Game.LEFT);
        assertEquals(first, pageLabel(game));
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
    }
}
