/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Polygon mode, compositing mode and one texture unit.
 */
public class Appearance extends Object3D {

    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private Texture2D texture;

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    /**
     * Only texture unit 0 exists.
     */
    public void setTexture(int index, Texture2D texture) {
        // JSR-184 accepts any unit below the device's texture unit count; this stub accepts only
        // 0.
        if (index != 0) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
        this.texture = texture;
    }
}
