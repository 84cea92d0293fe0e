package math;

import javax.microedition.m3g.Transform;

/**
 * Builds a camera rotation that looks from one point towards another, with world up as the
 * reference; the transform holds no translation.
 */
public final class MathUtil {

    /**
     * The orientation of a camera at from whose local -Z points at to, with +Y kept up. The columns
     * are the camera's right, up and back axes; the camera's own translation places it at from.
     */
    public static Transform lookAt(Vector3 from, Vector3 to) {
        Vector3 back = Vector3.difference(from, to);
        back.normalize();
        Vector3 right = new Vector3(0.0f, 1.0f, 0.0f);
        // up x back gives right; with from straight above or below to, this is zero and stays zero
        // after normalize.
        right.cross(back);
        right.normalize();
        Vector3 up = new Vector3();
        up.copyFrom(back);
        up.cross(right);

        // Row-major, the order Transform.set reads.
        float[] m = {
            right.getX(), up.getX(), back.getX(), 0.0f,
            right.getY(), up.getY(), back.getY(), 0.0f,
            right.getZ(), up.getZ(), back.getZ(), 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f };
        Transform transform = new Transform();
        transform.set(m);
        return transform;
    }

}
