/*
 * Order reply, adding orderId, payType and payData to the base result.
 */
package unnamed;

public class OrderResult extends BaseResponse {
    public long orderId;
    public int payType;
    public String payData;
}
