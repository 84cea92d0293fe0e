/*
 * Builds its item list in show, which also puts the MIDlet in MENU mode. GameMIDlet.step then
 * feeds it key presses and paintFrame calls paint. Choosing a game item writes mode, course, hole
 * or player count into Settings, then sets GAME mode and calls the handler's start. Toggling an
 * option flips its Settings value and reapplies the sound setting.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu on the canvas: up/down move, left/right change a value, fire or 5 choose. Items:
 * Continue (while a game is saved), Tournament (players 1 to 4), Practice (hole 1 to 9), the
 * game's on/off options, High scores and Exit. The labels are texts 100 to 106, and 110 plus the
 * Settings index for an option.
 */
final class Menu {
   private static final Font FONT = Font.getFont(64, 1, 0);
   private static final int CONTINUE = 0;
   private static final int TOURNAMENT = 1;
   private static final int PRACTICE = 2;
   private static final int SCORES = 3;
   private static final int EXIT = 4;
   /**
    * Item codes from 10 up are options: code 10 + i is row i of getOptions. The fixed items 0 to 4
    * also select texts 100 to 104.
    */
   private static final int OPTION = 10;
   private final GameMIDlet midlet;
   private int[] items;
   private int selected;
   /**
    * Neither players nor hole is reset by show, so both keep their last choice between visits.
    */
   private int players = 1;
   private int hole = 1;
   /**
    * While this is true, the next key only closes the score list.
    */
   private boolean showScores;

   Menu(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   /**
    * Shows the menu: 0 after the splash, 1 after a finished game, 2 after a game was left and
    * saved, which can then be continued.
    */
   void show(int reason) {
      if(reason == 2) {
         // Marks a saved game so that Continue is listed.
         Settings.set(6, 0);
      }

      int[][] options = midlet.handler().getOptions();
      int n = 0;
      // Sized for every possible item. Without a saved game, Continue is left out and the array is
      // cut to n.
      this.items = new int[5 + options.length];
      if(Settings.get(6) == 0) {
         this.items[n++] = CONTINUE;
      }

      this.items[n++] = TOURNAMENT;
      this.items[n++] = PRACTICE;
      for(int i = 0; i < options.length; ++i) {
         this.items[n++] = OPTION + i;
      }

      this.items[n++] = SCORES;
      this.items[n++] = EXIT;
      if(n < this.items.length) {
         int[] shorter = new int[n];
         System.arraycopy(this.items, 0, shorter, 0, n);
         this.items = shorter;
      }

      // Selection restarts at the first item each time.
      this.selected = 0;
      this.showScores = false;
      midlet.mode = GameMIDlet.MENU;
   }

   void keyPressed(int code, int action) {
      // Keypad 2, 8, 4, 6 and 5 act as up, down, left, right and fire.
      int key = code == 50 ? 1 : code == 56 ? 6 : code == 52 ? 2 : code == 54 ? 5 : code == 53 ? 8 : action;
      if(this.showScores) {
         this.showScores = false;
         return;
      }

      // The item is read before any move, so left, right and fire act on the item currently shown
      // as selected.
      int item = this.items[this.selected];
      if(key == 1) {
         // Up and down wrap around: from item 0, up selects the last item.
         this.selected = (this.selected + this.items.length - 1) % this.items.length;
      } else if(key == 6) {
         this.selected = (this.selected + 1) % this.items.length;
      } else if(key == 2 || key == 5) {
         int step = key == 2 ? -1 : 1;
         if(item == TOURNAMENT) {
            // Clamped to 1 to 4, so 4 plus one stays 4.
            this.players = Math.max(1, Math.min(4, this.players + step));
         } else if(item == PRACTICE) {
            this.hole = Math.max(1, Math.min(9, this.hole + step));
         } else if(item >= OPTION) {
            toggle(item);
         }
      } else if(key == 8) {
         choose(item);
      }
   }

   private void toggle(int item) {
      int index = midlet.handler().getOptions()[item - OPTION][0];
      // Flips 0 and 1. updateSoundSetting runs after every option, not only sound.
      Settings.set(index, 1 - Settings.get(index));
      midlet.updateSoundSetting();
   }

   private void choose(int item) {
      if(item == CONTINUE) {
         // Continue leaves course and hole as loadSaves sets them and only raises the continue
         // flag.
         Settings.set(7, 1);
         midlet.loadSaves();
      } else if(item == TOURNAMENT) {
         Settings.set(9, 1);
         Settings.set(12, this.players);
      } else if(item == PRACTICE) {
         Settings.set(9, 2);
         Settings.set(11, this.hole);
      } else if(item == SCORES) {
         this.showScores = true;
         return;
      } else if(item == EXIT) {
         // Runs on the loop thread, which destroyApp does not join.
         midlet.destroyApp(true);
         midlet.notifyDestroyed();
         return;
      } else {
         toggle(item);
         return;
      }

      // A new game starts on course 1 and clears the continue flag.
      if(item != CONTINUE) {
         Settings.set(10, 1);
         Settings.set(7, 0);
      }

      // Mode changes before start, so the next step updates the game.
      midlet.mode = GameMIDlet.GAME;
      midlet.handler().start();
      midlet.resetTextBox();
   }

   void paint(Graphics g) {
      g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
      // The clip is reset after paintBackground so any clip it leaves does not cut off the menu
      // text.
      midlet.paintBackground(g);
      g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
      g.setFont(FONT);
      int x = GameMIDlet.screenWidth / 2;
      int h = FONT.getHeight() + 4;
      if(this.showScores) {
         // The score list always shows table 0.
         int[] values = GameMIDlet.highScores.get(0);
         g.setColor(0xffffff);
         g.drawString(Resources.getText(103), x, h, Graphics.TOP | Graphics.HCENTER);
         g.setColor(0);
         for(int i = 0; i < values.length; ++i) {
            // Rows begin three line heights down, leaving a blank row under the title.
            g.drawString(i + 1 + ". " + midlet.handler().formatValue(0, i, values[i]), x, h * (i + 3), Graphics.TOP | Graphics.HCENTER);
         }

         return;
      }

      // Centres the list: 7 items of height 20 on a 320 px screen start at y 90.
      int top = (GameMIDlet.screenHeight - this.items.length * h) / 2;
      for(int i = 0; i < this.items.length; ++i) {
         int item = this.items[i];
         String text;
         if(item == TOURNAMENT) {
            text = Resources.format(101, new String[]{"" + this.players});
         } else if(item == PRACTICE) {
            text = Resources.format(102, new String[]{"" + this.hole});
         } else if(item >= OPTION) {
            int index = midlet.handler().getOptions()[item - OPTION][0];
            // The option's own text 110 + index gets text 105 filled in when the value is 0, and
            // 106 otherwise.
            text = Resources.format(110 + index, new String[]{Resources.getText(Settings.get(index) == 0 ? 105 : 106)});
         } else {
            text = Resources.getText(100 + item);
         }

         if(i == this.selected) {
            g.setColor(0xffffff);
            g.fillRect(0, top + i * h, GameMIDlet.screenWidth, h);
         }

         g.setColor(0);
         g.drawString(text, x, top + i * h + 2, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
