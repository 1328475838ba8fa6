// Stand-in for the QQ wallet SDK's PayApi request: the fields of a QQ wallet payment, checked and bundled for QQ.
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

public class QqPayRequest {
    public String appId, serialNumber, callbackScheme, tokenId, pubAcc, pubAccHint, nonce, bargainorId, sig, sigType;
    public long timeStamp;

    /** Every field QQ needs to verify the order is present (pubAcc and its hint are optional). */
    public boolean checkArgs() {
        for (String s : new String[]{appId, serialNumber, callbackScheme, tokenId, nonce, bargainorId, sig, sigType}) {
            if (TextUtils.isEmpty(s)) return false;
        }
        return timeStamp > 0;
    }

    public void toBundle(Bundle b) {
        b.putString("_mqqpay_baseapi_appid", appId);
        b.putString("_mqqpay_payapi_serialnumber", serialNumber);
        b.putString("_mqqpay_payapi_callbackscheme", callbackScheme);
        b.putString("_mqqpay_payapi_tokenid", tokenId);
        b.putString("_mqqpay_payapi_pubacc", pubAcc);
        b.putString("_mqqpay_payapi_pubacchint", pubAccHint);
        b.putString("_mqqpay_payapi_nonce", nonce);
        b.putLong("_mqqpay_payapi_timeStamp", timeStamp);
        b.putString("_mqqpay_payapi_bargainorId", bargainorId);
        b.putString("_mqqpay_payapi_sig", sig);
        b.putString("_mqqpay_payapi_sigType", sigType);
    }
}
