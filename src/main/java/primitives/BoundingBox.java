/*
 * Holds a box's min and max corners as public mutable vectors, starting at zero.
 */
package primitives;

import math.Vector3;

public final class BoundingBox {

    public Vector3 min;
    public Vector3 max;

    public BoundingBox() {
        min = new Vector3();
        max = new Vector3();
    }

}
