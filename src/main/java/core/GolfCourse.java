/*
 * Reads a course layout from a binary stream into five layers of a 10 by 10 tile grid. Layers 0 to
 * 3 hold a tile type and rotation per cell, and layer 4 holds a list of props with their models.
 * After load, findStartAndGoal derives scaled start and goal points, heightAt and collidesWith
 * answer queries against layers 0 and 1, getTiles builds positioned meshes for those two layers,
 * and onStage and tick draw the props. Layer heights are written only by setTileHeight and stay 0
 * until it is called. A cell's index is row * 10 + column, and its centre sits at (column * 100,
 * row * 100) in unscaled units.
 */
package core;

import java.io.DataInputStream;
import java.io.IOException;

import importer.MeshImporter;
import m3g.MeshNode;
import math.Distance;
import math.Vector3;
import primitives.MeshData;

public final class GolfCourse extends Course {

        /**
         * Static, so every instance shares it, and each constructor clears it to false.
         */
        public static boolean[] visited = new boolean[100];
        /**
         * Indexed by prop type to build model names. A loadable prop type outside 0 to 9 makes
         * readLayer throw ArrayIndexOutOfBoundsException.
         */
        private static String[] propNames = new String[] { "ball", "bush",
                        "chair", "palmtree", "sandcastle", "sunshade_01", "sunshade_02",
                        "towel_01", "towel_02", "windmill", };
        /**
         * Fixed axis about which drawProp turns props.
         */
        private static Vector3 upVector = new Vector3(0.0f, 1.0f, 0.0f);
        /**
         * Each layer has 100 cells, and the byte (byte) 0xFFFFFFFF, which is -1, marks an empty
         * cell.
         */
        private byte[][] tileTypes;
        private byte[][] tileRotations;
        private MeshNode[] propNodes;
        private PropEntry[] props;
        private float[] tileHeights;
        private Vector3 goalPosition;
        private Vector3 startPosition;
        /**
         * onStage and tick reuse this for every prop position, so drawProp receives the same
         * object each time.
         */
        private Vector3 scratchVector;

        /**
         * Every layer starts fully empty with rotation 0, so any cells a load never reaches stay
         * empty.
         */
        public GolfCourse() {
                for (int i = 0; i < visited.length; i++) {
                        visited[i] = false;
                }
                tileHeights = new float[5];
                tileTypes = new byte[5][];
                tileRotations = new byte[5][];
                for (int i = 0; i < 5; i++) {
                        tileTypes[i] = new byte[100];
                        tileRotations[i] = new byte[100];
                        for (int j = 0; j < 100; j++) {
                                tileTypes[i][j] = (byte) 0xFFFFFFFF;
                                tileRotations[i][j] = 0;
                        }
                }
                scratchVector = new Vector3();
        }

        /**
         * Returns 1 for the ten types listed and 0 otherwise. heightAt switches on this int
         * result.
         */
        private int isSlopeTile(int tile) {
                switch (tile) {
                case 41:
                case 44:
                case 45:
                case 46:
                case 74:
                case 75:
                case 76:
                case 77:
                case 81:
                case 82:
                        return 1;
                }
                return 0;
        }

