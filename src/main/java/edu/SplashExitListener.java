/*
 * Confirm listener for the splash dialog: cancel does nothing, and confirm runs
 * AssistantInstaller.install with the splash activity.
 */
package edu;

import unnamed.AssistantInstaller;

public class SplashExitListener implements ConfirmDialog.ConfirmListener {

    public final SplashActivity activity;

    public SplashExitListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        AssistantInstaller.install(this.activity);
    }
}
