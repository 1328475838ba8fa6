/*
 * Drives the payment flow for product 53010 against the stub server and checks both the screens
 * and the orders the server recorded. Each pay channel is tried in turn and ends in a toast or a
 * scan screen without completing payment. An owned product closes the pay screen without ordering,
 * and the orders screen shows the unpaid order. Feedback reaches the server with the user id, text
 * and device id, and the about screen reports a newer server version. pay waits for the price,
 * orders filters the server's orders by user, and buy picks a channel row by type.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

public class PayTest extends Harness {

    static PayActivity pay(AppServer.Account acc) {
        MainActivity main = signIn(acc);
        PayActivity.start2(main, 53010);
        PayActivity pay = open(main, PayActivity.class);
        // The price text appears only once the product has loaded, so this wait marks the screen
        // as ready.
        waitFor(() -> text(pay.getWindow().getDecorView(), R.id.bQ).contains("¥68.00"));
        return pay;
    }

    static List<AppServer.Order> orders(AppServer.Account acc) {
        List<AppServer.Order> list = new ArrayList<>();
        // Copies the list while holding its monitor, since the server answers on other threads
        // than the test.
        synchronized (server.orders) {
            for (AppServer.Order o : server.orders) if (o.user == acc.id) list.add(o);
        }
        return list;
    }

    /** Chooses the pay channel of the given type and taps buy. */
    static void buy(PayActivity pay, int type) {
        // Items and list rows share positions, so the index of the first item with the type is the
        // row to click.
        int row = 0;
        while (pay.items.get(row).type != type) row++;
        ((ListView) pay.findViewById(android.R.id.list)).performItemClick(null, row, 0);
        click(pay, R.id.y);
    }

    static MainActivity profileTab(AppServer.Account acc) {
        MainActivity main = signIn(acc);
        click(main, R.id.cg);
        return main;
    }

    @Test
    public void eachChannelOrdersUnpaidAndStopsAtItsStandIn() {
        AppServer.Account acc = account();
        PayActivity pay = pay(acc);
        assertTrue(text(pay.getWindow().getDecorView(), R.id.bQ).startsWith("测绘综合能力 真题+解析"));
        assertTrue(text(pay.getWindow().getDecorView(), R.id.br).contains("历年真题"));

        buy(pay, 1);
        waitFor(() -> "支付失败".equals(toast()));
        buy(pay, 2);
        // Type 2 fails at once with the WeChat-missing toast and places no order, which is why the
        // orders below run 1, 6, 4, 3.
        assertEquals("当前系统没有安装微信，请安装微信后重试", toast());
        buy(pay, 6);
        waitFor(() -> "请安装QQ后重试".equals(toast()));
        buy(pay, 4);
        waitFor(() -> pay.getString(R.string.c).equals(toast()));
        buy(pay, 3);
        // Type 3 opens a scan screen with an image for the same order; its check button only
        // reports the order as unpaid and leaves the screen open without an OK result.
        MPayActivity scan = open(pay, MPayActivity.class);
        assertNotNull(((ImageView) scan.findViewById(R.id.a8)).getDrawable());
        assertEquals(pay.orderId, scan.orderId);
        click(scan, R.id.y);
        waitFor(() -> "订单尚未支付".equals(toast()));
        assertFalse(scan.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        List<AppServer.Order> orders = orders(acc);
        // Four orders, one per channel that reached the server, all for 53010 and all unpaid.
        assertEquals(4, orders.size());
        int[] types = {1, 6, 4, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], orders.get(i).type);
            assertEquals(53010, orders.get(i).product);
            assertFalse(orders.get(i).paid);
        }
    }

    @Test
    public void ownedProductNeedsNoOrder() {
        AppServer.Account acc = account();
        server.grant(acc.id, 53010);
        PayActivity pay = pay(acc);
        buy(pay, 1);
        // With the product already granted, buying just finishes the pay screen.
        waitFor(pay::isFinishing);
        assertTrue(orders(acc).isEmpty());
    }

    @Test
    public void ordersListTheUnpaidOrder() {
        AppServer.Account acc = account();
        buy(pay(acc), 1);
        waitFor(() -> "支付失败".equals(toast()));
        MainActivity main = profileTab(acc);
        click(main, R.id.az);
        OrderActivity orders = open(main, OrderActivity.class);
        waitFor(() -> orders.listView.getAdapter() != null);
        assertEquals(1, orders.listView.getCount());
        String row = (String) ((Map<?, ?>) orders.listView.getItemAtPosition(0)).get("s");
        assertTrue(row.contains("未支付"));
        assertTrue(row.contains(String.valueOf(orders(acc).get(0).id)));
    }

    @Test
    public void feedbackReachesTheServerWithTheDeviceId() {
        AppServer.Account acc = account();
        MainActivity main = profileTab(acc);
        // The device id is set before the feedback screen opens.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4836");
        click(main, R.id.ao);
        FeedbackActivity feedback = open(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.P)).setText("第3题解析有误");
        click(feedback, R.id.b5);
        waitFor(feedback::isFinishing);
        Map<String, String> sent = server.feedback.get(server.feedback.size() - 1);
        assertEquals(String.valueOf(acc.id), sent.get("u"));
        assertEquals("第3题解析有误", sent.get("m"));
        assertEquals("5e1f0c2a9b7d4836", sent.get("d"));
    }

    @Test
    public void aboutChecksForUpdates() {
        MainActivity main = profileTab(account());
        click(main, R.id.aj);
        AboutActivity about = open(main, AboutActivity.class);
        waitFor(() -> "已是最新版本".equals(about.updateStatusView.getText().toString()));
        // server is one static instance shared by every test, so the version is raised here and
        // restored in finally; 301 shows as 3.0.1.
        server.version = 301;
        try {
            click(about, R.id.c6);
            waitFor(() -> about.updateInfo != null);
            assertEquals("发现新版本3.0.1，点击更新", about.updateStatusView.getText().toString());
            // With update info loaded, a second tap opens the update dialog.
            click(about, R.id.c6);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.version = 300;
        }
    }
}
