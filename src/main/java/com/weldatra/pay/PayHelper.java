/*
 * Implements the payment entry point. register installs an instance into MCPayModel, and startPay
 * checks the network, requests an order on a background thread, then opens PayActivity with the
 * URL the server returns. The caller's ZYSDKPayIF is handed to PayActivity and AlipayActivity
 * before any check, so those screens can report the result. A single static ProgressDialog is
 * shown while the order request runs and dismissed when it returns.
 */
package com.weldatra.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldatra.ZYSDKIF;
import com.weldatra.net.NetUtils;
import com.weldatra.pay.activity.AlipayActivity;
import com.weldatra.pay.activity.PayActivity;
import com.weldatra.pay.order.PayRequester;
import com.weldatra.paysdk.bean.MCPayModel;

import org.json.JSONObject;

public class PayHelper implements ZYSDKIF {

    private PayHelper() { }

    public static final void register() {
        MCPayModel.setOnPayCall(new PayHelper());
    }

    /**
     * Shared by all tasks; null means no dialog is showing, and the next showLoading builds a new
     * one with that call's context.
     */
    private static ProgressDialog progressDialog = null;

    private static class PayOrderTask extends AsyncTask<Void, Void, JSONObject> {

        private String userId;
        private String price;
        private String propsInfo;
        private String gameId;
        private String appId;
        private Context context;
        private String extend;

        public PayOrderTask(Context context, String extend, String userId, String price, String propsInfo, String gameId, String appId) {
            this.context = context;
            this.userId = userId;
            this.price = price;
            this.propsInfo = propsInfo;
            this.appId = appId;
            this.gameId = gameId;
            this.extend = extend;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return requestOrder();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            handleResult(jsonObject);
        }

        protected JSONObject requestOrder() {
            return PayRequester.getInstance(context).requestPayOrder(userId, extend, price, propsInfo, gameId, appId);
        }

        protected void handleResult(JSONObject jsonObject) {
            dismissLoading();
            // A null result, as when the reply is not valid JSON, or an empty object shows a busy
            // message and stops; the loading dialog has already been dismissed.
            if(jsonObject == null || jsonObject.toString().equals("{}")){
                Toast.makeText(context,"系统繁忙，请稍后再试",Toast.LENGTH_SHORT).show();
                return;
            }
            // Only status "1" opens the payment page, with field "b" used as its URL; any other
            // status, or a missing one that defaults to "0", ends silently.
            String status = jsonObject.optString("a","0");
            String msg = jsonObject.optString("b"," ");
            if (status.equals("1")) {
                openPayPage(context, extend, msg, userId, price, propsInfo, gameId, appId);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(false, "正在加载..", context);
        }

    }

    private static void checkNetworkAndPay(Context context, String extend, String userId, String price, String propsInfo, String gameId, String appId, ZYSDKPayIF callback) {
        // The callback is set even when the network check below fails, so it replaces any earlier
        // one.
        PayActivity.setPayCallback(callback);
        AlipayActivity.setPayCallback(callback);
        //判断网络是否可用
        if(!NetUtils.isNetworkAvailable(context)){
            Toast.makeText(context, "网路连接失败,请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        new PayOrderTask(context, extend, userId, price, propsInfo, gameId, appId).execute();
    }

    private static void openPayPage(Context context, String extend, String url, String userId, String price, String propsInfo, String gameId, String appId) {
    // 讲需要传值，和需要接收回调的类，开启activity
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("userId", userId);
        intent.putExtra("extend", extend);
        // The price string is parsed to a float, so "6" becomes 6.0f; non-numeric text throws
        // NumberFormatException here on the main thread.
        intent.putExtra("price", Float.parseFloat(price));
        intent.putExtra("propsInfo", propsInfo);
        intent.putExtra("gameId", gameId);

        intent.putExtra("appId", appId);
        context.startActivity(intent);
    }


    private static void showLoading(boolean cancelable, String msg, Context context) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // Cancelable is applied only when the dialog is created; a reused dialog keeps its
            // first setting.
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
        progressDialog.setMessage(msg);
    }

    private static void dismissLoading(){
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void startPay(Context context, String extend, String userId, String price, String propsInfo, String gameId, String appId, ZYSDKPayIF callback) {
        checkNetworkAndPay(context, extend, userId, price, propsInfo, gameId, appId, callback);
    }

}
