/*
 * Shows the current subject's wrong answers as a list grouped in one of four ways: by chapter,
 * question type, date or paper. The chosen tab is kept in the "wst" preference. refresh is the one
 * loader: it reads the mode, rebuilds entries and groups from SQLite, sets the header total and
 * shows either the list or the empty view. onResume calls refresh, so the data reloads each time
 * the screen comes back. The header total starts a redo exam in the first two modes, and the
 * delete button either confirms a bulk delete or opens a popup of auto-delete settings.
 */
package edu;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.ItemClickDismisser;
import unnamed.ChapterItem;
import unnamed.ChoiceAdapter;
import unnamed.ExpandState;
import unnamed.ExpandStateList;
import unnamed.GroupCount;
import unnamed.Prefs;
import unnamed.WrongListAdapter;
import unnamed.UndimDismissListener;

public class WrongActivity extends BaseActivity implements View.OnClickListener {
    public ImageButton deleteButton;
    public TextView countView;
    public ListView listView;
    public TextView emptyView;
    /**
     * The total shown in the header. It is rebuilt from zero on every refresh and passed to the
     * redo exam in onClick.
     */
    public int wrongCount;
    public WrongListAdapter adapter;
    /**
     * Assigned when the delete-settings popup opens; the clear confirmation and onDestroy dismiss
     * it when it is set.
     */
    public PopupWindow popupWindow;

