/*
 * Turns wall-clock time into whole game ticks at a fixed rate, keeping fractions between calls so
 * the ticks average out to that rate.
 */
package timing;

/**
 * Counts whole ticks of wall-clock time between calls to elapsed.
 */
public final class FrameTimer {

    /** The most ticks one call returns, so a stall does not jump the game ahead. */
    private static final int MAX_TICKS = 4;

    private int ticksPerSecond;
    private long lastTime;
    /** Milliseconds times ticks per second not yet counted as a whole tick. */
    private long remainder;
    private boolean started;

    public FrameTimer(int ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
    }

    /**
     * The whole ticks since the previous call, at most 4; the part of a tick left over carries to
     * the next call. The first call returns 1.
     */
    public final int elapsed() {
        long now = System.currentTimeMillis();
        if (!started) {
            started = true;
            lastTime = now;
            return 1;
        }
        // At 60 ticks per second, 40 ms adds 2400: two ticks, with 400 kept.
        remainder += (now - lastTime) * ticksPerSecond;
        lastTime = now;
        int ticks = (int) (remainder / 1000);
        remainder -= ticks * 1000L;
        // Ticks past the cap are dropped, not carried, since remainder was already reduced.
        if (ticks > MAX_TICKS) {
            ticks = MAX_TICKS;
        }
        return ticks;
    }

}
