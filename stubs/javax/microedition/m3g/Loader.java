/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads PNG data only (no .m3g files): the image is decoded through lcdui.
 */
public class Loader {

    private static final byte[] PNG_SIGNATURE = {
        (byte) 137, 80, 78, 71, 13, 10, 26, 10
    };

    private Loader() {
    }

    /**
     * Decodes the PNG that starts at offset and runs to the end of data (trailing bytes after
     * the PNG are ignored by the decoder).
     *
     * @return one Image2D in RGB format.
     * @throws IOException
     *              if the data is not a PNG that lcdui can decode.
     */
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset >= data.length) {
            throw new IndexOutOfBoundsException("offset " + offset);
        }
        if (data.length - offset < PNG_SIGNATURE.length) {
            throw new IOException("data is not a PNG");
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[offset + i] != PNG_SIGNATURE[i]) {
                throw new IOException("data is not a PNG");
            }
        }

        Image image;
        try {
            image = Image.createImage(data, offset, data.length - offset);
        } catch (IllegalArgumentException e) {
            throw new IOException("PNG cannot be decoded: " + e.getMessage());
        }
        if (image == null) {
            throw new IOException("PNG cannot be decoded");
        }
        // Always RGB here; JSR-184 picks the format from the PNG, such as RGBA for one with alpha.
        return new Object3D[] { new Image2D(Image2D.RGB, image) };
    }
}
