/*
 * Reads a binary mesh dump into MeshData objects that hold only positions and normals. loadMeshes
 * accepts only names ending in .msdumpb, opens the stream through the game loader and closes it in
 * a finally block. readMeshes parses from the stream's current position and leaves closing to its
 * caller. Each triangle corner is stored in full, so texture coordinates, colours, texture names
 * and bounds are read only to keep the stream aligned, then dropped. All multi-byte values are
 * little-endian.
 */
package importer;

import core.GameContext;
import primitives.MeshData;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class MeshImporter {

    public static final MeshData[] loadMeshes(final String filename) throws IOException {
        // Any other extension returns null rather than throwing, so callers must check for it.
        if (filename.endsWith(".msdumpb")) {
            final DataInputStream dis = GameContext.getLoader().openStream(filename);
            try {
                return MeshImporter.readMeshes(dis);
            } finally {
                dis.close();
            }
        } else {
            return null;
        }
    }

    /**
     * An early end of stream is caught and the array is still returned, with null in each slot
     * whose mesh was not finished; if the count itself is cut short the result is null. Other
     * IOExceptions propagate.
     */
    public static final MeshData[] readMeshes(DataInputStream dis) throws IOException {
        int meshCount = 0;
        int numTriangles = 0;
        int numOfVertices = 0;
        int positionCursor = 0;
        int normalCursor = 0;
        int i = 0;
        int j = 0;
        int numberOfTextureReferences = 0;

        MeshData[] meshArray = null;

        try {
            meshCount = MeshImporter.readUInt16(dis);
            meshArray = new MeshData[meshCount];

            for (i = 0; i < meshCount; i++) {
                MeshImporter.readString(dis); // mesh name
                numTriangles = MeshImporter.readUInt16(dis);
                // Three corners of three floats each per triangle: 2 triangles give 18 floats for
                // positions and 18 for normals.
                numOfVertices = numTriangles * 3 * 3;

                float[] vertices = new float[numOfVertices];
                float[] normalVertices = new float[numOfVertices];

                positionCursor = 0;
                normalCursor = 0;

                for (j = 0; j < numTriangles; j++) {
                    for (int k = 0; k < 3; k++) {
                        // Fixed-point values are divided by 32767, so a raw 32767 reads as 1.0 and
                        // 16384 as about 0.5.
                        vertices[positionCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;
                        vertices[positionCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;
                        vertices[positionCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;

                        normalVertices[normalCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;
                        normalVertices[normalCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;
                        normalVertices[normalCursor++] = (float) MeshImporter.readInt32(dis) / 32767f;

                        // read texture coords int32
                        MeshImporter.readInt32(dis);
                        MeshImporter.readInt32(dis);

                        // read color bytes
                        MeshImporter.readSignedByte(dis);
                        MeshImporter.readSignedByte(dis);
                        MeshImporter.readSignedByte(dis);
                        MeshImporter.readSignedByte(dis);

                    }
                }

                // Texture names follow the triangle data and are consumed without being kept.
                numberOfTextureReferences = MeshImporter.readUInt16(dis);

                for (j = 0; j < numberOfTextureReferences; j++) {
                    MeshImporter.readString(dis); // texture reference
                }

                MeshImporter.readInt32(dis); // bounding box min x
                MeshImporter.readInt32(dis); // bounding box min y
                MeshImporter.readInt32(dis); // bounding box min z
                MeshImporter.readInt32(dis); // bounding box max x
                MeshImporter.readInt32(dis); // bounding box max y
                MeshImporter.readInt32(dis); // bounding box max z

                meshArray[i] = new MeshData(vertices, normalVertices);
            }

        } catch (EOFException e) {

            e.printStackTrace();
        }
        return meshArray;
    }

    private static byte readSignedByte(final DataInputStream dis) throws IOException {
        // Subtracts 128 from the raw byte, so 0 becomes -128 and 200 becomes 72.
        return (byte) (dis.readUnsignedByte() - 128); // convert to -128 to 127.
    }

    private static int readUInt16(final DataInputStream dis) throws IOException {
        // Low byte first: bytes 0x34 then 0x12 give 0x1234, which is 4660.
        return dis.readUnsignedByte() | (dis.readUnsignedByte() << 8);
    }

    private static long readInt32(final DataInputStream dis) throws IOException {
        long i = 0;

        for (int ip = 0; ip < 4; ip++) {
            // Byte ip lands at bit 8*ip, so the first byte read is the least significant.
            i |= (dis.readUnsignedByte() << (8 * ip));
        }

        return i;
    }

    private static String readString(final DataInputStream dis) throws IOException {
        final StringBuffer b = new StringBuffer();
        int i = 0;
        do {
            // One char per byte until a zero byte; that zero is appended as well, so the result
            // ends with a char of code 0.
            i = dis.readUnsignedByte();
            b.append((char) i);
        } while (i != 0);

        return b.toString();
    }

}
