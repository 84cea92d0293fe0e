/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * The single renderer. Its target is an lcdui Graphics; clear fills the viewport with the
 * background colour and render draws nothing.
 */
public class Graphics3D {

    private static Graphics3D instance;

    private Graphics target;

    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * @throws IllegalStateException
     *              if a target is already bound.
     * @throws IllegalArgumentException
     *              if target is not an lcdui Graphics.
     */
    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (target == null) {
            throw new NullPointerException("target is null");
        }
        // JSR-184 also takes an Image2D target; this stub rejects it.
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        // No upper bound here; JSR-184 also rejects sizes beyond the maximum viewport dimension.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("viewport size must be positive");
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Fills the viewport (the clip area if no viewport was set) with the background's colour, or
     * black for null. The background image is left out. The Graphics colour is restored.
     */
    public void clear(Background background) {
        // Only colour is filled; JSR-184 clear also clears the depth buffer, which this stub
        // lacks.
        final Graphics g = boundTarget();
        final int oldColor = g.getColor();
        g.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
        if (viewportWidth > 0) {
            g.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
        g.setColor(oldColor);
    }

    /**
     * Keeps the camera and a copy of its transform (null means identity).
     */
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) {
            cameraTransform.setIdentity();
        } else {
            cameraTransform.set(transform);
        }
    }

    /**
     * Draws nothing.
     *
     * @throws IllegalStateException
     *              if no target is bound or no camera is set.
     */
    public void render(Mesh mesh, Transform transform) {
        boundTarget();
        if (mesh == null) {
            throw new NullPointerException("mesh is null");
        }
        if (camera == null) {
            throw new IllegalStateException("no camera set");
        }
    }

    /**
     * No lights are kept, so there is nothing to remove.
     */
    public void resetLights() {
    }

    private Graphics boundTarget() {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        return target;
    }
}
