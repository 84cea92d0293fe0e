/*
 * Drives core.Engine directly, below the menus, on its own clock that gains 16 per update. shoot
 * loads a hole of course 0 and holds fire for a number of updates, rest steps until the ball stops
 * or the hole ends, and saved reads floats back out of saveState. The last test swaps
 * GameContext's loader for one that serves a hand-built level and puts the old one back in
 * finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

import core.Engine;
import core.GameContext;
import core.GolfCourse;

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
      // power counts updates with fire down, so shoot(0, 100) holds it for 100 updates, 1600 on
      // the clock.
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
      // The 1000-step cap stops a ball that never settles from hanging the test.
      for(int i = 0; i < 1000 && !engine.isBallAtRest() && !engine.isHoleOver(); ++i) {
         steps(1);
      }
   }

   /** The ball's saved position along the course's z or x axis. */
   private float saved(int axis) throws Exception {
      // Reads the first three floats of saveState: axis 0 gives the first, and any other value
      // gives the third.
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
      // Reloading the hole and then restoring must put the ball back at rest where the second
      // stroke began, with that stroke not counted.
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
      // Both holes get power 60. The first is measured back from 800 on the third float and hole 3
      // from 200 on the first, and bumper must come out more than 10 shorter.
      float plain = 800 - saved(2);
      shoot(3, 60);
      rest();
      float bumper = saved(0) - 200;
      assertTrue(plain + " " + bumper, bumper < plain - 10);
   }

   /** A prop with no model is not drawn, and a tile whose mesh fails to read is left empty. */
   @Test
   public void aCourseLeavesOutWhatItCannotLoad() throws Exception {
      // Tile 2 in layer 0's first cell, then one prop of type 4.
      final byte[] level = new byte[817];
      Arrays.fill(level, 0, 800, (byte)-1);
      level[0] = 2;
      level[803] = 1;
      level[812] = 4;
      // Kept so finally can reinstall it; the loader is set through a static call and would
      // otherwise stay swapped for later tests.
      ResourceLoader hooks = GameContext.getLoader();
      GameContext.setLoader(new ResourceLoader() {
         public DataInputStream openStream(String path) {
            // Only the path level has data; any other path gives a stream whose first read throws
            // IOException.
            return new DataInputStream(path.equals("level") ? new ByteArrayInputStream(level) : new InputStream() {
               public int read() throws IOException {
                  throw new IOException(path);
               }
            });
         }

         public Object loadImage(String path) {
            return null;
         }
      });
      try {
         GolfCourse course = new GolfCourse();
         course.load("level");
         course.onStage(4);
         assertNull(course.getTiles()[0][0]);
      } finally {
         GameContext.setLoader(hooks);
      }
   }
}
