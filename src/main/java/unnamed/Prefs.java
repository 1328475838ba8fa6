/*
 * Static accessors over one private SharedPreferences file named info, fetched from App.appContext
 * on every call, so App.appContext must be set before any accessor is used. Getters supply per-key
 * defaults. Writers mostly use apply, while saveLoginInfo commits its whole batch synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.beikaobaodian.cehui_53.R;

import edu.App;

public class Prefs {
    /**
     * Three entries, matching the 0 to 2 range that getGenderIndex clamps to.
     */
    public static final String[] GENDERS = {"保密", "男", "女"};

    public static int getAutoJump() {
        return getIntPref("aj", 1);
    }

    public static String getAvatarUrl() {
        String avatar = prefs().getString("a", "");
        if (!TextUtils.isEmpty(avatar)) {
            // Returns null rather than an empty string when no avatar name is stored. Otherwise
            // the stored name is inserted into a fixed URL pattern.
            return "http://a.avatars.example/a/" + avatar + ".jpg";
        }
        return null;
    }

    public static int getCid() {
        return prefs().getInt("cid", 0);
    }

    public static int getCompositeId() {
        // Example: sid 3 and cid 2 give 3*10 + 2*1000 = 2030. An unset sid reads as -1, so cid 0
        // then gives -10.
        return (getSid() * 10) + (getCid() * 1000);
    }

    public static int getTheme() {
        return getIntPref("theme", 0);
    }

    public static int getFlag() {
        return getIntPref("fl", 0);
    }

    public static int getFontSizeIndex() {
        return getIntPref("fsi", 2);
    }

    public static int getIntPref(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static int getRawInt(String key) {
        // -1 marks an unset key, unlike getIntPref, whose default the caller chooses.
        return prefs().getInt(key, -1);
    }

    public static int getSid() {
        return getRawInt("sid");
    }

    public static int getGenderIndex() {
        int gender = prefs().getInt("se", 0);
        // Stored values outside 0 to 2 fall back to index 0.
        if (gender < 0 || gender > 2) {
            return 0;
        }
        return gender;
    }

    public static int getThemeMode() {
        // The default depends on the platform: 0 from API level Q onward, 1 before it.
        return getIntPref("thm", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : 1);
    }

    public static int getThemeRadioId() {
        int themeMode = getThemeMode();
        // Mode 0 maps to radio id n, mode 1 to o, and every other value to p. mapRadioIdToIndex
        // inverts this, returning 2 for any id other than n or o.
        return themeMode != 0 ? themeMode != 1 ? R.id.p : R.id.o : R.id.n;
    }

    public static String getWechatAppId() {
        return getStringPref("wp");
    }

    public static int getWstMode() {
        return prefs().getInt("wst", 0);
    }

    public static int mapRadioIdToIndex(int radioId) {
        return radioId == R.id.n ? 0 : radioId == R.id.o ? 1 : 2;
    }

    public static SharedPreferences prefs() {
        return App.appContext.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    public static void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void saveLoginInfo(LoginResponse loginResponse, String password) {
        long mobile = loginResponse.mo;
        // Login type is 1 when a password is given, 2 otherwise. A null password also removes any
        // stored pwd, since putString with null removes the key.
        int loginType = password != null ? 1 : 2;
        // A mobile of 0 is stored as null, which removes usr.
        String usr = mobile == 0L ? null : String.valueOf(mobile);
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("t", loginType);
        editor.putString("usr", usr);
        editor.putString("pwd", password);
        editor.putInt("i", loginResponse.i);
        editor.putString("pt", loginResponse.iw);
        editor.putString("at", loginResponse.t);
        editor.putString("n", loginResponse.n);
        editor.putLong("ts", System.currentTimeMillis());
        int status = loginResponse.s;
        // Status 0 and an empty avatar leave the previously stored values in place.
        if (status != 0) {
            editor.putInt("se", status);
        }
        if (!TextUtils.isEmpty(loginResponse.a)) {
            editor.putString("a", loginResponse.a);
        }
        // commit writes synchronously, so the values are on disk when this method returns.
        editor.commit();
    }

    public static void saveSubjectName(String name) {
        prefs().edit().putString("sn", name).apply();
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getAccessToken() {
        return getStringPref("at");
    }

    public static String getStringPref(String key) {
        // A missing string key reads as an empty string, not null.
        return prefs().getString(key, "");
    }

    public static int getUserId() {
        return getRawInt("i");
    }

    public static String getUsername() {
        return prefs().getString("usr", "");
    }

    public static String getQuestionPosition() {
        return getStringPref("qp");
    }
}
