/*
 * Runs a practice-paper screen. The paper comes either from JSON in the launching intent or, for a
 * stored paper id, from a server request whose reply goes to PaperLoadCallback. prepareQuestions
 * then merges saved answers, favourites and notes from the local database into paper.l, and a
 * pager shows one page per entry. A Chronometer tracks time spent, and elapsedMillis carries that
 * count across pause, resume, popups and saved state. Header controls open popups held in the
 * single popup field. confirmExit decides whether to finish, submit or ask first, and submitPaper
 * grades the answers and writes a row of table ph.
 */
package edu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;

import unnamed.PopupClickListener;
import unnamed.DismissListener;
import unnamed.TypeToken;
import unnamed.ThemeChangeListener;
import unnamed.PaperNoteSaveListener;
import unnamed.ShowKeyboardRunnable;
import unnamed.PausePopupDismissListener;
import unnamed.RichText;
import unnamed.QuestionGridAdapter;
import unnamed.ApiClient;
import unnamed.AnswerItem;
import unnamed.Prefs;
import unnamed.AppDatabase;
import unnamed.QuestionMark;
import unnamed.AppUtils;
import unnamed.Question;
import unnamed.JsonUtils;
import unnamed.ExamPaper;

/**
 * The activity is the click listener both for its header controls and for each page's note button,
 * so onClick dispatches on the view id of whatever was tapped.
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout container;
    public Chronometer timer;

    public ImageButton favoriteButton;
    public TextView infoView;
    public ViewPager viewPager;

    /**
     * When this is 0, the paper comes as JSON in extra "j". Any other value loads it remotely, and
     * that choice drives the branches in onCreate, confirmExit and submitPaper.
     */
    public int paperId;
    /**
     * Row id in table ph for this attempt. A value of 0 or less means no saved attempt yet, so
     * submitPaper inserts a row and then stores the new id here.
     */
    public int recordId;
    /**
     * Read once from preference "pm". The settings radio group checks its first button for
     * anything other than 1 or 2, while getView treats anything other than 0 and 1 like 2.
     */
    public int mode;
    /**
     * Milliseconds of practice time. The chronometer base is always rebuilt as elapsedRealtime
     * minus this value, so time spent stopped is not counted.
     */
    public long elapsedMillis;

    /**
     * Only one popup is tracked, and each new one overwrites the field. onResume restarts the
     * timer only while this is null, so handlers that null it after dismissing matter.
     */
    public PopupWindow popup;
    public QuestionAdapter adapter;
    public ExamPaper paper;
    public String paperTitle;

    /**
     * Restored from state key "s"; a fresh start opens on the first page.
     */
    public int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
        Intent intent = getIntent();
        paperId = intent.getIntExtra("p", 0);
        recordId = intent.getIntExtra("h", 0);
        // The mode is read from preferences on every create, including a restore, so a change
        // saved through settings applies the next time the activity is built.
        mode = Prefs.getIntPref("pm", 0);
        // On a restore, the paper is taken from the bundle as it stood. No database or network
        // read happens, and prepareQuestions is not run again.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("s");
            recordId = savedInstanceState.getInt("h");
            paper = savedInstanceState.getParcelable("p");
            paperTitle = savedInstanceState.getString("t");
            elapsedMillis = savedInstanceState.getLong("et");

            // currentPage is already restored at this point, so the adapter built inside bindViews
            // opens the pager on the saved page.
            bindViews();
            // Moves the base back by the saved time. For example, a saved value of 90000 ms puts
            // the base 90 s before now, so the chronometer shows 01:30.
            timer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);

            AppUtils.setLoading(container, viewPager, false);
            // The adapter is set again now that paper is present, because its count was 0 while
            // paper was still null.
            viewPager.setAdapter(adapter, currentPage);
        } else {
            bindViews();

            // Intent path: no paper id, so everything needed comes from the JSON extra and the
            // optional record id in extra "h".
            if (paperId == 0) {
                String paperData = getIntent().getStringExtra("j");
                if (!TextUtils.isEmpty(paperData)) {
                    paper = JsonUtils.fromJson(paperData, ExamPaper.class);
                    if (paper != null) {
                        // Numbers only real questions; header entries have t 0 and are skipped.
                        // For entries [header, q, q, header, q], the questions get indexes 1, 2
                        // and 3. prepareQuestions recomputes the same numbering.
                        for (int i = 0, j = 0, size = paper.l.size(); i < size; i++) {
                            Question q = paper.l.get(i);
                            if (q != null && q.t != 0) {
                                q.questionIndex = (short) (++j);
                            }
                        }
                        // The fixed default title is used when the paper has no name.
                        paperTitle = TextUtils.isEmpty(paper.n) ? "智能组卷" : paper.n;
                        TextView title = findViewById(R.id.b7);
                        if (title != null) {
                            title.setText(paperTitle);
                        }
                        // Must run before the adapter is set so that answers, marks and paper.c
                        // are in place when the first page binds.
                        prepareQuestions();

                        AppUtils.setLoading(container, viewPager, false);
                        viewPager.setAdapter(adapter, currentPage);
                    }
                }
            } else {
                // Remote path: look up a resumable attempt and the request parameters locally,
                // then fetch the paper.
                SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
                int d = 0;
                // submitPaper writes z as -1 for an early exit, because it adds no points in that
                // case. This query therefore finds an attempt left unfinished for this paper. If
                // several rows match, the first one returned is used.
                if (recordId <= 0) {
                    Cursor cursor = db.rawQuery("select i from ph where z=-1 and p=" + paperId, null);
                    if (cursor.moveToNext()) {
                        recordId = cursor.getInt(0);
                    }
                    cursor.close();
                }
                // Column t of table p picks parameter d. A value of 0 uses the composite id.
                // Otherwise d is sid*10 + cid*1000 + 1; for example, sid 3 and cid 2 give 30 +
                // 2000 + 1 = 2031.
                Cursor cursor = db.rawQuery("select n,t from p where i=" + paperId, null);
                if (cursor.moveToNext()) {
                    paperTitle = cursor.getString(0);
                    if (cursor.getInt(1) == 0) {
                        d = Prefs.getCompositeId();
                    } else {
                        d = Prefs.getSid() * 10 + Prefs.getCid() * 1000 + 1;
                    }
                }
                cursor.close();
                // Loading is turned on here and off in the other branches once a paper is bound.
                AppUtils.setLoading(container, viewPager, true);
                HashMap<String, Object> params = new HashMap<>();
                params.put("at", Prefs.getAccessToken());
                params.put("u", Prefs.getUserId());
                params.put("c", Prefs.getCid());
                params.put("p", paperId);
                params.put("d", d);
                // The reply is handled by PaperLoadCallback, which holds this activity.
                ApiClient.getDefaultInstance().postForm("49bf7bee2f81cd90", params, new PaperLoadCallback(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("t", paperTitle);
        state.putInt("h", recordId);
        state.putParcelable("p", paper);
        // Elapsed time is measured from the chronometer base rather than copied from
        // elapsedMillis.
        state.putLong("et", SystemClock.elapsedRealtime() - timer.getBase());
        if (viewPager != null) {
            int position = viewPager.getSelectedItemPosition();
            // A negative position leaves key "s" unset, so a restore falls back to page 0.
            if (position >= 0) {
                state.putInt("s", position);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the popup here keeps a popup window from staying attached to a finishing
        // activity.
        timer.stop();
        if (popup != null) {
            popup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Starts the intent path. No "p" extra is put, so paperId reads as 0. A record id of 0 is left
     * out, which gives the same default when it is read.
     */
    public static void start(Context context, String paperData, int recordId) {
        Intent intent = new Intent(context, PaperActivity.class);
        intent.putExtra("j", paperData);
        if (recordId != 0) {
            intent.putExtra("h", recordId);
        }
        context.startActivity(intent);
    }

    /**
     * Called on both create branches, possibly before paper exists. The adapter it creates reports
     * 0 pages until paper is set.
     */
    public final void bindViews() {
        container = findViewById(R.id.ar);
        findViewById(R.id.b6).setOnClickListener(this);
        timer = findViewById(R.id.bg);
        favoriteButton = findViewById(R.id.X);
        infoView = findViewById(R.id.be);
        viewPager = findViewById(R.id.cs);
        // Runs on every page change to sync the favourite icon and the info text with the entry
        // shown.
        viewPager.setOnViewSwitchListener(new ViewPager.OnViewSwitchListener() {
            @Override
            public void onViewSwitch(View page, int position) {
                if (paper == null || adapter == null) {
                    infoView.setText(null);
                    return;
                }
                // Pager positions index paper.l directly, because header entries are pages too.
                if (position < paper.l.size()) {
                    Question question = paper.l.get(position);
                    // Question page: the favourite icon follows uf, and the info view shows
                    // questionIndex out of paper.c.
                    if (question.t != 0) {
                        favoriteButton.setVisibility(View.VISIBLE);
                        favoriteButton.setImageResource(question.uf ? R.drawable.O : R.drawable.N);
                        AppUtils.showPageIndex(infoView, question.questionIndex, paper.c);
                    } else {
                        favoriteButton.setVisibility(View.GONE);
                        // group header: group number with the total question count below in small text
                        int groupIndex = question.groupIndex;
                        int total = paper.c;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // Groups 1 to 10 use GROUP_NUMBERS[groupIndex - 1], so group 3 reads entry
                        // 2. Larger groups show as "(11)" and so on.
                        builder.append(groupIndex <= 10 ? AppUtils.GROUP_NUMBERS[groupIndex - 1] : String.format("(%d)", groupIndex));
                        int length = builder.length();
                        builder.append('\n');
                        builder.append(String.valueOf(total));
                        // The second argument true makes the size 8 dip, which shrinks only the
                        // total on the second line.
                        builder.setSpan(new AbsoluteSizeSpan(8, true), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoView.setText(builder);
                    }
                }
            }
        });
        adapter = new QuestionAdapter(this);
        viewPager.setAdapter(adapter, currentPage);
        // Reaching past the last page calls confirmExit(false), which leads to the submit prompt
        // rather than the exit prompt.
        viewPager.setOnViewEndListener(new ViewPager.OnViewEndListener() {
            @Override
            public void onViewEnd() {
                confirmExit(false);
            }
        });
        timer.setOnClickListener(this);
        infoView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        findViewById(R.id.Z).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b6:
                onBackPressed();
                break;

            // Pause: the timer stops and elapsedMillis is captured before the panel shows. Because
            // popup is non-null, onResume will not restart the timer while the panel is up.
            case R.id.bg: {
                timer.stop();
                elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
                View pausePanel = LayoutInflater.from(this).inflate(R.layout.a4, null);
                popup = new PopupWindow(pausePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setOnDismissListener(new PausePopupDismissListener(this));
                pausePanel.setOnClickListener(new PopupClickListener(this));
                // Dims the activity to half alpha behind the pause panel.
                AppUtils.setBackgroundAlpha(this, 0.5f);
                AppUtils.setupPopup(this, popup, false);
                popup.showAtLocation(v, Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);
                break;
            }

            // Toggles the favourite flag of the current page's question, updates the icon and
            // persists the change through AppDatabase.updateFavorite.
            case R.id.X: {
                ExamPaper paper = this.paper;
                if (paper != null && paper.l != null) {
                    int pos = viewPager.getSelectedItemPosition();
                    if (pos < paper.l.size()) {
                        Question q = paper.l.get(pos);
                        q.uf = !q.uf;
                        favoriteButton.setImageResource(q.uf ? R.drawable.O : R.drawable.N);
                        AppDatabase.updateFavorite(q);
                    }
                }
                break;
            }

            // Tapping the page index opens the answer sheet, but only once a paper has loaded.
            case R.id.be: {
                ExamPaper p = paper;
                if (p != null && p.l != null) {
                    showAnswerSheet();
                }
                break;
            }

            // Reached from each page's note button, which getView wires to this activity, and
            // edits the note of the question currently selected.
            case R.id.bH: {
                if (paper != null && paper.l != null) {
                    int curPos = viewPager.getSelectedItemPosition();
                    if (curPos < paper.l.size()) {
                        Question q = paper.l.get(curPos);
                        if (q != null) {
                            View notePanel = LayoutInflater.from(this).inflate(R.layout.a2, null);
                            TextView noteTitle = notePanel.findViewById(R.id.b7);
                            TextView saveAction = notePanel.findViewById(R.id.b5);
                            EditText editor = notePanel.findViewById(R.id.P);
                            // A missing note becomes an empty string, so the editor and the close
                            // listener both start from non-null text.
                            String currentNote = q.un;
                            if (currentNote == null) {
                                currentNote = "";
                            }
                            AppUtils.bindNoteEditor(this, noteTitle, editor, currentNote);
                            popup = new PopupWindow(notePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            // The close control gets the editor, the note text at opening and the
                            // save view.
                            notePanel.findViewById(R.id.W).setOnClickListener(new NoteSaveClickListener(this, editor, currentNote, saveAction));
                            // Saving goes through PaperNoteSaveListener with the question, so the
                            // note is stored on that question.
                            saveAction.setOnClickListener(new PaperNoteSaveListener(this, editor, q));
                            popup.setBackgroundDrawable(new ColorDrawable());
                            popup.setFocusable(true);
                            popup.showAtLocation((View) findViewById(android.R.id.content), Gravity.TOP | Gravity.LEFT, 0, 0);
                            // The keyboard request runs 200 ms later, after the full-screen popup
                            // has been shown.
                            new Handler().postDelayed(new ShowKeyboardRunnable(this, editor), 200L);
                        }
                    }
                }
                break;
            }

            // Settings panel: sets up mode, theme and font size controls, each with its own
            // listener.
            case R.id.Z: {
                View settingsView = LayoutInflater.from(this).inflate(R.layout.a5, null);
                popup = new PopupWindow(settingsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setOnDismissListener(new DismissListener(this));
                settingsView.findViewById(R.id.ac).setVisibility(View.GONE);
                RadioGroup modeGroup = settingsView.findViewById(R.id.aU);
                int checkedId;
                // Maps mode to a radio button: 1 and 2 have their own buttons, and any other value
                // checks the first button.
                switch (mode) {
                    case 1:
                        checkedId = R.id.l;
                        break;
                    case 2:
                        checkedId = R.id.m;
                        break;
                    default:
                        checkedId = R.id.k;
                        break;
                }
                modeGroup.check(checkedId);
                modeGroup.setOnCheckedChangeListener(new PaperModeListener(this));
                // View n is shown only on Android 10 (API 29) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settingsView.findViewById(R.id.n).setVisibility(View.VISIBLE);
                }
                RadioGroup themeGroup = settingsView.findViewById(R.id.aV);
                themeGroup.check(Prefs.getThemeRadioId());
                themeGroup.setOnCheckedChangeListener(new ThemeChangeListener(this));
                RangeSliderView fontSlider = settingsView.findViewById(R.id.aW);
                fontSlider.setInitialIndex(Prefs.getFontSizeIndex());
                fontSlider.setOnSlideListener(new PaperFontSizeListener(this));
                AppUtils.setupPopup(this, popup, false);
                // Places the popup just below the tapped view. For example, a view whose top is at
                // 120 px with a height of 48 px puts the popup at y = 168.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, location[1] + v.getHeight());
                break;
            }
        }
    }

    /**
     * Fills in per-question state before the pager binds. It returns early on an empty list, so
     * paper.c keeps any value it already had.
     */
    public final void prepareQuestions() {
        ExamPaper p = this.paper;
        if (p == null || p.l == null || p.l.size() == 0) {
            return;
        }
        // Maps question id to stored answer text, parsed from the JSON in column m of the attempt
        // row. The key is field a and the value is field c of each item.
        SparseArray<String> userAnswers = new SparseArray<>();
        if (recordId > 0) {
            Cursor answerCursor = AppDatabase.getInstance().getWritableDatabase().rawQuery("select m from ph where i=" + recordId, null);
            if (answerCursor.moveToNext()) {
                String userAnswersJson = answerCursor.getString(0);
                List<AnswerItem> answers = JsonUtils.fromJson(userAnswersJson, new TypeToken<List<AnswerItem>>(){}.type);
                if (answers != null) {
                    for (AnswerItem item : answers) {
                        userAnswers.put(item.a, item.c);
                    }
                }
            }
            answerCursor.close();
        }
        SparseArray<QuestionMark> markRows = new SparseArray<>();
        // Builds a comma-separated list of non-header question ids, such as "12,15,18", for the IN
        // clause below.
        StringBuilder questionIds = new StringBuilder();
        for (Question item : paper.l) {
            if (item != null && item.t != 0) {
                if (questionIds.length() != 0) {
                    questionIds.append(',');
                }
                questionIds.append(item.i);
            }
        }
        // Only rows that are favourites or carry a note come back, so a question with no row keeps
        // its current uf and un.
        Cursor markCursor = AppDatabase.getInstance().getWritableDatabase().rawQuery("select i,f,n from t where i in ("
                + questionIds + ") and (f=1 or n is not null)", null);
        while (markCursor.moveToNext()) {
            int qid = markCursor.getInt(0);
            int favFlag = markCursor.getInt(1);
            String note = markCursor.getString(2);
            markRows.put(qid, new QuestionMark(favFlag == 1, note));
        }
        markCursor.close();
        // number of saved answers not yet assigned to a question
        int saveCount = userAnswers.size();
        int qNo = 0;
        int groupNo = 0;
        // Second pass: headers get a running group number, and questions get a running index plus
        // any saved answer and marks.
        for (Question question : paper.l) {
            if (question == null) {
                continue;
            }
            if (question.t == 0) {
                question.groupIndex = ++groupNo;
            } else {
                question.questionIndex = (short)(++qNo);
                int qid = question.i;
                // Once every stored answer has been matched, lookups stop and ua keeps whatever
                // value it already held.
                if (saveCount > 0) {
                    question.ua = userAnswers.get(qid);
                    // va is true only for a non-empty stored answer. An empty string still
                    // uses up one stored answer.
                    question.va = question.ua != null && !TextUtils.isEmpty(question.ua);
                    if (question.ua != null) {
                        saveCount--;
                    }
                }
                QuestionMark mark = markRows.get(qid);
                if (mark != null) {
                    question.uf = mark.favorite;
                    question.un = mark.note;
                }
                // A true/false question with no options gets two rows, which map to letters A and
                // B when drawn. showResult shows answer "A" as √.
                if (question.t == 4 && question.o.size() == 0) {
                    question.o.add("0正确");
                    question.o.add("0错误");
                }
            }
        }
        // c covers only non-header questions. It is the total shown in the header info
        // and stored in column c.
        paper.c = qNo;
    }

    /**
     * Full-screen grid of all entries. Tapping a cell jumps to its page, and a separate control
     * submits.
     */
    public final void showAnswerSheet() {
        if (paper == null || paper.l == null) {
            return;
        }
        View sheetView = LayoutInflater.from(this).inflate(R.layout.a1, null);
        popup = new PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView headerTitle = sheetView.findViewById(R.id.b0);
        headerTitle.setText(paperTitle);
        headerTitle.setVisibility(View.VISIBLE);
        sheetView.findViewById(R.id.W).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing popup after dismissing keeps onResume's null check accurate.
                popup.dismiss();
                popup = null;
            }
        });
        sheetView.findViewById(R.id.r).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits from the sheet. Every path through confirmExit either finishes or
                // dismisses the popup before finishing.
                confirmExit(false);
            }
        });
        GridView gridView = sheetView.findViewById(R.id.U);
        // The grid gets the full list, headers included, plus the current mode.
        final QuestionGridAdapter gridAdapter = new QuestionGridAdapter(this, paper.l, mode);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List items = gridAdapter.items;
                QuestionGridAdapter.AnswerItem item = (QuestionGridAdapter.AnswerItem) (items == null ? null : items.get(position));
                if (item != null) {
                    // item.index is used directly as the pager position, and the pager is moved
                    // only when it differs from the current page.
                    int target = item.index;
                    if (target != viewPager.getSelectedItemPosition()) {
                        viewPager.setSelection(target);
                    }
                }
                popup.dismiss();
                popup = null;
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setFocusable(true);
        // Shown 10 px left of the content origin.
        popup.showAtLocation((View) findViewById(android.R.id.content), Gravity.NO_GRAVITY, -10, 0);
    }

    @Override
    public void onBackPressed() {
        // Back counts as an early exit: it leads to the exit message and, if confirmed, an
        // ungraded save.
        confirmExit(true);
    }

    /**
     * Outcomes: for a remote paper with nothing answered, finish without saving. For a remote
     * paper with an existing record or every question answered, submit without asking. Otherwise,
     * ask first. For example, a remote paper with 10 questions, 3 answered and no record, when
     * back is pressed, shows the exit message, and confirming calls submitPaper(true).
     */
    public final void confirmExit(boolean isEarlyExit) {
        if (this.paper == null) {
            finish();
            return;
        }
        List<Question> qs = this.paper.l;
        if (qs == null) {
            finish();
            return;
        }
        int answeredCount = 0;
        boolean hasUnanswered = false;
        for (int i = 0, size = qs.size(); i < size; i++) {
            Question item = qs.get(i);
            // Headers are skipped, and a null or empty answer counts as unanswered.
            if (item.t != 0) {
                if (TextUtils.isEmpty(item.ua)) {
                    hasUnanswered = true;
                } else {
                    answeredCount++;
                }
            }
        }
        if (paperId != 0 && answeredCount == 0) {
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
            finish();
        } else if ((recordId != 0 || !hasUnanswered) && paperId != 0) {
            submitPaper(isEarlyExit);
        } else {
            // The early-exit message is used for back. Otherwise the text depends on whether any
            // question is still unanswered.
            String message = isEarlyExit
                    ? "确定要退出练习? 退出后未完成的练习会保存在我的试卷中"
                    : hasUnanswered ? "你还有题目未做完，确定交卷吗?" : "确定交卷吗?";
            ConfirmDialog.createDialog(this, message, null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    submitPaper(isEarlyExit);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    /**
     * Grades answered questions, serialises them, and updates or inserts the ph row. It then opens
     * the report unless finishing early, and finishes in both cases.
     */
    public final void submitPaper(boolean finishEarly) {
        if (this.paper == null || this.paper.l == null) {
            AppUtils.showToast(this, "无法提交空试卷");
            return;
        }
        elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
        List<AnswerItem> savedAnswers = new ArrayList<>();
        List<Question> answerList = paper.l;
        int score = 0;
        // An early exit starts at -1 and never adds points, so z is stored as -1. onCreate looks
        // for exactly that value to resume an attempt.
        float points = finishEarly ? -1.0F : 0.0F;
        boolean canCalcScore = false;
        float optionPoints = 0;
        for (int i = 0, size = answerList.size(); i < size; i++) {
            Question q = answerList.get(i);
            // A header sets the per-option credit for the questions after it. Partial credit
            // applies only when that value is above 0.
            if (q.t == 0) {
                optionPoints = q.s;
                canCalcScore = optionPoints > 0;
            } else if (!TextUtils.isEmpty(q.ua)) {
                int resultType;
                if (finishEarly) {
                    // An early exit stores the answer with result type 0 and does no grading.
                    resultType = 0;
                } else if (q.ua.equals(q.a)) {
                    resultType = 1;
                    score++;
                    points += q.s;
                } else {
                    // partial credit when every chosen option is correct but some are missing
                    if (canCalcScore) {
                        // Partial credit needs a strictly shorter answer made only of correct
                        // letters. For correct "ABD" and user "AB", rightCount is 2, so points
                        // rise by 2 * optionPoints, which is 1.0 at 0.5 each. For "AE", the letter
                        // E resets rightCount to 0.
                        int rightCount = 0;
                        String correctText = q.a;
                        String userText = q.ua;
                        int selectedSize = userText.length();
                        if (selectedSize < correctText.length()) {
                            for (int j = 0; j < selectedSize; j++) {
                                if (correctText.indexOf(userText.charAt(j)) != -1) {
                                    rightCount++;
                                } else {
                                    rightCount = 0;
                                    break;
                                }
                            }
                        }
                        if (rightCount > 0) {
                            points += rightCount * optionPoints;
                        }
                    }
                    // Every non-matching answer is typed 2, even when partial credit was added.
                    resultType = 2;
                }
                savedAnswers.add(new AnswerItem(q.i, resultType, q.ua));
            }
        }
        // When nothing was answered, column m gets an empty string instead of JSON.
        String json = "";
        if (savedAnswers.size() > 0) {
            json = JsonUtils.toJson(savedAnswers);
        }
        Date time = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedTime = sdf.format(time);
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // An existing attempt is updated in place, and columns s, p, c and b keep their earlier
        // values.
        if (recordId > 0) {
            values.put("a", savedAnswers.size());
            values.put("r", score);
            values.put("z", points);
            values.put("m", json);
            values.put("d", formattedTime);
            values.put("e", (int) elapsedMillis);
            db.update("ph", values, "i=" + recordId, null);
        } else {
            // A new row stores, for intent papers only, the paper JSON as UTF-8 bytes compressed
            // with Deflate in column b. Remote papers leave b null.
            byte[] compressed = null;
            if (paperId == 0) {
                String paperData = getIntent().getStringExtra("j");
                if (paperData != null) {
                    byte[] input = paperData.getBytes(StandardCharsets.UTF_8);
                    // the uncompressed bytes are stored if compression fails
                    compressed = input;
                    Deflater zipper = new Deflater();
                    zipper.reset();
                    zipper.setInput(input);
                    zipper.finish();
                    ByteArrayOutputStream raw = new ByteArrayOutputStream(input.length);
                    try {
                        byte[] byteBuffer = new byte[1024];
                        // Each deflate call writes up to 1024 bytes, and the loop runs until the
                        // compressor reports it has finished.
                        while (!zipper.finished()) {
                            int len = zipper.deflate(byteBuffer);
                            raw.write(byteBuffer, 0, len);
                        }
                        compressed = raw.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            raw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Releases the Deflater's native resources once the output has been collected.
                    zipper.end();
                }
            }
            int paperMode = Prefs.getSid();
            values.put("s", paperMode);
            values.put("p", paperId);
            values.put("c", this.paper.c);
            values.put("a", savedAnswers.size());
            values.put("r", score);
            values.put("z", points);
            values.put("m", json);
            values.put("b", compressed);
            values.put("d", formattedTime);
            values.put("e", (int) elapsedMillis);
            db.insert("ph", null, values);
            // LAST_INSERT_ROWID on the same connection returns the row just inserted, and recordId
            // takes that id.
            Cursor recordCursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
            recordCursor.moveToFirst();
            this.recordId = recordCursor.getInt(0);
            recordCursor.close();
        }
        if (this.popup != null) {
            popup.dismiss();
            popup = null;
        }
        // The report opens only after a full submission; an early exit just closes the screen.
        if (!finishEarly) {
            ReportActivity.start(this, this.recordId);
        }
        finish();
    }

    @Override
    public void onPause() {
        // Stopping the timer and capturing elapsed time here means time spent away from the screen
        // is not counted.
        super.onPause();
        timer.stop();
        elapsedMillis =  SystemClock.elapsedRealtime() - timer.getBase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a popup is showing, the timer stays stopped. When elapsedMillis is 0, the
        // chronometer keeps the base it already has.
        if (popup == null) {
            if (elapsedMillis != 0) {
                timer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
            }
            timer.start();
        }
    }

    /**
     * This adapter supplies one pager page per entry of paper.l. Headers and questions
     * share one layout, with different parts hidden.
     */
    public class QuestionAdapter extends BaseAdapter {
        public Context context;
        /**
         * Reference to the enclosing activity.
         */
        public final PaperActivity activity = PaperActivity.this;

        public QuestionAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports no pages until a paper is present, which is why bindViews can attach the
            // adapter early.
            if (PaperActivity.this.paper == null) {
                return 0;
            }
            // The page count includes header entries, so pager positions index paper.l
            // directly.
            return PaperActivity.this.paper.l.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end of the list return null, and getView then binds nothing.
            List<Question> questions = PaperActivity.this.paper.l;
            return (questions != null && position < questions.size()) ? PaperActivity.this.paper.l.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the view tag. The font size is applied only when a view is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.a9, null);
                holder = new ViewHolder();
                holder.itemRoot = view.findViewById(R.id.au);
                holder.stemView = view.findViewById(R.id.bz);
                holder.contentView = view.findViewById(R.id.bU);
                holder.optionsContainer = view.findViewById(R.id.ay);
                holder.answerRow = view.findViewById(R.id.aD);
                holder.inputField = view.findViewById(R.id.N);
                holder.actionButton = view.findViewById(R.id.c);
                holder.answerView = view.findViewById(R.id.ba);
                holder.explanationView = view.findViewById(R.id.b_);
                holder.noteButton = view.findViewById(R.id.bH);
                holder.noteView = view.findViewById(R.id.bG);
                ExamActivity.setTextSizeRecursive(view, AppUtils.fontSize(Prefs.getFontSizeIndex()));
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }

            Question question = (Question)getItem(position);
            if (question != null) {
                if (question.t != 0) {
                    // The stem area is shown only when the question has stem text m.
                    holder.itemRoot.setVisibility(TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE);
                    RichText.setText(holder.stemView, question.m, null);
                    holder.optionsContainer.setVisibility(View.VISIBLE);
                    RichText.setText(holder.contentView, question.q, null);
                    // Mode 0 hides the answer row. Mode 1 shows it once an answer exists and, for
                    // a multiple choice, once it has been checked (va), drawing the result only
                    // when va is set. Other modes always show the result.
                    switch (getActivity().mode) {
                        case 0:
                            holder.answerRow.setVisibility(View.GONE);
                            break;
                        case 1:
                            if (TextUtils.isEmpty(question.ua) || (question.isMultiple() && !question.va)) {
                                holder.answerRow.setVisibility(View.GONE);
                            } else {
                                holder.answerRow.setVisibility(View.VISIBLE);
                                if (question.va) {
                                    holder.showResult(question);
                                }
                            }
                            break;
                        default:
                        case 2:
                            holder.answerRow.setVisibility(View.VISIBLE);
                            holder.showResult(question);
                            break;
                    }
                    // The explanation, note and check button are set up only outside mode 0.
                    if (getActivity().mode != 0) {
                        RichText.setText(holder.explanationView, question.j, null);
                        holder.noteButton.setOnClickListener(getActivity());
                        holder.noteView.setText(question.un);
                        holder.noteView.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE);
                        // The button AnswerClickListener shows for a multiple choice checks it, as on
                        // the exam screen (ExamItemClickListener); the rebind draws the marks.
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marking va makes the next bind draw right and wrong marks. The
                                // answer is recorded only when e is non-zero.
                                question.va = true;
                                if (question.e != 0) {
                                    AppDatabase.recordAnswer(question);
                                }
                                // With auto-jump set to 1 and an exact answer, the pager moves on.
                                // Otherwise the data set is rebound to redraw the current page.
                                if (Prefs.getAutoJump() == 1 && question.ua.equals(question.a)) {
                                    viewPager.showNext();
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    int totalOptions;
                    List<String> questionOptions = question.o;
                    if (questionOptions != null) {
                        totalOptions = questionOptions.size();
                    } else {
                        totalOptions = 0;
                    }
                    // Types above 4 are free-text questions: the input field edits ua through
                    // AnswerTextWatcher, and option rows are dropped.
                    if (question.t > 4) {
                        holder.inputField.setVisibility(View.VISIBLE);
                        // A recycled view drops the watcher and text of the question it showed
                        // before.
                        holder.inputField.removeTextChangedListener(holder.watcher);
                        holder.inputField.setText(question.ua);
                        holder.watcher = new AnswerTextWatcher(question);
                        holder.inputField.addTextChangedListener(holder.watcher);
                        totalOptions = 0;
                    } else {
                        holder.inputField.setVisibility(View.GONE);
                    }
                    Context optionContext = context;
                    // option rows use ids 1000+i, their buttons 1100+i and their texts 1200+i
                    for (int i = 0; i < totalOptions; i++) {
                        LinearLayout optionLayout;
                        OptionButton indicatorButton;
                        TextView optionTextView = null;
                        int indicatorId = 1100 + i;
                        int optionId = 1200 + i;
                        // Reuses the option row left by an earlier bind, or builds one. The 10 dp
                        // padding becomes 20 px at a density of 2.0.
                        optionLayout = holder.optionsContainer.findViewById(1000 + i);
                        if (optionLayout != null) {
                            indicatorButton = optionLayout.findViewById(indicatorId);
                            optionTextView = optionLayout.findViewById(optionId);
                            indicatorButton.setType(question.t);
                            RichText.setText(optionTextView, question.o.get(i), null);
                        } else {
                            int margin = (int)(10.0F * getActivity().getResources().getDisplayMetrics().density);
                            optionLayout = new LinearLayout(optionContext);
                            optionLayout.setId(1000 + i);
                            optionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            optionLayout.setPadding(margin, margin, margin, margin);
                            optionLayout.setGravity(Gravity.CENTER_VERTICAL);
                            indicatorButton = new OptionButton(optionContext);
                            indicatorButton.setId(indicatorId);
                            indicatorButton.setIndex(i);
                            indicatorButton.setType(question.t);
                            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            indicatorParams.setMargins(0, 0, margin, 0);
                            indicatorButton.setLayoutParams(indicatorParams);
                            optionLayout.addView(indicatorButton);
                            optionTextView = RichText.createTextView(optionContext, question.o.get(i));
                            optionTextView.setId(optionId);
                            optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.fontSize(Prefs.getFontSizeIndex()));
                            optionLayout.addView(optionTextView);
                            holder.optionsContainer.addView(optionLayout);
                        }
                        // Resetting to normal first clears marks left from the question this
                        // reused row showed before.
                        indicatorButton.setNormal();
                        switch (getActivity().mode) {
                            case 0:
                                // Option i maps to the letter 'A' + i. Answers are
                                // strings of these letters, for example "AC". Letter checks apply
                                // only to types 1 to 4.
                                if (question.ua != null && question.t >= 1 && question.t <= 4 && question.ua.contains(String.valueOf((char)('A' + i)))) {
                                    indicatorButton.setSelected();
                                }
                                break;
                            // Before checking, only the user's selection shows. After checking, a
                            // selected correct option is right and a selected wrong one is wrong.
                            // A missed correct option is half-right for types 2 and 3 and right
                            // otherwise. For answer "AC" and user "A" on type 2: A is right, B
                            // normal, C half-right.
                            case 1:
                                if (question.a != null && question.t >= 1 && question.t <= 4) {
                                    String key = String.valueOf((char)('A' + i));
                                    boolean correct = question.a.contains(key);
                                    boolean selected = question.ua != null && question.ua.contains(key);
                                    boolean checked = question.va;
                                    if (!checked) {
                                        if (selected) {
                                            indicatorButton.setSelected();
                                        }
                                        break;
                                    }
                                    if (!selected) {
                                        if (!correct) {
                                            indicatorButton.setNormal();
                                        } else if (question.t == 2 || question.t == 3) {
                                            indicatorButton.setHalfRight();
                                        } else {
                                            indicatorButton.setRight();
                                        }
                                        break;
                                    } else if (!correct) {
                                        indicatorButton.setWrong();
                                    } else {
                                        indicatorButton.setRight();
                                    }

                                }
                                break;

                            default:
                            // Mode 2 and any other value mark every correct option as right, with
                            // no selection shown.
                            case 2:
                                if (question.a != null && question.t >= 1 && question.t <= 4 && question.a.contains(String.valueOf((char)('A' + i)))) {
                                    indicatorButton.setRight();
                                }
                                break;
                        }
                        indicatorButton.requestLayout();
                        indicatorButton.invalidate();
                        // Options react to taps only in modes 0 and 1; other modes clear any
                        // listener on the reused row.
                        if (getActivity().mode == 0 || getActivity().mode == 1) {
                            optionLayout.setOnClickListener(new AnswerClickListener(holder, i, question));
                        } else {
                            optionLayout.setOnClickListener(null);
                        }
                    }

                    // Removes rows left over from a question with more options. Going from 5
                    // options to 4 removes id 1004 and stops when 1005 is missing, and a free-text
                    // question removes every row.
                    int i = totalOptions;
                    while (true) {
                        LinearLayout redundantOption = holder.optionsContainer.findViewById(1000 + i);
                        if (redundantOption != null) {
                            holder.optionsContainer.removeView(redundantOption);
                            i++;
                        } else {
                            break;
                        }
                    }
                } else {
                    // Header page: the question parts are hidden, and the content shows title q in
                    // bold, then text a, then a centred image.
                    holder.itemRoot.setVisibility(View.GONE);
                    holder.optionsContainer.setVisibility(View.GONE);
                    holder.answerRow.setVisibility(View.GONE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(question.q).append("\n\n").append(question.a);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, question.q.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("\n\n\n\n");
                    int offset = builder.length();
                    // A placeholder character that the ImageSpan below draws over.
                    builder.append('i');
                    Drawable imageDrawable = getActivity().getResources().getDrawable(R.drawable.a2);
                    // The left offset is (screen width - image width) / 2 - 40. For a 1080 px
                    // screen and a 200 px image, that is 440 - 40 = 400.
                    int imageMargin = (Resources.getSystem().getDisplayMetrics().widthPixels - imageDrawable.getIntrinsicWidth()) / 2 - 40;
                    imageDrawable.setBounds(imageMargin, 0, imageMargin + imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
                    ImageSpan img = new ImageSpan(imageDrawable);
                    builder.setSpan(img, offset, offset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(builder);
                }
            }
            return view;
        }

        private PaperActivity getActivity() {
            return PaperActivity.this;
        }

        /**
         * Caches a page's views. watcher holds the text listener currently attached to inputField
         * so the next bind can remove it.
         */
        public class ViewHolder {
            public final QuestionAdapter adapter = QuestionAdapter.this;
            public Button actionButton;
            public TextView answerView;
            public LinearLayout answerRow;
            public TextView contentView;
            public TextView noteButton;
            public EditText inputField;
            public RelativeLayout itemRoot;
            public TextView explanationView;
            public LinearLayout optionsContainer;
            public TextView stemView;
            public TextView noteView;
            public AnswerTextWatcher watcher;

            /**
             * Free-text questions show only the reference answer. Other types show the correct
             * answer, then the user's answer when present, with type 4 showing "A" as √ and
             * anything else as ×, followed by a correction link.
             */
            public final void showResult(final Question question) {
                String answer = question.a;
                String userAnswer = question.ua;
                if (question.t > 4) {
                    RichText.setText(answerView, question.a, "参考答案 ");
                    return;
                }
                StringBuilder builder = new StringBuilder("正确答案 ").append(question.t == 4 ? answer.equals("A") ? "√" : "×" : answer);
                if (!TextUtils.isEmpty(userAnswer)) {
                    builder.append("，").append("你的答案 ").append(question.t == 4 ? userAnswer.equals("A") ? "√" : "×" : userAnswer);
                }
                builder.append("  ");

                // The variable is reused to hold the link text, and offset marks where that text
                // starts.
                answer = "纠错";
                int offset = builder.length();
                builder.append(answer);
                ClickableSpan link = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // Opens the correction screen with the question id and the user's answer.
                        CorrectionActivity.launch(PaperActivity.this, question.i, question.ua);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link text at 12 sp, whatever size the rest of the line uses.
                        ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, PaperActivity.this.getResources().getDisplayMetrics()));
                    }
                };
                SpannableString span = new SpannableString(builder.toString());
                // The clickable span covers only the link text at the end of the line.
                span.setSpan(link, offset, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AppUtils.setClickableText(answerView, span);
            }
        }
    }
}
