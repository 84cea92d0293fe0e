/*
 * Holds a sphere's centre and its radius, fixed at construction; PhysicsWorld reads the radius to
 * size move parts and wall contacts.
 */
package primitives;

import math.Vector3;

public final class BoundingSphere {

    private Vector3 center;
    private float radius;

    /**
     * The centre is copied; getCenter returns the sphere's own vector, which callers may move.
     */
    public BoundingSphere(Vector3 centre, float radius) {
        this.center = new Vector3();
        this.center.copyFrom(centre);
        this.radius = radius;
    }

    public final Vector3 getCenter() {
        return center;
    }

    public final float getRadius() {
        return radius;
    }

}
