/*
 * Holds process-wide static settings and services for the loading code: the mesh reader, resource
 * loader, image helpers, data and model path prefixes, file suffix, scale factors, a debug flag
 * and an opaque user object. Only defaults are set here, so the mesh reader, loader, suffix and
 * tile scale must be set before GolfBallActor or GolfCourse load or position anything. An unset
 * service reads as null and an unset scale reads as 0.
 */
package core;

import j2me.Image2DLoader;
import j2me.ImageOpener;
import m3g.MeshFileReader;
import unnamed.ResourceLoader;

public final class GameContext {

    /**
     * When true, GolfBallActor skips lifting the ball mesh one unit above its body position.
     */
    private static boolean debugMode = false;
    private static Object userData = null;

    private static Image2DLoader image2DLoader;
    private static ImageOpener imageOpener;

    public final static boolean getDebugMode() {
        return debugMode;
    }

    public final static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
    private static MeshFileReader meshReader;
    /**
     * Model paths are built as data path + model path + relative name + suffix, for example
     * "/data/" + "m3g/" + "props/golfball" + suffix.
     */
    private static String dataPath = "/data/";
    private static String modelPath = "m3g/";
    private static String fileSuffix;
    private static ResourceLoader loader;
    /**
     * GolfCourse and GolfBallActor multiply tile-grid positions by this factor.
     */
    private static float tileScale;
    private static float objectScale;

    public final static String getDataPath() {
        return dataPath;
    }

    public final static Image2DLoader getImage2DLoader() {
        return image2DLoader;
    }

    public final static void setImage2DLoader(Image2DLoader image2DLoader) {
        GameContext.image2DLoader = image2DLoader;
    }

    public final static void setLoader(ResourceLoader loader) {
        GameContext.loader = loader;
    }

    public final static ResourceLoader getLoader() {
        return loader;
    }

    public final static MeshFileReader getMeshReader() {
        return meshReader;
    }

    public final static void setMeshReader(MeshFileReader meshReader) {
        GameContext.meshReader = meshReader;
    }

    public final static String getFileSuffix() {
        return fileSuffix;
    }

    public final static void setFileSuffix(String suffix) {
        fileSuffix = suffix;
    }

    public final static float getTileScale() {
        return tileScale;
    }

    public final static void setTileScale(float scale) {
        tileScale = scale;
    }

    public final static ImageOpener getImageOpener() {
        return imageOpener;
    }

    public final static void setImageOpener(ImageOpener imageOpener) {
        GameContext.imageOpener = imageOpener;
    }

    public final static float getObjectScale() {
        return objectScale;
    }

    public final static void setObjectScale(float objectScale) {
        GameContext.objectScale = objectScale;
    }

    public final static String getModelPath() {
        return modelPath;
    }

    public final static void setModelPath(String modelPath) {
        GameContext.modelPath = modelPath;
    }
    
    public final static Object getUserData() {
        return userData;
    }
    
    public final static void setUserData(Object userData) {
        GameContext.userData = userData;
    }

}
