/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Blending and per-fragment test settings; stored only.
 */
public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;

    private int blending = 68; // REPLACE, the JSR-184 default
    private boolean alphaWrite = true;
    private float alphaThreshold;
    private boolean depthTest = true;

    public void setBlending(int mode) {
        // Any int is kept; JSR-184 rejects a mode outside its five blending constants.
        blending = mode;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0f || threshold > 1f) {
            throw new IllegalArgumentException("threshold outside 0..1");
        }
        alphaThreshold = threshold;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }
}
