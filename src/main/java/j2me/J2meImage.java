package j2me;

import java.io.IOException;

import core.GameContext;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class J2meImage {

  private Image image;

  /**
   * Only this constructor gives a mutable image, which getGraphics needs.
   */
  public J2meImage(final int width, final int height) {
    image = Image.createImage(width, height);
  }

  public J2meImage(final String filename) throws IOException {
    image = (Image) GameContext.getLoader().loadImage(filename);
  }

  /**
   * dest must be an lcdui Graphics; the image is anchored by its top-left corner.
   */
  public final void drawAt(final Object dest, final int x, final int y) {
    ((Graphics)dest).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Copies the source rectangle from (n1, o1) up to but excluding (n, o) to (l, m) untransformed;
   * n1 = 10 and n = 30 give width 20.
   */
  public final void drawRegion2(
      final Object dest,
      final int l,
      final int m,
      final int n1,
      final int o1,
      final int n,
      final int o) {
    ((Graphics)dest).drawRegion(image, n1, o1, n - n1, o - o1, 0, l, m, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * MIDP throws IllegalStateException for an immutable image, such as one loaded from a file.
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
