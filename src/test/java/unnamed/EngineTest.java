package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import org.junit.Before;
import org.junit.Test;

import core.Engine;

/**
 * Plays holes of course 1 through the engine that Minigolf3D.init builds.
 */
public class EngineTest {
   private Engine engine;
   private int time;

   @Before
   public void setUp() throws Exception {
      Emu.newGame().boot();
      engine = Emu.engine();
   }

   /** Loads a hole (zero-based), starts the first ball and shoots with power ticks of fire. */
   private void shoot(int hole, int power) {
      engine.loadCourse(0, hole);
      engine.startHole(1);
      engine.keyPressed(Emu.FIRE, 0);
      steps(power);
      engine.keyReleased(Emu.FIRE, 0);
      steps(1);
   }

   private void steps(int n) {
      for(int i = 0; i < n; ++i) {
         engine.update(1, time += 16);
      }
   }

   private void rest() {
      for(int i = 0; i < 1000 && !engine.isBallAtRest() && !engine.isHoleOver(); ++i) {
         steps(1);
      }
   }

   /** The ball's saved position along the course's z or x axis. */
   private float saved(int axis) throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(engine.saveState()));
      float x = in.readFloat();
      in.readFloat();
      return axis == 0 ? x : in.readFloat();
   }

   @Test
   public void aFullShotOnTheFirstHoleIsAHoleInOne() {
      shoot(0, 100);
      rest();
      assertEquals(1, engine.getStrokes());
      assertTrue(engine.isInHole());
      assertTrue(engine.isHoleOver());
      assertEquals(2, engine.getPar());
   }

   @Test
   public void aBallTooFastRollsOverTheHole() {
      shoot(0, 50);
      rest();
      engine.keyPressed(Emu.FIRE, 0);
      steps(100);
      engine.keyReleased(Emu.FIRE, 0);
      steps(10);
      assertFalse(engine.isInHole());
   }

   @Test
   public void aRollingBallIsSavedWhereItsStrokeStartedAndRestoredThere() throws Exception {
      shoot(0, 50);
      rest();
      float start = saved(2);
      engine.keyPressed(Emu.FIRE, 0);
      steps(20);
      engine.keyReleased(Emu.FIRE, 0);
      steps(5);
      assertFalse(engine.isBallAtRest());
      byte[] state = engine.saveState();
      engine.loadCourse(0, 0);
      engine.restoreState(state);
      assertEquals(1, engine.getStrokes());
      assertEquals(start, saved(2), 0.01f);
      assertTrue(engine.isBallAtRest());
   }

   @Test
   public void theBumpersRoughStopsTheBallSooner() throws Exception {
      shoot(0, 60);
      rest();
      float plain = 800 - saved(2);
      shoot(3, 60);
      rest();
      float bumper = saved(0) - 200;
      assertTrue(plain + " " + bumper, bumper < plain - 10);
   }
}
