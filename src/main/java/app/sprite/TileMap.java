/*
 * Reads a packed sprite description from a stream and draws one group of its cells with the MIDP
 * Graphics object held by GameCanvas. load must run first, because it fills the group, frame and
 * rectangle tables that draw indexes, and tileImages must be assigned before drawing. After the
 * two skipped headers, every number in the stream is read with readPackedInt. In draw, a cell
 * outlines a rectangle, fills it, or copies a rectangle of a tile image, mirrored and offset
 * around the given point.
 */
package app.sprite;

import app.core.DebugLog;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  /**
   * Four values per rectangle: x, y, width and height. Image cells use them as a source region of
   * a tile image, and the colour cells use them as a screen area.
   */
  private int[] rects;
  private int[] groupOffsets;
  public int[] frameBoxes;
  /**
   * Per group, eight slots per cell: type, colour, two slots draw does not read, rectangle index,
   * x offset, y offset and stored transform.
   */
  private int[][] cellData;
  /**
   * Per frame, two values per part, with the part count kept in frameCounts.
   */
  public int[][] frameData;
  private int[] cellCounts;
  public int[] frameCounts;

  public Image[] tileImages;

  public final void load(DataInputStream stream) throws IOException {
    // Skips a 28-byte header of seven ints whose values are discarded.
    for (int i = 0; i < 7; i++) {
      stream.readInt();
    }

    int groupCount = readPackedInt(stream);

    this.frameBoxes = new int[groupCount << 3];
    this.cellData = new int[groupCount][];
    this.groupOffsets = new int[groupCount];
    this.cellCounts = new int[groupCount];

    for (int g = 0; g < groupCount; g++) {
      int cellCount = readPackedInt(stream);
      this.cellCounts[g] = cellCount;
      this.cellData[g] = new int[cellCount << 3];
      this.groupOffsets[g] = readPackedInt(stream);
      for (int k = 0; k < 8; k++)
      {
        // Eight values per group go into frameBoxes at index group*8, so group 2 fills slots 16 to
        // 23.
        this.frameBoxes[(g << 3) + k] = readPackedInt(stream); }
      for (int c = 0; c < cellCount; c++) {
        int cellType;
        // Types 0, 1 and 2 each store the type and read seven more values. Any other type reads
        // nothing further and leaves the cell's eight slots at zero.
        switch (cellType = readPackedInt(stream))
        {
        case 0:
          this.cellData[g][c << 3] = cellType;
          for (int k = 1; k < 8; k++) {
            this.cellData[g][(c << 3) + k] = readPackedInt(stream);
          }
          break;
        case 1:
          this.cellData[g][c << 3] = cellType;
          for (int k = 1; k < 8; k++) {
            this.cellData[g][(c << 3) + k] = readPackedInt(stream);
          }
          break;
        case 2:
          this.cellData[g][c << 3] = cellType;
          for (int k = 1; k < 8; k++)
            this.cellData[g][(c << 3) + k] = readPackedInt(stream); 
        }
      }
    }
    int frameCount;
    this.frameData = new int[frameCount = readPackedInt(stream)][];
    this.frameCounts = new int[frameCount];
    for (int f = 0; f < frameCount; f++) {
      int partCount = readPackedInt(stream);
      this.frameCounts[f] = partCount;
      this.frameData[f] = new int[partCount << 1];
      for (int p = 0; p < partCount; p++) {
        for (int k = 0; k < 2; k++)
        {
          this.frameData[f][(p << 1) + k] = readPackedInt(stream);
        }
      }
    }
    // A second block of seven ints is skipped before the rectangle table.
    for (int i = 0; i < 7; i++) {
      stream.readInt();
    }
    int rectCount;
    this.rects = new int[(rectCount = readPackedInt(stream)) << 2];
    for (int r = 0; r < rectCount; r++)
      for (int k = 0; k < 4; k++)
        this.rects[(r << 2) + k] = readPackedInt(stream);
  }

  public final void draw(int imageIndex, int frameIndex, int x, int y, boolean flipX, boolean flipY)
  {
    try {
      Graphics g = GameCanvas.graphics;
      int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
      int i = 0;
      // frameIndex selects a group of cellData and cellCounts, not an entry of frameData.
      for (; i < this.cellCounts[frameIndex]; i++) {
        int transform = this.cellData[frameIndex][7 + (i << 3)];

        int cellType = this.cellData[frameIndex][0 + (i << 3)];
        int rectIndex = this.cellData[frameIndex][4 + (i << 3)];

        // An image index past the end of tileImages falls back to image 0.
        if (imageIndex >= this.tileImages.length) {
          imageIndex = 0;
        }
        int rx = this.rects[rectIndex << 2];
        int ry = this.rects[(rectIndex << 2) + 1];
        int rw = this.rects[(rectIndex << 2) + 2];
        int rh = this.rects[(rectIndex << 2) + 3];
        switch (cellType)
        {
        // Type 1 outlines and type 2 fills the rectangle in the colour held in cell slot 1, at the
        // rectangle's own coordinates, ignoring x and y; the caller's clip is then restored.
        case 1:
          g.setClip(rx, ry, rw, rh);
          g.setColor(this.cellData[frameIndex][1 + (i << 3)]);
          g.drawRect(rx, ry, rw, rh);
          g.setClip(clipX, clipY, clipW, clipH);
          break;
        case 2:
          g.setClip(rx, ry, rw, rh);
          g.setColor(this.cellData[frameIndex][1 + (i << 3)]);
          g.fillRect(rx, ry, rw, rh);
          g.setClip(clipX, clipY, clipW, clipH);
          break;
        default:
          int dx;
          if (flipX) {
            // Flipping negates the stored offset, so offset 10 with x 100 gives 90 instead of 110.
            dx = x - this.cellData[frameIndex][(i << 3) + 5]; int 
              previous = transform; 
            
            // mirror the transform horizontally
            transform = (previous == 2 ? 7 : previous == 3 ? 6 : transform == 6 ? 3 : transform == 7 ? 2 : transform ^ 0x1);
          }
          else
          {
            dx = x + this.cellData[frameIndex][(i << 3) + 5];
          }
          int dy;
          if (flipY) {
            dy = y - this.cellData[frameIndex][(i << 3) + 6]; int 
              previous = transform; 
            
            // mirror the transform vertically
            transform = (previous == 0 ? 5 : previous == 1 ? 4 : previous == 2 ? 3 : previous == 3 ? 2 : previous == 4 ? 1 : previous == 5 ? 0 : previous == 6 ? 7 : previous == 7 ? 6 : transform);
          }
          else
          {
            dy = y + this.cellData[frameIndex][(i << 3) + 6];
          }
          // convert the stored transform to the Sprite constant and shift the anchor
          switch (transform) {
          // Stored values 0 to 7 become the Sprite constants NONE, MIRROR, ROT90, MIRROR_ROT90,
          // ROT180, MIRROR_ROT180, ROT270 and MIRROR_ROT270, and the anchor is shifted by the
          // region's width or height. For example, stored 4 becomes ROT180 and moves dx left by rw
          // and dy up by rh.
          case 1:
            transform = 2;

            dx -= rw;
            break;
          case 2:
            transform = 5;

            dx -= rh;
            break;
          case 3:
            transform = 7;

            dx -= rh;
            dy -= rw;
            break;
          case 4:
            transform = 3;

            dx -= rw;
            dy -= rh;
            break;
          case 5:
            transform = 1;

            dy -= rh;
            break;
          case 6:
            transform = 6;

            dy -= rw;
            break;
          case 7:
            transform = 4;
          }

          int x1;
          int y1;
          int x0;
          int y0;
          // Sprite transforms 4 to 7 rotate by 90 or 270 degrees, so the drawn box swaps width and
          // height.
          if (transform < 4) {
            x0 = dx;
            y0 = dy;
            x1 = dx + rw;
            y1 = dy + rh;
          }
          else {
            x0 = dx;
            y0 = dy;
            x1 = dx + rh;
            y1 = dy + rw;
          }
          // Cells lying wholly left of the screen or with an empty box are skipped without
          // drawing.
          if ((x1 <= 0) || (x1 - x0 <= 0) || (y1 - y0 <= 0))
            continue;
          try {
            g.drawRegion(
              this.tileImages[imageIndex], 
              rx, ry, rw, rh, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
          } catch (Exception e) {
            DebugLog.logException(e);
          }

          break;
        }
      }
    }
    catch (Exception e) {
      // A failure anywhere in the loop prints the group index and the stack trace, and the
      // remaining cells are not drawn.
      System.out.println(new StringBuffer().append("").append(frameIndex).toString());
      e.printStackTrace();
    }
  }

  // Variable-length signed value: the leading bits of the first byte give the length, the next bit the sign.
  private static int readPackedInt(DataInputStream stream) throws IOException {
    // Stays -1 when the first byte starts with four set bits, and then only that one byte is
    // consumed.
    int value = -1;

    int[] buf = new int[4];
    buf[0] = (stream.readByte() & 0xFF);
    // One byte: bit 6 is the sign and the low six bits the magnitude, so 0x05 gives 5 and 0x45
    // gives -5.
    if (buf[0] >> 7 == 0) {
      if ((buf[0] & 0x40) == 0) {
        value = buf[0];
      }
      else {
        buf[0] &= -65;
        value = -buf[0];
      }
    }
    else if (buf[0] >> 6 == 2) {
      if ((buf[0] & 0x20) == 0) {
        buf[0] &= 127;
        buf[1] = (stream.readByte() & 0xFF);
        value = buf[0] << 8 | buf[1];
      }
      else {
        buf[0] &= 95;
        buf[1] = (stream.readByte() & 0xFF);
        value = -(buf[0] << 8 | buf[1]);
      }
    }
    else if (buf[0] >> 5 == 6) {
      if ((buf[0] & 0x10) == 0) {
        buf[0] &= 63;
        buf[1] = (stream.readByte() & 0xFF);
        buf[2] = (stream.readByte() & 0xFF);
        value = buf[0] << 16 | buf[1] << 8 | buf[2];
      }
      else {
        buf[0] &= 47;
        buf[1] = (stream.readByte() & 0xFF);
        buf[2] = (stream.readByte() & 0xFF);
        value = -(buf[0] << 16 | buf[1] << 8 | buf[2]);
      }
    }
    else if (buf[0] >> 4 == 14) {
      if ((buf[0] & 0x8) == 0) {
        buf[0] &= 31;
        buf[1] = (stream.readByte() & 0xFF);
        buf[2] = (stream.readByte() & 0xFF);
        buf[3] = (stream.readByte() & 0xFF);
        value = buf[0] << 24 | buf[1] << 16 | buf[2] << 8 | buf[3];
      }
      else {
        buf[0] &= 23;
        buf[1] = (stream.readByte() & 0xFF);
        buf[2] = (stream.readByte() & 0xFF);
        buf[3] = (stream.readByte() & 0xFF);
        value = -(buf[0] << 24 | buf[1] << 16 | buf[2] << 8 | buf[3]);
      }
    }
    return value;
  }
}
