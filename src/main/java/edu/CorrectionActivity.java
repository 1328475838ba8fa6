/*
 * Screen for reporting an error in a question. launch passes the question id and an optional user
 * answer as intent extras. The submit click reads the message text and selected error type and
 * posts them with the user, token, category, subject, question and app-source values. It then
 * closes the screen straight away, leaving the reply to CorrectionCallback.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.CorrectionCallback;
import unnamed.InputTextUtil;
import unnamed.Prefs;

public class CorrectionActivity extends BaseActivity implements View.OnClickListener {
    public EditText editText;
    public RadioGroup radioGroup;

    public int questionId;

    public static void launch(Context context, int qid, String answer) {
        Intent intent = new Intent(context, CorrectionActivity.class);
        intent.putExtra("q", qid);
        intent.putExtra("a", answer);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.c);
        showTitle("试题纠错");
        TextView tv = findViewById(R.id.b5);
        tv.setText("提交");
        tv.setOnClickListener(this);
        // A missing "q" extra gives -1, which is still sent.
        questionId = getIntent().getIntExtra("q", -1);

        radioGroup = findViewById(R.id.aT);
        RadioButton firstButton = findViewById(R.id.k);
        // The first type is pre-checked, so type 1 is sent unless the user changes it.
        firstButton.setChecked(true);

        editText = findViewById(R.id.P);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Keeps the soft keyboard shown so the focused message field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the submit view in the title bar triggers sending.
        if (view.getId() != R.id.b5) return;

        String contentValue = InputTextUtil.getText(editText);
        // Null or empty input is sent as an empty string.
        if (TextUtils.isEmpty(contentValue)) contentValue = "";

        int correctionType = radioGroup.getCheckedRadioButtonId();
        View checkedView = radioGroup.findViewById(correctionType);
        // Position of the checked button among the group's children, mapped as 0..2 to 1..3; any
        // other position, including -1 when no checked child is found, sends type 0.
        int child = radioGroup.indexOfChild(checkedView);
        if (child < 0 || child >= 3)
            correctionType = 0;
        else
            correctionType = (child + 1);
        int subject = Prefs.getSid();
        String deviceId = AppUtils.getAppSource(this);

        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        params.put("c", Prefs.getCid());
        params.put("s", subject);
        params.put("q", questionId);
        params.put("m", contentValue);
        params.put("t", correctionType);
        params.put("d", deviceId);
        String answer = getIntent().getStringExtra("a");
        // The user's answer is sent under "ua" only when non-empty.
        if (!TextUtils.isEmpty(answer)) {
            params.put("ua", answer);
        }

        ApiClient.getDefaultInstance().postForm("6468eb94f7eb1ddf", params, new CorrectionCallback(this));
        // The screen closes without waiting for the request; the result is left to the callback.
        onBackPressed();
    }

}
