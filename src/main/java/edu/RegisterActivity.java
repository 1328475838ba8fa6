/*
 * Registers a phone account: the user enters a phone number, requests an SMS code, and submits the
 * code with a password. start can prefill the phone and password fields from intent extras u and
 * p, which onCreate reads. onClick handles three buttons: the password visibility toggle, the
 * send-code button with its 60 second countdown, and the register button. The register request
 * sends an encoded password; on success that same value is saved with the login data and
 * LoginSuccessHandler takes over, so the user ends up logged in.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BaseResponse;
import unnamed.PasswordEncoder;
import unnamed.Call;
import unnamed.InputTextUtil;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.LoginResponse;
import unnamed.LoginSuccessHandler;
import unnamed.Prefs;

/**
 * Registration by phone number, SMS code and a 6-16 character password; a new account is logged in
 * at once.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneInput, codeInput, passwordInput;
    public Button sendCodeButton;
    public ImageButton passwordToggleButton;
    /**
     * Created on the first send-code tap and reused; start() restarts it from 60 seconds on each
     * later send.
     */
    public CountDownTimer countDownTimer;

    /**
     * account and password prefill the fields (LoginResponseCallback passes what was typed there).
     */
    public static void start(Context context, String account, String password) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("u", account);
        intent.putExtra("p", password);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r);
        showTitle("注册");
        phoneInput = findViewById(R.id.S);
        codeInput = findViewById(R.id.O);
        passwordInput = findViewById(R.id.R);
        passwordToggleButton = findViewById(R.id.e);
        sendCodeButton = findViewById(R.id.d);
        String phone = getIntent().getStringExtra("u");
        String password = getIntent().getStringExtra("p");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }
        passwordToggleButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e: {
                int inputType = passwordInput.getInputType();
                // Only the exact text-plus-password type counts as hidden; any other input type is
                // switched to hidden on the next tap.
                if (inputType == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.y));
                    inputType = EditorInfo.TYPE_CLASS_TEXT;
                } else {
                    passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.x));
                    inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
                }
                passwordInput.setInputType(inputType);
                // The input type change can move the cursor, so it is placed after the last
                // character again.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            }
            case R.id.d: {
                String phone = InputTextUtil.getText(phoneInput);
                // Both the length of 11 and AppUtils.isMobileNumber must pass before any request
                // or countdown starts.
                if (phone.length() != 11 || !AppUtils.isMobileNumber(phone)) {
                    AppUtils.showToast(this, "请输入正确的11位手机号码!");
                    return;
                }
                if (countDownTimer == null) {
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds remaining, truncated: 59999 ms shows as 59.
                            sendCodeButton.setText("请等待(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            resetSendCode();
                        }
                    };
                }
                // The timer starts and the button is disabled before the request goes out, so
                // further taps cannot send another request while one is pending.
                countDownTimer.start();
                sendCodeButton.setEnabled(false);
                HashMap<String, Object> params = new HashMap<>();
                params.put("n", phone);
                params.put("t", "1");
                // Fields are the phone number and t set to "1".
                ApiClient.getDefaultInstance().postForm("13c0781dba49919e", params, new JsonCallback(1) {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the countdown is stopped and the button re-enabled at once
                        // instead of waiting out the 60 seconds.
                        countDownTimer.cancel();
                        resetSendCode();
                        AppUtils.showNetworkError(RegisterActivity.this);
                    }

                    @Override
                    public void onResponse(String body) {
                        BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
                        if (response == null || response.getResult() != 0) {
                            countDownTimer.cancel();
                            resetSendCode();
                            AppUtils.showError(RegisterActivity.this, response);
                            return;
                        }
                        // On success the timer keeps running and only onFinish re-enables the
                        // button.
                        AppUtils.showToast(RegisterActivity.this, "验证码已发送");
                    }
                });
                break;
            }
            case R.id.g: {
                String phone = InputTextUtil.getText(phoneInput);
                String code = InputTextUtil.getText(codeInput);
                String password = InputTextUtil.getText(passwordInput);
                // The same checks as LoginActivity makes for a phone account.
                if (phone.length() != 11 || !AppUtils.isMobileNumber(phone)) {
                    AppUtils.showToast(this, "请输入正确的11位手机号码!");
                } else if (TextUtils.isEmpty(code)) {
                    AppUtils.showToast(this, "请输入短信发送的验证码");
                } else if (password.length() > 16 || password.length() < 6) {
                    AppUtils.showToast(this, "密码长度为6-16位数!");
                } else {
                    // Encoded once so the value sent to the server and the value saved by
                    // saveLoginInfo are identical.
                    final String encodedPassword = PasswordEncoder.encodePassword(password);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("n", phone);
                    params.put("y", code);
                    params.put("w", encodedPassword);
                    params.put("c", Prefs.getCid());
                    params.put("x", AppUtils.getAppSource(this));
                    // v is always sent as 300.
                    params.put("v", 300);
                    ApiClient.getDefaultInstance().postForm("4c8d2e6f0a1b7395", params, new JsonCallback(1) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            AppUtils.showNetworkError(RegisterActivity.this);
                        }

                        @Override
                        public void onResponse(String body) {
                            LoginResponse response = JsonUtils.fromJson(body, LoginResponse.class);
                            if (response == null || response.getResult() != 0) {
                                AppUtils.showError(RegisterActivity.this, response);
                                return;
                            }
                            // Saved like a password login, so the next start logs in silently.
                            Prefs.saveLoginInfo(response, encodedPassword);
                            LoginSuccessHandler.handle(RegisterActivity.this, response);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Shared by the timer's onFinish and both failure paths of the send-code request.
     */
    public final void resetSendCode() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText("重新获取验证码");
    }
}
