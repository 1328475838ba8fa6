/*
 * Robolectric tests of choosing a question bank and a subject against the stub AppServer. Picking
 * a bank from the splash flow, or switching it later from the main screen, must store the new cid,
 * load that bank's tables and update the home header. Switching the subject through the popup or
 * through SubjectActivity must store the new sid and refresh the header counts.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AppServer;
import unnamed.AppDatabase;
import unnamed.ChapterItem;
import unnamed.Prefs;

public class BankTest extends Harness {

    /**
     * Runs a single-value count query on the current AppDatabase.
     */
    static long count(String sql) {
        return DatabaseUtils.longForQuery(AppDatabase.getInstance().getReadableDatabase(), sql, null);
    }

    /**
     * Clicks the row whose ChapterItem id equals cid, passing the position as the id too. The
     * adapter is set later, so the test waits for it; an unknown cid fails the test.
     */
    static void tapCategory(CategoryActivity activity, int cid) {
        ListView list = activity.findViewById(R.id.aP);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ChapterItem) list.getItemAtPosition(i)).id == cid) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no category " + cid);
    }

    @Test
    public void choosesAndSwitchesTheBank() {
        AppServer.Account account = account();
        // With these values stored, the splash screen is expected to open CategoryActivity.
        Prefs.prefs().edit().putInt("i", account.id).putInt("t", 1).putString("pwd", account.pwd).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CategoryActivity choose = open(splash, CategoryActivity.class);
        tapCategory(choose, 54);
        MainActivity main = open(choose, MainActivity.class);
        assertEquals(54, Prefs.getCid());
        assertEquals(2, AppDatabase.getTvValue());
        // Bank 54 from the stub server gives three rows of n with s=4 and two rows of t.
        assertEquals(3, count("select count(*) from n where s=4"));
        assertEquals(2, count("select count(*) from t"));
        // The new cid reaches the server account asynchronously, hence the wait.
        waitFor(() -> account.cid == 54);
        assertEquals("测绘基础知识 ▾", text(main.homeView, R.id.b7));

        click(main, R.id.cg);
        click(main, R.id.am);
        CategoryActivity change = open(main, CategoryActivity.class);
        tapCategory(change, 53);
        main = open(change, MainActivity.class);
        assertEquals(53, Prefs.getCid());
        assertEquals(3, AppDatabase.getTvValue());
        // After the switch to 53, no t rows with s=4 remain, and t, m and the tv value hold bank
        // 53's data.
        assertEquals(0, count("select count(*) from t where s=4"));
        assertEquals(24, count("select count(*) from t"));
        assertEquals(2, count("select count(*) from m"));
        assertEquals("测绘综合能力 ▾", text(main.homeView, R.id.b7));
    }

    @Test
    public void switchesTheSubject() {
        MainActivity main = signIn(account());
        click(main, R.id.b7);
        ListView sections = main.popupWindow.getContentView().findViewById(R.id.aP);
        // Row 1 of the subject popup selects sid 2.
        sections.performItemClick(null, 1, 1);
        assertEquals(2, Prefs.getSid());
        assertEquals("测绘管理与法律法规 ▾", text(main.homeView, R.id.b7));
        assertEquals("0/4", text(main.headerView, R.id.ca));

        click(main, R.id.cg);
        click(main, R.id.aG);
        SubjectActivity subjects = open(main, SubjectActivity.class);
        ListView list = subjects.findViewById(R.id.aP);
        list.performItemClick(null, 2, 2);
        assertEquals(3, Prefs.getSid());
        // Robolectric does not hand results back on its own, so the result that SubjectActivity
        // set is passed to main by hand.
        shadowOf(main).receiveResult(subjects.getIntent(), shadowOf(subjects).getResultCode(),
                shadowOf(subjects).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(subjects).getResultCode());
        assertEquals("测绘案例分析 ▾", text(main.homeView, R.id.b7));
        assertEquals("0/2", text(main.headerView, R.id.ca));
        assertEquals("测绘案例分析", text(main.profileView, R.id.c5));
    }
}
