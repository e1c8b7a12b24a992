/*
 * Builds the SDK login dialog in code and runs one login per button press. The account and
 * password are posted to the server on a worker thread, and the answer is parsed on the given
 * Handler's thread. The resulting GPUserResult is then sent to that Handler as message 0, whether
 * the login worked or not. On success the account is saved to HistoryDatabase, the user and flags
 * go to SdkManager and SdkStatus, and the dialog closes; on failure it stays open with a tip.
 * start must run before dismiss, and the context must be an Activity.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.net.NetUtils;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.SdkManager;
import com.weldatra.paysdk.bean.SdkStatus;
import com.weldatra.paysdk.bean.dropdown.NumberDropDown;
import com.weldatra.paysdk.db.HistoryDatabase;
import com.weldatra.paysdk.utils.Constants;
import com.weldatra.paysdk.utils.ParamUtils;
import com.weldatra.paysdk.utils.StreamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录框：账号和密码，账号旁的按钮列出记住的账号；结果通过Handler交给登录回调
 */
public class LoginFlow {
	private Context context;
	private Handler handler;
	private Dialog dialog;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView tipView;

	public LoginFlow(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		accountInput = new EditText(context);
		accountInput.setHint("账号");
		passwordInput = new EditText(context);
		passwordInput.setHint("密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button historyButton = new Button(context);
		historyButton.setText("▼");
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields go to the dropdown, so a chosen record fills the account and its
				// saved password; the cast needs an Activity context.
				NumberDropDown dropDown = new NumberDropDown();
				dropDown.activity = (Activity) context;
				dropDown.numberInput = accountInput;
				dropDown.remarkInput = passwordInput;
				dropDown.showDropDown();
			}
		});
		tipView = new TextView(context);
		Button loginButton = new Button(context);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is trimmed: " hero01 " is sent as hero01, while spaces in the
				// password are kept.
				login(accountInput.getText().toString().trim(), passwordInput.getText().toString());
			}
		});

		LinearLayout accountRow = new LinearLayout(context);
		// Width 0 with weight 1 lets the account field take whatever space the button leaves.
		accountRow.addView(accountInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		accountRow.addView(historyButton);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(accountRow);
		layout.addView(passwordInput);
		layout.addView(tipView);
		layout.addView(loginButton);

		dialog = new Dialog(context);
		dialog.setTitle("登录");
		dialog.setContentView(layout);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void login(final String account, final String password) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("appid", MCApiFactory.getAppMetaData(context, "YYJIA_PLUGIN_APPID"));
		new Thread() {
			@Override
			public void run() {
				final String info = new String(StreamUtils.readAll(NetUtils.getInstance().post(
						Constants.sdkServer() + "/sdk.php?s=/user/login.html", ParamUtils.encode(params))));
				// onAnswer touches views, so it runs on the Handler's thread; the Handler from
				// startlogin is on the main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.obtainMessage(0, onAnswer(account, password, info)).sendToTarget();
					}
				});
			}
		}.start();
	}

	private GPUserResult onAnswer(String account, String password, String info) {
		try {
			JSONObject js = new JSONObject(info);
			// A missing status reads as 0 and counts as failure; the server's msg is shown and the
			// dialog stays open.
			if (js.optInt("status") != 1) {
				tipView.setText(js.optString("msg"));
				return new GPUserResult(-1, null, null, account);
			}
			// getString throws if uid or token is absent, and that case lands in the
			// network-failure branch below.
			GPUserResult result = new GPUserResult(1, js.getString("uid"), js.getString("token"), account);
			HistoryDatabase database = new HistoryDatabase(context);
			database.open();
			// Saving an account that is already stored moves it to the newest place.
			database.save(account, password);
			database.close();
			SdkManager.getInstance().setUser(result);
			SdkStatus.antiAddictionEnabled = js.optInt("anti_addiction") == 1;
			SdkStatus.offline = false;
			dialog.dismiss();
			return result;
		} catch (JSONException e) {
			tipView.setText("网络连接失败，请稍后再试");
			return new GPUserResult(-1, null, null, account);
		}
	}
}
