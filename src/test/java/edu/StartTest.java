/*
 * Follows splash start-up in three cases: a stored sign-in that ends on the main screen with
 * chapters listed, a server reporting a newer version that halts at an update dialog, and an
 * unreachable server that shows a retry screen and recovers once the proxy points back at the stub
 * server.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import unnamed.AppDatabase;
import unnamed.Prefs;

public class StartTest extends Harness {

    @Test
    public void silentLoginSyncsTheBankAndOpensHome() {
        MainActivity main = signIn(account());
        assertEquals(3, AppDatabase.getTvValue());
        assertTrue(Prefs.getAccessToken().length() > 0);
        ListView chapters = main.findViewById(R.id.aQ);
        waitFor(() -> chapters.getCount() > 1);
    }

    @Test
    public void newerServerVersionStopsAtTheUpdatePrompt() {
        AppServer.Account account = account();
        // An id and encoded password are stored, yet with server.version at 301 the dialog
        // appears, the token stays null and no activity starts, so sign-in never ran; finally puts
        // 300 back even when an assertion fails.
        Prefs.prefs().edit().putInt("i", account.id).putString("pwd", account.pwd).commit();
        server.version = 301;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(text(prompt.getWindow().getDecorView(), R.id.c7).startsWith("发现新版本"));
            settle();
            assertNull(account.token);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.version = 300;
        }
    }

    @Test
    public void networkFailureShowsRetryThenStartsOver() throws Exception {
        // Binding port 0 and closing the socket yields a port with nothing listening, so start-up
        // requests through that proxy port fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.loadingLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.contentLayout.getVisibility());
        // The proxy is pointed back at the stub server before tapping A, so the retry runs
        // start-up again and reaches the phone-login button.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        click(splash, R.id.A);
        waitFor(() -> splash.phoneLoginButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.contentLayout.getVisibility());
    }
}
