package unnamed;

import android.app.Activity;

import edu.ConfirmDialog;

/**
 * The update prompt shown when the server reports a newer version; confirming opens this app's
 * page in the app market.
 */
public class ShareMenu {
    public final Activity activity;
    public InitResponse initData;

    public ShareMenu(Activity activity) {
        this.activity = activity;
    }

    public void setInitData(InitResponse initData) {
        this.initData = initData;
    }

    public void show() {
        // setInitData must have run first; initData is read here without a null check.
        String message = "发现新版本" + AppUtils.formatVersion(initData.v) + "，请更新后使用";
        ConfirmDialog.createDialog(activity, message, null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                AppUtils.openMarket(activity, activity.getPackageName());
            }

            // Cancelling only closes the prompt; nothing else happens.
            @Override
            public void onCancel() {
            }
        }).show();
    }
}
