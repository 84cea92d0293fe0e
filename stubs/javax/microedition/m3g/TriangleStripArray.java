/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Triangle strips given by explicit vertex indices and strip lengths; stored only.
 */
public class TriangleStripArray extends Object3D {

    private final int[] indices;
    private final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        // Unlike JSR-184, short strips and bad indices pass unchecked.
        this.indices = indices.clone();
        this.stripLengths = stripLengths.clone();
    }
}
