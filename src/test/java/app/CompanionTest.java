package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

public class CompanionTest {

    /**
     * FIRE pressed again as soon as a companion has left: the next one, the type 15, still rises
     * off the top, the player is free of it and the automatic shots hit again.
     */
    @Test
    public void aCompanionCalledRightAfterAnotherLeavesAndTheShotsResume() throws Exception {
        Game game = Stage.play(1);
        // Setup: the phase before the last, so this companion is the mode's and the next the
        // type 15.
        game.set(Stage.ACTOR, "phase", new Integer(1));
        game.press(Game.FIRE);
        // A move of the player's once the arriving companion's animation has played through
        // moves the companion on to its next state and leaves the player's own as it was
        // (paused, so only this move acts).
        Stage.scene(game, 16);
        Object player = Stage.player(game);
        Object companion = game.get(Stage.ACTOR, "companion");
        int subtype = Stage.i(game, player, "subtype");
        assertEquals(1, Stage.i(game, companion, "subtype"));
        Object anim = game.cls(Stage.ACTOR).getField("anim").get(companion);
        Field counts = anim.getClass().getDeclaredField("frameCounts");
        counts.setAccessible(true);
        Stage.set(game, companion, "frame", ((int[]) counts.get(anim))[1] - 1);
        Method move = game.cls(Stage.ACTOR).getDeclaredMethod("attachCompanion", new Class[0]);
        move.setAccessible(true);
        move.invoke(player, new Object[0]);
        assertEquals(2, Stage.i(game, companion, "subtype"));
        assertEquals(subtype, Stage.i(game, player, "subtype"));
        Stage.scene(game, 12);
        for (int i = 0; i < 500 && game.get(Stage.ACTOR, "companion") != null; i++) {
            Thread.sleep(20);
        }
        game.press(Game.FIRE);
        assertEquals(15, Stage.i(game, game.get(Stage.ACTOR, "companion"), "type"));
        for (int i = 0; i < 100 && game.get(Stage.ACTOR, "companion") != null; i++) {
            Thread.sleep(100);
        }
        assertNull(game.get(Stage.ACTOR, "companion"));
        assertTrue(Stage.shootEnemy(game));
    }
}
