/*
 * Adds the field u to BaseResponse and returns it from getUid.
 */
package unnamed;

public class SmsResponse extends BaseResponse {
    public int u;

    public int getUid() {
        return u;
    }
}
