/*
 * Hosts the app's main screen: a bottom bar of four tabs whose content views are each inflated
 * once, on first show, into a shared container and afterwards only toggled between visible and
 * gone. The home tab reads sections and chapter rows from AppDatabase and rolls per-chapter answer
 * counts up to parent codes with addCount. It shows them through ChapterAdapter, which shares the
 * chapterItems and expandStates lists that reloadData refills. Clicks on this activity's views all
 * go to onClick, which switches tabs, starts other screens or opens popups. onResume reloads the
 * home data and at most daily posts a version check through ApiClient.
 */
package edu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.SectionPickerAdapter;
import unnamed.Section;
import unnamed.NewsItem;
import unnamed.NewsAdapter;
import unnamed.ChapterItem;
import unnamed.ThemeChoiceListener;
import unnamed.ExpandState;
import unnamed.VersionCallback;
import unnamed.NewsClickListener;
import unnamed.NewsCallback;
import unnamed.SectionPickClickListener;
import unnamed.PickerCancelListener;
import unnamed.PickerDismissListener;
import unnamed.ChapterAdapter;
import unnamed.ApiClient;
import unnamed.OptionClickListener;
import unnamed.Prefs;
import unnamed.UndimDismissListener;
import unnamed.AppDatabase;
import unnamed.StatAdapter;
import unnamed.AppUtils;
import unnamed.ExpandStateList;
import unnamed.ChoiceAdapter;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Typed as StatAdapter but set to the ChapterAdapter built on the home tab, so it stays null
     * until tab 0 is first shown; reloadData needs it.
     */
    public StatAdapter adapter;
    public LinearLayout headerView;
    /**
     * Id of the section whose data the home tab shows; reloadData puts it into every query.
     */
    public int selectedSubjectId;
    public ListView listView;
    /**
     * Rows of table n with l=0, in column o order, filled once when the home tab is first built;
     * selectSection and the picker index into this list.
     */
    public List<Section> sections = new ArrayList<>();
    /**
     * chapterItems and expandStates are the same instances handed to ChapterAdapter, so reloadData
     * clears and refills them in place rather than replacing them.
     */
    public List<ChapterItem> chapterItems = new ArrayList<>();
    public ExpandStateList<ExpandState> expandStates = new ExpandStateList<>();
    public TextView titleText;
    public ImageButton moreButton;
    public List<NewsItem> newsList = new ArrayList<>();
    /**
     * doneCount and totalCount are the level-1 sums from the last reloadData, passed on to
     * ExamActivity when the view with id b is clicked.
     */
    public int currentTab = 0, doneCount = 0, totalCount = 0;
    public View homeView,courseView,newsView,profileView;
    public ViewGroup contentContainer;
    /**
     * Holds only the latest popup opened from onClick, so that onDestroy can dismiss it.
     */
    public PopupWindow popupWindow;
    /**
     * Indexed by theme mode 0, 1 and 2, so a stored mode must stay in that range.
     */
    public static final String[] themeNames = {"跟随系统", "浅色", "深色"};

    /**
     * The context must be an Activity, since the cast below throws for any other context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        // The enter and exit animation is R.anim.a only when the SDK level is exactly Android 8.0;
        // on every other level 0 is passed, which means no transition animation.
        int anim = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? R.anim.a : 0;
        ((Activity) context).overridePendingTransition(anim, anim);
    }

    /**
     * Tab ids bo, bh, bD and cg all route to onClick. The bh and bD entries are hidden when
     * AppUtils.hasFlag is false for flag 0 and flag 1 of Prefs.getFlag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);
        contentContainer = findViewById(R.id.E);
        TextView c = findViewById(R.id.bh);
        TextView n = findViewById(R.id.bD);
        findViewById(R.id.bo).setOnClickListener(this);
        c.setOnClickListener(this);
        n.setOnClickListener(this);
        findViewById(R.id.cg).setOnClickListener(this);
        int fe = Prefs.getFlag();
        if (!AppUtils.hasFlag(fe, 0))
            c.setVisibility(View.GONE);
        if (!AppUtils.hasFlag(fe, 1))
            n.setVisibility(View.GONE);
        // Restores the tab saved under "t" in onSaveInstanceState. With no saved state, tab 0 is
        // shown.
        if (savedInstanceState != null)
            currentTab = savedInstanceState.getInt("t");
        // The home data is not loaded here because skipReload is true: onResume follows and runs
        // reloadData when currentTab is 0.
        showTab(currentTab, true);
    }

    /**
     * Each branch builds its tab view only when the field is still null, so repeat calls just
     * recolor the bar and swap visibility. skipReload affects only the first build of tab 0.
     */
    public final void showTab(int tab, boolean skipReload) {
        currentTab = tab;
        switch (tab) {
            case 0:
                if (homeView == null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    homeView = inflater.inflate(R.layout.aa, contentContainer, false);
                    listView = homeView.findViewById(R.id.aQ);
                    moreButton = homeView.findViewById(R.id.Y);
                    moreButton.setOnClickListener(this);
                    titleText = homeView.findViewById(R.id.b7);
                    titleText.setOnClickListener(this);
                    selectedSubjectId = Prefs.getSid();
                    String chosenName = null;
                    SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
                    // Rows with l=0 are sections: s is the id, n the name and t the total. Column
                    // o sets the order, which is also the picker's order.
                    Cursor cursor = db.rawQuery("select s,n,t from n where l=0 order by o asc", null);
                    while (cursor.moveToNext()) {
                        int sId = cursor.getInt(0);
                        String sName = cursor.getString(1);
                        int total = cursor.getInt(2);
                        sections.add(new Section(sId, sName, total));
                        if (selectedSubjectId == sId)
                            chosenName = sName;
                    }
                    cursor.close();
                    // If the saved id matches no section, the first section becomes the selection
                    // and is written back to prefs under "sid" and through saveSubjectName.
                    if (chosenName == null && sections.size() > 0) {
                        Section first = sections.get(0);
                        selectedSubjectId = first.id;
                        chosenName = first.name;
                        Prefs.saveInt("sid", selectedSubjectId);
                        Prefs.saveSubjectName(chosenName);
                    }
                    // The trailing arrow is one character, which toggleTitleArrow relies on when
                    // it swaps the last character.
                    titleText.setText(chosenName + " ▾");
                    headerView = (LinearLayout) inflater.inflate(R.layout.L, null);
                    headerView.findViewById(R.id.b1).setOnClickListener(this);
                    headerView.findViewById(R.id.b2).setOnClickListener(this);
                    headerView.findViewById(R.id.b3).setOnClickListener(this);
                    headerView.findViewById(R.id.b4).setOnClickListener(this);
                    headerView.findViewById(R.id.af).setOnClickListener(this);
                    headerView.findViewById(R.id.ag).setOnClickListener(this);
                    headerView.findViewById(R.id.ah).setOnClickListener(this);
                    headerView.findViewById(R.id.ai).setOnClickListener(this);
                    ArcView arcView = headerView.findViewById(R.id.b);
                    arcView.showPercent = true;
                    arcView.invalidate();
                    arcView.setOnClickListener(this);
                    // The header goes in before setAdapter, an order that older ListView versions
                    // require for header views.
                    listView.addHeaderView(headerView);
                    ChapterAdapter chapterAdapter = new ChapterAdapter(listView, this, chapterItems, expandStates);
                    adapter = chapterAdapter;
                    listView.setAdapter(chapterAdapter);
                    contentContainer.addView(homeView);
                    // Tab 0 reaches this point only on its first build. A click builds it with
                    // skipReload false, so the data loads at once; onCreate leaves the load to
                    // onResume.
                    if (!skipReload) {
                        reloadData(false);
                    }
                }
                break;
            case 1:
                if (courseView == null) {
                    courseView = LayoutInflater.from(this).inflate(R.layout.a_, contentContainer, false);
                    ((TextView) courseView.findViewById(R.id.b7)).setText("课程");
                    TextView emptyView = courseView.findViewById(R.id.bF);
                    // The course tab only ever shows its empty text; its list stays gone.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无课程");
                    ListView courseListView = courseView.findViewById(R.id.aP);
                    courseListView.setVisibility(View.GONE);
                    contentContainer.addView(courseView);
                }
                break;
            case 2:
                if (newsView == null) {
                    newsView = LayoutInflater.from(this).inflate(R.layout.ab, contentContainer, false);
                    ((TextView) newsView.findViewById(R.id.b7)).setText("资讯");
                    TextView emptyView = newsView.findViewById(R.id.bF);
                    emptyView.setText("暂无资讯");
                    ListView newsListView = newsView.findViewById(R.id.aP);
                    NewsAdapter adapter = new NewsAdapter(this, newsList);
                    newsListView.setAdapter(adapter);
                    newsListView.setOnItemClickListener(new NewsClickListener(this, adapter));
                    contentContainer.addView(newsView);
                    // The news request is sent once, when the tab is first built, with values c, s
                    // and u from Prefs. NewsCallback receives the list, the empty view and the
                    // adapter to fill in.
                    HashMap<String, Object> postData = new HashMap<>();
                    postData.put("c", Prefs.getCid());
                    postData.put("s", Prefs.getSid());
                    postData.put("u", Prefs.getUserId());
                    ApiClient.getDefaultInstance().postForm("a5531fbe06313d56", postData,
                            new NewsCallback(this, newsListView, emptyView, adapter));
                }
                break;
            case 3:
                if (profileView == null) {
                    profileView = LayoutInflater.from(this).inflate(R.layout.ac, contentContainer, false);
                    ((TextView) profileView.findViewById(R.id.b7)).setText("我的");
                    LinearLayout profileItem = profileView.findViewById(R.id.aK);
                    LinearLayout orderItem = profileView.findViewById(R.id.az);
                    LinearLayout subjectItem = profileView.findViewById(R.id.aG);
                    LinearLayout themeItem = profileView.findViewById(R.id.aH);
                    LinearLayout feedbackItem = profileView.findViewById(R.id.ao);
                    LinearLayout aboutItem = profileView.findViewById(R.id.aj);
                    profileItem.setOnClickListener(this);
                    orderItem.setOnClickListener(this);
                    subjectItem.setOnClickListener(this);
                    themeItem.setOnClickListener(this);
                    feedbackItem.setOnClickListener(this);
                    aboutItem.setOnClickListener(this);
                    ((TextView) profileView.findViewById(R.id.ch)).setText(Prefs.getStringPref("n"));
                    ((TextView) profileView.findViewById(R.id.c8)).setText(themeNames[Prefs.getThemeMode()]);
                    // The extra row and the button with id am are shown only when
                    // AppUtils.isChannelPackage accepts this package name.
                    if (AppUtils.isChannelPackage(getPackageName())) {
                        profileView.findViewById(R.id.co).setVisibility(View.VISIBLE);
                        LinearLayout vipButton = profileView.findViewById(R.id.am);
                        vipButton.setVisibility(View.VISIBLE);
                        vipButton.setOnClickListener(this);
                    }
                    contentContainer.addView(profileView);
                }
                break;
        }
        // Recolors all four bar entries on every call: the selected one gets color a and a tinted
        // icon, and the rest get color k and a cleared filter.
        for (int n = 0; n < 4; n++) {
            int tabId = 0, iconId = 0;
            switch (n) {
                case 0:
                    tabId = R.id.bo;
                    iconId = R.drawable.Y;
                    break;
                case 1:
                    tabId = R.id.bh;
                    iconId = R.drawable.a1;
                    break;
                case 2:
                    tabId = R.id.bD;
                    iconId = R.drawable.Z;
                    break;
                case 3:
                    tabId = R.id.cg;
                    iconId = R.drawable.a0;
                    break;
            }
            TextView tabView = findViewById(tabId);
            int colorId = n == tab ? R.color.a : R.color.k;
            int color = getResources().getColor(colorId);
            tabView.setTextColor(color);
            Drawable drawable = getResources().getDrawable(iconId);
            if (n == tab) {
                // BlendModeColorFilter exists only from Android 10; older levels use the
                // PorterDuff overload with the same SRC_ATOP mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            } else
                drawable.clearColorFilter();
            tabView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // Every tab view built so far is set to visible or gone here, so only the selected one
        // shows; views never built stay null and are skipped.
        if (homeView != null)
            homeView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        if (courseView != null)
            courseView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        if (newsView != null)
            newsView.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        if (profileView != null)
            profileView.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops the last character and appends the new arrow. With "Math ▾" and up=true, the result is
     * "Math ▴". Empty text gives just the arrow.
     */
    public final void toggleTitleArrow(boolean up) {
        String text = titleText.getText().toString();
        String head = text.length() > 0 ? text.substring(0, text.length() - 1) : "";
        titleText.setText(head + (up ? "▴" : "▾"));
    }

    /**
     * Nothing happens when the section is already selected, so no reload takes place. When
     * savePrefs is false, the choice is shown and loaded but not written to prefs.
     */
    public final void selectSection(int index, boolean savePrefs) {
        // index must be a valid position in sections, or get throws.
        Section section = sections.get(index);
        int sectionId = section.id;
        String sectionName = section.name;
        if (selectedSubjectId != sectionId) {
            if (savePrefs) {
                Prefs.saveInt("sid", sectionId);
                Prefs.saveSubjectName(sectionName);
            }
            titleText.setText(sectionName + " ▾");
            selectedSubjectId = sectionId;
            // reloadData(false) resets the expand states, since the chapters now belong to another
            // section.
            reloadData(false);
        }
    }

    /**
     * Runs for every view that registered this activity as its listener. Tab ids call showTab with
     * skipReload false; the other ids start screens or open popups.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.bo:
                showTab(0, false);
                break;
            case R.id.bh:
                showTab(1, false);
                break;
            case R.id.bD:
                showTab(2, false);
                break;
            case R.id.cg:
                showTab(3, false);
                break;
            case R.id.b1:
                intent = new Intent(this, PaperListActivity.class);
                intent.putExtra("t", 0);
                startActivity(intent);
                break;
            case R.id.b2:
                intent = new Intent(this, PaperListActivity.class);
                intent.putExtra("t", 1);
                startActivity(intent);
                break;
            case R.id.b3:
                startActivity(new Intent(this, PaperGActivity.class));
                break;
            case R.id.b4:
                startActivity(new Intent(this, StatActivity.class));
                break;
            case R.id.af:
                startActivity(new Intent(this, WrongActivity.class));
                break;
            case R.id.ag:
                startActivity(new Intent(this, FavActivity.class));
                break;
            case R.id.ah:
                startActivity(new Intent(this, NoteActivity.class));
                break;
            case R.id.ai:
                startActivity(new Intent(this, MyPaperActivity.class));
                break;
            case R.id.b7: {
                // Flips the title arrow to up while the picker is open. The picker list marks
                // selectedSubjectId, and its item clicks go to SectionPickClickListener.
                toggleTitleArrow(true);
                View layout = LayoutInflater.from(this).inflate(R.layout.a6, null);
                // The true argument makes the popup focusable, so taps outside it or back dismiss
                // it and fire the dismiss listener.
                popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                ListView sectionListView = layout.findViewById(R.id.aP);
                sectionListView.setOnItemClickListener(new SectionPickClickListener(this));
                SectionPickerAdapter adapter = new SectionPickerAdapter(this, sections, selectedSubjectId);
                sectionListView.setAdapter(adapter);
                layout.findViewById(R.id.cp).setOnClickListener(new PickerCancelListener(this));
                popupWindow.setOnDismissListener(new PickerDismissListener(this));
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
                break;
            }
            case R.id.b: {
                // Passes the doneCount and totalCount from the last reloadData.
                ExamActivity.start(this, "章节练习", 0, -1, -3, doneCount, totalCount);
                break;
            }
            case R.id.Y: {
                View layout = LayoutInflater.from(this).inflate(R.layout.a3, null);
                TextView textView = layout.findViewById(R.id.c_);
                View line = layout.findViewById(R.id.cr);
                ListView optionListView = layout.findViewById(R.id.aP);
                textView.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                textView.setText("删除答题记录");
                popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new UndimDismissListener(this));
                // Offers three ways to delete records: correct ones, wrong ones or all. The last
                // argument, -1, is the adapter's selected index and matches no row. This view is
                // shown only when reloadData counted records.
                optionListView.setOnItemClickListener(new OptionClickListener(this));
                List<String> items = Arrays.asList("答对的", "答错的", "全部");
                ChoiceAdapter adapter = new ChoiceAdapter(this, items, -1);
                optionListView.setAdapter(adapter);
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.aG: {
                intent = new Intent(this, SubjectActivity.class);
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.aH: {
                View layout = LayoutInflater.from(this).inflate(R.layout.a3, null);
                ListView themeListView = layout.findViewById(R.id.aP);
                popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new UndimDismissListener(this));
                themeListView.setOnItemClickListener(new ThemeChoiceListener(this));
                // On levels below Android 10 the list lacks the first entry, so a stored mode
                // above 0 is shifted down by one to line up with the rows: stored 2 (dark) becomes
                // row 1.
                int themeType = Prefs.getThemeMode();
                ArrayList<String> items = new ArrayList<>();
                // "Follow system" is only offered from Android 10 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    items.add(themeNames[0]);
                else if (themeType > 0)
                    themeType--;
                items.add(themeNames[1]);
                items.add(themeNames[2]);
                ChoiceAdapter adapter = new ChoiceAdapter(this, items, themeType);
                themeListView.setAdapter(adapter);
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.ao: {
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            }
            case R.id.aj: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
            case R.id.aK: {
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            }
            case R.id.az: {
                startActivity(new Intent(this, OrderActivity.class));
                break;
            }
            case R.id.am: {
                intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("t", 1);
                startActivity(intent);
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 from the subject screen with RESULT_OK is handled. The "rs" extra is a
        // position in sections, defaulting to 0.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (profileView != null) {
                    TextView nickView = profileView.findViewById(R.id.ch);
                    // The subject name is read from prefs key "sn", with "-" when the key is
                    // unset.
                    TextView subjectView = profileView.findViewById(R.id.c5);
                    nickView.setText(Prefs.getStringPref("n"));
                    SharedPreferences prefs = Prefs.prefs();
                    subjectView.setText(prefs.getString("sn", "-"));
                }
                // savePrefs is false here, so the pick is shown and loaded but not written to
                // prefs by selectSection. The homeView check ensures the adapter and header that
                // reloadData needs exist.
                if (homeView != null) {
                    selectSection(data.getIntExtra("rs", 0), false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the open popup before the window goes away keeps it from outliving the
        // activity.
        if (popupWindow != null)
            popupWindow.dismiss();
        super.onDestroy();
        // Closes the shared database after super.onDestroy.
        AppDatabase.getInstance().close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true keeps which chapters are expanded when returning from another screen. On
        // the first resume the list is empty, so reloadData builds it anyway.
        if (currentTab == 0)
            reloadData(true);
        SharedPreferences prefs = Prefs.prefs();
        // If "ts" was never stored, lastTime is 0 and diff is the full current time, so the first
        // resume always sends the check.
        long lastTime = prefs.getLong("ts", 0L);
        long diff = System.currentTimeMillis() - lastTime;
        // check for updates at most once a day
        if (diff >= DateUtils.DAY_IN_MILLIS) {
            final HashMap<String, Object> data = new HashMap<>();
            // The fixed code 300 is sent as "v" and also handed to VersionCallback for its own
            // use.
            final int versionCode = 300;
            data.put("c", Prefs.getCid());
            data.put("p", getPackageName());
            data.put("v", versionCode);
            data.put("x", AppUtils.getAppSource(this));
            ApiClient.getDefaultInstance().postForm("2af72f100c356273", data, new VersionCallback(this, versionCode));
        }

    }

    // Stores the count for a chapter code and adds it to every parent code
    // (codes nest by two decimal digits: 1000000 > 10000 > 100).
    public static void addCount(int code, int count, SparseIntArray counts) {
        // This put overwrites any count already stored under this code. Callers must therefore
        // pass codes in ascending order, as the query in reloadData does, so a parent's own count
        // is stored before its children add to it.
        counts.put(code, count);
        if (code % 1000000 == 0)
            return;
        // A code such as 1020000 is a second-level code; only its top code 1000000 receives the
        // count.
        if (code % 10000 == 0) {
            int topCode = code / 1000000 * 1000000;
            counts.put(topCode, counts.get(topCode) + count);
            return;
        }
        // Worked example for code 1020304: parentCode = 1020300 and the middle parent 1020000 both get
        // the count, and so does the top code 1000000. A code ending in 00, such as 1020300, skips
        // the middle step and adds to 1020000 and 1000000 only. SparseIntArray.get returns 0 for a
        // missing key, so the first add to a parent starts from 0.
        int parentCode;
        if (code % 100 == 0) {
            parentCode = code / 10000 * 10000;
        } else {
            parentCode = code / 100 * 100;
            int midCode = code / 10000 * 10000;
            counts.put(midCode, counts.get(midCode) + count);
        }
        int topCode = code / 1000000 * 1000000;
        counts.put(topCode, counts.get(topCode) + count);
        counts.put(parentCode, counts.get(parentCode) + count);
    }

    /**
     * Needs the home tab built, since it writes into headerView and moreButton and notifies
     * adapter. When keepExpandState is true and states already exist, expansion is left as is.
     * Otherwise one collapsed state is added per level-1 row, holding that row's position in
     * chapterItems.
     */
    public final void reloadData(boolean keepExpandState) {
        int answerCount = 0; // 做题数
        int favoriteCount = 0; // 收藏数
        int noteCount = 0; // 笔记数
        int paperCount = 0; // 试卷数
        doneCount = 0;
        totalCount = 0;
        chapterItems.clear();
        List<ExpandState> states = expandStates;
        if (!keepExpandState)
            states.clear();
        else if (states.size() == 0)
            keepExpandState = false;
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // One row holds four counts for the section: rows of t with rs>=0, rows with f=1, rows
        // with n not null, and rows of ph.
        String sql = "select " +
                "A,B,C,D from (select count(1) A from t where s=" + selectedSubjectId + " and rs>=0),"
                + "(select count(1) B from t where s=" + selectedSubjectId + " and f=1),"
                + "(select count(1) C from t where s=" + selectedSubjectId + " and n is not null),"
                + "(select count(1) D from ph where s=" + selectedSubjectId + ")";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            answerCount = cursor.getInt(0);
            favoriteCount = cursor.getInt(1);
            noteCount = cursor.getInt(2);
            paperCount = cursor.getInt(3);
            ((TextView) headerView.findViewById(R.id.F)).setText(String.valueOf(answerCount));
            ((TextView) headerView.findViewById(R.id.G)).setText(String.valueOf(favoriteCount));
            ((TextView) headerView.findViewById(R.id.H)).setText(String.valueOf(noteCount));
            ((TextView) headerView.findViewById(R.id.I)).setText(String.valueOf(paperCount));
        }
        cursor.close();
        int recordCount = 0;
        SparseIntArray counts = new SparseIntArray();
        // Only codes of at least 1000000 with r+w > 0 are counted. recordCount is the number of such
        // answered questions and decides whether the delete-records button is shown.
        cursor = db.rawQuery("select e,count(1) from t where s=" + selectedSubjectId + " and e>=1000000 and (r+w) > 0 group by e order by e ASC", null);
        while (cursor.moveToNext()) {
            int code = cursor.getInt(0);
            int num = cursor.getInt(1);
            recordCount += num;
            // The rows come grouped by e in ascending order, which addCount needs so that its put
            // on a parent comes before the sums added from children.
            addCount(code, num, counts);
        }
        cursor.close();
        // The button opening the delete-records popup is shown only when at least one answered
        // question was counted.
        moreButton.setVisibility(recordCount > 0 ? View.VISIBLE : View.GONE);
        // Rows with l>0 are chapters of this section at level l. Order o gives a depth-first
        // outline in which children follow their parent.
        cursor = db.rawQuery("select e,l,t,n from n where l>0 and s=" + selectedSubjectId + " order by o asc",null);
        int index = 0;
        ChapterItem prev = null;
        while (cursor.moveToNext()) {
            int code = cursor.getInt(0);
            int level = cursor.getInt(1);
            int total = cursor.getInt(2);
            String name = cursor.getString(3);
            ChapterItem item = new ChapterItem();
            item.hasChildren = false;
            item.title = name;
            item.id = code;
            item.level = level;
            // Chapters with no answered questions are absent from counts, and get() returns 0 for
            // them.
            item.count = counts.get(code);
            item.total = total;
            // Only level-1 rows are summed, because addCount has already rolled deeper counts into
            // them; adding every level would count one answer several times.
            if (level == 1) {
                doneCount += item.count;
                totalCount += item.total;
            }
            chapterItems.add(item);
            if (prev != null) {
                // An item has children exactly when the next row is deeper. For levels 1, 2, 2, 1
                // only the first item gets true. The last row always keeps false.
                prev.hasChildren = level > prev.level;
            }
            if (!keepExpandState && level == 1) {
                // index is the row's position in chapterItems, including rows of every level.
                states.add(new ExpandState(false, index));
            }
            index++;
            prev = item;
        }
        cursor.close();
        if (headerView != null) {
            TextView tv = headerView.findViewById(R.id.ca);
            ArcView arc = headerView.findViewById(R.id.b);
            if (tv != null) {
                // Shows for example "12/340" from the level-1 sums; the arc gets the same pair.
                tv.setText(doneCount + "/" + totalCount);
            }
            arc.setProgress(doneCount, totalCount);
        }
        // The adapter reads the refilled shared lists only after this notify.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int themeType = Prefs.getThemeMode();
        // Mode 0 ("follow system") is resolved here to a concrete mode: 2 when the new
        // configuration is night and 1 otherwise. The resolved value goes to "theme"; the choice
        // stays 0 in "thm", so later system switches are resolved again.
        if (themeType == 0) {
            // The night check adds one and the unconditional step adds another, so a night
            // configuration yields 2 and a day configuration yields 1.
            if ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                themeType++;
            themeType++;
        }
        Prefs.saveInt("theme", themeType);
        AppUtils.applyTheme(this, themeType);
        // Recreating the activity makes the theme from applyTheme take effect. The tab survives
        // through onSaveInstanceState.
        recreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key "t" is the one onCreate reads back to restore the tab.
        outState.putInt("t", currentTab);
    }

}
