/*
 * Decides whether extra on-screen info may be shown, from GameCanvas.screenState and
 * GameCanvas.hideInfo, and draws coloured text.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

import app.sprite.GameCanvas;

public final class ScreenHelper
{
    private static int[] codes;
    private static short[][] shortTable;
    public static boolean canShow;

    /**
     * canShow is true only when screenState is none of the listed values and hideInfo is false.
     */
    public static void updateVisibility() {
        if (GameCanvas.screenState != 47 && GameCanvas.screenState != 46 && GameCanvas.screenState != 45 && GameCanvas.screenState != 34 && GameCanvas.screenState != 19 && GameCanvas.screenState != 4 && GameCanvas.screenState != 5 && GameCanvas.screenState != 36 && GameCanvas.screenState != 41 && GameCanvas.screenState != 36 && GameCanvas.screenState != 270 && GameCanvas.screenState != 28 && GameCanvas.screenState != 22 && GameCanvas.screenState != 37 && GameCanvas.screenState != 23 && GameCanvas.screenState != 12 && GameCanvas.screenState != 20 && GameCanvas.screenState != 32 && GameCanvas.screenState != 33 && !GameCanvas.hideInfo) {
            ScreenHelper.canShow = true;
            return;
        }
        ScreenHelper.canShow = false;
    }

    /**
     * Refreshes canShow before drawing, so code reading canShow after any text draw sees the
     * current screen state; the text itself is drawn whether canShow is true or not.
     */
    public static void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final short flags, final int color) {
        updateVisibility();
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }

    static {
        ScreenHelper.codes = new int[2000];
        ScreenHelper.shortTable = new short[2000][];
        ScreenHelper.canShow = false;
    }
}
