/*
 * Runs the purchase screen for one product. onCreate builds a list of payment modes gated by a
 * stored flag word, sizes the list to its rows and requests product info. The buy button posts an
 * order, and the server's pay type and data go to pay(). pay() either runs an Alipay task, sends a
 * WeChat or QQ wallet intent, starts a friend-pay share, opens MPayActivity, or hands off to a
 * helper activity in the assistant package. Results return through onActivityResult (request 1
 * from MPayActivity, 2 from the helper), through PayHandler messages, or through the static
 * resultPending flag checked in onResume, and on success these paths call finishOtherActivities.
 */
package edu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.AssistantInstaller;
import unnamed.Call;
import unnamed.QqShare;
import unnamed.ApiClient;
import unnamed.Prefs;
import unnamed.LinkSpan;
import unnamed.JsonCallback;
import unnamed.PayModeClickListener;
import unnamed.ProductInfoCallback;
import unnamed.PayModeAdapter;
import unnamed.PayMode;
import unnamed.AppUtils;
import unnamed.PayResult;
import unnamed.QqPayRequest;
import unnamed.JsonUtils;
import unnamed.ShareContent;
import unnamed.ShareLauncher;
import unnamed.OrderResult;
import unnamed.ProviderSharedPreferences;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance. It is cleared at the start of each order and
     * consumed by onResume, which finishes the other activities when it finds it set.
     */
    public static boolean resultPending;
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished screen alive.
     */
    public final PayHandler handler = new PayHandler(this);
    /**
     * Read from the "i" extra with a default of 0. It picks the description line in onCreate and
     * is sent as "p" with both server requests.
     */
    public int productId;
    /**
     * Backs the list adapter. Each mode's selected flag is read by the buy click, where the first
     * selected entry wins.
     */
    public List<PayMode> items;
    /**
     * Reset to 0 before each order request and set from a successful response. It is forwarded as
     * the "o" extra to MPayActivity for modes 3 and 7.
     */
    public long orderId;
    /**
     * True only while the friend-pay share in pay() case 4 runs, so getPackageName reports the
     * assistant package during registration and sharing.
     */
    public boolean packageOverride = false;

    // Closes every tracked activity except the main screen
    public final void finishOtherActivities() {
        // Walks from the end so that removing index i never shifts entries still to visit. For
        // example, [Main, List, Pay] removes index 2, then index 1, leaving [Main]. Entries
        // already finishing are removed without calling finish again.
        int i = ActivityStack.activities.size();
        while (--i >= 0) {
            Activity activity = ActivityStack.activities.get(i);
            if (activity instanceof MainActivity) {
                continue;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
            ActivityStack.activities.remove(i);
        }
    }

    @Override
    public void onClick(View view) {
        // The buy button places an order. The other three ids are the clickable text lines set up
        // in onCreate, which open orders, feedback or the purchase-notes page.
        switch (view.getId()) {
            case R.id.y:
                resultPending = false;
                int payMode = -1;
                // Finds the first selected mode. Its index is then replaced by item.type, and that
                // type is what the server receives as "t".
                for (int i = 0, len = items.size(); i < len; ++i) {
                    PayMode item = items.get(i);
                    if (item.selected) {
                        payMode = i;
                        break;
                    }
                }
                final PayMode item = items.get(payMode);
                String appId = "";
                payMode = item.type;
                // List type 2 needs WeChat installed. Without a stored WeChat app id, the
                // assistant package must be present, otherwise an install prompt is shown and the
                // order is abandoned. When the assistant is present, a fixed id string is sent
                // instead.
                if (payMode == 2) {
                    if (!ShareLauncher.isAppValid(this, "com.tencent.mm", true)) {
                        AppUtils.showToast(this, "当前系统没有安装微信，请安装微信后重试");
                        return;
                    }
                    appId = Prefs.getWechatAppId();
                    if (TextUtils.isEmpty(appId)) {
                        if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                            AssistantInstaller.promptInstall(this);
                            return;
                        }
                        appId = "YOUR_WX_APP_ID";
                    }
                } else if (payMode == 6) {
                    // List type 6 takes its id from Prefs.getQuestionPosition and also needs flag
                    // 6. It uses the same assistant-package fallback as type 2.
                    appId = Prefs.getQuestionPosition();
                    if (!AppUtils.hasFlag(Prefs.getFlag(), 6) || TextUtils.isEmpty(appId)) {
                        if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                            AssistantInstaller.promptInstall(this);
                            return;
                        }
                        appId = "YOUR_QQ_APP_ID";
                    }
                }
                AppUtils.showToast(this, "下单中，请稍后");
                // Cleared so a failed or refused order leaves no id from an earlier attempt.
                orderId = 0;
                {
                    final Map<String, Object> map = new HashMap<>();

                    // Order form: access token, user id, cid, product, the app id chosen above,
                    // the list type, and the app source.
                    map.put("at", Prefs.getAccessToken());
                    map.put("u", Prefs.getUserId());
                    map.put("c", Prefs.getCid());
                    map.put("p", productId);
                    map.put("a", appId);
                    map.put("t", item.type);
                    map.put("x", AppUtils.getAppSource(this));

                    ApiClient.getDefaultInstance().postForm("70a17ffa722a3985", map, new JsonCallback(1) {
                        @Override
                        public void onResponse(String body) {
                            final OrderResult result = JsonUtils.fromJson(body, OrderResult.class);
                            // A null parse or a negative result shows an error. Result 1 shows the
                            // server's message and closes the screen without paying. Any other
                            // result proceeds to payment.
                            if (result == null || result.getResult() < 0) {
                                AppUtils.showError(PayActivity.this, result);
                                return;
                            }
                            if (result.getResult() == 1) {
                                AppUtils.showToast(PayActivity.this, result.getMsg());
                                PayActivity.this.finish();
                                return;
                            }
                            // Stored before pay() so modes 3 and 7 can forward it to MPayActivity.
                            orderId = result.orderId;
                            PayActivity.this.pay(result.payType, result.payData);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            AppUtils.showNetworkError(PayActivity.this);
                        }
                    });
                }
                break;
            case R.id.bI:
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.bb:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.bw:
                WwwActivity.start(this, "http://www.example/paynote.htm");
                break;
        }
    }

    /**
     * Dispatches on the server's payType, which can differ from the list type sent in the order.
     * conf is the server's payData: a web page for the friend-pay share, an opaque value for
     * MPayActivity, or a key=value&key=value string that parseParams reads for the app payment
     * modes.
     */
    private void pay(int payMode, String conf) {
        switch (payMode) {
            case 4: {
                // The friend-pay share needs WeChat installed. Both messages come from string
                // resources.
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                    AppUtils.showToast(this, getString(R.string.c));
                    return;
                }
                String appId = Prefs.getWechatAppId();
                if (TextUtils.isEmpty(appId)) {
                    if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                        AppUtils.showToast(this, getString(R.string.b));
                        AssistantInstaller.promptInstall(this);
                        return;
                    }
                    // Set before registerApp and share so that getPackageName reports the
                    // assistant package while its fallback id is in use. It is cleared once
                    // sharing returns.
                    packageOverride = true;
                    appId = "YOUR_WX_APP_ID";
                }
                // The share description copies the text currently shown in a TextView on this
                // screen.
                String body = ((TextView) findViewById(R.id.bQ)).getText().toString();
                final ShareContent sc = new ShareContent();
                sc.title = "我正全力备考，请帮我付个款吧";
                sc.description = body;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.a);
                sc.setThumb(thumb);
                thumb.recycle();
                sc.setWebPage(conf, null, null);
                ShareLauncher.registerApp(this, appId, true);
                ShareLauncher.share(this, appId, sc, 0);
                packageOverride = false;
                break;
            }
            case 6: {
                // Without flag 6 or a stored QQ id, the helper is launched with type 1, which
                // onActivityResult maps to QQ wording.
                if (!AppUtils.hasFlag(Prefs.getFlag(), 6) || TextUtils.isEmpty(Prefs.getQuestionPosition())) {
                    launchHelper(1, conf);
                    return;
                }
                final Map<String, String> map = parseParams(conf);
                String appId = map.get("appId");
                // No appId in the parsed data ends this mode with an "unsupported" toast.
                if (appId == null) {
                    AppUtils.showToast(this, "暂不支持QQ支付，请选择其他支付方式");
                    return;
                }
                QqShare qq = new QqShare(this);
                String qqVersion = qq.version;
                if (qqVersion == null) {
                    AppUtils.showToast(this, "请安装QQ后重试");
                    return;
                }
                // compareVersion is negative when the installed version is lower. Anything below
                // 4.7.2 is refused.
                if (QqShare.compareVersion(qqVersion, "4.7.2") < 0) {
                    AppUtils.showToast(this, "QQ版本过低不支持QQ支付，请升级QQ后重试");
                    return;
                }
                QqPayRequest req = new QqPayRequest();
                req.appId = appId;
                req.serialNumber = map.get("serialNumber");
                req.callbackScheme = "qwalletbkbd";
                if (AppUtils.isChannelPackage(getPackageName())) {
                    // Channel packages append the cid to the callback scheme; for example, cid 12
                    // gives "qwalletbkbd12".
                    req.callbackScheme = String.valueOf(req.callbackScheme + Prefs.getCid());
                }
                req.tokenId = map.get("tokenId");
                req.pubAcc = "";
                req.pubAccHint = "";
                req.nonce = map.get("nonce");
                req.timeStamp = Long.parseLong(map.get("timeStamp"));
                req.bargainorId = map.get("bargainorId");
                req.sig = map.get("sig");
                req.sigType = map.get("sigType");
                if (!req.checkArgs() || !req.checkArgs()) {
                    return;
                }
                String currentVersion = qq.version;
                if (currentVersion == null) {
                    return;
                }
                // The extra key carrying the caller's package depends on the QQ version
                String packageKey;
                // Picks the extra key for the caller's package. Version 5.3.0 and above uses the
                // payapi key; for example, "5.2.1" falls to the baseapi key.
                if (QqShare.compareVersion(currentVersion, "5.3.0") >= 0) {
                    packageKey = "_mqqpay_payapi_packageName";
                } else {
                    if (QqShare.compareVersion(qq.version, "4.7.2") < 0) {
                        return;
                    }
                    packageKey = "_mqqpay_baseapi_pkgname";
                }
                try {
                    Context context = qq.context;
                    String packageName = context.getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        Bundle bundle = new Bundle();
                        req.toBundle(bundle);
                        bundle.putString(packageKey, packageName);
                        Intent intent = new Intent();
                        // Opens the QQ wallet pay URI inside the QQ package as a new task. Any
                        // exception is swallowed, so a failed launch shows nothing.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("mqqwallet://open_pay/"));
                        intent.setPackage("com.tencent.mobileqq");
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                // AlipayPaymentTask runs on its own thread so the UI thread is not blocked while
                // it works.
                AlipayPaymentTask alipay = new AlipayPaymentTask(this, conf);
                Thread thread = new Thread(alipay);
                thread.start();
                break;
            }
            case 3:
                // Scan pay: empty data means the mode is unsupported. Otherwise MPayActivity gets
                // the data, the order id and type 3 under request code 1, which onActivityResult
                // handles.
                if (TextUtils.isEmpty(conf)) {
                    AppUtils.showToast(this, "暂不支持此支付方式，请改用其他方式支付");
                } else {
                    Intent intent = new Intent(this, MPayActivity.class);
                    intent.putExtra("u", conf);
                    intent.putExtra("o", orderId);
                    intent.putExtra("t", 3);
                    startActivityForResult(intent, 1);
                }
                break;
            case 2: {
                // Without a stored WeChat app id, the payment is handed to the helper with type 0.
                if (TextUtils.isEmpty(Prefs.getWechatAppId())) {
                    launchHelper(0, conf);
                    return;
                }
                final Map<String, String> map = parseParams(conf);
                final String appId = map.get("appId");
                final String partnerId = map.get("partnerId");
                final String prepayId = map.get("prepayId");
                final String packageValue = map.get("packageValue");
                final String nonceStr = map.get("nonceStr");
                final String timeStamp = map.get("timeStamp");
                final String sign = map.get("sign");
                // Any of these six fields missing or empty ends the payment silently.
                if (appId == null || appId.length() == 0 ||
                        partnerId == null || partnerId.length() == 0 ||
                        prepayId == null || prepayId.length() == 0 ||
                        nonceStr == null || nonceStr.length() == 0 ||
                        timeStamp == null || timeStamp.length() == 0 ||
                        sign == null || sign.length() == 0) {
                    return;
                }
                // Builds the pay-request extras in the key format the WeChat entry activity reads.
                Bundle bundle = new Bundle();
                bundle.putInt("_wxapi_command_type", 5);
                bundle.putString("_wxapi_basereq_transaction", null);
                bundle.putString("_wxapi_basereq_openid", null);
                bundle.putString("_wxapi_payreq_appid", appId);
                bundle.putString("_wxapi_payreq_partnerid", partnerId);
                bundle.putString("_wxapi_payreq_prepayid", prepayId);
                bundle.putString("_wxapi_payreq_noncestr", nonceStr);
                bundle.putString("_wxapi_payreq_timestamp", timeStamp);
                bundle.putString("_wxapi_payreq_packagevalue", "Sign=WXPay");
                bundle.putString("_wxapi_payreq_sign", sign);
                bundle.putString("_wxapi_payreq_extdata", null);
                bundle.putString("_wxapi_payreq_sign_type", null);

                // The pay entry class name is looked up once and kept in a static: first from
                // ProviderSharedPreferences, then from WeChat's manifest meta-data.
                if (ShareLauncher.payEntryClassName == null) {
                    ProviderSharedPreferences providerPrefs = new ProviderSharedPreferences(this);
                    ShareLauncher.payEntryClassName = providerPrefs.getString("_wxapp_pay_entry_classname_", null);
                    if (ShareLauncher.payEntryClassName == null) {
                        try {
                            PackageManager pm = getPackageManager();
                            // A missing package or a null metaData throws inside the try and is
                            // swallowed, leaving the name null.
                            ApplicationInfo info = pm.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                            Bundle appBundle = info.metaData;
                            ShareLauncher.payEntryClassName = appBundle.getString(
                                    "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", null);
                        } catch (Exception e) {
                        }
                        // With neither source giving a name, the payment stops without feedback. A
                        // found name stays cached in the static for later calls.
                        if (ShareLauncher.payEntryClassName == null) {
                            return;
                        }
                    }
                }
                String toPackage = "com.tencent.mm";
                String entryName = ShareLauncher.payEntryClassName;

                if (TextUtils.isEmpty(toPackage)) {
                    return;
                }
                // An empty cached name, as opposed to null, falls back to the default entry
                // activity.
                if (TextUtils.isEmpty(entryName)) {
                    entryName = "com.tencent.mm.wxapi.WXEntryActivity";
                }

                Intent intent = new Intent();
                intent.setClassName(toPackage, entryName);
                intent.putExtras(bundle);
                String myPackage = getPackageName();
                // Adds the message header extras: SDK version, this app's package, null content,
                // and a checksum computed from the same three values.
                intent.putExtra("_mmessage_sdkVersion", 637928448);
                intent.putExtra("_mmessage_appPackage", myPackage);
                intent.putExtra("_mmessage_content", (String) null);
                intent.putExtra("_mmessage_checksum",
                        ShareLauncher.checksum(null, 637928448, myPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // A failed launch shows a WeChat error toast instead of crashing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(this, "微信支付异常，请稍后再试，或选择其他支付方式");
                }
                break;
            }
            case 7:
                // Same handling as mode 3, but tagged with type 7.
                if (TextUtils.isEmpty(conf)) {
                    AppUtils.showToast(this, "暂不支持此支付方式，请改用其他方式支付");
                } else {
                    Intent intent = new Intent(this, MPayActivity.class);
                    intent.putExtra("u", conf);
                    intent.putExtra("o", orderId);
                    intent.putExtra("t", 7);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);
        showTitle("购买");
        ListView lv = findViewById(android.R.id.list);
        TextView tv = findViewById(R.id.bW);
        // Draws this TextView with strike-through and anti-aliasing.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        tv = findViewById(R.id.bI);
        SpannableString span = new SpannableString("2. 购买的服务/产品可到我的订单中查询");
        // Indices 13 to 17 cover the four characters naming My Orders, so only those characters
        // are linked. The TextView's id is the one onClick maps to OrderActivity.
        span.setSpan(new LinkSpan(this), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AppUtils.setClickableText(tv, span);
        tv = findViewById(R.id.bb);
        span = new SpannableString("3. 如对购买存在疑问，请到意见反馈中反馈问题");
        // Indices 14 to 18 cover the four characters naming feedback. This TextView's id opens
        // FeedbackActivity in onClick.
        span.setSpan(new LinkSpan(this), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AppUtils.setClickableText(tv, span);
        tv = findViewById(R.id.bw);
        span = new SpannableString("4. 购买的服务等只限本人使用，详细见购买说明");
        // Indices 19 to 23 cover the four characters naming the purchase notes. This TextView's id
        // opens the notes page in onClick.
        span.setSpan(new LinkSpan(this), 19, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AppUtils.setClickableText(tv, span);

        // Shows a view under the same condition that makes a WeChat order prompt an install: no
        // stored WeChat id and no assistant package.
        if (TextUtils.isEmpty(Prefs.getWechatAppId()) && !AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
            findViewById(R.id.bN).setVisibility(View.VISIBLE);
        }

        // Ids below 1,000,000 are subjects, where even ids get the past-papers line and odd ids
        // the predicted-questions line; larger ids get the course line. For example, 42 is even,
        // 43 is odd and 1000001 is a course. A negative odd id such as -3 gives -1 and matches
        // neither branch.
        productId = getIntent().getIntExtra("i", 0);
        tv = findViewById(R.id.br);
        if (productId < 1000000) {
            if (productId % 2 == 0) {
                tv.setText("1. 购买后能练习本科目下历年真题、查看名师解析");
            } else if (productId % 2 == 1) {
                tv.setText("1. 购买后能练习本科目下的考前押题");
            }
        } else {
            tv.setText("1. 购买后能查看该课程下所有视频及讲义");
        }

        if (!TextUtils.isEmpty(Prefs.getWechatAppId())) {
            ShareLauncher.registerApp(this, Prefs.getWechatAppId(), true);
        }

        // Alipay and WeChat are always listed, and Alipay starts selected. Each other mode appears
        // only when hasFlag accepts its flag number.
        int channels = Prefs.getFlag();

        items = new ArrayList<>();
        items.add(new PayMode(1, R.drawable.H, "支付宝支付", true));
        items.add(new PayMode(2, R.drawable.a3, "微信支付", false));
        if (AppUtils.hasFlag(channels, 6)) {
            items.add(new PayMode(6, R.drawable.U, "QQ支付", false));
        }
        if (AppUtils.hasFlag(channels, 2)) {
            items.add(new PayMode(3, R.drawable.a4, "微信扫码支付", false));
        }
        if (AppUtils.hasFlag(channels, 3)) {
            items.add(new PayMode(7, R.drawable.V, "QQ扫码支付", false));
        }
        if (AppUtils.hasFlag(channels, 7)) {
            items.add(new PayMode(4, R.drawable.a5, "微信好友代付", false));
        }
        final PayModeAdapter adapter = new PayModeAdapter(this, items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new PayModeClickListener(this, adapter));
        // Size the list to show all rows without scrolling
        ListAdapter listAdapter = lv.getAdapter();
        // Measuring with 0 passes unspecified specs, so each row reports its natural height.
        // Dividers sit only between rows. For example, 4 rows of 150 px with a 2 px divider give
        // 600 + 3 × 2 = 606.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, l = listAdapter.getCount(); i < l; ++i) {
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
            lv.setLayoutParams(lp);
        }

        findViewById(R.id.y).setOnClickListener(this);

        // Product info request. ProductInfoCallback receives the response with this activity.
        final Map<String, Object> map = new HashMap<>();
        map.put("at", Prefs.getAccessToken());
        map.put("u", Prefs.getUserId());
        map.put("c", Prefs.getCid());
        map.put("p", productId);

        ApiClient.getDefaultInstance().postForm("f5bf48aa40cad789", map, new ProductInfoCallback(this));
    }

    /**
     * Entry point for other screens; the product id travels as the "i" extra that onCreate reads.
     */
    public static void start2(Context context, int productId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("i", productId);
        context.startActivity(intent);
    }

    /**
     * Targets an explicit activity in the assistant package, passing type 0 from the WeChat path
     * or 1 from the QQ path. Its answer returns under request code 2. When the component cannot be
     * started, the exception is caught and an error toast is shown.
     */
    public final void launchHelper(int type, String data) {
        try {
            String className = "com.beikaobaodian.PayActivity";
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.beikaobaodian.main", className));
            intent.putExtra("c", data);
            intent.putExtra("t", type);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            AppUtils.showToast(this, "调用[支付插件]失败，请联系客服");
            e.printStackTrace();
        }
    }

    // Splits a "key=value&key=value" string into a map
    public static Map<String, String> parseParams(String serial) {
        String[] pairs = serial.split("&");
        Map<String, String> map = new HashMap<>();

        for (String pair : pairs) {
            // The value is everything after the first '=', so "sign=a=b" maps sign to "a=b".
            // Pieces without '=' are skipped, later duplicates overwrite earlier ones, and an
            // empty input yields an empty map.
            int idx = pair.indexOf('=');
            if (idx == -1 || pair.length() == 0) {
                continue;
            }
            map.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return map;
    }

    /**
     * Message 1 carries a result string read by PayResult. Status 9000 is success and closes the
     * other activities, 8000 means the result is still being confirmed, and anything else is
     * failure. Message 2 shows its object as a check result.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = activityRef.get();
            String errorTips;
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        errorTips = "支付成功";
                        AppUtils.showToast(activity, errorTips);
                        // The weak reference may already be cleared, so the finish step is skipped
                        // when the activity is gone.
                        if (activity != null) {
                            activity.finishOtherActivities();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            errorTips = "支付结果确认中";
                        } else {
                            errorTips = "支付失败";
                        }
                        AppUtils.showToast(activity, errorTips);
                    }
                    break;
                }
                case 2:
                    errorTips = "检查结果为：" + msg.obj;
                    AppUtils.showToast(activity, errorTips);
                    break;
            }
        }
    }

    // While sharing through the assistant's WeChat app id, report the assistant's package
    @Override
    public String getPackageName() {
        // Every caller sees the assistant package while the flag is set, not just the share code.
        if (packageOverride) {
            return "com.beikaobaodian.main";
        }
        return super.getPackageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 from MPayActivity finishes the other activities only on RESULT_OK.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            }
        } else if (requestCode == 2) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The helper returns "t" (0 WeChat, 1 QQ) and "r" (0 success). For example, t=0 with
            // r=-2 or t=1 with r=-1 means cancelled, and t=1 with r=-3 shows the QQ failure plus
            // the "m" code. Any failure returns without finishing other activities; a nonzero r
            // with another type shows nothing.
            int type = data.getIntExtra("t", 0);
            int result = data.getIntExtra("r", 0);
            if (result == 0) {
                AppUtils.showToast(this, "支付成功");
            } else {
                String errorTips;
                if (type == 0) {
                    if (result == -2) {
                        AppUtils.showToast(this, "你已取消支付");
                    } else {
                        errorTips = "微信支付异常，请稍后再试，或选择其他支付方式";
                        AppUtils.showToast(this, errorTips);
                    }
                } else if (type == 1) {
                    if (result == -1) {
                        AppUtils.showToast(this, "你已取消支付");
                    } else {
                        errorTips = "QQ钱包支付失败，请稍后再试，或选择其他支付方式\r\n返回标识" + data.getStringExtra("m");
                        AppUtils.showToast(this, errorTips);
                    }
                }
                return;
            }
        } else {
            return;
        }
        finishOtherActivities();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before finishing so a second resume does not repeat the cleanup.
        if (resultPending) {
            resultPending = false;
            finishOtherActivities();
        }
    }
}
