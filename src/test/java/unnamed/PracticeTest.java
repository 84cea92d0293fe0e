/*
 * Goes from the menu into practice and moves right twice to hole 3. It holes out with a forced
 * hole-in-one, then checks the return to the menu and that setting 6 is then 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {
   @Test
   public void aPracticeHolePlaysAndReturnsToTheMenu() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      Emu.key(Emu.DOWN);
      Emu.key(Emu.RIGHT);
      Emu.key(Emu.RIGHT);
      Emu.keys(Emu.FIRE, 1, 9);
      assertEquals(3, Minigolf3D.hole);
      assertTrue(TextBox.lastText.endsWith(Resources.getText(68)));
      Emu.keys(Emu.FIRE, 1, 3);
      Emu.playHole();
      Emu.keys(Emu.FIRE, 1, 6);
      Emu.key(Emu.FIRE);
      assertEquals(GameMIDlet.MENU, Emu.game.mode);
      assertEquals(1, Settings.get(6));
   }
}
