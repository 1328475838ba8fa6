/*
 * Runs the startup and login screen. onCreate lays out the views and calls checkVersion, which
 * posts the init request, saves any changed "wp", "qp" and "fl" settings, and then either shows a
 * ShareMenu or moves on to checkLoginState to log in again with stored credentials. If there are
 * no usable credentials, showLoginButtons offers phone, register and WeChat login. A WeChat code
 * comes back either through WXEntryActivity's static fields, read in onResume, or through
 * onActivityResult with request code 3, and both paths end in loginWithWechat. Network failures
 * call setLoadingState(true), and the R.id.A click undoes that and runs checkVersion again.
 */
package edu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BindResponse;
import unnamed.Call;
import unnamed.InitResponse;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.LoginResponse;
import unnamed.LoginSuccessHandler;
import unnamed.Prefs;
import unnamed.ShareLauncher;
import unnamed.ShareMenu;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Server result code for success; the other callbacks compare against the literal 0, which has
     * the same meaning.
     */
    public static final int ERROR_NONE = 0;

    public Button phoneLoginButton;
    public Button wechatLoginButton;
    public ProgressBar progressBar;
    public TextView statusText;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Static so the anonymous callbacks can call it with an explicit activity. true shows
     * loadingLayout and hides contentLayout, false does the reverse, so exactly one of the two is
     * visible.
     */
    public static void setLoadingState(SplashActivity activity, boolean isLoading) {
        activity.contentLayout.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
        activity.loadingLayout.setVisibility(!isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Auto-login with what an earlier login saved. A missing user id ("i" is -1) or a missing
     * credential skips the network and shows the login buttons instead.
     */
    public void checkLoginState() {
        SharedPreferences prefs = Prefs.prefs();
        int userId = prefs.getInt("i", -1);
        if (userId == -1) {
            showLoginButtons();
            return;
        }
        // Type 1 uses the stored "pwd" and type 2 uses the "pt" that a WeChat bind stores. Any
        // other type leaves credential null and falls back to the buttons.
        int type = prefs.getInt("t", 1);
        String credential = null;
        if (type == 1) {
            credential = prefs.getString("pwd", null);
        } else if (type == 2) {
            credential = prefs.getString("pt", null);
        }
        if (credential == null) {
            showLoginButtons();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("t", type);
        params.put("u", userId);
        params.put("w", credential);
        params.put("c", Prefs.getCid());
        params.put("x", AppUtils.getAppSource(this));
        params.put("s", Build.VERSION.SDK_INT);
        params.put("ov", Build.VERSION.RELEASE);
        params.put("m", Build.MODEL);
        // Client version 300, the same number checkVersion sends and compares the server's v
        // against.
        params.put("v", 300);

        final SplashActivity activity = this;
        ApiClient.getDefaultInstance().postForm("d56b699830e77ba5", params,
            new JsonCallback(1) {
                @Override
                public void onResponse(String body) {
                    LoginResponse response = JsonUtils.fromJson(body, LoginResponse.class);
                    if (response != null && response.getResult() == ERROR_NONE) {
                        SharedPreferences.Editor editor = Prefs.prefs().edit();
                        // Keep the returned token together with the current time in "ts" before
                        // handing the response to LoginSuccessHandler.
                        editor.putString("at", response.t);
                        editor.putLong("ts", System.currentTimeMillis());
                        editor.apply();
                        LoginSuccessHandler.handle(activity, response);
                    } else {
                        AppUtils.showError(activity, response);
                        // The login buttons appear only when rsError() is true. Other errors just
                        // show the message and leave the screen as it is.
                        if (response != null && response.rsError()) {
                            SplashActivity.this.showLoginButtons();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Swaps in loadingLayout; the R.id.A click handler reverses this and restarts
                    // from checkVersion.
                    setLoadingState(activity, true);
                }
            });
    }

    /**
     * Chooses between login and bind by whether a user id is already stored. With no user the code
     * is sent by postForm as a login; with a user it is sent by get to the same endpoint along
     * with "u" and without "ov", as a bind to that account.
     */
    public final void loginWithWechat(final Activity activity, String authCode) {
        int existingUserId = Prefs.getUserId();
        if (existingUserId == -1) {
            Map<String, Object> params = new HashMap<>();
            params.put("a", Prefs.getWechatAppId());
            params.put("y", authCode);
            params.put("p", getPackageName());
            params.put("c", Prefs.getCid());
            params.put("x", AppUtils.getAppSource(this));
            params.put("s", Build.VERSION.SDK_INT);
            params.put("ov", Build.VERSION.RELEASE);
            params.put("m", Build.MODEL);
            params.put("v", 300);
            ApiClient.getDefaultInstance().postForm("2cde15bdeda0715e",
                params, new JsonCallback(1) {
                    @Override
                    public void onResponse(String body) {
                        LoginResponse response = JsonUtils.fromJson(body, LoginResponse.class);
                        if (response != null && response.getResult() == 0) {
                            // Saves the login data before LoginSuccessHandler runs, so later code
                            // can read it from Prefs.
                            Prefs.saveLoginInfo(response, null);
                            LoginSuccessHandler.handle(SplashActivity.this, response);
                        } else {
                            AppUtils.showError(activity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppUtils.showToast(activity, "微信登录失败");
                    }
                });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("a", Prefs.getWechatAppId());
            params.put("u", existingUserId);
            params.put("y", authCode);
            params.put("p", getPackageName());
            params.put("c", Prefs.getCid());
            params.put("x", AppUtils.getAppSource(this));
            params.put("s", Build.VERSION.SDK_INT);
            params.put("m", Build.MODEL);
            params.put("v", 300);
            ApiClient.getDefaultInstance().get("2cde15bdeda0715e",
                params, new JsonCallback(1) {
                    @Override
                    public void onResponse(String body) {
                        BindResponse response = JsonUtils.fromJson(body, BindResponse.class);
                        if (response != null && response.getResult() == 0) {
                            AppUtils.showToast(SplashActivity.this, "绑定成功");
                            // The bind reply's msg is saved under "pt", which is the credential
                            // checkLoginState reads for type 2 logins.
                            Prefs.saveString("pt", response.getMsg());
                        } else {
                            AppUtils.showError(SplashActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppUtils.showToast(SplashActivity.this, "微信绑定失败");
                    }
                });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // R.id.f is the phone login button (see onCreate) and opens LoginActivity.
        if (id == R.id.f) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.g) {
            RegisterActivity.start(this, null, null);
        } else if (id == R.id.i) {
            Activity activity = this;
            String message;
            // WeChat must be installed. With an app id, authorization runs directly. Without one,
            // the work goes to the other package, which is offered for install if it is missing.
            if (!AppUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                message = "你还没有安装微信，请先安装微信客户端";
            } else {
                String appId = Prefs.getWechatAppId();
                if (!TextUtils.isEmpty(appId)) {
                    ShareLauncher.registerApp(activity, appId, true);
                    ShareLauncher.sendAuthRequest(activity, appId, "snsapi_userinfo", "bkbd");
                    return;
                } else if (!AppUtils.isPackageInstalled(activity, "com.beikaobaodian.main")) {
                    ConfirmDialog.createDialog(activity, "需安装[示例应用]才能使用微信登录，现在安装吗?", null,
                            new SplashExitListener(this)).show();
                    return;
                } else {
                    message = "登录失败，请联系客服解决此问题";
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.beikaobaodian.main", "com.beikaobaodian.LoginActivity"));
                        intent.putExtra("t", 0);
                        intent.putExtra("a", "YOUR_WECHAT_APP_ID");
                        // Request code 3 is the only one onActivityResult handles; if starting the
                        // activity throws, control falls through to the toast with the message set
                        // above.
                        startActivityForResult(intent, 3);
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }
            AppUtils.showToast(activity, message);
        } else if (id == R.id.A) {
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            checkVersion();
        } else if (id == R.id.cj) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://www.exam-helper.example/");
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be in place before setContentView so the layout is inflated with it.
        setTheme(R.style.h);
        AppUtils.applyTheme(this, Prefs.getTheme());
        setContentView(R.layout.t);
        View decorView = getWindow().getDecorView();
        Resources resources = getResources();
        decorView.setBackgroundColor(resources.getColor(R.color.b));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        phoneLoginButton = findViewById(R.id.f);
        wechatLoginButton = findViewById(R.id.i);
        progressBar = findViewById(R.id.aS);
        loadingLayout = findViewById(R.id.aC);
        contentLayout = findViewById(R.id.at);
        statusText = findViewById(R.id.b9);
        Button retryButton = findViewById(R.id.A);
        AppUtils.setupProgressBar(this, progressBar);
        findViewById(R.id.cj).setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        ImageView logoView = findViewById(R.id.a8);
        // The logo is 100 dp square, converted with the system density; for example, a density of
        // 3.0 gives 300 px for both width and height.
        int logoSize = (int) (Resources.getSystem().getDisplayMetrics().density * 100.0F);
        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        layoutParams.height = logoSize;
        layoutParams.width = logoSize;
        logoView.setLayoutParams(layoutParams);
        String notice = AppUtils.getVersionText(0, this);
        AppUtils.setTextSafely(statusText, notice);
        // Starts the startup chain; the result decides between the ShareMenu, auto-login and the
        // login buttons.
        checkVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // -9527 means no pending WeChat authorization result
        int errCode = WXEntryActivity.errCode;
        // Both static fields are cleared before they are used, so each authorization result is
        // handled once even if onResume runs again. Code 0 logs in, -2 is ignored without a toast,
        // and any other code is shown in a toast.
        if (errCode != -9527) {
            String code = WXEntryActivity.code;
            WXEntryActivity.errCode = -9527;
            WXEntryActivity.code = null;
            if (errCode == 0) {
                loginWithWechat(this, code);
            } else if (errCode != -2) {
                AppUtils.showToast(this, "微信授权失败:" + errCode);
            }
        }
    }

    /**
     * Sends channel, package, version 300 and app source. A null or failed response only shows the
     * error and stops the chain, so neither checkLoginState nor the login buttons run.
     */
    public final void checkVersion() {
        int channelId = Prefs.getCid();
        Map<String, Object> params = new HashMap<>();
        params.put("c", channelId);
        params.put("p", getPackageName());
        params.put("v", 300);
        params.put("x", AppUtils.getAppSource(this));
        ApiClient.getDefaultInstance().postForm("2af72f100c356273", params, new JsonCallback(1) {
            @Override
            public void onResponse(String str) {
                InitResponse response = JsonUtils.fromJson(str, InitResponse.class);
                if (response == null || response.getResult() != 0) {
                    AppUtils.showError(SplashActivity.this, response);
                    return;
                }
                // Counts the changed settings so the editor is applied only when something
                // differs. For example, if wp and fl changed but qp did not, the count reaches 2
                // and one apply writes both.
                int changeCount = 0;
                boolean shouldCheckSession = true;
                String oldOpenId = Prefs.getWechatAppId();
                String oldQqOpenId = Prefs.getQuestionPosition();
                int oldLastFlag = Prefs.getFlag();
                // Null strings become "" so the equals comparisons below can't be handed null and
                // an empty value is stored as "".
                if (response.wp == null) {
                    response.wp = "";
                }
                if (response.qp == null) {
                    response.qp = "";
                }
                SharedPreferences.Editor editor = Prefs.prefs().edit();
                if (!oldOpenId.equals(response.wp)) {
                    editor.putString("wp", response.wp);
                    changeCount = 1;
                }
                if (!oldQqOpenId.equals(response.qp)) {
                    editor.putString("qp", response.qp);
                    changeCount++;
                }
                int newLastFlag = response.fl;
                if (oldLastFlag != newLastFlag) {
                    editor.putInt("fl", newLastFlag);
                    changeCount++;
                }
                if (changeCount > 0) {
                    editor.apply();
                }
                // A server version above the client's 300 shows the ShareMenu, loaded with the
                // init data, and the automatic login check is skipped.
                if (response.v > 300) {
                    ShareMenu shareMenu = new ShareMenu(SplashActivity.this);
                    shareMenu.setInitData(response);
                    shareMenu.show();
                    shouldCheckSession = false;
                }
                if (shouldCheckSession) {
                    SplashActivity.this.checkLoginState();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                SplashActivity.setLoadingState(SplashActivity.this, true);
            }
        });
    }

    /**
     * Turns the login UI on and the spinner off. The WeChat button is set VISIBLE first and then
     * overridden by AppUtils.hasFlag on the stored flag with 4, so its final state follows the
     * "fl" value that checkVersion saved.
     */
    public final void showLoginButtons() {
        phoneLoginButton.setVisibility(View.VISIBLE);
        wechatLoginButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        int lastFlag = Prefs.getFlag();
        boolean hasFlag = AppUtils.hasFlag(lastFlag, 4);
        wechatLoginButton.setVisibility(hasFlag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles results from the request started in onClick with code 3, which returned
        // RESULT_OK and has extra "t" equal to 0, the same value sent with the request.
        if (requestCode != 3) return;
        if (resultCode != RESULT_OK) return;

        int callbackType = data.getIntExtra("t", 0);
        if (callbackType != 0) return;

        // Code 0 passes the "m" extra to loginWithWechat as the auth code. -2 and -4 get their own
        // toasts, and any other code suggests phone login. A missing "r" extra reads as 0.
        int errorCode = data.getIntExtra("r", 0);
        switch (errorCode) {
            case 0:
                loginWithWechat(this, data.getStringExtra("m"));
                break;
            case -2:
                AppUtils.showToast(this, "你已取消微信登录");
                break;
            case -4:
                AppUtils.showToast(this, "用户拒绝授权");
                break;
            default:
                AppUtils.showToast(this, "无法用微信登录，请用手机号登录");
                break;
        }
    }
}
