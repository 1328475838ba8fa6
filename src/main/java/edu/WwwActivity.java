package edu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import unnamed.AppUtils;

public class WwwActivity extends BaseActivity {
    public WebView webView;
    public LinearLayout loadingView;
    public TextView titleView;
    public static final int initialProgress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x);
        bindBackButton();

        loadingView = findViewById(R.id.ar);
        webView = findViewById(R.id.ct);
        titleView = findViewById(R.id.b7);

        Intent intent = getIntent();
        // A non-empty "t" extra sets the header at once; start never supplies one.
        String url = intent.getStringExtra("u");
        String title = intent.getStringExtra("t");
        if (!TextUtils.isEmpty(title)) {
            final TextView titleView = findViewById(R.id.b7);
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        // Transparent, so the layout background shows through behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(url);
        // The loading view goes up right after loadUrl, which returns before the page has loaded;
        // onProgressChanged takes it down.
        AppUtils.setLoading(loadingView, webView, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only completion hides the loading view; intermediate progress values are
                // ignored.
                if (progress == 100) {
                    AppUtils.setLoading(loadingView, webView, false);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title == null) return;

                String strippedTitle = title.replace("http://", "");
                strippedTitle = strippedTitle.replace("https://", "");
                if (!strippedTitle.equals(webView.getUrl().replace("http://", "").replace("https://", ""))) {
                    titleView.setText(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this URL itself. ACTION_VIEW hands
                // it to whichever installed app claims it, and a toast appears when none does.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(WwwActivity.this, "当前系统没有安装微信，请安装微信后重试");
                    }
                    return true;
                }
                // All other URLs fall through to the default, which lets this WebView load them.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Sets no "t" extra, so the header title then comes only from onReceivedTitle.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WwwActivity.class);
        intent.putExtra("u", url);
        context.startActivity(intent);
    }
}
