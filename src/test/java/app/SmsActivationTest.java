package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsActivationTest {

    /** With this test's own paid billing: counted, saved, granted once, and read back after a restart. */
    @Test
    public void paidActivationIsCountedGrantedOnceAndReadBackAfterRestart() throws Exception {
        Game game = SmsPurchaseTest.menu();
        // setup: the boss-defeated sequence's script opening the panel, as Actor's 'x' does
        game.set(Game.GC, "screenState", new Integer(19));
        // screenState is set to 19 before switching to scene 41, so the panel opens as it would
        // after the boss.
        Stage.scene(game, 41);
        game.set(Game.GC, "hintState", new Integer(2));
        game.tap(Game.LSOFT);
        assertEquals(23, game.until(23, 1000));
        int score = game.i("score");
        int missiles = ((Number) game.get("app.sprite.Actor", "missiles")).intValue();
        Connection.paid = true;
        game.tap(Game.LSOFT);
        // The send changes no scene that could be awaited, so a fixed sleep gives it time before
        // the counts are read.
        Thread.sleep(500);
        assertEquals(1, Connection.sent.size());
        assertEquals(2, ((Number) game.get(SmsPurchaseTest.SMS, "state")).intValue());
        assertEquals(1, ((short[]) game.get(SmsPurchaseTest.SMS, "dailyCounts"))[1]);
        game.tap(Game.LSOFT); // the count is reached: the package is granted
        assertEquals(19, game.until(19, 1000));
        Thread.sleep(500);
        assertEquals(score + 25000, game.i("score"));
        assertEquals(missiles + 3, ((Number) game.get("app.sprite.Actor", "missiles")).intValue());
        assertEquals(1, ((short[]) game.get(SmsPurchaseTest.SMS, "usedCounts"))[1]);
        assertTrue(((Boolean) game.call(Game.GC, "matchesCode")).booleanValue());

        // After the restart only scene 1 is awaited, so these values can come only from the saved
        // data.
        game = Game.restart();
        game.until(1, 15000);
        assertEquals(1, ((short[]) game.get(SmsPurchaseTest.SMS, "dailyCounts"))[1]);
        assertEquals(1, ((short[]) game.get(SmsPurchaseTest.SMS, "usedCounts"))[1]);
        assertTrue(((Boolean) game.call(Game.GC, "matchesCode")).booleanValue());
    }
}
