package app;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.cldc.sms.Connection;

/**
 * Test helper: starts Midlet.Midlet_2 the way MicroEmulator does and drives it through its own
 * game loop with key presses. The game's classes live in MicroEmulator's class loader, so their
 * state is reached by reflection. One game per JVM: surefire forks a JVM for each test class.
 */
public class Game {

    /**
     * Game-action and soft-key codes are negative, so they never clash with character keys such as
     * '0' or '#'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    public static final String GC = "app.sprite.GameCanvas";

    /**
     * Cached so later start() calls in the same JVM return the running game.
     */
    private static Game game;

    public final MIDlet midlet;
    public final Canvas canvas;

    private Game(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Collects what MicroEmulator reports from now on, a MIDlet's platform requests among it. */
    public static List<String> platformRequests() {
        final List<String> requests = new ArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(title + text);
            }
        });
        return requests;
    }

    /** Starts the game once per JVM, on a phone with no saved record stores. */
    public static synchronized Game start() throws Exception {
        if (game != null) {
            return game;
        }
        // Deleting the stored records before the first launch makes each JVM begin with no saved
        // data.
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        // Set before MicroEmulator touches AWT.
        System.setProperty("java.awt.headless", "true");
        return launch(null);
    }

    /** Runs MicroEmulator's headless start and waits for a MIDlet other than old to show its canvas. */
    private static Game launch(MIDlet old) throws Exception {
        Headless.main(new String[] {"--rms", "file", "--device", "org/microemu/device/large/device.xml", "Midlet.Midlet_2"});
        MIDlet m = null;
        // Up to 200 × 50 ms = 10 s for a Midlet_2 other than old; restart passes the previous
        // MIDlet so it is not picked again.
        for (int i = 0; i < 200 && ((m = MIDletBridge.getCurrentMIDlet()) == old || m == null || !"Midlet.Midlet_2".equals(m.getClass().getName())); i++) {
            Thread.sleep(50);
        }
        Object c = null;
        // Another 10 s for its canvas to become the current displayable.
        for (int i = 0; i < 200 && !((c = Display.getDisplay(m).getCurrent()) instanceof Canvas); i++) {
            Thread.sleep(50);
        }
        return game = new Game(m, (Canvas) c);
    }

    public Class cls(String name) throws Exception {
        // Loaded through the MIDlet's class loader; the test's own loader would give separate
        // classes with separate static fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private Field field(String cls, String name) throws Exception {
        Field f = cls(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Object get(String cls, String name) throws Exception {
        // Static fields only: the receiver is null.
        return field(cls, name).get(null);
    }

    public int i(String name) throws Exception {
        // Goes through Number, so byte, short and int fields all read the same way.
        return ((Number) get(GC, name)).intValue();
    }

    public void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public Object call(String cls, String name) throws Exception {
        Method m = cls(cls).getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(null, new Object[0]);
    }

    public int scene() throws Exception {
        return i("screenState");
    }

    /** Holds a key down for a few frames of the game's own loop, then lets it go. */
    public void press(int key) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, hence reflection.
        Method p = Canvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        Method r = Canvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        p.setAccessible(true);
        r.setAccessible(true);
        p.invoke(canvas, new Object[] {new Integer(key)});
        // 150 ms held and 150 ms after release, so a loop polling on its own thread sees both
        // states.
        Thread.sleep(150);
        r.invoke(canvas, new Object[] {new Integer(key)});
        Thread.sleep(150);
    }

    /** A quick tap, as a phone keypad (or xdotool) gives: pressed and released between frames. */
    public void tap(int key) throws Exception {
        Method p = Canvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        Method r = Canvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        p.setAccessible(true);
        r.setAccessible(true);
        // Released at once, so only handling done in the key events themselves sees it; 300 ms
        // after lets the loop react.
        p.invoke(canvas, new Object[] {new Integer(key)});
        r.invoke(canvas, new Object[] {new Integer(key)});
        Thread.sleep(300);
    }

    /**
     * Ends the game through its own exit (its loop stops, then destroyApp and notifyDestroyed)
     * and starts the MIDlet again in a new emulator context: new classes, same record stores.
     */
    public static synchronized Game restart() throws Exception {
        MIDlet old = game.midlet;
        // The flag lets the game leave through its own exit; up to 5 s for the bridge to drop the
        // old MIDlet.
        game.set(GC, "quitRequested", Boolean.TRUE);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == old; i++) {
            Thread.sleep(50);
        }
        return launch(old);
    }

    /** Waits until the game is in the given scene, at most ms milliseconds; returns the scene. */
    public int until(int scene, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Returns the actual scene, so a failed assertEquals shows where the game stopped.
        while (scene() != scene && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return scene();
    }

    /**
     * From the main menu, activates the game the one way a test may: the activation panel's
     * package bought with this test's own paid billing (the stand-in refuses every other send);
     * then back to the menu.
     */
    public void activate() throws Exception {
        set(GC, "screenState", new Integer(19));
        Stage.scene(this, 41);
        set(GC, "hintState", new Integer(2));
        tap(LSOFT);
        until(23, 1000);
        // Paid only for this one send; cleared again once the taps are over.
        Connection.paid = true;
        tap(LSOFT);
        Thread.sleep(500);
        // Up to ten more taps until the flow is back in scene 19.
        for (int i = 0; i < 10 && scene() != 19; i++) {
            tap(LSOFT);
        }
        Connection.paid = false;
        Stage.scene(this, 3);
        Thread.sleep(300);
    }

    /** Logos, the sound prompt answered with the given key, the title skipped: waits for the main menu. */
    public int toMenu(int soundKey) throws Exception {
        // Logos get up to 15 s to reach the sound prompt (1), the title up to 20 s (2).
        until(1, 15000);
        press(soundKey);
        until(2, 20000);
        press(FIRE);
        return until(3, 3000);
    }
}
