/*
 * Plain float vector for positions, velocities and directions in the physics and engine code.
 * Objects such as a body or a sphere hand out their own Vector3, so changing a returned vector
 * changes its owner; copyFrom and the arithmetic methods always write into the vector they are
 * called on.
 */
package math;

/**
 * A mutable 3D vector. The instance methods change this vector; sum, difference and scaled return
 * new ones.
 */
public final class Vector3 {

    private float x;
    private float y;
    private float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public final void add(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public final void subtract(Vector3 v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public final void scale(float f) {
        x *= f;
        y *= f;
        z *= f;
    }

    /**
     * A zero vector stays zero.
     */
    public final void normalize() {
        float length = length();
        if (length > 0.0f) {
            scale(1.0f / length);
        }
    }

    /**
     * this = this x v.
     */
    public final void cross(Vector3 v) {
        // All three results go into locals before set, so v may be this vector itself: (1, 0, 0) x
        // (0, 1, 0) gives (0, 0, 1).
        float cx = y * v.z - z * v.y;
        float cy = z * v.x - x * v.z;
        float cz = x * v.y - y * v.x;
        set(cx, cy, cz);
    }

    public final float length() {
        // Square root in double, then narrowed to float.
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public static Vector3 sum(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    /**
     * a - b.
     */
    public static Vector3 difference(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vector3 scaled(Vector3 v, float f) {
        return new Vector3(v.x * f, v.y * f, v.z * f);
    }

}
