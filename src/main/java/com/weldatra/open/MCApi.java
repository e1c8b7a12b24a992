/*
 * Front of the SDK. startlogin gives Transparency a main-thread Handler that passes each
 * GPUserResult to the observer. pay2 forwards an order, with the logged-in account number and the
 * manifest's app id, to the registered pay call. requestAntiAddiction asks the server on a
 * background thread whether play must stop. The user that a login stores in SdkManager links these
 * steps, and key must come from setParams before paying.
 */
package com.weldatra.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.weldatra.net.NetUtils;
import com.weldatra.pay.PayHelper;
import com.weldatra.pay.ZYSDKPayIF;
import com.weldatra.paysdk.bean.MCPayModel;
import com.weldatra.paysdk.bean.SdkManager;
import com.weldatra.paysdk.bean.SdkStatus;
import com.weldatra.paysdk.utils.Constants;
import com.weldatra.paysdk.utils.ParamUtils;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.StreamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：登录、支付、防沉迷
 */
public class MCApi {
	private Activity activity;
	private String key;

	public void setParams(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void init(Activity activity, boolean isLandscape) {
		this.activity = activity;
		PayHelper.register();
	}

	public void startlogin(Activity activity, final IGPUserObsv observer) {
		// On the main looper, so onFinish runs on the UI thread whichever thread sends the
		// message; msg.obj must be a GPUserResult.
		Transparency.getTrans().startlogin(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				observer.onFinish((GPUserResult) msg.obj);
			}
		});
	}

	public void pay2(Activity activity, String extend, String price, String name, ZYSDKPayIF callback) {
		GPUserResult user = SdkManager.getInstance().getUser();
		// With no login the account number is passed as null.
		MCPayModel.getOnPayCall().startPay(activity, extend, user == null ? null : user.getAccountNo(), price, name,
				MCApiFactory.getAppMetaData(activity, "YYJIA_PLUGIN_APPID"), key, callback);
	}

	/**
	 * 向服务器查询当前账号的防沉迷状态，连不上服务器则记为离线
	 */
	public void requestAntiAddiction() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("account", SdkManager.getInstance().getUser().getAccount());
		params.put("token", SdkManager.getInstance().getUser().getToken());
		new Thread() {
			@Override
			public void run() {
				// When the request fails, post returns null and readAll gives no bytes, so info is
				// the empty string; parsing it throws, and that sets offline.
				String info = new String(StreamUtils.readAll(NetUtils.getInstance().post(
						Constants.sdkServer() + "/sdk.php?s=/user/anti_addiction.html", ParamUtils.encode(params))));
				try {
					final JSONObject js = new JSONObject(info);
					// A missing stop key reads as 0, so only an explicit 1 shows the server's msg,
					// in a dialog built on the UI thread.
					if (js.optInt("stop") == 1) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(activity).setMessage(js.optString("msg"))
										.setPositiveButton(android.R.string.ok, null).show();
							}
						});
					}
				} catch (JSONException e) {
					SdkStatus.offline = true;
				}
			}
		}.start();
	}

	public void offLineAnnounce(Activity activity) {
		Toast.makeText(activity, ResourceUtils.getIdentifier(activity, "string", "offline_announce"), Toast.LENGTH_LONG).show();
	}

	public void stopFloating(Activity activity) {
		// 本程序不显示悬浮窗，没有要关闭的
	}
}
