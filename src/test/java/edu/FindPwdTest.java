/*
 * Runs a password reset for a registered phone: it requests an SMS code, enters the code the
 * server issued along with a new password, then checks that the server holds the new hash, the
 * login screen comes back prefilled, and signing in stores the id and that hash.
 */
package edu;

import static org.junit.Assert.assertEquals;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;

import stubserver.AppServer;
import unnamed.PasswordEncoder;
import unnamed.Prefs;

public class FindPwdTest extends Harness {

    @Test
    public void resetWithSmsCodeThenLoginWithTheNewPassword() {
        AppServer.Account account = account();
        LoginActivity login = LoginTest.loginScreen();
        click(login, R.id.bs);
        FindPwdActivity find = open(login, FindPwdActivity.class);
        find.phoneInput.setText(account.phone);
        click(find, R.id.d);
        // The wait ends once the screen's userType equals the account id, the sign that the code
        // request was answered.
        waitFor(() -> find.userType == account.id);
        find.codeInput.setText(server.smsCode(account.phone));
        find.passwordInput.setText("newpass9");
        click(find, R.id.h);
        LoginActivity again = open(find, LoginActivity.class);
        assertEquals(PasswordEncoder.encodePassword("newpass9"), account.pwd);
        assertEquals(account.phone, again.phoneInput.getText().toString());
        assertEquals("newpass9", again.passwordInput.getText().toString());
        click(again, R.id.f);
        open(again, CategoryActivity.class);
        assertEquals(account.id, Prefs.getUserId());
        assertEquals(account.pwd, Prefs.prefs().getString("pwd", null));
    }
}