    /**
     * One row per chapter, type, date or paper. refresh clears and refills this same list object,
     * the one handed to the adapter in onCreate, and then notifies the adapter.
     */
    public List<ChapterItem> entries = new ArrayList<>();
    /**
     * Holds one collapsed ExpandState per level-1 row, recording that row's index in entries; its
     * size decides between the list and the empty view.
     */
    public ExpandStateList<ExpandState> groups = new ExpandStateList<>();
    /**
     * The index equals the mode value 0 to 3. The surrounding spaces are part of the labels and
     * also appear inside the mode 2 and 3 delete prompts.
     */
    public static final String[] tabTitles = new String[]{" 按章节 ", " 按题型 ", " 按日期 ", " 按试卷 "};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y);
        bindBackButton();

        listView = findViewById(R.id.aP);
        emptyView = findViewById(R.id.bF);
        deleteButton = findViewById(R.id.Y);
        deleteButton.setOnClickListener(this);

        FrameLayout header = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.M, null, false);
        countView = header.findViewById(R.id.ca);
        countView.setOnClickListener(this);
        // Added before setAdapter, an order ListView required before API 19.
        listView.addHeaderView(header);

        SegmentView segmentView = findViewById(R.id.aX);
        segmentView.setTexts(tabTitles);
        // Restores the last chosen tab.
        segmentView.setSelectedIndex(Prefs.getWstMode());
        segmentView.setOnSegmentChangedListener(new SegmentView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                // The new index is written under "wst" before refresh rebuilds the list for it.
                Prefs.prefs().edit().putInt("wst", index).apply();
                refresh();
            }
        });

        // No data is loaded here; onResume always follows onCreate and calls refresh, which fills
        // the lists this adapter was given.
        adapter = new WrongListAdapter(listView, this, entries, groups);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public final void refresh() {
        Drawable drawable;
        int mode = Prefs.getWstMode();
        // The adapter gets the mode first, so the rows about to be built are drawn for the same
        // grouping.
        adapter.mode = mode;
        // Each mode adds its rows' counts to this, starting from zero.
        wrongCount = 0;
        int subject;
        SQLiteDatabase db;
        Cursor cursor;
        switch (mode) {
            case 0: {
                entries.clear();
                groups.clear();
                subject = Prefs.getSid();
                db = AppDatabase.getInstance().getWritableDatabase();
                SparseIntArray chapterWrong = new SparseIntArray();
                // Counts the rows with rs>=0 per chapter e for this subject; addCount folds each
                // pair into chapterWrong.
                cursor = db.rawQuery("select e,count(1) from t where rs>=0 and s=" + subject + " group by e order by e ASC", null);
                while (cursor.moveToNext()) {
                    MainActivity.addCount(cursor.getInt(0), cursor.getInt(1), chapterWrong);
                }
                cursor.close();
                SparseArray<String> chapterNames = new SparseArray<>();
                // Names come only from rows with l>0; a chapter that gets no name here is skipped
                // below.
                cursor = db.rawQuery("select e,n from n where l>0 and s=" + subject, null);
                while (cursor.moveToNext()) {
                    chapterNames.put(cursor.getInt(0), cursor.getString(1));
                }
                cursor.close();

                int groupIndex = 0;
                ChapterItem prevItem = null;
                int count = chapterWrong.size();
                // SparseIntArray yields keys in ascending order, so the rows come out sorted by
                // chapter id.
                for (int chapterIndex = 0; chapterIndex < count; ++chapterIndex) {
                    int chapterId = chapterWrong.keyAt(chapterIndex);
                    int questionCount = chapterWrong.valueAt(chapterIndex);
                    String chapterName = chapterNames.get(chapterId);
                    int level = AppUtils.getLevel(chapterId);
                    // The skip comes before any counting, so an unnamed chapter adds nothing to
                    // wrongCount and leaves groupIndex and prevItem unchanged.
                    if (TextUtils.isEmpty(chapterName)) continue;
                    // Only level-1 rows add to the header total. For example, chapter A at level 1
                    // with 5 and its sub-chapter A.1 at level 2 with 3 give a wrongCount of 5.
                    if (level == 1) wrongCount += questionCount;
                    ChapterItem item = new ChapterItem();
                    item.hasChildren = false;
                    item.title = chapterName;
                    item.id = chapterId;
                    item.level = level;
                    item.count = questionCount;
                    entries.add(item);
                    // A row has children when the next kept row is deeper. For example, A(1),
                    // A.1(2), B(1) gives A true and A.1 false, and B stays false as the last row.
                    if (prevItem != null) {
                        prevItem.hasChildren = (level > prevItem.level);
                    }
                    if (level == 1) {
                        // groupIndex counts every kept row, not only groups, so for that example
                        // the groups hold the indices 0 and 2.
                        groups.add(new ExpandState(false, groupIndex));
                    }
                    ++groupIndex;
                    prevItem = item;
                }
                // Having no level-1 rows shows the empty view even if deeper rows exist; INVISIBLE
                // keeps the delete button's space in the layout.
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                entries.clear();
                groups.clear();
                subject = Prefs.getSid();
                db = AppDatabase.getInstance().getWritableDatabase();
                SparseIntArray kindWrong = new SparseIntArray();
                // Counts the rows with rs>=0 per question type t; unlike mode 0, each pair goes
                // straight into the array.
                cursor = db.rawQuery("select t,count(1) from t where rs>=0 and s=" + subject + " group by t order by t ASC", null);
                while (cursor.moveToNext()) {
                    kindWrong.put(cursor.getInt(0), cursor.getInt(1));
                }
                cursor.close();
                SparseArray<String> kindName = new SparseArray<>();
                // Type codes 0 to 7 get fixed labels. Codes 0 and 7 share the fallback label,
                // which any other code also receives below.
                kindName.put(0, "未知");
                kindName.put(1, "单选题");
                kindName.put(2, "多选题");
                kindName.put(3, "不定型");
                kindName.put(4, "判断题");
                kindName.put(5, "问答题");
                kindName.put(6, "填空题");
                kindName.put(7, "未知");
                ChapterItem prevItem = null;
                int groupIndex = 0;
                int count = kindWrong.size();
                for (int i = 0; i < count; ++i) {
                    int kind = kindWrong.keyAt(i);
                    int questionCount = kindWrong.valueAt(i);
                    String kindNameStr = kindName.get(kind);
                    // Every type row is level 1, so each one adds to the total.
                    wrongCount += questionCount;
                    ChapterItem item = new ChapterItem();
                    item.hasChildren = false;
                    item.title = (kindNameStr == null ? "未知" : kindNameStr);
                    item.id = kind;
                    item.level = 1;
                    item.count = questionCount;
                    entries.add(item);
                    // All rows here are level 1, so hasChildren stays false and every row is its
                    // own group, at the same index as in entries.
                    if (prevItem != null) {
                        prevItem.hasChildren = 1 > prevItem.level;
                    }
                    groups.add(new ExpandState(false, groupIndex));
                    ++groupIndex;
                    prevItem = item;
                }
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                entries.clear();
                groups.clear();
                subject = Prefs.getSid();
                db = AppDatabase.getInstance().getWritableDatabase();
                int groupIndex = 0;
                // Reads the th table instead of t: rows with r=0 for this subject, grouped by the
                // calendar day of d, with each distinct i counted once per day and the newest day
                // first.
                cursor = db.rawQuery("select DATE(d) as dd,count(distinct i) from th where r=0 and s=" + subject + " group by dd order by dd desc", null);
                ArrayList<GroupCount> pairs = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String date = cursor.getString(0);
                    int questionCount = cursor.getInt(1);
                    // A DATE() string of the form YYYY-MM-DD loses its dashes and parses to the
                    // eight-digit id YYYYMMDD.
                    int key = Integer.parseInt(date.replace("-", ""));
                    pairs.add(new GroupCount(key, date, questionCount));
                }
                // All rows are copied into pairs first, so the cursor is closed before the list is
                // built.
                cursor.close();
                ChapterItem prevItem = null;
                for (GroupCount pair : pairs) {
                    int key = pair.id;
                    String date = pair.name;
                    int questionCount = pair.count;
                    wrongCount += questionCount;
                    ChapterItem item = new ChapterItem();
                    item.hasChildren = false;
                    item.title = date;
                    item.id = key;
                    item.level = 1;
                    item.count = questionCount;
                    entries.add(item);
                    if (prevItem != null) {
                        prevItem.hasChildren = 1 > prevItem.level;
                    }
                    groups.add(new ExpandState(false, groupIndex));
                    ++groupIndex;
                    prevItem = item;
                }
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {
                entries.clear();
                groups.clear();
                subject = Prefs.getSid();
                db = AppDatabase.getInstance().getWritableDatabase();
                int groupIndex = 0;
                ArrayList<GroupCount> papers = new ArrayList<>();
                // Takes the ph sessions for this subject where a exceeds r, with the newest d
                // first; the left join keeps sessions that have no matching row in p.
                cursor = db.rawQuery("select ph.i,ph.p,p.n,ph.a,ph.r from ph left join p on ph.p=p.i where ph.a>ph.r and ph.s=" + subject + " order by ph.d desc", null);
                while (cursor.moveToNext()) {
                    int key = cursor.getInt(0);
                    // A p value of 0 gets a fixed label instead of a joined name.
                    String name = cursor.getInt(1) == 0 ? "智能组卷" : cursor.getString(2);
                    // The count is a minus r; for example, a=20 and r=15 give 5.
                    int questionCount = cursor.getInt(3) - cursor.getInt(4);
                    papers.add(new GroupCount(key, name, questionCount));
                }
                cursor.close();
                ChapterItem prevItem = null;
                for (GroupCount paper : papers) {
                    String name = paper.name;
                    int count = paper.count;
                    wrongCount += count;
                    ChapterItem item = new ChapterItem();
                    item.hasChildren = false;
                    item.title = name;
                    // The id is the session's ph.i, not the paper id.
                    item.id = paper.id;
                    item.level = 1;
                    item.count = count;
                    entries.add(item);
                    if (prevItem != null) {
                        prevItem.hasChildren = 1 > prevItem.level;
                    }
                    groups.add(new ExpandState(false, groupIndex));
                    ++groupIndex;
                    prevItem = item;
                }
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // Set after the switch, so every mode shows the total it has just summed.
        countView.setText(String.valueOf(wrongCount));
        // Modes 0 and 1 get drawable s and the other modes get t, in line with onClick starting a
        // redo only in modes 0 and 1.
        if (mode < 2) {
            drawable = getResources().getDrawable(R.drawable.s);
            // setCompoundDrawables uses the drawable's own bounds, so each drawable is first sized
            // to its minimum dimensions.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            countView.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.t);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            countView.setCompoundDrawables(null, null, drawable, null);
        }
        // Called last, once entries, groups and the adapter mode all match the new data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        Dialog dialog;
        switch (view.getId()) {
            case R.id.ca: {
                // Uses the adapter's mode from the last refresh, so a tap does nothing in modes 2
                // and 3; the redo exam receives the header total as its last argument.
                if (adapter.mode < 2) {
                    ExamActivity.start(this, "错题重做", 0, -1, -1, 0, this.wrongCount);
                }
                return;
            }
            // This id belongs to the clear option in the popup built below, which registers this
            // activity as its click listener.
            case R.id.c7: {
                dialog = ConfirmDialog.createDialog(this, "确认要删除所有错题吗? 本操作不可恢复，请谨慎操作", null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        int subject = Prefs.getSid();
                        // Moves every rs>=0 row of the subject to rs=-2, so the mode 0 and 1
                        // queries, which need rs>=0, no longer find them; th and ph are not
                        // touched.
                        AppDatabase.getInstance().getWritableDatabase().execSQL("update t set rs=-2 where s=" + subject + " and rs>=0");
                        WrongActivity.this.refresh();
                        // popupWindow is null when the delete menu was never opened in this
                        // activity.
                        if (WrongActivity.this.popupWindow != null) {
                            WrongActivity.this.popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                return;
            }
            case R.id.Y: {
                // Reads the preference directly rather than adapter.mode.
                int mode = Prefs.getWstMode();
                if (mode >= 2) {
                    // Only modes 2 and 3 reach the confirmation; a larger stored mode does
                    // nothing.
                    if (mode < 4) {
                        ConfirmDialog.createDialog(this, "确认要删除所有" + tabTitles[mode] + "错题吗? 本操作不可恢复，请谨慎操作", null, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (mode == 2) {
                                    // Mode 2 clears through AppDatabase.deleteHistory(0); in both
                                    // modes the list is reloaded after the delete.
                                    AppDatabase.deleteHistory(0);
                                } else if (mode == 3) {
                                    int subject = Prefs.getSid();
                                    // Removes exactly the ph rows that mode 3 lists, those with
                                    // a>r for this subject.
                                    AppDatabase.getInstance().getWritableDatabase().execSQL("delete from ph where s=" + subject + " and a>r");
                                }
                                WrongActivity.this.refresh();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                    }
                    return;
                }
                // Modes 0 and 1 open a popup with a clear option and the auto-delete choices.
                View menu = LayoutInflater.from(this).inflate(R.layout.a3, null);
                TextView menuTitle = menu.findViewById(R.id.c_);
                TextView menuClear = menu.findViewById(R.id.c7);
                View divider = menu.findViewById(R.id.cr);
                // The lookup searches only the inflated menu, so this R.id.aP is the popup's own
                // list, not the activity's listView with the same id.
                ListView list = menu.findViewById(R.id.aP);
                menuTitle.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                menuTitle.setText("删除错题");
                // Clear is offered only when the current list has at least one group.
                menuClear.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
                menuClear.setText("清空");
                // Its clicks come back to this onClick under R.id.c7.
                menuClear.setOnClickListener(this);
                // Focusable true lets touches outside dismiss the popup.
                popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new UndimDismissListener(this));
                list.setOnItemClickListener(new ItemClickDismisser(this));
                ArrayList<String> choices = new ArrayList<>();
                choices.add("不删除");
                // Choice 0 is no deletion, and choices 1 to 4 name 1 to 4 correct answers, with
                // "consecutive" added from 2 onward; a choice's index therefore equals its count.
                for (int i = 1; i <= 4; ++i) {
                    choices.add((i == 1 ? "" : "连续") + "答对" + i + "次自动删除");
                }
                // The stored value defaults to 2 and is capped at 4 so it stays within the five
                // choices; for example, a stored 7 shows choice 4 checked.
                int lastVal = Prefs.getIntPref("ws", 2);
                int checked = lastVal > 4 ? 4 : lastVal;
                list.setAdapter(new ChoiceAdapter(this, choices, checked));
                AppUtils.setupPopup(this, popupWindow, true);
                // Shown centered over the whole window, anchored to the decor view.
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // A popup still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
