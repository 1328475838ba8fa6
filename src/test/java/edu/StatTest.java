/*
 * Seeds answered questions and paper history, opens the statistics screen, checks every count and
 * rate, then clears the history. paper inserts a row into "p" and its history row into "ph" with
 * the given answered and right counts.
 */
package edu;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;

import unnamed.AppDatabase;

public class StatTest extends Harness {

    static void paper(SQLiteDatabase db, int id, int type, int answered, int right) {
        ContentValues v = new ContentValues();
        v.put("i", id); v.put("s", 1); v.put("t", type); v.put("n", "卷" + id);
        db.insert("p", null, v);
        v.clear();
        v.put("s", 1); v.put("p", id); v.put("a", answered); v.put("r", right);
        db.insert("ph", null, v);
    }

    @Test
    public void countsFromQuestionsPapersAndHistoryAndClear() {
        // Three answers with 2 right give 2*100/3 = 66, so rates are truncated; the papers give
        // 5*100/7 = 71 and 3/3 = 100; totals are 3+7+3 = 13 answered and 2+5+3 = 10 right,
        // 10*100/13 = 76.
        MainActivity main = signIn(account());
        WrongTest.answer(1001, "A", "B");
        WrongTest.answer(1002, "B", "B");
        WrongTest.answer(1004, "A", "A");
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        paper(db, 501, 0, 7, 5);
        paper(db, 502, 1, 3, 3);
        main.headerView.findViewById(R.id.b4).performClick();
        StatActivity stat = open(main, StatActivity.class);
        View root = stat.getWindow().getDecorView();
        assertEquals("答题量: 3", text(root, R.id.b1));
        assertEquals("正确率: 66%", text(root, R.id.b2));
        assertEquals("答题量: 7", text(root, R.id.b3));
        assertEquals("正确率: 71%", text(root, R.id.b4));
        assertEquals("答题量: 3", text(root, R.id.cl));
        assertEquals("正确率: 100%", text(root, R.id.cm));
        assertEquals("答题量: 13", text(root, R.id.cb));
        assertEquals("正确率: 76%", text(root, R.id.cc));
        // The answers above make one practice day and one row in the day list, with the same 3
        // answered and 66%.
        assertEquals("本科目共练习了1天", text(root, R.id.b0));
        ListView days = stat.findViewById(R.id.aP);
        assertEquals(1, days.getCount());
        View row = days.getAdapter().getView(0, null, days);
        assertEquals("答题量: 3", text(row, R.id.bR));
        assertEquals("正确率: 66%", text(row, R.id.c1));

        // After bl and the dialog confirm, th is empty, the day list and day count drop to 0 and
        // the clear button turns INVISIBLE.
        click(stat, R.id.bl);
        WrongTest.confirm();
        assertEquals(0, WrongTest.count("select count(1) from th"));
        assertEquals(0, days.getCount());
        assertEquals("本科目共练习了0天", text(root, R.id.b0));
        assertEquals(View.INVISIBLE, stat.clearButton.getVisibility());
    }
}
