package unnamed;

public final class ApiCallbacks {
    public static String concat(String a, String b) {
        return a + b;
    }
}
