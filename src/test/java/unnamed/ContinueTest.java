/*
 * Drives a game through Emu: plays a hole from the menu, takes one stroke, then leaves with the
 * exit command and continues, twice. The second time, the menu is rebuilt after the saved-game
 * flag is cleared. Each time, hole, strokes and score must come back from the save, not from the
 * values written into Minigolf3D just before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
   /** Leaves hole 2 after a stroke, then continues it, again after a fresh MIDlet instance. */
   @Test
   public void aGameLeftMidHoleContinues() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      Emu.keys(Emu.FIRE, 1, 7);
      Emu.keys(Emu.FIRE, 1, 9);
      Emu.keys(Emu.FIRE, 1, 3);
      Emu.playHole();
      Emu.keys(Emu.FIRE, 5, 9);
      Emu.keys(Emu.FIRE, 1, 3);
      Emu.shoot();
      for(int i = 0; i < 300 && !Emu.engine().isBallAtRest(); ++i) {
         Emu.frames(1, 20);
      }

      // Exactly one stroke has been taken before leaving.
      assertEquals(1, Emu.engine().getStrokes());
      // Remembers this score cell to compare after each continue.
      int points = ((int[][])Emu.get("scores"))[0][6];
      for(int round = 0; round < 2; ++round) {
         // The left soft key takes the exit command.
         GameMIDlet.canvas.keyPressed(-6);
         Emu.frames(1, 20);
         assertEquals(GameMIDlet.MENU, Emu.game.mode);
         // Leaving marked a saved game, so the menu offers Continue.
         assertEquals(0, Settings.get(6));
         if(round == 1) {
            // A fresh instance finds the saved game in the record store.
            Settings.set(6, 1);
            Emu.toMenu();
            assertEquals(0, Settings.get(6));
         }

         // Overwrites the game state so the asserts below can only pass if continuing reloaded it.
         Minigolf3D.hole = 7;
         Minigolf3D.strokes = 9;
         Emu.field("scores").set(null, new int[10][10]);
         Emu.keys(Emu.FIRE, 1, 3);
         assertEquals(2, Minigolf3D.hole);
         assertEquals(1, Minigolf3D.strokes);
         assertEquals(1, Emu.engine().getStrokes());
         assertEquals(points, ((int[][])Emu.get("scores"))[0][6]);
      }
   }
}
