/*
 * One screen serves four account edits, chosen by the Intent extra t: 0 nickname, 1 password, 2
 * change phone with an SMS code, 3 bind phone with a password, while any other value finishes at
 * once. onCreate relabels three shared label and input pairs for the mode. onClick checks the
 * inputs locally before ApiClient sends anything, and each save request carries the user id and
 * access token. The callback classes, each given this activity and the new value, handle the
 * server replies. ResendTimer holds the send-code button disabled for 60 seconds and is cancelled
 * in onDestroy.
 */
package edu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.PasswordEncoder;
import unnamed.InputTextUtil;
import unnamed.PhoneChangeCallback;
import unnamed.Prefs;
import unnamed.NicknameCallback;
import unnamed.PasswordChangeCallback;
import unnamed.SendCodeCallback;
import unnamed.AppUtils;

/**
 * 修改昵称、密码、手机号
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared across modes: the first input takes a nickname, current password or phone number; the
     * second a new password, code or password; the third only the password confirmation.
     */
    public EditText firstInput, secondInput, thirdInput;
    public Button sendCodeButton;
    /**
     * Created on the first valid send and reused after that, so start() restarts the full
     * 60-second count.
     */
    public ResendTimer resendTimer; // 重发验证码
    /**
     * Read once in onCreate; the save branch of onClick switches on it.
     */
    public int mode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.p);
        TextView firstLabel = findViewById(R.id.aM);
        TextView secondLabel = findViewById(R.id.aN);
        TextView thirdLabel = findViewById(R.id.aO);
        sendCodeButton = findViewById(R.id.u);
        firstInput = findViewById(R.id.K);
        secondInput = findViewById(R.id.L);
        thirdInput = findViewById(R.id.M);

        // j is the save button and u the send-code button.
        findViewById(R.id.j).setOnClickListener(this);
        findViewById(R.id.u).setOnClickListener(this);

        mode = getIntent().getIntExtra("t", 0);
        switch (mode) {
            case 0: // 编辑昵称
                showTitle("修改昵称");
                firstLabel.setText("昵称");
                firstInput.setHint("2-12个字符");
                firstInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1: // 修改密码
                showTitle("修改密码");
                // Mode 1 makes both ad and ae visible; modes 2 and 3 show only ad.
                findViewById(R.id.ad).setVisibility(View.VISIBLE);
                findViewById(R.id.ae).setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.GONE);
                firstLabel.setText("当前密码");
                secondLabel.setText("新密码");
                thirdLabel.setText("新密码");
                firstInput.setHint("请输入当前密码");
                // TYPE_TEXT_VARIATION_PASSWORD takes effect only when combined with
                // TYPE_CLASS_TEXT.
                firstInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                secondInput.setHint("请输入6-16位新密码");
                secondInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                thirdInput.setHint("再次输入新密码");
                thirdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 2: // 修改手机号
                showTitle("修改手机号");
                findViewById(R.id.ad).setVisibility(View.VISIBLE);
                firstLabel.setText("手机号");
                secondLabel.setText("验证码");
                firstInput.setHint("请输入新手机号");
                firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                secondInput.setHint("请输入验证码");
                secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                sendCodeButton.setVisibility(View.VISIBLE);
                // return skips the shared GONE below, so only mode 2 keeps the send-code button
                // shown.
                return;
            case 3: // 绑定手机号
                showTitle("绑定手机号");
                findViewById(R.id.ad).setVisibility(View.VISIBLE);
                firstLabel.setText("手机号");
                secondLabel.setText("密码");
                firstInput.setHint("请输入手机号");
                firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                secondInput.setHint("请输入6-16位密码");
                secondInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                // Unknown modes close the screen at once.
                finish();
                return;
        }
        sendCodeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        String phone, checkCode, password, oldPassword, confirmPassword;
        HashMap<String, Object> params;
        String toastMessage;
        switch (view.getId()) {
            case R.id.u: // send verification code to phone
                phone = InputTextUtil.getText(firstInput);
                // Length is checked before format, so a 10-digit input gets the length message
                // even if its digits are otherwise valid.
                if (phone.length() != 11) {
                    toastMessage = "你输入的手机号长度不对，请输入正确的11位手机号码!";
                } else if (!AppUtils.isMobileNumber(phone)) {
                    toastMessage = "你输入的手机号码格式不正确，请重新检查输入!";
                } else {
                    // The button is disabled and the timer started before the request is sent;
                    // onFinish re-enables it.
                    if (resendTimer == null) {
                        resendTimer = new ResendTimer(60 * 1000, 1000);
                    }
                    resendTimer.start(); // 开始倒计时
                    sendCodeButton.setEnabled(false);
                    params = new HashMap<>();
                    params.put("n", phone);
                    params.put("u", Prefs.getUserId());
                    params.put("t", "3");
                    ApiClient.getDefaultInstance().postForm("13c0781dba49919e", params, new SendCodeCallback(this));
                    return;
                }
                AppUtils.showToast(this, toastMessage);
                return;
            case R.id.j: // tap save button
                switch (mode) {
                    case 0: // edit nickname
                        String nickname = InputTextUtil.getText(firstInput);
                        // Both bounds are inclusive: 2 and 12 characters pass, 1 and 13 do not,
                        // counting UTF-16 units.
                        if (nickname.length() >= 2 && nickname.length() <= 12) {
                            params = new HashMap<>();
                            params.put("u", Prefs.getUserId());
                            params.put("at", Prefs.getAccessToken());
                            params.put("n", nickname);
                            ApiClient.getDefaultInstance().postForm("e80674170aae0390", params, new NicknameCallback(this, nickname));
                        } else {
                            toastMessage = "请填写正确的昵称（2-12字符之间）";
                            AppUtils.showToast(this, toastMessage);
                        }
                        return;
                    case 1: // edit password
                        oldPassword = InputTextUtil.getText(firstInput);
                        password = InputTextUtil.getText(secondInput);
                        confirmPassword = InputTextUtil.getText(thirdInput);
                        // The checks run in order, and the first one that fails chooses the toast.
                        if (TextUtils.isEmpty(oldPassword)) {
                            toastMessage = "请填写当前密码";
                        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                            toastMessage = "请填写新的密码";
                        } else if (password.length() < 6 || password.length() > 16) {
                            toastMessage = "密码应为6-16位字符";
                        } else if (!password.equals(confirmPassword)) {
                            toastMessage = "两次密码不相同";
                        } else {
                            // Both passwords are encoded before sending, and the encoded new one
                            // also goes to PasswordChangeCallback.
                            oldPassword = PasswordEncoder.encodePassword(oldPassword);
                            password = PasswordEncoder.encodePassword(password);
                            params = new HashMap<>();
                            params.put("u", Prefs.getUserId());
                            params.put("at", Prefs.getAccessToken());
                            params.put("v1", oldPassword);
                            params.put("v2", password);
                            ApiClient.getDefaultInstance().postForm("5f44e30653e53012", params, new PasswordChangeCallback(this, password));
                            return;
                        }
                        AppUtils.showToast(this, toastMessage);
                        return;
                    case 2: // change phone number
                        phone = InputTextUtil.getText(firstInput);
                        checkCode = InputTextUtil.getText(secondInput);
                        if (phone.length() != 11) {
                            toastMessage = "你输入的手机号长度不对，请输入正确的11位手机号码!";
                        } else if (!AppUtils.isMobileNumber(phone)) {
                            toastMessage = "你输入的手机号码格式不正确，请重新检查输入!";
                        } else if (checkCode.length() <= 0) {
                            toastMessage = "请填写正确的验证码";
                        } else {
                            params = new HashMap<>();
                            params.put("u", Prefs.getUserId());
                            params.put("at", Prefs.getAccessToken());
                            params.put("c", checkCode);
                            params.put("v", phone);
                            ApiClient.getDefaultInstance().postForm("9f93ce93d450ce0e", params, new PhoneChangeCallback(this, phone));
                            return;
                        }
                        AppUtils.showToast(this, toastMessage);
                        return;
                    case 3: // bind phone number to this account
                        phone = InputTextUtil.getText(firstInput);
                        password = InputTextUtil.getText(secondInput);
                        if (phone.length() != 11) {
                            toastMessage = "你输入的手机号长度不对，请输入正确的11位手机号码!";
                        } else if (!AppUtils.isMobileNumber(phone)) {
                            toastMessage = "你输入的手机号码格式不正确，请重新检查输入!";
                        } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
                            AppUtils.showToast(this, "请输入6-16位新密码");
                            secondInput.setText("");
                            return;
                        } else {
                            // Unlike mode 2, this sends a password in p and no code, using get
                            // rather than postForm, on the same endpoint and callback.
                            password = PasswordEncoder.encodePassword(password);
                            params = new HashMap<>();
                            params.put("u", Prefs.getUserId());
                            params.put("at", Prefs.getAccessToken());
                            params.put("v", phone);
                            params.put("p", password);
                            ApiClient.getDefaultInstance().get("9f93ce93d450ce0e", params, new PhoneChangeCallback(this, phone));
                            return;
                        }
                        AppUtils.showToast(this, toastMessage);
                        return;
                    default:
                    return;
                }
            default: return;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick from writing to the button after the activity is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Drives the send-code button through the wait: each tick shows the whole seconds left, and
     * the finish restores the button for a new request.
     */
    public class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, e.g. 9999 ms left shows 9; the first tick, right after
            // start, shows about 60.
            long resendWait = millisUntilFinished / 1000;
            if (resendWait < 10) {
                sendCodeButton.setText("请等待" + "(" + resendWait + ")");
            } else {
                sendCodeButton.setText("请等待" + "(" + resendWait + ")");
            }
        }

        @Override
        public void onFinish() {
            // Re-enabling here is what lets the user request a new code.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新获取验证码");
        }
    }
}
