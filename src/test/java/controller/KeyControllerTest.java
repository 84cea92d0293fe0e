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
        keys.toggleFirst(53);
        assertTrue(keys.isEmpty(KeyController.KEY_FIRE));
        keys.toggleFirst(53);
        assertTrue(keys.isSpecial(KeyController.KEY_FIRE));
        keys.toggleFirst(99);
        keys.toggleSecond(99);
        keys.toggleSecond(53);
        assertTrue(keys.takeMarked(KeyController.KEY_FIRE));
        assertFalse(keys.takeMarked(KeyController.KEY_FIRE));
        for (int k = 0; k <= KeyController.KEY_GAME_D; k++) {
            assertFalse(keys.isEmpty(k) || keys.isSpecial(k) || keys.takeMarked(k));
        }
    }
}
