package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The billing refuses every send: a purchase ends on the failure state and returns. */
public class SmsPurchaseTest {

    /**
     * Reached by name, as it lives in MicroEmulator's class loader.
     */
    static final String SMS = "app.core.SmsSaveGame";

    static Game menu() throws Exception {
        Game game = Game.start();
        // Past the title (above 2), setScene jumps straight to the menu, as the keys could not.
        if (game.scene() > 2) {
            Stage.scene(game, 3); // the other test left the game elsewhere
        } else {
            assertEquals(3, game.toMenu(Game.RSOFT));
            Thread.sleep(500);
        }
        return game;
    }

    /** Not enough scales in the shop (45) -> buy scales (23) -> send refused -> back in the shop. */
    @Test
    public void buyingScalesIsRefusedAndReturnsToTheShop() throws Exception {
        Game game = menu();
        // 5000 scales are too few for the 20000 item.
        game.set(Game.GC, "score", new Integer(5000));
        Stage.scene(game, 22); // setup: the shop, as the right soft key opens it in play
        Thread.sleep(300);
        // DOWN picks the energy charge x3, 20000 scales.
        game.tap(Game.DOWN);
        game.tap(Game.FIRE);
        assertEquals(45, game.until(45, 1000));
        game.tap(Game.LSOFT);
        assertEquals(23, game.until(23, 1000));
        // selectedIndex 3 is the scales item; state 0 means nothing sent yet.
        assertEquals(3, ((Number) game.get(SMS, "selectedIndex")).intValue());
        assertEquals(0, ((Number) game.get(SMS, "state")).intValue());
        // Connection.refused is static and shared across tests, so only the rise is checked.
        int refused = Connection.refused;
        game.tap(Game.LSOFT);
        // A refused send returns to the shop within 3 s.
        assertEquals(22, game.until(22, 3000));
        assertEquals(refused + 1, Connection.refused);
        assertEquals(5000, game.i("score"));
        // A refused send is not counted.
        assertEquals(0, ((short[]) game.get(SMS, "dailyCounts"))[3]);
    }

    /** After the trial's boss (19 -> 41) the activation is offered; refused, the game stays a trial. */
    @Test
    public void activationIsRefusedAndTheTrialStays() throws Exception {
        Game game = menu();
        // setup: the boss-defeated sequence's script opening the panel, as Actor's 'x' does
        game.set(Game.GC, "screenState", new Integer(19));
        Stage.scene(game, 41);
        game.set(Game.GC, "hintState", new Integer(2));
        game.tap(Game.LSOFT);
        assertEquals(23, game.until(23, 1000));
        assertEquals(1, ((Number) game.get(SMS, "selectedIndex")).intValue());
        int refused = Connection.refused;
        game.tap(Game.LSOFT);
        // After the refusal the game returns to the menu, allowed up to 15 s.
        assertEquals(3, game.until(3, 15000));
        assertEquals(refused + 1, Connection.refused);
        assertFalse(((Boolean) game.call(Game.GC, "matchesCode")).booleanValue());
        Thread.sleep(500);
        game.tap(Game.FIRE); // new game: a fresh trial goes to the story (20), not the dragon choice (4)
        assertEquals(20, game.until(20, 2000));
    }
}
