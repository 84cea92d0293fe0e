/*
 * Moves ball bodies over a course in fixed 1/60-second steps. Each step, per body, folds the
 * gathered force and the slope pull into the velocity, flattens and damps it, then advances the
 * position in short parts, pushing out of and bouncing off wall triangles after each part, and
 * finally sets the height from the course's ground. Tile meshes are read once at construction.
 * Four scratch vectors are shared by the private methods, so two steps of one world cannot run at
 * once without clashing.
 */
package physics;

import java.util.Vector;

import core.Course;
import math.Vector3;
import primitives.MeshData;

/**
 * Moves its bodies over a course in fixed steps of 1/60 s. Units are the course grid: a tile is
 * 100 wide and y is up. The ground and slopes come from Course.heightAt; walls are the mostly
 * vertical triangles of the course's tile meshes.
 */
public final class PhysicsWorld {

    private static final float STEP = 1.0f / 60.0f;
    /**
     * Grid units per second squared.
     */
    private static final float GRAVITY = 980.0f;
    /**
     * Share of the speed into a wall that comes back out of it.
     */
    private static final float RESTITUTION = 0.7f;
    /** Triangles with a steeper normal than this are floors, left to heightAt. */
    private static final float WALL_NORMAL_Y = 0.7f;

    private Course course;
    private MeshData[][] tiles;
    private Vector bodies;

    /**
     * Scratch vectors; isWall overwrites normal and edge, so collideWalls fills normal only after
     * isWall returns.
     */
    private Vector3 centre = new Vector3();
    private Vector3 closest = new Vector3();
    private Vector3 normal = new Vector3();
    private Vector3 edge = new Vector3();

    /**
     * Reads the course's tiles once: getTiles loads the meshes on every call.
     */
    public PhysicsWorld(Course course) {
        this.course = course;
        this.tiles = course.getTiles();
        this.bodies = new Vector();
    }

    public final void addBody(RigidBody body) {
        bodies.addElement(body);
    }

    /**
     * One fixed step for every body.
     */
    public final void step() {
        for (int i = 0; i < bodies.size(); i++) {
            stepBody((RigidBody) bodies.elementAt(i));
        }
    }

    private void stepBody(RigidBody body) {
        Vector3 position = body.getPosition();
        Vector3 velocity = body.getVelocity();
        float x = position.getX();
        float z = position.getZ();

        // Gravity along the ground: for a slope s = tan(angle) the horizontal pull is
        // g sin cos = g s / (1 + s * s).
        float sx = (course.heightAt(x + 1.0f, z) - course.heightAt(x - 1.0f, z)) / 2.0f;
        float sz = (course.heightAt(x, z + 1.0f) - course.heightAt(x, z - 1.0f)) / 2.0f;
        float pull = -GRAVITY / (1.0f + sx * sx + sz * sz);
        // takeForce clears the gathered force, so each force acts for one step only.
        Vector3 acceleration = body.takeForce();
        acceleration.scale(1.0f / body.getMass());
        acceleration.add(new Vector3(sx * pull, 0.0f, sz * pull));
        // Velocity change for one step: (force / mass + slope) * STEP.
        acceleration.scale(STEP);
        velocity.add(acceleration);
        // Vertical speed is dropped: height comes only from heightAt at the end of the step.
        velocity.set(velocity.getX(), 0.0f, velocity.getZ());
        // With damping 0.95 a rolling speed falls to about 4.6 percent after 60 steps, before any
        // slope pull.
        velocity.scale(body.getDamping());

        // Moves in parts no longer than half the radius so the ball cannot pass through a wall.
        float radius = body.getSphere().getRadius();
        float distance = velocity.length() * STEP;
        // Example: radius 4 and speed 600 give a distance of 10, so 1 + 5 = 6 parts of about 1.67
        // each.
        int parts = 1 + (int) (distance / (radius * 0.5f));
        for (int i = 0; i < parts; i++) {
            position.add(Vector3.scaled(velocity, STEP / parts));
            collideWalls(body, radius);
        }

        // Same threshold as isMoving, so a zeroed ball counts as at rest.
        if (body.horizontalSpeed() <= RigidBody.REST_SPEED) {
            velocity.set(0.0f, 0.0f, 0.0f);
        }
        // Snaps the body to the ground under its new x and z.
        position.set(position.getX(), course.heightAt(position.getX(), position.getZ()),
                position.getZ());
    }

