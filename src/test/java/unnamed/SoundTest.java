/*
 * Opens Sound, two places down the menu, and toggles it with right, checking both the stored
 * setting 3 and Sound's enabled flag read from GameMIDlet.sound.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
   @Test
   public void soundIsSwitchedOffAndOnInTheMenu() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      // Tournament, Practice, Sound, High scores, Exit.
      Emu.key(Emu.DOWN);
      Emu.key(Emu.DOWN);
      Emu.key(Emu.FIRE);
      assertEquals(1, Settings.get(3));
      assertEquals(Boolean.FALSE, enabled());
      Emu.key(Emu.RIGHT);
      assertEquals(0, Settings.get(3));
      assertEquals(Boolean.TRUE, enabled());
   }

   /**
    * The flag comes back boxed, hence the comparisons with Boolean.FALSE and Boolean.TRUE.
    */
   private static Object enabled() throws Exception {
      java.lang.reflect.Field f = Sound.class.getDeclaredField("enabled");
      f.setAccessible(true);
      return f.get(GameMIDlet.sound);
   }
}
