/*
 * Pauses a stage with LSOFT and checks that the pause menu takes DOWN while the camera stays
 * still. RSOFT then resumes play, and the camera moves again.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void leftSoftKeyPausesTheWorldAndRightSoftKeyResumesIt() throws Exception {
        Game game = Stage.play(2);
        game.press(Game.LSOFT);
        assertEquals(16, game.scene());
        int cameraY = ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue();
        game.press(Game.DOWN);
        assertEquals(1, game.i("menuCursor"));
        Thread.sleep(500);
        assertEquals(cameraY, ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue());
        game.press(Game.RSOFT);
        assertEquals(12, game.scene());
        Thread.sleep(500);
        // A smaller cameraY means the view has scrolled up since the resume.
        assertTrue(((Integer) game.get("stage.StageRenderer", "cameraY")).intValue() < cameraY);
    }
}
