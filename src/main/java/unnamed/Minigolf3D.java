/*
 * Runs a minigolf game on a MIDP canvas as a state machine: update advances the shared state field
 * each tick, and paint draws the screen for that same state. Key and command callbacks mostly set
 * input flags or a pending-exit code for those two to act on, and during play they forward keys to
 * the 3D engine. A game starts by choosing a ball for each human seat. Each hole is then loaded
 * into the engine, played until it ends, and scored into a shared 10-by-10 table. The table is
 * shown as a grid and, in one mode, an animated points tally; after hole 9, a title naming the
 * leader and a high-score prompt end the game. Progress is kept in two record stores, one holding
 * bytes built here and one holding the engine's snapshot.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import core.Engine;
import core.GameContext;
import j2me.CanvasKeyMapper;
import j2me.Image2DLoader;
import j2me.ImageOpener;
import j2me.J2meImage;
import timing.FrameTimer;

public class Minigolf3D extends GameMIDlet implements GameHandler {
   private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   private static final int MARGIN = FONT.getHeight() / 4;
   private static final int ROUND_TEXT_Y = MARGIN;
   /**
    * Centre line of the round header's icon box: the top margin, one text line, another margin, an
    * 8-pixel gap, then 25 pixels, which is half the 50-pixel box.
    */
   private static final int ROUND_ICON_Y = MARGIN * 2 + FONT.getHeight() + 8 + 25;
   /**
    * Top of the result text box. It works out to ten pixels below the bottom edge of the header
    * icon box placed at ROUND_ICON_Y.
    */
   static final int RESULT_BOX_Y = FONT.getHeight() + MARGIN * 2 + 50 + 16 + 2;
   private static final int TALLY_TOP_Y = FONT.getHeight() + MARGIN * 2;
   /**
    * Tally rows start under a 12-pixel up-arrow frame plus a 6-pixel gap.
    */
   private static final int TALLY_LIST_Y = TALLY_TOP_Y + 12 + 6;
   static final int[][] OPTIONS = {{3}};
   /**
    * Points per hole, indexed by 4 plus strokes minus par, clamped to 0..10. Par gives index 4
    * (120 points), one under par gives 150, and four or more under gives 500. Six or more over
    * gives index 10 (5 points).
    */
   private static final short[] POINTS = {500, 300, 200, 150, 120, 100, 80, 30, 20, 10, 5};
   /**
    * Resource ids read by getImage. Callers pass the slot index into this array, not the id
    * itself.
    */
   static final int[] IMAGE_IDS = {-2147483643, -2147483642, -2147483641, -2147483640, -2147483635, -2147483634,
         -2147483633, -2147483632, 1, 2, 3, 4, 17, 0, 24};
   private boolean fire;
   private boolean up;
   private boolean down;
   private boolean left;
   private boolean right;
   /**
    * Rolling record of the last eight key presses: each press shifts in the low four bits of its
    * key code, so a 32-bit int holds eight entries.
    */
   private int cheatCode;
   private boolean cheatsEnabled;
   /**
    * Time of the latest update call. paint and the layout helpers read it, so all animation on a
    * frame uses one clock value.
    */
   private static int currentTime;
   private static Engine engine;
   private FrameTimer timer;
   /**
    * Time base for the current screen's animation. It is reset whenever a screen starts, and
    * updateTally moves it back to finish the count early.
    */
   static int stateStartTime;
   static int strokes;
   static int par;
   /**
    * State of the linear congruential generator, stepped in startGame and showMessage. Callers
    * read bits from 10 upward.
    */
   static int randomSeed = (int)System.currentTimeMillis();
   static int currentPlayer;
   /**
    * Ball chosen by each human seat, 0..3. Its length is the number of human players, and ballAt
    * assigns the remaining balls to the simulated seats.
    */
   static byte[] playerBalls;
   static int hole;
   private static Image[] images;
   /**
    * Screen state. Play is 3, the hole-end message 5, the score grid 6, ball picking 7, a pre-hole
    * message 9, loading a hole 10, a next-player message 11, starting a game 12, the cheat message
    * 13, the round result text 14, the points tally 15, the final title 16 and resume 17. Exiting
    * sets 18.
    */
   static int state;
   /**
    * Cosine-shaped table of 1024 steps with amplitude 1023, filled by buildSineTable.
    */
   static short[] sineTable;
   static boolean unlimitedStrokes;
   /**
    * Row 0 holds totals and rows 1..9 hold holes. Column 0 is the hole number and column 1 is par.
    * Columns 2..5 hold strokes and columns 6..9 hold points for the four seats, with seats past
    * the human players filled by simulated results.
    */
   private static int[][] scores;
   /**
    * Any value above 0 makes the next paint draw the loading screen instead of the state's screen.
    * Values up to 100 also draw a progress bar of that percentage, and 128 fills the background
    * only. paint resets it to 0 after one frame.
    */
   private static int loadProgress;
   private int paintTime;
   /**
    * Set by the cheat key to end the hole. It stops updatePlay from reading strokes back from the
    * engine.
    */
   private boolean forceHoleEnd;
   private static int pickCenterX;
   private static int pickCenterY;
   private static int pickTextY;
   private static int pickNameY;
   private static int panelWidth;
   private static int panelHeight;
   private static int boxWidth;
   private static int boxHeight;
   private static int boxY;
   private static int finalBoxWidth;
   private static int finalBoxHeight;
   private static int panelIconX;
   private static int bubbleWidth;
   private static int bubbleHeight;
   private static int bubbleX;
   private static int bubbleY;
   private static int messageWidth;
   private static int messageHeight;
   private static int messageX;
   private static int messageY;
   private static int gridHeight;
   private static int columnWidth;
   private int rowsPerPage;
   private int pageCount;
   private static int gridArrowX;
   private static int gridArrowY;
   private String[][] roundText;
   private static int roundTextX;
   private static int roundIconX;
   private static int scoreBoxHeight;
   private static int scoreBoxWidth;
   private static int tallyHeight;
   private static int tallyArrowX;
   private static int tallyArrowY;
   private static int tallyColumnWidth;
   private int tallyIconPadding;
   private int tallyIconSize;
   private int tallyRowsPerPage;
   private static int titleIconX;
   private static int titleIconY;
   private int titleIcon;
   private boolean titleTie = false;
   /**
    * X offset of each title letter from the first letter, accumulated from character widths plus
    * 2.
    */
   private int[] letterOffsets;
   private Image[] letterImages;
   /**
    * Refreshed by update once more than 400 time units pass, and by paint after a loading frame.
    * computeScores uses it to seed the simulated results.
    */
   private int tickMark;
   /**
    * -1 when no splash is running; otherwise the splash screen (0, 1 or 2) being shown.
    */
   private int splashStage = -1;
   private int splashDeadline = -1;
   private boolean splashSkip;
   private Image splashImage1;
   private Image splashImage2;
   private Image splashImage3;
   /**
    * 0 means nothing pending, 1 returns to the menu without saving, and 2 saves (except while
    * picking balls) and then shows the menu. handleExit consumes it and resets it to 0.
    */
   private int pendingExit = 0;
   private Command exitCommand;
   private Command okCommand;
   private Image exitIcon;
   private boolean soundEnabled = true;
   private static int gameMode;
   private static int course;
   private int leaderIndex;
   private int leaderScore;
   private boolean resultDone = false;
   private boolean resultShown = false;
   private int resumeState;
   private boolean pickConfirmed = false;
   private int pickSelection = 0;
   private String pickName;
   private int pickPlayer = 0;
   private int pickMin;
   private int pickMax;
   private int[] pickTaken;
   /**
    * Colour of the rings drawn around icon boxes. It is switched while a ball pick is being
    * confirmed and for the title screen.
    */
   private int frameColor = 26175;
   /**
    * Page shown in the score grid and the tally. While picking a ball, paint reuses it as the
    * index of the prompt line being shown.
    */
   private static int page;
   private int pickLines;
   private String[][] pickPrompt;
   private int messageIcon;
   /**
    * Set by drawTally while any visible seat is still counting up its points. updateTally reads it
    * to decide whether a key press finishes the count or turns the page.
    */
   private static boolean tallyCounting;
   /**
    * In-memory copies of the two saved records, read once by loadSaves. start deletes the records
    * from storage, so these copies are what restoreGame uses.
    */
   byte[] savedGame;
   byte[] savedEngine;
   String saveName = "saveData";
   String engineSaveName = "saveData3d";

   public Minigolf3D() {
      // The sine table and all screen positions are computed here. initLayout is not called
      // anywhere else, so the layout fields keep the screen size seen at construction.
      buildSineTable();
      this.initLayout();
   }

   /**
    * Restarts the music looping (-1), with one track for even hole numbers and the other for odd
    * numbers and hole 0.
    */
   private void updateSound() {
      sound.stop();
      int track;
      if(hole != 0 && hole % 2 == 0) {
         track = -2147483551;
      } else {
         track = -2147483552;
      }

      sound.play(track, -1);
   }

   /**
    * Returns the value as decimal text whatever the table and row.
    */
   public final String formatValue(int table, int row, int value) {
      return "" + value;
   }

   /**
    * Drops the image cache and the title letters. Any later getImage call reloads its slot from
    * resources, so this is called around state changes to keep memory low.
    */
   final void releaseAssets() {
      images = null;
      this.letterImages = null;
      Resources.releaseCache();
   }

   private void initLayout() {
      pickCenterX = screenWidth / 2;
      pickCenterY = screenHeight / 2;
      // The prompt sits 41 pixels above the pick centre (25 for half the icon box and a 16-pixel
      // gap), and the ball name is mirrored the same distance below.
      pickTextY = pickCenterY - 25 - 16;
      pickNameY = pickCenterY + 25 + 16;
      panelWidth = screenWidth - 40;
      panelHeight = screenHeight - 40;
      boxWidth = panelWidth - 1;
      // The message box fills the panel below a 50-pixel icon area and a 10-pixel gap, and boxY
      // aligns its bottom with the panel's bottom edge.
      boxHeight = panelHeight - 50 - 10;
      boxY = 20 + panelHeight - boxHeight - 1;
      finalBoxWidth = screenWidth - 30;
      finalBoxHeight = screenHeight - 10;
      panelIconX = screenWidth / 2;
      bubbleWidth = finalBoxWidth - 10;
      // The speech bubble gets the final box height minus the icon area, the gaps and the 16-pixel
      // tail drawn above it. bubbleY places its bottom 5 pixels inside the final box.
      bubbleHeight = finalBoxHeight - 50 - 10 - 5 - 16;
      bubbleX = 20;
      bubbleY = 5 + finalBoxHeight - 5 - bubbleHeight;
      messageWidth = bubbleWidth;
      messageHeight = bubbleHeight;
      messageX = bubbleX;
      messageY = bubbleY;
      // Height left for score rows after the 36-pixel header, two 6-pixel gaps and two 12-pixel
      // arrows. Rows start at y 54, which is 36 + 6 + 12.
      gridHeight = screenHeight - 36 - 6 - 6 - 12 - 12;
      // Six equal columns: hole, par and four seats.
      columnWidth = screenWidth / 6;
      gridArrowX = screenWidth / 2;
      gridArrowY = 54 + gridHeight + 6;
      roundTextX = screenWidth / 2;
      roundIconX = screenWidth / 2;
      scoreBoxHeight = screenHeight - RESULT_BOX_Y - 4;
      scoreBoxWidth = screenWidth;
      // Same split as the grid, but below a header one text line plus two margins tall.
      tallyHeight = screenHeight - FONT.getHeight() - MARGIN * 2 - 6 - 6 - 12 - 12;
      tallyArrowX = screenWidth / 2;
      tallyArrowY = TALLY_TOP_Y + 12 + 6 + tallyHeight + 6;
      tallyColumnWidth = screenWidth / 3;
      titleIconX = screenWidth / 2;
      titleIconY = screenHeight * 3 / 4;
   }

   /**
    * Pre-renders each character of the text into its own image so drawTitle can move letters
    * separately. It also resets the result flags so updateResult starts fresh.
    */
   private void setTitle(String text, int type) {
      this.resultDone = false;
      this.resultShown = false;
      this.frameColor = 8060872;
      this.titleIcon = type;
      char[] chars = text.toCharArray();
      this.letterImages = new Image[chars.length];

      for(int i = 0; i < chars.length; ++i) {
         String letter = new Character(chars[i]).toString();
         // Each letter image is 2 pixels wider than its glyph to fit the three extra copies drawn
         // at offsets 1 to 3.
         this.letterImages[i] = Image.createImage(FONT.charWidth(chars[i]) + 2, FONT.getHeight());
         Graphics g = this.letterImages[i].getGraphics();
         g.setColor(52350);
         g.fillRect(0, 0, this.letterImages[i].getWidth(), this.letterImages[i].getHeight());
         // Four copies of the glyph are stacked from offset 3 down to 0 in different colours; the
         // one drawn last, at 0, stays on top.
         g.setColor(16532505);
         g.drawString(letter, 3, 3, Graphics.TOP | Graphics.LEFT);
         g.setColor(16543769);
         g.drawString(letter, 2, 2, Graphics.TOP | Graphics.LEFT);
         g.setColor(16563973);
         g.drawString(letter, 1, 1, Graphics.TOP | Graphics.LEFT);
         g.setColor(14875653);
         g.drawString(letter, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      buildSineTable();
      this.letterOffsets = new int[chars.length];

      // Offsets accumulate: letter i starts after the widths of letters 0..i-1, plus 2 pixels
      // each.
      for(int i = 1; i < chars.length; ++i) {
         this.letterOffsets[i] = this.letterOffsets[i - 1] + FONT.charWidth(chars[i - 1]) + 2;
      }

      stateStartTime = currentTime;
   }

   /**
    * The word slides back and forth horizontally while each letter bobs on the sine table, with
    * the winner's icon below unless the game ended in a tie.
    */
   private void drawTitle(Graphics g) {
      int elapsed = currentTime - stateStartTime;
      this.drawBackground(g);
      int phase;
      // Triangle wave: elapsed/16 wraps at 2048 and folds back above 1023, so phase rises 0..1023
      // and falls again.
      if((phase = elapsed >> 4 & 2047) > 1023) {
         phase = 2048 - phase;
      }

      // Phase 512 centres the start of the last letter. Example: screen 176 and last offset 300
      // give startX -62 at phase 512, -186 at phase 0 and about 62 at phase 1023.
      int startX = ((phase - 512) * (this.letterOffsets[this.letterOffsets.length - 1] - screenWidth) >> 9)
            + (screenWidth - this.letterOffsets[this.letterOffsets.length - 1] >> 1);

      for(int i = 0; i < this.letterImages.length && this.letterImages[i] != null; ++i) {
         int x = startX + this.letterOffsets[i];
         // Each letter reads the table 50 steps after the one before, and the swing is up to one
         // font height above or below a quarter of the screen width.
         int y = screenWidth / 4 + (sineTable[(elapsed >> 1) + i * 50 & 1023] * FONT.getHeight() >> 10);
         g.drawImage(this.letterImages[i], x, y, 0);
      }

      if(!this.titleTie) {
         this.drawIconBox(g, titleIconX, titleIconY, this.titleIcon, 2);
      }

   }

   /**
    * Settings slot 6 is set to 1 when no saved game record was loaded and to 0 when one was. The
    * engine and frame timer are then created at the full screen size.
    */
   protected final void init() {
      this.loadSaves();
      if(this.savedGame == null) {
         Settings.set(6, 1);
      } else {
         Settings.set(6, 0);
      }

      EngineHooks hooks = new EngineHooks();
      GameContext.setLoader(hooks);
      GameContext.setImage2DLoader(new Image2DLoader());
      GameContext.setImageOpener(new ImageOpener());
      GameContext.setTileScale(6.0F);
      int width = screenWidth;
      int height = screenHeight;
      // engine is static and is created only here, so clearInput and every engine call assume init
      // has run first.
      engine = new Engine(new CanvasKeyMapper(canvas), new J2meImage(width, height), 1, width, height, true);
      this.timer = new FrameTimer(60);
   }

   protected final void resetTextBox() {
      TextBox.scroll(0);
   }

   /**
    * Being hidden mid-game queues a save-and-menu exit. On the final title screen nothing is
    * queued, so a finished game is not saved.
    */
   protected final void onHide() {
      if(state != 16) {
         this.pendingExit = 2;
      }

      sound.stop();
   }

   /**
    * Either field becomes null when its store is absent or unreadable (see loadRecord).
    */
   protected final void loadSaves() {
      this.savedGame = loadRecord(this.saveName);
      this.savedEngine = loadRecord(this.engineSaveName);
   }

   /**
    * Writes a 300-byte record and then the engine snapshot. Nothing is written while cheats are
    * on.
    */
   protected final void saveGame() {
      this.releaseAssets();
      if(!this.cheatsEnabled) {
         // Byte layout: 0 course, 1 hole, 2 par, 3 strokes, 13 current player, 14 mode, 15 ball
         // count, 16 in-hole flag, 20 onward the balls, 30..229 the score table.
         byte[] data = new byte[300];
         data[0] = (byte)course;
         data[1] = (byte)hole;
         data[2] = (byte)par;
         // A shot still rolling is stored one stroke lower, so only strokes whose balls have
         // stopped or dropped are counted.
         if(engine.isBallAtRest()) {
            data[3] = (byte)strokes;
         } else if(engine.isInHole()) {
            data[3] = (byte)strokes;
         } else {
            data[3] = (byte)(strokes - 1);
         }

         data[13] = (byte)currentPlayer;
         data[14] = (byte)gameMode;
         data[15] = (byte)playerBalls.length;
         if(engine.isInHole()) {
            data[16] = 1;
         } else {
            data[16] = 0;
         }

         for(int i = 0; i < playerBalls.length; ++i) {
            data[i + 20] = playerBalls[i];
         }

         // Each score cell takes two bytes, low byte first, at 30 + 2 × (row × 10 + column); only
         // the low 16 bits of a score are kept.
         for(int row = 0; row < 10; ++row) {
            for(int i = 0; i < 10; ++i) {
               data[30 + (i + row * 10) * 2] = (byte)scores[row][i];
               data[31 + (i + row * 10) * 2] = (byte)(scores[row][i] >> 8);
            }
         }

         saveRecord(this.saveName, data);
         saveRecord(this.engineSaveName, engine.saveState());
      }
   }

   /**
    * Returns the first record of the named store, or null when the store is missing or any step
    * throws. The store is closed even when reading fails.
    */
   public static final byte[] loadRecord(String name) {
      byte[] data = null;

      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         try {
            // A store recreated by saveRecord holds a single record, which RMS numbers 1.
            data = store.getRecord(1);
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception ignored) {
         ;
      }

      return data;
   }

   /**
    * Replaces the store's contents with one record; passing null just deletes the store. Errors
    * are ignored, so a failed write leaves no store at all.
    */
   public static final void saveRecord(String name, byte[] save) {
      try {
         // Deleting first means the new record is always the only one, with id 1.
         RecordStore.deleteRecordStore(name);
      } catch (Exception ignored) {
         ;
      }

      if(save != null) {
         try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
               store.addRecord(save, 0, save.length);
            } finally {
               store.closeRecordStore();
            }
         } catch (Exception ignored) {
            ;
         }
      }

   }

   protected final void loadSplashImages() {
      this.splashImage1 = Resources.loadImage(19);
      this.splashImage2 = Resources.loadImage(20);
      this.splashImage3 = Resources.loadImage(22);
   }

   protected final void freeSplashImages() {
      this.splashImage1 = null;
      this.splashImage2 = null;
      this.splashImage3 = null;
   }

   /**
    * Advances three splash screens: 2000, then 2000, then 5000 time units, each cut short by any
    * key press. Returns false once the last one ends.
    */
   protected final boolean updateSplash(int delta, int time) {
      boolean running = true;
      // The first call arms the first deadline from the caller's clock.
      if(this.splashStage == -1) {
         this.splashDeadline = time + 2000;
         this.splashStage = 0;
      }

      // The skip flag is cleared on each advance, so one key press skips only one screen.
      if(this.splashStage == 0 && (this.splashDeadline < time || this.splashSkip)) {
         this.splashDeadline = time + 2000;
         this.splashStage = 1;
         this.splashSkip = false;
      }

      if(this.splashStage == 1 && (this.splashDeadline < time || this.splashSkip)) {
         this.splashDeadline = time + 5000;
         this.splashStage = 2;
         this.splashSkip = false;
         // Settings slot 3 at 0 is the same check that enables sound in updateSoundSetting, so the
         // jingle starts with the third screen.
         if(Settings.get(3) == 0) {
            sound.play(-2147483554, -1);
         }
      }

      if(this.splashStage == 2 && (this.splashDeadline < time || this.splashSkip)) {
         this.splashStage = -1;
         running = false;
         this.splashSkip = false;
      }

      return running;
   }

   /**
    * Draws the image for the current splash stage. The first two are centred on a filled screen,
    * and the third is left-aligned and vertically centred on black.
    */
   protected final void paintSplash(Graphics g) {
      if(this.splashStage == 0) {
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if(this.splashImage1 != null) {
            g.drawImage(this.splashImage1, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
         }
      } else if(this.splashStage == 1) {
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if(this.splashImage2 != null) {
            g.drawImage(this.splashImage2, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
         }
      } else if(this.splashStage == 2) {
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if(this.splashImage3 != null) {
            g.drawImage(this.splashImage3, 0, screenHeight - this.splashImage3.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Loads the current hole into the engine. It resumes from the saved bytes and engine snapshot
    * when present, otherwise it starts the hole fresh, then picks the next screen.
    */
   final void restoreGame() {
      this.releaseAssets();
      byte[] saved = this.savedGame;
      if(saved != null) {
         course = saved[0];
         hole = saved[1];
         par = saved[2];
         currentPlayer = saved[13];
         gameMode = saved[14];
      }

      unlimitedStrokes = false;
      loadProgress = 30;
      this.repaintNow();
      // Course and hole are 1-based in game state but 0-based for the engine.
      engine.loadCourse(course - 1, hole - 1);
      loadProgress = 100;
      this.repaintNow();
      // Without a snapshot the hole starts anew with the current seat's ball, passed as ball + 1.
      if(this.savedEngine == null) {
         engine.startHole(playerBalls[currentPlayer] + 1);
      } else {
         if(saved != null) {
            strokes = saved[3];
            currentPlayer = saved[13];
            gameMode = saved[14];
            playerBalls = new byte[saved[15]];

            for(int i = 0; i < saved[15]; ++i) {
               playerBalls[i] = saved[i + 20];
            }

            scores = new int[10][10];

            for(int row = 0; row < 10; ++row) {
               for(int i = 0; i < 10; ++i) {
                  // Masking each byte with 255 prevents sign extension. For example, bytes 0xF4
                  // and 0x01 rebuild 244 + 256 = 500.
                  scores[row][i] = saved[30 + (i + row * 10) * 2] & 255 | (saved[31 + (i + row * 10) * 2] & 255) << 8;
               }
            }
         }

         engine.restoreState(this.savedEngine);
         // The snapshot alone does not mark a holed ball, so the in-hole flag from byte 16 is
         // reapplied after it.
         if(saved[16] == 1) {
            engine.setInHole();
         }
      }

      // Both copies are cleared so the next hole (state 10 again) starts fresh instead of
      // reloading the same save.
      this.savedEngine = null;
      this.savedGame = null;
      loadProgress = 0;
      this.clearInput();
      this.tickMark = 0;
      canvas.showCommand(this.exitCommand, this.exitIcon);
      // A resumed save goes straight back to play. Otherwise several players first see whose turn
      // it is, and a single player sees the hole's intro text.
      if(saved != null) {
         this.savedGame = null;
         stateStartTime = 0;
         state = 3;
      } else if(playerBalls.length > 1) {
         this.showMessage(0, Resources.format(75, new String[]{"" + (currentPlayer + 1)}));
         state = 11;
      } else {
         // Nine text ids per course, from 66 for course 1 hole 1; course 2 hole 1 gives 75.
         this.showMessage(2, Resources.getText(66 + course * 9 + hole - 10));
         state = 9;
      }

      this.releaseAssets();
      // 128 makes the next paint draw one plain loading frame with no bar.
      loadProgress = 128;
      this.updateSound();
   }

   /**
    * Feeds the input flags to the open text box. Up scrolls back, and down or fire scroll forward;
    * at the end of the text, down or fire closes the box and returns true, which callers treat as
    * "message dismissed".
    */
   final boolean consumeAction() {
      if(this.up) {
         TextBox.scroll(-1);
         this.clearInput();
      }

      if(this.down) {
         if(TextBox.atEnd()) {
            TextBox.close();
            this.clearInput();
            return true;
         }

         TextBox.scroll(1);
         this.clearInput();
      }

      if(this.fire) {
         if(TextBox.atEnd()) {
            TextBox.close();
            this.clearInput();
            return true;
         }

         TextBox.scroll(1);
         this.clearInput();
      }

      return false;
   }

   /**
    * Runs one tick of the current state. States with no entry here only repaint, and several cases
    * use break instead of return, which has the same effect.
    */
   public final void update(int delta, int time) {
      currentTime = time;
      if(time - this.tickMark > 400) {
         this.tickMark = time;
      }

      switch(state) {
      case 3:
         this.updatePlay(time);
         return;
      case 5:
         // Leaving the hole-end message opens the score grid with an OK command and stops the
         // music.
         if(this.consumeAction()) {
            canvas.hideCommand(this.exitCommand);
            state = 6;
            this.releaseAssets();
            this.clearInput();
            canvas.showCommand(this.okCommand, null);
            sound.stop();
            return;
         }
         break;
      case 6:
         this.updateMode(time);
         return;
      case 7:
         this.updateHolePick(time);
         return;
      case 9:
         if(this.consumeAction()) {
            this.tickMark = 0;
            state = 3;
            stateStartTime = 0;
            this.releaseAssets();
            this.clearInput();
            return;
         }
         break;
      // Loading runs every tick while in state 10, but restoreGame always sets a new state, so it
      // runs once per hole.
      case 10:
         this.forceHoleEnd = false;
         strokes = 0;
         this.restoreGame();
         this.clearInput();
         break;
      case 11:
         if(this.consumeAction()) {
            this.tickMark = time;
            stateStartTime = 0;
            this.showMessage(2, Resources.getText(66 + course * 9 + hole - 10));
            state = 9;
            this.releaseAssets();
            this.clearInput();
            return;
         }
         break;
      case 12:
         this.startGame(time);
         return;
      case 13:
         this.showMessage(2, Resources.getText(83));
         state = 9;
         this.releaseAssets();
         return;
      case 14:
         // After the round result, each human seat in turn plays the same hole. After the last
         // seat, the tally is laid out and shown.
         if(this.consumeAction()) {
            if(currentPlayer + 1 < playerBalls.length) {
               ++currentPlayer;
               state = 10;
               this.releaseAssets();
               this.clearInput();
               return;
            }

            currentPlayer = 0;
            this.layoutPages();
            this.prepareRound();
            state = 15;
            this.releaseAssets();
            this.clearInput();
            return;
         }
         break;
      case 15:
         this.updateTally(time);
         return;
      case 16:
         this.updateResult(time);
         return;
      case 17:
         // Returns to whatever screen was recorded in resumeState.
         state = this.resumeState;
         return;
      default:
         break;
      }

   }

   /**
    * Up and down page the tally. A key press while points are still counting finishes the count;
    * past the last page it moves to the next hole, or after hole 9 builds the final title.
    */
   private void updateTally(int time) {
      if(this.up) {
         if(page > 0) {
            --page;
         }

         this.clearInput();
      }

      if(this.down || this.fire) {
         if(tallyCounting) {
            // Moving the time base back 10000 adds 625 to the counted points (elapsed/16), which
            // is more than any hole can award, so every seat shows its final total.
            stateStartTime -= 10000;
            this.clearInput();
            return;
         }

         if(page + 1 < this.pageCount) {
            ++page;
            this.clearInput();
            return;
         }

         if(hole < 9) {
            ++hole;
            state = 10;
            this.releaseAssets();
            this.clearInput();
            return;
         }

         int best = 0;
         int second = 0;
         // A local, as drawTally on the paint thread rewrites the leaderIndex field from the seats
         // it shows.
         int leader = 0;

         // The leader is the first seat with the highest points total, since a later seat must
         // beat it strictly.
         for(int i = 0; i < 4; ++i) {
            if(scores[0][6 + i] > scores[0][6 + leader]) {
               leader = i;
            }

            if(scores[0][6 + i] >= best) {
               second = best;
               best = scores[0][6 + i];
            }
         }

         String bestText = "" + best;
         String title;
         // A seat scoring at least the running best pushes that best into second. For totals 200,
         // 300, 300, 100 both end at 300, so the title reports a tie, as it also does when all
         // totals are 0.
         if(second == best) {
            this.titleTie = true;
            title = Resources.format(87, new String[]{bestText});
         } else {
            this.titleTie = false;
            String name = Resources.getText(62 + this.ballAt(leader));
            title = Resources.format(81, new String[]{name, bestText});
         }

         this.releaseAssets();
         this.setTitle(title, this.ballAt(leader));
         state = 16;
         this.clearInput();
      }
   }

   /**
    * Pages the score grid. Past the last page, the multi-seat mode goes to the round result and
    * the other mode ends the game and returns to the menu. commandAction repeats this step for the
    * OK command.
    */
   private void updateMode(int time) {
      if(this.up) {
         if(page > 0) {
            --page;
         }

         this.clearInput();
      }

      if(this.down || this.fire) {
         if(page + 1 < this.pageCount) {
            ++page;
            this.clearInput();
            return;
         }

         canvas.hideCommand(this.okCommand);
         switch(gameMode) {
         case 1:
            this.speakResult();
            this.prepareRound();
            state = 14;
            this.releaseAssets();
            this.clearInput();
            return;
         case 2:
            Settings.set(6, 1);
            state = 18;
            this.pendingExit = 1;
            this.releaseAssets();
            this.clearInput();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Chooses a ball for each human seat in turn, skipping balls already taken. After a confirm the
    * white frame shows for 300 time units before the next seat or the hole load.
    */
   private void updateHolePick(int time) {
      if(this.pickConfirmed) {
         // The pause is timed from the confirm, which set stateStartTime.
         if(time - stateStartTime > 300) {
            this.pickConfirmed = false;
            this.frameColor = 26175;
            if(this.pickPlayer < playerBalls.length) {
               this.pickMin = 0;
               this.pickMax = 0;
               boolean found = false;

               // The range for the next seat becomes the lowest and highest untaken balls, so left
               // and right never step past a free ball.
               for(int i = 0; i < 4; ++i) {
                  if(this.pickTaken[i] == 0) {
                     this.pickMax = i;
                     if(!found) {
                        this.pickMin = i;
                        found = true;
                     }
                  }
               }

               this.pickSelection = this.pickMin;
               this.pickPrompt = TextBox.wrap(Resources.format(61, new String[]{"" + (this.pickPlayer + 1)}), this.pickLines,
                     screenWidth, FONT);
               page = 0;
               stateStartTime = time;
            } else {
               canvas.hideCommand(this.okCommand);
               this.clearInput();
               state = 10;
               this.releaseAssets();
            }
         }

         this.clearInput();
      }

      if(!this.pickConfirmed) {
         if(this.left) {
            if(this.pickSelection > this.pickMin) {
               // Steps past taken balls. pickMin and pickMax are free, so the loop stops inside
               // the range.
               while(this.pickTaken[--this.pickSelection] != 0) {
               }

               this.pickName = null;
            }

            this.clearInput();
         }

         if(this.right) {
            if(this.pickSelection < this.pickMax) {
               while(this.pickTaken[++this.pickSelection] != 0) {
               }

               this.pickName = null;
            }

            this.clearInput();
         }

         // Confirming marks the ball taken and advances to the next seat. The pick is only
         // finished once the pause above has passed.
         if(this.fire) {
            playerBalls[this.pickPlayer] = (byte)this.pickSelection;
            this.pickTaken[this.pickSelection] = 1;
            ++this.pickPlayer;
            this.frameColor = 16777215;
            this.pickConfirmed = true;
            stateStartTime = time;
            this.pickName = null;
            this.clearInput();
         }

      }
   }

   /**
    * Begins a new game in the mode from settings. The multi-seat mode preloads the icons behind a
    * progress bar and opens ball picking; the other mode gives the single seat a random ball and
    * loads the hole.
    */
   private void startGame(int time) {
      canvas.hideCommand(this.exitCommand);
      images = null;
      this.savedGame = null;
      switch(gameMode) {
      case 1:
         hole = 1;
         playerBalls = new byte[Settings.get(12)];
         currentPlayer = 0;
         getImage(8);
         loadProgress = 20;
         this.repaintNow();
         getImage(9);
         loadProgress = 60;
         this.repaintNow();
         getImage(10);
         getImage(11);
         loadProgress = 80;
         this.repaintNow();
         getImage(8);
         loadProgress = 100;
         this.repaintNow();
         this.pickSelection = 0;
         this.pickMin = 0;
         this.pickMax = 3;
         this.pickPlayer = 0;
         this.pickConfirmed = false;
         this.pickTaken = new int[4];
         // Two prompt lines are used only when more than one font height fits above the prompt
         // position, after a 16-pixel gap.
         if((pickTextY - 16) / FONT.getHeight() > 1) {
            this.pickLines = 2;
         } else {
            this.pickLines = 1;
         }

         this.pickPrompt = TextBox.wrap(Resources.format(61, new String[]{"" + (this.pickPlayer + 1)}), this.pickLines,
               screenWidth, FONT);
         page = 0;
         stateStartTime = currentTime;
         state = 7;
         canvas.showCommand(this.okCommand, null);
         break;
      case 2:
         playerBalls = new byte[1];
         // One generator step, with bits 10 and 11 choosing a ball from 0 to 3.
         playerBalls[0] = (byte)((randomSeed = -1644122275 * randomSeed - 1644122275) >> 10 & 3);
         currentPlayer = 0;
         state = 10;
         break;
      default:
         break;
      }

      // A fresh table means totals start at 0 for every seat.
      scores = new int[10][10];
      this.releaseAssets();
      this.clearInput();
   }

   /**
    * The first fire on the final title submits the best human points to the high-score table,
    * unless cheats are on. A rank under 6 is announced in a text box, and dismissing that text
    * finishes the game.
    */
   private void updateResult(int time) {
      if(this.fire || this.up || this.down) {
         if(this.fire) {
            // Once the rank box is open, fire scrolls it, and closing it marks the game done.
            if(this.resultShown && this.consumeAction()) {
               this.resultDone = true;
            }

            if(!this.resultDone && !this.resultShown && this.fire) {
               String text = "";
               int show = 0;
               if(!this.cheatsEnabled) {
                  int best = 0;

                  // Only human seats, up to playerBalls.length, count towards the high score.
                  for(int i = 0; i < playerBalls.length; ++i) {
                     if(scores[0][6 + i] > best) {
                        best = scores[0][6 + i];
                     }
                  }

                  int rank;
                  // The third format argument is still the empty initial text.
                  if((rank = highScores.addScore(0, new int[]{best}, null)) < 6) {
                     show = 1;
                     text = Resources.format(86, new String[]{"" + best, "" + rank, text});
                  }

                  if(show != 0) {
                     TextBox.open(15, 5, finalBoxWidth, finalBoxHeight, 255, 1, null);
                     TextBox.setText(text);
                     this.resultShown = true;
                  } else {
                     this.resultDone = true;
                  }
               } else {
                  this.resultDone = true;
               }
            }
         }

         this.clearInput();
         // A finished game deletes both save records and queues a return to the menu.
         if(this.resultDone) {
            this.pendingExit = 1;
            state = 18;
            saveRecord(this.engineSaveName, null);
            saveRecord(this.saveName, null);
            Settings.set(6, 1);
            this.releaseAssets();
         }
      }
   }

   /**
    * Keeps the engine running until the hole ends, or until the multi-seat mode is past 10 strokes
    * with the ball at rest, or until a cheat forces the end. It then scores the hole and shows a
    * message chosen from strokes against par.
    */
   private void updatePlay(int time) {
      par = engine.getPar();
      if(!this.forceHoleEnd) {
         strokes = engine.getStrokes();
      }

      // The strokes check waits for the ball to stop, so the stroke that passed 10 finishes
      // rolling first.
      if(!engine.isHoleOver() && (gameMode != 1 || strokes <= 10 || !engine.isBallAtRest()) && !this.forceHoleEnd) {
         engine.update(this.timer.elapsed(), time);
         return;
      }

      this.computeScores();
      state = 6;
      if(Settings.get(3) == 0) {
         sound.stop();
         if(strokes <= par) {
            sound.playEffect(-2147483550, 1);
         } else {
            sound.playEffect(-2147483549, 1);
         }
      }

      int textOffset = 0;
      String text = null;
      // Balls 1 and 2 use a second set of messages, seven text ids further on.
      if(playerBalls[currentPlayer] == 1 || playerBalls[currentPlayer] == 2) {
         textOffset = 7;
      }

      int diff;
      // Clamping to -3..3 folds all far results into the end messages. For example, 7 strokes on
      // par 3 gives 4, clamped to 3, which is text 53.
      int clamped = diff = strokes - par;
      if(diff < -3) {
         clamped = -3;
      } else if(diff > 3) {
         clamped = 3;
      }

      int textId;
      // A hole in one takes priority even when it is also under par.
      if(strokes == 1) {
         textId = 47;
      } else if(clamped != -3 && clamped != -2) {
         if(clamped == -1) {
            textId = 49;
         } else if(clamped == 0) {
            textId = 50;
         } else if(clamped == 1) {
            textId = 51;
         } else if(clamped == 2) {
            textId = 52;
         } else {
            textId = 53;
         }
      } else {
         textId = 48;
         text = Resources.format(48 + textOffset, new String[]{"" + -diff});
      }

      // Going past 10 strokes replaces any chosen message unless the cheat lifted the limit.
      if(!unlimitedStrokes && strokes > 10) {
         text = Resources.format(80, new String[]{"11"});
      }

      if(text == null) {
         text = Resources.getText(textId + textOffset);
      }

      this.showMessage(2, text);
      state = 5;
   }

   /**
    * Records the current seat's strokes and points for the hole into scores and updates the
    * totals. After the last human seat it fills the remaining seats with simulated results, and it
    * also sets the grid's page count and starting page.
    */
   final void computeScores() {
      int player = currentPlayer;
      // Each row is one font line high, and at most all 10 rows fit on one page.
      this.rowsPerPage = gridHeight / FONT.getHeight();
      if(this.rowsPerPage > 10) {
         this.rowsPerPage = 10;
      }

      this.pageCount = 10 / this.rowsPerPage;
      if(10 % this.rowsPerPage != 0) {
         ++this.pageCount;
      }

      // Shows the page holding the hole's row: hole 4 with 4 rows per page gives page 1, corrected
      // to 0 because holes 1..4 sit on page 0.
      page = hole / this.rowsPerPage;
      if(hole % this.rowsPerPage == 0 && page > 0) {
         --page;
      }

      int[] row = scores[hole];
      int[] totals = scores[0];
      // The seed comes from the clock at a coarse step, so simulated scores vary between games.
      int seed = -1644122275 * (this.tickMark >> 10) - 1644122275;

      for(int i = 1; i < scores.length; ++i) {
         scores[i][0] = i;
      }

      row[1] = par;
      row[2 + player] = strokes;
      // Par is added to the totals only for the first seat so it counts once per hole.
      totals[2 + player] += strokes;
      if(currentPlayer == 0) {
         totals[1] += par;
      }

      int strokeSum = 0;
      int parSum = 0;
      // Here totals are rebuilt as sums of rows 1..9, so replaying a hole, which overwrites its
      // row, does not count it twice.
      if(gameMode == 2) {
         for(int i = 1; i <= 9; ++i) {
            strokeSum += scores[i][2 + player];
            parSum += scores[i][1];
         }

         totals[2 + player] = strokeSum;
         totals[1] = parSum;
      } else {
         short points = 0;
         // 11 or more strokes earn 0 points.
         if(strokes < 11) {
            int diff;
            if((diff = strokes - par) < -4) {
               diff = -4;
            } else if(diff + 4 >= POINTS.length) {
               diff = POINTS.length - 5;
            }

            points = POINTS[4 + diff];
         }

         row[6 + player] = points;
         totals[6 + player] += points;
         if(player == playerBalls.length - 1) {
            // fill in the remaining seats with simulated results
            for(int i = player + 1; i < 4; ++i) {
               seed = -1644122275 * seed - 1644122275 + strokes;
               // For par 3 the random part is 0..3 minus 1, giving 2..5 strokes. The points index
               // is then clamped to 0..10 like a human's.
               int simulated = par + ((seed >>> 10) % (par + 1) - (par >> 1));
               int index;
               if((index = 4 + simulated - par) > 10) {
                  index = 10;
               }

               if(index < 0) {
                  index = 0;
               }

               short simulatedPoints = POINTS[index];
               row[2 + i] = simulated;
               row[6 + i] = simulatedPoints;
               totals[2 + i] += simulated;
               totals[6 + i] += simulatedPoints;
            }
         }
      }

      this.clearInput();
   }

   /**
    * Settings slot 3 at 0 means sound on.
    */
   protected final void updateSoundSetting() {
      this.soundEnabled = Settings.get(3) == 0;
      sound.setEnabled(this.soundEnabled);
   }

   /**
    * Called when the game screen starts. When resuming (settings slot 7 is 1) it reopens the last
    * text box and reloads a saved hole if there is one; otherwise it starts a new game from the
    * settings. Both save stores are then deleted, with the data kept in memory.
    */
   public final void start() {
      this.clearInput();
      if(this.exitCommand == null) {
         this.exitIcon = Resources.loadImage(-2147483630);
         this.exitCommand = new Command("", Command.BACK, 1);
      }

      if(this.okCommand == null) {
         this.okCommand = new Command(Resources.getText(6), Command.OK, 1);
      }

      this.pendingExit = 0;
      this.tickMark = 0;
      // Reopening with the stored geometry and text restores a message that was on screen when the
      // game was left.
      if(Settings.get(7) == 1) {
         if(TextBox.wasOpen) {
            TextBox.open(TextBox.lastX, TextBox.lastY, TextBox.lastWidth, TextBox.lastHeight, TextBox.lastColor,
                  TextBox.lastFlag, TextBox.lastExtra);
            TextBox.setText(TextBox.lastText);
         }

         this.releaseAssets();
         if(this.savedGame != null) {
            state = 10;
         }
      } else {
         this.savedGame = null;
         this.savedEngine = null;
         this.cheatsEnabled = false;
         gameMode = Settings.get(9);
         course = Settings.get(10);
         hole = Settings.get(11);
         state = 12;
         this.releaseAssets();
         Settings.set(6, 0);
         saveRecord(this.engineSaveName, null);
      }

      canvas.showCommand(this.exitCommand, this.exitIcon);
      if(state == 7 || state == 16) {
         canvas.hideCommand(this.exitCommand);
         canvas.showCommand(this.okCommand, null);
      }

      // Storage is cleared after the in-memory copies were taken, so a later save writes fresh
      // records.
      Settings.set(6, 0);
      saveRecord(this.engineSaveName, null);
      saveRecord(this.saveName, null);
      this.updateSound();
   }

   /**
    * Acts on the exit queued by a key, command or hide, since those callbacks only set
    * pendingExit.
    */
   public final void handleExit() {
      switch(this.pendingExit) {
      case 1:
         sound.stop();
         this.releaseAssets();
         canvas.hideCommand(this.exitCommand);
         menu.show(1);
         this.updateSoundSetting();
         break;
      case 2:
         sound.stop();
         this.releaseAssets();
         canvas.hideCommand(this.exitCommand);
         if(state != 7) {
            this.saveGame();
         }

         menu.show(2);
         this.updateSoundSetting();
         break;
      default:
         break;
      }

      this.pendingExit = 0;
   }

   final void drawGame(Graphics g) {
      engine.paint(screenWidth, screenHeight, g);
   }

   /**
    * Draws the current state's screen, or a one-frame loading screen while loadProgress is set.
    * States without a case draw nothing, leaving the last frame in place.
    */
   public final void paint(Graphics g, boolean full) {
      int time = currentTime;
      this.paintTime = time;
      if(loadProgress > 0) {
         int barHeight = 10;
         // The bar is 10 pixels high, or an eighth of the screen height if that is smaller, and it
         // spans the middle six eighths of the width.
         if(10 > screenHeight >> 3) {
            barHeight = screenHeight >> 3;
         }

         int barY = screenHeight - barHeight >> 1;
         g.setColor(52350);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if(loadProgress <= 100) {
            int barX = screenWidth >> 3;
            int barWidth = screenWidth * 6 >> 3;
            g.setColor(15925094);
            g.drawRect(barX, barY, barWidth, barHeight);
            g.fillRect(barX, barY, barWidth * loadProgress / 100, barHeight);
         }

         // The loading screen lasts one paint. tickMark is restamped so update's 400-unit window
         // starts after the load.
         loadProgress = 0;
         this.tickMark = currentTime;
         return;
      }

      switch(state) {
      case 3:
         this.drawGame(g);
         this.drawHud(g);
         return;
      case 5:
         this.drawGame(g);
         this.drawPanel(g, 1, this.messageIcon);
         TextBox.scroll(0);
         TextBox.paint(g);
         return;
      case 6:
         this.drawGrid(g);
         return;
      case 7:
         this.drawBackground(g);
         this.drawIconBox(g, pickCenterX, pickCenterY, this.pickSelection, 2);
         if(!this.pickConfirmed) {
            // The arrows slide outward 0..9 pixels over each 1024 time units.
            int offset = (time & 1023) * 10 >> 10;
            if(this.pickSelection > this.pickMin) {
               g.setClip(pickCenterX - 25 - 11 - 11 - offset, pickCenterY - 10, 11, 20);
               g.drawImage(getImage(12), pickCenterX - 25 - 11 - 11 - offset, pickCenterY - 10, Graphics.TOP | Graphics.LEFT);
            }

            if(this.pickSelection < this.pickMax) {
               g.setClip(pickCenterX + 25 + 11 + offset, pickCenterY - 10, 11, 20);
               g.drawImage(getImage(12), pickCenterX + 25 + 11 - 11 + offset, pickCenterY - 10, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(2513222);
            // With several prompt lines, each is shown for 3000 time units in turn.
            page = (time - stateStartTime) % (3000 * this.pickPrompt.length) / 3000;
            int firstLineY = pickTextY - (FONT.getHeight() << 1);
            int secondLineY = pickTextY - FONT.getHeight();
            String line;
            if(this.pickLines > 1) {
               String firstLine = this.pickPrompt[page][0];
               if(this.pickPrompt[page].length > 1 && this.pickPrompt[page][1] != null) {
                  line = this.pickPrompt[page][1];
               } else {
                  line = "";
               }

               g.drawString(firstLine, pickCenterX, firstLineY, Graphics.TOP | Graphics.HCENTER);
            } else {
               line = this.pickPrompt[page][0];
            }

            g.drawString(line, pickCenterX, secondLineY, Graphics.TOP | Graphics.HCENTER);
            if(this.pickName == null) {
               this.pickName = Resources.format(62 + this.pickSelection, null);
            }

            g.drawString(this.pickName, pickCenterX, pickNameY, Graphics.TOP | Graphics.HCENTER);
            return;
         }
         break;
      case 9:
         this.drawGame(g);
         this.drawPanel(g, 2, this.messageIcon);
         TextBox.scroll(0);
         TextBox.paint(g);
         return;
      case 11:
         this.drawGame(g);
         this.drawPanel(g, 0, playerBalls[currentPlayer]);
         TextBox.scroll(0);
         TextBox.paint(g);
         return;
      case 14:
         this.drawRoundHeader(g, time);
         TextBox.scroll(0);
         TextBox.paint(g);
         return;
      case 15:
         this.drawTally(g, time);
         break;
      case 16:
         this.drawTitle(g);
         if(this.resultShown) {
            TextBox.scroll(0);
            TextBox.paint(g);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Kind 0 draws a framed panel with the icon near its top. Any other kind puts the icon near the
    * screen top, above a rounded speech bubble with a tail.
    */
   private void drawPanel(Graphics g, int kind, int icon) {
      int top;
      if(kind == 0) {
         top = 20;
         g.setColor(52350);
         g.fillRect(20, 20, panelWidth, panelHeight);
         g.setColor(0, 69, 42);
         g.drawRect(20, 20, panelWidth - 1, panelHeight - 1);
      } else {
         top = 5;
      }

      this.drawIconBox(g, panelIconX, top + 5 + 25, icon, 2);
      if(kind != 0) {
         g.setColor(16711422);
         g.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 10, 10);
         int tipX = bubbleX + bubbleWidth / 2 + 12;
         int tipY = bubbleY;

         // The tail is 16 lines, each shorter than the one below, stacked above the bubble's top
         // edge.
         for(int i = 0; i < 16; ++i) {
            g.drawLine(tipX, tipY - i, tipX + 8 - i / 2, tipY - i);
         }
      }

   }

   /**
    * Draws the 50-pixel icon, from image slot icon + 8, centred on x and y, with border rings one
    * pixel apart outside it.
    */
   private void drawIconBox(Graphics g, int x, int y, int icon, int border) {
      g.setClip(x - 25, y - 25, 50, 50);
      g.drawImage(getImage(icon + 8), x - 25, y - 25, Graphics.TOP | Graphics.LEFT);

      for(int i = 0; i < border; ++i) {
         g.setColor(this.frameColor);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawRect(x - 25 - 1 - i, y - 25 - 1 - i, 51 + (i << 1), 51 + (i << 1));
      }

   }

   /**
    * Draws the score table page. The current seat's column and the current hole's row are
    * highlighted, the totals row comes last under a white line, and seat icons head the columns.
    */
   private void drawGrid(Graphics g) {
      this.drawBackground(g);
      int currentRow = hole - 1;
      int rows = this.rowsPerPage;
      // The last page can hold fewer rows: with 4 rows per page, page 2 shows only rows 8 and 9.
      if(this.rowsPerPage * (page + 1) > 10) {
         rows = 10 - this.rowsPerPage * page;
      }

      int tableHeight = FONT.getHeight() * rows - 1;
      g.setColor(5950624);
      g.fillRect(columnWidth * 2 + columnWidth * currentPlayer, 54, columnWidth, tableHeight + 1);

      for(int r = 0; r < this.rowsPerPage; ++r) {
         int highlight = 0;
         int rowY = 54 + r * FONT.getHeight();
         if(r + this.rowsPerPage * page == currentRow) {
            g.setColor(5950624);
            g.fillRect(0, rowY, screenWidth, FONT.getHeight());
         }

         if(r + this.rowsPerPage * page == 9) {
            g.setColor(16777215);
            g.drawLine(0, rowY - 1, screenWidth, rowY - 1);
            highlight = 1;
         }

         for(int column = 0; column < 6; ++column) {
            if(r + this.rowsPerPage * page < 10) {
               int tableRow;
               // Screen row 9 shows table row 0, so totals come after hole 9.
               if((tableRow = r + this.rowsPerPage * page + 1) > 9) {
                  tableRow = 0;
               }

               int value;
               String text;
               // Zero cells print as "-", so unplayed holes and 0-point holes look the same.
               if((value = scores[tableRow][column]) == 0) {
                  text = "-";
               } else {
                  text = "" + value;
               }

               if(tableRow == 0 && column == 0) {
                  text = "=";
               }

               int textX = columnWidth / 2 + column * columnWidth;
               g.setColor(0);
               if(highlight != 0 || column == 0 || column == 1) {
                  g.setColor(16777215);
               }

               g.drawString(text, textX, rowY, Graphics.TOP | Graphics.HCENTER);
            }
         }
      }

      g.setColor(16777215);
      g.drawLine(columnWidth, 54, columnWidth, 54 + tableHeight);
      g.drawLine(columnWidth * 2, 54, columnWidth * 2, 54 + tableHeight);
      g.drawLine(0, 53, screenWidth, 53);
      Image arrows = getImage(13);
      // The arrow image is a strip: the 12-pixel clip window and the 0, -12 and -24 offsets pick
      // different frames for "more above", "more below" and the last page.
      if(page > 0) {
         g.setClip(gridArrowX - 6, 36, 12, 12);
         g.drawImage(arrows, gridArrowX - 6, 36, Graphics.TOP | Graphics.LEFT);
      }

      if(page + 1 < this.pageCount) {
         g.setClip(gridArrowX - 6, gridArrowY, 12, 12);
         g.drawImage(arrows, gridArrowX - 6, gridArrowY - 12, Graphics.TOP | Graphics.LEFT);
      } else {
         g.setClip(gridArrowX - 6, gridArrowY, 12, 12);
         g.drawImage(arrows, gridArrowX - 6, gridArrowY - 24, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      Image holeIcon = getImage(5);
      g.drawImage(holeIcon, columnWidth / 2 - (holeIcon.getWidth() >> 1), 18 - (holeIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      Image parIcon = getImage(7);
      g.drawImage(parIcon, columnWidth / 2 + columnWidth - (parIcon.getWidth() >> 1), 18 - (parIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      int size = getImage(2).getWidth();
      int players;
      // The single-seat mode has no simulated seats, so only one seat column is headed.
      if(gameMode == 2) {
         players = 1;
      } else {
         players = 4;
      }

      for(int i = 0; i < players; ++i) {
         Image ball = getImage(this.ballAt(i));
         int x = columnWidth / 2 + columnWidth * 2 + columnWidth * i - (size >> 1);
         int y = 18 - (size >> 1);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(0);
         g.fillRect(x - 2, y - 2, size + 4, size + 4);
         g.setColor(16777215);
         g.fillRect(x - 1, y - 1, size + 2, size + 2);
         g.setColor(0);
         g.fillRect(x, y, size, size);
         g.setClip(x, y, size, size);
         g.drawImage(ball, x + (size >> 1), y, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /**
    * Restarts the header timer and wraps text 85 into one-line pages for drawRoundHeader.
    */
   private void prepareRound() {
      stateStartTime = currentTime;
      this.roundText = TextBox.wrap(Resources.getText(85), 1, screenWidth, FONT);
   }

   /**
    * Opens the round result text under the header. Over 10 strokes shows the limit message;
    * otherwise under, at or over par shows with the margin and points. For example, 5 strokes on
    * par 3 gives text 77 with 2 and POINTS[6] = 80.
    */
   private void speakResult() {
      TextBox.open(0, RESULT_BOX_Y, scoreBoxWidth, scoreBoxHeight, 0, 1, null);
      int diff;
      int clamped = diff = strokes - par;
      if(diff < -4) {
         clamped = -4;
      } else if(diff > 6) {
         clamped = 6;
      }

      if(!unlimitedStrokes && strokes > 10) {
         TextBox.setText(Resources.getText(79));
         return;
      }

      if(diff < 0) {
         TextBox.setText(Resources.format(76, new String[]{"" + -diff, "" + POINTS[4 + clamped]}));
         return;
      }

      if(diff == 0) {
         TextBox.setText(Resources.format(78, new String[]{"" + POINTS[4 + clamped]}));
         return;
      }

      if(diff > 0) {
         TextBox.setText(Resources.format(77, new String[]{"" + diff, "" + POINTS[4 + clamped]}));
      }

   }

   /**
    * Fits the four seats into pages for the tally. Example: a tally height of 120 and 16-pixel
    * icons give padding (30 - 16) / 2 = 7, 30-pixel rows, 4 rows per page and 1 page.
    */
   private void layoutPages() {
      this.tallyIconSize = getImage(2).getWidth();
      this.tallyIconPadding = (tallyHeight / 4 - this.tallyIconSize) / 2;
      if(this.tallyIconPadding < 2) {
         this.tallyIconPadding = 2;
      }

      this.tallyRowsPerPage = tallyHeight / (this.tallyIconSize + this.tallyIconPadding * 2);
      this.pageCount = 4 / this.tallyRowsPerPage;
      if(4 % this.tallyRowsPerPage != 0) {
         ++this.pageCount;
      }

      page = 0;
      stateStartTime = currentTime;
   }

   /**
    * Counts each visible seat's points for this hole from 0 up at one point per 16 time units.
    * Each seat shows the points still to add and a running total, and the leader fields are
    * refreshed from the seats on the page.
    */
   private void drawTally(Graphics g, int time) {
      this.leaderIndex = 0;
      this.leaderScore = 0;
      this.drawRoundHeader(g, time);
      Image arrows = getImage(13);
      if(page > 0) {
         g.setClip(tallyArrowX - 6, TALLY_TOP_Y, 12, 12);
         g.drawImage(arrows, tallyArrowX - 6, TALLY_TOP_Y, Graphics.TOP | Graphics.LEFT);
      }

      if(page + 1 < this.pageCount) {
         g.setClip(tallyArrowX - 6, tallyArrowY, 12, 12);
         g.drawImage(arrows, tallyArrowX - 6, tallyArrowY - 12, Graphics.TOP | Graphics.LEFT);
      } else {
         g.setClip(tallyArrowX - 6, tallyArrowY, 12, 12);
         g.drawImage(arrows, tallyArrowX - 6, tallyArrowY - 24, Graphics.TOP | Graphics.LEFT);
      }

      // Unsigned shift keeps the count non-negative after updateTally moves the time base.
      int counted = currentTime - stateStartTime >>> 4;
      tallyCounting = false;

      for(int r = 0; r < this.tallyRowsPerPage; ++r) {
         if(r + page * this.tallyRowsPerPage < 4) {
            int player = r + page * this.tallyRowsPerPage;
            Image ball = getImage(this.ballAt(player));
            int x = tallyColumnWidth / 2 - (this.tallyIconSize >> 1);
            int y = TALLY_LIST_Y + r * (this.tallyIconSize + this.tallyIconPadding * 2);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(x - 2, y - 2, this.tallyIconSize + 4, this.tallyIconSize + 4);
            g.setColor(16777215);
            g.fillRect(x - 1, y - 1, this.tallyIconSize + 2, this.tallyIconSize + 2);
            g.setColor(0);
            g.fillRect(x, y, this.tallyIconSize, this.tallyIconSize);
            g.setClip(x, y, this.tallyIconSize, this.tallyIconSize);
            g.drawImage(ball, x + (this.tallyIconSize >> 1), y, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            int textX = x + tallyColumnWidth;
            int holePoints = scores[hole][6 + player];
            int previous = scores[0][6 + player] - holePoints;
            int remaining;
            int total;
            // While counting, the total is the previous total plus the points counted so far;
            // afterwards it includes the hole's full points.
            if(counted < holePoints) {
               remaining = holePoints - counted;
               total = previous + counted;
               tallyCounting = true;
            } else {
               total = previous + holePoints;
               remaining = 0;
            }

            if(total + remaining > this.leaderScore) {
               this.leaderIndex = player;
               this.leaderScore = total + remaining;
            }

            g.drawString("+ " + remaining, textX, y, Graphics.TOP | Graphics.HCENTER);
            int totalX = textX + tallyColumnWidth;
            g.drawString("" + total, totalX, y, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   /**
    * Cycles the header text lines every 3000 time units. The current seat's icon is drawn below it
    * except on the tally.
    */
   private void drawRoundHeader(Graphics g, int time) {
      this.drawBackground(g);
      g.setColor(2513222);
      g.drawString(this.roundText[(time - stateStartTime) / 3000 % this.roundText.length][0], roundTextX, ROUND_TEXT_Y, Graphics.TOP | Graphics.HCENTER);
      if(state == 15) {
         return;
      }

      this.drawIconBox(g, roundIconX, ROUND_ICON_Y, playerBalls[currentPlayer], 2);
   }

   /**
    * Returns a human seat's ball, or for later seats the unused balls in ascending order. With
    * playerBalls {2}, seats 0..3 get 2, 0, 1, 3; an index past the free balls returns 0.
    */
   final int ballAt(int index) {
      if(index < playerBalls.length) {
         return playerBalls[index];
      } else {
         index -= playerBalls.length;
         int found = 0;

         for(int ball = 0; ball < 4; ++ball) {
            boolean free = true;

            for(int i = 0; i < playerBalls.length; ++i) {
               if(playerBalls[i] == ball) {
                  free = false;
                  break;
               }
            }

            if(free) {
               if(found == index) {
                  return ball;
               }

               ++found;
            }
         }

         return 0;
      }
   }

   /**
    * Kind 0 uses the framed panel box. Other kinds use the bubble, steps the generator to pick a
    * commentary icon for the seat's ball, and sometimes prefixes the seat's name.
    */
   private void showMessage(int kind, String text) {
      String prefix = "";
      int x;
      int y;
      int width;
      int height;
      if(kind == 0) {
         x = 20;
         y = boxY;
         width = boxWidth;
         height = boxHeight;
      } else {
         x = messageX;
         y = messageY;
         width = messageWidth;
         height = messageHeight;
         randomSeed = -1644122275 * randomSeed - 1644122275;
         int bit = randomSeed >> 10 & 1;
         switch(playerBalls[currentPlayer]) {
         case 0:
         case 3:
            this.messageIcon = 1 + bit;
            break;
         case 1:
         case 2:
            this.messageIcon = 3 * bit;
            break;
         default:
            break;
         }

         // The prefix needs bits 10 and 12 both clear, about one message in four.
         if((randomSeed >> 10 & 5) == 0) {
            String name = Resources.getText(62 + playerBalls[currentPlayer]);
            prefix = Resources.format(82, new String[]{name});
         }
      }

      TextBox.open(x, y, width, height, 0, 1, null);
      TextBox.setText(prefix + text);
   }

   /**
    * Draws 0..99 from a strip of ten digit glyphs by clipping one glyph-wide window and shifting
    * the strip left by digit × width. For 42 the tens window shows glyph 4, then moves one glyph
    * plus a pixel right for glyph 2.
    */
   final void drawNumber(int value, int x, int y, Graphics g) {
      if(value > 99) {
         value = 99;
      }

      if(value < 0) {
         value = 0;
      }

      Image digits = getImage(6);
      int digitWidth = digits.getWidth() / 10;
      int digitHeight = digits.getHeight();
      int top = y - (digitHeight >> 1);
      int tens = value / 10;
      int ones = value - tens * 10;
      if(tens != 0) {
         g.setClip(x, top, digitWidth, digitHeight);
         g.drawImage(digits, x - tens * digitWidth, top, 0);
         x += digitWidth + 1;
      }

      g.setClip(x, top, digitWidth, digitHeight);
      g.drawImage(digits, x - digitWidth * ones, top, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Draws hole, par and stroke counts in three quarters of the top row, each icon right-aligned
    * just before its number. The stroke icon moves left by one digit once strokes reach two
    * digits.
    */
   final void drawHud(Graphics g) {
      Image digits = getImage(6);
      int halfHeight = digits.getHeight() >> 1;
      int digitWidth = digits.getWidth() / 10;
      int quarter = screenWidth >> 2;
      Image holeIcon = getImage(5);
      g.drawImage(holeIcon, quarter >> 1, 5 + halfHeight - (holeIcon.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
      this.drawNumber(hole, quarter + 5 >> 1, 5 + halfHeight, g);
      Image parIcon = getImage(7);
      g.drawImage(parIcon, quarter << 1, 5 + halfHeight - (parIcon.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
      this.drawNumber(par, (quarter << 1) + 2, 5 + halfHeight, g);
      Image strokeIcon = getImage(4);
      int iconHalf = strokeIcon.getHeight() >> 1;
      int shift = 0;
      if(strokes > 9) {
         shift = digitWidth;
      }

      g.drawImage(strokeIcon, quarter * 3 + (quarter >> 1) - shift, 5 + halfHeight - iconHalf, Graphics.TOP | Graphics.RIGHT);
      this.drawNumber(strokes, quarter * 3 + (quarter + 5 >> 1) - shift, 5 + halfHeight, g);
   }

   public final void keyPressed(int code, int action) {
      // The mask keeps only four bits of each code, so the cheat matches on the last eight presses
      // in order.
      this.cheatCode = this.cheatCode << 4 | code & 15;
      if(this.cheatCode == 2019763782) {
         this.cheatsEnabled = true;
         state = 13;
      }

      // While cheats are on during play, '#' ends the hole at 4 strokes with no limit, and
      // '*' restarts the hole.
      if(this.cheatsEnabled && state == 3) {
         switch(code) {
         case Canvas.KEY_POUND:
            unlimitedStrokes = true;
            this.forceHoleEnd = true;
            strokes = 4;
            break;
         case Canvas.KEY_STAR:
            this.restoreGame();
            this.clearInput();
            strokes = 0;
            break;
         default:
            break;
         }
      }

      // During play all keys go to the engine. Elsewhere the number keys 5, 8, 2, 4 and 6 are
      // checked before the game actions, and only the first match sets a flag.
      if(state == 3) {
         engine.keyPressed(code, action);
      } else if(code == Canvas.KEY_NUM5) {
         this.fire = true;
      } else if(code == Canvas.KEY_NUM8) {
         this.down = true;
      } else if(code == Canvas.KEY_NUM2) {
         this.up = true;
      } else if(code == Canvas.KEY_NUM4) {
         this.left = true;
      } else if(code == Canvas.KEY_NUM6) {
         this.right = true;
      } else if(action == Canvas.FIRE) {
         this.fire = true;
      } else if(action == Canvas.DOWN) {
         this.down = true;
      } else if(action == Canvas.UP) {
         this.up = true;
      } else if(action == Canvas.LEFT) {
         this.left = true;
      } else if(action == Canvas.RIGHT) {
         this.right = true;
      }

      // Any key skips the current splash screen; updateSplash clears the flag.
      if(this.splashStage != -1) {
         this.splashSkip = true;
      }

   }

   /**
    * Clears the flag set by keyPressed in the same order, so a key maps to the same flag both
    * ways.
    */
   public final void keyReleased(int code, int action) {
      if(state == 3) {
         engine.keyReleased(code, action);
      } else if(code == Canvas.KEY_NUM5) {
         this.fire = false;
      } else if(code == Canvas.KEY_NUM8) {
         this.down = false;
      } else if(code == Canvas.KEY_NUM2) {
         this.up = false;
      } else if(code == Canvas.KEY_NUM4) {
         this.left = false;
      } else if(code == Canvas.KEY_NUM6) {
         this.right = false;
      } else if(action == Canvas.FIRE) {
         this.fire = false;
      } else if(action == Canvas.DOWN) {
         this.down = false;
      } else if(action == Canvas.UP) {
         this.up = false;
      } else if(action == Canvas.LEFT) {
         this.left = false;
      } else {
         if(action == Canvas.RIGHT) {
            this.right = false;
         }

      }
   }

   /**
    * Exit queues the save-and-menu exit. OK acts as fire while picking balls and advances from the
    * score grid like updateMode's last page.
    */
   public final void commandAction(Command command) {
      if(command == this.exitCommand) {
         this.pendingExit = 2;
      }

      if(state == 7 && command == this.okCommand) {
         this.fire = true;
      }

      if(state == 6 && command == this.okCommand) {
         canvas.hideCommand(this.okCommand);
         switch(gameMode) {
         case 1:
            this.speakResult();
            this.prepareRound();
            state = 14;
            this.releaseAssets();
            this.clearInput();
            return;
         case 2:
            Settings.set(6, 1);
            state = 18;
            this.pendingExit = 1;
            this.releaseAssets();
            this.clearInput();
            break;
         default:
            break;
         }
      }

   }

   public final int[][] getOptions() {
      return OPTIONS;
   }

   /**
    * Clears every held flag and releases the engine's keys, so a press handled by one screen is
    * not seen again by the next.
    */
   private void clearInput() {
      this.up = false;
      this.down = false;
      this.left = false;
      this.right = false;
      this.fire = false;
      engine.releaseKeys();
   }

   protected final void paintBackground(Graphics g) {
      this.drawBackground(g);
   }

   /**
    * Fills the screen and adds the corner image (slot 14), except on the pick, grid, round, tally
    * and title screens.
    */
   private void drawBackground(Graphics g) {
      g.setColor(52350);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if(state != 7 && state != 6 && state != 14 && state != 15 && state != 16) {
         g.drawImage(getImage(14), screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Loads a cached image slot on first use from the resource id in IMAGE_IDS, releasing the
    * resource cache after each load.
    */
   static final Image getImage(int id) {
      // Only the low 16 bits choose the slot.
      int index = id & 0xffff;
      if(Minigolf3D.images == null) {
         Minigolf3D.images = new Image[IMAGE_IDS.length];
      }

      // The local keeps the array should releaseAssets clear the field on the game thread while
      // a paint loads an image.
      Image[] images = Minigolf3D.images;
      if(images[index] == null) {
         byte[] data = Resources.loadBytes(IMAGE_IDS[index]);
         images[index] = Image.createImage(data, 0, data.length);
         Resources.releaseCache();
      }

      return images[index];
   }

   /**
    * Fills a 1024-step cosine table by rotating the vector (x, y) by 201/32768 of a radian per
    * step, about a quarter turn over 256 steps. Each step fills four mirrored entries, scaled so
    * the peak is 1023.
    */
   private static void buildSineTable() {
      short[] output = new short[1024];
      int x = 0;
      int y = 32768;

      for(int cx = 1; cx <= 256; ++cx) {
         // Updating x and then y from the new x keeps the vector's length stable, so x follows a
         // sine of amplitude 32768.
         x += 201 * y >> 15;
         y -= 201 * x >> 15;
         short v = (short)(x >> 5);
         if(v > 1023) {
            v = 1023;
         }

         // At step 256, x is near 32768; shifted right by 5 that is about 1024, clamped to 1023,
         // which lands in entry 0.
         output[256 - cx] = v;
         output[767 + cx] = v;
         output[255 + cx] = (short)(-v);
         output[768 - cx] = (short)(-v);
      }

      // The four quarter points are set exactly, overriding the rounded values from the loop.
      output[0] = 1023;
      output[256] = 0;
      output[512] = -1023;
      output[768] = 0;
      sineTable = output;
   }
}
