/*
 * Shows practice statistics for the subject id taken from Prefs. onCreate runs three summing
 * queries and, through showStats, writes an answered count and an accuracy into each of four pairs
 * of text views, then fills the daily list. loadDailyRecords refills the one records list that the
 * adapter holds, so confirming the clear dialog can refresh the list in place.
 */
package edu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.Prefs;

public class StatActivity extends BaseActivity implements View.OnClickListener {

    public static class DailyRecord {
        public String date; // 日期
        public int count; // 做题数量
        public int correct; // 做对数量

        public DailyRecord(String date, int count, int correct) {
            this.date = date;
            this.count = count;
            this.correct = correct;
        }
    }

    /**
     * Keeps the given list reference rather than a copy, so refilling the activity's list and
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    public class RecordAdapter extends BaseAdapter {
        public List<DailyRecord> records;

        public RecordAdapter(List<DailyRecord> records) {
            super();
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its three text views are looked up once, then cached in
            // the tag so recycled rows skip findViewById.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(StatActivity.this).inflate(R.layout.Z, null);
                viewHolder = new ViewHolder();
                viewHolder.dateView = convertView.findViewById(R.id.bC);
                viewHolder.countView = convertView.findViewById(R.id.bR);
                viewHolder.rateView = convertView.findViewById(R.id.c1);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            DailyRecord record = records.get(position);
            viewHolder.dateView.setText(record.date);
            viewHolder.countView.setText("答题量: " + record.count);
            // A zero count shows 0% instead of dividing by zero, and the percentage is truncated:
            // 7 correct of 9 gives 700 / 9 = 77.
            int rate = record.count == 0 ? 0 : record.correct * 100 / record.count;
            viewHolder.rateView.setText("正确率: " + rate + "%");
            return convertView;
        }

        public class ViewHolder {
            public TextView dateView;
            public TextView countView;
            public TextView rateView;
        }
    }

    public TextView clearButton;
    public List<DailyRecord> records = new ArrayList<>();
    public RecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        showTitle("练习统计");

        int subjectId = Prefs.getSid();
        SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();

        clearButton = findViewById(R.id.bl);
        clearButton.setOnClickListener(this);
        TextView allCountView = findViewById(R.id.b1);
        TextView allRateView = findViewById(R.id.b2);
        TextView zhenCountView = findViewById(R.id.b3);
        TextView zhenRateView = findViewById(R.id.b4);
        TextView fuCountView = findViewById(R.id.cl);
        TextView fuRateView = findViewById(R.id.cm);
        TextView totalCountView = findViewById(R.id.cb);
        TextView totalRateView = findViewById(R.id.cc);

        // 全部出题数量
        int countAll = 0, correctAll = 0;
        // An aggregate without GROUP BY returns one row even when nothing matches, so this branch
        // runs; answered is right plus wrong, e.g. 30 right and 10 wrong give 40.
        Cursor cursor = database.rawQuery("select sum(r),sum(w) from t where s=" + subjectId, null);
        if (cursor.moveToNext()) {
            correctAll = cursor.getInt(0);
            countAll = correctAll + cursor.getInt(1);
        }
        cursor.close();
        // Shown before the later queries add to the running totals, so this pair covers only table
        // t while the last pair covers all three queries.
        showStats(allCountView, allRateView, correctAll, countAll);

        // without a result row the previous figures are shown again
        int countZhen = countAll, correctZhen = correctAll;
        // Here the second sum is the answered count itself; the conditions on p in WHERE also drop
        // ph rows without a matching p, despite the left join.
        cursor = database.rawQuery("select sum(ph.r),sum(ph.a) from ph left join p on ph.p=p.i " +
                "where p.t=0 and p.s=" + subjectId, null);
        if (cursor.moveToNext()) {
            correctZhen = cursor.getInt(0);
            countZhen = cursor.getInt(1);
            correctAll += correctZhen;
            countAll += countZhen;
        }
        cursor.close();
        showStats(zhenCountView, zhenRateView, correctZhen, countZhen);


        int countFu = countZhen, correctFu = correctZhen;
        // Same as the query above for rows whose p has t=1, and these figures are also added to
        // the totals.
        cursor = database.rawQuery("select sum(ph.r),sum(ph.a) from ph left join p on ph.p=p.i " +
                "where p.t=1 and p.s=" + subjectId, null);
        if (cursor.moveToNext()) {
            correctFu = cursor.getInt(0);
            countFu = cursor.getInt(1);
            correctAll += correctFu;
            countAll += countFu;
        }
        cursor.close();
        showStats(fuCountView, fuRateView, correctFu, countFu);

        // For example, 40 answered from t plus 20 and 10 from the two groups shows 70.
        showStats(totalCountView, totalRateView, correctAll, countAll);

        // Must run after clearButton is assigned above, since loadDailyRecords sets its
        // visibility.
        loadDailyRecords();

        adapter = new RecordAdapter(records);
        ListView recordList = findViewById(R.id.aP);
        recordList.setAdapter(adapter);
    }

    /**
     * Used for all four summary pairs with the same zero-count and truncation rule as the list
     * rows.
     */
    public final void showStats(TextView countView, TextView rateView, int correct, int count) {
        countView.setText("答题量: " + count);
        int rate = count == 0 ? 0 : (correct * 100 / count);
        rateView.setText("正确率: " + rate + "%");
    }

    /**
     * Rebuilds records from th with one entry per DATE(d), newest first; the row count is that
     * day's answers and sum(r) its correct ones. It hides the clear button while no day exists and
     * shows the number of days.
     */
    public final void loadDailyRecords() {
        records.clear();
        int subjectId = Prefs.getSid();
        SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
        Cursor cursor = database.rawQuery("select DATE(d) as dd,count(1),sum(r) from th where s=" +
                subjectId + " group by dd order by dd desc", null);
        while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            int count = cursor.getInt(1);
            int correct = cursor.getInt(2);
            records.add(new DailyRecord(date, count, correct));
        }
        cursor.close();
        clearButton.setVisibility(records.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
        ((TextView) findViewById(R.id.b0)).setText("本科目共练习了" + records.size() + "天");
    }

    @Override
    public void onClick(View view) {
        // Deletion runs only after the user confirms, and cancelling leaves the data untouched.
        if (view.getId() == R.id.bl) { // 清空记录
            ConfirmDialog.createDialog(this,
                    "确认要清空下面列表数据吗? 本操作不可恢复，请谨慎操作", null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppDatabase.deleteHistory(-1);
                            // Reloads only once the adapter exists, then refills the shared list
                            // and redraws the rows.
                            if (adapter != null) {
                                loadDailyRecords();
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }
}
