/*
 * Converts device key codes into the controller's key constants for a MIDP canvas. Number keys 2,
 * 4, 6, 8 and 5 are checked first as a fixed direction pad, and only other codes go through the
 * canvas's game-action mapping; anything with no match becomes KEY_NONE.
 */
package j2me;

import controller.KeyController;

import javax.microedition.lcdui.Canvas;

public final class CanvasKeyMapper extends KeyController {
    /**
     * Used only for getGameAction, whose mapping from key codes to actions differs between
     * devices.
     */
    private Canvas canvas;

    public CanvasKeyMapper(final Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    protected final int translateKey(final int keyCode) {
        if (keyCode == Canvas.KEY_NUM2) {
            return KEY_UP;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            return KEY_LEFT;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return KEY_RIGHT;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return KEY_DOWN;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            return KEY_FIRE;
        }

        // Reached only for keys off the number pad; a key the device maps to no game action gives
        // 0 and falls to the default.
        final int gameAction = canvas.getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.UP: {
                return KEY_UP;
            }
            case Canvas.LEFT: {
                return KEY_LEFT;
            }
            case Canvas.RIGHT: {
                return KEY_RIGHT;
            }
            case Canvas.DOWN: {
                return KEY_DOWN;
            }
            case Canvas.FIRE: {
                return KEY_FIRE;
            }
            case Canvas.GAME_A: {
                return KEY_GAME_A;
            }
            case Canvas.GAME_B: {
                return KEY_GAME_B;
            }
            case Canvas.GAME_C: {
                return KEY_GAME_C;
            }
            case Canvas.GAME_D: {
                return KEY_GAME_D;
            }
            default: {
                // Explicitly ignore all other keys.
                return KEY_NONE;
            }
        }
    }
}
