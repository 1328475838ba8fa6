/*
 * Per-user SQLite store for question progress, answer history and synced content, kept in one
 * shared helper whose file is named after the stored user id. Callers reach it through
 * getInstance, which opens the file once, or getUserInstance, which also reopens it when the user
 * id has changed. Answer recording, favorites, notes and history deletion write to tables t and
 * th. replaceAll swaps in downloaded chapters, questions and materials in one transaction, carries
 * the user's progress across, and stores the content version that getTvValue later reads from
 * table c.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import edu.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class AppDatabase extends SQLiteOpenHelper {
   /**
    * Shared helper that getUserInstance may close and replace, so a reference kept by a caller can
    * point to a closed helper after a user switch.
    */
   public static AppDatabase instance;

   public AppDatabase(Context context, String name, CursorFactory factory, int version) {
      super(context, name, null, version);
   }

   /**
    * Opens lazily with schema version 6. A user id of -1 maps to file "0", so user 42 gets file
    * "42". It never checks for a user change, so it keeps serving the first file opened until
    * getUserInstance replaces it.
    */
   public static AppDatabase getInstance() {
      if (instance == null) {
         int userId = Prefs.getUserId();
         instance = new AppDatabase(App.appContext, String.valueOf(userId == -1 ? 0 : userId), null, 6);
      }

      return instance;
   }

   /**
    * Compares the open file name with the current user's file name (as getInstance names it) and
    * reopens the database when they differ. The previous helper is closed first.
    */
   public static AppDatabase getUserInstance() {
      if (instance == null) {
         return getInstance();
      } else {
         String name = instance.getDatabaseName();
         int userId = Prefs.getUserId();
         String fileName = String.valueOf(userId == -1 ? 0 : userId);
         // Example: the open file is "0" and the user is now 42, so the names differ and file "42"
         // is opened in place of the old helper.
         if (fileName.equals(name)) {
            return instance;
         } else {
            instance.close();
            instance = null;
            instance = new AppDatabase(App.appContext, fileName, null, 6);
            return instance;
         }
      }
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // New files get the version 6 schema here, so onUpgrade does not run for them. Each
      // statement uses "if not exists", so running it again does no harm.
      db.execSQL("create table if not exists c(i text primary key NOT NULL, d text)");
      db.execSQL("create table if not exists n(i integer primary key NOT NULL, s integer, e integer, l integer, o integer, n text, t integer)");
      db.execSQL("create table if not exists t(i integer primary key NOT NULL, s integer, e integer, p integer, m integer, t integer, rs integer default -1, r integer default 0, w integer default 0, a text, f integer default 0, n text, d DATETIME)");
      db.execSQL("create table if not exists m(i integer primary key NOT NULL, s integer, t integer, y integer, n integer)");
      db.execSQL("create table if not exists p(i integer primary key NOT NULL, s integer, t integer, n text, d text, p DATETIME)");
      db.execSQL("create table if not exists u(i integer primary key NOT NULL, rs integer default -1, r integer default 0, w integer default 0, a text, f integer default 0, n text, d DATETIME)");
      // th has no primary key, so each answer adds a row. When d is omitted it defaults to the
      // local time.
      db.execSQL("create table if not exists th(i integer, s integer, a text, r integer, d DATETIME DEFAULT (datetime('now', 'localtime')))");
      db.execSQL("create table if not exists ph(i integer primary key NOT NULL, s integer, p integer, c integer, a integer, r integer, z float, m text, b blob, d DATETIME, e integer default 0)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The cases fall through without break, so a file at version 3 runs the steps for 3, 4 and 5
      // in that order, and a file at 5 runs only the last step. Any other old version runs
      // nothing.
      switch(oldVersion) {
      case 3:
         db.execSQL("create table if not exists u(i integer primary key NOT NULL, rs integer default -1, r integer default 0, w integer default 0, a text, f integer default 0, n text, d DATETIME)");
      case 4:
         db.execSQL("alter table th add s integer");
         db.execSQL("alter table ph add e integer default 0");
         // Copies column s from the t row with the same id into each th row. Rows with no matching
         // t row get NULL.
         db.execSQL("update th set s=(select s from t where t.i=th.i)");
      case 5:
         db.execSQL("create table if not exists m(i integer primary key NOT NULL, s integer, t integer, y integer, n integer)");
         db.execSQL("alter table t add m integer");
         db.execSQL("alter table ph add b blob");
      default:
      }
   }

   public static void updateFavorite(Question item) {
      // Stores the favorite flag as 1 or 0. No row changes if the id is absent.
      AppDatabase.getInstance().getWritableDatabase().execSQL("update t set f=" + (item.uf ? 1 : 0) + " where i=" + item.i);
   }

   /**
    * Updates the question's counters, last answer and time in t, then appends a th row tagged with
    * the current session id. An answer counts as correct only when item.ua equals item.a exactly.
    */
   public static void recordAnswer(Question item) {
      int sid = Prefs.getSid();
      int id = item.i;
      SQLiteDatabase db = getInstance().getWritableDatabase();
      boolean correct = item.a.equals(item.ua);
      Cursor cursor = db.rawQuery("select rs,r,w from t where i=" + id, null);
      int regress = -1;
      int rightNo = 0;
      int wrongNo = 0;
      // With no row for the id, the defaults stand (rs -1, counts 0) and the update below changes
      // nothing, but the history row is still added.
      if (cursor.moveToNext()) {
         regress = cursor.getInt(0);
         rightNo = cursor.getInt(1);
         wrongNo = cursor.getInt(2);
      }
      cursor.close();

      if (correct) {
         // A correct answer on rs 0 or above counts the streak up by one. On a negative rs it sets
         // -2.
         regress = regress >= 0 ? regress + 1 : -2;
         ++rightNo;
         // Preference ws, default 2 and capped at 4, is the streak length that resets rs to -1,
         // and a value of 0 or less disables the reset. Example: rs 1 and ws 2, a correct answer
         // gives 2, which reaches ws, so rs becomes -1.
         int ws = Prefs.getIntPref("ws", 2);
         if (ws > 4) {
            ws = 4;
         }

         if (ws > 0 && regress >= ws) {
            regress = -1;
         }
      } else {
         // Any wrong answer sets rs to 0, restarting the count.
         regress = 0;
         ++wrongNo;
      }

      Date date = new Date();
      // Same text form as th's datetime default, so both kinds of timestamp compare as strings.
      String ds = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
      ContentValues values = new ContentValues();
      values.put("rs", Integer.valueOf(regress));
      values.put("r", Integer.valueOf(rightNo));
      values.put("w", Integer.valueOf(wrongNo));
      values.put("a", item.ua);
      values.put("d", ds);
      db.update("t", values, "i=" + id, null);
      // Clearing is needed because the same object is reused; otherwise rs and w would go into the
      // th insert, and th has no such columns.
      values.clear();
      values.put("i", Integer.valueOf(item.i));
      values.put("s", Integer.valueOf(sid));
      values.put("a", item.ua);
      values.put("r", Integer.valueOf(correct ? 1 : 0));
      values.put("d", ds);
      db.insert("th", null, values);
   }

   /**
    * Reads key "pv" from table c in the current user's file. A missing or empty value gives -1,
    * and a non-numeric value makes parseInt throw.
    */
   public static int getPvValue() {
      String value = null;
      SQLiteDatabase db = getUserInstance().getWritableDatabase();
      Cursor c = db.rawQuery("select d from c where i=\"pv\"", null);
      if (c.moveToFirst()) {
         value = c.getString(0);
      }

      c.close();
      return TextUtils.isEmpty(value)?-1:Integer.parseInt(value);
   }

   /**
    * Same lookup for key "tv", the content version that replaceAll stores. The result is -1 while
    * c has no tv row.
    */
   public static int getTvValue() {
      String value = null;
      SQLiteDatabase db = getUserInstance().getWritableDatabase();
      Cursor cursor = db.rawQuery("select d from c where i=\"tv\"", null);
      if (cursor.moveToFirst()) {
         value = cursor.getString(0);
      }

      cursor.close();
      return TextUtils.isEmpty(value)?-1:Integer.parseInt(value);
   }

   /**
    * Empty or null text clears the note to SQL NULL both in the table and in item.un. After that,
    * replaceAll keeps the row only if it is a favorite or has a date.
    */
   public static void setNote(Question item, String n) {
      int id = item.i;
      SQLiteDatabase db = getInstance().getWritableDatabase();
      if (TextUtils.isEmpty(n)) {
         db.execSQL("update t set n=null where i=" + id);
         item.un = null;
      } else {
         ContentValues values = new ContentValues();
         values.put("n", n);
         // ContentValues binds the note as a parameter, so quotes in the text need no escaping.
         db.update("t", values, "i=" + id, null);
         item.un = n;
      }

   }

   /**
    * Deletes history rows of the current session. Result -1 removes all of them, while 1 or 0
    * removes only the correct or wrong ones, as recordAnswer stores r. Example: session 7 and
    * result 0 give "delete from th where s=7 and r=0".
    */
   public static void deleteHistory(int result) {
      int sid = Prefs.getSid();
      SQLiteDatabase db = getInstance().getWritableDatabase();
      String sql = "delete from th where s=" + sid;
      if (result != -1) {
         sql = sql + " and r=" + result;
      }

      db.execSQL(sql);
   }

   /**
    * Null data does nothing, and each of the n, t and m tables is replaced only when its list is
    * non-null. Any exception skips setTransactionSuccessful, so endTransaction rolls back every
    * delete and insert and the old data stays; the error is only printed.
    */
   public static void replaceAll(BackupData data, int syncver) {
      if (data != null) {
         SQLiteDatabase db = getUserInstance().getWritableDatabase();
         db.beginTransaction();

         try {
            ChapterRecord state;
            if (data.n != null) {
               db.delete("n", null, null);
               Iterator stateIterator = data.n.iterator();

               while(stateIterator.hasNext()) {
                  state = (ChapterRecord)stateIterator.next();
                  ContentValues values = new ContentValues();
                  values.put("i", Integer.valueOf(state.i));
                  values.put("s", Integer.valueOf(state.s));
                  values.put("e", Integer.valueOf(state.e));
                  values.put("l", Integer.valueOf(state.l));
                  values.put("n", state.n);
                  values.put("o", Integer.valueOf(state.o));
                  values.put("t", Integer.valueOf(state.t));
                  db.insert("n", null, values);
               }
            }

            QuestionRecord questionRow;
            if (data.q != null) {
               // Keep the user's own progress, favorites and notes before the table is replaced
               db.delete("u", null, null);
               // recordAnswer sets d on every answer, so every answered question counts as user
               // data here.
               db.execSQL("insert into u(i,rs,r,w,a,f,n,d) select i,rs,r,w,a,f,n,d from t where f=1 or n is not null or d is not null");
               if (syncver > 0) {
                  // Snapshot table per sync version. Because of "if not exists", only the first
                  // call for a given version fills it.
                  db.execSQL("create table if not exists u_" + syncver + " as select * from u");
               }

               // New question rows take the column defaults: rs -1, r, w and f 0, and null answer,
               // note and date.
               db.delete("t", null, null);
               Iterator recordIterator = data.q.iterator();

               while(recordIterator.hasNext()) {
                  questionRow = (QuestionRecord)recordIterator.next();
                  ContentValues values = new ContentValues();
                  values.put("i", Integer.valueOf(questionRow.i));
                  values.put("s", Integer.valueOf(questionRow.s));
                  values.put("e", Integer.valueOf(questionRow.e));
                  values.put("p", Integer.valueOf(questionRow.p));
                  values.put("m", Integer.valueOf(questionRow.m));
                  values.put("t", Integer.valueOf(questionRow.t));
                  db.insert("t", null, values);
               }

               // Copies the saved columns back by id. Saved ids missing from the new list match no
               // row, so their data is lost from t but stays in u.
               Cursor cursor = db.rawQuery("select i,rs,r,w,a,f,n,d from u where f=1 or n is not null or d is not null", null);

               while(cursor.moveToNext()) {
                  ContentValues values = new ContentValues();
                  values.put("rs", Integer.valueOf(cursor.getInt(1)));
                  values.put("r", Integer.valueOf(cursor.getInt(2)));
                  values.put("w", Integer.valueOf(cursor.getInt(3)));
                  values.put("a", cursor.getString(4));
                  values.put("f", Integer.valueOf(cursor.getInt(5)));
                  values.put("n", cursor.getString(6));
                  values.put("d", cursor.getString(7));
                  db.update("t", values, "i=" + cursor.getInt(0), null);
               }

               cursor.close();
            }

            MaterialRecord record;
            if (data.m != null) {
               db.delete("m", null, null);
               Iterator markIterator = data.m.iterator();

               while(markIterator.hasNext()) {
                  record = (MaterialRecord)markIterator.next();
                  ContentValues values = new ContentValues();
                  values.put("i", Integer.valueOf(record.i));
                  values.put("s", Integer.valueOf(record.s));
                  values.put("t", Integer.valueOf(record.t));
                  values.put("y", Integer.valueOf(record.y));
                  values.put("n", Integer.valueOf(record.n));
                  db.insert("m", null, values);
               }
            }

            // Stores data.v as "tv" inside the same transaction, so the version and the data
            // commit together. Replace overwrites any earlier value.
            db.execSQL("replace into c(i,d) values('tv', ?)", new Object[]{String.valueOf(data.v)});
            db.setTransactionSuccessful();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            db.endTransaction();
         }
      }

   }
}
