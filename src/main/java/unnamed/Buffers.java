package unnamed;

public final class Buffers {
    /** Builds cache keys; used on the main thread only. */
    public static final StringBuilder buffer = new StringBuilder();
}
