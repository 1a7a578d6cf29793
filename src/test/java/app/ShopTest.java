package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

    /** In play of an activated game (the shop's icon shows only then), the right soft key opens the shop. */
    static Game shop(int scales) throws Exception {
        Game game = Game.start();
        // The tests share one running game, so the start depends on where the last test left it.
        if (game.scene() == 22) {
            game.tap(Game.RSOFT); // the other test left the shop open: back to play
        } else {
            assertEquals(3, game.toMenu(Game.RSOFT));
            // Activated so the shop icon shows, then stage 1 is loaded into play.
            game.activate();
            Stage.load(game, 1);
        }
        assertEquals(12, game.until(12, 2000));
        // The score is the scales count the shop spends.
        game.set(Game.GC, "score", new Integer(scales));
        game.tap(Game.RSOFT);
        assertEquals(22, game.until(22, 2000));
        // Lets the shop settle before its cursor is read.
        Thread.sleep(300);
        assertEquals(3, game.i("menuCursor"));
        return game;
    }

    /** Two bombs and the top weapon level for 10000 scales: "buy?" (48), paid, done (46). */
    @Test
    public void buyingBombsAndWeaponPaysAndGrants() throws Exception {
        // 15000 - 10000 leaves 5000, as asserted below.
        Game game = shop(15000);
        // Level 0 first, so the grant up to the top level shows.
        game.set(Stage.ACTOR, "weaponLevel", new Integer(0));
        int bombs = Stage.actor(game, "missiles");
        game.tap(Game.UP); // the rows wrap: 3 -> 5
        assertEquals(5, game.i("menuCursor"));
        game.tap(Game.FIRE);
        assertEquals(48, game.until(48, 1000));
        game.tap(Game.FIRE);
        assertEquals(46, game.until(46, 1000));
        assertEquals(5000, game.i("score"));
        assertEquals(bombs + 2, Stage.actor(game, "missiles"));
        assertEquals(Stage.actor(game, "maxWeaponLevel"), Stage.actor(game, "weaponLevel"));
        game.tap(Game.LSOFT);
        assertEquals(22, game.until(22, 1000));
    }

    /** Too few scales: the shop offers to buy some (45); declined, back in the shop, nothing paid. */
    @Test
    public void tooFewScalesAreRefused() throws Exception {
        // One short of the 20000 the energy charge costs.
        Game game = shop(19999);
        int rate = Stage.actor(game, "energyRate");
        game.tap(Game.DOWN); // energy charge x3, 20000 scales
        game.tap(Game.FIRE);
        assertEquals(45, game.until(45, 1000));
        // RSOFT declines buying scales.
        game.tap(Game.RSOFT);
        assertEquals(22, game.until(22, 1000));
        assertEquals(19999, game.i("score"));
        assertEquals(rate, Stage.actor(game, "energyRate"));
    }
}
