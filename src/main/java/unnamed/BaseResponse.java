package unnamed;

/**
 * The server's reply frame: r result (0 ok, negative error), m message. errCode and code carry a
 * WeChat authorization result in the same type.
 */
public class BaseResponse {
    /**
     * 0 means success; every caller here compares it with 0.
     */
    public int r;
    public String m;
    public int errCode;
    public String code;

    public int getResult() {
        return r;
    }

    public String getMsg() {
        return m;
    }

    /**
     * The server rejected the stored credentials.
     */
    public boolean rsError() {
        // Only negative codes count. A positive non-zero r is a failure, but not a rejected login.
        return r < 0;
    }
}
