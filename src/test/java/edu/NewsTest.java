/*
 * Checks the news tab of the main screen. It lists the three items the server returns, renders
 * rows with title and date, and opens an item in the web screen, whose client answers a WeChat pay
 * link with a toast when nothing can handle it. A second test clears one bit of the stored flag
 * and checks that a freshly built main screen drops the tab.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.Prefs;

public class NewsTest extends Harness {

    @Test
    public void newsTabListsTheCategoryNewsAndOpensAnItem() {
        MainActivity main = signIn(account());
        click(main, R.id.bD);
        ListView list = main.newsView.findViewById(R.id.aP);
        waitFor(() -> list.getCount() == 3);
        assertEquals(View.VISIBLE, main.newsView.getVisibility());
        assertEquals(View.GONE, main.homeView.getVisibility());
        // Builds the second row straight from the adapter so its text views can be read.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("注册测绘师考试大纲（2024版）解读", text(row, R.id.bC));
        assertEquals("2024-05-20", text(row, R.id.bm));

        list.performItemClick(row, 1, 1);
        WwwActivity www = open(main, WwwActivity.class);
        assertEquals("http://www.example/news/2.htm", www.getIntent().getStringExtra("u"));
        assertEquals("http://www.example/news/2.htm", shadowOf(www.webView).getLastLoadedUrl());

        // a WeChat pay link on a device without WeChat
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(www.webView).getWebViewClient().shouldOverrideUrlLoading(www.webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("当前系统没有安装微信，请安装微信后重试", toast());
    }

    @Test
    public void newsTabFollowsItsFeatureFlag() {
        MainActivity main = signIn(account());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bD).getVisibility());
        // Clears bit 1 (value 2) of fl; the MainActivity built next reads it without signing in
        // again.
        Prefs.prefs().edit().putInt("fl", Prefs.getFlag() & ~(1 << 1)).commit();
        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.bD).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.cg).getVisibility());
    }
}
