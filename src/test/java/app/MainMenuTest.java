package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    /** The carousel wraps at both ends; the left soft key and FIRE open the entry under it. */
    @Test
    public void arrowsWrapAndConfirmOpensTheEntry() throws Exception {
        Game game = Game.start();
        assertEquals(3, game.toMenu(Game.RSOFT));
        // '#' before any stage was played leaves the keys working.
        game.press('#');
        // LEFT from 0 wraps to 6 and DOWN from 6 wraps to 0: seven entries, with DOWN stepping
        // forward.
        game.press(Game.LEFT);
        assertEquals(6, game.i("menuCursor"));
        game.press(Game.DOWN);
        assertEquals(0, game.i("menuCursor"));
        game.press(Game.RIGHT);
        game.press(Game.LSOFT);
        assertEquals(29, game.until(29, 2000));
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
        // Back leaves the cursor on 0, so two ups wrap to entry 5, the about page (270).
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(270, game.until(270, 2000));
    }
}
