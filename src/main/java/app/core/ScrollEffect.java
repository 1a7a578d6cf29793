package app.core;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen effects: drifting white particles and sliding image overlays.
 */
public final class ScrollEffect {

    /** Active effect bits: 0x02 particles, 0x08 slide, 0x10 rotated slide. */
    private static int  transitionFlags = 0;
    /** Bit 0x02 enables the particle pass in render(); cleared by stopScroll(). */
    public  static int  effectFlags     = 2;

    private static Random rnd = new Random();

    /** Particle positions (x,y pairs).*/
    private static int[] px = new int[100];
    /** Particle velocities (vx,vy pairs).*/
    private static int[] pv = new int[100];
    /** Particle current frame index (into frameOffset).*/
    private static int[] pf = new int[50];

    /** Horizontal direction of the particles (-1 = leftwards).*/
    private static int driftDirection   = 0;
    private static int particleCount = 0;
    private static boolean particlesSettled = false;
    private static int speedMultiplier = 0;

    static {
        // These local tables are built and dropped inside the initializer; nothing outside this
        // block can read them.
        int[] frameTable = {0, 0, 6, 10, 15, 0, 8, 15, 30, 0, 14, 25, 50, 0, 6, 10, 60, 0, 11, 20, 75, 0, 14, 25};
        int[][] grid = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        int[] wave = {0, -2, -3, -3, -2, 0};
    }

    /** Slide parameters.*/
    private static Image slideImg   = null;
    private static int   slideX     = 0;

    /** 8 offsets (dx,dy) the particle frames are drawn at around (px,py).*/
    private static int[] frameOffset = new int[]{
        0, -2,   1, -1,   2, 0,   1, 1,   0, 2,   -1, 1,   -2, 0,   -1, -1
    };

    /** Stops all effects immediately.*/
    public static void stopScroll() {
        // Clears only effectFlags, so a slide or rotated slide already running in transitionFlags
        // keeps playing to its end.
        effectFlags = 0;
    }

