package app.core;

import javax.microedition.lcdui.Graphics;

import app.sprite.GameCanvas;

public final class ScreenHelper
{
    private static int[] codes;
    private static short[][] shortTable;
    public static boolean canShow;

    /**
     * canShow is true only when gameState is none of the listed values and hideInfo is false.
     */
    public static void updateVisibility() {
        if (GameCanvas.gameState != 47 && GameCanvas.gameState != 46 && GameCanvas.gameState != 45 && GameCanvas.gameState != 34 && GameCanvas.gameState != 19 && GameCanvas.gameState != 4 && GameCanvas.gameState != 5 && GameCanvas.gameState != 36 && GameCanvas.gameState != 41 && GameCanvas.gameState != 36 && GameCanvas.gameState != 270 && GameCanvas.gameState != 28 && GameCanvas.gameState != 22 && GameCanvas.gameState != 37 && GameCanvas.gameState != 23 && GameCanvas.gameState != 12 && GameCanvas.gameState != 20 && GameCanvas.gameState != 32 && GameCanvas.gameState != 33 && !GameCanvas.hideInfo) {
            ScreenHelper.canShow = true;
            return;
        }
        ScreenHelper.canShow = false;
    }

    /**
     * Refreshes canShow, but draws the text regardless of its value.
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
