package unnamed;

public final class Buffers {
    public static final StringBuilder buffer = new StringBuilder();
}
