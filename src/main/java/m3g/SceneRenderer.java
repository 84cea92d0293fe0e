/*
 * Owns frame-level M3G state: background, viewport and camera binding. A frame runs beginFrame to
 * bind the Graphics3D target and set the viewport, then clearFrame, render with a CameraNode and
 * mesh drawing, and endFrame to release the target; M3G rejects clearing and drawing outside that
 * bracket. render also slides the background crop vertically to follow where the camera aims.
 */
package m3g;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Transform;

import core.GameContext;
import math.Vector3;

/**
 * Sets up the background, lights, viewport and camera for rendering a frame.
 */
public final class SceneRenderer {

  private Background background;
  private Graphics3D graphics3D;
  private Light fillLight;
  private Light keyLight;

  public SceneRenderer(final int viewportWidth, final int viewportHeight) {
    graphics3D = Graphics3D.getInstance();

    background = new Background();
    background.setColor(0xff);

    {
      Image2D backgroundImage = null;
      final byte[] backgroundBytes = new byte[50000];

      // Outside debug mode the background image is loaded from bytes; in debug mode the background
      // is colour only.
      if (!GameContext.getDebugMode()) {
        DataInputStream dataInputStream = null;
        try {
          dataInputStream = GameContext.getLoader().openStream("/data/images/background.png");
          // The loop ends only by EOFException, and the image is decoded inside that handler; the
          // file must fit the 50000-byte buffer.
          int index = 0;
          // read until the end of the stream is reached
          while (true) {

            backgroundBytes[index++] = dataInputStream.readByte();
          }
        } catch (final EOFException e) {
          try {
            // Loader.load parses the bytes from offset 0 and the first loaded object is taken as
            // the image.
            backgroundImage = (Image2D) Loader.load(backgroundBytes, 0)[0];
          } catch (final IOException e1) {
            e1.printStackTrace();
          }

        } catch (final IOException e) {
          e.printStackTrace();
        } finally {
          if (dataInputStream != null) {
            try {
              dataInputStream.close();
            } catch (final IOException e) {
            }
          }
        }

        background.setImage(backgroundImage);
      }
    }

    {
      fillLight = new Light();
      fillLight.setRenderingEnable(true);
      fillLight.setMode(Light.DIRECTIONAL);
      fillLight.setAttenuation(1f, 0f, 0f);
      fillLight.setIntensity(0.4f);

      keyLight = new Light();

      keyLight.setIntensity(1f * .15f);
      keyLight.setMode(Light.AMBIENT);

      final Transform transform = new Transform();
      transform.postRotate(355f, 0f, 1f, 0f);
      transform.postRotate(-30f, 1, 0, 0);
    }

    // Clears any lights held by the shared Graphics3D.
    graphics3D.resetLights();
  }

  public final void beginFrame(final Object g, final int width, final int height) {
    graphics3D.bindTarget(g);
    setViewportSize(width, height);
  }

  public final void clearFrame() {
    graphics3D.clear(background);
  }

  public final void resetLights(boolean keyIsCamera) {
    graphics3D.resetLights();
  }

  public final void endFrame() {
    graphics3D.releaseTarget();
  }

  public final void setBackgroundColor(int color) {
    background.setColor(color);
  }

  /*
   * ---------- privates ---------------------------
   */

  private Vector3 lookDirection = new Vector3();
  private Vector3 cameraTarget = new Vector3();

  float[] clipPosition = new float[4];

  private Transform viewTransform = new Transform();
  private Transform projectionTransform = new Transform();
  private Transform viewProjection = new Transform();

  /**
   * Needs the camera placed and lookAt called, since the aim point comes from its eye.
   */
  public final void render(final CameraNode cameraNode) {
    viewTransform.setIdentity();
    cameraNode.camera.getCompositeTransform(viewTransform);
    viewTransform.invert();

    // Direction from camera position towards the eye, stretched to 2000 units, gives a far point
    // ahead.
    lookDirection.copyFrom(cameraNode.getEye());
    lookDirection.subtract(cameraNode.getTranslation());
    lookDirection.normalize();
    lookDirection.scale(2000f);

    cameraTarget.copyFrom(cameraNode.getTranslation());
    cameraTarget.add(lookDirection);

    // Drops that point onto the y = 0 plane.
    cameraTarget.set(cameraTarget.getX(), 0, cameraTarget.getZ());

    clipPosition[0] = cameraTarget.getX();
    clipPosition[1] = cameraTarget.getY();
    clipPosition[2] = cameraTarget.getZ();
    clipPosition[3] = 1f;

    // Projection times inverse camera transform maps the point to clip space; dividing by w gives
    // normalised y, skipped when w is 0.
    cameraNode.camera.getProjection(projectionTransform);
    viewProjection.set(projectionTransform);
    viewProjection.postMultiply(viewTransform);
    viewProjection.transform(clipPosition);
    float y = clipPosition[1];
    if (clipPosition[3] != 0f) {
      y /= clipPosition[3];
    }

    // y = 0.5 gives a crop offset of 0.5*208 - 80 = 24; y = 0 gives -80.
    background.setCrop(0, (int) (y * 208) - 80, 200, 280);

    // Read again because viewTransform was inverted above, and setCamera needs the camera's own
    // transform.
    cameraNode.camera.getCompositeTransform(viewTransform);
    graphics3D.setCamera(cameraNode.camera, viewTransform);

  }

  private int viewportWidth;
  private int viewportHeight;

  private void setViewportSize(final int width, final int height) {
    viewportWidth = width;
    viewportHeight = height;
    graphics3D.setViewport(0, 0, viewportWidth, viewportHeight);
  }
}
