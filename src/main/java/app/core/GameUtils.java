/*
 * Static helpers for the game, grouped by use: bounded random numbers, an inclusive rectangle
 * test, text drawing, integer trigonometry, an integer square root and vector scaling, audio
 * player handling, and translucent rectangle fills. Angles come in two units: atan2Angle uses 256
 * units per turn and searches tanTable, while the sin and cos helpers take whole degrees and read
 * the 91-entry sinTable in 4.12 fixed point, where 4096 means 1.0. drawScrollingText keeps its
 * position in the static fields scrollOffset and lastText between calls, so it must be called once
 * per frame with the same message for the text to move.
 */
package app.core;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import app.engine.UiConfig;
import app.sprite.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameUtils {

	private GameUtils() {}
	
	public static final int randomInt(int num) {
		if (num == 0) {
			return 0;
		} else 	{
			// For num 6 the result is 0 to 5.
			return Math.abs(random.nextInt()) % num;
		}
	}
	
	

	/**
	 * Gives a value from low up to but not including high, or low when both are equal; for low 3
	 * and high 7 it is 3 to 6.
	 */
	public static final int randomRange(int low, int high) {
		int range = high - low;		
		int rand = randomInt(range);
		return rand += low;
	}

	
	/**
	 * Both edges are inclusive and either corner may be the larger one; with startX 10 and endX 2,
	 * testX 5 passes.
	 */
	public static final boolean inBounds(int testX, int testY, int startX,
			int startY, int endX, int endY) {
		if (startX > endX) {
			if (testX <= startX && testX >= endX) {
			} else {
				return false;
			}
		} else {
			if (testX >= startX && testX <= endX) {
			} else {
				return false;
			}
		}

		if (startY > endY) {
			if (testY <= startY && testY >= endY) {
			} else {
				return false;
			}

		} else {
			if (testY >= startY && testY <= endY) {
			} else {
				return false;
			}
		}
		return true;
	}

	public static final void drawScrollingText(Graphics g, String message, int scrolFrame, int y, int width, int frame1, int frame2) {
		if (message == null || message == "")
		{
			return;
		}

		// A new message restarts at offset -240, so it is first drawn at x 250, right of the
		// screen, and moves in from there.
		if (!lastText.equals(message)) {
			scrollOffset = -240;
			lastText = message;
		}

		
		g.setClip(10, y, width-3, 20);
		g.setFont(GameCanvas.textFont);
		ScreenHelper.drawText(g, message, 10 - scrollOffset, y, Graphics.TOP | Graphics.LEFT, (short) -8449, 57087);
		               
		// Each call moves the text 2 pixels left; once the offset passes the text width, it
		// restarts at -width, just right of the clip.
		scrollOffset += 2;
		if (scrollOffset > UiConfig.FONT_SMALL_BOLD.stringWidth(message))
		{
			scrollOffset = -width;
		}
		// Restores the full 240 by 320 screen clip so later drawing is not cut to the text strip.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Angle of the vector (i, j), 256 units per full turn.
	 */
	public static final int atan2Angle(int i, int j) {
		if (i == 0 && j == 0) {
			return 0;
		}
		int absX = i >= 0 ? i : -i;
		int absY = j >= 0 ? j : -j;
		int angle;
		// The smaller component over the larger, shifted left 12 bits, is a tangent in 4.12 fixed
		// point from 0 to 4096, so nearestIndex gives 0 to 32 units (up to 45 degrees). In the
		// steeper case the angle is taken from the quarter turn, 64. The shift keeps int range
		// only while the magnitudes are below 524288.
		if (absX >= absY) {
			angle = nearestIndex((absY << 12) / absX);
		} else {
			angle = 64 - nearestIndex((absX << 12) / absY);
		}

		// Places the first-quadrant angle in its quadrant: for (1, 1) the angle is 32; for (-1, 1)
		// it is 128 - 32 = 96; for (-1, -1) it is 160.
		if (i >= 0) {
			if (j >= 0)
				return angle;
			return 256 - angle;
		}
		if (j >= 0)
			return 128 - angle;
		return angle + 128;
	}

	/**
	 * Binary search for the index of tanTable whose value is closest to the given one.
	 */
	private static final int nearestIndex(int value) {
		// Searches the 33 entries of tanTable, whose indexes run 0..32. The result is whichever
		// of the two bracketing entries is nearer to value.
		int low = 0;
		int high = 32;
		int mid = 16;
		int step = 16;
		// Five passes with step 8, 4, 2, 1 and 0 narrow low and high to adjacent indexes. For
		// value 4096, mid runs 16, 24, 28, 30, 31, leaving low 31 and high 32, and 32 wins because
		// tanTable[32] is 1 away.
		while (step > 0) {
			step >>= 1;
			if (tanTable[mid] > value) {
				high = mid;
				mid -= step;
			} else {
				low = mid;
				mid += step;
			}
		}
		if (tanTable[high] - value < value - tanTable[low]) {
			return high;
		}
		return low;
	}

	public static final int scaleSin(int i, int j) {
		// sinLookup gives 4.12 values and the shifts total 22 bits, so the result is about i times
		// sin(j degrees) divided by 1024; for i 1048576 and j 90 it is 4096 * 4096 >> 14 = 1024.
		return (i >> 8) * sinLookup(j) >> 14;
	}

	/**
	 * Newton iteration for the integer square root; the loop stops once the estimate no longer
	 * shrinks, and the last estimate that shrank is the root. For 10 the estimates are 10, 5, 3,
	 * 3, giving 3; for 8 they are 8, 4, 3, 2, 3, giving 2.
	 */
	public static final int isqrt(int i) {
		if (i <= 0) {
			return 0;
		}
		int j = i;
		int previous;
		do {
			previous = j;
			// Addition binds tighter than the shift, so the new estimate is the average of j and i
			// / j.
			j = j + i / previous >> 1;
		} while (j < previous && j > 0);
		return previous;
	}

	/**
	 * Scales (i, j) to length about k: for (3, 4, 10) the length is isqrt(25) = 5, giving (6, 8).
	 * A zero vector gives (0, 0).
	 */
	public static int[] normalize(int i, int j, int k) {
		int ai[] = { 0, 0 };
		if (i == 0 && j == 0) {
			ai[0] = 0;
			ai[1] = 0;
		} else {
			int l = isqrt(i * i + j * j);
			if (l == 0) {
				l = 1;
			}
			ai[0] = i * k / l;
			ai[1] = j * k / l;
		}
		return ai;
	}

	public static final Player createPlayer(String s) {
		Player player = null;
		// The MIME type is chosen from the file extension. On any failure the error is printed, the
		// player and the stream are closed, and null is returned.
		InputStream audioStream = "mig".getClass().getResourceAsStream("/" + s);
		try {
			player = Manager.createPlayer(audioStream, ((s.endsWith("amr")) ? "audio/amr"
					: ((s.endsWith("mid")) ? "audio/midi" : (s.endsWith("wav")) ? "audio/x-wav"
							: (s.endsWith("aac")) ? "audio/3gp" : "")));
			// Realizing and prefetching here means the player is ready to start at once; an
			// extension other than the four listed passes an empty type string.
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
			closePlayer(player);
			player = null;
			try {
				audioStream.close();
			} catch (Exception ex) {
			}
		}

		return player;

	}

	public static final void playLoop(Player player) {
		if (player == null) {
			return;
		}
		try {
			// A player not yet prefetched is realized and prefetched first; a loop count of -1
			// makes it repeat without end. Any failure is printed and ignored.
			if (player.getState() != Player.PREFETCHED) {
				player.realize();
				player.prefetch();
				player.setLoopCount(-1);
				player.start();
			} else {
				player.setLoopCount(-1);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null player is ignored and failures while closing are printed, so callers can pass any
	 * player, including one that failed to start.
	 */
	public static final void closePlayer(Player player) {
		if (player == null) {
			return;
		}
		try {
			player.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * layoutBox[1] is the left edge, layoutBox[2] the top and layoutBox[3] the line width, and each line is centered
	 * within that width. A '|' forces a line break. The return value is the height used.
	 */
	public static int drawWrappedText(Graphics g, String message, int color, int layoutBox[], int mult) {
		String line = null;
		int tw = 0;
		int startY = layoutBox[2];
		int lineWidth = layoutBox[3];
		int lineEnd = 0;
		int pad = 4;
		int lineStart = 0;

		for (int i = 0; i < message.length(); i++) {
			// The width of each character is added before it is checked, including a '|' whose
			// width is then dropped by the reset.
			tw += GameCanvas.getCharWidth(message.charAt(i));

			if (message.charAt(i) == '|') {
				lineEnd = i - 1;
				line = message.substring(lineStart, lineEnd + 1);
				lineStart = i + 1;
				tw = 0;
			} else if (tw > lineWidth) {
				// Steps back one character so the line ends before the one that overflowed; the
				// loop then visits that character again as the start of the next line, with the
				// width count starting from zero.
				i--;
				line = message.substring(lineStart, i + 1);
				tw = 0;
				lineStart = i + 1;
			} else if (i == message.length() - 1) {
				line = message.substring(lineStart, i + 1);
				tw = 0;
			}

			if (line != null) {
				g.setFont(GameCanvas.textFont);
				ScreenHelper.drawText(g, line, layoutBox[1] + layoutBox[3] / 2, startY, Graphics.TOP | Graphics.HCENTER, (short) -8449, 57087);
				// Each line adds the font height plus 4 pixels, so two lines with a 16-pixel font
				// return 40.
				startY += GameCanvas.getFontHeight(g) + pad;
				line = null;
			}
		}

		return startY - layoutBox[2];
	}

	private static int sinLookup(int i) {
		int k = i;
		// Brings the degree value into 0 to 360 by adding or taking away 360, then mirrors it onto
		// the 0 to 90 table: 200 degrees reads -(sinTable[20]) = -1400, and 360 reads sinTable[0]
		// = 0.
		do {
			if (k >= 0)
				break;
			k += 360;
		} while (true);
		do {
			if (k <= 360)
				break;
			k -= 360;
		} while (true);
		i = k;
		if (k <= 90)
			i = sinTable[k];
		else if (k <= 180)
			i = sinTable[180 - k];
		else if (k <= 270)
			i = -(sinTable[k - 180]);
		else
			i = -(sinTable[360 - k]);
		return i;
	}
	
	public static int mulSin(int i, int j) {
		// Below 524288 the product with a 4.12 value still fits in an int, so it is shifted by 12
		// at once; larger i is shifted 4 bits first and 8 after, the same 12 in total, losing its
		// low 4 bits. For i 1000 and 30 degrees the result is 1000 * 2048 >> 12 = 500.
		if (i < 524288)
			return (i * sinLookup(j)) >> 12;
		else
			return ((i >> 4) * sinLookup(j)) >> 8;
	}

	public static int mulCos(int i, int j) {
		if (i < 524288)
			return (i * cosLookup(j)) >> 12;
		else
			return ((i >> 4) * cosLookup(j)) >> 8;
	}

	
	private static int cosLookup(int i) {
		int k = i;
		do {
			if (k >= 0)
				break;
			k += 360;
		} while (true);
		do {
			if (k <= 360)
				break;
			k -= 360;
		} while (true);
		i = k;
		// Cosine reads the same sine table with the angle shifted by 90 degrees: 120 degrees gives
		// -(sinTable[30]) = -2048.
		if (k <= 90)
			i = sinTable[90 - k];
		else if (k <= 180)
			i = -(sinTable[k - 90]);
		else if (k <= 270)
			i = -(sinTable[270 - k]);
		else
			i = sinTable[k - 270];
		return i;
	}
	
	
	
	/**
	 * The rectangle is drawn as a four-corner polygon through DirectGraphics, which takes color as
	 * an ARGB value, so its top byte sets the alpha.
	 */
	public static  void fillAlphaRect(Graphics g, int x, int y, int width, int height, int color) {
        int[] xPoints = new int[] { x, x + width, x + width, x };
        int[] yPoints = new int[] { y, y, y + height, y + height };

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

	/**
	 * tan values from 0 to Pi/4 in 32 steps (4.12 fixed point)
	 */
	private static final short tanTable[] = { 0, 100, 201, 302, 403, 505, 607,
			710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
			1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361,
			3533, 3712, 3899,
			4095
	};

	/**
	 * sin values from 0 to Pi/2 in 64 steps (4.12 fixed point)
	 */
	private static final short sinTableOld[] = { 0, 100, 200, 301, 401, 501,
			601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
			1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598,
			2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348,
			3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856,
			3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084,
			4091, 4094, 4096 };

	/**
	 * sin values from 0 to Pi/2 in 64 steps (4.12 fixed point) REVERSE
	 * ORDER!
	 */
	private static final short sinTable1[] = { 4096, 4094, 4091, 4084, 4076,
			4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
			3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289,
			3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519,
			2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567,
			1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401,
			301, 200, 100, 0 };

	/**
	 * sin values from 0 to Pi/2 in 16-bit format (1.14 fixed point)
	 */
	private static final short sinTable14[] = { 0, 286, 571, 856, 1143, 1428, 1712,
			1997, 2280, 2562, 2844, 3126, 3406, 3686, 3963, 4240, 4515, 4790,
			5062, 5334, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692,
			7942, 8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10087, 10310,
			10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174,
			12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741,
			13893, 14044, 14188, 14329, 14465, 14598, 14725, 14848, 14966,
			15081, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15825,
			15897, 15964, 16025, 16082, 16134, 16182, 16225, 16261, 16293,
			16321, 16344, 16361, 16374, 16380, 16384 };

	
	private static Random random = new Random();

	/**
	 * Pixels the current message has scrolled; the text is drawn at x 10 - scrollOffset.
	 */
	private static int scrollOffset = 0;
	/**
	 * The message last drawn; comparing against it tells a new message, which restarts the scroll.
	 */
	private static String lastText = "";

	/**
	 * sin values for 0 to 90 degrees, one per degree (4.12 fixed point)
	 */
	private static final int[] sinTable = { 
		0, 71, 142, 214, 285, 357, 428,	499, 570, 641, 711, 781, 851, 921, 990, 1060, 
		1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795,
		1859, 1922, 1985, 
		2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 
		2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395,
		3434, 3473, 3510, 3547, 3582, 
		3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991,
		4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096 };
		

}
