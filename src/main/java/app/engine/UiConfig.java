package app.engine;

import javax.microedition.lcdui.Font;

/**
 * Shared constant tables and font metrics.
 */
public interface UiConfig {

    /**
     * Shared constant table, read through any class that implements this interface.
     */
    int[] threeFrameCycle = new int[]{0, 0, 1, 1, 2, 2};

    int[] twoFrameCycle = new int[]{0, 0, 1, 1};

    /**
     * hit damage per mode for type -2 sprites
     */
    int[] typeMinus2Damage = new int[]{10, 5, 7, 9, 10};

    /**
     * hit damage per mode for type -3 sprites
     */
    int[] typeMinus3Damage = new int[]{10, 9, 10, 11, 11};

    /**
     * hit damage per mode for type 0 sprites
     */
    int[] type0Damage = new int[]{17, 19, 21, 25, 25};

    /**
     * small bold system font
     */
    Font FONT_SMALL_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * font height minus one
     */
    int LINE_HEIGHT = FONT_SMALL_BOLD.getHeight() - 1;

    /**
     * baseline position of the font
     */
    int FONT_BASELINE = FONT_SMALL_BOLD.getBaselinePosition();

    /**
     * static init flag
     */
    boolean INIT_DONE = true;
}
