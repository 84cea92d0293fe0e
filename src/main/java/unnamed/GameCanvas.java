/*
 * Full-screen MIDP canvas that forwards paints and input to the MIDlet. Key presses, releases and
 * hiding become int arrays of kind, key code and game action, posted to the MIDlet; a soft key
 * with a command attached posts that Command instead. showCommand and hideCommand track which
 * command each soft key holds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. It hands paints to the MIDlet and queues keys and hiding for its frame
 * loop. A full-screen canvas gets the soft keys as key codes, so the shown commands are drawn in
 * the bottom corners, the exit icon on the left, and taken by the soft key beneath.
 */
final class GameCanvas extends Canvas {
   private final GameMIDlet midlet;
   private static final int LEFT_SOFT_KEY = -6;
   private static final int RIGHT_SOFT_KEY = -7;
   /** Back and exit commands go on the left soft key, others on the right. */
   private Command left;
   private Command right;
   private Image icon;

   GameCanvas(GameMIDlet midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
      setCommandListener(midlet);
   }

   void showCommand(Command command, Image icon) {
      addCommand(command);
      // A later command for the same side replaces the earlier one.
      if(command.getCommandType() == Command.BACK || command.getCommandType() == Command.EXIT) {
         this.left = command;
         this.icon = icon;
      } else {
         this.right = command;
      }
   }

   void hideCommand(Command command) {
      removeCommand(command);
      // The icon stays set after its command is hidden, but paint draws it only while left is set.
      if(command == this.left) {
         this.left = null;
      } else if(command == this.right) {
         this.right = null;
      }
   }

   protected void paint(Graphics g) {
      midlet.paintFrame(g);
      // Full clip, so the soft-key overlays draw whatever clip paintFrame left.
      g.setClip(0, 0, getWidth(), getHeight());
      if(this.left != null && this.icon != null) {
         g.drawImage(this.icon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
      }

      if(this.right != null) {
         g.setColor(0);
         g.drawString(this.right.getLabel(), getWidth() - 2, getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
      }
   }

   protected void keyPressed(int code) {
      if(code == LEFT_SOFT_KEY && this.left != null) {
         midlet.post(this.left);
      } else if(code == RIGHT_SOFT_KEY && this.right != null) {
         midlet.post(this.right);
      } else {
         // Kind 0 is a press, 1 a release, 2 a hide.
         midlet.post(new int[]{0, code, getGameAction(code)});
      }
   }

   protected void keyReleased(int code) {
      // Releases are posted for every key, soft keys included.
      midlet.post(new int[]{1, code, getGameAction(code)});
   }

   protected void hideNotify() {
      midlet.post(new int[]{2, 0, 0});
   }
}
