/*
 * Parses .msdumpb mesh dumps into MeshNode objects in one of two layouts. loadMeshes picks the
 * layout from the path prefix and the debug flag, opens the file into the stream field and hands
 * off. readMeshes parses an indexed layout with its own index list; readTriangleMeshes parses a
 * layout that stores every triangle corner in full and builds sequential indices. Both readers
 * close the stream in a finally block, so each read needs a fresh loadMeshes call.
 */
package m3g;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import core.GameContext;
import math.Vector3;
import primitives.BoundingBox;

/**
 * Reads .msdumpb mesh files into MeshNode instances.
 */
public final class MeshFileReader {

  /**
   * Set by loadMeshes and closed by whichever reader runs; the public readers need it set first.
   */
  private DataInputStream stream;

  /**
   * @param filename
   *              start with /data/m3g/props for optimisations.
   */
  public final MeshNode[] loadMeshes(final String filename) throws IOException {
    // Outside debug mode anything under /data/m3g/props/ uses the indexed layout and every other
    // .msdumpb file the triangle layout.
    if (!GameContext.getDebugMode()) {
      if (filename.endsWith(".msdumpb") && filename.startsWith("/data/m3g/props/")) {
        stream = GameContext.getLoader().openStream(filename);
        return readMeshes();
      } else if (filename.endsWith(".msdumpb")) {
        stream = GameContext.getLoader().openStream(filename);
        return readTriangleMeshes(false);
      } else {
        return null;
      }
    }

    // In debug mode only level files under props use the indexed layout, except level_06 and
    // level_07, which take the triangle layout like all other .msdumpb files; other extensions
    // give null.
    if (filename.endsWith(".msdumpb")) {
      if (filename.startsWith("/data/m3g/props/level")) {
        stream = GameContext.getLoader().openStream(filename);
        if (filename.startsWith("/data/m3g/props/level_06") || filename.startsWith("/data/m3g/props/level_07")) {
          return readTriangleMeshes(true);
        }
        return readMeshes();
      } else {
        stream = GameContext.getLoader().openStream(filename);
        return readTriangleMeshes(false);
      }
    }
    return null;
  }

  /**
   * Per mesh: name, vertex count, three int32 per position, two int32 per UV, index count with
   * that many 16-bit indices, texture names, then six int32 bounds.
   */
  public final MeshNode[] readMeshes() throws IOException {
    int meshCount = 0;
    int numVertices = 0;

    int i = 0;
    int j = 0;
    int numberOfTextureReferences = 0;
    String name = null;
    // -1 marks the mesh as untextured; it becomes 0 once a texture name is read.
    int imageIndex = -1;

    MeshNode[] meshArray = null;

    try {
      meshCount = readUInt16();
      meshArray = new MeshNode[meshCount];

      for (i = 0; i < meshCount; i++) {
        name = readString();
        numVertices = readUInt16();

        final float[] vertices = new float[numVertices * 3];
        // Positions are stored flat as x, y, z per vertex and scaled from fixed point by 1/32767.
        for (j = 0; j < numVertices * 3; j++) {
          vertices[j] = (float) readInt32() / 32767f;
        }

        final float[] textureCoords = new float[numVertices * 2];

        for (j = 0; j < numVertices * 2; j += 2) {
          textureCoords[j + 0] = (float) readInt32() / 32767f;
          // V is flipped: a raw 8192 gives 1 - 0.25 = 0.75.
          textureCoords[j + 1] = 1f - ((float) readInt32() / 32767f);
        }

        final int[] indices = new int[readUInt16()];

        for (j = 0; j < indices.length; j++) {
          // Indices and their count are 16 bits, so a mesh can address at most 65536 vertices.
          indices[j] = readUInt16();
        }

        numberOfTextureReferences = readUInt16();

        for (j = 0; j < numberOfTextureReferences; j++) {
          readString(); // texture reference
          imageIndex = 0; // hard-code a single texture map.
        }

        final BoundingBox bounds = new BoundingBox();
        // Bounds use the same fixed-point scale as positions; MeshNode quantises vertices against
        // them.
        bounds.min = new Vector3((float) readInt32() / 32767f,
            (float) readInt32() / 32767f,
            (float) readInt32() / 32767f);
        bounds.max = new Vector3((float) readInt32() / 32767f,
            (float) readInt32() / 32767f,
            (float) readInt32() / 32767f);

        final MeshNode texturedMesh = new MeshNode(name,
            imageIndex,
            vertices,
            textureCoords,
            indices,
            bounds);
        meshArray[i] = texturedMesh;
      }

    } catch (EOFException e) {
    } finally {
      // Reached after a normal read, an early end of stream or an error; unread entries stay null.
      stream.close();
    }
    return meshArray;
  }
  
