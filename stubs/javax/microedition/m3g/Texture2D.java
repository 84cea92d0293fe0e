/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * An image used as a texture, with its blending function; stored only.
 */
public class Texture2D extends Object3D {

    public static final int FUNC_REPLACE = 228;

    private final Image2D image;
    private int blending = 227; // FUNC_MODULATE, the JSR-184 default

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        // Unlike JSR-184, sides that are not powers of two pass.
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
