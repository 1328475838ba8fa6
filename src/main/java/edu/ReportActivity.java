/*
 * Shows the result of one stored paper attempt and leads to its analysis or to a new attempt.
 * onCreate reads the ph row with its paper from table p, fills the score, count and time texts,
 * and collects the stored answers keyed by question id. A locally built paper (paperId 0) is
 * rebuilt from the stored JSON and passed straight to applyAnswers; a server paper is fetched
 * again and the answers go to ReportCallback. applyAnswers builds items, the list the answer grid
 * and the buttons depend on, so clicks do nothing until it has run.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import unnamed.AnswerGridAdapter;
import unnamed.AnswerItem;
import unnamed.ApiClient;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.ExamPaper;
import unnamed.JsonUtils;
import unnamed.Prefs;
import unnamed.Question;
import unnamed.ReportCallback;
import unnamed.TypeToken;

/**
 * The result of one paper attempt (a ph row written by PaperActivity.submitPaper): score, counts,
 * time and the answer card, with the way on to the analysis and to a new attempt.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public View progressView;
    public GridView answerGrid;
    public ExamPaper report;
    public ArrayList<Question> items;
    public int recordId;
    public int paperId;
    public String paperTitle;

    public static void start(Context context, int recordId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("h", recordId);
        context.startActivity(intent);
    }

    /**
     * The paper JSON a generated attempt keeps in ph.b: zlib data, or the plain bytes when
     * PaperActivity could not compress them.
     */
    public static String readPaperJson(int recordId) {
        // Null when there is no row or the blob is null.
        Cursor cursor = AppDatabase.getInstance().getWritableDatabase().rawQuery("select b from ph where i=?", new String[]{String.valueOf(recordId)});
        byte[] data = cursor.moveToNext() ? cursor.getBlob(0) : null;
        cursor.close();
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The size is only an initial capacity hint; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int len = inflater.inflate(buffer);
                // A truncated stream stops here instead of looping forever, and whatever was
                // inflated so far is returned.
                if (len == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (DataFormatException e) {
            // Data that is not valid zlib is taken as plain UTF-8 text; the finally block still
            // releases the inflater.
            return new String(data, StandardCharsets.UTF_8);
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.s);
        showTitle("练习报告");
        progressView = findViewById(R.id.ar);
        answerGrid = findViewById(R.id.U);
        answerGrid.setOnItemClickListener(this);
        findViewById(R.id.c3).setOnClickListener(this);
        findViewById(R.id.c4).setOnClickListener(this);

        recordId = getIntent().getIntExtra("h", 0);
        SparseArray<AnswerItem> answers = new SparseArray<>();
        Cursor cursor = AppDatabase.getInstance().getWritableDatabase().rawQuery(
                "select ph.p,ph.c,ph.a,ph.r,ph.z,ph.m,ph.d,ph.e,p.n,p.t from ph left join p on ph.p=p.i where ph.i=?",
                new String[]{String.valueOf(recordId)});
        // Stays 0 when the row is missing, and paperId stays 0 too, so that case takes the
        // local-paper path.
        int paperType = 0;
        // Column indices follow the select list. The score at 4 is shown with at most one decimal
        // (85.0 as 85, 85.5 as 85.5), and the milliseconds at 7 are divided by 1000 for
        // formatElapsedTime (125000 becomes 02:05).
        if (cursor.moveToNext()) {
            paperId = cursor.getInt(0);
            paperTitle = cursor.getString(8);
            paperType = cursor.getInt(9);
            ((TextView) findViewById(R.id.b1)).setText(new DecimalFormat("0.#").format(cursor.getFloat(4)) + "分");
            ((TextView) findViewById(R.id.b2)).setText("答对 " + cursor.getInt(3) + "/" + cursor.getInt(1) + " 题，已答 " + cursor.getInt(2) + " 题");
            ((TextView) findViewById(R.id.b3)).setText("用时 " + DateUtils.formatElapsedTime(cursor.getInt(7) / 1000) + "  " + cursor.getString(6));
            List<AnswerItem> list = JsonUtils.fromJson(cursor.getString(5), new TypeToken<List<AnswerItem>>() {}.type);
            if (list != null) {
                for (AnswerItem item : list) {
                    // Keyed by the item's a field, which applyAnswers matches against each
                    // question's i; a repeated key keeps the last item.
                    answers.put(item.a, item);
                }
            }
        }
        cursor.close();

        if (paperId == 0) {
            report = JsonUtils.fromJson(readPaperJson(recordId), ExamPaper.class);
            applyAnswers(answers);
        } else {
            // A server paper is fetched again, with the same parameters as PaperActivity.
            AppUtils.setLoading(progressView, answerGrid, true);
            HashMap<String, Object> params = new HashMap<>();
            params.put("at", Prefs.getAccessToken());
            params.put("u", Prefs.getUserId());
            params.put("c", Prefs.getCid());
            params.put("p", paperId);
            // d is the composite id for a type 0 paper, otherwise sid * 10 + cid * 1000 + 1; sid 3
            // and cid 2 give 30 + 2000 + 1 = 2031.
            params.put("d", paperType == 0 ? Prefs.getCompositeId() : Prefs.getSid() * 10 + Prefs.getCid() * 1000 + 1);
            ApiClient.getDefaultInstance().postForm("49bf7bee2f81cd90", params, new ReportCallback(this, answers));
        }
    }

    /**
     * Puts the stored answers on the paper's questions and fills the answer card.
     */
    public void applyAnswers(SparseArray<AnswerItem> answers) {
        // A paper that could not be read leaves items null, so the buttons and grid stay inert.
        if (report == null || report.l == null) {
            AppUtils.showToast(this, "获取试卷信息失败");
            return;
        }
        // Title order: p.n from the join, then the paper's own n, then a fixed label.
        if (TextUtils.isEmpty(paperTitle)) {
            paperTitle = TextUtils.isEmpty(report.n) ? "智能组卷" : report.n;
        }
        ((TextView) findViewById(R.id.b0)).setText(paperTitle);
        // The analysis pages are the questions without the group headers, in paper order, which is
        // also the order of the answer card's cells.
        items = new ArrayList<>();
        for (Question q : report.l) {
            if (q.t == 0) {
                continue;
            }
            // The answer is written onto the Question object itself, which report.l shares with
            // items, so the grid adapter given report sees it too.
            AnswerItem item = answers.get(q.i);
            if (item != null) {
                q.ua = item.c;
            }
            // A type 4 question with an empty option list gets two fixed option strings added.
            if (q.t == 4 && q.o.size() == 0) {
                q.o.add("0正确");
                q.o.add("0错误");
            }
            items.add(q);
        }
        answerGrid.setAdapter(new AnswerGridAdapter(this, report, answers));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position equals the index in items, so the analysis opens on the tapped question.
        AnalysisActivity.start(this, paperTitle, items, position);
    }

    @Override
    public void onClick(View view) {
        if (items == null) {
            return;
        }
        // The other button starts a new attempt and finishes this screen, so back does not return
        // to the old report. A server paper is reopened by its id, a local one from its stored
        // JSON.
        if (view.getId() == R.id.c3) {
            AnalysisActivity.start(this, paperTitle, items, 0);
        } else if (paperId != 0) {
            Intent intent = new Intent(this, PaperActivity.class);
            intent.putExtra("p", paperId);
            startActivity(intent);
            finish();
        } else {
            PaperActivity.start(this, readPaperJson(recordId), 0);
            finish();
        }
    }
}
