/*
 * Loads a stage's tile layers and tile sheets and renders them through an off-screen buffer that
 * wraps in both directions. loadStage must run before the tables are used, and createBuffer before
 * update draws into the buffer. update draws only the tile columns and rows newly in view and then
 * moves the camera up, while paint copies the visible 240 by 320 window from the buffer to the
 * screen. All state is static and shared by these calls, and clearTileSheets drops the sheets and
 * zeroes the cached tile range.
 */
package stage;

import app.core.DebugLog;

import app.engine.UiConfig;

import app.sprite.GameCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StageRenderer implements UiConfig {
  private static int layerCount;
  private static int[] layerWidths;
  private static int[] layerHeights;
  private static byte[][] layerTiles;
  private static int[] layerPixelWidths;
  private static int[] layerPixelHeights;
  private static boolean redrawRequested;
  /**
   * Tile column and row range already drawn into the buffer, compared by update to find what is
   * new.
   */
  private static int cachedStartCol;
  private static int cachedEndCol;
  private static int cachedStartRow;
  private static int cachedEndRow;
  private static int bufferWidth;
  private static int bufferHeight;
  public static Image buffer;
  private static Graphics bufferGraphics;
  /**
   * Entry count and bytes of the four-byte table at the head of the stage file; its first entry is
   * the size of the layer block.
   */
  private static int offsetCount;
  private static byte[] offsetTable;
  public static ScrollingImage[] sprites = null;

  public static int levelWidth;

  static public int levelHeight;

  public static int cameraY;

  /**
   * Sheet width in tiles per layer, filled by computeTilesPerRow.
   */
  private static int[] tilesPerRow = new int[4];
  private static Image[] tileSheets = new Image[4];

  public static int loadStage(int[] spriteData, int stage)
  {
    try {
      sprites = new ScrollingImage[10];
      // spriteData is read in triples of image number, speed and start x. Trailing values short of
      // a triple are ignored, and at most ten triples fit the array.
      for (int i = 0; i < spriteData.length / 3; i++) {
        sprites[i] = new ScrollingImage(
          spriteData[(3 * (i + 1) - 1)], -1, spriteData[(3 * (i + 1) - 2)], 
          Image.createImage(
          new StringBuffer().append("/g").append(spriteData[(3 * (i + 1) - 3)]).toString()));
      }

      // Only sheets 0 and 1 are loaded. A stage outside 0 to 11 loads none and keeps the previous
      // sheets.
      switch (stage) {
      case 0:
        tileSheets[0] = Image.createImage("/stage_3_1.png");
        tileSheets[1] = Image.createImage("/stage_3_2.png");

        break;
      case 1:
        tileSheets[0] = Image.createImage("/stage_2_1.png");
        tileSheets[1] = Image.createImage("/stage_2_2.png");

        break;
      case 2:
        tileSheets[0] = Image.createImage("/stage_1_1.png");
        tileSheets[1] = Image.createImage("/stage_1_2.png");

        break;
      case 3:
        tileSheets[0] = Image.createImage("/stage_4_1.png");
        tileSheets[1] = Image.createImage("/stage_4_2.png");

        break;
      case 4:
        tileSheets[0] = Image.createImage("/stage_3_1.png");
        tileSheets[1] = Image.createImage("/stage_3_2.png");

        break;
      case 5:
        tileSheets[0] = Image.createImage("/stage_6_1.png");
        tileSheets[1] = Image.createImage("/stage_6_2.png");

        break;
      case 6:
        tileSheets[0] = Image.createImage("/stage_2_1.png");
        tileSheets[1] = Image.createImage("/stage_2_2.png");

        break;
      case 7:
        tileSheets[0] = Image.createImage("/stage_1_1.png");
        tileSheets[1] = Image.createImage("/stage_1_2.png");

        break;
      case 8:
        tileSheets[0] = Image.createImage("/stage_4_1.png");
        tileSheets[1] = Image.createImage("/stage_4_2.png");

        break;
      case 9:
        tileSheets[0] = Image.createImage("/stage_5_1.png");
        tileSheets[1] = Image.createImage("/stage_5_2.png");

        break;
      case 10:
        tileSheets[0] = Image.createImage("/stage_3_1.png");
        tileSheets[1] = Image.createImage("/stage_3_2.png");

        break;
      case 11:
        tileSheets[0] = Image.createImage("/stage_6_1.png");
        tileSheets[1] = Image.createImage("/stage_6_2.png");
      }

      String path = new StringBuffer().append("/p").append(stage).append(".bin").toString();
      DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      offsetCount = stream.readUnsignedShort();
      offsetTable = new byte[offsetCount << 2];

      stream.readFully(offsetTable, 0, offsetCount << 2);

      stream.skip(0L);
      int size;
      byte[] layerBlock;
      // The first table entry, read big-endian, gives the byte length of the layer block that
      // follows.
      stream.readFully(layerBlock = new byte[size = readInt32(offsetTable, 0, 4)], 0, size);
      stream.close();
      System.gc();

      // layer count, then per layer: width, height, two skipped bytes and the tile bytes
      int pos = 0;
      layerCount = layerBlock[0];
      pos++;
      layerTiles = new byte[layerCount][];
      layerWidths = new int[layerCount];
      layerHeights = new int[layerCount];
      layerPixelWidths = new int[layerCount];
      layerPixelHeights = new int[layerCount];
      for (int i = 0; i < layerCount; i++) {
        layerWidths[i] = readShort(layerBlock, pos);
        pos += 2;
        layerHeights[i] = readShort(layerBlock, pos);
        pos += 2;
        // Tiles are 16 pixels square, so a width of 40 tiles is 640 pixels.
        layerPixelWidths[i] = (layerWidths[i] << 4);
        layerPixelHeights[i] = (layerHeights[i] << 4);
        pos++;
        pos++;
        layerTiles[i] = new byte[layerWidths[i] * layerHeights[i]];
        System.arraycopy(layerBlock, pos, layerTiles[i], 0, layerTiles[i].length);
        pos += layerTiles[i].length;
      }
      levelWidth = (layerWidths[0] << 4);
      levelHeight = (layerHeights[0] << 4);
      // The camera starts one screen above the bottom of the level.
      cameraY = levelHeight - 320;

      computeTilesPerRow();
      System.gc();
      // Returns half the width beyond one 240-pixel screen, for example 200 for a 640-pixel level.
      return (levelWidth - 240) / 2;
    } catch (Throwable thrown) {
      // sneakyThrow always throws; the throw keyword here only satisfies the compiler's return
      // check.
      throw sneakyThrow(thrown);
    }
  }

  private static void computeTilesPerRow() {
    for (int i = 0; i < layerCount; i++) {
      // Layer 2 is skipped, and every other layer needs its sheet loaded before this runs.
      if (i != 2)
        tilesPerRow[i] = (tileSheets[i].getWidth() / 16);
    }
  }

  public static void clearTileSheets() {
    // Zeroing the cached range makes update see the view as changed on its next call.
    tileSheets[0] = null; tileSheets[1] = null; tileSheets[2] = null; tileSheets[3] = null;

    cachedStartCol = 0;
    cachedEndCol = 0;
    cachedStartRow = 0;
    cachedEndRow = 0;
  }

  public static void createBuffer() {
    // 256 by 336 is 16 by 21 tiles, one column and one row more than the 240 by 320 screen,
    // matching the ranges update draws.
    bufferWidth = 256;
    bufferHeight = 336;
    // The image is made once and reused; only its Graphics is fetched again.
    if (buffer == null) {
      buffer = Image.createImage(bufferWidth, bufferHeight);
    }
    bufferGraphics = buffer.getGraphics();
  }

  private static void blitBuffer(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
    // The clip limits the whole-buffer draw to the destination rectangle, and the offset places
    // source point srcX,srcY at destX,destY.
    g.setClip(destX, destY, width, height);
    g.drawImage(buffer, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
  }

  // Draws the given tile range into the wrap-around buffer.
  private static void drawTiles(int startX2, int startY2, int endX, int endY) {
    int x = startX2;
    int y = startY2;

    // The range is clamped to layer 0's grid.
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }
    if (endX >= layerWidths[0]) {
      endX = layerWidths[0] - 1;
    }
    if (endY >= layerHeights[0]) {
      endY = layerHeights[0] - 1;
    }
    // Buffer positions wrap, so tile column 17 lands at 272 mod 256, which is pixel 16.
    int ty = (y << 4) % bufferHeight; for (int sy = y; sy <= endY; sy++) {
      int tx = (x << 4) % bufferWidth; for (int sx = x; sx <= endX; sx++) {
        bufferGraphics.setClip(tx, ty, 16, 16);
        // The cell is cleared in the buffer's current colour before the layers are drawn over it
        // in index order.
        bufferGraphics.fillRect(tx, ty, 16, 16);
        for (int i = 0; i < layerCount; i++) {
          int tileIndex = layerWidths[i] * sy + sx;
          int value = layerTiles[i][tileIndex] & 0xFF;
          int modTransform = Sprite.TRANS_NONE;
          value &= 63;
          // tilesPerRow is used as the row length of a column-major sheet, so the quotient
          // gives the y offset and the remainder the x offset.
          int sheetY = value / tilesPerRow[i] << 4;
          int sheetX = value % tilesPerRow[i] << 4;
          // the top two bits of a tile byte select the mirroring
          if (((layerTiles[i][tileIndex] & 0xFFFFFF80) != 0) && 
            ((layerTiles[i][tileIndex] & 0x40) != 0)) {
            modTransform = Sprite.TRANS_ROT180;
          }
          else if ((layerTiles[i][tileIndex] & 0xFFFFFF80) != 0) {
            modTransform = Sprite.TRANS_MIRROR;
          }
          else if ((layerTiles[i][tileIndex] & 0x40) != 0) {
            modTransform = Sprite.TRANS_MIRROR_ROT180;
          }
          // A byte of -1 marks an empty cell in this layer and is skipped.
          if (layerTiles[i][tileIndex] == -1) continue;
          try {
            if (modTransform == Sprite.TRANS_NONE) {
              bufferGraphics.setClip(tx, ty, 16, 16);
              bufferGraphics.drawImage(
                tileSheets[i], tx - sheetX, ty - sheetY, 
                Graphics.TOP | Graphics.LEFT);
            } else {
              bufferGraphics.drawRegion(tileSheets[i], 
                sheetX, sheetY, 16, 16, modTransform, 
                tx, ty, Graphics.TOP | Graphics.LEFT);
            }
          }
          catch (Exception e) {
            DebugLog.logException(e);
          }
        }

        tx += 16;
        if (tx >= bufferWidth) {
          tx -= bufferWidth;
        }
      }
      ty += 16;
      if (ty >= bufferHeight) {
        ty -= bufferHeight;
      }
    }
  }

  // Redraws only the columns and rows that came into view since the last call.
  public static void update(int nScrollX, int nScrollY) {
    redrawRequested = false;
    // Sixteen columns and 21 rows are kept, matching the buffer.
    int tx = nScrollX / 16;
    int tEndX = tx + 15;
    int ty = cameraY / 16;
    int tEndY = ty + 20;
    if ((cachedStartCol != tx) || (cachedEndCol != tEndX)) {
      int startChg;
      int endChg;
      // Scrolling right draws only the columns past the old end, so moving from 0..15 to 1..16
      // draws column 16. Scrolling left draws from the new start up to the old start.
      if (cachedStartCol < tx) {
        startChg = cachedEndCol + 1;
        endChg = tEndX;
      } else {
        startChg = tx;
        endChg = cachedStartCol - 1;
      }
      drawTiles(startChg, ty, endChg, tEndY);
      cachedStartCol = tx;
      cachedEndCol = tEndX;
    }
    // Rows follow the same rule across the new column range.
    if ((cachedStartRow != ty) || (cachedEndRow != tEndY)) {
      int startChg;
      int endChg;
      if (cachedStartRow < ty) {
        startChg = cachedEndRow + 1;
        endChg = tEndY;
      } else {
        startChg = ty;
        endChg = cachedStartRow - 1;
      }
      drawTiles(tx, startChg, tEndX, endChg);
      cachedStartRow = ty;
      cachedEndRow = tEndY;
    }
    // After drawing, the camera moves up 2 pixels per call while it is above the top and the
    // screen state is not 15, 16 or 17. The newly exposed row is drawn on a later call.
    if ((cameraY > 0) && 
      (GameCanvas.screenState != 16) && (GameCanvas.screenState != 15) && 
      (GameCanvas.screenState != 17))
    {
      cameraY -= 2;
    }
  }

  // Copies the wrapped buffer to the screen in up to four pieces.
  public static void paint(Graphics g, int nScrollX) {
    // Start and end of the view in buffer coordinates; an end below its start means the view wraps
    // past that buffer edge.
    int spx = nScrollX % bufferWidth;
    int spy = cameraY % bufferHeight;
    int epx = (nScrollX + 240) % bufferWidth;
    int epy = (cameraY + 320) % bufferHeight;
    if (epx > spx)
    {
      if (epy > spy) {
        blitBuffer(g, spx, spy, 240, 320, 0, 0);
      } else {
        blitBuffer(g, spx, spy, 240, 320 - epy, 0, 0);
        blitBuffer(g, spx, 0, 240, epy, 0, 320 - epy);
      }
    } else if (epy > spy) {
      // For example, scroll x 200 gives start 200 and end 184, so a 56-pixel strip from buffer x
      // 200 and a 184-pixel strip from buffer x 0 are placed side by side.
      blitBuffer(g, spx, spy, 240 - epx, 320, 0, 0);
      blitBuffer(g, 0, spy, epx, 320, 240 - epx, 0);
    }
    else {
      blitBuffer(g, spx, spy, 240 - epx, 320 - epy, 0, 0);
      blitBuffer(g, spx, 0, 240 - epx, epy, 0, 320 - epy);
      blitBuffer(g, 0, spy, epx, 320 - epy, 240 - epx, 0);
      blitBuffer(g, 0, 0, epx, epy, 240 - epx, 320 - epy);
    }
  }

  private static int readInt32(byte[] source, int offset, int length) {
    int result = 0;

    // Reads four bytes big-endian from offset.
    for (int i = 0; i < 4; i++) {
      result <<= 8;
      result |= source[(offset + i)] & 0xFF;
    }

    return result;
  }

  private static short readShort(byte[] source, int offset)
  {
    // Big-endian signed 16 bits: the high byte keeps its sign, and the low byte is masked to
    // unsigned.
    return (short)((source[offset] << 8) + (source[(offset + 1)] & 0xFF));
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
