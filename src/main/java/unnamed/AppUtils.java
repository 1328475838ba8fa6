package unnamed;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;

import edu.App;
import edu.SplashActivity;

public class AppUtils {
    /**
     * Ten entries, so only indexes 0 to 9 exist.
     */
    public static final String[] GROUP_NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Width of a chapter-code range by level: codes nest by two decimal digits (1000000 > 10000 >
     * 100 > 1); level 0 spans the whole subject.
     */
    public static final int[] sectionSizes = {100000000, 1000000, 10000, 100, 1};

    /**
     * For 2030000 this returns 2: it divides by 10000 but not by 1000000. 0 and every multiple of
     * 1000000 give 1. The result is never 0.
     */
    public static int getLevel(int code) {
        if (code % 1000000 == 0) {
            return 1;
        }
        if (code % 10000 == 0) {
            return 2;
        }
        return code % 100 == 0 ? 3 : 4;
    }

    /**
     * Where clause for the current subject's questions in the chapter range of code.
     */
    public static String chapterCondition(int code) {
        // For 2030000: level 2, size 10000, base 2030000, so e falls in [2030000, 2040000). For
        // 2030405: level 4, size 1, so only that code matches.
        int size = sectionSizes[getLevel(code)];
        int base = code - code % size;
        // The numbers are joined straight into the SQL text.
        return "s=" + Prefs.getSid() + " and e>=" + base + " and e<" + (base + size);
    }

