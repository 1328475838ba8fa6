/*
 * Covers practice from the home screen against the stub server. Chapter practice runs in mode -2
 * and stores an answer, a favourite and a note in t, and the note is also sent to the server.
 * All-questions practice runs in mode -3 and stores a multiple-choice answer in t and th. Another
 * test clears practice records through the reset menu. The last checks that analysis text stays
 * locked until the composite product is granted.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import unnamed.AppDatabase;
import unnamed.Prefs;
import unnamed.Question;

public class PracticeTest extends Harness {

    /** The values of one t row: rs, r, w, a, f, n. */
    static String row(int id) {
        try (Cursor c = AppDatabase.getInstance().getReadableDatabase()
                .rawQuery("select rs,r,w,a,f,n from t where i=?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            // Null text columns print as null and getInt reads a null as 0, so a reset row reads
            // -1,0,0,null,0,null.
            return c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3) + "," + c.getInt(4) + "," + c.getString(5);
        }
    }

    static View page(ExamActivity exam, int position) {
        // Questions fill in asynchronously, so both the array length and the slot are awaited
        // before the page is selected.
        waitFor(() -> exam.questions.length > position && exam.questions[position] != null);
        exam.viewPager.setSelection(position);
        return exam.viewPager.getSelectedView();
    }

    /** Taps home chapter rows (after the list header) and opens the practice they start. */
    static ExamActivity openChapter(MainActivity main, int... rows) {
        ListView chapters = main.findViewById(R.id.aQ);
        // Each row is passed as both position and id; a later call with only row 2 relies on the
        // list as the earlier call left it.
        for (int row : rows) chapters.performItemClick(null, row, row);
        return open(main, ExamActivity.class);
    }

    @Test
    public void practisesChaptersAndAllQuestions() {
        MainActivity main = signIn(account());
        ExamActivity exam = openChapter(main, 1, 2);
        assertEquals(-2, exam.mode);
        // View id 1001 is option B, so t records B for 1001; R.id.X then sets the favourite column
        // to 1.
        page(exam, 0).findViewById(1001).performClick();
        assertEquals("0,0,1,B,0,null", row(1001));
        click(exam, R.id.X);
        assertEquals("0,0,1,B,1,null", row(1001));
        click(exam, R.id.bH);
        ((EditText) exam.popupWindow.getContentView().findViewById(R.id.P)).setText("原点在质心");
        exam.popupWindow.getContentView().findViewById(R.id.b5).performClick();
        assertEquals("原点在质心", row(1001).split(",")[5]);
        // The local note is checked at once, but the server copy has to be awaited.
        waitFor(() -> server.notes.stream().anyMatch(n -> "1001".equals(n.get("q")) && "原点在质心".equals(n.get("n"))));

        click(main, R.id.b);
        exam = open(main, ExamActivity.class);
        assertEquals(-3, exam.mode);
        View multiple = page(exam, 2);
        // Options A, B and D are tapped, then R.id.c submits the choice.
        for (int option : new int[]{1000, 1001, 1003}) multiple.findViewById(option).performClick();
        multiple.findViewById(R.id.c).performClick();
        assertTrue(row(1003).startsWith("-2,1,0,ABD"));
        try (Cursor c = AppDatabase.getInstance().getReadableDatabase().rawQuery("select i,s,a,r from th order by rowid", null)) {
            // Two history rows: one written earlier in this test, and the last, for 1003.
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("1003,1,ABD,1", c.getInt(0) + "," + c.getInt(1) + "," + c.getString(2) + "," + c.getInt(3));
        }
    }

    @Test
    public void resetsPracticeRecords() {
        signIn(account());
        for (String answer : new String[]{"A", "B"}) {
            Question q = new Question();
            q.i = answer.equals("A") ? 1001 : 1002;
            q.a = "A";
            q.ua = answer;
            AppDatabase.recordAnswer(q);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.Y);
        ListView choices = main.popupWindow.getContentView().findViewById(R.id.aP);
        // Menu choice 1 resets only 1002, the wrong answer, and keeps 1001's right one; choice 2
        // below resets 1001 too and hides moreButton.
        choices.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.x).performClick();
        assertEquals("-2,1,0,A,0,null", row(1001));
        assertEquals("-1,0,0,null,0,null", row(1002));
        assertEquals(View.VISIBLE, main.moreButton.getVisibility());

        click(main, R.id.Y);
        choices = main.popupWindow.getContentView().findViewById(R.id.aP);
        choices.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.x).performClick();
        assertEquals("-1,0,0,null,0,null", row(1001));
        assertEquals(View.GONE, main.moreButton.getVisibility());
    }

    @Test
    public void analysisNeedsTheProduct() {
        AppServer.Account account = account();
        MainActivity main = signIn(account);
        ExamActivity exam = openChapter(main, 1, 2);
        View locked = page(exam, 0);
        assertEquals("开通题库VIP后可查看名师解析", text(locked, R.id.b_));
        // Granting the composite id unlocks analysis; reopening with only row 2 then shows the
        // text.
        server.grant(account.id, Prefs.getCompositeId());
        exam = openChapter(main, 2);
        assertTrue(text(page(exam, 0), R.id.b_).contains("原点为包括海洋和大气的整个地球的质量中心"));
    }
}
