package edu;

import android.os.Bundle;
import android.view.View;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.Prefs;

/**
 * Smart paper: the server sends the template, SmartPaperCallback fills it from the local bank and
 * opens PaperActivity (or offers PayActivity when the template is locked).
 */
public class PaperGActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.h);
        showTitle("智能组卷");
        // This is the only view registered, so onClick does not check the id.
        findViewById(R.id.y).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("at", Prefs.getAccessToken());
        params.put("u", Prefs.getUserId());
        params.put("c", Prefs.getCid());
        params.put("p", Prefs.getCompositeId());
        // Every tap sends a new request. Repeated taps are not suppressed.
        ApiClient.getDefaultInstance().postForm("e1f04a7c3b9d5286", params, new SmartPaperCallback(this, this));
    }
}
