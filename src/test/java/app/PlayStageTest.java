package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayStageTest {

    @Test
    public void loadsAStageMovesShootsAnEnemyAndScores() throws Exception {
        Game game = Stage.play(1);
        assertEquals(12, game.scene());
        Object player = Stage.player(game);
        assertNotNull(player);
        // Taken before moving so the change can be compared.
        int x = Stage.i(game, player, "posX");
        int cameraY = ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue();
        game.press(Game.LEFT);
        // One LEFT press must move the player left.
        assertTrue(Stage.i(game, player, "posX") < x);
        // The camera scrolls up and spawns the map's first enemy; under it, the automatic shots
        // hit it and the stage score rises.
        assertTrue(Stage.shootEnemy(game));
        // A lower cameraY means the camera scrolled up.
        assertTrue(((Integer) game.get("stage.StageRenderer", "cameraY")).intValue() < cameraY);
        assertTrue(game.i("bonusScore") > 0);
    }
}
