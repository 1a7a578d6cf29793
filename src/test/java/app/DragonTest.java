/*
 * Walks the dragon choice in an activated game. The still-locked second dragon opens the awakening
 * scene (36), which RSOFT leaves again.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: in an activated game, start leads to the dragon choice; the chosen dragon sets Actor.mode. */
public class DragonTest {

    @Test
    public void lockedSecondDragonLeadsToAwakeningAndTheThirdIsChosen() throws Exception {
        Game game = StartGameTest.toMenu();
        game.activate();
        game.press(Game.FIRE);
        assertEquals(4, game.until(4, 3000));
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(36, game.until(36, 3000));
        game.press(Game.RSOFT);
        assertEquals(4, game.until(4, 3000));
        // LEFT must leave the cursor on entry 2, and confirming it starts play with Actor.mode 0.
        game.press(Game.LEFT);
        assertEquals(2, game.i("dragonCursor"));
        game.press(Game.FIRE);
        assertEquals(5, game.until(5, 3000));
        assertEquals(0, ((Integer) game.get("app.sprite.Actor", "mode")).intValue());
    }
}
