/*
 * Fetches the user's orders from the server once, in onCreate, and shows them in a two-line list.
 * Each Order from the response becomes a map with keys n and s, and a SimpleAdapter binds those
 * keys to two text views of the row layout. A failed request or an error result only shows a
 * message and leaves the list without an adapter.
 */
package edu;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BaseResponse;
import unnamed.Call;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.Prefs;

/**
 * The user's orders as the server lists them.
 */
public class OrderActivity extends BaseActivity {
    public ListView listView;
    public TextView emptyView;

    public static class Order {
        public long i;
        public String n;
        public String p;
        public String d;
        public int z;
    }

    public static class OrderListResponse extends BaseResponse {
        public List<Order> l;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.m);
        showTitle("我的订单");
        listView = findViewById(R.id.aP);
        emptyView = findViewById(R.id.bF);

        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("at", Prefs.getAccessToken());
        ApiClient.getDefaultInstance().postForm("b84f1d6e3a0c5927", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(OrderActivity.this);
            }

            @Override
            public void onResponse(String body) {
                OrderListResponse response = JsonUtils.fromJson(body, OrderListResponse.class);
                // Returning early skips the empty-view text and the adapter, so the screen keeps
                // its layout state.
                if (response == null || response.getResult() != 0) {
                    AppUtils.showError(OrderActivity.this, response);
                    return;
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                // A null list gives zero rows, which shows the empty view with an empty adapter.
                if (response.l != null) {
                    for (Order order : response.l) {
                        Map<String, Object> row = new HashMap<>();
                        row.put("n", order.n);
                        // The second line joins d, p and a paid or unpaid label (paid only when z
                        // is 1) with two spaces each, then a newline, an order label and i.
                        row.put("s", order.d + "  " + order.p + "  " + (order.z == 1 ? "已支付" : "未支付") + "\n订单号 " + order.i);
                        rows.add(row);
                    }
                }
                emptyView.setText("暂无订单");
                emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
                // The from keys n and s map in order to R.id.bC and R.id.bm in layout a7.
                listView.setAdapter(new SimpleAdapter(OrderActivity.this, rows, R.layout.a7, new String[]{"n", "s"}, new int[]{R.id.bC, R.id.bm}));
            }
        });
    }
}
