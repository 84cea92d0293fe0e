package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. It hands paints to the MIDlet and queues keys and hiding for its frame
 * loop. A shown command's icon is drawn in the bottom left corner.
 */
final class GameCanvas extends Canvas {
   private final GameMIDlet midlet;
   private Command iconCommand;
   private Image icon;

   GameCanvas(GameMIDlet midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
      setCommandListener(midlet);
   }

   void showCommand(Command command, Image icon) {
      addCommand(command);
      if(icon != null) {
         this.iconCommand = command;
         this.icon = icon;
      }
   }

   void hideCommand(Command command) {
      removeCommand(command);
      if(command == this.iconCommand) {
         this.icon = null;
      }
   }

   protected void paint(Graphics g) {
      midlet.paintFrame(g);
      if(this.icon != null) {
         g.setClip(0, 0, getWidth(), getHeight());
         g.drawImage(this.icon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
      }
   }

   protected void keyPressed(int code) {
      midlet.post(new int[]{0, code, getGameAction(code)});
   }

   protected void keyReleased(int code) {
      midlet.post(new int[]{1, code, getGameAction(code)});
   }

   protected void hideNotify() {
      midlet.post(new int[]{2, 0, 0});
   }
}
