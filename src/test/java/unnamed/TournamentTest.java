/*
 * Drives tournaments through the menus with Emu, reading the game's static fields and its scores
 * grid by reflection. The first test seats two players, holes each out in one stroke and follows
 * the tally to hole 2. The second plays the last hole alone, pages the tally one seat at a time
 * and makes the only player lead.
 */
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
      // Each pass plays one player's turn; the final press leads to state 11 after player 0 and to
      // 15 after player 1.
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
      // Row 1 of the grid holds par at column 1 and the players' single strokes at columns 2 and
      // 3. Row 0 has positive points at columns 6 and 8.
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

   /** The final title names the leader of all seats, also when the tally shows one a page. */
   @Test
   public void theFinalTitleNamesTheLeaderOnAnyPage() throws Exception {
      Emu.clearRecords();
      Emu.toMenu();
      Emu.playLastHole();
      Emu.keys(Emu.FIRE, 2, 14);
      Emu.field("tallyHeight").setInt(null, Minigolf3D.getImage(2).getWidth() + 4);
      Emu.keys(Emu.FIRE, 1, 15);
      ((int[][])Emu.get("scores"))[0][6] += 1000;
      // Adding 1000 to seat 0's total above makes sure it leads, so titleIcon must be that
      // player's ball.
      for(int i = 0; i < 10 && Minigolf3D.state == 15; ++i) {
         Emu.key(Emu.FIRE);
      }

      assertEquals(3, Emu.get("page"));
      assertEquals(16, Minigolf3D.state);
      assertEquals(Minigolf3D.playerBalls[0], ((Integer)Emu.get("titleIcon")).intValue());
   }
}
