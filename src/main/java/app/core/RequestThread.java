/*
 * Runs one game request on its own thread so the caller is not blocked; the construction mode
 * selects load, save or opening the game-center address, and the caller reads result once the
 * thread is done.
 */
package app.core;

import app.engine.UiConfig;
import app.sprite.GameCanvas;

/**
 * Runs one request off the UI thread: mode 0 loads the saved game, 1 saves it, 2 opens the game
 * center URL.
 */
public final class RequestThread extends Thread implements UiConfig, Runnable
{
    private int mode;
    public boolean result;
    private int tries;

    public RequestThread(final int mode) {
        this.result = false;
        this.tries = 0;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The body runs once: tries becomes 1 after the first pass, so the condition fails
        // whatever result is, after a 300 ms sleep.
        do {
            try {
                switch (this.mode) {
                    case 0: {
                        this.result = GameCanvas.loadGame();
                        break;
                    }
                    case 1: {
                        this.result = GameCanvas.saveGame();
                        break;
                    }
                    case 2: {
                        if (GameCanvas.sms != null) {
                            GameCanvas.midlet.platformRequest(GameCanvas.sms.getGameCenterUrl());
                            GameCanvas.platformRequested = true;
                            break;
                        }
                        break;
                    }
                }
            }
            catch (Exception ex) {
                // Any exception is logged and ends the thread early.
                DebugLog.logException(ex);
                return;
            }
            ++this.tries;
            try {
                sleep(300L);
            }
            catch (Exception ex) {
                DebugLog.logException(ex);
                return;
            }
        } while (this.tries <= 0 && !this.result);
    }
}
