/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves: fills polygons through the Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of the n points (xs[xOff + i], ys[yOff + i]) in the colour argb, as a fan
     * of triangles from its first point; a fully transparent colour draws nothing.
     */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }
        int old = g.getColor();
        g.setColor(argb & 0xFFFFFF);
        for (int i = 1; i + 1 < n; i++) {
            g.fillTriangle(xs[xOff], ys[yOff], xs[xOff + i], ys[yOff + i], xs[xOff + i + 1], ys[yOff + i + 1]);
        }
        g.setColor(old);
    }
}
