package unnamed;

import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.PayActivity;

import java.io.IOException;

/**
 * Fills the pay screen from the product reply: name and price in R.id.bQ (also the text shared
 * for friend pay), the original price, struck through, in R.id.bW.
 */
public class ProductInfoCallback extends JsonCallback {
    /**
     * Prices arrive as text and are shown without reformatting, only prefixed with ¥.
     */
    public final PayActivity activity;

    /**
     * n product name, p price, o original price (yuan, as text).
     */
    public static class ProductInfo extends BaseResponse {
        public String n;
        public String p;
        public String o;
    }

    public ProductInfoCallback(PayActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String body) {
        ProductInfo info = JsonUtils.fromJson(body, ProductInfo.class);
        // A null reply and a nonzero result both stop here, before any view is changed.
        if (info == null || info.getResult() != 0) {
            AppUtils.showError(activity, info);
            return;
        }
        ((TextView) activity.findViewById(R.id.bQ)).setText(info.n + "  ¥" + info.p);
        ((TextView) activity.findViewById(R.id.bW)).setText("¥" + info.o);
    }
}
