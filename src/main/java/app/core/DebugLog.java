package app.core;

import app.engine.UiConfig;

public final class DebugLog implements UiConfig
{
    public static int animationId;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean musicOn;
    public static boolean helpShown;
    public static boolean paused;
    public static boolean cheatOn;
    public static boolean showAds;
    public static boolean muted;
    public static boolean locked;
    public static boolean[] keyPressed;
    public static boolean enabled;
    public static boolean hintsOn;
    public static boolean menuOn;
    public static boolean finished;
    public static boolean visible;
    public static int level;
    public static int score;

    /**
     * Calls gc before reading free memory, so the printed figure is taken after a collection.
     */
    public static void logException(final Exception ex) {
        final String string = new StringBuffer().append("   !!! ").append(ex.getMessage()).append("CDebug.Exception_m_animationID").append(DebugLog.animationId).toString();
        System.gc();
        System.out.print(new StringBuffer().append("Trace memory (").append(Runtime.getRuntime().freeMemory()).append(") > ").append("CDebug.Exception_m_animationID").append(DebugLog.animationId).toString());
        System.out.println(string);
        ex.printStackTrace();
    }

    static {
        DebugLog.soundOn = false;
        DebugLog.vibrateOn = false;
        DebugLog.musicOn = true;
        DebugLog.helpShown = false;
        DebugLog.paused = false;
        DebugLog.cheatOn = false;
        DebugLog.showAds = true;
        DebugLog.muted = false;
        DebugLog.locked = false;
        // Holds 9 key flags.
        DebugLog.keyPressed = new boolean[9];
        DebugLog.enabled = true;
        DebugLog.hintsOn = true;
        DebugLog.menuOn = true;
        DebugLog.finished = false;
        DebugLog.visible = true;
        DebugLog.level = 0;
        DebugLog.score = 0;
    }
}
