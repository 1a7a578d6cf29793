package app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test helper for the play tests: boots the real MIDlet to its main menu by its keys, then opens a
 * stage's loader (scene 11) and reads actors' fields (Actor objects live in MicroEmulator's
 * class loader, so they are reached by reflection).
 */
public class Stage {

    public static final String ACTOR = "app.sprite.Actor";

    /** Boots to the main menu (sound off), opens the stage's loader and waits for play (12). */
    public static Game play(int stage) throws Exception {
        Game game = Game.start();
        game.toMenu(Game.RSOFT);
        return load(game, stage);
    }

    /** From the main menu, opens the stage's loader and waits for play (12). */
    public static Game load(Game game, int stage) throws Exception {
        // Setup, not the job under test: a replayed stage (its story dialogue already seen) that
        // is unlocked, as the stage map would open it.
        ((boolean[]) game.get("app.core.DebugLog", "stageCleared"))[stage] = true;
        game.set(Game.GC, "stageIndex", new Integer(stage));
        // Difficulty stage + 1 opens every stage up to this one: stage 2 gives 3, stages 0 to 2.
        game.set(Game.GC, "difficultyLevel", new Integer(stage + 1));
        scene(game, 11);
        // Waits up to 10 s for play; the result is not checked here.
        game.until(12, 10000);
        return game;
    }

    public static void scene(Game game, int scene) throws Exception {
        // setScene is static, so it is invoked with a null target; reflection is needed as the
        // class lives in MicroEmulator's loader.
        Method m = game.cls(Game.GC).getDeclaredMethod("setScene", new Class[] {int.class});
        m.setAccessible(true);
        m.invoke(null, new Object[] {new Integer(scene)});
    }

    private static Field field(Game game, String name) throws Exception {
        // getDeclaredField finds only fields declared on Actor itself, not inherited ones.
        Field f = game.cls(ACTOR).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** An int field of an actor, in pixels for posX/posY (stored in 8.8 fixed point). */
    public static int i(Game game, Object actor, String name) throws Exception {
        int v = field(game, name).getInt(actor);
        // 8.8 fixed point: 5120 >> 8 gives 20 pixels; the arithmetic shift keeps negative
        // positions negative.
        return name.startsWith("pos") ? v >> 8 : v;
    }

    /** A static int field of Actor (missiles, stage, energyRate, ...). */
    public static int actor(Game game, String name) throws Exception {
        return ((Number) game.get(ACTOR, name)).intValue();
    }

    public static void set(Game game, Object actor, String name, int value) throws Exception {
        field(game, name).setInt(actor, value);
    }

    public static Object player(Game game) throws Exception {
        return game.get(ACTOR, "player");
    }

    /** The first live enemy or boss (types 17..42) on screen, or null. */
    public static Object enemy(Game game) throws Exception {
        // Live actors form a linked list from activeHead through entityNext; a negative index ends
        // it.
        Object[] actors = (Object[]) game.get(Game.GC, "actors");
        short[] next = (short[]) game.get(Game.GC, "entityNext");
        for (int s = game.i("activeHead"); s >= 0; s = next[s]) {
            int type = i(game, actors[s], "type");
            int y = i(game, actors[s], "posY");
            // Only y in 1..199 counts as on screen.
            if (type >= 17 && type <= 42 && y > 0 && y < 200) {
                return actors[s];
            }
        }
        return null;
    }

    /** Steers under the enemies in view until the automatic shots hurt one (at most 100 moves). */
    public static boolean shootEnemy(Game game) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object enemy = enemy(game);
            // Health read before the move and again after; a drop means the shots hit.
            int health = enemy == null ? 0 : i(game, enemy, "health");
            // With no enemy in view, steers to x 120.
            steer(game, enemy == null ? 120 : i(game, enemy, "posX"));
            if (enemy != null && i(game, enemy, "health") < health) {
                return true;
            }
        }
        return false;
    }

    /** Presses LEFT or RIGHT once towards x. */
    public static void steer(Game game, int x) throws Exception {
        int px = i(game, player(game), "posX");
        // A 4-pixel dead zone stops the player swinging back and forth; inside it, the wait lets
        // shots land.
        if (px < x - 4) {
            game.press(Game.RIGHT);
        } else if (px > x + 4) {
            game.press(Game.LEFT);
        } else {
            Thread.sleep(100);
        }
    }
}