    /**
     * bit should be 0 to 31. Java uses only the low 5 bits of a shift count, so 32 tests bit 0.
     */
    public static boolean hasFlag(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /**
     * Text size in sp for a font-size step (default step 2 gives 16).
     */
    public static int fontSize(int index) {
        // Step 0 gives 12 and step 4 gives 20.
        return 12 + index * 2;
    }

    /**
     * 300 gives "3.0.0".
     */
    public static String formatVersion(int version) {
        // Only the major part can have more than one digit: 1234 gives "12.3.4".
        return version / 100 + "." + version / 10 % 10 + "." + version % 10;
    }

    /**
     * Version line for the start and login screens; 0 stands for the installed version.
     */
    public static String getVersionText(int version, Context context) {
        if (version == 0) {
            try {
                // If the app's own package is not found, the method returns null instead of a
                // version line.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return "v" + formatVersion(version);
    }

    /**
     * The device id sent as "x".
     */
    public static String getAppSource(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a package's page in the app market.
     */
    public static void openMarket(Activity activity, String packageName) {
        try {
            // Needs an app that handles market: links. Without one, a toast is shown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            showToast(activity, "未找到应用市场");
        }
    }

    /**
     * A channel build carries its category id at the end of the package name, e.g. "..._53".
     */
    public static boolean isChannelPackage(String packageName) {
        // "com.a.b_53" matches. "com.a.b" and "com.a_53.b" do not, because the digits must end the
        // name.
        return packageName.matches(".*_\\d+");
    }

    public static boolean isMobileNumber(String phone) {
        // Eleven digits: a 1, then 3 to 9, then nine more. null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static void showToast(Context context, String message) {
        // A null context (a handler whose activity is gone) falls back to the application.
        Context appContext = context != null ? context.getApplicationContext() : App.appContext;
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        showToast(context, "网络连接失败，请检查网络后重试");
    }

    /**
     * Shows the server's message, or a general one when there is no reply or no message.
     */
    public static void showError(Context context, BaseResponse response) {
        // A null response, as from an unparsable reply, gets the general message.
        String message = response == null ? null : response.getMsg();
        showToast(context, TextUtils.isEmpty(message) ? "请求失败，请稍后重试" : message);
    }

    /**
     * Shows or hides a loading panel (a progress bar and a text) over its content.
     */
    public static void setLoading(View loading, View content, boolean isLoading) {
        // The loading panel and the content are always shown one at a time, never both.
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        content.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        if (isLoading) {
            // A new load after an error brings back the progress bar and the original loading
            // text.
            setPanelError(loading, null);
        }
    }

    /**
     * Turns the loading panel into an error message; null gives the general one.
     */
    public static void showError(View container, String message) {
        container.setVisibility(View.VISIBLE);
        setPanelError(container, message == null ? "加载失败，请稍后重试" : message);
    }

    private static void setPanelError(View panel, String error) {
        // A panel that is not a ViewGroup is left unchanged.
        if (!(panel instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) panel;
        for (int k = 0; k < group.getChildCount(); k++) {
            View child = group.getChildAt(k);
            if (child instanceof ProgressBar) {
                child.setVisibility(error == null ? View.VISIBLE : View.GONE);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                // The panel's own loading text waits in the tag while an error is shown.
                if (error != null) {
                    // The tag is written only once, so a second error cannot replace the saved
                    // loading text with the first error.
                    if (text.getTag() == null) {
                        text.setTag(text.getText());
                    }
                    text.setText(error);
                } else if (text.getTag() instanceof CharSequence) {
                    text.setText((CharSequence) text.getTag());
                }
            }
        }
    }

    public static void showPageIndex(TextView view, int current, int total) {
        view.setText(current + "/" + total);
    }

    public static void setTextSafely(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setClickableText(TextView view, CharSequence text) {
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setupProgressBar(Context context, ProgressBar progressBar) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getColor(context, R.color.a)));
    }

    public static void bindNoteEditor(Activity activity, TextView title, EditText editText, String note) {
        title.setText(TextUtils.isEmpty(note) ? "添加笔记" : "编辑笔记");
        editText.setText(note);
        // note must not be null: setSelection reads its length, even though the isEmpty check
        // above accepts null.
        editText.setSelection(note.length());
    }

    /**
     * Makes the popup close on an outside touch; dim also darkens the window behind it (the
     * popup's dismiss listener brings it back).
     */
    public static void setupPopup(Activity activity, PopupWindow popupWindow, boolean dim) {
        // A background is set so outside touches close the popup. It is transparent so nothing
        // shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (dim) {
            setBackgroundAlpha(activity, 0.5f);
        }
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // 0.5 dims the window behind the popup, and 1 restores it.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 1 light, 2 dark, as the system currently is.
     */
    public static int getSystemThemeMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Any value other than night-yes, including undefined, counts as light.
        return night == Configuration.UI_MODE_NIGHT_YES ? 2 : 1;
    }

    /**
     * Applies a resolved mode (1 light, 2 dark) as the app's night mode. While the user's choice
     * ("thm") is 0, the app keeps following the system, so later system switches still arrive in
     * MainActivity.onConfigurationChanged.
     */
    public static void applyTheme(Activity activity, int mode) {
        // setApplicationNightMode exists from Android 12 (S) on. Earlier versions change nothing
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager manager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
            int nightMode = Prefs.getThemeMode() == 0 ? UiModeManager.MODE_NIGHT_AUTO
                    : mode == 2 ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO;
            manager.setApplicationNightMode(nightMode);
        }
    }

    /**
     * Takes the theme chosen in a settings popup: 0 follow the system, 1 light, 2 dark.
     */
    public static void switchTheme(Activity activity, int themeMode, boolean recreate) {
        // "thm" keeps the choice, 0 included; "theme" keeps the resolved 1 or 2. applyTheme reads
        // "thm", so it has to be saved first.
        Prefs.saveInt("thm", themeMode);
        int mode = themeMode == 0 ? getSystemThemeMode(activity) : themeMode;
        Prefs.saveInt("theme", mode);
        applyTheme(activity, mode);
        if (recreate) {
            activity.recreate();
        }
    }

    /**
     * Closes every screen.
     */
    public static void exit(Activity activity) {
        // Loops over a copy because finishing an activity can remove it from the shared list
        // during the loop.
        for (Activity a : new ArrayList<>(ActivityStack.activities)) {
            a.finish();
        }
        // The caller is finished as well, even if it is not in the list.
        activity.finish();
    }

    /**
     * Forgets the login, closes the user's database and every screen, and starts over at the
     * splash screen.
     */
    public static void logout(Activity activity) {
        SharedPreferences.Editor editor = Prefs.prefs().edit();
        // Only these keys are removed; other settings, such as the theme, stay.
        for (String key : new String[]{"t", "usr", "pwd", "i", "pt", "at", "n", "ts", "se", "a"}) {
            editor.remove(key);
        }
        // commit writes to disk before the splash screen starts and reads the login.
        editor.commit();
        // Set to null after closing, so nothing reuses the closed database.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
        // The splash screen is started before exit, so a screen remains once the others are
        // finished.
        activity.startActivity(new Intent(activity, SplashActivity.class));
        exit(activity);
    }
}
