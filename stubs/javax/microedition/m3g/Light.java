/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Light settings; stored only.
 */
public class Light extends Object3D {

    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    private int mode = DIRECTIONAL;
    private float intensity = 1f;
    private float constantAttenuation = 1f;
    private float linearAttenuation;
    private float quadraticAttenuation;
    private boolean renderingEnabled = true;

    public void setMode(int mode) {
        // Any int is kept; JSR-184 rejects a mode other than AMBIENT, DIRECTIONAL, OMNI or SPOT.
        this.mode = mode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setAttenuation(float constant, float linear, float quadratic) {
        if (constant < 0f || linear < 0f || quadratic < 0f
            || (constant == 0f && linear == 0f && quadratic == 0f)) {
            throw new IllegalArgumentException("invalid attenuation");
        }
        constantAttenuation = constant;
        linearAttenuation = linear;
        quadraticAttenuation = quadratic;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }
}
