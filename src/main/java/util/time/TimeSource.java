package util.time;

public final class TimeSource {
    public static final int ZERO = 0;
    /**
     * Captured once at class load; nanoTime is monotonic, so differences measure elapsed time.
     */
    public static final long startNanos = System.nanoTime();

    @Override
    public final String toString() {
        return "TimeSource(System.nanoTime())";
    }
}
