/*
 * Keeps one message box in static fields. open records its place and style and drops old pages.
 * setText wraps a text into pages sized to that box. scroll and atEnd move through the pages, and
 * paint draws the current one. setText must follow open, since it reads lastWidth and lastHeight,
 * and until then paint draws nothing. close hides the box.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one message box: a text wrapped to the box and shown a page at a time. It draws only the
 * text; the game paints what lies behind it.
 */
final class TextBox {
   private static final Font FONT = Font.getFont(64, 1, 0);
   private static final int MARGIN = 4;
   /**
    * True while a box is open; after the game is left it tells whether one was.
    */
   static boolean wasOpen;
   static int lastX;
   static int lastY;
   static int lastWidth;
   static int lastHeight;
   static int lastColor;
   static int lastFlag;
   static Object lastExtra;
   static String lastText;
   private static String[][] pages;
   private static int page;

   /**
    * Opens an empty box at (x, y), w by h, with text in colour (0xRRGGBB). Flag 1 centres the
    * lines, 0 sets them left. extra is kept only for reopening (the game passes null); so is
    * lastText, which the next setText replaces.
    */
   static void open(int x, int y, int w, int h, int colour, int flag, Object extra) {
      lastX = x;
      lastY = y;
      lastWidth = w;
      lastHeight = h;
      lastColor = colour;
      lastFlag = flag;
      lastExtra = extra;
      wasOpen = true;
      pages = null;
   }

   static void setText(String text) {
      lastText = text;
      // Lines per page come from the inner height: a 100 px box with a 16 px font gives (100 - 8)
      // / 16 = 5. The minimum is 1.
      int lines = (lastHeight - MARGIN * 2) / FONT.getHeight();
      pages = wrap(text, lines < 1 ? 1 : lines, lastWidth - MARGIN * 2, FONT);
      page = 0;
   }

   /**
    * Moves delta pages on (negative: back), kept within the text.
    */
   static void scroll(int delta) {
      if(pages != null) {
         // Clamped to the text: scroll(-1) on page 0 stays at 0, and scroll(5) on a three-page
         // text lands on page 2.
         page = Math.max(0, Math.min(pages.length - 1, page + delta));
      }
   }

   /**
    * True when the last page shows (or no box is open).
    */
   static boolean atEnd() {
      return pages == null || page >= pages.length - 1;
   }

   static void close() {
      wasOpen = false;
      pages = null;
   }

   static void paint(Graphics g) {
      // An open box with no text yet draws nothing.
      if(!wasOpen || pages == null) {
         return;
      }

      // Clipped to the box so long words are cut at its edge. The clip goes back to the full
      // screen afterwards.
      g.setClip(lastX, lastY, lastWidth, lastHeight);
      g.setFont(FONT);
      g.setColor(lastColor);
      String[] lines = pages[page];
      // Stops at the first null, which marks the unused tail of the last page.
      for(int i = 0; i < lines.length && lines[i] != null; ++i) {
         int y = lastY + MARGIN + i * FONT.getHeight();
         if((lastFlag & 1) != 0) {
            // Centred lines are placed on the box's middle and ignore MARGIN.
            g.drawString(lines[i], lastX + lastWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
         } else {
            g.drawString(lines[i], lastX + MARGIN, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
   }

   /**
    * Splits text at spaces into lines no wider than width (a longer word keeps a line of its own)
    * and groups them into pages of the given number of lines. Each page's first line is set; the
    * last page's unused lines are null.
    */
   static String[][] wrap(String text, int lines, int width, Font font) {
      Vector all = new Vector();
      String line = "";
      int start = 0;
      // Using <= also takes the empty word after a trailing space. An empty text yields one empty
      // line and so one page.
      while(start <= text.length()) {
         int end = text.indexOf(' ', start);
         if(end < 0) {
            end = text.length();
         }

         String word = text.substring(start, end);
         if(line.length() > 0 && font.stringWidth(line + " " + word) > width) {
            all.addElement(line);
            line = word;
         } else {
            line = line.length() > 0 ? line + " " + word : word;
         }

         start = end + 1;
      }

      all.addElement(line);
      // Rounds the page count up: 7 lines at 3 a page give 3 pages, the last holding one line and
      // two nulls.
      String[][] result = new String[(all.size() + lines - 1) / lines][lines];
      for(int i = 0; i < all.size(); ++i) {
         // Line i goes to page i / lines, slot i % lines.
         result[i / lines][i % lines] = (String)all.elementAt(i);
      }

      return result;
   }
}
