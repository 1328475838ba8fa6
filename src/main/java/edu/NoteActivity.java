/*
 * Lists the chapters of the current subject whose questions in table t have a non-null n, each
 * with its count, in an expandable list, and lets the user clear all of them at once. onResume
 * calls loadNotes, which runs two queries on the local database, builds the flat items list and
 * the sections index, and hands both to a new NoteAdapter. The clear button asks for confirmation,
 * sets n to null on every t row of the subject and calls loadNotes again. postNote is static and
 * separate: it sends one note to the server and only reports problems.
 */
package edu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.BaseResponse;
import unnamed.Call;
import unnamed.ChapterItem;
import unnamed.ExpandState;
import unnamed.ExpandStateList;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.NoteAdapter;
import unnamed.Prefs;

/**
 * The chapters holding questions with a note, like FavActivity for favourites.
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
    public ListView listView;
    public ImageButton clearButton;
    public TextView emptyView;

    /**
     * Flat list of every chapter entry in ascending id order; sections stores one ExpandState per
     * level-1 entry, holding that entry's index in this list.
     */
    public List<ChapterItem> items = new ArrayList<>();
    public ExpandStateList<ExpandState> sections = new ExpandStateList<>();

    /**
     * Keeps the server copy of a note in step with the local one; an empty note removes it.
     */
    public static void postNote(final Context context, int questionId, String note) {
        // Form fields are the user id, access token, question id and note text; no UI is updated
        // on success.
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        params.put("q", questionId);
        params.put("n", note);
        ApiClient.getDefaultInstance().postForm("9a6b3c1d5e7f2048", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(String body) {
                BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
                // A body that parses to null and a non-zero result code both go to showError.
                if (response == null || response.getResult() != 0) {
                    AppUtils.showError(context, response);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.i);
        showTitle("我的笔记");

        listView = findViewById(R.id.aP);
        emptyView = findViewById(R.id.bF);

        clearButton = findViewById(R.id.Y);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list reflect notes changed while another screen was
        // in front.
        loadNotes();
    }

    public final void loadNotes() {
        // Both collections are fields, so without clearing them each reload would append a second
        // copy of every entry.
        items.clear();
        sections.clear();

        String subjectId = String.valueOf(Prefs.getSid());
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();

        // SparseIntArray keeps its keys sorted, so the loop below walks the ids in ascending order
        // whatever order addCount receives them in.
        SparseIntArray counts = new SparseIntArray();
        Cursor cursor = db.rawQuery("select e,count(1) from t where n is not null and s=? group by e order by e ASC", new String[]{subjectId});
        while (cursor.moveToNext()) {
            MainActivity.addCount(cursor.getInt(0), cursor.getInt(1), counts);
        }
        cursor.close();

        SparseArray<String> names = new SparseArray<>();
        // Id 0 gets a fixed label; an id with no matching row in n gets a null title.
        names.put(0, "未分类");
        cursor = db.rawQuery("select e,n from n where l>0 and s=?", new String[]{subjectId});
        while (cursor.moveToNext()) {
            names.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();

        ChapterItem prev = null;
        for (int i = 0, size = counts.size(); i < size; i++) {
            int id = counts.keyAt(i);
            // Ids below 1000000 are always level 1; larger ids take their level from
            // AppUtils.getLevel.
            int level = id < 1000000 ? 1 : AppUtils.getLevel(id);
            ChapterItem chapterItem = new ChapterItem();
            chapterItem.hasChildren = false;
            chapterItem.title = names.get(id);
            chapterItem.id = id;
            chapterItem.level = level;
            chapterItem.count = counts.valueAt(i);
            items.add(chapterItem);
            // An entry has children only when the next entry is deeper. For levels 1, 2, 2, 1 the
            // first entry becomes true and the rest stay false, including the last, which is never
            // revisited.
            if (prev != null) {
                prev.hasChildren = level > prev.level;
            }
            prev = chapterItem;
            if (level == 1) {
                // i is also this entry's position in items, since every entry is added there.
                sections.add(new ExpandState(false, i));
            }
        }

        // Emptiness is judged by sections, so entries with no level-1 entry among them still show
        // the empty view.
        boolean empty = sections.size() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyView.setText("暂无笔记");
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        clearButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);

        listView.setAdapter(new NoteAdapter(listView, this, items, sections, false));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Y) {
            ConfirmDialog.createDialog(this, "确定要删除本科目下所有笔记吗?", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Clears n on every t row of the current subject; the reload then shows the
                    // empty view.
                    AppDatabase.getInstance().getWritableDatabase().execSQL("update t set n=null where s=?", new Object[]{Prefs.getSid()});
                    loadNotes();
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }
}
