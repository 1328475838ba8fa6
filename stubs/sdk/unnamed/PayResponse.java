// Stand-in for the WeChat OpenSDK's PayResp: a WeChat response (errCode 0 ok, -2 cancelled) of a payment.
package unnamed;

/**
 * The body is empty here, whereas WeChat's PayResp adds its own fields such as prepayId and
 * extData.
 */
public class PayResponse extends BaseResponse {
}
