/*
 * Handles the reply to a version check on the about screen. A failed call, a null parse or a
 * nonzero result shows a failure status. Otherwise the returned version v is compared with 300. A
 * newer version is kept in the activity's updateInfo and shown as a highlighted update prompt.
 */
package unnamed;

import com.beikaobaodian.cehui_53.R;

import edu.AboutActivity;

import java.io.IOException;

public class AboutVersionCallback extends JsonCallback {
    public final AboutActivity activity;

    public AboutVersionCallback(AboutActivity activity, int versionCode) {
        // The versionCode argument is not stored, so the comparison below uses only the fixed 300.
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.activity.updateStatusView.setText("检查版本失败");
    }

    @Override
    public void onResponse(String body) {
        InitResponse initResponse = JsonUtils.fromJson(body, InitResponse.class);
        if (initResponse == null || initResponse.getResult() != 0) {
            AppUtils.showError(this.activity, initResponse);
            this.activity.updateStatusView.setText("检查版本失败");
        } else {
            int version = initResponse.v;
            // Versions up to 300 are not newer than this build
            if (300 >= version) {
                // For example, v=250 gets the text with a trailing period and v=300 gets it
                // without one.
                this.activity.updateStatusView.setText(300 > version ? "已是最新版本." : "已是最新版本");
            } else {
                String text = "发现新版本" + AppUtils.formatVersion(version) + "，点击更新";
                // updateInfo is only assigned here, so on every other path it keeps whatever value
                // it had before.
                this.activity.updateInfo = initResponse;
                this.activity.updateStatusView.setText(text);
                this.activity.updateStatusView.setTextColor(this.activity.getResources().getColor(R.color.g));
            }
        }
    }
}
