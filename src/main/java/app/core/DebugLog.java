/*
 * Holds game-wide flags as plain static fields with their start values, which other classes read
 * and write directly, plus one helper that prints an exception to standard output with the free
 * heap size and the current animationId.
 */
package app.core;

import app.engine.UiConfig;

public final class DebugLog implements UiConfig
{
    /**
     * Printed in both lines that logException writes, once next to the memory figure and once
     * after the message.
     */
    public static int animationId;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean musicOn;
    public static boolean helpShown;
    public static boolean paused;
    public static boolean cheatOn;
    public static boolean showAds;
    public static boolean muted;
    public static boolean tutorialDone;
    public static boolean[] stageCleared;
    public static boolean playerShotsOn;
    public static boolean playerControlOn;
    public static boolean specialsUnrestricted;
    public static boolean specialsEnabled;
    public static boolean tutorialInvincible;
    public static int levelItemIndex;
    public static int returnScene;

    public static void logException(final Exception ex) {
        final String string = new StringBuffer().append("   !!! ").append(ex.getMessage()).append("CDebug.Exception_m_animationID").append(DebugLog.animationId).toString();
        // Collection is requested before freeMemory is read, so the printed figure is the free
        // heap after garbage has been reclaimed as far as the VM allows.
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
        DebugLog.tutorialDone = false;
        // One flag per stage.
        DebugLog.stageCleared = new boolean[9];
        DebugLog.playerShotsOn = true;
        DebugLog.playerControlOn = true;
        DebugLog.specialsUnrestricted = true;
        DebugLog.specialsEnabled = false;
        DebugLog.tutorialInvincible = true;
        DebugLog.levelItemIndex = 0;
        DebugLog.returnScene = 0;
    }
}
