/*
 * Covers a device without the messaging client: the splash login only toasts, binding from the
 * profile starts no activity, and an entry activity created while the profile is paused leads, on
 * resume, to the authorization-failed toast with code -2 while bc still reads "未绑定" (not bound).
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WechatTest extends Harness {

    @Test
    public void withoutWechatLoginAndBindEndInAMessage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.wechatLoginButton.getVisibility() == View.VISIBLE);
        click(splash, R.id.i);
        assertEquals("你还没有安装微信，请先安装微信客户端", toast());

        MainActivity main = signIn(account());
        click(main, R.id.cg);
        click(main, R.id.aK);
        // Built from the intent MainActivity started and kept as a controller, so the test can
        // pause and resume it around WXEntryActivity.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        click(profile.get(), R.id.aL);
        assertNull(shadowOf(profile.get()).getNextStartedActivity());
        profile.pause();
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        profile.resume();
        assertEquals("微信授权失败:-2", toast());
        assertEquals("未绑定", text(profile.get().getWindow().getDecorView(), R.id.bc));
    }
}
