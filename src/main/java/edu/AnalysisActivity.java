/*
 * Opens on the page passed by start, refreshes each question's favourite flag and note from the
 * local database, then lets the ViewPager build one read-only page per question through
 * AnalysisAdapter. Clicks from the toolbar and from each page's note button all arrive at onClick,
 * which acts on the question of the page currently selected. The answer card, note editor and
 * settings menu are PopupWindows held one at a time in popupWindow, so onDestroy can close
 * whichever is open. Answer marks on each page are worked out by comparing the key a with the
 * saved answer ua.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalysisPopupDismissListener;
import unnamed.AnswerGridAdapter;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.ThemeChangeListener;
import unnamed.InputTextUtil;
import unnamed.Prefs;
import unnamed.Question;
import unnamed.RichText;

/**
 * Read-only pages of a finished paper: the user's answer, the right one and the explanation, with
 * favourite, note, settings and "纠错" as on the practice screen.
 */
public class AnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pager whose selected position indexes items; onClick, onSaveInstanceState and the note save
     * all read it.
     */
    public ViewPager viewPager;
    public TextView answerCardView;
    public ImageButton favoriteButton;
    /**
     * The popup last opened by onClick; each new one replaces the reference, and onDestroy
     * dismisses whatever it still holds.
     */
    public PopupWindow popupWindow;
    /**
     * Questions in page order, so pager position i is items.get(i); each carries the user's answer
     * ua beside the key a.
     */
    public List<Question> items;
    /**
     * Paper name, used as the screen title and as the answer card's single section heading.
     */
    public String title;

    /**
     * Packs the extras onCreate reads: the title under "n", the questions under "d" and the first
     * page under "s".
     */
    public static void start(Context context, String title, ArrayList<Question> items, int position) {
        Intent intent = new Intent(context, AnalysisActivity.class);
        intent.putExtra("n", title);
        intent.putParcelableArrayListExtra("d", items);
        intent.putExtra("s", position);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
        Intent intent = getIntent();
        title = intent.getStringExtra("n");
        showTitle(title);
        items = intent.getParcelableArrayListExtra("d");
        // After recreation the saved page wins over the one from the intent, so the user stays on
        // the page they were reading.
        int position = savedInstanceState == null ? intent.getIntExtra("s", 0) : savedInstanceState.getInt("s");

        // Favourites and notes are read from t, since they may have changed after the attempt.
        String[] ids = new String[items.size()];
        // Builds one placeholder per question, e.g. three questions give "?,?,?", binds the ids as
        // strings in the same order, and maps each id back to its Question so cursor rows can be
        // applied by id.
        StringBuilder marks = new StringBuilder();
        SparseArray<Question> byId = new SparseArray<>();
        for (int i = 0; i < ids.length; i++) {
            Question q = items.get(i);
            ids[i] = String.valueOf(q.i);
            marks.append(i == 0 ? "?" : ",?");
            byId.put(q.i, q);
        }
        Cursor cursor = AppDatabase.getInstance().getWritableDatabase().rawQuery("select i,f,n from t where i in (" + marks + ")", ids);
        // Only questions with a row in t are updated; any other keeps the flag and note it arrived
        // with. f equal to 1 means favourite.
        while (cursor.moveToNext()) {
            Question q = byId.get(cursor.getInt(0));
            q.uf = cursor.getInt(1) == 1;
            q.un = cursor.getString(2);
        }
        cursor.close();

        findViewById(R.id.bg).setVisibility(View.GONE);
        answerCardView = findViewById(R.id.be);
        favoriteButton = findViewById(R.id.X);
        answerCardView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        findViewById(R.id.Z).setOnClickListener(this);
        viewPager = findViewById(R.id.cs);
        viewPager.setOnViewSwitchListener(new AnalysisPageChangeListener(this));
        viewPager.setAdapter(new AnalysisAdapter(), position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page on screen under "s", the key onCreate reads back when savedInstanceState
        // is not null.
        outState.putInt("s", viewPager.getSelectedItemPosition());
    }

    @Override
    public void onDestroy() {
        // Closes any popup still showing so it does not outlive the activity's window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resolved before branching, so every action below applies to the question on the selected
        // page, including the note button pressed inside a page.
        final Question question = items.get(viewPager.getSelectedItemPosition());
        if (id == R.id.X) {
            // Flips the flag in memory, swaps the icon to match and writes the change through
            // AppDatabase.updateFavorite.
            question.uf = !question.uf;
            favoriteButton.setImageResource(question.uf ? R.drawable.O : R.drawable.N);
            AppDatabase.updateFavorite(question);
        } else if (id == R.id.be) {
            View sheetView = LayoutInflater.from(this).inflate(R.layout.a1, null);
            // Full-screen, focusable popup that the answer card grid fills.
            popupWindow = new PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new AnalysisPopupDismissListener(this));
            sheetView.findViewById(R.id.r).setVisibility(View.GONE);
            TextView headerTitle = sheetView.findViewById(R.id.b0);
            headerTitle.setText(title);
            headerTitle.setVisibility(View.VISIBLE);
            sheetView.findViewById(R.id.W).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // 1 right, 2 wrong, 0 not answered, the rule of ExamActivity's answer card.
            SparseIntArray statuses = new SparseIntArray();
            // Statuses are keyed by question id, not position; an unanswered question gets no
            // entry and so reads as 0. The test is exact string equality, so with key "AC" the
            // answer "AC" gives 1 while "A" or "CA" gives 2.
            for (Question q : items) {
                if (!TextUtils.isEmpty(q.ua)) {
                    statuses.put(q.i, q.ua.equals(q.a) ? 1 : 2);
                }
            }
            GridView answerGrid = sheetView.findViewById(R.id.U);
            // One section titled with the paper name and sized to all items, so grid positions
            // line up with pager positions.
            answerGrid.setAdapter(new AnswerGridAdapter(this, statuses, items, Arrays.asList(title), Arrays.asList(items.size())));
            answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // Moves only when a different cell is tapped, then closes the card either way.
                    if (position != viewPager.getSelectedItemPosition()) {
                        viewPager.setSelection(position);
                    }
                    popupWindow.dismiss();
                }
            });
            // A background drawable together with focus lets a touch outside or the back key close
            // the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            // Anchored to the content view at the top-left corner, so it covers the screen.
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
        } else if (id == R.id.bH) {
            // Reached from the note button that getView wires to this activity on every page.
            View notePanel = LayoutInflater.from(this).inflate(R.layout.a2, null);
            TextView stem = notePanel.findViewById(R.id.b7);
            TextView save = notePanel.findViewById(R.id.b5);
            final EditText edit = notePanel.findViewById(R.id.P);
            // A null note is edited as an empty string; the same starting value is handed to
            // SaveNoteClickListener for the close button.
            String currentNote = question.un == null ? "" : question.un;
            AppUtils.bindNoteEditor(this, stem, edit, currentNote);
            popupWindow = new PopupWindow(notePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new AnalysisPopupDismissListener(this));
            notePanel.findViewById(R.id.W).setOnClickListener(new SaveNoteClickListener(this, edit, currentNote, save));
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the note through NoteActivity.postNote, stores it with
                    // AppDatabase.setNote, then updates the note line on the visible page, hiding
                    // it when the note is empty.
                    String note = InputTextUtil.getText(edit);
                    NoteActivity.postNote(AnalysisActivity.this, question.i, note);
                    AppDatabase.setNote(question, note);
                    // When no page view is available only the stored note changes.
                    View page = viewPager.getSelectedView();
                    if (page != null) {
                        TextView noteView = page.findViewById(R.id.bG);
                        noteView.setText(note);
                        noteView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
                    }
                    popupWindow.dismiss();
                    // Cleared after dismissal so onDestroy finds nothing left to close.
                    popupWindow = null;
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
        } else if (id == R.id.Z) {
            View menuPanel = LayoutInflater.from(this).inflate(R.layout.a5, null);
            // Height wraps the menu, unlike the full-screen popups above.
            popupWindow = new PopupWindow(menuPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(new AnalysisPopupDismissListener(this));
            // Only theme and font size apply to finished questions.
            menuPanel.findViewById(R.id.ac).setVisibility(View.GONE);
            menuPanel.findViewById(R.id.aU).setVisibility(View.GONE);
            // The n row is shown only on Android 10 (API 29) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                menuPanel.findViewById(R.id.n).setVisibility(View.VISIBLE);
            }
            RadioGroup theme = menuPanel.findViewById(R.id.aV);
            // Theme and font size start from the saved preferences; changes go to
            // ThemeChangeListener and FontSizeSliderListener.
            theme.check(Prefs.getThemeRadioId());
            theme.setOnCheckedChangeListener(new ThemeChangeListener(this));
            RangeSliderView fontSize = menuPanel.findViewById(R.id.aW);
            fontSize.setInitialIndex(Prefs.getFontSizeIndex());
            fontSize.setOnSlideListener(new FontSizeSliderListener(this));
            AppUtils.setupPopup(this, popupWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Drops the menu just below the tapped button: with the button's top at 200 px on
            // screen and a height of 48 px, the popup's top is at 248 px.
            popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, location[1] + v.getHeight());
        }
    }

    /**
     * Supplies one page per question; count and item follow items, and the position serves as the
     * id.
     */
    public class AnalysisAdapter extends BaseAdapter {
        public final AnalysisActivity activity = AnalysisActivity.this;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The pager asks for a new page each time, so nothing is reused.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Font size is read from the saved index for each page, so pages built after a slider
            // change use the new size.
            view = LayoutInflater.from(activity).inflate(R.layout.a9, null);
            ExamActivity.setTextSizeRecursive(view, AppUtils.fontSize(Prefs.getFontSizeIndex()));
            ViewHolder holder = new ViewHolder();
            holder.analysisView = view.findViewById(R.id.ba);
            Question question = items.get(position);
            // The material block au is hidden when question.m is empty; material, stem and
            // explanation j are all rendered through RichText.
            view.findViewById(R.id.au).setVisibility(TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE);
            RichText.setText((TextView) view.findViewById(R.id.bz), question.m, null);
            RichText.setText((TextView) view.findViewById(R.id.bU), question.q, null);
            view.findViewById(R.id.aD).setVisibility(View.VISIBLE);
            holder.showAnalysis(question);
            RichText.setText((TextView) view.findViewById(R.id.b_), question.j, null);
            view.findViewById(R.id.bH).setOnClickListener(activity);
            TextView noteView = view.findViewById(R.id.bG);
            noteView.setText(question.un);
            noteView.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE);
            // A null option list gives no option rows.
            int optionCount = question.o != null ? question.o.size() : 0;
            // Free-text questions show the answer as written and no option rows.
            if (question.t > 4) {
                EditText editText = view.findViewById(R.id.N);
                editText.setText(question.ua);
                editText.setVisibility(View.VISIBLE);
                editText.setEnabled(false);
                optionCount = 0;
            }
            LinearLayout optionsLayout = view.findViewById(R.id.ay);
            // 10 dp in pixels, e.g. 20 px at density 2.0, used as row padding and as the gap to
            // the right of each button.
            int padding = (int) (getResources().getDisplayMetrics().density * 10.0f);
            for (int i = 0; i < optionCount; i++) {
                LinearLayout buttonRoot = new LinearLayout(activity);
                buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                buttonRoot.setPadding(padding, padding, padding, padding);
                buttonRoot.setGravity(Gravity.CENTER_VERTICAL);
                OptionButton button = new OptionButton(activity);
                button.setIndex(i);
                button.setType(question.t);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, padding, 0);
                button.setLayoutParams(layoutParams);
                buttonRoot.addView(button);
                TextView textView = RichText.createTextView(activity, question.o.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.fontSize(Prefs.getFontSizeIndex()));
                buttonRoot.addView(textView);
                optionsLayout.addView(buttonRoot);
                // Marks as an answered question in ExamActivity: the chosen options right or
                // wrong, a right option not chosen half right for multiple choice.
                String code = String.valueOf((char) ('A' + i));
                // Option i has the letter 'A' + i, e.g. i = 2 gives "C"; both key and answer are
                // matched by substring, so a multi-letter answer like "AC" marks each of its
                // letters.
                boolean right = question.a != null && question.a.contains(code);
                // Traced for t = 2 with key "AB" and answer "A": A is marked right, B half-right,
                // and C onwards normal.
                if (question.ua != null && question.ua.contains(code)) {
                    if (right) {
                        button.setRight();
                    } else {
                        button.setWrong();
                    }
                } else if (!right) {
                    button.setNormal();
                } else if (question.t == 2 || question.t == 3) {
                    button.setHalfRight();
                } else {
                    button.setRight();
                }
            }
            return view;
        }

        /**
         * Holds the explanation line so showAnalysis can fill it for the page being built.
         */
        public class ViewHolder {
            public final AnalysisAdapter adapter = AnalysisAdapter.this;
            public TextView analysisView;

            public final void showAnalysis(Question q) {
                // Free-text questions (t above 4) show the key as a reference answer, with no
                // correction link.
                if (q.t > 4) {
                    RichText.setText(analysisView, q.a, "参考答案 ");
                    return;
                }
                // True/false keys are letters: "A" is shown as √ and anything else as ×.
                StringBuilder builder = new StringBuilder("正确答案 ");
                builder.append(q.t == 4 ? (q.a.equals("A") ? "√" : "×") : q.a);
                if (!TextUtils.isEmpty(q.ua)) {
                    builder.append("，你的答案 ").append(q.t == 4 ? (q.ua.equals("A") ? "√" : "×") : q.ua);
                }
                builder.append("  ");
                // len is taken after the two spaces, so CorrectionSpan covers only the trailing
                // "纠错": for key "B" and answer "C" the text before it is 15 characters, giving a
                // span from 15 to 17.
                int len = builder.length();
                builder.append("纠错");
                SpannableString span = new SpannableString(builder.toString());
                span.setSpan(new CorrectionSpan(this, q), len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AppUtils.setClickableText(analysisView, span);
            }
        }
    }
}
