/*
 * Turns raw mesh arrays into a renderable M3G Mesh and keeps the transforms and bounding sphere
 * used to place it. Positions are quantised to 16-bit shorts relative to the bounding box and
 * centerTransform maps them back, so the box must enclose every vertex. Textured meshes share one
 * Texture2D cached in GameContext's user data. render composes the position, rotation, axis, scale
 * and centre transforms each frame, and moveTo keeps the sphere centre in step with the position.
 */
package m3g;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import core.GameContext;
import math.Vector3;
import primitives.BoundingBox;
import primitives.BoundingSphere;

public final class MeshNode {

  private float scaleX, scaleY, scaleZ, centerX, centerY, centerZ;

  private Transform rotationTransform;
  private Transform scaleTransform;
  private Transform axisTransform;
  private Transform positionTransform;
  private Transform centerTransform;

  private BoundingBox bounds;
  private BoundingSphere boundingSphere;
  private Vector3 offset = new Vector3();

  private float[] matrix = new float[16];

  private Transform transform = new Transform();
  private Graphics3D graphics3D = Graphics3D.getInstance();

  private Mesh mesh;

  /**
   * @param name
   *              mesh name.
   * @param vertices
   * @param textureCoordinates
   * @param indices
   *              pointers to indices within the vertex array
   * @param bounds
   */
  public MeshNode(
    final String name,
    final int image,
    final float[] vertices,
    final float[] textureCoordinates,
    final int[] indices,
    BoundingBox bounds) {
    // Back faces are culled with counter-clockwise as front, so corner order in the input decides
    // which side shows.
    final PolygonMode polygonMode = new PolygonMode();
    polygonMode.setCulling(PolygonMode.CULL_BACK);
    polygonMode.setShading(PolygonMode.SHADE_FLAT);
    polygonMode.setPerspectiveCorrectionEnable(false);
    polygonMode.setLocalCameraLightingEnable(false);
    polygonMode.setTwoSidedLightingEnable(false);
    polygonMode.setWinding(PolygonMode.WINDING_CCW);

    final Appearance appearance = new Appearance();
    appearance.setPolygonMode(polygonMode);

    // The first textured mesh loads combotexture.png and stores the texture as GameContext user
    // data, which must hold null or a Texture2D; later meshes reuse that one object and its
    // settings.
    if (image != -1) {
      Texture2D texture = (Texture2D) GameContext.getUserData();
      if (texture == null) {
        Image2D textureImage = GameContext.getImage2DLoader()
          .createImage2D(GameContext.getDataPath() + "m3g/png/" + "combotexture.png");
        texture = new Texture2D(textureImage);
        GameContext.setUserData(texture);
      }
      texture.setBlending(Texture2D.FUNC_REPLACE);
      appearance.setTexture(0, texture);
    }

    // Must be set before the Mesh is built: buildVertexBuffer reads the bounds and sets the scale
    // and centre fields that centerTransform uses below.
    this.bounds = bounds;
    this.mesh = new Mesh(
      buildVertexBuffer(vertices, textureCoordinates),
      buildStripArray(indices),
      appearance);

    // The centre is the box midpoint and the radius half its diagonal: min (0,0,0) and max (2,2,2)
    // give centre (1,1,1) and radius about 1.73.
    Vector3 centre = Vector3.scaled(Vector3.sum(this.bounds.min, this.bounds.max), 0.5f);

    Vector3 diff = Vector3.difference(this.bounds.min, centre);
    float radius = diff.length();
    boundingSphere = new BoundingSphere(centre, radius);

    rotationTransform = new Transform();
    scaleTransform = new Transform();
    axisTransform = new Transform();
    positionTransform = new Transform();
    centerTransform = new Transform();

    // Row-major matrix that scales then offsets by the box centre, undoing the quantisation: a
    // stored short s becomes s*scale + center per axis.
    float[] cm = { scaleX, 0, 0, centerX, 0, scaleY, 0, centerY, 0, 0, scaleZ, centerZ, 0, 0, 0, 1 };
    centerTransform.set(cm);
  }

  public final void setPerspectiveCorrection(final boolean enabled) {
    for (int i = 0; i < mesh.getSubmeshCount(); i++) {
      mesh.getAppearance(i).getPolygonMode().setPerspectiveCorrectionEnable(enabled);
    }
  }

  /**
   * A mode of 1 selects flat shading; any other value selects smooth.
   */
  public final void setShadingMode(final int shadingMode) {
    if (shadingMode == 1) {

      for (int i = 0; i < mesh.getSubmeshCount(); i++) {
        mesh.getAppearance(i).getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
      }
    } else {
      for (int i = 0; i < mesh.getSubmeshCount(); i++) {
        mesh.getAppearance(i).getPolygonMode().setShading(PolygonMode.SHADE_SMOOTH);
      }
    }
  }

  /**
   * Rebuilt each frame as position * rotation * axis * scale * center, so a vertex is dequantised
   * first, then scaled, turned and moved. Needs a bound Graphics3D target.
   */
  public final void render() {
    transform.set(positionTransform);
    transform.postMultiply(rotationTransform);
    transform.postMultiply(axisTransform);
    transform.postMultiply(scaleTransform);
    transform.postMultiply(centerTransform);
    graphics3D.render(mesh, transform);
  }