    /** Renders/animates the active effect; returns 1 when an effect just finished.*/
    public static int render(Graphics g) {
        // slide effect
        if ((transitionFlags & 0x08) != 0) {
            // The 240x320 clip and fill sizes match the screen area assumed by every pass in
            // render().
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // Blacks out everything from the slide's right edge rightwards, so the strip grows
            // from the left as slideX advances.
            g.fillRect(slideX, 0, 240, 320);
            // tile the slide image
            for (int yt = 0; yt < (320 / slideImg.getHeight()) + 1; yt++) {
                g.drawImage(slideImg, slideX, yt * slideImg.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
            }
            // 24 pixels per tick over 21 ticks gives 504, well past the 240-pixel width before the
            // effect reports done.
            slideX += 24;
            slideTicks++;
            // The tick counter is checked after incrementing, so the pass returns 1 on the 21st
            // frame and clears its own bit.
            if (slideTicks > 20) {
                transitionFlags &= ~0x08;
                return 1;
            }
            return 0;
        }
        // rotated slide effect
        if ((transitionFlags & 0x10) != 0) {
            g.setClip(0, 0, 240, 320);
            for (int yt = 0; yt < (320 / slideImg.getHeight()) + 1; yt++) {
                g.drawRegion(slideImg, 0, 0, slideImg.getWidth(), slideImg.getHeight(),
                    Sprite.TRANS_ROT180, slideX, yt * slideImg.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
            }
            g.setColor(0);
            // Once the image has moved fully past x=0, the area it left behind on the left is
            // filled black.
            if (slideX - slideImg.getWidth() > 0) {
                g.fillRect(0, 0, slideX - slideImg.getWidth(), 320);
            }
            slideX += 24;
            slideTicks++;
            if (slideTicks > 20) {
                transitionFlags &= ~0x10;
                return 1;
            }
            return 0;
        }
        // particle effect
        if ((effectFlags & 0x02) != 0) {
            g.setClip(0, 0, 240, 320);
            int doneCount = 0;
            for (int i = 0; i < particleCount; i++) {
                g.setColor(0x00FFFFFF);
                // Each particle is a 2x2 white dot nudged by one of eight offsets, so it wobbles
                // around its drift path.
                g.fillRect(px[i << 1] + frameOffset[pf[i] << 1],
                           px[(i << 1) + 1] + frameOffset[(pf[i] << 1) + 1], 2, 2);
                px[i << 1] += pv[i << 1];
                px[(i << 1) + 1] += pv[(i << 1) + 1];
                pf[i]++;
                // Keeps the frame index in 0..7, matching the eight offset pairs in frameOffset.
                pf[i] %= 8;
                // particle moved off-screen - recycle
                if (px[i << 1] < 0 || (px[i << 1] > 240)
                    || px[(i << 1) + 1] > 320) {
                    // Until particles are settled, off-screen ones respawn at once, so doneCount
                    // stays 0 and the effect never ends by itself.
                    if (particlesSettled == false) {
                        spawnParticle(i, false);
                    } else {
                        doneCount++;
                    }
                }
            }
            if (doneCount >= particleCount && (transitionFlags & 0x02) != 0) {
                transitionFlags &= ~0x02;
                particlesSettled = false;
                return 1;
            }
        }
        return 0;
    }

    private static int slideTicks = 0;

    /** Starts the particle effect.*/
    public static void start(boolean fadeForward_, int x, int y,
                             boolean hasLoop, int particles) {
        transitionFlags |= 0x02;
        // The arguments are not used; every start gets leftward drift, speed 5 and 20 particles.
        driftDirection = -1;
        speedMultiplier = 5;
        particleCount = 20;
        for (int i = 0; i < particleCount; i++) {
            spawnParticle(i, false);
        }
    }

    /** Spawns/recycles one particle at a random edge or anywhere.*/
    private static void spawnParticle(int i, boolean anywhere) {
        int rx = rnd.nextInt();
        // Negating Integer.MIN_VALUE leaves it negative, so x can be negative in that one case;
        // otherwise x is in 0..239.
        int x = (rx < 0 ? -rx : rx) % 240;
        int ry = rnd.nextInt();
        int y = (ry < 0 ? -ry : ry) % 320;
        if (anywhere) {
            px[i << 1] = x;
            px[(i << 1) + 1] = y;
        } else {
            // The remainder can be negative, so edge < 3 is true for about 9 of 13 values in
            // -6..6, and most particles spawn on the top edge.
            int edge = rnd.nextInt() % 7;
            if (edge < 3) {
                px[i << 1] = x;
                px[(i << 1) + 1] = 0;
            } else {
                // Other particles start on the side they drift away from, at x=240 when moving
                // left.
                px[i << 1] = (driftDirection == -1) ? 240 : 0;
                px[(i << 1) + 1] = y;
            }
        }
        int rvx = rnd.nextInt();
        int vx = (rvx < 0 ? -rvx : rvx);
        int rvy = rnd.nextInt();
        int vy = (rvy < 0 ? -rvy : rvy);
        // With speedMultiplier 5, horizontal speed is 2 + (vx % 2), so 2 or 3, flipped to negative
        // by driftDirection.
        pv[i << 1] = (speedMultiplier / 2) + (vx % (speedMultiplier / 2));
        pv[i << 1] *= driftDirection;
        // Vertical speed is 5 + (vy % 5), so 5..9 pixels per frame downward.
        pv[(i << 1) + 1] = speedMultiplier + (vy % speedMultiplier);
        int rf = rnd.nextInt();
        pf[i] = (rf < 0 ? -rf : rf) % 8;
    }

    /** Lets the particles leave the screen: those that drift off are no longer respawned.*/
    public static void tick() {
        particlesSettled = true;
    }

    /** Starts a sliding-image screen transition.*/
    public static void startSlide(int imgId) {
        // The image is loaded once and kept; if loading fails slideImg stays null and the next
        // render of the slide will fault on it.
        if (slideImg == null) {
            try {
                slideImg = Image.createImage("/ScrollEffectImg.png");
            } catch (Exception e) {}
        }
        slideX = 0;
        // Only the rotated slide is started here; imgId is not used.
        transitionFlags |= 0x10;
        slideTicks = 0;
    }
}
