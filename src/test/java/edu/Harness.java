package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.AppDatabase;
import unnamed.PasswordEncoder;
import unnamed.Prefs;

/**
 * What the tests share: the server replacement on a loopback port (the app reaches it through the
 * JVM's proxy settings), a fresh app state per test, and waiting on the main looper while the
 * server answers on OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * The plain password every test account has; the server only stores its hash.
     */
    static final String PASSWORD = "secret12";
    /**
     * Started once per JVM and shared across tests, so tests compare against counts taken at their
     * start.
     */
    static AppServer server;
    /**
     * Never reset, so every phone number in a run is new to the shared server.
     */
    static int phones;
    /** Requests the app has sent in this test. */
    static final AtomicInteger requests = new AtomicInteger();

    @Before
    public void freshApp() throws IOException {
        if (server == null) server = AppServer.start();
        // Both proxy properties must point at the stub, or requests leave the machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Cleared so that each test opens the database file of its own user.
        AppDatabase.instance = null;
        requests.set(0);
        ApiClient.instance = new ApiClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.incrementAndGet();
            return chain.proceed(chain.request());
        }).build());
        // Activities left over from the previous test must not stay on the stack.
        ActivityStack.activities.clear();
    }

    static String newPhone() {
        // "139" plus 8 digits gives 11 digits, e.g. 13900000001 for the first number.
        return String.format("139%08d", ++phones);
    }

    /** A registered account of the server, with its password hashed as the app hashes it. */
    static AppServer.Account account() {
        return server.addAccount(newPhone(), PasswordEncoder.encodePassword(PASSWORD));
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of at least 10 ms, so this gives up after about 10 s.
        for (int i = 0; i < 1000; i++) {
            // The looper runs before each check, so callbacks posted from server responses are
            // applied first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending server calls finish. */
    static void settle() {
        // Waits 400 ms of wall-clock time while the looper keeps running.
        long until = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The account signed in through the real start-up: silent login and bank sync. */
    static MainActivity signIn(AppServer.Account account) {
        // Storing cid 53 and sid 1 lets start-up go straight to the main screen instead of the
        // category screen.
        Prefs.prefs().edit().putInt("i", account.id).putInt("t", 1).putString("pwd", account.pwd)
                .putInt("cid", 53).putInt("sid", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return open(splash, MainActivity.class);
    }

    /** Waits until the activity starts the given screen, and builds it with that intent. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Consumes the intent, so the next open() waits for the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
