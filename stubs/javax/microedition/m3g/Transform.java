/*
 * Plain stand-in for JSR-184 (javax.microedition.m3g) so the game's code can run without a 3D
 * renderer. Only the members the game calls are here; nothing is drawn in 3D.
 */
package javax.microedition.m3g;

/**
 * A 4x4 float matrix stored row-major (element [row * 4 + column]). All arithmetic is real.
 */
public class Transform {

    private final float[] m = new float[16];

    private final float[] scratch = new float[16];

    /**
     * Creates an identity transform.
     */
    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    /**
     * Copies 16 row-major values into this matrix.
     */
    public void set(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix needs 16 elements");
        }
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /**
     * Copies this matrix into the first 16 elements of the array, row-major.
     */
    public void get(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix needs 16 elements");
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /**
     * this = this * transform.
     */
    public void postMultiply(Transform transform) {
        postMultiply(transform.m);
    }

    /**
     * this = this * S, where S scales by (sx, sy, sz).
     */
    public void postScale(float sx, float sy, float sz) {
        for (int row = 0; row < 4; row++) {
            m[row * 4] *= sx;
            m[row * 4 + 1] *= sy;
            m[row * 4 + 2] *= sz;
        }
    }

    /**
     * this = this * R, where R turns angle degrees counter-clockwise about the axis (ax, ay, az).
     * A zero angle leaves the matrix as it is.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        final double length = Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0.0) {
            throw new IllegalArgumentException("rotation axis is zero");
        }
        final double x = ax / length;
        final double y = ay / length;
        final double z = az / length;
        final double radians = Math.toRadians(angle);
        final double c = Math.cos(radians);
        final double s = Math.sin(radians);
        final double t = 1.0 - c;

        final float[] r = new float[16];
        r[0] = (float) (t * x * x + c);
        r[1] = (float) (t * x * y - s * z);
        r[2] = (float) (t * x * z + s * y);
        r[4] = (float) (t * x * y + s * z);
        r[5] = (float) (t * y * y + c);
        r[6] = (float) (t * y * z - s * x);
        r[8] = (float) (t * x * z - s * y);
        r[9] = (float) (t * y * z + s * x);
        r[10] = (float) (t * z * z + c);
        r[15] = 1f;
        postMultiply(r);
    }

    /**
     * Replaces this matrix with its inverse.
     *
     * @throws ArithmeticException
     *              if the matrix is singular.
     */
    public void invert() {
        final double[] a = new double[16];
        final double[] inverse = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            inverse[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }

        // Gauss-Jordan elimination with partial pivoting.
        for (int column = 0; column < 4; column++) {
            int pivotRow = column;
            for (int row = column + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + column]) > Math.abs(a[pivotRow * 4 + column])) {
                    pivotRow = row;
                }
            }
            if (a[pivotRow * 4 + column] == 0.0) {
                throw new ArithmeticException("matrix is not invertible");
            }
            if (pivotRow != column) {
                swapRows(a, pivotRow, column);
                swapRows(inverse, pivotRow, column);
            }

            final double pivot = a[column * 4 + column];
            for (int k = 0; k < 4; k++) {
                a[column * 4 + k] /= pivot;
                inverse[column * 4 + k] /= pivot;
            }

            for (int row = 0; row < 4; row++) {
                final double factor = a[row * 4 + column];
                if (row != column && factor != 0.0) {
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= factor * a[column * 4 + k];
                        inverse[row * 4 + k] -= factor * inverse[column * 4 + k];
                    }
                }
            }
        }

        final float[] result = new float[16];
        for (int i = 0; i < 16; i++) {
            result[i] = (float) inverse[i];
            if (Float.isNaN(result[i]) || Float.isInfinite(result[i])) {
                throw new ArithmeticException("matrix is not invertible");
            }
        }
        System.arraycopy(result, 0, m, 0, 16);
    }

    /**
     * Multiplies each consecutive 4-vector (x, y, z, w) of the array by this matrix, in place.
     */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("length is not a multiple of 4");
        }
        for (int i = 0; i < vectors.length; i += 4) {
            final float x = vectors[i];
            final float y = vectors[i + 1];
            final float z = vectors[i + 2];
            final float w = vectors[i + 3];
            for (int row = 0; row < 4; row++) {
                vectors[i + row] = m[row * 4] * x + m[row * 4 + 1] * y
                    + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
            }
        }
    }

    /**
     * this = this * b, for a row-major b (which may be this matrix's own array).
     */
    private void postMultiply(float[] b) {
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * b[k * 4 + column];
                }
                scratch[row * 4 + column] = sum;
            }
        }
        System.arraycopy(scratch, 0, m, 0, 16);
    }

    private static void swapRows(double[] matrix, int first, int second) {
        for (int k = 0; k < 4; k++) {
            final double value = matrix[first * 4 + k];
            matrix[first * 4 + k] = matrix[second * 4 + k];
            matrix[second * 4 + k] = value;
        }
    }
}
