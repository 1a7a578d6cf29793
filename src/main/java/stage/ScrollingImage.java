/*
 * Holds one image that moves down by a fixed speed on each draw call, drawn bottom-left anchored
 * and shifted horizontally by GameCanvas.cameraOffset.
 */
package stage;

import app.sprite.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingImage
{
  private Image image;
  private int imageX;
  private int y;
  private int startX;
  private int startY;
  private int width;
  private int height;
  private int speed;

  public ScrollingImage(int startX, int startY, int speed, Image image)
  {
    this.image = image;

    this.width = this.image.getWidth();
    this.height = this.image.getHeight();

    // -1 places the bottom anchor one image height above the top edge.
    if (startY == -1) {
      this.startY = (-this.height);
    } else {
      this.startY = startY;
    }
    // -1 right-aligns a wider image to the 240-pixel width, so width 300 gives x -60. For a
    // narrower image, -1 is kept as the x position.
    if ((this.width > 240) && (startX == -1))
      this.startX = (240 - this.width);
    else
      this.startX = startX;
    this.imageX = this.startX;
    this.y = this.startY;
    this.speed = speed;
  }

  public final boolean draw(Graphics g, int cellType, int rectIndex, int frameIndex)
  {
    // Once y passes 426, the image is no longer drawn and true reports that it has run off.
    if (this.y > 426) {
      return true;
    }
    g.setClip(this.imageX + GameCanvas.cameraOffset, this.y, this.width - 55, 
      this.height - 70);
    g.setClip(0, 0, 240, 320);
    g.drawImage(this.image, this.imageX + GameCanvas.cameraOffset, this.y, Graphics.BOTTOM | Graphics.LEFT);
    this.y += this.speed;
    return false;
  }

  public ScrollingImage() {}
}
