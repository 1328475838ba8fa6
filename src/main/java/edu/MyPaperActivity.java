/*
 * Lists the attempts for the subject from Prefs.getSid, rebuilding rows and a fresh SimpleAdapter
 * on each resume. Each row keeps the attempt id, paper id and score for the click handler, plus a
 * name and a summary line for display. A click opens the report of a finished attempt and
 * otherwise resumes the attempt in PaperActivity.
 */
package edu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppDatabase;
import unnamed.Prefs;

/**
 * The current subject's paper attempts (table ph), newest first.
 */
public class MyPaperActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public TextView emptyView;
    /**
     * Row maps in list order; keys n and s are displayed, while i, p and z are read back on click.
     */
    public List<Map<String, Object>> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.m);
        showTitle("我的试卷");
        listView = findViewById(R.id.aP);
        emptyView = findViewById(R.id.bF);
        listView.setOnItemClickListener(this);
    }

    /**
     * Reloads on every resume, since a resumed or redone paper changes the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        rows.clear();
        // Joins ph to p for the paper name; from ph, c and a give the totals shown as answered
        // over all, r the right count, z the score, and d is both shown and sorted on.
        Cursor cursor = AppDatabase.getInstance().getWritableDatabase().rawQuery(
                "select ph.i,ph.p,p.n,ph.c,ph.a,ph.r,ph.z,ph.d from ph left join p on ph.p=p.i where ph.s=? order by ph.d desc",
                new String[]{String.valueOf(Prefs.getSid())});
        while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<>();
            float score = cursor.getFloat(6);
            row.put("i", cursor.getInt(0));
            row.put("p", cursor.getInt(1));
            row.put("z", score);
            // Generated papers (p=0) have no row in p.
            String name = cursor.getString(2);
            row.put("n", name == null ? "智能组卷" : name);
            // For c = 20, a = 18, r = 15 and z = 87.5 the line reads d followed by "  已答18/20
            // 答对15  得分87.5"; the pattern "0.#" prints a score of 90 as "90".
            String info = cursor.getString(7) + "  已答" + cursor.getInt(4) + "/" + cursor.getInt(3);
            // z=-1 marks an attempt left early (PaperActivity.submitPaper).
            row.put("s", score == -1 ? info + "  未完成" : info + "  答对" + cursor.getInt(5) + "  得分" + new DecimalFormat("0.#").format(score));
            rows.add(row);
        }
        cursor.close();
        emptyView.setText("暂无试卷");
        emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.a7, new String[]{"n", "s"}, new int[]{R.id.bC, R.id.bm}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = rows.get(position);
        int recordId = (Integer) row.get("i");
        int paperId = (Integer) row.get("p");
        // Finished attempts open their report; an unfinished one resumes, a stored paper by its id
        // "p" together with the attempt id "h".
        if ((Float) row.get("z") != -1) {
            ReportActivity.start(this, recordId);
        } else if (paperId != 0) {
            Intent intent = new Intent(this, PaperActivity.class);
            intent.putExtra("p", paperId);
            intent.putExtra("h", recordId);
            startActivity(intent);
        } else {
            // A generated paper can only be rebuilt from the JSON kept with the attempt.
            PaperActivity.start(this, ReportActivity.readPaperJson(recordId), recordId);
        }
    }
}
