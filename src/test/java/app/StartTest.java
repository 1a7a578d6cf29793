/*
 * Starts the MIDlet and checks that the canvas class and both midlet references point at the same
 * objects. Scene 0 must keep repainting: frameCounter2 grows across half a second while the scene
 * stays 0.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void midletShowsTheCanvasPaintingTheLogos() throws Exception {
        Game game = Game.start();
        assertSame(game.midlet, game.get(Game.GC, "midlet"));
        assertSame(game.midlet, game.get("Midlet.Midlet_2", "instance"));
        assertEquals(Game.GC, game.canvas.getClass().getName());
        assertEquals(0, game.scene());
        int frame = game.i("frameCounter2");
        Thread.sleep(500);
        assertEquals(0, game.scene());
        org.junit.Assert.assertTrue(game.i("frameCounter2") > frame);
    }
}
