/*
 * A server reply type that adds nothing to BaseResponse's result and message.
 */
package unnamed;

public class BindResponse extends BaseResponse {
}
