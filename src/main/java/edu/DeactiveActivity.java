/*
 * Account-deletion screen. Ticking the agreement box enables the confirm button, and a link opens
 * the deletion terms in a web view. Pressing confirm shows a warning dialog whose listener sends
 * the deletion request only from its onCancel branch. The dialog's buttons are labelled "确定注销" and
 * "我再想想"; which button fires which branch is decided by ConfirmDialog.
 */
package edu;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.Prefs;

public class DeactiveActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int DEFAULT_STATE = 0;

    public Button confirmButton;
    public CheckBox agreeBox;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.d);
        showTitle("注销账号");
        agreeBox = findViewById(R.id.D);
        agreeBox.setOnCheckedChangeListener(this);
        // Button tint lists exist only from API 21, so older devices keep the default box colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color =    getResources().getColor(R.color.a);
            ColorStateList list = ColorStateList.valueOf(color);
            agreeBox.setButtonTintList(list);
        }
        findViewById(R.id.b9).setOnClickListener(this);
        confirmButton = findViewById(R.id.y);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.D) {
            // The confirm button is enabled only while the agreement box is checked.
            confirmButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.b9:{                                   //看一下注销的条款
                WwwActivity.start(this, "http://app.example/cancellation.htm");
                break;
            }

            case R.id.y: {
                String msg = "申请注销表示你自愿放弃账号内全部数据、资产和权益，并且是无法恢复的。\n\n你确定要注销当前账户吗?";
                ConfirmDialog.createDialogWithButtons(this, msg, null, "确定注销","我再想想", new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onCancel() {
                        deactive();
                    }
                    @Override
                    public void onConfirm() {}
                }).show();
                break;
            }
        }
    }

    /**
     * Sends user and access token; the result is handled by DeactiveCallback.
     */
    private void deactive() {
        final DeactiveActivity context = this;
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        // The activity itself is handed to the callback, which handles the server's reply.
        ApiClient.getDefaultInstance().postForm("00a2f916b02a954a", params, new DeactiveCallback(context));
    }

}