        /**
         * y is the world Z, as GolfBallActor passes it. Adding 50 before dividing by 100 gives
         * each tile the band from 50 below its centre to 50 above, so x = 149 falls in column 1
         * and x = 151 in column 2. The int cast truncates toward zero.
         */
        public final float heightAt(float x, float y) {
                float lx;
                float ly;
                int i = 0;
                int col = (int) ((x + 50.0f) / 100.0f);
                int row = (int) ((y + 50.0f) / 100.0f);
                int cell = (row * 10) + col;
                if ((col <= 9) && (row <= 9) && (col >= 0) && (row >= 0)) {
                        // Layer 0 takes precedence. Layer 1 is used only where layer 0 is empty,
                        // and a cell empty in both layers has height 0.
                        if (tileTypes[0][cell] != (byte) 0xFFFFFFFF) {
                                i = 0;
                        }
                        else if (tileTypes[1][cell] != (byte) 0xFFFFFFFF) {
                                i = 1;
                        }
                        else {
                                return 0.0f;
                        }
                        switch (isSlopeTile(tileTypes[i][cell])) {
                        case 1:
                                // lx and ly become the point's offset into its tile, with whole
                                // tiles subtracted until the offset is at most 100.
                                lx = x + 50.0f;
                                while (lx > 100.0f) {
                                        lx -= 100.0f;
                                }
                                ly = y + 50.0f;
                                while (ly > 100.0f) {
                                        ly -= 100.0f;
                                }
                                // Only the low two bits of the rotation byte count, giving 0, 90,
                                // 180 or 270 degrees.
                                int rotation = (90 * (tileRotations[i][cell] & 3));
                                if (rotation == 0) {
                                        // The height changes by 40 across the tile. At rotation 0
                                        // it is base + 40 at ly = 0, falling to the base at ly =
                                        // 100, so a base of 10 and ly = 25 give 10 + 40 * 75 / 100
                                        // = 40. Rotation 180 reverses the direction, and 90 and
                                        // 270 do the same along lx.
                                        return tileHeights[i] + (40.0f * (100.0f - Math.abs(ly))) / 100.0f;
                                }
                                else if (rotation == 180) {
                                        return (tileHeights[i] + ((40.0f * Math.abs(ly)) / 100.0f));
                                }
                                else if (rotation == 90) {
                                        return (tileHeights[i] + (40.0f * (100.0f - Math.abs(lx))) / 100.0f);
                                }
                                else if (rotation == 270) {
                                        return (tileHeights[i] + ((40.0f * Math.abs(lx)) / 100.0f));
                                }
                        default:
                                return 0.0f;

                        case 0:
                                // Any other tile is flat at its layer's height.
                                return tileHeights[i];
                        }
                }
                return 0.0f;
        }

