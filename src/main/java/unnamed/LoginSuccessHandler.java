package unnamed;

import android.app.Activity;
import android.content.Intent;

import edu.CategoryActivity;
import edu.MainActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * Where every login ends: a user without a category picks one first; otherwise the local question
 * bank is brought to the server's version before the main screen opens.
 */
public class LoginSuccessHandler {

    public static void handle(Activity activity, LoginResponse response) {
        // Category id 0 means none is picked yet, so no bank sync happens until one is.
        if (Prefs.getCid() == 0) {
            Intent intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("t", 0);
            activity.startActivity(intent);
            return;
        }
        // Any version difference, older or newer, triggers a full fetch of the bank.
        if (response.tv != AppDatabase.getTvValue()) {
            syncBank(activity);
        } else {
            openMain(activity);
        }
    }

    /**
     * After a category was picked (CategoryActivity has saved "cid"): the stored bank belongs to
     * another category or to none, so it is always fetched.
     */
    public static void handle(Activity activity, int course) {
        syncBank(activity);
    }

    public static void syncBank(final Activity activity) {
        AppUtils.showToast(activity, "正在更新题库，请稍候");
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        params.put("c", Prefs.getCid());
        // Sends the local bank version, which is -1 when none is stored.
        params.put("v", AppDatabase.getTvValue());
        // JsonCallback methods run on the main thread, so the database replacement and navigation
        // below happen there.
        ApiClient.getDefaultInstance().postForm("7b3e0c5a91d24f68", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(activity);
            }

            @Override
            public void onResponse(String body) {
                BackupData data = JsonUtils.fromJson(body, BackupData.class);
                // An unparseable body leaves the old bank in place and the user on the current
                // screen.
                if (data == null) {
                    AppUtils.showToast(activity, "题库更新失败，请稍后重试");
                    return;
                }
                // The version being replaced names the snapshot of the user's progress (none on
                // the first sync, when it is -1).
                AppDatabase.replaceAll(data, AppDatabase.getTvValue());
                openMain(activity);
            }
        });
    }

    /**
     * MainActivity.launch clears nothing, so the screens that led here (splash, login, register,
     * category, or the main screen of the previous category) are finished first.
     */
    public static void openMain(Activity activity) {
        AppUtils.exit(activity);
        MainActivity.launch(activity);
    }
}
