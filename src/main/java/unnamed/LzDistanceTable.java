package unnamed;

/**
 * Indexed by offset 0..7; an offset of 8 or more is out of bounds.
 */
public final class LzDistanceTable {
    /** Source adjustments for an overlapping copy whose offset is below 8, by offset. */
    public static final int[] distances = {0, 0, 0, -1, 0, 1, 2, 3};
}
