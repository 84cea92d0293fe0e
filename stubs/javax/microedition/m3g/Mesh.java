/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Vertices with one submesh and its appearance.
 */
public class Mesh extends Object3D {

    private final VertexBuffer vertices;
    private final TriangleStripArray triangles;
    private final Appearance appearance;
    private float alphaFactor = 1f;

    public Mesh(VertexBuffer vertices, TriangleStripArray triangles, Appearance appearance) {
        if (vertices == null || triangles == null) {
            throw new NullPointerException("vertices and triangles are required");
        }
        this.vertices = vertices;
        this.triangles = triangles;
        this.appearance = appearance;
    }

    public int getSubmeshCount() {
        return 1;
    }

    public Appearance getAppearance(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("submesh index " + index);
        }
        return appearance;
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0f || alphaFactor > 1f) {
            throw new IllegalArgumentException("alpha factor outside 0..1");
        }
        this.alphaFactor = alphaFactor;
    }
}
