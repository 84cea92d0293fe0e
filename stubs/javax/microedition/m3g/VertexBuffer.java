/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Positions and one set of texture coordinates, each with its scale and bias; stored only.
 */
public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private float positionScale = 1f;
    private float[] positionBias;

    private VertexArray texCoords;
    private float texCoordScale = 1f;
    private float[] texCoordBias;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias;
    }

    /**
     * Only texture unit 0 exists.
     */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        // Only unit 0 is accepted, whereas JSR-184 allows every texture unit the implementation
        // supports.
        if (index != 0) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
        this.texCoords = texCoords;
        this.texCoordScale = scale;
        this.texCoordBias = bias;
    }
}
