package com.tallavex.raiders;

import android.app.Application;

/**
 * Application subclass whose onCreate initialises UtilsSys with the application context.
 */
public class fishApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		UtilsSys.getInstance().init(this);
	}
}
