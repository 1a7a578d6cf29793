/*
 * Pauses a running stage in two ways: by replacing the canvas with a Form, and by calling pauseApp
 * through MicroEmulator. Each must lead to the pause scene (16).
 */
package app;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptionTest {

    @Test
    public void hidingTheCanvasPausesAndPlayResumesWhereItWas() throws Exception {
        Game game = Stage.play(2);
        Object player = Stage.player(game);
        // A call takes the screen: MicroEmulator hides the canvas (hideNotify).
        Display.getDisplay(game.midlet).setCurrent(new Form("call"));
        Thread.sleep(500);
        assertEquals(16, game.scene());
        Display.getDisplay(game.midlet).setCurrent(game.canvas);
        Thread.sleep(500);
        int cameraY = ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue();
        int x = Stage.i(game, player, "posX");
        // FIRE resumes scene 12, with the player's x unchanged.
        game.press(Game.FIRE);
        assertEquals(12, game.scene());
        assertEquals(x, Stage.i(game, player, "posX"));
        // The third argument is a tolerance, so the camera may differ by up to 16 from the value
        // read before resuming.
        assertEquals(cameraY, ((Integer) game.get("stage.StageRenderer", "cameraY")).intValue(), 16);
        // Minimising the emulator window only pauses the MIDlet (pauseApp): the game pauses too.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        Thread.sleep(300);
        assertEquals(16, game.scene());
    }
}
