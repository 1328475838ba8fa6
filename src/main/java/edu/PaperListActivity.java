/*
 * Shows one of two lists of exam papers, chosen by the "t" intent extra, and opens payment for the
 * matching product on click. onCreate works out the product id, shows the progress layout in place
 * of the list, and posts a form request with token, user, category, product and database version.
 * Handling of the reply is left to PaperListCallback, which is given this activity. PaperAdapter
 * draws each PaperItem's title into a reused row view.
 */
package edu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppDatabase;
import unnamed.PaperItem;
import unnamed.PaperListCallback;
import unnamed.Prefs;

public class PaperListActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout progressLayout;
    public ListView listView;

    public int paperType;// 0 历年真题，1 考前押题
    public int productId;

    public static final String titles[] = {"历年真题", "考前押题"};

    public LinearLayout payLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);

        paperType = getIntent().getIntExtra("t", 0);


        // Type 0 uses the stored composite id; otherwise the id is built from sid and cid, e.g.
        // sid 2 and cid 3 give 2*10 + 3*1000 + 1 = 3021.
        productId = paperType == 0 ? Prefs.getCompositeId() : Prefs.getSid() * 10 + Prefs.getCid() * 1000 + 1;
        // paperType indexes titles directly, so a "t" value other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        showTitle(titles[paperType]);

        progressLayout = findViewById(R.id.ar);
        listView = findViewById(R.id.aP);

        int dbVersion = AppDatabase.getPvValue();
        // Nothing in this class swaps these back, so the list stays hidden until code outside it
        // does.
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("at", Prefs.getAccessToken());
        params.put("u", Prefs.getUserId());
        params.put("c", Prefs.getCid());
        params.put("p", productId);
        params.put("v", dbVersion);

        ApiClient.getDefaultInstance().postForm("72eafef8ea44675e", params, new PaperListCallback(this));

    }

    @Override
    public void onClick(View v) {
        // payLayout is never assigned here; while it is null, only the R.id.y view starts payment.
        if (v.getId() == R.id.y || v == payLayout) {
            PayActivity.start2(this, productId);
        }
    }


    public static class PaperAdapter extends BaseAdapter {
        public List<PaperItem> items;
        public Context context;

        public PaperAdapter(Context context, List<PaperItem> items) {
            this.context = context;
            this.items = items;
        }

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
            // Positions serve as ids, so an id follows the row's place, not the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row to reuse, so one is inflated and its holder stored
            // as the tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.a0, null, true);
                holder.titleView = convertView.findViewById(R.id.c_);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PaperItem item = items.get(position);
            holder.titleView.setText(item.title);

            return convertView;
        }

        public static class ViewHolder {
            public TextView titleView;
        }
    }


}
