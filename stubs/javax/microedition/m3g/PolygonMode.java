/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Culling, shading and winding settings; stored only.
 */
public class PolygonMode extends Object3D {

    public static final int CULL_BACK = 160;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;

    private int culling = CULL_BACK;
    private int shading = SHADE_SMOOTH;
    private int winding = WINDING_CCW;
    private boolean perspectiveCorrection;
    private boolean localCameraLighting;
    private boolean twoSidedLighting;

    public void setCulling(int mode) {
        // These setters keep any int; JSR-184 throws IllegalArgumentException for values outside
        // each setting's constants.
        culling = mode;
    }

    public void setShading(int mode) {
        shading = mode;
    }

    public void setWinding(int mode) {
        winding = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCameraLighting = enable;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }
}
