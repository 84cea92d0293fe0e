/*
 * Keeps its result in one static field, so a compute by any caller replaces the value the next
 * squared returns; no square root is taken.
 */
package math;

/**
 * compute stores the squared distance between two points; squared returns the last one stored.
 */
public final class Distance {

    private static float squared;

    public static void compute(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        squared = dx * dx + dy * dy + dz * dz;
    }

    public static float squared() {
        return squared;
    }

}
