/*
 * Couples a physics rigid body with a ball mesh and a shadow mesh. The constructor loads both
 * models through GameContext and registers a sphere body with the physics world. Each update then
 * copies the body position onto the meshes, chooses damping from the course's collision test and
 * orients the ball from the camera of the owning scene. The draw methods render only while
 * visible, and the force, impulse and freeze calls go straight to the body.
 */
package core;

import java.io.IOException;

import m3g.MeshNode;
import math.Vector3;
import physics.PhysicsWorld;
import physics.RigidBody;
import primitives.BoundingSphere;

final class GolfBallActor {

    private Vector3 up;
    private MeshNode ballNode;
    private MeshNode shadowNode;
    private RigidBody body;
    private Course course;
    private Vector3 shadowPosition;
    private Vector3 scaledPosition;
    /**
     * These vectors are reused on every call. getScaledPosition returns scaledPosition itself, so
     * each call overwrites the result of the one before, and a caller that keeps it must copy it.
     */
    private Vector3 tilt;
    private boolean visible;
    private float scale;
    private final GolfScene owner;

    public GolfBallActor(GolfScene owner, PhysicsWorld physics, Course course, Vector3 center,
            float scale) throws IOException {
        this.owner = owner;
        this.up = new Vector3(0.0f, 1.0f, 0.0f);
        shadowPosition = new Vector3();
        scaledPosition = new Vector3();
        tilt = new Vector3();
        this.visible = true;

        // load golf ball model and scale it
        ballNode = GameContext
                .getMeshReader()
                .loadMeshes(
                        GameContext.getDataPath()
                                + GameContext.getModelPath()
                                + "props/golfball"
                                + GameContext.getFileSuffix())[0];
        ballNode.scaleUniform(1.28f);
        ballNode.setShadingMode(1);

        this.course = course;

        // load shadow model
        shadowNode = GameContext
                .getMeshReader()
                .loadMeshes(
                        GameContext.getDataPath()
                                + GameContext.getModelPath()
                                + "props/shadow" + GameContext.getFileSuffix())[0];
        shadowNode.scaleUniform(1.3f);
        shadowNode.setAlpha(0.5f);

        // create the ball's physics body
        BoundingSphere sphere = new BoundingSphere(center, 3.3f);
        // The body is added only after both models have loaded, so a failed load leaves nothing
        // registered in the physics world.
        body = new RigidBody(center, 1.0f, sphere);
        physics.addBody(body);
        this.scale = scale;
    }

    public final void freezeBody() {
        body.stop();
    }

    public final void applyForce(Vector3 force) {
        body.applyForce(force);
    }

    public final void applyImpulse(Vector3 impulse) {
        body.applyImpulse(impulse);
    }

    public final void show() {
        visible = true;
    }

    public final void hide() {
        visible = false;
    }

    public final void update() {
        Vector3 ballPosition = getScaledPosition();

        // Outside debug mode the mesh sits one unit above the body, and this offset is added after
        // scaling.
        if (!GameContext.getDebugMode()) {
            ballPosition.add(up);
        }
        ballNode.moveTo(ballPosition);

        // update shadow position

        float ballX = body.getPosition().getX();
        float ballZ = body.getPosition().getZ();
        // heightAt takes x and the world Z. The shadow is scaled by tileScale while the ball uses
        // the scale passed to the constructor.
        shadowPosition.set(ballX, course.heightAt(ballX, ballZ) + 3.0f, ballZ);
        shadowPosition.scale(GameContext.getTileScale());

        shadowNode.moveTo(shadowPosition);

        // Damping is chosen again every frame: 0.89 while the course reports a collision at the
        // unscaled body position, otherwise 0.95.
        if (course.collidesWith(body.getPosition())) {
            body.setDamping(0.89f);
        }
        else {
            body.setDamping(0.95f);
        }

        // axis from the camera direction crossed with up
        tilt.copyFrom(GolfScene.getCamera(owner).getEye());
        tilt.subtract(GolfScene.getCamera(owner).getTranslation());
        tilt.normalize();
        tilt.cross(up);

        // orient the ball around this axis
        ballNode.setRotation(tilt, 45.0f);
    }

    final RigidBody getBody() {
        return body;
    }

    public final boolean isMoving() {
        return body.isMoving();
    }

    public final Vector3 getScaledPosition() {
        scaledPosition.copyFrom(body.getPosition());
        scaledPosition.scale(scale);
        return scaledPosition;
    }

    public final void drawBall() {
        if (visible) {
            ballNode.render();
        }
    }

    public final void drawShadow() {
        if (visible) {
            shadowNode.render();
        }
    }

}
