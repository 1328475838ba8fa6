/*
 * Handles the reply to an account deactivation request. A network failure shows the shared error
 * message, while any response leads to a dialog whose confirm button exits the app through
 * AppUtils.exit.
 */
package edu;

import android.app.Dialog;

import java.io.IOException;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.JsonCallback;

public class DeactiveCallback extends JsonCallback {
    public final DeactiveActivity activity;

    public DeactiveCallback(DeactiveActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(this.activity);
    }

    /**
     * The content is not inspected; reaching this method at all counts as success.
     */
    @Override
    public void onResponse(String content) {
        Dialog dialog = ConfirmDialog.createDialogWithButtons(this.activity, "注销账号申请提交成功。\n\n我们会在7个工作日内处理完成.", null, null, "我知道了", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                AppUtils.exit(DeactiveCallback.this.activity);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
