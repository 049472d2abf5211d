package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.zalralor.helpers.ConfigurationManager;

/**
 * Base of the app's services: the context, a handler on the main thread and the configuration.
 */
public abstract class AbstractService extends Service {

	protected Context context;
	protected final Handler handler = new Handler();
	protected ConfigurationManager confMan;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
