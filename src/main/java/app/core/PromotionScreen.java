/*
 * Shows a full-screen carousel of promotional entries read from the XPro.txt resource, each with
 * an image, a title, a link fragment and wrapped body text, plus a scrolling marquee and two
 * soft-key labels. init builds the single instance, whose constructor loads the config and images.
 * The host then queues one action with setAction and calls updateAndPaint each frame. That call
 * consumes the action, moves between entries or scrolls the body, paints, and returns whether the
 * screen is still active. Most state is static; scroll values live on the instance. Moving to a
 * neighbour shows slide state 10 or 11 for one frame before returning to main state 0.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.sprite.GameCanvas;

public final class PromotionScreen
{
    private static boolean active;
    /**
     * 0 is the main view; 10 and 11 are the one-frame slide views entered after moving to the
     * previous or the next entry.
     */
    private byte screen;
    private int frameCount;
    private static int screenWidth;
    private static int screenHeight;
    private static int count;
    private static int imageHeight;
    private static byte currentIndex;
    private static Image[] images;
    private static Image entryIcon;
    private static Image selectedImage;
    private static Image pageDotImage;
    /**
     * Set by init and cleared by resetState; updateAndPaint re-checks it before each phase because
     * resetState can null it partway through a frame.
     */
    private static PromotionScreen instance;
    private static MIDlet midlet;
    private static String[] titles;
    private static String[] urls;
    private static String[] bodies;
    private static String[] softKeyLabels;
    private static String bottomText;
    /**
     * Starts at 0 and is set to screenWidth / 2 - 45 (75 on a 240-wide screen) when a slide view
     * ends, so the first slide of a visit is drawn with 0 and later ones with 75.
     */
    private int slideOffset;
    private int titleY;
    /**
     * Rows scrolled down; scrollOffset moves one lineHeight the other way per row, so the body is
     * drawn higher.
     */
    private int scrollRow;
    private int contentHeight;
    private int scrollOffset;
    private int contentAreaHeight;
    /**
     * At most one queued action; updateAndPaint sets it back to 0 after handling, so each
     * setAction acts on one frame only.
     */
    private static int pendingAction;
    private static Font font;
    private static int lineHeight;
    private static int marqueeOffset;
    private static String marqueeText;

    /**
     * The layout uses a fixed 240 by 320 area whatever sizes are passed, and creating the instance
     * reruns loadConfig, so text and images are read again on every init.
     */
    public static void init(final MIDlet midlet, final int screenWidth, final int screenHeight) {
        PromotionScreen.instance = new PromotionScreen();
        PromotionScreen.active = true;
        PromotionScreen.screenWidth = 240;
        PromotionScreen.screenHeight = 320;
        PromotionScreen.midlet = midlet;
    }

    public static boolean updateAndPaint(final Graphics graphics) {
        if (PromotionScreen.active) {
            if (PromotionScreen.instance != null) {
                final PromotionScreen instance = PromotionScreen.instance;
                switch (instance.screen) {
                    case 0: {
                        // Opens the current entry's link, built from its urls fragment and
                        // GameCanvas.sms.getTerm(); any exception, including one from a null sms,
                        // is swallowed.
                        if (isAction(-6)) {
                            try {
                                PromotionScreen.midlet.platformRequest("http://promo.example" + PromotionScreen.urls[PromotionScreen.currentIndex] + "&chargeMethod=S&feeType=F&brand=Nokia&series=" + GameCanvas.sms.getTerm());
                                GameCanvas.platformRequested = true;
                            }
                            catch (Exception ex) {}
                        }
                        else if (isAction(-4)) {
                            // Moves only when a later entry exists; scroll is cleared first so the
                            // new body starts at its top, and state 11 makes this frame's paint
                            // draw the slide.
                            if (PromotionScreen.currentIndex < PromotionScreen.count - 1) {
                                instance.resetScroll();
                                ++PromotionScreen.currentIndex;
                                instance.screen = 11;
                            }
                        }
                        else if (isAction(-3)) {
                            if (PromotionScreen.currentIndex > 0) {
                                instance.resetScroll();
                                --PromotionScreen.currentIndex;
                                instance.screen = 10;
                            }
                        }
                        else if (isAction(-1)) {
                            if (instance.scrollRow > 0) {
                                instance.scrollOffset += PromotionScreen.lineHeight;
                                --instance.scrollRow;
                            }
                        }
                        else if (isAction(-2)) {
                            // Example: with a body of 12 lines and room for 5, down stops once
                            // scrollRow reaches 7. The sizes come from the previous paintMain.
                            final int totalRows = instance.contentHeight / PromotionScreen.lineHeight;
                            if (instance.scrollRow < totalRows - instance.contentAreaHeight / PromotionScreen.lineHeight) {
                                instance.scrollOffset -= PromotionScreen.lineHeight;
                                ++instance.scrollRow;
                            }
                        }
                        break;
                    }
                    // A move sets the slide state during update, so it is painted once; this case
                    // runs on the next frame and returns to the main view.
                    case 10: {
                        instance.slideOffset = PromotionScreen.screenWidth / 2 - 45;
                        instance.screen = 0;
                        break;
                    }
                    case 11: {
                        instance.slideOffset = PromotionScreen.screenWidth / 2 - 45;
                        instance.screen = 0;
                        break;
                    }
                }
                // Checked in every state; after resetState the paint phase finds no instance, so
                // nothing is drawn and false is returned.
                if (isAction(-7)) {
                    instance.resetState();
                }
                PromotionScreen.pendingAction = 0;
            }
            if (PromotionScreen.instance != null) {
                final PromotionScreen promotionScreen = PromotionScreen.instance;
                switch (promotionScreen.screen) {
                    case 0: {
                        promotionScreen.paintMain(graphics);
                        break;
                    }
                    case 10:
                    case 11: {
                        promotionScreen.paintSlide(graphics);
                        break;
                    }
                }
            }
            if (PromotionScreen.instance != null) {
                ++PromotionScreen.instance.frameCount;
            }
        }
        return PromotionScreen.active;
    }

    /**
     * The first call only loads images and draws nothing; later calls draw the entry icon with its
     * bottom-right corner at (240, 310). If loading fails, the icon stays null and the next call
     * tries again. selectedImage and pageDotImage, which paintMain and paintSlide draw, are loaded
     * only here.
     */
    public static void drawPromoImage(final Graphics graphics, final int x, final int y) {
        if (PromotionScreen.entryIcon == null) {
            try {
                PromotionScreen.entryIcon = Image.createImage("/Promotion_image.png");
                Image.createImage("/setlect.png");
                PromotionScreen.selectedImage = Image.createImage("/setlect_1.png");
                PromotionScreen.pageDotImage = Image.createImage("/setlect_2.png");
                Image.createImage("/Arrow");
            }
            catch (IOException ex) {}
            return;
        }
        // The clip is narrowed to the icon's rectangle and left that way for the caller.
        graphics.setClip(240 - PromotionScreen.entryIcon.getWidth(), 310 - PromotionScreen.entryIcon.getHeight(), PromotionScreen.entryIcon.getWidth(), PromotionScreen.entryIcon.getHeight());
        graphics.drawImage(PromotionScreen.entryIcon, 240, 310, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Drops the instance and entry images and resets the index, so the next init starts on entry
     * 0; the text arrays stay until loadConfig replaces them.
     */
    private void resetState() {
        PromotionScreen.instance = null;
        PromotionScreen.active = false;
        for (int i = 0; i < PromotionScreen.count; ++i) {
            PromotionScreen.images[i] = null;
        }
        this.slideOffset = 0;
        this.titleY = 0;
        this.scrollRow = 0;
        this.contentHeight = 0;
        this.scrollOffset = 0;
        this.contentAreaHeight = 0;
        PromotionScreen.currentIndex = 0;
    }

    private PromotionScreen() {
        this.screen = 0;
        this.frameCount = 0;
        this.slideOffset = 0;
        this.titleY = 0;
        this.scrollRow = 0;
        this.contentHeight = 0;
        this.scrollOffset = 0;
        this.contentAreaHeight = 0;
        loadConfig();
    }

    /**
     * Reads the whole resource, taking available() as its length, and decodes it as UTF-8. Six
     * values are expected in order: entry count; titles, link fragments and bodies as
     * ';'-terminated lists of that count; marquee text; then two soft-key labels. An IOException
     * is only printed.
     */
    private static void loadConfig() {
        final String s = "XPro.txt";
        try {
            final String[] fields = new String[6];
            StringBuffer sb = new StringBuffer();
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(s).toString());
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final int n = dataInputStream.available();
            final byte[] bytes = new byte[n];
            for (int i = 0; i < n; ++i) {
                bytes[i] = dataInputStream.readByte();
            }
            final String text = new String(bytes, 0, n, "UTF-8");
            int fieldIndex = 0;
            // each value follows a ':' and runs up to the next carriage return
            for (int j = 1; text.length() > j; ++j) {
                // The scan starts at index 1, so a ':' as the very first character is not a
                // separator.
                if (text.charAt(j) == ':') {
                    ++j;
                    if (j >= text.length()) {
                        break;
                    }
                    char c;
                    // Later colons stay in the value. For 'Count:3\r\n' the value is '3', and the
                    // '\n' and next key are skipped up to the following ':'.
                    while ((c = text.charAt(j)) != '\r') {
                        sb.append(c);
                        ++j;
                        if (j >= text.length()) {
                            break;
                        }
                    }
                    fields[fieldIndex++] = sb.toString();
                    sb = new StringBuffer();
                }
            }
            dataInputStream.close();
            PromotionScreen.count = Integer.parseInt(fields[0]);
            PromotionScreen.titles = splitFields(fields[1], PromotionScreen.count);
            PromotionScreen.urls = splitFields(fields[2], PromotionScreen.count);
            PromotionScreen.bodies = splitFields(fields[3], PromotionScreen.count);
            PromotionScreen.bottomText = fields[4];
            // A label missing its closing ';' stays null, and drawSoftKeys then skips it.
            PromotionScreen.softKeyLabels = splitFields(fields[5], 2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        PromotionScreen.images = new Image[PromotionScreen.count];
        try {
            for (int k = 0; k < PromotionScreen.count; ++k) {
                // Entry k uses Promotion_image(k+1).png; a failed load stops the loop and leaves
                // that slot and later ones null.
                PromotionScreen.images[k] = Image.createImage(new StringBuffer().append("/Promotion_image").append(k + 1).append(".png").toString());
            }
        }
        catch (IOException ex) {}
        // Every entry is laid out with the first image's height.
        PromotionScreen.imageHeight = PromotionScreen.images[0].getHeight();
    }

    private void resetScroll() {
        this.scrollRow = 0;
        this.contentHeight = 0;
        this.scrollOffset = 0;
        this.contentAreaHeight = 0;
    }

    /**
     * Paints background, page dots, title, image, the clipped body, scroll arrows, marquee and
     * soft keys, and stores the two heights the next update uses to limit scrolling.
     */
    private void paintMain(final Graphics graphics) {
        graphics.fillRect(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
        if (PromotionScreen.titles[0].length() > 0) {
            // Only entry 0's title decides this; without it titleY stays 0 and the image starts at
            // the top, with it the image starts at y 40 on a 320-high screen.
            this.titleY = PromotionScreen.screenHeight / 8;
        }
        // Example: 320 - 40 - 150 - 75 = 55 pixels of body for a 150-high image.
        this.contentAreaHeight = PromotionScreen.screenHeight - this.titleY - PromotionScreen.imageHeight - 75;
        graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
        graphics.setColor(16766105);
        for (int n = 0; n < PromotionScreen.count; ++n) {
            // Dots are 20 pixels apart about the centre; with 3 entries count / 2 is 1, giving x
            // 100, 120 and 140, and selectedImage then marks the current dot.
            graphics.drawImage(PromotionScreen.pageDotImage, (n - PromotionScreen.count / 2) * 20 + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawImage(PromotionScreen.selectedImage, (PromotionScreen.currentIndex - PromotionScreen.count / 2) * 20 + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(new StringBuffer().append("").append((PromotionScreen.titles[PromotionScreen.currentIndex].length() > 0) ? PromotionScreen.titles[PromotionScreen.currentIndex] : "").toString(), PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight / 40, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(PromotionScreen.images[PromotionScreen.currentIndex], PromotionScreen.screenWidth / 2, this.titleY, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, this.titleY + PromotionScreen.imageHeight, PromotionScreen.screenWidth, this.contentAreaHeight);
        // The body's top moves with scrollOffset, so after two rows down it starts 2 * lineHeight
        // higher and the clip hides rows above the area; the returned drawn height becomes
        // contentHeight.
        this.contentHeight = drawWrapped(graphics, PromotionScreen.bodies[PromotionScreen.currentIndex], 0, new int[] { 0, 0, this.scrollOffset + this.titleY + PromotionScreen.imageHeight, PromotionScreen.screenWidth, PromotionScreen.screenHeight }, Graphics.TOP | Graphics.HCENTER);
        final int totalRows = this.contentHeight / PromotionScreen.lineHeight;
        final int visibleRows = this.contentAreaHeight / PromotionScreen.lineHeight;
        if (this.scrollRow < totalRows - visibleRows) {
            graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
            graphics.drawString("\u2193", PromotionScreen.screenWidth / 3, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.scrollRow != 0) {
            graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
            graphics.drawString("\u2191", PromotionScreen.screenWidth / 3, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        }
        drawMarquee(graphics, PromotionScreen.bottomText, 0, PromotionScreen.screenHeight - 2 * PromotionScreen.lineHeight, PromotionScreen.screenWidth, PromotionScreen.screenHeight, 3);
        drawSoftKeys(graphics, PromotionScreen.softKeyLabels[0], PromotionScreen.softKeyLabels[1]);
    }

    /**
     * Draws paintMain's frame without body or arrows, then the entry just left and the new one
     * side by side. Entry i is placed at slideOffset + i * (45 + screenWidth / 2) + screenWidth /
     * 2, 165 pixels per index on a 240-wide screen, so with offset 0 entry 1 sits at x 285.
     */
    private void paintSlide(final Graphics graphics) {
        graphics.fillRect(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
        if (PromotionScreen.titles[0].length() > 0) {
            this.titleY = PromotionScreen.screenHeight / 8;
        }
        this.contentAreaHeight = PromotionScreen.screenHeight - this.titleY - PromotionScreen.imageHeight - 75;
        graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
        graphics.setColor(16766105);
        for (int n = 0; n < PromotionScreen.count; ++n) {
            graphics.drawImage(PromotionScreen.pageDotImage, (n - PromotionScreen.count / 2) * 20 + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawImage(PromotionScreen.selectedImage, (PromotionScreen.currentIndex - PromotionScreen.count / 2) * 20 + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
        drawMarquee(graphics, PromotionScreen.bottomText, 0, PromotionScreen.screenHeight - 2 * PromotionScreen.lineHeight, PromotionScreen.screenWidth, PromotionScreen.screenHeight, 3);
        switch (this.screen) {
            case 10: {
                // After moving back, currentIndex + 1 is the entry just left, so both indices
                // exist; it is drawn first, then the current one.
                for (int i = PromotionScreen.currentIndex + 1; i > PromotionScreen.currentIndex - 1; --i) {
                    graphics.drawImage(PromotionScreen.images[i], this.slideOffset + i * (45 + PromotionScreen.screenWidth / 2) + PromotionScreen.screenWidth / 2, this.titleY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(new StringBuffer().append("").append((PromotionScreen.titles[i].length() > 0) ? PromotionScreen.titles[i] : "").toString(), this.slideOffset + i * (45 + PromotionScreen.screenWidth / 2) + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight / 40, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 11: {
                // After moving forward, currentIndex - 1 is the entry just left and is at least 0.
                for (int j = PromotionScreen.currentIndex - 1; j < PromotionScreen.currentIndex + 1; ++j) {
                    graphics.drawImage(PromotionScreen.images[j], this.slideOffset + j * (45 + PromotionScreen.screenWidth / 2) + PromotionScreen.screenWidth / 2, this.titleY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(new StringBuffer().append("").append((PromotionScreen.titles[j].length() > 0) ? PromotionScreen.titles[j] : "").toString(), this.slideOffset + j * (45 + PromotionScreen.screenWidth / 2) + PromotionScreen.screenWidth / 2, PromotionScreen.screenHeight / 40, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
        }
        drawSoftKeys(graphics, PromotionScreen.softKeyLabels[0], PromotionScreen.softKeyLabels[1]);
    }

    private static boolean isAction(final int n) {
        return PromotionScreen.pendingAction == n;
    }

    /**
     * Only -1 to -7 are stored; other values leave the queued action unchanged, and a later call
     * in the same frame replaces an earlier one.
     */
    public static void setAction(final int n) {
        if (n == -1) {
            PromotionScreen.pendingAction = -1;
        }
        else if (n == -2) {
            PromotionScreen.pendingAction = -2;
        }
        else if (n == -3) {
            PromotionScreen.pendingAction = -3;
        }
        else if (n == -4) {
            PromotionScreen.pendingAction = -4;
        }
        else if (n == -5) {
            PromotionScreen.pendingAction = -5;
        }
        else if (n == -6) {
            PromotionScreen.pendingAction = -6;
        }
        else if (n == -7) {
            PromotionScreen.pendingAction = -7;
        }
    }

    private static void drawSoftKeys(final Graphics graphics, final String left, final String right) {
        graphics.setColor(16766105);
        graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
        if (left != null) {
            graphics.drawString(left, 5, PromotionScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            graphics.drawString(right, PromotionScreen.screenWidth - 5, PromotionScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Like the save-config split, but stops once size items are filled.
     */
    private static String[] splitFields(final String s, final int size) {
        // Each item must end with ';': for "A;B;C" and size 3 the result is {"A", "B", null},
        // since text after the last ';' is never stored.
        final String[] array = new String[size];
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int n = 0;
        while (i < s.length()) {
            final char c;
            if ((c = s.charAt(i)) == ';') {
                array[n++] = sb.toString();
                sb = new StringBuffer();
                if (n == size) {
                    break;
                }
            }
            else {
                sb.append(c);
            }
            ++i;
        }
        return array;
    }

    /**
     * Draws s as lines centred in width array[3] from y array[2], measuring with the Graphics'
     * current font, and returns the height drawn (lines times font height).
     */
    private static int drawWrapped(final Graphics graphics, final String s, final int n, final int[] array, final int anchor) {
        String line = null;
        int width = 0;
        int y = array[2];
        final int maxWidth = array[3];
        int start = 0;
        for (int i = 0; i < s.length(); ++i) {
            width += graphics.getFont().charWidth(s.charAt(i));
            if (s.charAt(i) == '|') {
                // '|' forces a line break and is not drawn
                line = s.substring(start, i);
                start = i + 1;
                width = 0;
            }
            else if (width > maxWidth) {
                // The overflowing character is pushed back so it begins the next line. With room
                // for 4 equal characters, "abcdef" becomes "abcd" and "ef".
                --i;
                line = s.substring(start, i + 1);
                width = 0;
                start = i + 1;
            }
            else if (i == s.length() - 1) {
                line = s.substring(start, i + 1);
                width = 0;
            }
            if (line != null) {
                graphics.drawString(line, array[1] + array[3] / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += graphics.getFont().getHeight();
                line = null;
            }
        }
        return y - array[2];
    }

    /**
     * Scrolls s left 3 pixels per call. New text starts at x = width and restarts from there once
     * it has moved past x 0 by more than its own width. On a 240-wide band the text is at x 240 on
     * the first call and x 0 on the 81st.
     */
    private static void drawMarquee(final Graphics graphics, final String s, final int x, final int y, final int width, final int height, final int speed) {
        if (s == null || s == "") {
            return;
        }
        if (!PromotionScreen.marqueeText.equals(s)) {
            PromotionScreen.marqueeOffset = -width;
            PromotionScreen.marqueeText = s;
        }
        // The clip stops 3 pixels short of the right edge; the full-screen clip is restored
        // afterwards.
        graphics.setClip(0, y, width - 3, height);
        graphics.drawString(s, 0 - PromotionScreen.marqueeOffset, y, Graphics.TOP | Graphics.LEFT);
        if ((PromotionScreen.marqueeOffset += 3) > PromotionScreen.font.stringWidth(s)) {
            PromotionScreen.marqueeOffset = -width;
        }
        graphics.setClip(0, 0, PromotionScreen.screenWidth, PromotionScreen.screenHeight);
    }

    static {
        PromotionScreen.entryIcon = null;
        PromotionScreen.selectedImage = null;
        PromotionScreen.pageDotImage = null;
        PromotionScreen.instance = null;
        PromotionScreen.pendingAction = 0;
        // lineHeight and marquee widths come from this font, fixed once at class load.
        PromotionScreen.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        PromotionScreen.lineHeight = PromotionScreen.font.getHeight();
        PromotionScreen.marqueeOffset = 0;
        PromotionScreen.marqueeText = "";
    }
}