  /**
   * Adds to the current rotation, whereas setRotation replaces it.
   */
  public final void rotateAbout(final Vector3 axis, final float degrees) {
    rotationTransform.postRotate(degrees, axis.getX(), axis.getY(), axis.getZ());
  }

  /**
   * Multiplies onto the existing scale; calling with 2 twice gives 4.
   */
  public final void scaleUniform(float amount) {
    scaleTransform.postScale(amount, amount, amount);
  }

  public final void setRotation(final Vector3 axis, final float degrees) {
    rotationTransform.setIdentity();
    rotationTransform.postRotate(degrees, axis.getX(), axis.getY(), axis.getZ());
  }

  public final void setScale(float x, float y, float z) {
    scaleTransform.setIdentity();
    scaleTransform.postScale(x, y, z);
  }

  /**
   * Translation sits in matrix elements 3, 7 and 11; the sphere centre shifts by target minus old
   * position, so moving from (1,0,0) to (4,0,2) shifts it by (3,0,2).
   */
  public final void moveTo(final Vector3 target) {
    positionTransform.get(matrix);
    offset.set(matrix[3], matrix[7], matrix[11]);

    boundingSphere.getCenter().subtract(offset);
    boundingSphere.getCenter().add(target);

    matrix[3] = target.getX();
    matrix[7] = target.getY();
    matrix[11] = target.getZ();

    positionTransform.set(matrix);
  }

  /**
   * M3G takes alpha factors from 0 to 1. Blending is set only on the first submesh's appearance,
   * with depth testing off, and each call makes a new CompositingMode.
   */
  public final void setAlpha(final float alpha) {
    mesh.setAlphaFactor(alpha);
    CompositingMode blendMode = new CompositingMode();
    blendMode.setBlending(CompositingMode.ALPHA);
    blendMode.setAlphaWriteEnable(true);
    blendMode.setAlphaThreshold(0f);
    blendMode.setDepthTestEnable(false);

    mesh.getAppearance(0).setCompositingMode(blendMode);
  }

  // --------------------------------
  // private/ utils
  // --------------------------------

  private VertexBuffer buildVertexBuffer(
      final float[] vertices,
      final float[] textureCoordinates) {

    final int numberOfVertices = vertices.length / 3;
    final VertexBuffer vertexBuffer = new VertexBuffer();

    float bminx = this.bounds.min.getX();
    float bminy = this.bounds.min.getY();
    float bminz = this.bounds.min.getZ();

    float bmaxx = this.bounds.max.getX();
    float bmaxy = this.bounds.max.getY();
    float bmaxz = this.bounds.max.getZ();

    /**
     * Scale and translate the mesh so that it fit within the range
     * -32767 to + 32767
     */

    scaleX = (bmaxx - bminx) / 65535f;
    scaleY = (bmaxy - bminy) / 65535f;
    scaleZ = (bmaxz - bminz) / 65535f;

    /** translation to 0,0,0 */
    centerX = (bmaxx + bminx) * 0.5f;
    centerY = (bmaxy + bminy) * 0.5f;
    centerZ = (bmaxz + bminz) * 0.5f;

    // Each scale is the box extent over 65535, filling the short range: x bounds -1 to 1 give
    // scaleX about 3.05e-5, and x = 1 quantises to 32767.
    int vindex = 0;
    final short[] vertexArray = new short[vertices.length];
    for (int i = 0; i < vertices.length; i += 3) {
      vertexArray[vindex++] = (short) ((vertices[i + 0] - centerX) / scaleX);
      vertexArray[vindex++] = (short) ((vertices[i + 1] - centerY) / scaleY);
      vertexArray[vindex++] = (short) ((vertices[i + 2] - centerZ) / scaleZ);
    }

    // Three two-byte components per vertex; scale and bias come from centerTransform, so the
    // buffer scale stays 1.
    final VertexArray positionVertexArray = new VertexArray(numberOfVertices, 3, 2);

    positionVertexArray.set(0, numberOfVertices, vertexArray);
    vertexBuffer.setPositions(positionVertexArray, 1.0f, null);

    final short[] textureCoordinatesBuffer = new short[textureCoordinates.length];
    for (int i = 0; i < textureCoordinates.length; i++) {
      // UVs are stored times 32000 and scaled back by 1/32000 below, so 0.5 becomes 16000; values
      // beyond about ±1.02 do not fit a short.
      textureCoordinatesBuffer[i] = (short) (textureCoordinates[i] * 32000);
    }

    final VertexArray textureCoordinateBuffer = new VertexArray(numberOfVertices, 2, 2);
    textureCoordinateBuffer.set(0, numberOfVertices, textureCoordinatesBuffer);

    vertexBuffer.setTexCoords(0, textureCoordinateBuffer, 1f / 32000f, null);

    return vertexBuffer;
  }

  private static TriangleStripArray buildStripArray(final int[] indices) {
    // Each group of three indices becomes its own strip of length 3, one triangle each: 6 indices
    // give lengths {3, 3}.
    final int[] stripLengths = new int[indices.length / 3];
    for (int i = 0; i < stripLengths.length; i++) {
      stripLengths[i] = 3;
    }

    return new TriangleStripArray(indices, stripLengths);
  }

}
