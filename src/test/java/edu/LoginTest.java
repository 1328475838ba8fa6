/*
 * Drives the phone login screen reached from the splash screen. A valid login stores the id,
 * token, password hash and type 1, then moves on to the category picker with t=0. An unknown phone
 * raises a dialog whose confirm opens registration with the phone and the plain password. Each bad
 * input in a table gets its own toast, and no request reaches the server. loginScreen is shared
 * with FindPwdTest.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import unnamed.PasswordEncoder;
import unnamed.Prefs;

public class LoginTest extends Harness {

    static LoginActivity loginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.phoneLoginButton.getVisibility() == View.VISIBLE);
        click(splash, R.id.f);
        return open(splash, LoginActivity.class);
    }

    static void submit(LoginActivity login, String account, String password) {
        login.phoneInput.setText(account);
        login.passwordInput.setText(password);
        shadowOf(login).setCurrentFocus(login.phoneInput);
        click(login, R.id.f);
    }

    @Test
    public void loginSavesTheSessionAndAsksForACategory() {
        AppServer.Account account = account();
        LoginActivity login = loginScreen();
        submit(login, account.phone, PASSWORD);
        CategoryActivity category = open(login, CategoryActivity.class);
        assertEquals(0, category.getIntent().getIntExtra("t", -1));
        assertEquals(account.id, Prefs.getUserId());
        assertEquals(account.token, Prefs.getAccessToken());
        assertEquals(PasswordEncoder.encodePassword(PASSWORD), Prefs.prefs().getString("pwd", null));
        assertEquals(1, Prefs.prefs().getInt("t", 0));
    }

    @Test
    public void unknownAccountIsOfferedRegistration() {
        LoginActivity login = loginScreen();
        String phone = newPhone();
        submit(login, phone, PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.x).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Registration receives the password as typed in p; only the stored session holds the
        // hash.
        assertEquals(phone, intent.getStringExtra("u"));
        assertEquals(PASSWORD, intent.getStringExtra("p"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals(phone, text(register.getWindow().getDecorView(), R.id.S));
    }

    @Test
    public void inputChecksStopBeforeTheServer() {
        LoginActivity login = loginScreen();
        int before = requests.get();
        // Each case is phone, password, expected toast: empty phone, empty password, 5 and 17
        // characters on either side of the 6-16 range, a malformed address containing @, a
        // 10-digit phone, and 11 digits beginning with 12.
        String[][] cases = {
                {"", PASSWORD, "请输入手机号!"},
                {"13800000001", "", "请输入密码!"},
                {"13800000001", "12345", "密码长度为6-16位数!"},
                {"13800000001", "12345678901234567", "密码长度为6-16位数!"},
                {"a@b", PASSWORD, "你输入的邮箱格式不正确，请重新检查输入!"},
                {"1390000000", PASSWORD, "你输入的手机号长度不对，请输入正确的11位手机号码!"},
                {"12900000001", PASSWORD, "你输入的手机号码格式不正确，请重新检查输入!"}};
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            // The phone doubles as the assertion message, naming the case that failed.
            assertEquals(c[0], c[2], toast());
        }
        // settle gives any request a case may have fired 400 ms to arrive, so an unchanged counter
        // shows that none left the app.
        settle();
        assertEquals(before, requests.get());
    }
}
