/*
 * Exercises the wrong-answer screen, whose tabs, chosen by index through tab and checked against
 * Prefs.getWstMode, list wrong questions in different groupings; each row opens an ExamActivity
 * for them. answer records a graded answer straight through AppDatabase.recordAnswer, count reads
 * one integer back with SQL, and confirm presses x in the latest dialog, which every delete needs.
 * openRow checks the exam intent's extras before opening it and waiting for its questions.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDatabase;
import unnamed.ChoiceAdapter;
import unnamed.Prefs;
import unnamed.Question;

public class WrongTest extends Harness {

    static void answer(int id, String right, String given) {
        Question q = new Question();
        q.i = id;
        q.a = right;
        q.ua = given;
        AppDatabase.recordAnswer(q);
    }

    static int count(String sql) {
        // The query must return a row; the first column of that row is returned, so count(1) or
        // single-value queries fit.
        Cursor c = AppDatabase.getInstance().getReadableDatabase().rawQuery(sql, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.x).performClick();
    }

    static WrongActivity openWrong(MainActivity main) {
        main.headerView.findViewById(R.id.af).performClick();
        return open(main, WrongActivity.class);
    }

    /** Taps list row `row` (after the count header) and opens the exam it starts, with its questions loaded. */
    static ExamActivity openRow(WrongActivity wrong, int row, int mode, int count) {
        ListView list = wrong.listView;
        // Position row + 1 skips the count header; peekNextStartedActivity leaves the intent
        // queued so open() can still take it.
        list.performItemClick(null, row + 1, 0);
        Intent intent = shadowOf(wrong).peekNextStartedActivity();
        // Defaults 99 and 0 make a missing "f" or "t" extra fail the asserts rather than match by
        // chance.
        assertEquals(mode, intent.getIntExtra("f", 99));
        assertEquals(count, intent.getIntExtra("t", 0));
        ExamActivity exam = open(wrong, ExamActivity.class);
        // Slot count - 1 is the last of the expected questions, so the wait ends once it is
        // filled.
        waitFor(() -> exam.questions[count - 1] != null);
        return exam;
    }

    static void tab(WrongActivity wrong, int index) {
        ((SegmentView) wrong.findViewById(R.id.aX)).getChildAt(index).performClick();
        // The tab index is stored in Prefs, so this confirms the click took effect.
        assertEquals(index, Prefs.getWstMode());
    }

    @Test
    public void wrongAnswerInPracticeShowsInTheChapterTab() {
        MainActivity main = signIn(account());
        main.headerView.findViewById(R.id.b).performClick();
        ExamActivity practice = open(main, ExamActivity.class);
        waitFor(() -> practice.questions[0] != null);
        assertEquals(1001, practice.questions[0].i);
        // option row B (rows have the ids 1000 + index); the answer is A
        practice.viewPager.getSelectedView().findViewById(1001).performClick();
        // 1001 is answered wrong through the page and 1004 straight through the database, so the
        // count view shows 2 while the list has one group.
        answer(1004, "A", "B");

        WrongActivity wrong = openWrong(main);
        assertEquals("2", wrong.countView.getText().toString());
        assertEquals(1, wrong.adapter.getCount());
        wrong.listView.performItemClick(null, 1, 0);
        ExamActivity exam = openRow(wrong, 1, 0, 1);
        // The chapter row's exam carries categoryId 1010000 and starts with 1001.
        assertEquals(1010000, exam.categoryId);
        assertEquals(1001, exam.questions[0].i);

        // Tapping the count view opens a redo exam in mode -1 over both wrong questions, with 1004
        // in the second slot.
        wrong.countView.performClick();
        ExamActivity redo = open(wrong, ExamActivity.class);
        assertEquals(-1, redo.mode);
        waitFor(() -> redo.questions[1] != null);
        assertEquals(1004, redo.questions[1].i);

        // a question removed, then the screen recreated (rotation)
        ActivityController<ExamActivity> again = Robolectric.buildActivity(ExamActivity.class, redo.getIntent()).setup();
        // The exam is rebuilt from redo's intent; tapping Y drops a question, and after recreate
        // the count must be 1, so the removal survives recreation.
        waitFor(() -> again.get().questions[1] != null);
        click(again.get(), R.id.Y);
        assertEquals(1, again.recreate().get().count);
    }

    @Test
    public void typeDateAndPaperTabsOpenTheirWrongQuestions() {
        MainActivity main = signIn(account());
        answer(1001, "A", "B");
        answer(1004, "A", "B");
        ContentValues v = new ContentValues();
        // A paper-history row whose "m" lists two items; the paper tab later opens it with its row
        // id as categoryId and 1007 as the question.
        v.put("s", 1); v.put("p", 0); v.put("c", 2); v.put("a", 2); v.put("r", 1);
        v.put("m", "[{\"a\":1007,\"b\":2,\"c\":\"A\"},{\"a\":1002,\"b\":1,\"c\":\"B\"}]");
        v.put("d", "2024-05-01 10:00:00");
        long record = AppDatabase.getInstance().getWritableDatabase().insert("ph", null, v);
        WrongActivity wrong = openWrong(main);

        tab(wrong, 1);
        // The type tab lists two entries here; row 1 opens mode 1 with one question, 1004, under
        // categoryId 4.
        assertEquals(2, wrong.entries.size());
        ExamActivity byType = openRow(wrong, 1, 1, 1);
        assertEquals(4, byType.categoryId);
        assertEquals(1004, byType.questions[0].i);

        tab(wrong, 2);
        ExamActivity byDate = openRow(wrong, 0, 2, 2);
        // The date tab's categoryId equals th's date formatted '%Y%m%d' and cast to int; both
        // wrong questions are loaded, checked by their id sum since their order is not asserted.
        assertEquals(count("select cast(strftime('%Y%m%d', d) as int) from th"), byDate.categoryId);
        assertEquals(1001 + 1004, byDate.questions[0].i + byDate.questions[1].i);

        tab(wrong, 3);
        assertEquals("智能组卷", wrong.entries.get(0).title);
        ExamActivity byPaper = openRow(wrong, 0, 3, 1);
        assertEquals(record, byPaper.categoryId);
        assertEquals(1007, byPaper.questions[0].i);
        // On the paper tab the count view starts no activity.
        wrong.countView.performClick();
        assertEquals(null, shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void deletePopupsSetTheThresholdAndClearEachTab() {
        MainActivity main = signIn(account());
        answer(1001, "A", "B");
        answer(1004, "A", "B");
        ContentValues v = new ContentValues();
        v.put("s", 1); v.put("p", 0); v.put("a", 2); v.put("r", 1);
        AppDatabase.getInstance().getWritableDatabase().insert("ph", null, v);
        v.put("r", 2);
        AppDatabase.getInstance().getWritableDatabase().insert("ph", null, v);
        WrongActivity wrong = openWrong(main);

        // The Y popup lists 5 choices with 2 selected; choosing position 1 closes it and stores 1
        // under "ws", after which one right answer to 1004 sets its rs to -1.
        click(wrong, R.id.Y);
        PopupWindow popup = wrong.popupWindow;
        ListView choices = popup.getContentView().findViewById(R.id.aP);
        assertEquals(5, choices.getCount());
        assertEquals(2, ((ChoiceAdapter) choices.getAdapter()).selected);
        choices.performItemClick(null, 1, 0);
        assertFalse(popup.isShowing());
        assertEquals(1, Prefs.getIntPref("ws", 0));
        answer(1004, "A", "A");
        assertEquals(-1, count("select rs from t where i=1004"));

        click(wrong, R.id.Y);
        // c7 plus the dialog confirm clears the first tab: no question keeps rs of 0 or more, 1001
        // gets -2, the popup closes and the empty view shows.
        wrong.popupWindow.getContentView().findViewById(R.id.c7).performClick();
        confirm();
        assertEquals(0, count("select count(1) from t where rs>=0"));
        assertEquals(-2, count("select rs from t where i=1001"));
        assertFalse(wrong.popupWindow.isShowing());
        assertEquals(View.VISIBLE, wrong.emptyView.getVisibility());

        // On the date tab the clear removes th rows with r=0 and keeps the one with r=1.
        tab(wrong, 2);
        click(wrong, R.id.Y);
        confirm();
        assertEquals(0, count("select count(1) from th where r=0"));
        assertEquals(1, count("select count(1) from th where r=1"));

        // Of the two ph rows only the one with a=2 and r=1 is listed; clearing deletes rows with
        // a>r and keeps the fully right one.
        tab(wrong, 3);
        assertEquals(1, wrong.entries.size());
        click(wrong, R.id.Y);
        confirm();
        assertEquals(0, count("select count(1) from ph where a>r"));
        assertEquals(1, count("select count(1) from ph"));
        assertTrue(wrong.entries.isEmpty());
    }
}
