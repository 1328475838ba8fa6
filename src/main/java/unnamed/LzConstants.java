package unnamed;

/**
 * The static block always sets baseValue to zero. The discarded Math.max result exists only to
 * touch both tables.
 */
public final class LzConstants {
    public static final int baseValue;

    static
    {
        baseValue = 0;
        // loads the length and distance tables
        Math.max(LzLengthTable.lengths.length, LzDistanceTable.distances.length);
    }
}
