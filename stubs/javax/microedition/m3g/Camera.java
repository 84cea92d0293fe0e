/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * Holds a projection, a translation and a general matrix. The composite transform is the
 * translation times the matrix (the game sets no orientation or scale).
 */
public class Camera extends Object3D {

    /** JSR-184 projection type values that getProjection returns. */
    private static final int GENERIC = 48;
    private static final int PERSPECTIVE = 50;

    private final Transform projection = new Transform();
    /**
     * Starts GENERIC with an identity matrix as in JSR-184, but with no setParallel or setGeneric
     * here, only setPerspective changes it.
     */
    private int projectionType = GENERIC;

    private final Transform matrix = new Transform();
    private float tx;
    private float ty;
    private float tz;

    /**
     * Stores a perspective projection: fovy is the vertical field of view in degrees, and the
     * matrix maps the view volume between near and far onto -1..1 as in OpenGL.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0f || fovy >= 180f || aspectRatio <= 0f || near <= 0f || far <= 0f
            || near == far) {
            throw new IllegalArgumentException("invalid perspective parameters");
        }
        final float h = (float) Math.tan(Math.toRadians(fovy * 0.5));
        final float depth = far - near;
        projection.set(new float[] {
            1f / (aspectRatio * h), 0f, 0f, 0f,
            0f, 1f / h, 0f, 0f,
            0f, 0f, -(near + far) / depth, -2f * near * far / depth,
            0f, 0f, -1f, 0f
        });
        projectionType = PERSPECTIVE;
    }

    /**
     * Writes the projection matrix into transform (when not null) and returns its JSR-184 type.
     */
    public int getProjection(Transform transform) {
        if (transform != null) {
            transform.set(projection);
        }
        return projectionType;
    }

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException("xyz needs 3 elements");
        }
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    /**
     * Copies the general matrix; null sets it to identity.
     */
    public void setTransform(Transform transform) {
        if (transform == null) {
            matrix.setIdentity();
        } else {
            matrix.set(transform);
        }
    }

    /**
     * Writes translation * matrix into transform.
     */
    public void getCompositeTransform(Transform transform) {
        final float[] m = new float[16];
        matrix.get(m);
        for (int column = 0; column < 4; column++) {
            final float bottom = m[12 + column];
            m[column] += tx * bottom;
            m[4 + column] += ty * bottom;
            m[8 + column] += tz * bottom;
        }
        transform.set(m);
    }
}
