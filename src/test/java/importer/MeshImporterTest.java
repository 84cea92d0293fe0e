/*
 * Builds a mesh stream byte by byte in little-endian form and reads it with
 * MeshImporter.readMeshes. It then checks the triangle count and bounding box, and the vertices
 * after an offset, a rotation and a position are applied.
 */
package importer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.Test;

import math.Vector3;
import primitives.BoundingBox;
import primitives.MeshData;

public class MeshImporterTest {

    /**
     * Shared by the helpers below. JUnit creates a new test instance per test, so each test starts
     * with an empty stream.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes the low byte first.
     */
    private void int16(int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    /**
     * Writes the low 16-bit half first, so int32(1) writes 01 00 00 00.
     */
    private void int32(int v) {
        int16(v & 0xffff);
        int16((v >> 16) & 0xffff);
    }

    /** One vertex record: position, normal (0, 1, 0), two texture values, four colour bytes. */
    private void vertex(int x, int y, int z) {
        // Coordinates are scaled by 32767, so -3 is written as -98301. The bounds asserts show it
        // is read back as -3.
        int32(x * 32767);
        int32(y * 32767);
        int32(z * 32767);
        int32(0);
        int32(32767);
        int32(0);
        int32(0);
        int32(0);
        out.write(new byte[4], 0, 4);
    }

    @Test
    public void readsAMeshThatIsBoundedAndPlaced() throws Exception {
        // The stream is: a 16-bit 1, the bytes 'm' and 0, another 16-bit 1, three vertex records,
        // a 16-bit 1, 't' and 0, and six zero ints. readMeshes must turn this into one mesh with
        // one triangle.
        int16(1);
        out.write(new byte[] { 'm', 0 }, 0, 2);
        int16(1);
        vertex(1, 0, 0);
        vertex(0, 2, 0);
        vertex(0, 0, -3);
        int16(1);
        out.write(new byte[] { 't', 0 }, 0, 2);
        for (int i = 0; i < 6; i++) {
            int32(0);
        }
        MeshData[] meshes = MeshImporter.readMeshes(
                new DataInputStream(new ByteArrayInputStream(out.toByteArray())));

        assertEquals(1, meshes.length);
        assertEquals(1, meshes[0].getTriangleCount());
        BoundingBox bounds = meshes[0].getBounds();
        // The bounds span the three vertices: x from 0 to 1, y up to 2, z down to -3.
        assertEquals(0.0f, bounds.min.getX(), 1e-4f);
        assertEquals(-3.0f, bounds.min.getZ(), 1e-4f);
        assertEquals(1.0f, bounds.max.getX(), 1e-4f);
        assertEquals(2.0f, bounds.max.getY(), 1e-4f);

        // (1, 0, 0) + offset (1, 0, 0) = (2, 0, 0); rotated 90 about Y: (0, 0, -2); then + (10, 5,
        // 20). (0, 0, -3) + offset = (1, 0, -3) rotates to (-3, 0, -1).
        meshes[0].setOffset(new Vector3(1.0f, 0.0f, 0.0f));
        meshes[0].setRotation(90);
        meshes[0].setPosition(new Vector3(10.0f, 5.0f, 20.0f));
        float[] placed = meshes[0].getPlacedVertices();
        // The middle vertex: (0, 2, 0) plus the offset is (1, 2, 0), which rotates to (0, 2, -1)
        // and is placed at (10, 7, 19).
        float[] expected = { 10, 5, 18, 10, 7, 19, 7, 5, 19 };
        for (int i = 0; i < expected.length; i++) {
            assertEquals("value " + i, expected[i], placed[i], 1e-4f);
        }
    }
}
