/*
 * Maps raw key codes to the nine KEY_* game keys over a grid of nine cells. Subclasses supply
 * translateKey; mapIndex is final and only passes codes through to it, so the mapping can change
 * only there.
 */
package controller;

/**
 * One grid cell per game key. Press and release take raw key codes, which translateKey turns into KEY_*
 * indexes; the queries take the KEY_* constants. Cell codes: 3 idle, 0 just pressed, 2 held, 1
 * released.
 */
public abstract class KeyController extends CellGrid {

    public static final int KEY_NONE = -1;
    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;
    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_FIRE = 4;
    public static final int KEY_GAME_A = 5;
    public static final int KEY_GAME_B = 6;
    public static final int KEY_GAME_C = 7;
    public static final int KEY_GAME_D = 8;

    /**
     * One cell for each KEY_* index, 0 to 8.
     */
    public KeyController() {
        super(9);
    }

    /**
     * A KEY_* index for the raw key code, or KEY_NONE to ignore it.
     */
    protected abstract int translateKey(int keyCode);

    protected final int mapIndex(int i) {
        return translateKey(i);
    }

}
