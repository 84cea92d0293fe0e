/*
 * Defines how GameMIDlet's single loop thread talks to the game: the loop calls these methods for
 * frames, painting, input, menu setup and starting play.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The game that GameMIDlet runs: frames, painting, keys and commands while it plays, start when
 * the menu begins a game, and the menu's options and value formatting.
 */
public interface GameHandler {
   /**
    * Called once a frame from GameMIDlet.step, but only in GAME mode.
    */
   void update(int delta, int time);

   void paint(Graphics g, boolean full);

   void keyPressed(int code, int action);

   void keyReleased(int code, int action);

   void commandAction(Command command);

   /**
    * Menu.choose calls this after it has set mode to GAME and has written Settings 7 and 9 to 12.
    */
   void start();

   /**
    * Leaves for the menu when the game asked to (menu.show), else does nothing.
    */
   void handleExit();

   /**
    * Each row's first value is the Settings index of an on/off option (0 = on).
    */
   int[][] getOptions();

   String formatValue(int table, int row, int value);
}
