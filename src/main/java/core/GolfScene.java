/*
 * Ties one hole's course, level mesh and camera to a ball actor built from the physics world and
 * the start point; Engine reaches the ball through getBall and calls draw once per paint.
 */
package core;

import java.io.IOException;

import m3g.CameraNode;
import m3g.MeshNode;
import math.Vector3;
import physics.PhysicsWorld;

/**
 * One hole's scene: the course, its level mesh, the camera and the ball. Draws the level mesh, the
 * course's props, the ball's shadow and the ball, in that order.
 */
final class GolfScene {

    private Course course;
    private CameraNode camera;
    private MeshNode level;
    private GolfBallActor ball;

    /**
     * The ball's body starts at start, in grid units, and its meshes are scaled by the tile scale.
     */
    GolfScene(Course course, CameraNode camera, MeshNode level, PhysicsWorld physics,
            Vector3 start) throws IOException {
        this.course = course;
        this.camera = camera;
        this.level = level;
        // The actor gets this scene, the world and the course; its mesh scale is the tile scale.
        ball = new GolfBallActor(this, physics, course, start, GameContext.getTileScale());
    }

    static CameraNode getCamera(GolfScene scene) {
        return scene.camera;
    }

    final GolfBallActor getBall() {
        return ball;
    }

    final void draw() {
        level.render();
        // All five prop layers, 0 to 4, on every draw.
        for (int layer = 0; layer < 5; layer++) {
            course.onStage(layer);
        }
        // The course ticks once per draw, so it advances at the paint rate, not the physics rate.
        course.tick();
        ball.drawShadow();
        ball.drawBall();
    }
}
