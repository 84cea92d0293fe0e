/*
 * Runs one hole of golf, from key input to a drawn frame. loadCourse builds the course, physics
 * world, scene and goal for a hole, and startHole or restoreState then places the ball; both need
 * a loaded course. Each update turns the aim and builds power from held keys while the ball rests,
 * fires on the fire key's release, steps the physics the given number of times, checks for the
 * drop and moves the camera behind the ball. paint renders the scene into the frame image, copies
 * it to the screen and overlays the power bar. Positions cross between the two unit systems only
 * in toGrid and followBall.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import controller.KeyController;
import j2me.J2meImage;
import m3g.CameraNode;
import m3g.MeshFileReader;
import m3g.MeshNode;
import m3g.SceneRenderer;
import math.Vector3;
import physics.PhysicsWorld;

/**
 * Plays one hole at a time: aiming, the shot's power, the physics steps, the camera and the hole.
 * The ball's body works in grid units (a tile is 100); meshes and the camera work in grid units
 * times the tile scale.
 */
public final class Engine {

    /** Par of each hole of course 1. */
    private static final int[] PARS = { 2, 3, 3, 2, 3, 4, 3, 3, 4 };
    /** Degrees the aim turns per physics step while left or right is held. */
    private static final float TURN = 2.0f;
    /**
     * Power rises one point per held step, so a full shot needs 100 steps with fire held; the
     * bar's fill is power out of this.
     */
    private static final int MAX_POWER = 100;
    /** Impulse per power point, in grid units per second. */
    private static final float POWER_SCALE = 16.0f;
    /** The ball drops when its centre is this near the hole and its speed below DROP_SPEED. */
    private static final float HOLE_RADIUS = 12.0f;
    /**
     * Compared with the body's full velocity length, in grid units per second.
     */
    private static final float DROP_SPEED = 250.0f;
    /** Milliseconds from the drop to the end of the hole. */
    private static final int HOLE_OVER_DELAY = 1000;

    private KeyController keys;
    private J2meImage frame;
    /** The frame image's Graphics, the render target, taken once. */
    private Object frameGraphics;
    private SceneRenderer renderer;
    private CameraNode camera;
    private int shading;
    private boolean perspective;

    private GolfCourse course;
    private PhysicsWorld physics;
    private GolfScene scene;
    private Vector3 goal;
    /**
     * Direction of the next shot; turnAim keeps it flat and of unit length, and followBall puts
     * the camera behind the ball along it.
     */
    private Vector3 aim = new Vector3(0.0f, 0.0f, -1.0f);
    /**
     * Body position when the last stroke started; saveState falls back to it while the ball rolls.
     */
    private Vector3 shotStart = new Vector3();
    /**
     * Reused for the hole-distance test and for the position read in restoreState.
     */
    private Vector3 scratch = new Vector3();
    private int par;
    private int strokes;
    private int power;
    private boolean inHole;
    /**
     * -1 until the first update after the drop, then that update's time.
     */
    private int inHoleTime = -1;
    private boolean holeOver;

    public Engine(KeyController keys, J2meImage frame, int shading, int width, int height,
            boolean perspective) {
        this.keys = keys;
        this.frame = frame;
        frameGraphics = frame.getGraphics();
        this.shading = shading;
        this.perspective = perspective;
        GameContext.setMeshReader(new MeshFileReader());
        GameContext.setFileSuffix(".msdumpb");
        renderer = new SceneRenderer(width, height);
        camera = new CameraNode();
        camera.setPerspective(60.0f, (float) width / (float) height, 1.0f, 10000.0f);
    }

    public final void keyPressed(int code, int action) {
        keys.press(code);
    }

    public final void keyReleased(int code, int action) {
        keys.release(code);
    }

    public final void releaseKeys() {
        keys.reset();
    }

