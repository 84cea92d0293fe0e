/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/**
 * An lcdui Image with a JSR-184 pixel format.
 */
public class Image2D extends Object3D {

    public static final int RGB = 99;

    private final int format;
    private final Image image;

    /**
     * @param image
     *              an lcdui Image.
     */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        if (!(image instanceof Image)) {
            throw new IllegalArgumentException("image is not an lcdui Image");
        }
        // Any format is kept; JSR-184 rejects one outside its five formats.
        this.format = format;
        this.image = (Image) image;
    }
}
