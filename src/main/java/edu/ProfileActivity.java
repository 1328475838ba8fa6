/*
 * Shows and edits the signed-in user's account: nickname, gender, phone binding, WeChat binding
 * and avatar, plus account removal and logout. onCreate wires the click handlers, and onResume
 * rereads the labels from Prefs each time the screen returns, so edits made in ProfileEditActivity
 * appear without a result callback. An avatar change runs as a chain of activity results: camera
 * capture or album pick, then the system crop action, then an upload whose callback receives the
 * crop result. WeChat binding gets an authorization code either from static fields on
 * WXEntryActivity, read in onResume, or from the assistant app's result, and both routes end in
 * submitWechatBind.
 */
package edu;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import unnamed.AssistantInstaller;
import unnamed.BindResponse;
import unnamed.Call;
import unnamed.GenderPopupItemListener;
import unnamed.UndimDismissListener;
import unnamed.PhotoPopupItemListener;
import unnamed.ApiClient;
import unnamed.PhotoUploadCallback;
import unnamed.Prefs;
import unnamed.JsonCallback;
import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.ImageLoader;
import unnamed.ShareLauncher;
import unnamed.ChoiceAdapter;

import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 个人中心
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    // request codes
    private static final int REQ_PHOTO_ALBUM = 1;
    /**
     * The permission handler switches on the literals 1 and 2, which match the album and capture
     * values here.
     */
    private static final int REQ_PHOTO_CAPTURE = 2;
    private static final int REQ_PHOTO_CROPPED = 3;
    /**
     * Result of the assistant app's login screen, started from bindWechatAccount when no WeChat
     * app id is stored.
     */
    private static final int REQ_WECHAT_AUTH = 4;

    /**
     * wechatView is looked up in onResume, not onCreate, so it stays null until the first
     * onResume; submitWechatBind's callback writes to it.
     */
    public TextView nicknameView, genderView, phoneView, wechatView;
    /**
     * Filled from the stored avatar URL in onCreate only.
     */
    public ImageViewR avatarView;
    /**
     * Holds whichever popup (photo source or gender) was shown last; each tap replaces it, and
     * onDestroy dismisses only this last one.
     */
    public PopupWindow popupWindow;
    /**
     * Uri of the temporary camera output file, set in captureImage and cleared when the crop
     * result arrives; a FileProvider content Uri on SDK 24+ and a file Uri below.
     */
    public Uri avatarImage;
    /**
     * Both are refreshed in onResume; an empty phoneNumber picks bind mode 3 instead of change
     * mode 2, and a non-empty wechatId makes binding ask for confirmation first.
     */
    public String phoneNumber, wechatId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);
        showTitle("账号信息");

        nicknameView = findViewById(R.id.bE);
        genderView = findViewById(R.id.c2);
        phoneView = findViewById(R.id.bA);
        avatarView = findViewById(R.id.a6);
        // A null URL leaves whatever image the layout already shows.
        String avatarUrl = Prefs.getAvatarUrl();
        if (avatarUrl != null) {
            ImageLoader.getInstance().load(avatarUrl).into(avatarView, null);
        }
        // Every view registered here goes through onClick, which dispatches on the view id.
        findViewById(R.id.ak).setOnClickListener(this);
        findViewById(R.id.ax).setOnClickListener(this);
        findViewById(R.id.aF).setOnClickListener(this);
        findViewById(R.id.aL).setOnClickListener(this);
        findViewById(R.id.av).setOnClickListener(this);
        findViewById(R.id.aB).setOnClickListener(this);
        findViewById(R.id.bk).setOnClickListener(this);
        findViewById(R.id.an).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps an open popup from outliving the activity's window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    // 处理权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, code 1 opens the album picker and code 2 opens the camera; a denial or an
        // empty result array falls through to the shared toast, while unknown codes return
        // silently.
        switch (requestCode) {
            case 1: // 读取相册
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQ_PHOTO_ALBUM);
                    return;
                }
                break;
            case 2: // 读取摄像头
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                    return;
                }
                break;
            default:
                return;
        }
        AppUtils.showToast(this, "需要开启权限才能使用此功能");
    }

    // 处理拍照、相册回调的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch returns on its own; only the REQ_WECHAT_AUTH branch runs off the end of the
        // switch.
        switch (requestCode) {
            case REQ_PHOTO_ALBUM: // 相册
                if (resultCode == RESULT_OK) {
                    try {
                        // The picked image's Uri goes straight to the crop step at 100x100; a
                        // device with no crop activity gets a toast instead.
                        cropImage(data.getData(), 100);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(this, "裁剪图片失败了");
                    }
                }
                return;
            case REQ_PHOTO_CAPTURE: // 拍照
                if (resultCode != RESULT_OK) {
                    return;
                }
                // avatarImage is not written to the saved state, so it is null if the activity was
                // recreated while the camera ran, and then there is nothing to crop.
                if (avatarImage == null) {
                    return;
                }
                // Any exception from the crop launch, not only a missing crop activity, ends on
                // this toast.
                String text = "拍照失败了";
                try {
                    cropImage(avatarImage, 100);
                    return;
                } catch (Exception e) {
                }
                AppUtils.showToast(this, text);
                return;
            case REQ_PHOTO_CROPPED: // 剪切完毕
                // The capture file is deleted whether or not cropping succeeded. The cropped
                // bitmap comes back inline in data ("return-data" is true), so the temporary file
                // isn't needed after this point. Below SDK 24 it is a plain file Uri.
                if (avatarImage != null) {
                    if (ContentResolver.SCHEME_FILE.equals(avatarImage.getScheme())) {
                        new File(avatarImage.getPath()).delete();
                    } else {
                        getContentResolver().delete(avatarImage, null, null);
                    }
                    avatarImage = null;
                }
                // The upload request sends the user id and two fixed flags; PhotoUploadCallback
                // keeps the crop result Intent for use when the server answers.
                if (resultCode == RESULT_OK && data != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("u", Prefs.getUserId());
                    params.put("t", 1);
                    params.put("i", 1);
                    ApiClient.getDefaultInstance().postForm("3c095b3d7ecf41ad", params, new PhotoUploadCallback(this, data));
                }
                return;
            case REQ_WECHAT_AUTH:
                // Results whose extra t is not 0 are ignored. For the rest, extra r selects the
                // outcome: 0 means success with the code in extra m, -2 a cancel, -4 a refusal,
                // and any other value a generic failure.
                if (resultCode != RESULT_OK || data.getIntExtra("t", 0) != 0) {
                    return;
                }
                int r = data.getIntExtra("r", 0);
                if (r == 0) {
                    AppUtils.showToast(this, "微信授权成功，绑定中...");
                    submitWechatBind(data.getStringExtra("m"));
                } else if (r == -2) {
                    AppUtils.showToast(this, "你已取消微信绑定");
                } else if (r == -4) {
                    AppUtils.showToast(this, "你拒绝了授权");
                } else {
                    AppUtils.showToast(this, "无法用微信绑定，请联系客服报告问题");
                }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ak: // choose avatar source
                View photoLayout = LayoutInflater.from(this).inflate(R.layout.a3, null);
                ListView photoListView = photoLayout.findViewById(R.id.aP);
                // Focusable, so the popup takes key input such as Back.
                popupWindow = new PopupWindow(photoLayout, WRAP_CONTENT, WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new UndimDismissListener(this));
                photoListView.setOnItemClickListener(new PhotoPopupItemListener(this));
                String[] options = new String[]{"拍照", "从相册选择"};
                photoListView.setAdapter(new ArrayAdapter<>(this, R.layout.a0,
                        R.id.c_, options));
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                return;
            case R.id.ax: // tap change nickname
                // Extra t picks the ProfileEditActivity mode: 0 nickname, 1 password, 2 change
                // phone, 3 bind phone.
                intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("t", 0);
                startActivityForResult(intent, REQ_PHOTO_ALBUM);
                return;
            case R.id.aB: // edit password
                intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("t", 1); // change password
                // break rather than return, so the shared startActivity after the switch launches
                // it with no result expected; onResume picks up any change.
                break;
            case R.id.av: // bind or change phone number
                intent = new Intent(this, ProfileEditActivity.class);
                // Example: an empty stored username gives mode 3 (bind); a stored number gives
                // mode 2 (change).
                intent.putExtra("t", TextUtils.isEmpty(phoneNumber) ? 3 : 2);
                break;
            case R.id.aL: // 绑定微信
                // Already bound: a confirmation dialog comes first, and cancelling it does
                // nothing.
                if (!TextUtils.isEmpty(wechatId)) {
                    ConfirmDialog.createDialog(this, "你已绑定微信，要变更绑定其他微信号吗?", null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            bindWechatAccount();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } else {
                    bindWechatAccount();
                }
                return;
            case R.id.aF: // select gender
                View layout = LayoutInflater.from(this).inflate(R.layout.a3, null);
                ListView listView = layout.findViewById(R.id.aP);
                popupWindow = new PopupWindow(layout, WRAP_CONTENT, WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new UndimDismissListener(this));
                listView.setOnItemClickListener(new GenderPopupItemListener(this));
                // The current index is passed in so the list can mark the selected gender.
                int selectedGender = Prefs.getGenderIndex();
                // The gender list is built from Prefs.GENDERS, and the chosen item is handled by
                // GenderPopupItemListener.
                listView.setAdapter(new ChoiceAdapter(this, Prefs.GENDERS, selectedGender));
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                return;
            case R.id.bk: // destroy account
                startActivity(new Intent(this, DeactiveActivity.class));
                return;
            case R.id.an: // logout
                AppUtils.logout(this);
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key n holds the nickname; a missing key shows empty text.
        nicknameView.setText(Prefs.prefs().getString("n", ""));
        // The stored gender index is used directly as an array index, so it must stay within
        // Prefs.GENDERS.
        genderView.setText(Prefs.GENDERS[Prefs.getGenderIndex()]);
        wechatView = findViewById(R.id.bc);
        Prefs.prefs().edit().remove("t").apply();
        // Key pt holds the bound WeChat identity written by submitWechatBind; null or empty counts
        // as unbound.
        wechatId = Prefs.prefs().getString("pt", null);
        if (TextUtils.isEmpty(wechatId)) {
            wechatView.setText("未绑定");
        } else {
            wechatView.setText("已绑定");
        }
        phoneNumber = Prefs.getUsername();
        // With no phone number, the password entry aB and view cq are hidden, so password mode 1
        // can only be opened once a number is bound.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneView.setText("未绑定");
            findViewById(R.id.cq).setVisibility(View.GONE);
            findViewById(R.id.aB).setVisibility(View.GONE);
        } else {
            phoneView.setText(phoneNumber);
            findViewById(R.id.cq).setVisibility(View.VISIBLE);
            findViewById(R.id.aB).setVisibility(View.VISIBLE);
        }

        // -9527 marks that no WeChat authorization result is pending
        if (WXEntryActivity.errCode != -9527) {
            // The pending values are copied and the statics reset to -9527 and null before use, so
            // one authorization is submitted only once even if onResume runs again.
            int errCode = WXEntryActivity.errCode;
            String code = WXEntryActivity.code;
            WXEntryActivity.errCode = -9527;
            WXEntryActivity.code = null;
            // errCode 0 with an empty code still counts as a failure, and the toast shows errCode.
            if (errCode == 0 && !TextUtils.isEmpty(code)) {
                submitWechatBind(code);
            } else {
                AppUtils.showToast(this, "微信授权失败:" + errCode);
            }
        }
    }

    // starts WeChat authorization, directly or through the assistant app
    public final void bindWechatAccount() {
        // With this app's own WeChat app id the share launcher is used directly. Otherwise binding
        // needs both WeChat and the assistant app installed, and the assistant app returns its
        // result through REQ_WECHAT_AUTH.
        String appId = Prefs.getWechatAppId();
        if (!TextUtils.isEmpty(appId)) {
            ShareLauncher.registerApp(this, appId, true);
            // Scope snsapi_userinfo; the answer arrives later through WXEntryActivity's static
            // fields, which onResume reads.
            ShareLauncher.sendAuthRequest(this, appId, "snsapi_userinfo", "bkbd");
            return;
        }
        // The checks run in order, WeChat first, then the assistant app; each failure stops the
        // binding with a toast or an install prompt.
        if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) { // weixin not installed
            AppUtils.showToast(this, "请先安装微信先，亲");
            return;
        }
        if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) { // assistant not installed
            ConfirmDialog.createDialog(this, "需安装[备考宝典助手]才能使用绑定微信，现在安装吗?", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    AssistantInstaller.install(ProfileActivity.this);
                }

                @Override
                public void onCancel() {
                }
            }).show();
            return;
        }

        Intent intent = new Intent();
        // Opens the assistant's login screen by explicit component; onActivityResult only accepts
        // a result whose t is 0.
        intent.setComponent(new ComponentName("com.beikaobaodian.main", "com.beikaobaodian.LoginActivity"));
        intent.putExtra("t", 0); // login type
        intent.putExtra("a", "YOUR_WECHAT_APP_ID");
        startActivityForResult(intent, REQ_WECHAT_AUTH);
    }

    /**
     * Sends the authorization code as y with app and device details (package name, Cid, install
     * source, SDK level, model and a fixed 300 in v). On result 0 the returned msg is stored under
     * pt, becomes wechatId and flips the label to bound; any other result, including a null parse
     * result, goes to showError, and a network failure shows its own toast.
     */
    public final void submitWechatBind(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("a", Prefs.getWechatAppId());
        params.put("u", Prefs.getUserId());
        params.put("y", code);
        params.put("p", getPackageName());
        params.put("c", Prefs.getCid());
        params.put("x", AppUtils.getAppSource(this));
        params.put("s", Build.VERSION.SDK_INT);
        params.put("m", Build.MODEL);
        params.put("v", 300);
        ApiClient.getDefaultInstance().get("2cde15bdeda0715e", params, new JsonCallback(1) {
            @Override
            public void onResponse(String text) {
                BindResponse info = JsonUtils.fromJson(text, BindResponse.class);
                if (info != null && info.getResult() == 0) {
                    AppUtils.showToast(ProfileActivity.this, "绑定成功");
                    // Persisting pt makes the next onResume show the account as bound too.
                    Prefs.saveString("pt", info.getMsg());
                    wechatId = info.getMsg();
                    wechatView.setText("已绑定");
                } else {
                    AppUtils.showError(ProfileActivity.this, info);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showToast(ProfileActivity.this, "微信绑定失败");
            }
        });
    }

    /**
     * Asks a crop activity for a square of size by size (1:1 aspect, e.g. 100 gives 100x100)
     * returned inline in the result Intent; read permission is granted because the Uri may be a
     * FileProvider content Uri. startActivityForResult throws ActivityNotFoundException when no
     * activity handles the action, which both callers catch.
     */
    public final void cropImage(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_PHOTO_CROPPED);
    }

    public final void captureImage() {
        // The name is ~ plus the current milliseconds plus .jpg, so each capture gets a new file
        // in the external cache directory.
        String fileName = "~" + System.currentTimeMillis() + ".jpg";
        File file = new File(getExternalCacheDir(), fileName);
        try {
            // From SDK 24 a file Uri handed to another app throws, so a FileProvider Uri with
            // authority packageName.fileprovider is used; this needs a matching provider
            // declaration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                avatarImage = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                avatarImage = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarImage);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQ_PHOTO_CAPTURE);
        } catch (Exception e) {
            AppUtils.showToast(this, "拍照失败了，请从本地相册选择吧");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Adds nothing to the saved state; avatarImage in particular is not kept.
        super.onSaveInstanceState(bundle);
    }
}