    /**
     * Course and hole are zero-based. Layer 1 sits 40 units up, the height a slope climbs.
     */
    public final void loadCourse(int courseIndex, int hole) {
        course = new GolfCourse();
        course.setTileHeight(1, 40.0f);
        // Level files are one-based: course 0, hole 2 reads levels/1_3.lvl.
        course.load(GameContext.getDataPath() + "levels/" + (courseIndex + 1) + "_" + (hole + 1)
                + ".lvl");
        MeshNode level = null;
        try {
            // The level mesh path depends on the hole alone, e.g. hole 2 loads props/level_03 plus
            // the file suffix.
            level = GameContext.getMeshReader().loadMeshes(GameContext.getDataPath()
                    + GameContext.getModelPath() + "props/level_0" + (hole + 1)
                    + GameContext.getFileSuffix())[0];
            level.setShadingMode(shading);
            level.setPerspectiveCorrection(perspective);
            physics = new PhysicsWorld(course);
            scene = new GolfScene(course, camera, level, physics, toGrid(course.getStartPosition()));
            goal = toGrid(course.getGoalPosition());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Holes past the ninth wrap round the table, so hole 9 gets par 2.
        par = PARS[hole % PARS.length];
        strokes = 0;
        power = 0;
        inHole = false;
        holeOver = false;
        inHoleTime = -1;
    }

    /**
     * Puts the ball on the start tile, aimed at the hole. The ball's look is not drawn from the
     * ball number: the art is one placeholder.
     */
    public final void startHole(int ball) {
        Vector3 start = toGrid(course.getStartPosition());
        // aim = normalize(goal - start); a goal on the start leaves a zero aim.
        aim.copyFrom(goal);
        aim.subtract(start);
        aim.normalize();
        strokes = 0;
        placeBall(start);
    }

    public final void update(int steps, int time) {
        if (scene == null || holeOver) {
            return;
        }
        GolfBallActor ball = scene.getBall();
        // Aiming and power only work while the ball is still and not in the hole.
        if (!inHole && !ball.isMoving()) {
            // One pass per step, so turning and power follow elapsed time: three steps with left
            // held turn 6 degrees.
            for (int i = 0; i < steps; i++) {
                if (held(KeyController.KEY_LEFT)) {
                    turnAim(TURN);
                }
                if (held(KeyController.KEY_RIGHT)) {
                    turnAim(-TURN);
                }
                if (held(KeyController.KEY_FIRE) && power < MAX_POWER) {
                    power++;
                }
            }
            // The shot fires when fire is released, and only with some power built, so a bare
            // release with no charge counts no stroke.
            if (keys.takeReleased(KeyController.KEY_FIRE) && power > 0) {
                // Taken before the impulse so saveState can roll back to it.
                shotStart.copyFrom(ball.getBody().getPosition());
                // Impulse of power times 16 along aim: power 50 gives 800.
                ball.applyImpulse(Vector3.scaled(aim, power * POWER_SCALE));
                strokes++;
                power = 0;
            }
        }
        // Physics runs on every update, also while the player is aiming.
        for (int i = 0; i < steps; i++) {
            physics.step();
        }
        if (!inHole) {
            scratch.copyFrom(ball.getBody().getPosition());
            scratch.subtract(goal);
            // Only horizontal distance counts: an offset of 9 in x and 9 in z is about 12.7, not
            // yet within 12.
            scratch.set(scratch.getX(), 0.0f, scratch.getZ());
            if (scratch.length() < HOLE_RADIUS
                    && ball.getBody().getVelocity().length() < DROP_SPEED) {
                setInHole();
            }
        }
        if (inHole) {
            // The delay counts from the first update after the drop; the hole ends once time has
            // moved on by at least 1000.
            if (inHoleTime < 0) {
                inHoleTime = time;
            }
            else if (time - inHoleTime >= HOLE_OVER_DELAY) {
                holeOver = true;
            }
        }
        // Runs after the physics and hole checks so the ball and camera show this update's
        // position.
        ball.update();
        followBall();
    }

    public final void paint(int width, int height, Graphics g) {
        if (scene != null) {
            // The 3D scene goes into the frame image first; the image is then copied to g and the
            // bar drawn over it.
            renderer.beginFrame(frameGraphics, width, height);
            renderer.clearFrame();
            renderer.render(camera);
            scene.draw();
            renderer.endFrame();
        }
        frame.drawAt(g, 0, 0);
        if (power > 0) {
            g.setColor(0);
            g.drawRect(9, height - 21, width - 19, 11);
            g.setColor(0xff0000);
            // Fill width is (width - 20) * power / 100 in integer maths: width 240 and power 50
            // give 110 pixels inside the outline.
            g.fillRect(10, height - 20, (width - 20) * power / MAX_POWER, 10);
        }
    }

    public final int getPar() {
        return par;
    }

    public final int getStrokes() {
        return strokes;
    }

    public final boolean isHoleOver() {
        return holeOver;
    }

    public final boolean isInHole() {
        return inHole;
    }

    public final boolean isBallAtRest() {
        return scene != null && !inHole && !scene.getBall().isMoving();
    }

    /** The ball is in the hole: it stops and is no longer drawn. */
    public final void setInHole() {
        inHole = true;
        scene.getBall().freezeBody();
        scene.getBall().hide();
    }

    /**
     * A ball still rolling is saved where its last stroke started, with that stroke not counted.
     */
    public final byte[] saveState() {
        // Writes 24 bytes: position x, y and z, aim x and z as floats, then the stroke count as an
        // int.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Vector3 position = scene.getBall().getBody().getPosition();
            int saved = strokes;
            // A rolling ball saves its stroke start and one stroke fewer: three strokes mid-roll
            // save 2.
            if (!inHole && scene.getBall().isMoving()) {
                position = shotStart;
                saved--;
            }
            out.writeFloat(position.getX());
            out.writeFloat(position.getY());
            out.writeFloat(position.getZ());
            out.writeFloat(aim.getX());
            out.writeFloat(aim.getZ());
            out.writeInt(saved);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /** Puts the ball back as saveState wrote it, on the course loadCourse loaded. */
    public final void restoreState(byte[] state) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        try {
            // Java evaluates arguments left to right, so the three reads come back in the order
            // they were written.
            scratch.set(in.readFloat(), in.readFloat(), in.readFloat());
            // Aim is saved without y and comes back flat.
            aim.set(in.readFloat(), 0.0f, in.readFloat());
            strokes = in.readInt();
            // placeBall also resets shotStart to the restored spot.
            placeBall(scratch);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean held(int key) {
        // Counts the step a key goes down as held, so a short press still turns or charges once.
        return keys.isJustPressed(key) || keys.isHeld(key);
    }

    private void turnAim(float degrees) {
        double angle = Math.toRadians(degrees);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Rotation about Y that keeps length: with aim (0, 0, -1), turning 90 degrees gives (-1,
        // 0, 0).
        aim.set(aim.getX() * cos + aim.getZ() * sin, 0.0f, aim.getZ() * cos - aim.getX() * sin);
    }

    private void placeBall(Vector3 position) {
        // Clears velocity and force and writes into the body's own position vector, so the old
        // shot's motion cannot carry over.
        scene.getBall().getBody().stop();
        scene.getBall().getBody().getPosition().copyFrom(position);
        shotStart.copyFrom(position);
        scene.getBall().show();
        followBall();
        scene.getBall().update();
    }

    /** Start and goal come scaled by the tile scale; the body works in grid units. */
    private static Vector3 toGrid(Vector3 scaled) {
        return Vector3.scaled(scaled, 1.0f / GameContext.getTileScale());
    }

    /** The camera sits behind the ball along the aim, looking at the ball. */
    private void followBall() {
        Vector3 ball = Vector3.scaled(scene.getBall().getBody().getPosition(), GameContext.getTileScale());
        // The eye is 150 grid units behind the ball along aim and 80 above it, both times the tile
        // scale.
        Vector3 eye = Vector3.scaled(aim, -150.0f * GameContext.getTileScale());
        eye.add(ball);
        eye.set(eye.getX(), ball.getY() + 80.0f * GameContext.getTileScale(), eye.getZ());
        camera.moveTo(eye);
        camera.lookAt(ball, ball);
    }
}
