/*
 * Builds the QR bitmap once in onCreate, then polls the order while the screen is in the
 * foreground: onResume queues run three seconds later, and each unpaid or failed poll queues the
 * next through pollAgain. The button runs the same check on demand and shows errors instead of
 * retrying. The polling flag, cleared in onPause, stops a reply that arrives after pausing from
 * queuing another poll.
 */
package edu;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BaseResponse;
import unnamed.Call;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.Prefs;

/**
 * Scan-to-pay: shows the payment link "u" as a QR code and asks the server about order "o" until it
 * is paid. Only then does it answer RESULT_OK, which closes PayActivity's screens.
 */
public class MPayActivity extends BaseActivity implements View.OnClickListener, Runnable {
    public long orderId;
    public final Handler handler = new Handler();
    /**
     * True between onResume and onPause; pollAgain reschedules only while it is set.
     */
    public boolean polling;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.q);
        showTitle("扫码支付");
        orderId = getIntent().getLongExtra("o", 0);
        // Type 3 is paid with WeChat, type 7 with QQ.
        int type = getIntent().getIntExtra("t", 3);
        ((TextView) findViewById(R.id.b9)).setText(type == 7 ? "请使用手机QQ扫描二维码完成支付" : "请使用微信扫描二维码完成支付");
        findViewById(R.id.y).setOnClickListener(this);

        // 240 dp in pixels: at density 3.0 the code is 720 by 720 px, so pixels holds 518,400
        // entries.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        // An encoding error leaves the image empty and tells the user to pay another way.
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("u"), BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major fill: pixel (x, y) sits at y * size + x, black where the matrix
                    // bit is set.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.a8)).setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            AppUtils.showToast(this, "二维码生成失败，请改用其他方式支付");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        polling = true;
        handler.postDelayed(this, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        polling = false;
        handler.removeCallbacks(this);
    }

    /**
     * A poll: asks quietly and asks again 3 seconds after each unpaid answer.
     */
    @Override
    public void run() {
        checkOrder(false);
    }

    /**
     * "I have paid": asks at once and shows the server's answer when the order is still unpaid.
     */
    @Override
    public void onClick(View view) {
        checkOrder(true);
    }

    /**
     * manual decides what follows an unpaid reply or a failure: shown to the user, or turned into
     * the next poll.
     */
    public final void checkOrder(final boolean manual) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        params.put("o", orderId);
        ApiClient.getDefaultInstance().postForm("d3a9c7e15f0b2846", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                if (manual) {
                    AppUtils.showNetworkError(MPayActivity.this);
                } else {
                    pollAgain();
                }
            }

            @Override
            public void onResponse(String body) {
                BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
                // Result 1 means paid; the activity then answers RESULT_OK and finishes.
                if (response != null && response.getResult() == 1) {
                    AppUtils.showToast(MPayActivity.this, "支付成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (manual) {
                    AppUtils.showError(MPayActivity.this, response);
                } else {
                    pollAgain();
                }
            }
        });
    }

    public final void pollAgain() {
        if (polling) {
            // Removing first keeps at most one poll queued.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 3000);
        }
    }
}
