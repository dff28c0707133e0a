package util.time;

/**
 * Comparable, so marks can be ordered against each other.
 */
public interface TimeMark extends BaseTimeMark, Comparable<TimeMark> {
}
