package unnamed;

/**
 * HTTP/2 settings: bit i of set marks values[i] as present.
 */
public final class Settings {
    public static final int DEFAULT_INITIAL_WINDOW_SIZE = 65535;
    public static final int INITIAL_WINDOW_SIZE = 7;

    public int set;
    public final int[] values = new int[10];

    public void set(int id, int value) {
        // id must be 0 to 9 to fit in values. Bit id records that the value was sent.
        set |= 1 << id;
        values[id] = value;
    }

    /** The initial flow-control window of a stream. */
    public int getWindowSize() {
        // If the peer never sent this setting, the window is the HTTP/2 default of 65535.
        return (set & (1 << INITIAL_WINDOW_SIZE)) != 0 ? values[INITIAL_WINDOW_SIZE] : DEFAULT_INITIAL_WINDOW_SIZE;
    }
}
