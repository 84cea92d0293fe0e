/*
 * Wraps an M3G Camera with a stored eye point and a reusable position vector. lookAt records the
 * eye, reads the camera's current translation and sets the camera's generic transform from
 * MathUtil.lookAt, leaving the translation as it was, so moveTo should come first.
 */
package m3g;

import javax.microedition.m3g.Camera;

import math.MathUtil;
import math.Vector3;

public final class CameraNode {

  /**
   * Package-private so SceneRenderer can read its projection and composite transform.
   */
  Camera camera;

  private Vector3 eye;
  private Vector3 translation;

  private float[] translationBuffer = new float[3];

  public CameraNode() {
    camera = new Camera();
    eye = new Vector3();
    translation = new Vector3();
  }

  public final Vector3 getEye() {
    return eye;
  }

  /**
   * Refreshes and returns the same vector on each call; copy it to keep a value.
   */
  public final Vector3 getTranslation() {
    camera.getTranslation(translationBuffer);
    translation.set(translationBuffer[0], translationBuffer[1], translationBuffer[2]);
    return translation;
  }

  public final void setPerspective(
    final float fovy,
    final float aspectRatio,
    final float near,
    final float far) {
    camera.setPerspective(fovy, aspectRatio, near, far);
  }

  public final void moveTo(final Vector3 position) {
    camera.setTranslation(position.getX(), position.getY(), position.getZ());
  }

  public final void lookAt(final Vector3 eye, final Vector3 target) {
    this.eye.copyFrom(eye);
    camera.getTranslation(translationBuffer);
    translation.set(translationBuffer[0], translationBuffer[1], translationBuffer[2]);
    camera.setTransform(MathUtil.lookAt(translation, eye));
  }
}
