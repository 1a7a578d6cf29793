/*
 * Stores six scores in the save record and zeroes the in-memory array. It then passes the sound
 * prompt and title and opens the high-score page (scene 13), three steps down the menu. The first
 * five saved values must reappear in scoreStats.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {

    /** Scores saved on the phone are loaded with the menu and make up the high-score table. */
    @Test
    public void tableShowsTheSavedTopFive() throws Exception {
        Game game = Game.start();
        assertEquals(1, game.until(1, 15000));
        int[] scores = (int[]) game.get(Game.GC, "highScores");
        int[] saved = {9000, 7000, 5000, 3000, 1000, 0};
        System.arraycopy(saved, 0, scores, 0, 6);
        // Both calls run before the array is zeroed, so the table can only be filled from what was
        // stored.
        game.call(Game.GC, "writeSaveData");
        game.call(Game.GC, "saveGame");
        java.util.Arrays.fill(scores, 0);
        game.press(Game.RSOFT);
        assertEquals(2, game.until(2, 20000));
        game.press(Game.FIRE);
        assertEquals(3, game.until(3, 3000));
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(13, game.until(13, 2000));
        int[] table = (int[]) game.get(Game.GC, "scoreStats");
        for (int i = 0; i < 5; i++) {
            assertEquals(saved[i], table[i]);
        }
        game.press(Game.RSOFT);
        assertEquals(3, game.until(3, 2000));
    }
}
