/*
 * Deprecated static helpers that show an H5 creative as a centred interstitial dialog, as a banner
 * inside a container, or as a full-screen splash. They turn view events into the stub callback
 * interfaces. The banner and splash helpers build their view, wire close or skip and click
 * listeners, and destroy and remove any previous view in the container before loading the URL.
 * Each method wraps its whole body in a Throwable catch that reports the error, so no exception
 * reaches the caller.
 */
package com.elrevia.mobads.plugin.sdkimpl.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.pi.util.DialogUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

@Deprecated
public final class LegacyH5Ads {
	public static void showInterstitial(String h5, Activity activity, InterstitialAdCallback callback) {
		try {
			// A finishing activity cannot show a dialog, so the method returns without showing
			// anything or firing a callback.
			if (activity.isFinishing()) {
				return;
			}

			final Dialog dialog = new Dialog(activity);
			final BannerH5 bannerH5 = new BannerH5(activity);
			bannerH5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			bannerH5.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog(dialog);
				}
			});
			bannerH5.setWebViewListener(new H5WebView.WebViewListener() {
				@Override
				public void onUrlOpened() {
				}
			});
			// Back presses and outside touches are ignored, so the close icon is the user's way
			// out.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// However the dialog is dismissed, the web view is destroyed and the dismissal
			// callback fires.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					bannerH5.destroyWebView();
					InterstitialCallbacks.notifyDismissed(callback);
				}
			});

			// The dialog is 80% of the screen width, so a 1080px-wide screen gives 864px; the
			// height wraps the content.
			int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8F);
			Window window = null;
			if ((window = dialog.getWindow()) != null) {
				// requestFeature must run before setContentView. The content and layout are
				// applied only when the dialog has a window.
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.setBackgroundDrawable(new ColorDrawable(0x00000000));
				dialog.setContentView(bannerH5);
				window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			DialogUtil.showDialog(dialog);
			// Loaded after the dialog is shown, with no flag content and with the close icon
			// visible.
			bannerH5.loadAd(h5, null, null, true);
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}

	public static void showBanner(String h5, final ViewGroup bannerContainer, Activity activity, final BannerAdCallback callback) {
		try {
			final BannerH5 bannerH5 = new BannerH5(activity.getApplicationContext());
			bannerH5.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close removes every child of the container, not just this banner, and then
					// destroys the web view and notifies close.
					bannerContainer.removeAllViews();
					bannerH5.destroyWebView();
					BannerCallbacks.notifyClose(callback);
				}
			});
			bannerH5.setWebViewListener(new H5WebView.WebViewListener() {
				@Override
				public void onUrlOpened() {
					// Each intercepted link navigation is reported as a banner click.
					BannerCallbacks.notifyClick(callback);
				}
			});

			// Only the first child is checked for an old BannerH5 to destroy. All children are
			// then removed, so after this step the container holds just the new banner.
			if (bannerContainer.getChildCount() > 0) {
				View child = bannerContainer.getChildAt(0);
				if (child instanceof BannerH5) {
					((BannerH5) child).destroyWebView();
				}
				bannerContainer.removeAllViews();
			}
			bannerContainer.addView(bannerH5, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			bannerH5.loadAd(h5, "", "", false);

			// Exposure is reported as soon as loadUrl has been called, not when the page finishes.
			BannerCallbacks.notifyExposure(callback);
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}

	public static void showSplash(String h5, final ViewGroup splashFrame, Activity activity, final SplashAdCallback callback) {
		try {
			final SplashH5 splashView = new SplashH5(activity.getApplicationContext());
			// Skip and countdown end share one teardown: clear the frame, destroy the web view,
			// notify dismissal.
			splashView.setListener(new SplashH5.SplashListener() {
				@Override
				public void onSkipClick() {
					splashFrame.removeAllViews();
					splashView.destroyWebView();
					SplashCallbacks.notifyDismissed(callback);
				}

				@Override
				public void onCountdownEnd() {
					splashFrame.removeAllViews();
					splashView.destroyWebView();
					SplashCallbacks.notifyDismissed(callback);
				}

				@Override
				public void onAdClick() {
				}
			});

			// Same replacement rule as the banner: the first child is destroyed if it is a
			// SplashH5, then the frame is cleared.
			if (splashFrame.getChildCount() > 0) {
				View child = splashFrame.getChildAt(0);
				if (child instanceof SplashH5) {
					((SplashH5) child).destroyWebView();
				}
				splashFrame.removeAllViews();
			}
			splashFrame.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			splashView.loadAd(h5, "", "");
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}
}
