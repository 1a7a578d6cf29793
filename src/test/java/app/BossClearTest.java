package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossClearTest {

    @Test
    public void beatingTheBossFliesOutToTheResultsAndUnlocksTheNextStage() throws Exception {
        Game game = Stage.play(2);
        // Stage 2 runs at difficultyLevel 3; the clear below raises it to 4.
        assertEquals(3, game.i("difficultyLevel"));
        Object boss = null;
        // The boss shows up partway through the stage: up to 30 s of polling.
        for (int i = 0; i < 300 && (boss = game.get(Stage.ACTOR, "boss")) == null; i++) {
            Thread.sleep(100);
        }
        // Setup: a weak boss, so a few shots beat it, and a score kept from an earlier clear of
        // the chapter's ninth stage.
        Stage.set(game, boss, "health", 5);
        int chapter = game.i("chapter");
        int[] scores = (int[]) game.get(Game.GC, "chapterScores");
        // nine scores per chapter, so 8 + chapter * 9 is the ninth stage; chapter 1 gives index
        // 17.
        scores[8 + chapter * 9] = 1000;
        // Keeping under the boss lets the automatic shots hit it until play (12) gives way to the
        // stage end (19).
        for (int i = 0; i < 100 && game.scene() == 12; i++) {
            Stage.steer(game, Stage.i(game, boss, "posX"));
        }
        assertEquals(19, game.scene());
        // The end-of-stage dialogue (FIRE turns its pages), then the player flies up out of the
        // level to the results.
        for (int i = 0; i < 200 && game.scene() == 19; i++) {
            if (((Boolean) game.get(Game.GC, "dialogueActive")).booleanValue()) {
                game.press(Game.FIRE);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(15, game.scene());
        Thread.sleep(500);
        // The health row counts the percent left times 50, as it shows; the game total adds all
        // nine stage scores of the chapter.
        Object player = Stage.player(game);
        // Integer percent: health 7 of 10 gives 70, and the row shows 3500.
        int percent = Stage.i(game, player, "health") * 100 / Stage.i(game, player, "maxHealth");
        assertEquals(percent * 50, ((int[]) game.get(Game.GC, "items"))[3]);
        // Only this stage (index 2) and the preset ninth score count toward the total; the other
        // stages hold 0.
        assertEquals(scores[2 + chapter * 9] + 1000, game.i("totalScore"));
        game.press(Game.FIRE);
        assertEquals(4, game.i("difficultyLevel"));
        assertEquals(3, game.i("stageIndex"));
        // The loader then opens the dragon choice, or the awakening when the boss's orb was taken.
        int next = ((Boolean) game.get(Game.GC, "levelItemFound")).booleanValue() ? 36 : 4;
        assertEquals(next, game.until(next, 10000));
    }
}
