/*
 * Static entry point whose init stores an application-level context in ContextUtil and starts
 * system location tracking. A location failure does not stop init, because the context is already
 * stored by then.
 */
package com.elrevia.mobads.plugin.sdkimpl.h5;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.SystemLocationUtil;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public final class H5AdSdk {
	public static void init(Context context) {
		// An Activity is swapped for its application context, so the stored context does not hold
		// on to the activity.
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		ContextUtil.setContext(context);

		// Location start-up errors are reported and swallowed, so init returns normally.
		try {
			SystemLocationUtil.init(context);
			SystemLocationUtil.start();
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}

	public static void setLogEnable(boolean debug) {
	}

	public static void loadSplashAd(String adPositionId, ViewGroup adContainer, Activity activity, UniversalCallback callback) {
	}

	public static void loadInterstitialAd(String adPositionId, Activity activity, UniversalCallback callback) {
	}

	public static void loadBannerAd(String adPositionId, ViewGroup adContainer, Activity activity, UniversalCallback callback) {
	}
}
