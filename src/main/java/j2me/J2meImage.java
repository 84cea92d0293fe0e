/*
 * Wraps a MIDP Image, either blank at a given size or loaded by path through the game loader, and
 * draws it onto a Graphics passed as a plain Object.
 */
package j2me;

import java.io.IOException;

import core.GameContext;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class J2meImage {

  private Image image;

  public J2meImage(final int width, final int height) {
    image = Image.createImage(width, height);
  }

  public J2meImage(final String filename) throws IOException {
    image = (Image) GameContext.getLoader().loadImage(filename);
  }

  /**
   * dest must be a javax.microedition.lcdui.Graphics; (x, y) is where the image's top-left corner
   * lands.
   */
  public final void drawAt(final Object dest, final int x, final int y) {
    ((Graphics)dest).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Copies the source rectangle from (left, top) up to but excluding (right, bottom) to (x, y)
   * untransformed; left = 10 and right = 30 give width 20.
   */
  public final void drawRegion(
      final Object dest,
      final int x,
      final int y,
      final int left,
      final int top,
      final int right,
      final int bottom) {
    ((Graphics)dest).drawRegion(image, left, top, right - left, bottom - top, 0, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Returns the image's own Graphics, so drawing through it changes this image.
   */
  public final Object getGraphics() {
    return image.getGraphics();
  }

  public final int getWidth() {
    return image.getWidth();
  }

  public final int getHeight() {
    return image.getHeight();
  }

}
