package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TournamentTest {
   @Test
   public void twoPlayersPlayTheFirstHoleAndGoOnToTheSecond() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      Emu.key(Emu.RIGHT);
      Emu.keys(Emu.FIRE, 1, 7);
      // Ball pick: each player takes the first free ball, then player 1 is announced.
      Emu.keys(Emu.FIRE, 1, 7);
      Emu.keys(Emu.FIRE, 1, 11);
      assertEquals(0, Minigolf3D.playerBalls[0]);
      assertEquals(1, Minigolf3D.playerBalls[1]);
      for(int player = 0; player < 2; ++player) {
         assertEquals(player, Minigolf3D.currentPlayer);
         // Announcement, hole intro, play, result message, score grid, round points.
         Emu.keys(Emu.FIRE, 2, 3);
         Emu.playHole();
         assertEquals(5, Minigolf3D.state);
         assertEquals(1, Minigolf3D.strokes);
         Emu.keys(Emu.FIRE, 1, 6);
         Emu.keys(Emu.FIRE, 1, 14);
         Emu.keys(Emu.FIRE, 1, player == 0 ? 11 : 15);
      }

      int[][] scores = (int[][])Emu.get("scores");
      assertEquals(1, scores[1][2]);
      assertEquals(1, scores[1][3]);
      assertEquals(Emu.engine().getPar(), scores[1][1]);
      assertTrue(scores[0][6] > 0);
      assertEquals(scores[0][6], scores[0][7]);
      assertTrue(scores[0][8] > 0);
      // The tally: the first fire ends the counting, the next goes to hole 2's first player.
      Emu.keys(Emu.FIRE, 2, 11);
      assertEquals(2, Minigolf3D.hole);
      assertEquals(0, Minigolf3D.currentPlayer);
   }
}
