/*
 * Plays a one-player tournament to its end and checks that its points rank above a lower 100
 * entered first, then opens the table from the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {
   /** Points are better when higher: the tournament's best total takes place 1. */
   @Test
   public void aFinishedTournamentEntersTheHighScores() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      // A lower entry placed before the game gives the tournament total something to rank against.
      GameMIDlet.highScores.addScore(0, new int[]{100}, null);
      Emu.playLastHole();
      Emu.keys(Emu.FIRE, 3, 15);
      Emu.keys(Emu.FIRE, 2, 16);
      Emu.key(Emu.FIRE);
      int best = ((int[][])Emu.get("scores"))[0][6];
      assertEquals(Resources.format(86, new String[]{"" + best, "1"}), TextBox.lastText);
      Emu.key(Emu.FIRE);
      assertEquals(GameMIDlet.MENU, Emu.game.mode);
      int[] table = GameMIDlet.highScores.get(0);
      assertEquals(2, table.length);
      assertEquals(best, table[0]);
      assertEquals(100, table[1]);
      // Another 100 now ranks third, behind the new total and the first 100.
      assertEquals(3, GameMIDlet.highScores.addScore(0, new int[]{100}, null));
      // Tournament, Practice, Sound, High scores: the table is painted, a key goes back.
      Emu.keys(Emu.DOWN, 3, 18);
      Emu.key(Emu.FIRE);
      Emu.key(Emu.FIRE);
   }
}
