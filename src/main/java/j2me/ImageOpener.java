/*
 * Opens an image file by path as a J2meImage.
 */
package j2me;

import java.io.IOException;

public final class ImageOpener {

  public final J2meImage open(final String filename) throws IOException {
    return new J2meImage(filename);
  }
}