    /**
     * Pushes the sphere out of each wall triangle it overlaps and reflects the velocity's part
     * along the contact normal.
     */
    private void collideWalls(RigidBody body, float radius) {
        Vector3 position = body.getPosition();
        Vector3 velocity = body.getVelocity();
        // Tests every triangle of every tile, for each part of each step.
        for (int layer = 0; layer < tiles.length; layer++) {
            for (int t = 0; t < tiles[layer].length; t++) {
                if (tiles[layer][t] == null) {
                    continue;
                }
                float[] v = tiles[layer][t].getPlacedVertices();
                // Stops before a partial triangle at the array's end.
                for (int i = 0; i + 8 < v.length; i += 9) {
                    if (!isWall(v, i)) {
                        continue;
                    }
                    // The sphere centre is radius above the body's position, which sits on the
                    // ground.
                    centre.set(position.getX(), position.getY() + radius, position.getZ());
                    closestPoint(v, i, centre);
                    normal.copyFrom(centre);
                    normal.subtract(closest);
                    float gap = normal.length();
                    // A centre exactly on the triangle gives no push direction and is skipped.
                    if (gap >= radius || gap == 0.0f) {
                        continue;
                    }
                    normal.scale(1.0f / gap);
                    // Moves out by the overlap along the contact normal: gap 3 with radius 4
                    // pushes 1.
                    position.add(Vector3.scaled(normal, radius - gap));
                    float along = velocity.getX() * normal.getX() + velocity.getY() * normal.getY()
                            + velocity.getZ() * normal.getZ();
                    // Only motion into the wall is reflected: along -100 leaves +70 along the
                    // normal.
                    if (along < 0.0f) {
                        velocity.subtract(Vector3.scaled(normal, (1.0f + RESTITUTION) * along));
                    }
                }
            }
        }
    }

    /**
     * True for a triangle with an area and a mostly horizontal normal.
     */
    private boolean isWall(float[] v, int i) {
        normal.set(v[i + 3] - v[i], v[i + 4] - v[i + 1], v[i + 5] - v[i + 2]);
        edge.set(v[i + 6] - v[i], v[i + 7] - v[i + 1], v[i + 8] - v[i + 2]);
        normal.cross(edge);
        float length = normal.length();
        // Unit normal y must be under 0.7 in size: a vertical face (y 0) is a wall, a 45-degree
        // face (about 0.707) is a floor; zero-area triangles are skipped.
        return length > 0.0f && Math.abs(normal.getY() / length) < WALL_NORMAL_Y;
    }

    /**
     * Sets closest to the point of triangle (a, b, c) at v[i] nearest p, by the region of the
     * triangle p falls in (vertex, edge or face).
     */
    private void closestPoint(float[] v, int i, Vector3 p) {
        float ax = v[i], ay = v[i + 1], az = v[i + 2];
        float abx = v[i + 3] - ax, aby = v[i + 4] - ay, abz = v[i + 5] - az;
        float acx = v[i + 6] - ax, acy = v[i + 7] - ay, acz = v[i + 8] - az;
        float apx = p.getX() - ax, apy = p.getY() - ay, apz = p.getZ() - az;

        float d1 = abx * apx + aby * apy + abz * apz;
        float d2 = acx * apx + acy * apy + acz * apz;
        // p lies beyond a, behind both edges that leave it.
        if (d1 <= 0.0f && d2 <= 0.0f) {
            closest.set(ax, ay, az);
            return;
        }
        float bpx = apx - abx, bpy = apy - aby, bpz = apz - abz;
        float d3 = abx * bpx + aby * bpy + abz * bpz;
        float d4 = acx * bpx + acy * bpy + acz * bpz;
        // p lies beyond b.
        if (d3 >= 0.0f && d4 <= d3) {
            closest.set(ax + abx, ay + aby, az + abz);
            return;
        }
        float vc = d1 * d4 - d3 * d2;
        // p projects onto edge ab; s is its fraction along it from a.
        if (vc <= 0.0f && d1 >= 0.0f && d3 <= 0.0f) {
            float s = d1 / (d1 - d3);
            closest.set(ax + s * abx, ay + s * aby, az + s * abz);
            return;
        }
        float cpx = apx - acx, cpy = apy - acy, cpz = apz - acz;
        float d5 = abx * cpx + aby * cpy + abz * cpz;
        float d6 = acx * cpx + acy * cpy + acz * cpz;
        // p lies beyond c.
        if (d6 >= 0.0f && d5 <= d6) {
            closest.set(ax + acx, ay + acy, az + acz);
            return;
        }
        float vb = d5 * d2 - d1 * d6;
        // p projects onto edge ac; s is its fraction from a.
        if (vb <= 0.0f && d2 >= 0.0f && d6 <= 0.0f) {
            float s = d2 / (d2 - d6);
            closest.set(ax + s * acx, ay + s * acy, az + s * acz);
            return;
        }
        float va = d3 * d6 - d5 * d4;
        // p projects onto edge bc; s is measured from b towards c.
        if (va <= 0.0f && (d4 - d3) >= 0.0f && (d5 - d6) >= 0.0f) {
            float s = (d4 - d3) / ((d4 - d3) + (d5 - d6));
            closest.set(ax + abx + s * (acx - abx), ay + aby + s * (acy - aby),
                    az + abz + s * (acz - abz));
            return;
        }
        // p lies over the face; vb and vc become the barycentric weights of b and c.
        float denom = 1.0f / (va + vb + vc);
        float s = vb * denom;
        float u = vc * denom;
        closest.set(ax + s * abx + u * acx, ay + s * aby + u * acy, az + s * abz + u * acz);
    }

}
