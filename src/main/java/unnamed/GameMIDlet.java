/*
 * Runs the game on one worker thread. startApp shows the canvas and starts the loop. run boots
 * once, then repeats step and a blocking repaint about every 25 ms. The canvas and the command
 * callback add input through post, and step empties that queue at the start of each frame. The
 * mode field decides who gets events, updates and painting. Menu.show switches it to MENU and
 * Menu.choose switches it to GAME. The constructor sets the static fields, which Menu, TextBox and
 * the game use directly.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Runs a game (the subclass, a GameHandler): one thread does init, the splash, the menu and the
 * game's frames, and handles the keys, commands and hiding that the canvas queues, so the game
 * never runs on two threads at once.
 */
public abstract class GameMIDlet extends MIDlet implements CommandListener, Runnable {
   static final int SPLASH = 0;
   static final int MENU = 1;
   static final int GAME = 2;
   /**
    * Read once in the constructor and never updated afterwards.
    */
   static int screenWidth;
   static int screenHeight;
   static GameCanvas canvas;
   static Sound sound;
   static Menu menu;
   static HighScores highScores;
   /**
    * -1 until init has run, then SPLASH, MENU or GAME.
    */
   int mode = -1;
   /**
    * Filled by post from other threads and emptied only by step, so reading element 0 and then
    * removing it always takes the same event.
    */
   private final Vector events = new Vector();
   /**
    * The loop runs only while this field holds its own thread, so setting it to null in pauseApp
    * or destroyApp makes run return after the current frame.
    */
   private Thread thread;

   protected GameMIDlet() {
      canvas = new GameCanvas(this);
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      sound = new Sound();
      menu = new Menu(this);
      highScores = new HighScores();
   }

   protected abstract void init();

   protected abstract void loadSaves();

   protected abstract void saveGame();

   protected abstract void loadSplashImages();

   /**
    * Returns false once the splash is over.
    */
   protected abstract boolean updateSplash(int delta, int time);

   protected abstract void paintSplash(Graphics g);

   protected abstract void freeSplashImages();

   /**
    * Applies Settings 3 (sound) to the sound.
    */
   protected abstract void updateSoundSetting();

   protected abstract void onHide();

   protected abstract void resetTextBox();

   protected abstract void paintBackground(Graphics g);

   /**
    * The cast requires the subclass to implement GameHandler, or else it throws
    * ClassCastException.
    */
   final GameHandler handler() {
      return (GameHandler)this;
   }

   protected void startApp() {
      Display.getDisplay(this).setCurrent(canvas);
      // A new thread starts only when none is recorded, so a resume after pauseApp starts a fresh
      // loop. Because mode is already set, that loop does not boot again.
      if(this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   protected void pauseApp() {
      this.thread = null;
   }

   /**
    * A game still running is left as by its exit command, so it is saved.
    */
   protected void destroyApp(boolean unconditional) {
      Thread running = this.thread;
      this.thread = null;
      // The field is cleared first so the loop leaves after its frame, and then this waits for it.
      // When destroyApp runs on the loop itself, as Menu's Exit does, it skips the join, which
      // would otherwise wait forever.
      if(running != null && running != Thread.currentThread()) {
         try {
            running.join();
         } catch (InterruptedException e) {
            ;
         }
      }

      if(this.mode == GAME) {
         onHide();
         handler().handleExit();
      }

      // The sound stops last, after the game has had its exit.
      sound.stop();
   }

   /**
    * Once: init, the sound setting and the splash images.
    */
   final void boot() {
      init();
      updateSoundSetting();
      loadSplashImages();
      this.mode = SPLASH;
   }

   public void run() {
      // mode is below 0 only before the first boot, so init and the splash images run once per
      // instance.
      if(this.mode < 0) {
         boot();
      }

      // time counts ms from the start of this loop, so it restarts at 0 after a resume. delta is
      // the gap since the previous frame and is 0 on the first one.
      long start = System.currentTimeMillis();
      int last = 0;
      while(this.thread == Thread.currentThread()) {
         int time = (int)(System.currentTimeMillis() - start);
         step(time - last, time);
         last = time;
         repaintNow();
         try {
            // Sleeps for what is left of a 25 ms frame, but at least 5 ms. A frame that took 8 ms
            // sleeps 17 ms, and one that took 30 ms sleeps 5 ms.
            Thread.sleep(Math.max(5, 25 - (int)(System.currentTimeMillis() - start - time)));
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   /**
    * One frame: the queued events, then the splash or the game (which may leave for the menu).
    */
   final void step(int delta, int time) {
      // All queued input is handled, oldest first, before this frame's update.
      while(this.events.size() > 0) {
         Object event = this.events.elementAt(0);
         this.events.removeElementAt(0);
         if(event instanceof Command) {
            if(this.mode == GAME) {
               handler().commandAction((Command)event);
            }
         } else {
            int[] e = (int[])event;
            // Hide events reach onHide only in GAME mode and are dropped in any other mode.
            if(e[0] == 2) {
               if(this.mode == GAME) {
                  onHide();
               }
            } else if(this.mode == MENU) {
               // In MENU mode only presses are passed on; releases are dropped.
               if(e[0] == 0) {
                  menu.keyPressed(e[1], e[2]);
               }
            } else if(e[0] == 0) {
               handler().keyPressed(e[1], e[2]);
            } else {
               handler().keyReleased(e[1], e[2]);
            }
         }
      }

      // menu.show switches mode to MENU, so once updateSplash returns false the splash is not
      // updated again.
      if(this.mode == SPLASH && !updateSplash(delta, time)) {
         freeSplashImages();
         menu.show(0);
      } else if(this.mode == GAME) {
         handler().update(delta, time);
         // Calling handleExit right after update lets the game return to the menu within the same
         // frame.
         handler().handleExit();
      }
   }

   final void paintFrame(Graphics g) {
      if(this.mode == SPLASH) {
         paintSplash(g);
      } else if(this.mode == MENU) {
         menu.paint(g);
      } else if(this.mode == GAME) {
         handler().paint(g, true);
      } else {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
      }
   }

   /**
    * Queues a key press {0, code, game action}, release {1, ...}, hiding {2, 0, 0} or a Command.
    */
   final void post(Object event) {
      // May run on any thread. The event waits until the next step.
      this.events.addElement(event);
   }

   public void commandAction(Command command, Displayable displayable) {
      post(command);
   }

   final void repaintNow() {
      canvas.repaint();
      // serviceRepaints blocks until the queued paint is done, so each frame is drawn before the
      // loop sleeps and before the next step changes state.
      canvas.serviceRepaints();
   }
}
