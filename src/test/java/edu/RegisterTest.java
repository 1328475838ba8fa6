/*
 * Drives RegisterActivity, reached from the splash screen once its phone-login button shows. The
 * success test requests an SMS code, types the code the stub server recorded and registers, then
 * checks the server account and Prefs; the other test feeds bad inputs and expects each to stop at
 * a toast with no request sent.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AppServer;
import unnamed.PasswordEncoder;
import unnamed.Prefs;

public class RegisterTest extends Harness {

    static RegisterActivity registerScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.phoneLoginButton.getVisibility() == View.VISIBLE);
        click(splash, R.id.g);
        return open(splash, RegisterActivity.class);
    }

    static void fill(RegisterActivity register, String phone, String code, String password) {
        register.phoneInput.setText(phone);
        register.codeInput.setText(code);
        register.passwordInput.setText(password);
    }

    @Test
    public void registerWithSmsCodeLogsIn() {
        RegisterActivity register = registerScreen();
        String phone = newPhone();
        fill(register, phone, "", PASSWORD);
        // After tapping d the test waits until the stub server holds a code for this phone; the
        // send button must then be disabled, and the real code is copied in.
        click(register, R.id.d);
        waitFor(() -> server.smsCode(phone) != null);
        assertFalse(register.sendCodeButton.isEnabled());
        register.codeInput.setText(server.smsCode(phone));
        click(register, R.id.g);
        open(register, CategoryActivity.class);
        AppServer.Account account = server.account(phone);
        // The server keeps the encoded password, and the same encoded string lands in Prefs "pwd"
        // next to the user id and token.
        assertEquals(PasswordEncoder.encodePassword(PASSWORD), account.pwd);
        assertEquals(account.id, Prefs.getUserId());
        assertEquals(account.token, Prefs.getAccessToken());
        assertEquals(account.pwd, Prefs.prefs().getString("pwd", null));
    }

    @Test
    public void inputChecksStopBeforeTheServer() {
        RegisterActivity register = registerScreen();
        int before = requests.get();
        // A 10-digit number is refused with the same toast by d and g; then a valid number without
        // a code, then a 5-character password, each refused before any request.
        fill(register, "1390000000", "", PASSWORD);
        click(register, R.id.d);
        assertEquals("请输入正确的11位手机号码!", toast());
        click(register, R.id.g);
        assertEquals("请输入正确的11位手机号码!", toast());
        fill(register, "13800000001", "", PASSWORD);
        click(register, R.id.g);
        assertEquals("请输入短信发送的验证码", toast());
        fill(register, "13800000001", "123456", "12345");
        click(register, R.id.g);
        assertEquals("密码长度为6-16位数!", toast());
        settle();
        assertEquals(before, requests.get());
    }
}
