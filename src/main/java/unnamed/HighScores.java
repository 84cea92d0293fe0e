/*
 * Keeps each table's scores as big-endian 32-bit values in a record read and written through
 * Minigolf3D. get decodes the record, and addScore inserts one value into it and writes it back.
 */
package unnamed;

/**
 * The best five values of each table, highest first, kept in the record store "scores" plus the
 * table number (four bytes a value).
 */
final class HighScores {
   static final int SIZE = 5;

   int[] get(int table) {
      byte[] data = Minigolf3D.loadRecord("scores" + table);
      // A missing record gives an empty list. Trailing bytes short of four are ignored.
      int[] values = new int[data == null ? 0 : data.length / 4];
      for(int i = 0; i < values.length; ++i) {
         values[i] = (data[i * 4] & 255) << 24 | (data[i * 4 + 1] & 255) << 16 | (data[i * 4 + 2] & 255) << 8 | data[i * 4 + 3] & 255;
      }

      return values;
   }

   /**
    * Enters values[0] and returns its rank, 1 the best; above SIZE it was not kept. A value
    * equal to a kept one ranks after it. extra is unused.
    */
   int addScore(int table, int[] values, Object extra) {
      int[] old = get(table);
      int rank = 1;
      // Counts the kept values that are at least as large: with [90, 70, 70] and a new 70, rank
      // ends at 4.
      while(rank <= old.length && old[rank - 1] >= values[0]) {
         ++rank;
      }

      if(rank <= SIZE) {
         // The list grows by one until it holds SIZE values. After that the last value drops out:
         // with five kept and rank 2, the new list is old[0], the new value, then old[1] to
         // old[3].
         byte[] data = new byte[Math.min(old.length + 1, SIZE) * 4];
         for(int i = 0; i < data.length / 4; ++i) {
            int value = i < rank - 1 ? old[i] : i == rank - 1 ? values[0] : old[i - 1];
            data[i * 4] = (byte)(value >> 24);
            data[i * 4 + 1] = (byte)(value >> 16);
            data[i * 4 + 2] = (byte)(value >> 8);
            data[i * 4 + 3] = (byte)value;
         }

         Minigolf3D.saveRecord("scores" + table, data);
      }

      return rank;
   }
}
