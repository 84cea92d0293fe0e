/*
 * Holds one ball's position, velocity, gathered force, mass, damping and bounding sphere for
 * PhysicsWorld, which reads and writes the position and velocity vectors in place each step.
 * Impulses change the velocity at once, while forces wait for takeForce in the next step.
 */
package physics;

import math.Vector3;
import primitives.BoundingSphere;

/**
 * A ball moved by PhysicsWorld. Velocity is in units per second; forces gather until the next
 * step, which applies and clears them.
 */
public final class RigidBody {

    /** Below this horizontal speed the body rests. */
    static final float REST_SPEED = 2.0f;

    private Vector3 position;
    private Vector3 velocity;
    private Vector3 force;
    private float mass;
    private float damping;
    private BoundingSphere sphere;

    public RigidBody(Vector3 position, float mass, BoundingSphere sphere) {
        // Copies the start so the caller's vector stays separate from the body's.
        this.position = new Vector3();
        this.position.copyFrom(position);
        this.velocity = new Vector3();
        this.force = new Vector3();
        this.mass = mass;
        // The default keeps 95 percent of the velocity each step.
        this.damping = 0.95f;
        this.sphere = sphere;
    }

    /**
     * The body's own vector, written by the world each step.
     */
    public final Vector3 getPosition() {
        return position;
    }

    public final Vector3 getVelocity() {
        return velocity;
    }

    public final BoundingSphere getSphere() {
        return sphere;
    }

    public final void applyForce(Vector3 f) {
        force.add(f);
    }

    /**
     * velocity += impulse / mass.
     */
    public final void applyImpulse(Vector3 impulse) {
        // Example: mass 2 and an impulse of 800 along x add 400 units per second.
        velocity.add(Vector3.scaled(impulse, 1.0f / mass));
    }

    public final void stop() {
        velocity.set(0.0f, 0.0f, 0.0f);
        force.set(0.0f, 0.0f, 0.0f);
    }

    /**
     * The factor the velocity is multiplied by each step.
     */
    public final void setDamping(float damping) {
        this.damping = damping;
    }

    public final boolean isMoving() {
        // Strictly above REST_SPEED, matching the step's <= test that zeroes slower bodies.
        return horizontalSpeed() > REST_SPEED;
    }

    final float getMass() {
        return mass;
    }

    final float getDamping() {
        return damping;
    }

    /**
     * Hands the gathered force to the step and clears it.
     */
    final Vector3 takeForce() {
        // A new vector, so the step can scale it without touching the cleared force.
        Vector3 taken = new Vector3();
        taken.copyFrom(force);
        force.set(0.0f, 0.0f, 0.0f);
        return taken;
    }

    final float horizontalSpeed() {
        float vx = velocity.getX();
        float vz = velocity.getZ();
        return (float) Math.sqrt(vx * vx + vz * vz);
    }

}
