/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * The colour (ARGB) that Graphics3D.clear fills with, plus an image and crop that are stored
 * only (the stand-in does not draw the image).
 */
public class Background extends Object3D {

    private int color;
    private Image2D image;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setImage(Image2D image) {
        // No format check here; JSR-184 rejects an image that is not RGB or RGBA.
        this.image = image;
    }

    public void setCrop(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }
}
