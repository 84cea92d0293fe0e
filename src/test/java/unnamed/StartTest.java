/*
 * Runs the game on the MIDlet's own thread through startApp rather than through Emu's frames, so
 * time passes only by real sleeps. The splash image must be loaded at first and released once
 * three presses reach the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
   /** The MIDlet's own thread: three splash screens, each skipped by a key, then the menu. */
   @Test
   public void startShowsTheSplashThenTheMenu() throws Exception {
      Emu.newGame().startApp();
      Thread.sleep(300);
      assertEquals(GameMIDlet.SPLASH, Emu.game.mode);
      assertNotNull(Emu.get("splashImage1"));
      for(int i = 0; i < 3; ++i) {
         GameMIDlet.canvas.keyPressed(Emu.FIRE);
         GameMIDlet.canvas.keyReleased(Emu.FIRE);
         Thread.sleep(150);
      }

      assertEquals(GameMIDlet.MENU, Emu.game.mode);
      assertEquals(null, Emu.get("splashImage1"));
      Emu.game.destroyApp(true);
   }
}
