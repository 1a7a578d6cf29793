package app.engine;

import javax.microedition.lcdui.Font;

/**
 * Shared constant tables and font metrics.
 */
public interface UiConfig {

    /**
     * Shared constant table, read through any class that implements this interface.
     */
    int[] k1 = new int[]{0, 0, 1, 1, 2, 2};

    int[] k2 = new int[]{0, 0, 1, 1};

    /**
     * hit damage per mode for type -2 sprites
     */
    int[] cycleLen = new int[]{10, 5, 7, 9, 10};

    /**
     * hit damage per mode for type -3 sprites
     */
    int[] arrowStart = new int[]{10, 9, 10, 11, 11};

    /**
     * hit damage per mode for type 0 sprites
     */
    int[] arrowEnd = new int[]{17, 19, 21, 25, 25};

    /**
     * small bold system font
     */
    Font FNT_MED = Font.getFont(0, 1, 8);

    /**
     * font height minus one
     */
    int W_PER_LINE = FNT_MED.getHeight() - 1;

    /**
     * baseline position of the font
     */
    int LINE_HALF = FNT_MED.getBaselinePosition();

    /**
     * static init flag
     */
    boolean INIT_DONE = true;
}
