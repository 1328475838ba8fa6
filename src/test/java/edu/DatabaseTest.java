/*
 * Robolectric tests of AppDatabase on real SQLite files. They cover recording answers and the rs
 * column, reusing the instance when no user is signed in, replacing the bank while keeping per-row
 * user columns, and upgrading version 3 to 5 schemas to version 6.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;

import unnamed.AppDatabase;
import unnamed.BackupData;
import unnamed.Prefs;
import unnamed.Question;
import unnamed.QuestionRecord;

public class DatabaseTest extends Harness {

    static SQLiteDatabase db() {
        return AppDatabase.getInstance().getReadableDatabase();
    }

    static String query(String sql) {
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    /**
     * Each id becomes a QuestionRecord with the same s, e and t values; the version goes into v.
     */
    static BackupData bank(int version, int... ids) {
        BackupData data = new BackupData();
        data.v = version;
        data.q = new ArrayList<>();
        for (int id : ids) {
            QuestionRecord r = new QuestionRecord();
            r.i = id;
            r.s = 1;
            r.e = 1010000;
            r.t = 1;
            data.q.add(r);
        }
        return data;
    }

    /**
     * The right answer is always "A", so giving "A" counts as right and any other answer as wrong.
     */
    static void answer(int id, String given) {
        Question q = new Question();
        q.i = id;
        q.a = "A";
        q.ua = given;
        AppDatabase.recordAnswer(q);
    }

    /**
     * Feeds one answer per character to question 1 and returns its rs after the last one.
     */
    static String streak(String answers) {
        for (char c : answers.toCharArray()) answer(1, String.valueOf(c));
        return query("select rs from t where i=1");
    }

    @Test
    public void recordAnswerKeepsTheStreak() {
        Prefs.prefs().edit().putInt("i", 7).putInt("sid", 1).commit();
        AppDatabase.replaceAll(bank(1, 1), -1);
        // Starting from the default -1, a right answer gives -2, a wrong one 0, and right answers
        // then go to 1 and back to -1. With ws set to 9, BAAA ends at 3 and one more right answer
        // gives -1 again.
        assertEquals("-2", streak("A"));
        assertEquals("0", streak("B"));
        assertEquals("1", streak("A"));
        assertEquals("-1", streak("A"));
        Prefs.saveInt("ws", 9);
        assertEquals("3", streak("BAAA"));
        assertEquals("-1", streak("A"));
        // There are nine answers in all, seven right and two wrong, ending with A. th holds one
        // row per answer, and its r values sum to 7.
        assertEquals("7,2,A", query("select r || ',' || w || ',' || a from t where i=1"));
        assertEquals("9", query("select count(*) from th where i=1 and s=1"));
        assertEquals("7", query("select sum(r) from th"));
    }

    @Test
    public void signedOutUserKeepsOneDatabaseFile() {
        // No user is stored here, and replaceAll must keep using this same instance.
        AppDatabase signedOut = AppDatabase.getInstance();
        AppDatabase.replaceAll(bank(1, 1), -1);
        assertSame(signedOut, AppDatabase.instance);
        assertEquals("1", query("select count(*) from t"));
    }

    @Test
    public void replaceAllKeepsTheUsersState() {
        Prefs.prefs().edit().putInt("i", 8).putInt("sid", 1).commit();
        AppDatabase.replaceAll(bank(2, 1, 2, 3, 4), -1);
        db().execSQL("update t set f=1 where i=1");
        db().execSQL("update t set n='note' where i=2");
        answer(3, "B");
        // Version 3 drops id 4 and adds id 5. Rows that stay keep f, n and their answer state,
        // while the new row starts at rs -1 and f 0.
        AppDatabase.replaceAll(bank(3, 1, 2, 3, 5), AppDatabase.getTvValue());
        assertEquals("1,2,3,5", query("select group_concat(i) from (select i from t order by i)"));
        assertEquals("1,0,0,", query("select f || ',' || r || ',' || w || ',' || ifnull(n, '') from t where i=1"));
        assertEquals("note", query("select n from t where i=2"));
        assertEquals("0,1,B", query("select rs || ',' || w || ',' || a from t where i=3"));
        assertEquals("-1,0", query("select rs || ',' || f from t where i=5"));
        assertEquals("3", query("select count(*) from u_2"));
        assertEquals(3, AppDatabase.getTvValue());
    }

    @Test
    public void upgradesOldSchemasToVersion6() {
        // A fresh version 6 database is the reference schema that each upgraded file must match.
        SQLiteDatabase current = new AppDatabase(App.appContext, "current", null, 6).getReadableDatabase();
        for (int old = 3; old <= 5; old++) {
            Prefs.prefs().edit().putInt("i", 100 + old).commit();
            // The file is named after the value just stored under "i", which the next db() call is
            // expected to open.
            SQLiteDatabase file = SQLiteDatabase.openOrCreateDatabase(App.appContext.getDatabasePath(String.valueOf(100 + old)), null);
            file.execSQL("create table c(i text primary key NOT NULL, d text)");
            file.execSQL("create table n(i integer primary key NOT NULL, s integer, e integer, l integer, o integer, n text, t integer)");
            file.execSQL("create table t(i integer primary key NOT NULL, s integer, e integer, p integer, t integer, rs integer default -1, r integer default 0, w integer default 0, a text, f integer default 0, n text, d DATETIME)");
            file.execSQL("create table p(i integer primary key NOT NULL, s integer, t integer, n text, d text, p DATETIME)");
            file.execSQL("create table th(i integer, a text, r integer, d DATETIME DEFAULT (datetime('now', 'localtime')))");
            file.execSQL("create table ph(i integer primary key NOT NULL, s integer, p integer, c integer, a integer, r integer, z float, m text, d DATETIME)");
            // u exists from version 4 on, and th.s and ph.e from version 5 on.
            if (old >= 4) file.execSQL("create table u(i integer primary key NOT NULL, rs integer default -1, r integer default 0, w integer default 0, a text, f integer default 0, n text, d DATETIME)");
            if (old == 5) {
                file.execSQL("alter table th add s integer");
                file.execSQL("alter table ph add e integer default 0");
            }
            file.execSQL("insert into t(i,s) values(1,2)");
            // Before version 5, th has no s column, so the upgrade must fill it with 2, the s of
            // row 1 in t.
            file.execSQL(old == 5 ? "insert into th(i,s,r) values(1,2,1)" : "insert into th(i,r) values(1,1)");
            file.setVersion(old);
            file.close();
            // Clearing the instance makes db() open and upgrade the file just written.
            AppDatabase.instance = null;
            assertEquals(6, db().getVersion());
            for (String table : new String[]{"c", "n", "t", "m", "p", "u", "th", "ph"}) {
                assertEquals(old + " " + table, columns(current, table), columns(db(), table));
            }
            assertEquals("2", query("select s from th where i=1"));
            AppDatabase.instance.close();
        }
    }

    /**
     * The names are sorted, so columns appended by ALTER compare equal to those of a fresh table.
     */
    static String columns(SQLiteDatabase db, String table) {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        names.sort(null);
        return String.join(",", names);
    }
}
