/*
 * Buys shop items the way Lua does and follows each order through the test server and the pay
 * pages. Paid orders answer Lua with success, and unpaid ones show a failure toast without
 * answering. A missing user, an empty price, an unreachable server, no network or no phone-state
 * permission each end as the tests expect. The last test opens AlipayActivity with inline HTML and
 * checks its callback and link routing.
 */
package com.tallavex.raiders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.weldatra.open.GPUserResult;
import com.weldatra.pay.activity.AlipayActivity;
import com.weldatra.pay.activity.PayActivity;
import com.weldatra.paysdk.bean.SdkManager;
import com.weldatra.paysdk.utils.StreamUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PayTest extends AppTestBase {
    private void logIn() {
        // Stores a logged-in user directly, skipping the login dialog; its account number 10001 is
        // what pay2 sends.
        SdkManager.getInstance().setUser(new GPUserResult(1, "10001", "t", "hero01"));
    }

    /** The Lua side buys a shop item; returns the pay page that opens, or null. */
    private Intent pay(int shopIndex, String price, int callBackId) {
        AppActivity.pay(shopIndex, price, "u1", callBackId);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is taken as the loading dialog shown while the order is placed; once
        // it closes, the next started activity is the pay page, or null if none opened.
        waitFor(() -> !loading.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays the pay page: reads the status its script reports and calls AppContext.call with it. */
    private PayActivity playPage(Intent page) throws Exception {
        // The page address comes from the url extra; its HTML must hold a status call, which is
        // replayed on a PayActivity built from the same intent.
        String html = new String(StreamUtils.readAll(new URL(page.getStringExtra("url")).openStream()), "UTF-8");
        // Matches one digit with an optional minus, so AppContext.call('-1') yields -1 and
        // AppContext.call('1') yields 1.
        Matcher status = Pattern.compile("AppContext.call\\('(-?\\d)'\\)").matcher(html);
        assertTrue(html, status.find());
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, page).setup().get();
        payActivity.call(status.group(1));
        payActivity.finishActivity();
        assertTrue(payActivity.isFinishing());
        return payActivity;
    }

    @Test
    public void buyingTwoItemsReachesLua() throws Exception {
        logIn();
        Intent page = pay(7, "6", 21);
        // The first order the server recorded is checked field by field.
        Map<String, String> order = server.orders.get(0);
        assertEquals("钻石", order.get("h"));
        assertEquals("6", order.get("i"));
        assertEquals("u1,34694", order.get("extend"));
        assertEquals("1001", order.get("d"));
        assertEquals("10001", order.get("c"));
        // With order 1 marked paid, the replayed page is expected to report success.
        server.markPaid("1");
        playPage(page);
        assertTrue(ShadowToast.showedToast("支付成功"));

        Intent second = pay(13, "30", 22);
        assertEquals("贵族礼包", server.orders.get(1).get("h"));
        server.markPaid("2");
        playPage(second);
        // Each purchase answers its own callback id once and then releases it, in purchase order.
        assertEquals(Arrays.asList("call 21 success", "release 21", "call 22 success", "release 22"),
                Cocos2dxLuaJavaBridge.CALLS);
    }

    @Test
    public void unpaidOrderFailsWithoutReachingLua() throws Exception {
        logIn();
        // Without markPaid the order stays unpaid, so the expected outcome is a failure toast and
        // no Lua answer.
        playPage(pay(0, "1", 21));
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void orderWithoutUserOrPriceOpensNothing() {
        // No user, and then an empty price, each stop before any order is placed or any toast is
        // shown.
        assertNull(pay(0, "1", 21));
        logIn();
        assertNull(pay(0, "", 21));
        assertTrue(server.orders.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerSaysBusy() throws Exception {
        logIn();
        server.close();
        assertNull(pay(0, "1", 21));
        assertTrue(ShadowToast.showedToast("系统繁忙，请稍后再试"));
    }

    @Test
    public void noNetworkWarnsAndStops() {
        logIn();
        // With no active network, pay stops before any loading dialog is shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppActivity.pay(0, "1", "u1", 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("网路连接失败,请稍后再试！"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void payWithoutPhoneStatePermission() throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // UtilsSys is initialised again after the permission is removed, so the pay path runs
        // without phone state.
        UtilsSys.getInstance().init(activity.getApplicationContext());
        logIn();
        server.markPaid("1");
        playPage(pay(7, "6", 21));
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void htmlPayPageShowsHtmlCallsBackAndRoutesLinks() {
        logIn();
        pay(7, "6", 21);
        String html = "<html><body>pay</body></html>";
        // Here the url extra holds HTML rather than an address, and the page loads it as data.
        AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class,
                new Intent(activity, AlipayActivity.class).putExtra("url", html)).setup().get();
        WebView webView = views(alipay.getWindow().getDecorView(), WebView.class).get(0);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(html, shadowWebView.getLastLoadData().data);

        // Status 1 answers callback 21 from the preceding pay call with success.
        alipay.call("1");
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("call 21 success"));

        // A non-http link starts an outside activity with the browsable category, while a link to
        // the server stays in the web view.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1");
        Intent app = shadowOf(alipay).getNextStartedActivity();
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "/pay/page?order=1");
        assertEquals(server.url() + "/pay/page?order=1", shadowWebView.getLastLoadedUrl());
    }
}
