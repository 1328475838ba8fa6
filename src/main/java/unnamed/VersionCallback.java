package unnamed;

import edu.MainActivity;

import java.io.IOException;

/**
 * The daily update check from the home screen: a newer server version shows the update prompt.
 * The check time is stored in "ts" so the next check waits a day; a failed check is retried on
 * the next resume.
 */
public class VersionCallback extends JsonCallback {
    public final MainActivity activity;
    public final int versionCode;

    public VersionCallback(MainActivity activity, int versionCode) {
        super(1);
        this.activity = activity;
        this.versionCode = versionCode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onSuccess(String body) {
        InitResponse response = JsonUtils.fromJson(body, InitResponse.class);
        if (response == null || response.getResult() != 0) {
            return;
        }
        // Stored only after a good reply, so a refused or unparsed reply also leaves the check to
        // run again.
        Prefs.prefs().edit().putLong("ts", System.currentTimeMillis()).apply();
        if (response.v > versionCode) {
            ShareMenu shareMenu = new ShareMenu(activity);
            shareMenu.setInitData(response);
            shareMenu.show();
        }
    }
}
