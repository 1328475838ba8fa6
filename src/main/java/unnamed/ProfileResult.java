package unnamed;

/**
 * Avatar upload grant: k upload key, f avatar name, t upload token.
 */
public class ProfileResult extends BaseResponse {
    /**
     * The field names are the reply's JSON keys, so they cannot be renamed on their own.
     */
    public String k;
    public String f;
    public String t;
}
