package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.PaperListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the paper-list request. A reply with a list (the server's list changed since version
 * "pv") is stored in table p; the screen then lists table p's papers of the current subject and
 * type. r 1 means the papers are unlocked; otherwise a row tap and the pay button lead to payment.
 */
public class PaperListCallback extends JsonCallback {
    public final PaperListActivity activity;

    /**
     * v paper-list version, l the papers (null when unchanged).
     */
    public static class PaperList extends BaseResponse {
        public int v;
        public List<Paper> l;
    }

    /**
     * A row of table p: i id, s subject, t 0 past paper / 1 pre-exam, n name, d, p date.
     */
    public static class Paper {
        public int i;
        public int s;
        public int t;
        public String n;
        public String d;
        public String p;
    }

    public PaperListCallback(PaperListActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showError(activity.progressLayout, null);
    }

    @Override
    public void onSuccess(String body) {
        PaperList response = JsonUtils.fromJson(body, PaperList.class);
        // Only negative result codes are errors. A null parse shows the generic error with no
        // message.
        if (response == null || response.getResult() < 0) {
            AppUtils.showError(activity.progressLayout, response == null ? null : response.getMsg());
            return;
        }
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // A null list means unchanged: the papers already stored are shown as they are.
        if (response.l != null) {
            // One transaction, so the papers and the new "pv" are stored together or not at all.
            db.beginTransaction();
            try {
                for (Paper paper : response.l) {
                    ContentValues values = new ContentValues();
                    values.put("i", paper.i);
                    values.put("s", paper.s);
                    values.put("t", paper.t);
                    values.put("n", paper.n);
                    values.put("d", paper.d);
                    values.put("p", paper.p);
                    // Papers absent from the list stay in table p; nothing here deletes rows.
                    db.replace("p", null, values);
                }
                // "pv" is written only alongside a list and inside the transaction, so it never
                // runs ahead of the stored papers.
                db.execSQL("replace into c(i,d) values('pv', ?)", new Object[]{String.valueOf(response.v)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        List<PaperItem> items = new ArrayList<>();
        // Newest first by the date text in column p; the sort compares strings.
        Cursor cursor = db.rawQuery("select i,n from p where s=? and t=? order by p desc",
                new String[]{String.valueOf(Prefs.getSid()), String.valueOf(activity.paperType)});
        while (cursor.moveToNext()) {
            PaperItem item = new PaperItem();
            item.id = cursor.getInt(0);
            item.title = cursor.getString(1);
            items.add(item);
        }
        cursor.close();
        activity.progressLayout.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
        activity.listView.setAdapter(new PaperListActivity.PaperAdapter(activity, items));
        // r goes to the row listener, which decides between opening a paper and paying.
        activity.listView.setOnItemClickListener(new PaperItemClickListener(activity, response.r));
        if (response.r != 1) {
            // The pay button shows the server's reason when it gives one.
            TextView pay = activity.findViewById(R.id.y);
            if (!TextUtils.isEmpty(response.getMsg())) {
                pay.setText(response.getMsg());
            }
            pay.setVisibility(View.VISIBLE);
        }
    }
}
