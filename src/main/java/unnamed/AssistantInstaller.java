package unnamed;

import android.app.Activity;

import edu.ConfirmDialog;

/**
 * Gets the companion app, which does the WeChat and QQ work when this app has no ids of its own.
 */
public class AssistantInstaller {
    /**
     * Package id of the companion app; it is opened in the app market.
     */
    public static final String PACKAGE = "com.beikaobaodian.main";

    /**
     * Opens the companion app's page in the app market.
     */
    public static void install(Activity activity) {
        AppUtils.openMarket(activity, PACKAGE);
    }

    public static void promptInstall(final Activity activity) {
        // Only the confirm button acts; cancelling does nothing here.
        ConfirmDialog.createDialog(activity, "需安装[示例应用]才能使用该支付方式，现在安装吗?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                install(activity);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
