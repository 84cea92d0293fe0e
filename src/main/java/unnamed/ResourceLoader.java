package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the game's data files by absolute path, such as "/data/m3g/props/golfball.msdumpb".
 */
public interface ResourceLoader {
   /**
    * Returns null when the file is missing.
    */
   DataInputStream openStream(String path) throws IOException;

   /**
    * Returns an lcdui Image, or null when the file is missing or unreadable.
    */
   Object loadImage(String path);
}
