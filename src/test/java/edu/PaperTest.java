/*
 * Exercises past and smart papers against the stub server and reads outcomes back from the app's
 * database with raw SQL. Product 53010 gates the papers. An ungranted account sees a buy banner
 * and is sent to PayActivity, while a granted one passes openPaper, which asserts that the banner
 * is gone. Other tests take paper 501 through submit, report and analysis, leave it and resume it
 * from My Papers, score a mix of answers, check answers one by one in answer mode 1, and keep the
 * timer across a recreate.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.beikaobaodian.cehui_53.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import unnamed.AppDatabase;
import unnamed.Prefs;

public class PaperTest extends Harness {

    @Test
    public void paperListOfUnpaidAccountOffersPayment() {
        MainActivity main = signIn(account());
        click(main, R.id.b1);
        PaperListActivity list = open(main, PaperListActivity.class);
        waitFor(() -> list.listView.getAdapter() != null);
        // The list shows one paper while the p table holds two rows.
        assertEquals(1, list.listView.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.y).getVisibility());
        assertEquals("购买后可练习历年真题", text(list.getWindow().getDecorView(), R.id.y));
        assertEquals(2, count("select i from p"));
        assertEquals(1, AppDatabase.getPvValue());
        // For an unpaid account the row leads to payment for 53010 instead of the paper.
        list.listView.performItemClick(null, 0, 0);
        assertEquals(53010, open(list, PayActivity.class).getIntent().getIntExtra("i", 0));

        // A second visit from the same main screen still shows the single row.
        click(main, R.id.b1);
        PaperListActivity cached = open(main, PaperListActivity.class);
        waitFor(() -> cached.listView.getAdapter() != null);
        assertEquals(1, cached.listView.getCount());
    }

    @Test
    public void takePaperSubmitReportAndAnalysis() {
        AppServer.Account account = account();
        server.grant(account.id, 53010);
        PaperActivity paper = openPaper(signIn(account));
        assertEquals(7, paper.paper.c);
        // Traced: showNext moves to page 1 and each option tap here advances one page, so two taps
        // end on page 3.
        paper.viewPager.showNext();
        option(paper, 0);
        option(paper, 0);
        assertEquals(3, paper.viewPager.getSelectedItemPosition());
        submit(paper);
        confirm();
        // Two questions answered, one right, seven in all; the report below shows the same figures
        // as 1 point and 1/7 correct with 2 answered.
        assertEquals(1, count("select i from ph where p=501 and a=2 and r=1 and z=1 and c=7"));

        ReportActivity report = open(paper, ReportActivity.class);
        waitFor(() -> report.items != null);
        View screen = report.getWindow().getDecorView();
        assertEquals("1分", text(screen, R.id.b1));
        assertTrue(text(screen, R.id.b2).startsWith("答对 1/7 题，已答 2 题"));
        click(report, R.id.c3);
        AnalysisActivity analysis = open(report, AnalysisActivity.class);
        assertEquals("1/7", analysis.answerCardView.getText().toString());
        // The first two questions have keys A and B and were both answered A, which gives the one
        // right answer.
        assertTrue(text(analysis.viewPager.getSelectedView(), R.id.ba).startsWith("正确答案 A，你的答案 A"));
        analysis.viewPager.showNext();
        assertEquals("2/7", analysis.answerCardView.getText().toString());
        assertTrue(text(analysis.viewPager.getSelectedView(), R.id.ba).startsWith("正确答案 B，你的答案 A"));

        click(report, R.id.c4);
        // The report's other button reopens paper 501.
        assertEquals(501, open(report, PaperActivity.class).paperId);
    }

    @Test
    public void smartPaperIsLockedUntilGrantedThenBuiltFromTheBank() {
        AppServer.Account account = account();
        MainActivity main = signIn(account);
        click(main, R.id.b3);
        PaperGActivity smart = open(main, PaperGActivity.class);
        // Without the product, tapping R.id.y raises a dialog whose confirm leads to payment.
        click(smart, R.id.y);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        confirm();
        assertEquals(53010, open(smart, PayActivity.class).getIntent().getIntExtra("i", 0));

        server.grant(account.id, 53010);
        click(smart, R.id.y);
        PaperActivity paper = open(smart, PaperActivity.class);
        // The assembled paper opens with paperId 0, unlike 501 for the listed one.
        assertEquals(0, paper.paperId);
        // sections and rules with no material to take end without a question
        assertEquals(11, paper.paper.c);
        assertEquals(16, paper.paper.l.size());
        assertEquals("智能组卷", text(paper.getWindow().getDecorView(), R.id.b7));
    }

    @Test
    public void myPapersResumeUnfinishedAndReportFinished() {
        AppServer.Account account = account();
        server.grant(account.id, 53010);
        MainActivity main = signIn(account);
        PaperActivity paper = openPaper(main);
        paper.viewPager.showNext();
        option(paper, 1);
        // Leaving mid-paper asks for confirmation; after it the record is kept with z=-1 and one
        // answer.
        paper.onBackPressed();
        confirm();
        assertTrue(paper.isFinishing());
        assertEquals(1, count("select i from ph where p=501 and z=-1 and a=1"));

        click(main, R.id.ai);
        MyPaperActivity mine = open(main, MyPaperActivity.class);
        // The first row's status text ends with 未完成, "unfinished".
        assertTrue(mine.rows.get(0).get("s").toString().endsWith("未完成"));
        mine.listView.performItemClick(null, 0, 0);
        PaperActivity resumed = open(mine, PaperActivity.class);
        waitFor(() -> resumed.paper != null);
        // The B tapped on page 1 before leaving is restored at index 1 of the paper's list.
        assertEquals("B", resumed.paper.l.get(1).ua);
        // This submit goes through without a confirm dialog, and the same record moves from z=-1
        // to z=0.
        submit(resumed);
        assertEquals(1, count("select i from ph where p=501 and z=0 and a=1"));

        click(main, R.id.ai);
        MyPaperActivity again = open(main, MyPaperActivity.class);
        again.listView.performItemClick(null, 0, 0);
        // Once finished, the My Papers row opens the report of that same record.
        assertEquals(resumed.recordId, open(again, ReportActivity.class).recordId);
    }

    @Test
    public void scoringGivesPartialCreditOnlyForASubsetOfTheKey() {
        AppServer.Account account = account();
        server.grant(account.id, 53010);
        PaperActivity paper = openPaper(signIn(account));
        // Page 1 gets A, its key; page 6 gets AB against the key ABD; page 7 gets ABD; page 9 gets
        // A. Four pages count as answered, two as right, and the score comes to 4.
        answer(paper, 1, 0);
        answer(paper, 6, 0, 1);
        answer(paper, 7, 0, 1, 3);
        answer(paper, 9, 0);
        submit(paper);
        confirm();
        assertEquals(1, count("select i from ph where p=501 and a=4 and r=2 and z=4"));
    }

    @Test
    public void answerModeOneChecksEachAnswerAndRecordsIt() {
        AppServer.Account account = account();
        server.grant(account.id, 53010);
        MainActivity main = signIn(account);
        // Answer mode is stored before the paper opens, so the paper screen starts in mode 1.
        Prefs.saveInt("pm", 1);
        PaperActivity paper = openPaper(main);
        answer(paper, 1, 1);
        View page = paper.viewPager.getSelectedView();
        // In this mode a single-choice tap shows the analysis panel at once and writes the wrong
        // answer B into t for 1001.
        assertEquals(View.VISIBLE, page.findViewById(R.id.aD).getVisibility());
        assertTrue(text(page, R.id.ba).startsWith("正确答案 A，你的答案 B"));
        assertEquals(1, count("select i from t where i=1001 and w=1 and a='B'"));

        answer(paper, 6, 0, 1);
        // A multiple-choice page keeps the panel hidden after option taps until R.id.c confirms
        // the choice; th then gets a row for 1003 with r=0.
        assertEquals(View.GONE, paper.viewPager.getSelectedView().findViewById(R.id.aD).getVisibility());
        paper.viewPager.getSelectedView().findViewById(R.id.c).performClick();
        page = paper.viewPager.getSelectedView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.aD).getVisibility());
        assertTrue(text(page, R.id.ba).startsWith("正确答案 ABD，你的答案 AB"));
        assertEquals(1, count("select i from th where i=1003 and r=0"));
    }

    @Test
    public void recreatedPaperKeepsItsTime() {
        AppServer.Account account = account();
        server.grant(account.id, 53010);
        Intent intent = openPaper(signIn(account)).getIntent();
        ActivityController<PaperActivity> controller = Robolectric.buildActivity(PaperActivity.class, intent).setup();
        waitFor(() -> controller.get().paper != null);
        // Advancing the paused looper by two minutes also moves SystemClock, so the chronometer
        // base has to survive the recreate for the elapsed time to reach 120000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        PaperActivity paper = controller.recreate().get();
        assertTrue(SystemClock.elapsedRealtime() - paper.timer.getBase() >= 120000);
    }

    static PaperActivity openPaper(MainActivity main) {
        click(main, R.id.b1);
        PaperListActivity list = open(main, PaperListActivity.class);
        waitFor(() -> list.listView.getAdapter() != null);
        // Every caller holds product 53010, so the buy banner must be hidden.
        assertEquals(View.GONE, list.findViewById(R.id.y).getVisibility());
        list.listView.performItemClick(null, 0, 0);
        PaperActivity paper = open(list, PaperActivity.class);
        // Both the paper and the first page view must exist before any option can be tapped.
        waitFor(() -> paper.paper != null && paper.viewPager.getSelectedView() != null);
        return paper;
    }

    /**
     * Option views carry ids of 1000 plus their index, so 0 is A and 1 is B.
     */
    static void option(PaperActivity paper, int i) {
        paper.viewPager.getSelectedView().findViewById(1000 + i).performClick();
    }

    static void answer(PaperActivity paper, int page, int... options) {
        paper.viewPager.setSelection(page);
        for (int i : options) option(paper, i);
    }

    static void submit(PaperActivity paper) {
        // R.id.be opens a popup, and the popup's R.id.r button performs the submit.
        click(paper, R.id.be);
        paper.popup.getContentView().findViewById(R.id.r).performClick();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // R.id.x is the confirming button of the app's dialogs in these tests.
        dialog.findViewById(R.id.x).performClick();
    }

    /**
     * Returns the number of result rows, not a count(*) value, so callers select a column and
     * filter in the where clause.
     */
    static int count(String sql) {
        Cursor cursor = AppDatabase.getInstance().getReadableDatabase().rawQuery(sql, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
