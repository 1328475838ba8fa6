package unnamed;

/**
 * Eight entries, one per offset 0..7, matching LzDistanceTable.distances.
 */
public final class LzLengthTable {
    /** Step lengths for an overlapping copy whose offset is below 8, by offset. */
    public static final int[] lengths = {4, 1, 2, 1, 4, 4, 4, 4};
}
