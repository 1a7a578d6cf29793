package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossClearTest {

    @Test
    public void beatingTheBossFliesOutToTheResultsAndUnlocksTheNextStage() throws Exception {
        Game game = Stage.play(2);
        assertEquals(3, game.i("difficultyLevel"));
        Object boss = null;
        for (int i = 0; i < 300 && (boss = game.get(Stage.ACTOR, "boss")) == null; i++) {
            Thread.sleep(100);
        }
        // Setup: a weak boss, so a few shots beat it.
        Stage.set(game, boss, "health", 5);
        for (int i = 0; i < 100 && game.scene() == 12; i++) {
            Stage.steer(game, Stage.i(game, boss, "posX"));
        }
        assertEquals(19, game.scene());
        // The end-of-stage dialogue (FIRE turns its pages), then the player flies up out of the
        // level to the results.
        for (int i = 0; i < 200 && game.scene() == 19; i++) {
            if (((Boolean) game.get(Game.GC, "fireHeld")).booleanValue()) {
                game.press(Game.FIRE);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(15, game.scene());
        game.press(Game.FIRE);
        assertEquals(4, game.i("difficultyLevel"));
        assertEquals(3, game.i("difficulty"));
        // The loader then opens the dragon choice, or the awakening when the boss's orb was taken.
        int next = ((Boolean) game.get(Game.GC, "fadeDone")).booleanValue() ? 36 : 4;
        assertEquals(next, game.until(next, 10000));
    }
}
