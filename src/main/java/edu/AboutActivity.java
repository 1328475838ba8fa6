package edu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.InitResponse;
import unnamed.Prefs;
import unnamed.AboutVersionCallback;
import unnamed.ShareMenu;

/**
 * Version and update check; AboutVersionCallback writes the result into updateStatusView and keeps a newer
 * version in updateInfo, which a tap then offers through ShareMenu as SplashActivity does.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public TextView updateStatusView;
    public InitResponse updateInfo;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a);
        showTitle("关于");
        ((TextView) findViewById(R.id.b9)).setText("版本 " + AppUtils.formatVersion(300));
        updateStatusView = findViewById(R.id.c6);
        // The status line doubles as a button: once updateInfo is set a tap offers the update,
        // otherwise it checks again.
        updateStatusView.setOnClickListener(this);
        findViewById(R.id.am).setOnClickListener(this);
        checkVersion();
    }

    public final void checkVersion() {
        // The text is reset on every check, so a retry after a failed check shows progress again.
        updateStatusView.setText("正在检查更新…");
        HashMap<String, Object> params = new HashMap<>();
        params.put("c", Prefs.getCid());
        params.put("p", getPackageName());
        params.put("v", 300);
        params.put("x", AppUtils.getAppSource(this));
        ApiClient.getDefaultInstance().postForm("2af72f100c356273", params, new AboutVersionCallback(this, 300));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.am) {
            // CategoryActivity mode 2 lists the other question banks, each opening its share page.
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("t", 2);
            startActivity(intent);
        } else if (updateInfo != null) {
            ShareMenu shareMenu = new ShareMenu(this);
            shareMenu.setInitData(updateInfo);
            shareMenu.show();
        } else {
            checkVersion();
        }
    }
}
