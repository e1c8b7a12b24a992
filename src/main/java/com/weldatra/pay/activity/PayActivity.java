/*
 * Shows a title-less full-screen WebView that POSTs to the URL in the intent extra "url", and
 * passes the page's status string to a statically registered ZYSDKPayIF. onCreate removes the
 * title bar and builds the layout, which opens a loading dialog that is dismissed at 100%
 * progress. It then tries to read the subscriber and device IDs and starts the load. Navigations
 * containing "platformapi/start" or "weixin:" are launched as intents in other apps, and the
 * WebView loads everything else itself. Page script reports a status through AppContext.call and
 * closes the screen through AppContext.finishActivity.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.weldatra.web.WebViewSetup;
import com.weldatra.pay.ZYSDKPayIF;

public class PayActivity extends Activity {
    /**
     * Static, so it can be set before the activity starts; every instance shares it.
     */
    private static ZYSDKPayIF payCallback;
    private String deviceId;
    private String subscriberId;
    private Context context;
    private WebView webView; // 加载支付页面
    private ProgressDialog progressDialog = null; // 进度条
    private int layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT; // 页面宽度
    private int layoutHeight = LinearLayout.LayoutParams.MATCH_PARENT; // 页面高度
    private boolean loading;
    private boolean paymentDone;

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
                // Stays true only for payment URLs, which are handled here; false returns ordinary
                // URLs to the WebView so it loads them normally.
                boolean ret = true;
                loading = false;

                if (isPayUrl(url)) {
                    try {
                        Uri.parse(url);
                        // Turns an intent: URI into an Intent. Clearing the component leaves
                        // handler choice to the system, and BROWSABLE limits it to link-accepting
                        // activities. A parse failure or a missing handler is only logged.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("ZYSDK", e.toString());
                    }
                } else {
                    ret = false;
                }

                return ret;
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
        // Page script sees only the annotated call and finishActivity methods, as
        // window.AppContext.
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
        // This is a plain substring test, so a match anywhere in the URL counts, even inside a
        // query string.
        return url.contains("platformapi/start") || url.contains("weixin:");
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes the next showProgress build a new dialog.
            progressDialog = null;
        }
    }

    private void readDeviceIds() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // If either read throws SecurityException, reading stops there and any field not yet
        // assigned stays null.
        try {
            subscriberId = tm.getSubscriberId();
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // 无读取手机状态权限：不读取设备号
        }
    }

    /**
     * 提供js调用
     *
     * @param status
     */
    @JavascriptInterface
    public void call(String status) {
        // setPayCallback must have been called first; the status string is passed on as received.
        payCallback.onPayResult(status);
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
        // This must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(createLayout());


        String url = getIntent().getStringExtra("url");
        readDeviceIds();
        paymentDone = false;
        loading = true;
        // Starts the page with a POST request that has no body.
        webView.postUrl(url, null);
    }
}
