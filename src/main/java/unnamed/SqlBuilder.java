package unnamed;

public class SqlBuilder {
    public static StringBuilder create(String s) {
        return new StringBuilder(s);
    }
}
