/*
 * Handles the JSON reply to a login request. An unparsable body or a non-zero result shows an
 * error. When the server message equals one fixed text, a dialog also offers registration with the
 * typed account and password. On success the login is saved with encodedPassword before
 * LoginSuccessHandler takes over.
 */
package edu;

import java.io.IOException;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.LoginResponse;
import unnamed.LoginSuccessHandler;
import unnamed.Prefs;

public class LoginResponseCallback extends JsonCallback {

    public final LoginActivity activity;
    public final String account;
    public final String password;
    public final String encodedPassword;

    public LoginResponseCallback(LoginActivity activity, String account, String password, String encodedPassword) {
        super(1);
        this.activity = activity;
        this.account = account;
        this.password = password;
        this.encodedPassword = encodedPassword;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(String body) {
        LoginResponse loginResponse = JsonUtils.fromJson(body, LoginResponse.class);
        // A null response covers a body that JsonUtils could not parse.
        if (loginResponse == null || loginResponse.getResult() != 0) {
            AppUtils.showError(this.activity, loginResponse);
            // Only that one server message leads on to the registration dialog; every other error
            // ends after the error display.
            if (loginResponse == null || !"\u7528\u6237\u4e0d\u5b58\u5728".equals(loginResponse.m)) {
                return;
            }
            ConfirmDialog.createDialog(this.activity, "\u8d26\u53f7 " + this.account + " \u5c1a\u672a\u6ce8\u518c\uff0c\u662f\u5426\u7acb\u5373\u6ce8\u518c?", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    LoginResponseCallback callback = LoginResponseCallback.this;
                    // Registration is prefilled with the raw password, not the encoded one.
                    RegisterActivity.start(callback.activity, callback.account, callback.password);
                }
            }).show();
            return;
        }
        // Stores the session together with `encodedPassword` before handing off, so the success handler sees
        // the saved login.
        Prefs.saveLoginInfo(loginResponse, this.encodedPassword);
        LoginSuccessHandler.handle(this.activity, loginResponse);
    }
}
