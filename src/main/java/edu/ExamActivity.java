/*
 * Shows a pageable set of questions, with choice and written-answer types, taking question ids and
 * per-user state from local SQLite tables and the full question content from a remote service.
 * loadQuestions fills the shared questions array one page of ten at a time.
 * QuestionAdapter.bindView calls it for any empty slot and returns the view unbound, and the
 * network callback binds that same view once the page arrives. onClick routes taps by view id to
 * the menu, pause, note and answer-sheet popups, and to favorite and removal actions that write
 * back to the database. The elapsed time, the questions array and the selected page go into the
 * saved state, and onCreate restores them instead of reloading.
 */
package edu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AnswerGridAdapter;
import unnamed.AnswerItem;
import unnamed.ExamNoteSaveListener;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.CachedQuestion;
import unnamed.CloseClickListener;
import unnamed.Call;
import unnamed.GridItemClickListener;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.PopupDismissListener;
import unnamed.PopupRestoreListener;
import unnamed.Prefs;
import unnamed.Question;
import unnamed.QuestionListResponse;
import unnamed.ThemeChangeListener;
import unnamed.RichText;
import unnamed.ShowKeyboardRunnable;
import unnamed.SwitchCheckedListener;
import unnamed.TypeToken;

public class ExamActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * title through count are read from the launching intent's extras "n", "i", "l", "f" and "t"
     * in onCreate. mode picks both the local query and which toolbar buttons appear, and count
     * sets the number of pages and the length of questions.
     */
    public String title;
    public int categoryId;
    public int level;
    public int mode;
    public int count;
    public int position;
    /**
     * Milliseconds on the timer when it was last stopped. onResume and the restore path set the
     * timer base back by this amount, so the count continues instead of restarting. A value of 0
     * means there is nothing to carry over.
     */
    public long elapsedMillis;

    /**
     * Holds count slots that start as null and are filled page by page as loadQuestions responses
     * arrive. Every consumer checks a slot for null before using it.
     */
    public Question questions[];

    public ViewPager viewPager;
    public Chronometer timer;
    public TextView progressText;
    public ImageButton favoriteButton;
    public LinearLayout contentLayout;
    public ExamActivity.QuestionAdapter adapter;
    /**
     * Holds the most recently created popup. onResume restarts the timer only while this is still
     * null, and onDestroy dismisses it.
     */
    public PopupWindow popupWindow;
    /**
     * Copied from the server's r field on each successful page. When it equals 1, bindView shows
     * the question's j text and the b_ tap does nothing; otherwise vipMessage is shown and the tap
     * opens PayActivity.
     */
    public int vipStatus = 0;
    public String vipMessage = "";

    // 按每页10题加载 position 所在的一页题目
    public final void loadQuestions(final int position, final View view) {
        String where;
        Cursor c;
        String answer;
        // Integer division gives the ten-question block holding position. For example, position 23
        // gives page 2, so the query uses offset 20 and the results fill slots 20 to 29.
        int page = position / 10;
        int chapterSize = level == -1 ? -1 : AppUtils.sectionSizes[level];
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Every local query is narrowed to rows whose s column equals this id.
        int sid = Prefs.getSid();
        // Rounds categoryId down to a multiple of chapterSize, e.g. categoryId 1234 with
        // chapterSize 100 gives chapterStart 1200, covering e from 1200 to 1299. When level is -1,
        // chapterSize is -1 and the modulo still runs.
        int chapterStart = categoryId - categoryId % chapterSize;
        // Caps the row count and sizes the favorite flags; only mode 3 changes it.
        int pageSize = 10;
        // Mode -3 takes every row for sid, whatever its rs value.
        if (mode == -3) {
            where = "s=" + sid + " limit " + page * 10 + ",10";
            c = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (mode == -1) {
            where = "rs>=0 and s=" + sid + " limit " + page * 10 + ",10";
            c = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (mode == 1) {
            where = "rs>=0 and t=" + categoryId + " and s=" + sid + " limit " + page * 10 + ",10";
            c = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (mode == 2) {
            int month = categoryId / 100 % 100;
            int day = categoryId % 100;
            String date = String.format("%d-%02d-%02d", categoryId / 10000, month, day);
            where = "th.s=" + sid + " and th.r=0 and date(th.d)='" + date + "' group by t.i" + " limit " + page * 10 + ",10";
            // Joins the th rows of that day with table t. group by t.i leaves one row per
            // question, and column a here comes from th, not t.
            c = db.rawQuery("select th.i,t.f,t.n,th.a,t.rs from th left join t on th.i=t.i where " + where, null);
        } else if (mode == 3) {
            c = db.rawQuery("select m from ph where i=" + categoryId, null);
            if (c.moveToNext()) {
                String answersJson = c.getString(0);
                List<AnswerItem> list = JsonUtils.fromJson(answersJson, new TypeToken<List<AnswerItem>>() {}.type);
                // pageSize starts at 1 and grows by one for each item whose b is 2, so three such
                // items give pageSize 4, one slot more than the rows returned.
                pageSize = 1;
                if (list != null) {
                    StringBuilder builder = new StringBuilder();
                    for (AnswerItem item : list) {
                        if (item.b == 2) {
                            if (builder.length() != 0) {
                                builder.append(",");
                            }
                            builder.append(item.a);
                            pageSize++;
                        }
                    }

                    // The ids gathered from field a of the items go straight into an in list, so
                    // all of them come back in one cursor.
                    String sql = "select i,f,n,a,rs from t where i in (" + builder + ")";
                    // The record's cursor is closed only here; with no list the read below finds
                    // it spent and takes the empty-page path.
                    c.close();
                    c = db.rawQuery(sql, null);
                }
            }
        }
        else
        {
            where = chapterSize == 1 ? "s=" + sid + " and e=" + categoryId : "s=" + sid + " and e>=" + chapterStart + " and e<" + (chapterSize + chapterStart);
            // Mode 0 drops rows with negative rs, -4 keeps rows with f=1, -5 keeps rows with a
            // note, and -2 keeps the whole range. Any other mode leaves where null, and nothing is
            // loaded.
            if (mode == 0) {
                where += " and rs>=0";
            } else if (mode == -4) {
                where += " and f=1";
            } else if (mode == -5) {
                where += " and n is not null";
            } else if (mode != -2) {
                where = null;
            }
            if (where != null) {
                c = db.rawQuery("select i,f,n,a,rs from t where " + where + " limit " + page * 10 + ",10", null);
            } else {
                c = null;
            }
        }
        // Returns before any request is made. On a first load this means the pager never gets an
        // adapter.
        if (c == null)
        {
            return;
        }
        // Sized to the page so that index can never pass pageSize rows; the server's list is
        // matched back to these flags by order, not by id.
        boolean isFavorites[] = new boolean[pageSize];
        // Keyed by question id, so the server's list can be joined back to local answers, notes
        // and rs.
        SparseArray<CachedQuestion> cache = new SparseArray<>();
        StringBuilder ids = new StringBuilder();
        int index = 0;
        while (c.moveToNext()) {
            int questionId = c.getInt(0);
            int favorite = c.getInt(1);
            String note = c.getString(2);
            // The a column is read only in mode -2. In the other modes the cached answer stays
            // null, so earlier answers are not reapplied.
            if (mode == -2) {
                answer = c.getString(3);
            } else {
                answer = null;
            }
            int rs = c.getInt(4);
            if (ids.length() != 0) {
                ids.append(',');
            }
            ids.append(questionId);
            isFavorites[index++] = favorite != 0;
            // Only rows with something to restore are cached: a note, an answer, or rs of -2.
            if (!TextUtils.isEmpty(note) || !TextUtils.isEmpty(answer) || rs == -2) {
                cache.put(questionId, new CachedQuestion(answer, note, rs));
            }
        }
        c.close();
        // An empty cursor means the selected range has nothing left to show, and a toast says so.
        if (index == 0)
        {
            AppUtils.showToast(this, "你已练习完本节所有试题，请到我的错题中进行巩固练习");
            return;
        }
        final String idCollection = ids.toString();
        // Switches the content area to its loading state; the success branch switches it back.
        AppUtils.setLoading(contentLayout, viewPager, true);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("at", Prefs.getAccessToken());
        paramsMap.put("u", Prefs.getUserId());
        paramsMap.put("c", Prefs.getCid());
        paramsMap.put("p", Prefs.getCompositeId());
        paramsMap.put("q", idCollection);// 题目Id
        ApiClient.getDefaultInstance().postForm("0a5e51dff933c243", paramsMap, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showError(contentLayout, null);
            }

            @Override
            public void onResponse(String string) {
                QuestionListResponse r = JsonUtils.fromJson(string, QuestionListResponse.class);
                // Server results are written from the first slot of the page, in the order
                // returned, which is assumed to match the id order sent in "q". Mode 3 fetches
                // all of its questions at once, so they start at slot 0.
                int index = mode == 3 ? 0 : page * 10;
                // An empty or unparsable response leaves the slots null. A negative code r goes to
                // showPayDialog, which handles -9 separately; any other failure shows the error
                // view.
                if (r == null || r.l == null || r.l.size() == 0) {
                    if (r != null)
                    {
                        int code = r.r;
                        if (code < 0)
                        {
                            showPayDialog(code, r.m, ExamActivity.this);
                        }
                        else
                        {
                            AppUtils.showError(contentLayout, null);
                        }
                    }
                    else
                    {
                        AppUtils.showError(contentLayout, null);
                    }
                } else {
                    int flagIndex = 0;
                    // Only a non-empty response updates vipStatus and vipMessage, and these drive
                    // the correction text in bindView.
                    vipStatus = r.r;
                    vipMessage = r.m;
                    for (Question q : r.l) {
                        // flagIndex walks isFavorites in response order while index walks the
                        // questions array, so both counters advance together for each question
                        // returned.
                        q.uf = isFavorites[flagIndex++];
                        CachedQuestion cachedQuestion = cache.get(q.i);
                        if (cachedQuestion != null) {
                            q.ua = cachedQuestion.answer;
                            q.un = cachedQuestion.note;
                            q.rs = cachedQuestion.status;
                            // va is set only when a cached answer is non-empty. A note alone
                            // leaves va unchanged.
                            q.va = !TextUtils.isEmpty(q.ua);
                        }
                        // Type 4 questions that arrive without options get two fixed option
                        // strings, so rows A and B exist; showAnalysis prints "A" as √ and
                        // anything else as ×.
                        if (q.t == 4 && q.o.size() == 0) {
                            q.o.add("0正确");
                            q.o.add("0错误");
                        }
                        questions[index++] = q;
                    }
                    // The view that triggered this load was returned blank by bindView, so it is
                    // bound again now that its slot is filled.
                    if (view != null) {
                        adapter.bindView(position, view);
                    }
                    AppUtils.setLoading(contentLayout, viewPager, false);
                }
                // On the first load the adapter is attached after every parsed response, error
                // branches included, opening at position.
                if (view == null) {
                    viewPager.setAdapter(adapter, position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        EditText edit;
        int pos;
        int height;
        int[] location;
        Question question;
        int id = v.getId();
        if (id != R.id.b_) {
            if (id != R.id.Z) {
                if (id != R.id.bg) {
                    if (id != R.id.bH) {
                        if (id != R.id.be) {
                            if (id != R.id.Y) {
                                if (id != R.id.X) {
                                    if (id == R.id.b6) {
                                        finish();
                                    }
                                    return;
                                }
                                // The favorite toggle flips uf, swaps the icon to match, and hands
                                // the question to AppDatabase.updateFavorite. It does nothing
                                // while the current slot is unloaded.
                                pos = viewPager.getSelectedItemPosition();
                                if (pos >= count) {
                                    return;
                                }
                                question = questions[pos];
                                if (question == null) {
                                    return;
                                }
                                question.uf = !question.uf;
                                favoriteButton.setImageResource(question.uf ? R.drawable.O : R.drawable.N);
                                AppDatabase.updateFavorite(question);
                                return;
                            }
                            // Removal drops the current question from this screen. In modes -5,
                            // -4, -1 and 0 it also clears the column those modes filter on, so the
                            // question no longer matches their query; in other modes only the
                            // in-memory array changes.
                            pos = viewPager.getSelectedItemPosition();
                            if (pos >= ExamActivity.this.count || ExamActivity.this.questions[pos] == null) {
                                return;
                            }
                            int questionId = ExamActivity.this.questions[pos].i;
                            int type = ExamActivity.this.mode;
                            SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
                            if (type != -5) {
                                if (type != -4) {
                                    if (type == -1 || type == 0) {
                                        db.execSQL("update t set rs=-2 where i=" + questionId);
                                    }
                                } else {
                                    db.execSQL("update t set f=0 where i=" + questionId);
                                }
                            } else {
                                db.execSQL("update t set n=null where i=" + questionId);
                            }
                            // Rebuilds the array without slot pos. count is decremented alongside so
                            // the adapter's getCount keeps matching questions.length.
                            Question[] newQuestions = new Question[ExamActivity.this.questions.length - 1];
                            int newQuestionIndex = 0;
                            for (int questionIndex = 0; questionIndex < ExamActivity.this.questions.length; questionIndex++) {
                                if (questionIndex != pos) {
                                    newQuestions[newQuestionIndex++] = ExamActivity.this.questions[questionIndex];
                                }
                            }
                            ExamActivity.this.questions = newQuestions;
                            ExamActivity.this.count--;
                            if (ExamActivity.this.count == 0) {
                                ExamActivity.this.finish();
                                return;
                            }
                            // When the last page was removed, the selection steps back one. For
                            // example, count 3 at pos 2 becomes count 2 with pos 1, shown as
                            // "2/2"; removing pos 1 of 3 keeps pos 1, now showing the next
                            // question.
                            if (pos == ExamActivity.this.count) {
                                viewPager.setSelection(--pos);
                            }
                            progressText.setText((pos + 1) + "/" + ExamActivity.this.count);
                            ExamActivity.this.adapter.notifyDataSetChanged();
                            return;
                        }
                        // The answer sheet gives each question a status of 0, 1 or 2 for the grid,
                        // then shows it full screen over the content view.
                        ArrayList<Integer> statuses = new ArrayList<>();
                        if (mode == -2) {
                            Cursor c = AppDatabase.getInstance().getWritableDatabase().rawQuery( "select rs from t where " + AppUtils.chapterCondition(categoryId), null);
                            while (c.moveToNext()) {
                                int rs = c.getInt(0);
                                // In mode -2 the sheet covers the whole chapter from the database
                                // rather than the loaded array. rs -3 and 0 map to 2, -2 to 1, -1
                                // to 0, and any other value, such as 1, maps to 1.
                                statuses.add(rs == -3 ? 2 : (rs == -2 ? 1 : (rs == -1 ? 0 : (rs == 0 ? 2 : 1))));
                            }
                            c.close();
                        } else {
                            // From loaded questions, the status is 0 for an unloaded slot or one
                            // with no answer, 1 when ua equals a exactly, and 2 otherwise.
                            for (Question qs : questions) {
                                int rs = 0;
                                if (qs != null && qs.ua != null) {
                                    rs = qs.ua.equals(qs.a) ? 1 : 2;
                                }
                                statuses.add(rs);
                            }
                        }
                        View sheetView = LayoutInflater.from(this).inflate(R.layout.a1, null);
                        popupWindow = new PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        View navBar = sheetView.findViewById(R.id.r);
                        navBar.setVisibility(View.GONE);

                        sheetView.findViewById(R.id.W).setOnClickListener(new CloseClickListener(this));
                        // The sheet's own delete button appears only in mode -2, where it gets
                        // ClearRecordListener.
                        if (mode == -2) {
                            ImageButton deleteButton = sheetView.findViewById(R.id.Y);
                            deleteButton.setVisibility(View.VISIBLE);
                            deleteButton.setOnClickListener(new ClearRecordListener(this));
                        }
                        GridView answerGrid = sheetView.findViewById(R.id.U);
                        answerGrid.setAdapter(new AnswerGridAdapter(this, statuses, title));
                        answerGrid.setOnItemClickListener(new GridItemClickListener(this));
                        popupWindow.setBackgroundDrawable(new ColorDrawable());
                        popupWindow.setFocusable(true);
                        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
                        return;
                    }
                    // Opens the note editor for the current question, seeded with its note, or
                    // with "" when the note is null.
                    pos = viewPager.getSelectedItemPosition();
                    if (pos >= questions.length) {
                        return;
                    }
                    question = questions[pos];
                    if (question == null) {
                        return;
                    }
                    View notePanel = LayoutInflater.from(this).inflate(R.layout.a2, null);
                    TextView noteTitle = notePanel.findViewById(R.id.b7);
                    TextView save = notePanel.findViewById(R.id.b5);
                    edit = notePanel.findViewById(R.id.P);
                    String currentNote = question.un;
                    if (currentNote == null) {
                        currentNote = "";
                    }
                    AppUtils.bindNoteEditor(this, noteTitle, edit, currentNote);
                    popupWindow = new PopupWindow(notePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // The close handler gets the note as it was on opening, while the save handler
                    // gets the question itself.
                    notePanel.findViewById(R.id.W).setOnClickListener(new ExamSaveNoteClickListener(this, edit, currentNote, save));
                    save.setOnClickListener(new ExamNoteSaveListener(this, edit, question));
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
                    // Shows the keyboard after a 200 ms delay, once the popup has been put on
                    // screen.
                    new Handler().postDelayed(new ShowKeyboardRunnable(this, edit), 200L);
                    return;
                }
                // Pausing stops the timer and records the elapsed time before the pause panel
                // opens, so onResume or a restore can continue from that value.
                timer.stop();
                elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
                View pausePanel = LayoutInflater.from(this).inflate(R.layout.a4, null);
                popupWindow = new PopupWindow(pausePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new PopupDismissListener(this));

                pausePanel.setOnClickListener(new CloseClickListener(this));
                AppUtils.setupPopup(this, popupWindow, true);
                popupWindow.showAtLocation(v, Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);
                return;
            }
            // Builds the settings menu, with each control set from Prefs and given a listener that
            // applies changes.
            View menuPanel = LayoutInflater.from(this).inflate(R.layout.a5, null);
            popupWindow = new PopupWindow(menuPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(new PopupRestoreListener(this));
            Switch autoNextSwitch = menuPanel.findViewById(R.id.aZ);
            autoNextSwitch.setChecked(Prefs.getAutoJump() == 1);
            autoNextSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
            RadioButton radio = menuPanel.findViewById(R.id.k);
            radio.setVisibility(View.GONE);
            RadioGroup selectionMode = menuPanel.findViewById(R.id.aU);
            // Pref "em" picks the radio: 0 checks l and any other value checks m. bindView reads
            // the same pref to choose between the interactive and answer-shown layouts.
            selectionMode.check(Prefs.getIntPref("em", 0) == 0 ? R.id.l : R.id.m);
            selectionMode.setOnCheckedChangeListener(new ExamModeChangeListener(this));
            // Radio n is revealed only on Android 10 (API 29) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                radio = menuPanel.findViewById(R.id.n);
                radio.setVisibility(View.VISIBLE);
            }
            RadioGroup theme = menuPanel.findViewById(R.id.aV);
            theme.check(Prefs.getThemeRadioId());
            theme.setOnCheckedChangeListener(new ThemeChangeListener(this));
            RangeSliderView fontSize = menuPanel.findViewById(R.id.aW);
            fontSize.setInitialIndex(Prefs.getFontSizeIndex());
            fontSize.setOnSlideListener(new ExamFontSizeSliderListener(this));
            AppUtils.setupPopup(this, popupWindow, false);
            location = new int[2];
            v.getLocationOnScreen(location);
            height = v.getHeight();
            // Places the menu just under the tapped view: its y is the view's top on screen plus
            // its height.
            popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, location[1] + height);
        } else {
            // With vipStatus 1 the tap is ignored; otherwise PayActivity opens for the stored
            // composite id.
            if (vipStatus == 1) {
                return;
            }
            int cid = Prefs.getCompositeId();
            PayActivity.start2(this, cid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
        Intent intent = getIntent();

        title = intent.getStringExtra("n");
        categoryId = intent.getIntExtra("i", 0);
        level = intent.getIntExtra("l", 0);
        mode = intent.getIntExtra("f", 0);
        count = intent.getIntExtra("t", 0);
        // On recreation, position comes from the saved "s" key, which is written only for a
        // non-negative selection. A missing key reads as 0.
        position = savedInstanceState == null ? intent.getIntExtra("s", 0) : savedInstanceState.getInt("s");
        // Clamps against the intent's count. For example, with count 5, a start of 7 or -1 becomes
        // 0.
        position = (position < 0 || position >= count) ? 0 : position;

        if (savedInstanceState != null) {
            vipStatus = savedInstanceState.getInt("ps");
            vipMessage = savedInstanceState.getString("pm");
            elapsedMillis = savedInstanceState.getLong("et");
            Parcelable saved[] = savedInstanceState.getParcelableArray("d");
            // Converts the restored Parcelable[] into a Question[] of the same length, keeping
            // null slots, so no network load is needed.
            questions = Arrays.copyOf(saved, saved.length, Question[].class);
            // Removals shrink the array after the intent's count was set.
            count = questions.length;
            initViews();
            AppUtils.setLoading(contentLayout, viewPager, false);
            viewPager.setAdapter(adapter, position);
            // Sets the timer base back by the saved elapsed time. onResume starts it again.
            timer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
        } else {
            initViews();
            // A fresh launch allocates all count slots empty, then loads the page containing
            // position. Its callback attaches the adapter.
            questions = new Question[count];
            loadQuestions(position, null);
        }
    }

    public final void initViews() {
        TextView titleView = findViewById(R.id.b7);
        timer = findViewById(R.id.bg);
        progressText = findViewById(R.id.be);
        favoriteButton = findViewById(R.id.X);
        contentLayout = findViewById(R.id.ar);
        ImageButton menuButton = findViewById(R.id.Z);

        timer.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        ImageButton backButton = findViewById(R.id.b6);
        backButton.setOnClickListener(this);
        progressText.setOnClickListener(this);
        // The removal button is wired only outside modes -2, -3 and 2.
        if (mode != -2 && mode != -3 && mode != 2) {
            ImageButton remove = findViewById(R.id.Y);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(this);
        }
        titleView.setText(title);
        viewPager = findViewById(R.id.cs);
        // On each page change, the "n/count" label and the favorite icon are updated. A slot that
        // is still loading shows the icon as not favorited.
        viewPager.setOnViewSwitchListener(new ViewPager.OnViewSwitchListener() {
            @Override
            public void onViewSwitch(View view, int position) {
                AppUtils.showPageIndex(progressText, position + 1, count);
                Question question = questions[position];
                boolean collected = question != null && question.uf;
                favoriteButton.setImageResource(collected ? R.drawable.O : R.drawable.N);
            }
        });
        adapter = new QuestionAdapter(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (popupWindow == null)
        {
            if (elapsedMillis != 0)
            {
                timer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
            }
            timer.start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stopping and recording here keeps time spent in the background off the count.
        timer.stop();
        elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
    }
    @Override
    public void onDestroy()
    {
        // The popup is dismissed before super.onDestroy so no window outlives the activity.
        timer.stop();
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("ps", vipStatus);
        outState.putString("pm", vipMessage);
        // Saves the whole array, null slots included; on restore count is taken from its
        // length.
        outState.putParcelableArray("d", questions);
        // Saving state also stops the timer, so the stored "et" matches the display. onResume
        // starts it again.
        timer.stop();
        elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
        outState.putLong("et", elapsedMillis);
        if (viewPager != null)
        {
            // Keeps the live selection in position as well as in the bundle, skipping a negative
            // value.
            int position = viewPager.getSelectedItemPosition();
            if (position >= 0)
            {
                ExamActivity.this.position = position;
                outState.putInt("s", position);
            }
        }
    }

    /**
     * One question per pager page. Page views are cached through ViewHolder tags, and empty slots
     * trigger loading.
     */
    public class QuestionAdapter extends BaseAdapter
    {
        public Context context;

        public QuestionAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // Returns count, not the array length. The removal branch keeps the two equal.
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null for a slot not yet loaded.
            return questions[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return bindView(position, convertView);
        }

        /**
         * Fills one page from questions[position]: title, stem, note, options or text answer, and
         * the analysis panel. Recycled views reuse their option rows by fixed ids.
         */
        public View bindView(int position, View view)
        {
            ViewHolder holder;
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.a9, null);
                holder = new ViewHolder();
                holder.container = view.findViewById(R.id.au);
                holder.titleView = view.findViewById(R.id.bz);
                holder.subtitleView = view.findViewById(R.id.bU);
                holder.optionsLayout = view.findViewById(R.id.ay);
                holder.answerLayout = view.findViewById(R.id.aD);
                holder.editText = view.findViewById(R.id.N);
                holder.submitButton = view.findViewById(R.id.c);
                holder.analysisView = view.findViewById(R.id.ba);
                holder.correctionView = view.findViewById(R.id.b_);
                holder.noteButton = view.findViewById(R.id.bH);
                holder.noteView = view.findViewById(R.id.bG);
                // Font size is applied once, when the page is inflated. Later Prefs changes reach
                // only views created after them.
                setTextSizeRecursive(view, AppUtils.fontSize(Prefs.getFontSizeIndex()));
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }
            Question question = questions[position];
            if (question == null)
            {
                // 题目尚未加载，加载所在的一页
                loadQuestions(position, view);
                return view;
            }
            // Mode 0 lets the user pick options and then reveals the verdict. Any other value
            // shows the correct answer straight away and turns off option clicks.
            int examMode = Prefs.getIntPref("em", 0);

            holder.container.setVisibility(TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE);
            RichText.setText(holder.titleView, question.m, null);
            RichText.setText(holder.subtitleView, question.q, null);
            // For rs -2 the correct answer is copied into ua, so the question renders as already
            // answered with the correct choice.
            if (question.rs == -2)
            {
                question.ua = question.a;
            }

            if (examMode == 0) {
                // 普通练习：显示解析相关内容
                if (TextUtils.isEmpty(question.ua) || (question.isMultiple() && !question.va)) {
                    holder.answerLayout.setVisibility(View.GONE);
                } else {
                    holder.answerLayout.setVisibility(View.VISIBLE);
                    if (question.va) {
                        // 已做答
                        holder.showAnalysis(question);
                    }
                }
            } else {
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.showAnalysis(question);
            }

            holder.correctionView.setOnClickListener(ExamActivity.this);

            // Correction text j is shown only for vipStatus 1. Otherwise the server's message
            // appears, in color g.
            if (vipStatus == 1)
            {
                RichText.setText(holder.correctionView, question.j, null);
            }
            else
            {
                holder.correctionView.setText(vipMessage);
                holder.correctionView.setTextColor(AppUtils.getColor(context, R.color.g));
            }
            holder.noteButton.setOnClickListener(ExamActivity.this);
            holder.noteView.setText(question.un);
            holder.noteView.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE);
            int optionCount = question.o != null ? question.o.size() : 0;
            boolean showButton = false;
            // Types above 4 use the edit text instead of options, so optionCount is zeroed and any
            // option rows are removed below.
            if (question.t > 4)
            {
                // A recycled view drops the watcher and text of the question it showed before.
                holder.editText.removeTextChangedListener(holder.watcher);
                holder.editText.setText(question.ua);
                holder.editText.setVisibility(View.VISIBLE);
                if (examMode != 0 || question.va)
                {
                    holder.editText.setEnabled(false);

                }
                else
                {
                    // A fresh watcher bound to this question is added only while the answer is
                    // still editable.
                    holder.watcher = new AnswerTextWatcher(question);
                    holder.editText.addTextChangedListener(holder.watcher);
                    holder.editText.setEnabled(true);
                    showButton = true;
                }
                optionCount = 0;
            } else {
                holder.editText.setVisibility(View.GONE);
                // The submit button is for unverified multiple-answer questions with a selection.
                // For example, ua "AB" with va false shows it, and it hides once va is true.
                showButton = examMode == 0 && question.isMultiple() && !question.va && !TextUtils.isEmpty(question.ua);
            }
            holder.submitButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
            holder.submitButton.setOnClickListener(new ExamItemClickListener(holder, question));
            int i = 0;
            while (true) {
                OptionButton button;
                if (i >= optionCount) {
                    break;
                }
                // Option row i uses id 1000+i for the row, 1100+i for the button and 1200+i for
                // the text. Existing rows are relabelled, and missing ones are built.
                LinearLayout buttonRoot = holder.optionsLayout.findViewById(1000 + i);
                if (buttonRoot != null) {
                    button = buttonRoot.findViewById(1100 + i);
                    TextView textView = buttonRoot.findViewById(1200 + i);
                    button.setType(question.t);
                    RichText.setText(textView, question.o.get(i), null);
                } else {
                    // Converts 10 dp to pixels; for example, a density of 2.0 gives 20 px of
                    // padding and margin.
                    int padding = (int) (getResources().getDisplayMetrics().density * 10.0f);
                    buttonRoot = new LinearLayout(context);
                    buttonRoot.setId(1000 + i);
                    buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    buttonRoot.setPadding(padding, padding, padding, padding);
                    buttonRoot.setGravity(Gravity.CENTER_VERTICAL);
                    button = new OptionButton(context);
                    button.setId(1100 + i);
                    button.setIndex(i);
                    button.setType(question.t);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, padding, 0);
                    button.setLayoutParams(layoutParams);
                    buttonRoot.addView(button);
                    TextView textView = RichText.createTextView(context, question.o.get(i));
                    textView.setId(1200 + i);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.fontSize(Prefs.getFontSizeIndex()));
                    buttonRoot.addView(textView);
                    holder.optionsLayout.addView(buttonRoot);
                }
                // Each pass first resets the button, so marks from a recycled question do not
                // carry over.
                button.setNormal();
                if (examMode == 0)
                {
                    // 显示用户的作答记录
                    if (question.a != null && question.t >= 1 && question.t <= 4)
                    {
                        // Option letters follow the index, so 0 is "A" and 2 is "C". Answers are
                        // matched by containment, so a of "ACD" marks A, C and D.
                        String code = String.valueOf((char)('A' + i));
                        boolean right = question.a.contains(code);
                        boolean match = question.ua != null && question.ua.contains(code);
                        // Before va is set, only the user's picks show as selected. Afterwards
                        // each option gets right, wrong, half-right or normal.
                        if (!question.va)
                        {
                            if (match)
                            {
                                button.setSelected();
                            }
                        }
                        else
                        {
                            if (match)
                            {
                                if (!right)
                                {
                                    button.setWrong();
                                }
                                else
                                {
                                    button.setRight();
                                }
                            }
                            else
                            {
                                if (!right)
                                {
                                    // 用户未选择且本支也不对，使用默认样式
                                    button.setNormal();
                                }
                                else
                                {
                                    // 未选中的正确选项：类型2、3标记为半对
                                    if (question.t == 2 || question.t == 3)
                                    {
                                        button.setHalfRight();
                                    }
                                    else
                                    {
                                        button.setRight();
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // 显示正确的答案
                    if (question.a != null && question.t >= 1 && question.t <= 4)
                    {
                        String code = String.valueOf((char)('A' + i));
                        if (question.a.contains(code))
                        {
                            button.setRight();
                        }
                    }
                }
                button.requestLayout();
                button.invalidate();
                // Options take clicks only in mode 0. Otherwise the listener is cleared.
                if (examMode == 0) {
                    buttonRoot.setOnClickListener(new ExamOptionListener(holder, question, i));
                } else {
                    buttonRoot.setOnClickListener(null);
                }
                i++;
            }
            // Removes leftover rows from index optionCount up to the first missing id. For
            // example, going from 5 options to 3 removes rows 1003 and 1004 and stops at 1005.
            while (true) {
                LinearLayout buttonRoot = holder.optionsLayout.findViewById(1000 + i);
                if (buttonRoot == null) {
                    return view;
                }
                holder.optionsLayout.removeView(buttonRoot);
                i++;
            }
        }

        public class ViewHolder
        {
            public RelativeLayout container;
            public TextView titleView;
            public TextView subtitleView;
            public LinearLayout optionsLayout;
            public LinearLayout answerLayout;
            public EditText editText;
            public Button submitButton;
            public TextView analysisView;
            public TextView correctionView;
            public TextView noteButton;
            public TextView noteView;
            /**
             * Kept so a rebind can detach the watcher of the question this view showed before.
             */
            public AnswerTextWatcher watcher;

            /**
             * Reveals the verdict for the current answer. It shows a toast and stops if nothing is
             * answered. Otherwise it marks each option, fills the text answer, shows the analysis,
             * sets va, and passes the question to AppDatabase.recordAnswer.
             */
            public void showAnswer(Question question)
            {
                if (question == null)
                {
                    return;
                }
                if (question.ua == null)
                {
                    AppUtils.showToast(ExamActivity.this, "请作答后再点我");
                    return;
                }
                // Correctness needs exact string equality: ua "AB" against a "AB" counts, while
                // "BA" does not. This flag only decides the auto-jump.
                boolean correct = question.ua.equals(question.a);
                boolean right;
                switch (question.t) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        int i = 0;
                        while (true) {
                            if (i >= question.o.size()) {
                                break;
                            }
                            String code = String.valueOf((char) ('A' + i));
                            OptionButton button = optionsLayout.findViewById(1100 + i);
                            LinearLayout buttonRoot = optionsLayout.findViewById(1000 + i);
                            if (buttonRoot != null) {
                                // Option rows stop taking taps once the verdict is shown.
                                buttonRoot.setClickable(false);
                            }
                            if (question.a != null) {
                                right = question.a.contains(code);
                            } else {
                                right = false;
                            }
                            if (question.ua.contains(code)) {
                                if (!right) {
                                    // 用户选择错误
                                    button.setWrong();
                                }
                                else
                                {
                                    button.setRight();
                                }
                            }
                            else
                            {
                                if (!right)
                                {
                                    button.setNormal();
                                }
                                else
                                {
                                    if (question.t == 2 || question.t == 3)
                                    {
                                        button.setHalfRight();
                                    }
                                    else
                                    {
                                        button.setRight();
                                    }
                                }
                            }
                            button.requestLayout();
                            button.invalidate();
                            i++;
                        }
                        break;
                    case 5:
                    case 6:
                        // Text answer types 5 and 6 just put the stored answer back into the edit
                        // text.
                        editText.setText(question.ua);
                        break;
                    default:
                        break;
                }
                showAnalysis(question);
                question.va = true;
                AppDatabase.recordAnswer(question);
                // 答对且开启自动跳转时进入下一题
                if (Prefs.getAutoJump() == 1 && correct)
                {
                    viewPager.showNext();
                }
                answerLayout.setVisibility(View.VISIBLE);
            }

            /**
             * Types above 4 show the reference answer through RichText. Choice types build the
             * correct answer, the user's answer and a tappable correction link in one span.
             */
            public final void showAnalysis(final Question q) {
                String info;
                SpannableString span;
                String userAnswer = q.ua;
                if (q.t > 4) {
                    RichText.setText(analysisView, q.a, "参考答案 ");
                } else {
                    StringBuilder builder = new StringBuilder("正确答案 ");
                    String answer = q.a;
                    // For type 4 the letters become symbols: "A" shows √ and anything else shows
                    // ×, for both the correct answer and the user's.
                    if (q.t == 4) {
                        answer = q.a.equals("A") ? "√" : "×";
                    }
                    builder.append(answer);
                    // Omitted for rs -2, where bindView copied a into ua and showing it would only
                    // repeat the correct answer.
                    if (!TextUtils.isEmpty(userAnswer) && q.rs != -2) {
                        builder.append("，你的答案 ");
                        if (q.t == 4) {
                            info = !userAnswer.equals("A") ? "×" : "√";
                            builder.append(info);
                        } else {
                            builder.append(userAnswer);
                        }
                    }
                    builder.append("  ");
                    // len marks where the link begins. For example, a "AC" with ua "AB" builds
                    // "正确答案 AC，你的答案 AB  纠错", and the span covers only the final two characters.
                    int len = builder.length();
                    builder.append("纠错");
                    ClickableSpan link = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            CorrectionActivity.launch(ExamActivity.this, q.i, q.ua);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The link text is fixed at 12 sp, whatever the font-size pref.
                            ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics()));
                        }
                    };
                    span = new SpannableString(builder.toString());
                    span.setSpan(link, len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AppUtils.setClickableText(analysisView, span);
                }
            }
        }
    }

    /**
     * Passes the arguments as the extras that onCreate reads. A count of 0 returns without
     * launching, since there would be no page to show.
     */
    public static void start(Context context, String name, int categoryId, int level, int mode, int position, int count) {
        if (count == 0) {
            return;
        }
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("n", name);
        intent.putExtra("i", categoryId);
        intent.putExtra("l", level);
        intent.putExtra("f", mode);
        intent.putExtra("s", position);
        intent.putExtra("t", count);
        context.startActivity(intent);
    }
    /**
     * Opens a dialog for a negative server code. For -9 the confirm label is null and confirming
     * calls AppUtils.logout; for other codes the label is "" and confirming opens PayActivity.
     * Cancelling finishes the activity.
     */
    public static void showPayDialog(int code, String message, Activity activity)
    {
        String confirm = code == -9 ? null : "";
        ConfirmDialog.createDialogWithButtons(activity, message, null, confirm, "", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (code == -9) {
                    AppUtils.logout(activity);
                } else {
                    int cid = Prefs.getCompositeId();
                    PayActivity.start2(activity, cid);
                }
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        }).show();
    }

    /**
     * Walks the tree depth first and sets every descendant TextView, including Button and EditText
     * subclasses, to size sp. The root itself is not resized.
     */
    public static void setTextSizeRecursive(View view, int size) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
                if (child instanceof ViewGroup) {
                    setTextSizeRecursive(child, size);
                }
            }
        }
    }
}
