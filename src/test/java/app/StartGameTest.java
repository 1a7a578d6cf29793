package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: on a fresh save, starting a game from the main menu begins the story at stage 1. */
public class StartGameTest {

    /** Starts the game and presses through the sound prompt and the title to the main menu. */
    static Game toMenu() throws Exception {
        Game game = Game.start();
        // FIRE presses through the sound prompt and the title.
        assertEquals(3, game.toMenu(Game.FIRE));
        Thread.sleep(300);
        return game;
    }

    @Test
    public void freshSaveStartsTheStoryWithTheFirstStageUnlocked() throws Exception {
        Game game = toMenu();
        // A fresh save opens only the first stage.
        assertEquals(1, game.i("difficultyLevel"));
        game.press(Game.FIRE);
        // The story scroll (20) comes first, not the stage map.
        assertEquals(20, game.until(20, 3000));
    }
}
