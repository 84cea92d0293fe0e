/*
 * Opens jar resources by path for the engine and decodes images; a missing file gives a null
 * stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Serves the engine's files from the jar.
 */
final class EngineHooks implements ResourceLoader {
   public DataInputStream openStream(String path) throws IOException {
      InputStream in = getClass().getResourceAsStream(path);
      return in == null ? null : new DataInputStream(in);
   }

   public Object loadImage(String path) {
      try {
         // A missing file and any decoding error both end in null.
         return Image.createImage(openStream(path));
      } catch (Exception e) {
         return null;
      }
   }
}
