/*
 * Keeps one byte code per index and moves it through a small cycle: press and release change
 * codes, isHeld and isJustPressed read them, and takeReleased reads a release and consumes it.
 * Every cell starts at code 3, and reset puts all cells back to 3. For example, two press calls
 * give 0 then 2, a release gives 1, and takeReleased then returns true once and false afterwards.
 */
package controller;

public class CellGrid {
    /**
     * Codes stay within 0 to 3, and every index-taking method ignores indices outside the array.
     */
    private byte[] cells;
    
    public CellGrid(int count) {
        this.cells = new byte[count];
        
        for (int i = 0; i < count; i++) {
            this.cells[i] = 3;
        }
        
    }

    public final void reset() {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 3;
        }
    }

    public final boolean isHeld(int index) {
        if (inBounds(index)) {
            return cells[index] == 2;
        }
        return false;
    }

    public final boolean isJustPressed(int index) {
        if (inBounds(index)) {
            return cells[index] == 0;
        }
        return false;
    }

    /**
     * Returns true only when the cell holds code 1, and resets it to 3 so a release is reported
     * once; any other code is left unchanged.
     */
    public final boolean takeReleased(int index) {
        if (inBounds(index)) {
            boolean marked = cells[index] == 1;
            if (cells[index] == 1) {
                cells[index] = 3;
                return marked;
            }
            return marked;
        }
        return false;
    }

    /**
     * Code 1 or 3 becomes 0, and 0 or 2 becomes 2. Only press and release pass the index through
     * mapIndex; the queries and takeReleased use it raw. Out-of-range indices are ignored.
     */
    public final void press(int index) {
        index = mapIndex(index);
        if (inBounds(index)) {
            if (cells[index] == 1 || cells[index] == 3) {
                cells[index] = 0;
            }
            else if (cells[index] == 0 || cells[index] == 2) {
                cells[index] = 2;
            }
        }
    }

    /**
     * Code 0 or 2 becomes 1, and 1 or 3 becomes 3, so release never produces 0 or 2.
     */
    public final void release(int index) {
        index = mapIndex(index);
        if (inBounds(index)) {
            if (cells[index] == 0 || cells[index] == 2) {
                cells[index] = 1;
            }
            else if (cells[index] == 1 || cells[index] == 3) {
                cells[index] = 3;
            }
        }
    }

    /**
     * Identity mapping that a subclass may override; it affects only press and release.
     */
    protected int mapIndex(int i) {
        return i;
    }

    private boolean inBounds(int index) {
        return index >= 0 && index < cells.length;
    }

}