  /**
   * Per corner the stream holds a position, a normal, a UV and four colour bytes; only the
   * position and UV are kept.
   */
  public final MeshNode[] readTriangleMeshes(final boolean normals) throws IOException {
    int meshCount = 0;
    int numTriangles = 0;

    int i = 0;
    int j = 0;
    int numberOfTextureReferences = 0;
    String name = null;
    int imageIndex = -1;

    MeshNode[] meshArray = null;

    try {
      meshCount = readUInt16();
      meshArray = new MeshNode[meshCount];

      for (i = 0; i < meshCount; i++) {
        name = readString();
        numTriangles = readUInt16();

        // Corners are not shared, so 2 triangles give 6 vertices: 18 position floats, 12 UV floats
        // and 6 indices.
        final float[] vertices = new float[numTriangles * 3 * 3];
        final float[] textureCoords = new float[numTriangles * 3 * 2];
        final int[] indices = new int[numTriangles * 3];

        int vertexCursor = 0;
        int textureCursor = 0;
        for (j = 0; j < numTriangles; j++) {
          for (int k = 0; k < 3; k++) {
            // [x, y, z] vertex.
            vertices[vertexCursor++] = (float) readInt32() / 32767f;
            vertices[vertexCursor++] = (float) readInt32() / 32767f;
            vertices[vertexCursor++] = (float) readInt32() / 32767f;

            // [nx, ny, nz] normal, skipped.
            readInt32();
            readInt32();
            readInt32();

            // uv coords
            textureCoords[textureCursor++] = (float) readInt32() / 32767f;
            textureCoords[textureCursor++] = 1f - (float) readInt32() / 32767f;

            // rgba
            readSignedByte();
            readSignedByte();
            readSignedByte();
            readSignedByte();
            // Indices count upward, corner k of triangle j being j*3+k; triangle 2, corner 1 gets
            // 7.
            indices[(j * 3) + k] = (j * 3) + k;
          }
        }

        numberOfTextureReferences = readUInt16();

        for (j = 0; j < numberOfTextureReferences; j++) {
          readString(); // texture reference
          imageIndex = 0; // hard-code a single texture map.
        }

        final BoundingBox bounds = new BoundingBox();
        bounds.min = new Vector3((float) readInt32() / 32767f,
            (float) readInt32() / 32767f,
            (float) readInt32() / 32767f);
        bounds.max = new Vector3((float) readInt32() / 32767f,
            (float) readInt32() / 32767f,
            (float) readInt32() / 32767f);

        final MeshNode texturedMesh = new MeshNode(name,
            imageIndex,
            vertices,
            textureCoords,
            indices,
            bounds);
        meshArray[i] = texturedMesh;
      }

    } catch (EOFException e) {
      // An early end of stream is logged and the partly filled array returned, with null for
      // unfinished meshes.
      e.printStackTrace();
    } finally {
      stream.close();
    }
    return meshArray;
  }
  

  private byte readSignedByte() throws IOException {
    return (byte) (stream.readUnsignedByte() - 128); // convert to -128 to 127.
  }

  private int readUInt16() throws IOException {
    return stream.readUnsignedByte() | (stream.readUnsignedByte() << 8);
  }

  private long readInt32() throws IOException {
    long i = 0;

    for (int ip = 0; ip < 4; ip++) {
      // Byte ip fills bits 8*ip upward, least significant byte first.
      i |= (stream.readUnsignedByte() << (8 * ip));
    }

    return i;
  }

  private String readString() throws IOException {
    final StringBuffer b = new StringBuffer();
    int i = 0;
    do {
      i = stream.readUnsignedByte();
      // The terminating zero byte is consumed but not added to the name.
      if (i != 0) {
        b.append((char) i);
      }
    } while (i != 0);

    return b.toString();
  }
}
