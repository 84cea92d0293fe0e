/*
 * Holds every setting in one static array that get and set index directly, so indices outside 0 to
 * 12 throw ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * Game values by index: 3 sound (0 on, 1 off), 6 a saved game to continue (0 yes, 1 no), 7 the
 * menu chose continue (1), 9 game mode (1 tournament, 2 one hole), 10 course, 11 hole, 12 human
 * players. They live for the run of the program.
 */
final class Settings {
   /**
    * At start no game is saved (index 6 is 1), and mode, course, hole and players are all 1.
    */
   private static final int[] values = {0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1};

   static int get(int index) {
      return values[index];
   }

   static void set(int index, int value) {
      values[index] = value;
   }
}
