/*
 * Shows the user's favourite questions for the current subject as a chapter tree. Each time the
 * screen resumes, loadFavorites rebuilds the flat item list and its section list from two SQLite
 * queries. The first query counts favourites per chapter; the second maps chapter ids to names.
 * The result goes into a new NoteAdapter. The clear button, after confirmation, resets the
 * favourite flag on every row of the subject and reloads.
 */
package edu;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.ChapterItem;
import unnamed.ExpandState;
import unnamed.ExpandStateList;
import unnamed.NoteAdapter;
import unnamed.Prefs;

public class FavActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_FILTER = 0;

    public ListView listView;
    public ImageButton clearButton;
    public TextView emptyView;

    public List<ChapterItem> items = new ArrayList<>();
    public ExpandStateList<ExpandState> sections = new ExpandStateList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.i);
        showTitle("我的收藏");

        listView = findViewById(R.id.aP);
        emptyView = findViewById(R.id.bF);

        clearButton = findViewById(R.id.Y);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in other screens.
        loadFavorites();
    }

    public final void loadFavorites() {

        // Both lists are rebuilt from scratch, so repeated loads never duplicate entries.
        items.clear();
        sections.clear();

        int subjectId = Prefs.getSid();
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();

        SparseIntArray counts = new SparseIntArray();
        // Counts rows with f=1 for this subject per chapter column e, in ascending chapter order.
        String sql = "select e,count(1) from t where f=1 and s=" + subjectId + " group by e order by e ASC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
           int id = cursor.getInt(0);
           int count= cursor.getInt(1);
            // Each (chapter, count) pair is handed to MainActivity.addCount to accumulate into the
            // sparse array.
            MainActivity.addCount(id, count, counts);
        }
        cursor.close();

        SparseArray<String> names = new SparseArray<>();
        // Chapter 0 has no row in the names table, so it gets a fixed "uncategorised" label; any
        // other id with no name row gets a null title.
        names.put(0, "未分类");
        sql = "select e,n from n where l>0 and s=" + subjectId;
        cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name= cursor.getString(1);
            names.put(id, name);
        }
        cursor.close();

        int size = counts.size();

        int gid = 0;
        ChapterItem prev = null;
        // SparseIntArray keys iterate in ascending order, so items follow chapter-id order.
        for (int i = 0; i < size; i++) {
            int id = counts.keyAt(i);
            int count = counts.valueAt(i);
            String name = names.get(id);
            // Ids below 1000000 are always top level; larger ids take their depth from
            // AppUtils.getLevel.
            int level = id<1000000 ? 1 : AppUtils.getLevel(id);

            ChapterItem chapterItem = new ChapterItem();
            chapterItem.hasChildren = false;
            chapterItem.title = name;
            chapterItem.id = id;
            chapterItem.level = level;
            chapterItem.count = count;
            items.add(chapterItem);

            // the previous item has children when this one is nested deeper
            if (prev != null) {
                // Each item's hasChildren is settled only when the next item arrives, so the last
                // item keeps false.
                prev.hasChildren = level > prev.level;
            }
            prev = chapterItem;
            if (level == 1) {
                // Each level-1 item starts a collapsed section that records its index in the flat
                // list; e.g. levels 1, 2, 1 give sections at gid 0 and 2.
                ExpandState section = new ExpandState(false, gid);
                sections.add(section);
            }
            gid++;
        }

        // The empty state depends on level-1 sections, so items that are all deeper than level 1
        // still show "暂无收藏".
        if (sections.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无收藏");
            listView.setVisibility(View.GONE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }

        // The adapter is replaced on each load, using the freshly built lists.
        NoteAdapter adapter = new NoteAdapter(listView, this, items, sections, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Y) {
            ConfirmDialog.createDialog(this, "确定要删除本科目下所有收藏吗?", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    int subjectId = Prefs.getSid();
                    SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
                    // Clears the favourite flag for every row of the current subject, then
                    // rebuilds the list, which now shows the empty state.
                    db.execSQL("update t set f=0 where s=" + subjectId);
                    loadFavorites();
                }
                @Override
                public void onCancel() {
                }
            }).show();
        }
    }
}
