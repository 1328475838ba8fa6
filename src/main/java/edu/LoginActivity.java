/*
 * Login screen: it prefills phone and password from the launching Intent's "u" and "p" extras,
 * checks the input locally, then posts an encoded password with device details through
 * ApiClient.postForm. The account field takes either an email, checked against the platform email
 * pattern, or an 11-character number that must also pass AppUtils.isMobileNumber. One onClick
 * switch also handles the password visibility toggle and navigation to registration or to
 * FindPwdActivity. A version text from AppUtils.getVersionText is shown at startup.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.PasswordEncoder;
import unnamed.InputTextUtil;
import unnamed.Prefs;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneInput, passwordInput;
    /**
     * Sent under key "t" with every login request.
     */
    public static final int DEFAULT_MODE = 0;
    public ImageButton passwordToggleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);
        showTitle("登录");
        phoneInput = this.findViewById(R.id.S);
        passwordInput = this.findViewById(R.id.R);
        Button login = this.findViewById(R.id.f);
        passwordToggleButton = this.findViewById(R.id.e);

        Intent intent = getIntent();
        String phone = intent.getStringExtra("u");
        String password = intent.getStringExtra("p");

        // Empty or missing extras leave the fields as laid out, so the screen also works when
        // opened without extras.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }

        login.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);
        findViewById(R.id.bY).setOnClickListener(this);//注册
        findViewById(R.id.bs).setOnClickListener(this);//忘记密码
        TextView versionInfo = this.findViewById(R.id.b9);
        AppUtils.setTextSafely(versionInfo, AppUtils.getVersionText(0, this));

    }

    @Override
    public void onClick(View v) {
        int input_type;
        switch (v.getId()) {
            case R.id.f:
                String phoneNumber = InputTextUtil.getText(phoneInput);
                String password = InputTextUtil.getText(passwordInput);
                String errorMessage;
                // The empty checks and the 6-16 length rule (both bounds inclusive) only set
                // errorMessage; the shared toast after the chain shows it.
                if (TextUtils.isEmpty(phoneNumber)) {
                    errorMessage = "请输入手机号!";
                } else if (TextUtils.isEmpty(password)) {
                    errorMessage = "请输入密码!";
                } else if (password.length() > 16 || password.length() < 6) {
                    errorMessage = "密码长度为6-16位数!";
                } else {
                    if (phoneNumber.contains("@")) {
                        boolean isMail = Patterns.EMAIL_ADDRESS.matcher(phoneNumber).matches();
                        if (!isMail) {
                            errorMessage = "你输入的邮箱格式不正确，请重新检查输入!";
                            AppUtils.showToast(this, errorMessage);
                            // Format errors toast and return at once, so the shared toast at the
                            // end of the case is skipped.
                            return;
                        }
                    } else {
                        // Length is checked first, so isMobileNumber only ever sees 11-character
                        // values.
                        if (phoneNumber.length() != 11) {
                            errorMessage = "你输入的手机号长度不对，请输入正确的11位手机号码!";
                            AppUtils.showToast(this, errorMessage);
                            return;
                        } else {
                            if (!AppUtils.isMobileNumber(phoneNumber)) {
                                errorMessage = "你输入的手机号码格式不正确，请重新检查输入!";
                                AppUtils.showToast(this, errorMessage);
                                return;
                            }
                        }
                    }
                    // The soft keyboard is hidden only after every check has passed, just before
                    // the request is sent.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = PasswordEncoder.encodePassword(password);

                    // The plain password never enters the map; LoginResponseCallback receives the
                    // phone, the plain password and its encoded key.
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("t", DEFAULT_MODE);
                    param.put("u", phoneNumber);
                    param.put("w", key);
                    // Besides the account and encoded password, the request carries
                    // Prefs.getCid(), the app source, the SDK level, the OS release, the device
                    // model and a fixed 300 under "v".
                    param.put("c", Prefs.getCid());
                    param.put("x", AppUtils.getAppSource(this));
                    param.put("s", Build.VERSION.SDK_INT);
                    param.put("ov", Build.VERSION.RELEASE);
                    param.put("m", Build.MODEL);
                    param.put("v", 300);
                    String apiAction = "d56b699830e77ba5";
                    ApiClient.getDefaultInstance().postForm(apiAction, param, new LoginResponseCallback(this, phoneNumber, password, key));
                    // Returning here skips the error toast that follows the if chain.
                    return;
                }
                // Reached only when one of the first three checks set errorMessage.
                AppUtils.showToast(this, errorMessage);
                break;
            case R.id.e://设置密码是否可见
                // Same toggle as the password reset screen: the exact text-plus-password type
                // becomes plain text, anything else becomes hidden, then the cursor moves to the
                // end.
                input_type = passwordInput.getInputType();
                if (input_type == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.y));
                    input_type = EditorInfo.TYPE_CLASS_TEXT;
                } else {
                    passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.x));
                    input_type = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
                }
                passwordInput.setInputType(input_type);
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            case R.id.bY:
            // Both ids open registration with null arguments, and login is finished so Back does
            // not return to it.
            case R.id.b5:
                RegisterActivity.start(this, null, null);
                this.finish();
                break;
            case R.id.bs:
                // Unlike registration, the login screen stays open beneath the password reset
                // screen.
                Intent intent = new Intent(this, FindPwdActivity.class);
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
