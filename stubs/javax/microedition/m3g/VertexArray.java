/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Per-vertex values of numComponents components each, kept as 16-bit values.
 */
public class VertexArray extends Object3D {

    private final int numComponents;
    private final short[] values;

    /**
     * @param componentSize
     *              bytes per component; the game uses 2 (short values).
     */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.numComponents = numComponents;
        // componentSize is ignored and shorts always stored; JSR-184 checks it and the vertex
        // count.
        this.values = new short[numVertices * numComponents];
    }

    /**
     * Copies count vertices from values into this array, starting at vertex first.
     */
    public void set(int first, int count, short[] values) {
        System.arraycopy(values, 0, this.values, first * numComponents, count * numComponents);
    }
}
