package com.tallavex.raiders;

import android.app.Application;

/**
 * Application subclass whose onCreate does no setup; UtilsSys is not initialised here.
 */
public class fishApplication extends Application{
	@Override
	public void onCreate() {
	}
}
