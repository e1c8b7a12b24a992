/*
 * Base Activity that ties the SDK's floating view and anti-addiction checks to the activity
 * lifecycle. A receiver registered in onCreate and unregistered in onDestroy watches
 * system-dialog-close broadcasts to catch the Home key. While anti-addiction is enabled, onResume
 * asks for a check when online. When offline, leaving through Home or destroying the activity
 * sends an offline announcement. Both onStop and onDestroy stop the floating view.
 */
package com.weldatra.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.weldatra.paysdk.bean.SdkStatus;
import com.weldatra.paysdk.utils.Logger;

/**
 * 基础activity，含防沉迷功能
 */
public class MCHBaseActivity extends Activity {
	private static final String TAG = "MCHBaseActivity";
	HomeKeyReceiver receiver;

	private void registerBroadCast() {

		receiver = new HomeKeyReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is sent when the user presses Home or opens recent apps; the
		// reason extra tells them apart.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadCast();
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG, "onDestroy stopFloating");
		MCApiFactory.getMCApi().stopFloating(this);
		if (SdkStatus.antiAddictionEnabled && SdkStatus.offline) {
			MCApiFactory.getMCApi().offLineAnnounce(this);
		}
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Logger.debug(TAG, "onPause startFloating");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.debug(TAG, "onRestart startFloating");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume startFloating");
		if (SdkStatus.antiAddictionEnabled) {
			if (!SdkStatus.offline) {
				MCApiFactory.getMCApi().requestAntiAddiction();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.debug(TAG, "onStart startFloating");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug(TAG, "onStop stopFloating");
		MCApiFactory.getMCApi().stopFloating(this);
		super.onStop();
	}

	class HomeKeyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");

				// The reason extra may be absent, so it is null-checked before comparing; only
				// "homekey" triggers the offline announcement.
				if (reason != null) {
					if (reason.equals("homekey")) {
						if (SdkStatus.antiAddictionEnabled && SdkStatus.offline) {
							MCApiFactory.getMCApi().offLineAnnounce(MCHBaseActivity.this);
						}
					} else if (reason.equals("recentapps")) {

					}
				}
			}
		}

	}
}
