/*
 * Robolectric tests of leaving an account. Signing out clears the stored login and the open
 * database, then restarts at SplashActivity. Deactivation needs a click on D before the confirm
 * button works; it then removes the account on the stub server and closes the screens.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import unnamed.AppDatabase;
import unnamed.Prefs;

public class AccountTest extends Harness {

    /**
     * Reaches ProfileActivity from a signed-in main screen by clicking cg, then aK.
     */
    static ProfileActivity profile(MainActivity main) {
        click(main, R.id.cg);
        click(main, R.id.aK);
        return open(main, ProfileActivity.class);
    }

    @Test
    public void logoutForgetsTheLoginAndStartsOver() {
        MainActivity main = signIn(account());
        ProfileActivity profile = profile(main);
        click(profile, R.id.an);
        open(profile, SplashActivity.class);
        // After logout, the stored user id falls back to -1, the access token is blanked, and the
        // saved "pwd" is gone.
        assertEquals(-1, Prefs.getUserId());
        assertEquals("", Prefs.getAccessToken());
        assertNull(Prefs.prefs().getString("pwd", null));
        assertNull(AppDatabase.instance);
        assertTrue(main.isFinishing());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void deactivateNeedsConsentThenRemovesTheAccount() {
        AppServer.Account account = account();
        MainActivity main = signIn(account);
        ProfileActivity profile = profile(main);
        click(profile, R.id.bk);
        DeactiveActivity deactive = open(profile, DeactiveActivity.class);
        assertFalse(deactive.confirmButton.isEnabled());
        click(deactive, R.id.D);
        assertTrue(deactive.confirmButton.isEnabled());
        click(deactive, R.id.y);
        ShadowDialog.getLatestDialog().findViewById(R.id.s).performClick();
        // The server removes the account asynchronously, so the test waits for it to disappear
        // before looking for the next dialog.
        waitFor(() -> !server.accounts.containsKey(account.id));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.x).performClick();
        assertTrue(deactive.isFinishing());
        assertTrue(main.isFinishing());
    }
}
