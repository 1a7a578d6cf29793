package Midlet;

import app.sprite.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: creates the game canvas, shows it and runs its thread.
 */
public class Midlet_2 extends MIDlet {

    public static Midlet_2 instance;

    private GameCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again after every pause; only the first call builds the canvas and starts
        // its thread, later calls just show the same canvas again.
        if (canvas == null) {
            instance = this;
            GameCanvas.midlet = this;
            canvas = new GameCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // The system pauses the MIDlet (e.g. the emulator window is minimised): pause the game.
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    /**
     * Only raises the shared flag; nothing here stops the canvas thread itself.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameCanvas.quitRequested = true;
    }
}
