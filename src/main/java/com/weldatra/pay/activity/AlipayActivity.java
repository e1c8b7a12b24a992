/*
 * Shows a full-screen WebView that renders HTML markup passed in the intent extra "url", and sends
 * the page's result to a statically registered ZYSDKPayIF. onCreate builds the layout, which opens
 * a loading dialog and sets up the WebView clients, and then loads the markup. The dialog is
 * dismissed once the page reports 100% progress. URLs containing "platformapi/start" are launched
 * as intents. Page script calls AppContext.call to report a result and AppContext.finishActivity
 * to close the screen, so setPayCallback must run before call is reached.
 */
package com.weldatra.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.weldatra.web.WebViewSetup;
import com.weldatra.pay.ZYSDKPayIF;

public class AlipayActivity extends Activity {
    /**
     * Static, so it can be set before the activity exists; every instance shares it.
     */
    private static ZYSDKPayIF payCallback;
    private Context context;
    private WebView webView; // 加载支付宝页面
    private ProgressDialog progressDialog = null; // 进度条
    private int layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT; // 页面宽度
    private int layoutHeight = LinearLayout.LayoutParams.MATCH_PARENT; // 页面高度

    @SuppressWarnings("ResourceType")
    @SuppressLint("JavascriptInterface")
    private LinearLayout createLayout() {
        // 创建内容视图
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
                layoutHeight));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // 显示进度条
        showProgress(false, "正在加载..");

        // 创建WebView
        webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
                layoutHeight));
        WebViewSetup.configure(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPayUrl(url)) {
                    try {
                        Uri.parse(url);
                        // Parses the URL as an intent: URI so its scheme, data and extras become
                        // an Intent. Clearing the component lets the system choose the handler
                        // instead of any target named in the URI, and BROWSABLE limits the choice
                        // to activities that accept browser links. A parse failure or a missing
                        // handler is only logged.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("ZYSDK", e.toString());
                    }
                } else {
                    // 在内置浏览器查看
                    view.loadUrl(url);
                }

                // Every branch returns true, so the WebView never navigates on its own and
                // non-payment URLs load only through the explicit loadUrl.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (newProgress == 100) {
                    hideProgress();
                }
            }
        });
        // Only the @JavascriptInterface methods call and finishActivity are reachable from page
        // script, as window.AppContext.
        webView.addJavascriptInterface(this, "AppContext");

        layout.addView(webView);

        return layout;
    }

    public static void setPayCallback(ZYSDKPayIF pc) {
        payCallback = pc;
    }

    private void showProgress(boolean cancelable, String message) {
        // 创建进度条框
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(cancelable);
        }

        progressDialog.show();

        // 设置进度条框属性
        progressDialog.setMessage(message);
    }

    private boolean isPayUrl(String url) {
        return url.contains("platformapi/start");
    }

    /**
     * The field is nulled after dismissing, so the next showProgress builds a new dialog instead
     * of reshowing the dismissed one.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 提供js调用
     *
     * @param result
     */
    @JavascriptInterface
    public void call(String result) {
        payCallback.onPayResult(result);
    }

    /**
     * 关闭当前页
     */
    @JavascriptInterface
    public void finishActivity() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(createLayout());

        // The extra is rendered as markup, not navigated to. A null encoding means the data is not
        // treated as base64.
        webView.loadData(getIntent().getStringExtra("url"), "text/html; charset=UTF-8", null);
    }
}
