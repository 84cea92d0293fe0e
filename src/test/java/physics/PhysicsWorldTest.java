/*
 * Steps a PhysicsWorld over a hand-made Course. One test checks that a ball rolls down a slope and
 * stays at rest on the flat. The other checks that a ball shot at a wall mesh, placed through
 * offset, rotation and position, bounces back instead of passing through.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.Course;
import math.Vector3;
import primitives.BoundingSphere;
import primitives.MeshData;

public class PhysicsWorldTest {

    /**
     * Flat at 0 except a slope falling from 40 at z = 0 to 0 at z = 100 (40 for z below 0), with
     * the given tiles.
     */
    static class TestCourse extends Course {
        /**
         * A 2 by 100 tile grid that stays null except where a test puts a mesh.
         */
        MeshData[][] tiles = new MeshData[2][100];

        public float heightAt(float x, float z) {
            if (z < 0.0f) {
                return 40.0f;
            }
            // The slope drops 0.4 per unit: the height is 32 at z = 20 and reaches 0 at z = 100.
            return z < 100.0f ? 40.0f - 0.4f * z : 0.0f;
        }

        public MeshData[][] getTiles() {
            return tiles;
        }

        public void load(String path) {
        }

        public Vector3 getStartPosition() {
            return null;
        }

        public Vector3 getGoalPosition() {
            return null;
        }

        public void onStage(int layer) {
        }

        public void setTileHeight(int index, float value) {
        }

        public boolean collidesWith(Vector3 position) {
            return false;
        }
    }

    private static RigidBody ball(PhysicsWorld world, float x, float z) {
        Vector3 at = new Vector3(x, 0.0f, z);
        RigidBody body = new RigidBody(at, 1.0f, new BoundingSphere(at, 3.3f));
        // Every ball is a sphere of radius 3.3 with damping 0.95.
        body.setDamping(0.95f);
        world.addBody(body);
        return body;
    }

    @Test
    public void ballOnSlopeRollsDownhillAndRests() {
        TestCourse course = new TestCourse();
        PhysicsWorld world = new PhysicsWorld(course);
        // Starts on the slope at z = 20, so the first step must already move it.
        RigidBody body = ball(world, 0.0f, 20.0f);
        world.step();
        assertTrue(body.isMoving());
        // Allows up to 600 steps for the ball to stop.
        for (int i = 0; i < 600 && body.isMoving(); i++) {
            world.step();
        }
        assertFalse(body.isMoving());
        float z = body.getPosition().getZ();
        // Resting beyond z = 100 means it has left the slope for the flat.
        assertTrue("rolled to the flat, z = " + z, z > 100.0f);
        assertEquals(0.0f, body.getPosition().getY(), 0.0f);
        world.step();
        // One more step must not move a ball at rest.
        assertEquals(z, body.getPosition().getZ(), 0.0f);
    }

    @Test
    public void ballShotAtPlacedWallComesBack() {
        // A wall on local x = 100 (z 0..100, y 0..20); offset -50 and rotation 90 turn it into
        // z = -50, so placed at (200, 0, 300) it stands at z = 250.
        float[] wall = {
            100, 0, 0, 100, 20, 0, 100, 0, 100,
            100, 20, 0, 100, 20, 100, 100, 0, 100 };
        MeshData mesh = new MeshData(wall, new float[wall.length]);
        mesh.setOffset(new Vector3(-50.0f, 0.0f, -50.0f));
        mesh.setRotation(90);
        mesh.setPosition(new Vector3(200.0f, 0.0f, 300.0f));
        TestCourse course = new TestCourse();
        // The only tile set; every other tile stays null.
        course.tiles[0][32] = mesh;
        PhysicsWorld world = new PhysicsWorld(course);
        RigidBody body = ball(world, 200.0f, 300.0f);
        // Pushes the ball along -z toward the wall, 50 units away.
        body.applyImpulse(new Vector3(0.0f, 0.0f, -1200.0f));
        // Tracks the smallest z the ball reaches.
        float nearest = 300.0f;
        for (int i = 0; i < 600; i++) {
            world.step();
            nearest = Math.min(nearest, body.getPosition().getZ());
        }
        assertTrue("reached the wall, z = " + nearest, nearest < 260.0f);
        // The sphere must not enter the wall: its centre stays at least the radius 3.3 in front of
        // z = 250, less a 0.01 tolerance.
        assertTrue("stayed in front of it, z = " + nearest, nearest >= 250.0f + 3.3f - 0.01f);
        // Ending beyond the start at 300 shows that it bounced back.
        assertTrue("came back, z = " + body.getPosition().getZ(),
                body.getPosition().getZ() > 300.0f);
    }
}