        /**
         * Builds a fresh array on every call and loads one mesh for each non-empty cell of layers
         * 0 and 1. Cells that are empty or fail to load stay null.
         */
        public final MeshData[][] getTiles() {
                MeshData tiles[][] = new MeshData[2][100];
                for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 10; j++) {
                                for (int k = 0; k < 10; k++) {
                                        int p = k + (j * 10);
                                        if (tileTypes[i][p] != (byte) 0xFFFFFFFF) {
                                                // This path uses a fixed folder and extension, not
                                                // the model path and suffix from GameContext, and
                                                // the type appears in it as a signed byte.
                                                String tilePath = GameContext.getDataPath() + "m3g/track_tiles/tile"
                                                                + tileTypes[i][p] + ".msdumpb";
                                                try {
                                                        tiles[i][p] = MeshImporter.loadMeshes(tilePath)[0];
                                                } catch (IOException e) {
                                                        e.printStackTrace();
                                                        continue;
                                                }
                                                float maxX = tiles[i][p].getBounds().max.getX();
                                                float maxZ = tiles[i][p].getBounds().max.getZ();

                                                float minX = tiles[i][p].getBounds().min.getX();
                                                float minZ = tiles[i][p].getBounds().min.getZ();

                                                // Negating the midpoint of the bounds in X and Z
                                                // centres the mesh on its origin; bounds from 0 to
                                                // 100 give an offset of -50. The mesh is then placed
                                                // at the unscaled cell point (column * 100, layer
                                                // height, row * 100).
                                                Vector3 centerOffset = new Vector3(-(maxX + minX) / 2.0f,
                                                                0.0f, -(maxZ + minZ) / 2.0f);
                                                Vector3 position = new Vector3(k * 100, tileHeights[i],
                                                                j * 100);
                                                int rotation = (90 * (tileRotations[i][p] & 3));
                                                tiles[i][p].setOffset(centerOffset);
                                                tiles[i][p].setRotation(rotation);
                                                tiles[i][p].setPosition(position);
                                        }
                                }
                        }
                }
                return tiles;
        }

        /**
         * A null path does nothing and leaves start and goal null. Otherwise the five layers are
         * read in order, and findStartAndGoal still runs when the stream is null or a read fails
         * part way. In that case whatever was read so far stays, and the rest keeps its earlier
         * contents.
         */
        public final void load(String path) {
                if (path != null) {
                        DataInputStream stream = null;
                        try {
                                stream = GameContext.getLoader().openStream(path);
                                if (stream != null) {
                                        for (int i = 0; i < 5; i++) {
                                                this.readLayer(stream, i);
                                        }
                                        stream.close();
                                }
                                else {
                                        System.out.println("Input stream is null!");
                                }
                        } catch (IOException ex) {
                                System.out.println("Error loading level file: " + path);
                                if (stream != null) {
                                        try {
                                                stream.close();
                                        } catch (IOException e) {
                                        }
                                }
                        }
                        findStartAndGoal();
                }
        }

        private void readLayer(DataInputStream stream, int layer)
                        throws IOException {
                // Layers 0 to 3 each hold 100 type bytes followed by 100 rotation bytes, in cell
                // order row * 10 + column. They are stored as signed bytes, so values above 127
                // read back as negative and 255 equals the empty marker.
                if (layer != 4) {
                        for (int k = 0; k < 100; k++) {
                                tileTypes[layer][k] = (byte) stream.readUnsignedByte();
                        }
                        for (int k = 0; k < 100; k++) {
                                tileRotations[layer][k] = (byte) stream.readUnsignedByte();
                        }
                }
                else {
                        // Layer 4 is a prop count followed, for each prop, by an int X, an int Z,
                        // a type byte and an int angle. A count of 0 leaves props null, so onStage
                        // and tick return at once.
                        props = null;
                        propNodes = null;
                        int propCount = stream.readInt();
                        if (propCount != 0) {
                                MeshNode loaded[] = new MeshNode[propNames.length];
                                propNodes = new MeshNode[propNames.length];
                                props = new PropEntry[propCount];
                                for (int k = 0; k < propCount; k++) {
                                        // Coordinates and angle are fixed-point ints divided by
                                        // 65535, so 3276750 gives 50.0.
                                        float propX = (float) stream.readInt()
                                                        / (float) 0xFFFF;
                                        float propZ = (float) stream.readInt()
                                                        / (float) 0xFFFF;
                                        byte type = (byte) stream.readUnsignedByte();
                                        float angle = (float) stream.readInt()
                                                        / (float) 0xFFFF;
                                        props[k] = new PropEntry(propX, propZ, type, angle);
                                        // Types 1, 2, 4 and 9 get no model and so are never drawn.
                                        // Any other type loads its model once per load, and later
                                        // props of the same type share that node.
                                        if (type != 1
                                                        && type != 2
                                                        && type != 4
                                                        && type != 9) {
                                                if (loaded[type] == null) {
                                                        StringBuffer model = new StringBuffer();
                                                        model.append(GameContext.getDataPath());
                                                        model.append(GameContext.getModelPath());
                                                        model.append("props/");
                                                        model.append(propNames[type]);
                                                        model.append(GameContext.getFileSuffix());
                                                        propNodes[type] = GameContext.getMeshReader()
                                                                        .loadMeshes(model.toString())[0];
                                                        loaded[type] = propNodes[type];
                                                }
                                                else {
                                                        propNodes[type] = loaded[type];
                                                }
                                        }
                                }
                        }
                }
        }

        /**
         * Scans layers 0 and 1 in row-major order, and a later match overwrites an earlier one.
         * The last start and hole tiles found therefore win, and a missing one leaves a zero
         * vector. Y is always 0 before scaling, so column 3, row 2 with a tile scale of 0.5 gives
         * (150, 0, 100).
         */
        public final void findStartAndGoal() {
                startPosition = new Vector3();
                goalPosition = new Vector3();
                for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 10; j++) {
                                for (int k = 0; k < 10; k++) {
                                        int index = (j * 10) + k;
                                        int type = tileTypes[i][index];
                                        if (GolfCourse.isStartTile(type)) {
                                                startPosition = new Vector3(k * 100, 0.0f,
                                                                j * 100);
                                                startPosition.scale(GameContext.getTileScale());
                                        }
                                        else if (GolfCourse.isHoleTile(type)) {
                                                goalPosition = new Vector3(k * 100, 0.0f, j * 100);
                                                goalPosition.scale(GameContext.getTileScale());
                                        }
                                }
                        }
                }
        }

        /**
         * The layer must be 0 to 4. heightAt, getTiles and collidesWith read layers 0 and 1, and
         * props read layer 4.
         */
        public final void setTileHeight(int layer, float height) {
                tileHeights[layer] = height;
        }

        /**
         * Props of one type share a single node, so the rotation is undone after rendering to
         * leave the node unturned for the next prop.
         */
        public final void drawProp(int layer, int type, Vector3 translation,
                        float angle) {
                MeshNode prop = propNodes[type];
                prop.moveTo(translation);
                prop.rotateAbout(upVector, angle);
                prop.render();
                prop.rotateAbout(upVector, -angle);
        }

        /**
         * Only layer 4 draws anything. Towels are left to tick, and the types readLayer gives no
         * model (1, 2, 4 and 9) are never drawn.
         */
        public final void onStage(int layer) {
                if (layer == 4) {
                        if (props == null)
                                return;
                        for (int j = 0; j < props.length; j++) {
                                if (!isTowel(props[j].type)) {
                                        if (propNodes[props[j].type] != null) {
                                                scratchVector.set(props[j].x, tileHeights[layer],
                                                                props[j].z);
                                                scratchVector.scale(GameContext.getTileScale());
                                                drawProp(layer, props[j].type, scratchVector, props[j].angle);
                                        }
                                }
                        }
                }
        }

        /**
         * Draws towel props at layer 4's height and the tile scale, placed just as onStage places
         * the other props.
         */
        public final void tick() {
                if (props == null)
                        return;
                for (int j = 0; j < props.length; j++) {
                        if (isTowel(props[j].type)) {
                                scratchVector.set(props[j].x, tileHeights[4],
                                                props[j].z);
                                scratchVector.scale(GameContext.getTileScale());
                                drawProp(4, props[j].type, scratchVector, props[j].angle);
                        }
                }
        }

        private static boolean isTowel(int type) {
                return (type == 7 || type == 8);
        }

        /**
         * Tests the unscaled position against spheres centred on cells of layers 0 and 1, and
         * returns true on the first hit. Types 55 and 61 have radius 30 (squared 900) and type 56
         * has radius 40 (squared 1600). For example, a ball at (100, 0, 200) and a type 56 tile at
         * column 1, row 2 with height 0 are at distance squared 0, within 1600.
         */
        public final boolean collidesWith(Vector3 vector) {
                int radiusSquared = 0;
                float ballX = vector.getX();
                float ballY = vector.getY();
                float ballZ = vector.getZ();
                for (int level = 0; level < 2; level++) {
                        for (int row = 0; row < 10; row++) {
                                for (int col = 0; col < 10; col++) {
                                        switch (tileTypes[level][row * 10 + col]) {
                                        case 55:
                                        case 61:
                                                radiusSquared = 900;
                                                break;
                                        case 56:
                                                radiusSquared = 1600;
                                                break;
                                        default:
                                                continue;
                                        }
                                        // Distance keeps its result in static state, so squared
                                        // must be read right after compute.
                                        Distance.compute(ballX, ballY, ballZ, col * 100,
                                                        tileHeights[level], row * 100);
                                        if (Distance.squared() <= radiusSquared) {
                                                return true;
                                        }
                                }
                        }
                }
                return false;
        }

        @Override
        public final Vector3 getStartPosition() {
                return startPosition;
        }

        @Override
        public final Vector3 getGoalPosition() {
                return goalPosition;
        }
        
    /**
     * Immutable record of one prop, whose type is the signed byte widened to int.
     */
    private static final class PropEntry {

        final float x, z;
        final int type;
        final float angle;

        PropEntry(float x, float z, int type, float angle) {
            this.x = x;
                this.z = z;
                this.type = type;
            this.angle = angle;
        }
    }

}
