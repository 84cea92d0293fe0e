/*
 * Checks KeyController's press, hold and release tracking with a subclass that maps only code 53
 * to KEY_FIRE.
 */
package controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyControllerTest {

    /** Raw code 53 is fire; every other code is ignored. */
    static class Keys extends KeyController {
        protected int translateKey(int keyCode) {
            return keyCode == 53 ? KEY_FIRE : KEY_NONE;
        }
    }

    @Test
    public void pressThenReleaseIsTakenOnce() {
        Keys keys = new Keys();
        keys.press(53);
        assertTrue(keys.isJustPressed(KeyController.KEY_FIRE));
        // A second press of a key that is already down must leave it held.
        keys.press(53);
        assertTrue(keys.isHeld(KeyController.KEY_FIRE));
        // Code 99 maps to KEY_NONE. Its press and release must leave no trace, as the final loop
        // checks.
        keys.press(99);
        keys.release(99);
        keys.release(53);
        assertTrue(keys.takeReleased(KeyController.KEY_FIRE));
        // takeReleased consumes the release, so the second call returns false.
        assertFalse(keys.takeReleased(KeyController.KEY_FIRE));
        // After the release, no key from 0 to KEY_GAME_D may report a press, a hold or a release.
        for (int k = 0; k <= KeyController.KEY_GAME_D; k++) {
            assertFalse(keys.isJustPressed(k) || keys.isHeld(k) || keys.takeReleased(k));
        }
    }
}
