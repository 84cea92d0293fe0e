/*
 * Boots MicroEmulator once per JVM without a display and steps a Minigolf3D game by hand. setUp
 * runs first, and newGame then binds a fresh game and an offscreen Graphics. Every later helper
 * acts on that game through static fields, advancing one shared clock and painting each frame.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up the emulator once as org.microemu.app.Headless does (default device, memory record
 * stores) and drives a Minigolf3D frame by frame as GameMIDlet's loop does.
 */
final class Emu {
   static final int FIRE = 53;
   static final int DOWN = 56;
   static final int RIGHT = 54;
   /**
    * Set by the first setUp so the emulator is initialised once per JVM, however many tests call
    * it.
    */
   private static boolean ready;
   static Minigolf3D game;
   /**
    * Game clock in milliseconds. Nothing here resets it, so it keeps growing across games in one
    * JVM.
    */
   static int time;
   private static Graphics g;

   static void setUp() throws Exception {
      if(!ready) {
         System.setProperty("java.awt.headless", "true");
         // Headless keeps its Common in a declared field named emulator, and the Headless is built
         // only to read it.
         Field f = Headless.class.getDeclaredField("emulator");
         f.setAccessible(true);
         // The --rms memory option keeps record stores in memory, so saves last only as long as
         // the JVM.
         ArrayList params = new ArrayList();
         params.add("--rms");
         params.add("memory");
         ((Common)f.get(new Headless())).initParams(params, new DeviceEntry("Default device", null,
               "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
         ready = true;
      }
   }

   static Minigolf3D newGame() throws Exception {
      setUp();
      MIDletBridge.setThreadMIDletContext(new MIDletContext());
      game = new Minigolf3D();
      MIDletBridge.setCurrentMIDlet(game);
      g = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight).getGraphics();
      return game;
   }

   /** Clears the saved game and the high scores of earlier tests. */
   static void clearRecords() throws Exception {
      setUp();
      Minigolf3D.saveRecord("saveData", null);
      Minigolf3D.saveRecord("saveData3d", null);
      Minigolf3D.saveRecord("scores0", null);
   }

   /** A new game booted and taken through the splash to the menu. */
   static Minigolf3D toMenu() throws Exception {
      newGame().boot();
      frames(1, 10);
      for(int i = 0; i < 3; ++i) {
         key(FIRE);
      }

      frames(2, 10);
      return game;
   }

   /** n frames of ms milliseconds each, each painted. */
   static void frames(int n, int ms) throws Exception {
      for(int i = 0; i < n; ++i) {
         // The clock moves before each step, so frames(3, 200) starting from 1000 steps at 1200,
         // 1400 and 1600.
         time += ms;
         game.step(ms, time);
         GameMIDlet.canvas.paint(g);
         // The real pause is capped at 20 ms, so frames(4, 600) covers 2400 ms of game time in
         // about 80 ms.
         Thread.sleep(Math.min(ms, 20));
      }
   }

   /** Presses code count times and checks the state reached. */
   static void keys(int code, int count, int state) throws Exception {
      for(int i = 0; i < count; ++i) {
         key(code);
      }

      frames(3, 200);
      org.junit.Assert.assertEquals(state, Minigolf3D.state);
   }

   /**
    * Press and release each get a 10 ms frame, so the key is down for one full step, and each call
    * adds 20 ms to the clock.
    */
   static void key(int code) throws Exception {
      GameMIDlet.canvas.keyPressed(code);
      frames(1, 10);
      GameMIDlet.canvas.keyReleased(code);
      frames(1, 10);
   }

   /** Shoots: fire held for a few ticks of the game's timer, then let go. */
   static void shoot() throws Exception {
      GameMIDlet.canvas.keyPressed(FIRE);
      frames(6, 20);
      GameMIDlet.canvas.keyReleased(FIRE);
      frames(3, 20);
   }

   /** Shoots and drops the ball in the hole. */
   static void playHole() throws Exception {
      shoot();
      // The ball is holed through the engine rather than by aim, so the result doesn't rest on the
      // course's physics.
      engine().setInHole();
      frames(4, 600);
   }

   /** From the menu: a one-player tournament taken at once to hole 9, played in one stroke. */
   static void playLastHole() throws Exception {
      keys(FIRE, 1, 7);
      keys(FIRE, 1, 9);
      Minigolf3D.hole = 9;
      keys(FIRE, 1, 3);
      playHole();
   }

   static core.Engine engine() throws Exception {
      return (core.Engine)get("engine");
   }

   static Object get(String name) throws Exception {
      return field(name).get(game);
   }

   static Field field(String name) throws Exception {
      Field f = Minigolf3D.class.getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }
}
