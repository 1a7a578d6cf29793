/*
 * Starts the story from the menu and checks that the prologue text scrolls upward. RSOFT skips it
 * into scene 32, and FIRE then pages the dialogue, recording each line index until panel 41
 * appears.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Job 2: prologue scroll (skipped), both cutscene dialogues paged with FIRE, panel 41, stage map. */
public class StoryTest {

    @Test
    public void prologueAndCutsceneDialoguesLeadToTheStageMap() throws Exception {
        Game game = StartGameTest.toMenu();
        game.press(Game.FIRE);
        assertEquals(20, game.until(20, 3000));
        int y = game.i("scrollTextY");
        Thread.sleep(300);
        assertTrue(game.i("scrollTextY") < y);
        game.press(Game.RSOFT);
        assertEquals(32, game.until(32, 3000));
        Set shown = new HashSet();
        // The cap of 200 presses stops a stuck dialogue. Indices 0 to 19 must each have been seen,
        // and -1 must hold once the last page is done.
        for (int i = 0; i < 200 && game.scene() != 41; i++) {
            shown.add(new Integer(game.i("dialogueLine")));
            game.press(Game.FIRE);
        }
        assertEquals(41, game.scene());
        for (int page = 0; page < 20; page++) {
            assertTrue("line " + page, shown.contains(new Integer(page)));
        }
        assertEquals(-1, game.i("dialogueLine"));
        game.press(Game.LSOFT);
        assertEquals(5, game.until(5, 5000));
        assertEquals(0, game.i("stageIndex"));
    }
}
