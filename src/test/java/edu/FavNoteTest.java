/*
 * Checks that favourites and notes written straight into the app's database show up in their list
 * screens, open a section in the exam screen, and can be cleared. Each test signs in, seeds
 * questions 1001 and 1007, opens its list from the main header, and calls openSection with its own
 * mode: -4 for favourites, -5 for notes. Clearing is a tap on R.id.Y plus the confirm dialog,
 * after which no flagged row is left in t and the empty view shows.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;

import unnamed.AppDatabase;
import unnamed.Question;

public class FavNoteTest extends Harness {

    /**
     * Builds a Question with only its id set; callers add any other field they need.
     */
    static Question question(int id) {
        Question q = new Question();
        q.i = id;
        return q;
    }

    /** Opens the second chapter row, then its first section, and the exam that section starts. */
    static ExamActivity openSection(Activity screen, ListView list, int mode) {
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        // The started intent carries the list's mode in f, the section id in i and 1 in t, and the
        // exam screen is then built from that same intent.
        assertEquals(mode, intent.getIntExtra("f", 0));
        assertEquals(2010000, intent.getIntExtra("i", 0));
        assertEquals(1, intent.getIntExtra("t", 0));
        ExamActivity exam = open(screen, ExamActivity.class);
        // Questions load asynchronously, so the looper runs until the first slot is filled; of the
        // two seeded questions, 1007 is the one that opens this section.
        waitFor(() -> exam.questions[0] != null);
        assertEquals(1007, exam.questions[0].i);
        return exam;
    }

    @Test
    public void favouritesOpenInTheExamAndClear() {
        MainActivity main = signIn(account());
        Question fav = question(1001);
        fav.uf = true;
        // The same object is saved twice: first as 1001, then, with i changed and uf still true,
        // as 1007.
        AppDatabase.updateFavorite(fav);
        fav.i = 1007;
        AppDatabase.updateFavorite(fav);
        main.headerView.findViewById(R.id.ag).performClick();
        FavActivity favs = open(main, FavActivity.class);
        assertEquals(2, favs.listView.getCount());

        ExamActivity exam = openSection(favs, favs.listView, -4);
        assertTrue(exam.questions[0].uf);

        click(favs, R.id.Y);
        WrongTest.confirm();
        assertEquals(0, WrongTest.count("select count(1) from t where f=1"));
        assertEquals(View.VISIBLE, favs.emptyView.getVisibility());
    }

    @Test
    public void notesOpenInTheExamAndClear() {
        MainActivity main = signIn(account());
        AppDatabase.setNote(question(1001), "原点在地心");
        AppDatabase.setNote(question(1007), "倾角不大于2度");
        main.headerView.findViewById(R.id.ah).performClick();
        NoteActivity notes = open(main, NoteActivity.class);
        assertEquals(2, notes.listView.getCount());

        ExamActivity exam = openSection(notes, notes.listView, -5);
        assertEquals("倾角不大于2度", exam.questions[0].un);

        click(notes, R.id.Y);
        WrongTest.confirm();
        assertEquals(0, WrongTest.count("select count(1) from t where n is not null"));
        assertEquals(View.VISIBLE, notes.emptyView.getVisibility());
    }
}
