/*
 * Loads an image file through the game loader and wraps it as an M3G RGB Image2D; any exception
 * while loading turns into a null image.
 */
package j2me;

import core.GameContext;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public final class Image2DLoader {

    private Image loadImage(final String input) {
        Image image = null;
        try {
            image = (Image) GameContext.getLoader().loadImage(input);
        } catch (final Exception e) {
            image = null;
        }
        return image;
    }

    public final Image2D createImage2D(final String filename) {
        return new Image2D(Image2D.RGB, loadImage(filename));
    }

}
