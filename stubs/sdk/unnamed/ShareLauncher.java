// Stand-in for the WeChat OpenSDK (WXAPIFactory / IWXAPI) on a device without WeChat: every request is
// refused, and an intent handed to the entry activities reads as a cancelled response.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShareLauncher {

    /** WeChat's pay entry activity, looked up once by PayActivity. */
    public static String payEntryClassName;

    /** Whether a genuine (WeChat-signed) WeChat is installed: not on this device. */
    public static boolean isAppValid(Context context, String packageName, boolean checkSignature) {
        return false;
    }

    /** Registers the app id with WeChat; refused without WeChat. */
    public static boolean registerApp(Context context, String appId, boolean checkSignature) {
        return isAppValid(context, "com.tencent.mm", checkSignature);
    }

    /** Sends an auth request (scope, state) to WeChat; refused without WeChat. */
    public static boolean sendAuthRequest(Activity activity, String appId, String scope, String state) {
        return isAppValid(activity, "com.tencent.mm", true);
    }

    /** Sends a message to a chat (scene 0) or the timeline; refused without WeChat. */
    public static boolean share(Context context, String appId, ShareContent content, int scene) {
        return isAppValid(context, "com.tencent.mm", true);
    }

    /** Reads WeChat's reply from the intent: with no WeChat the user never completed anything, so it is a cancel. */
    public static boolean handleIntent(Intent intent, ResponseHandler handler) {
        // The intent is never read: any intent gives a PayResponse with -2 and true, even for
        // login. IWXAPI returns false for an intent not from WeChat.
        PayResponse resp = new PayResponse();
        resp.errCode = -2;
        handler.onResp(resp);
        return true;
    }

    /** Checksum sent with a message to WeChat: MD5 over content, SDK version and package. */
    public static byte[] checksum(String content, int sdkVersion, String packageName) {
        try {
            return MessageDigest.getInstance("MD5").digest((content + sdkVersion + packageName).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
