/*
 * Holds a collision mesh's triangle vertices and places them in the world. Each setter stores its
 * value and reruns place, which rebuilds placedVertices from the original vertices, so changes
 * never compound. PhysicsWorld reads the placed array for wall tests, while getBounds reads the
 * unplaced one. Normals are stored but place leaves them as they are.
 */
package primitives;

import math.Vector3;

/**
 * Triangle positions (nine floats per triangle) and normals of a collision mesh. A placed vertex
 * is rotateY(v + offset) + position, recomputed whenever offset, rotation or position changes.
 */
public final class MeshData {

    private float[] vertices;
    private float[] normals;
    private float[] placedVertices;
    private Vector3 offset;
    private Vector3 position;
    private int rotation;

    public MeshData(float[] vertices, float[] normals) {
        this.vertices = vertices;
        this.normals = normals;
        this.offset = new Vector3();
        this.position = new Vector3();
        // Same length as vertices and filled at once, so the placed array is ready before any
        // setter runs.
        this.placedVertices = new float[vertices.length];
        place();
    }

    /**
     * The bounds of the original, unplaced vertices.
     */
    public final BoundingBox getBounds() {
        BoundingBox bounds = new BoundingBox();
        // An empty mesh gives a box with both corners at zero.
        if (vertices.length == 0) {
            return bounds;
        }
        bounds.min.set(vertices[0], vertices[1], vertices[2]);
        bounds.max.set(vertices[0], vertices[1], vertices[2]);
        for (int i = 3; i < vertices.length; i += 3) {
            bounds.min.set(Math.min(bounds.min.getX(), vertices[i]),
                    Math.min(bounds.min.getY(), vertices[i + 1]),
                    Math.min(bounds.min.getZ(), vertices[i + 2]));
            bounds.max.set(Math.max(bounds.max.getX(), vertices[i]),
                    Math.max(bounds.max.getY(), vertices[i + 1]),
                    Math.max(bounds.max.getZ(), vertices[i + 2]));
        }
        return bounds;
    }

    public final void setOffset(Vector3 offset) {
        this.offset.copyFrom(offset);
        place();
    }

    /**
     * Degrees about Y: x' = x cos + z sin, z' = -x sin + z cos.
     */
    public final void setRotation(int degrees) {
        this.rotation = degrees;
        place();
    }

    public final void setPosition(Vector3 position) {
        this.position.copyFrom(position);
        place();
    }

    public final int getTriangleCount() {
        // Floats after the last full triangle are not counted.
        return vertices.length / 9;
    }

    /**
     * Nine floats per triangle, in world units.
     */
    public final float[] getPlacedVertices() {
        // The internal array, rewritten in place by each later setter call.
        return placedVertices;
    }

    private void place() {
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Offset first, then rotation about Y, then position: at 90 degrees with zero offset and
        // position, (1, 0, 0) becomes (0, 0, -1).
        for (int i = 0; i < vertices.length; i += 3) {
            float x = vertices[i] + offset.getX();
            float y = vertices[i + 1] + offset.getY();
            float z = vertices[i + 2] + offset.getZ();
            placedVertices[i] = x * cos + z * sin + position.getX();
            placedVertices[i + 1] = y + position.getY();
            placedVertices[i + 2] = -x * sin + z * cos + position.getZ();
        }
    }

}
