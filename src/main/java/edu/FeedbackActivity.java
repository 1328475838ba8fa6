/*
 * Collects feedback text and posts it with the user's id, token, cid, sid and app source; an empty
 * entry stops at a prompt and sends nothing. The title bar's b5 text becomes the submit action,
 * and the screen closes only after the server reports success.
 */
package edu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BaseResponse;
import unnamed.Call;
import unnamed.InputTextUtil;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.Prefs;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public EditText editText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.f);
        showTitle("意见反馈");
        TextView tv = findViewById(R.id.b5);
        tv.setText("提交");
        tv.setOnClickListener(this);
        editText = findViewById(R.id.P);
    }

    @Override
    public void onClick(View view) {
        String content = InputTextUtil.getText(editText);
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast(this, "请输入反馈内容");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        params.put("c", Prefs.getCid());
        params.put("s", Prefs.getSid());
        params.put("m", content);
        params.put("d", AppUtils.getAppSource(this));
        // A network failure only shows a network error; the typed text stays in place for another
        // try.
        ApiClient.getDefaultInstance().postForm("2f5e8a0c7d1b4963", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(FeedbackActivity.this);
            }

            @Override
            public void onResponse(String body) {
                BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
                // A reply that does not parse, or any result other than 0, is shown through
                // showError and the screen stays open.
                if (response == null || response.getResult() != 0) {
                    AppUtils.showError(FeedbackActivity.this, response);
                    return;
                }
                // On success the server's own message is shown before the screen closes.
                AppUtils.showToast(FeedbackActivity.this, response.getMsg());
                finish();
            }
        });
    }
}
