/*
 * Adapts the Oneway ad SDK to the plugin's callback types for splash, feed, rewarded video and
 * interstitial ads. Each public entry point first calls initOneway, which configures the SDK only
 * on the first call because of the shared static flag. It then builds the SDK ad object and
 * forwards that object's listener events to the matching notify helper. Rewarded and interstitial
 * ads are shown the moment the SDK reports them ready, so one call both loads and shows them. A
 * Throwable thrown during setup is reported and turned into a failure callback instead of
 * propagating.
 */
package com.elrevia.mobads.plugin.sdkimpl.oneway;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

import java.util.ArrayList;
import java.util.List;

import mobi.oneway.export.Ad.OWFeedAd;
import mobi.oneway.export.Ad.OWInterstitialImageAd;
import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.Ad.OWSplashAd;
import mobi.oneway.export.Ad.OnewaySdk;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

public class OnewayAds {

	/**
	 * Shared by all four entry points and set on the first initOneway call, so later calls skip
	 * configuration.
	 */
	private static boolean sdkInitialized = false;

	/**
	 * Loads and shows in one step: the SDK's show, click, finish and error events become exposure,
	 * click, dismissed and failed on the callback.
	 */
	public static void showSplashAd(Activity ctx, View skipView, ViewGroup adContainer, String placementId, String appKey, final SplashAdCallback callback) {
		try {
			initOneway(ctx, appKey);
			OWSplashAd splashAd = new OWSplashAd(placementId);
			splashAd.show(ctx, adContainer, new OWSplashAdListener() {
				@Override
				public void onAdClick() {
					SplashCallbacks.notifyClick(callback);
				}

				@Override
				public void onAdShow() {
					SplashCallbacks.notifyExposure(callback);
				}

				@Override
				public void onAdFinish() {
					SplashCallbacks.notifyDismissed(callback);
				}

				@Override
				public void onAdError(OnewaySdkError onewaySdkError, String s) {
					// The SDK error enum is dropped; only its message is forwarded, with an empty
					// second argument.
					SplashCallbacks.notifyFailed(callback, s, "");
				}
			});

		} catch (Throwable th) {
			ExceptionReporter.report(th);
			SplashCallbacks.notifyFailed(callback, th.getMessage(), "");
		}
	}

	private static void initOneway(Context ctx, String appKey) {
		try {
			if (sdkInitialized)
				return;
			// The flag is set before configure runs, so if configure throws, the error is reported
			// and later calls still skip configuration.
			sdkInitialized = true;
			OnewaySdk.configure(ctx, appKey);
			// SDK debug mode follows the plugin's own log switch.
			OnewaySdk.setDebugMode(SCAdSdkImpl.LoggerHolder.getLogger().isOpenLog());
		} catch (Throwable th) {
			ExceptionReporter.report(th);
		}
	}

	/**
	 * Results arrive in onAdLoad, and each IFeedAd becomes an OnewayFeedAdItem that keeps the
	 * config, source, app key and placement used for later click and exposure reports.
	 */
	public static void loadFeedAd(final String appKey, final String placementId, final Activity activity, int adCount,
								  final NativeAdCallback callback, final AdConfig adConfig, final String source) {
		try {
			initOneway(activity, appKey);
			OWFeedAd feedAd = new OWFeedAd(activity, placementId);
			OWFeedAdListener feedAdListener = new OWFeedAdListener() {
				@Override
				public void onError(OnewaySdkError onewaySdkError, String s) {
					NativeAdCallbacks.notifyLoadFail(callback, "", s, adConfig, source, placementId);
				}

				@Override
				public void onAdLoad(List<IFeedAd> feedAds) {
					// A null or empty result leaves adItems null, so success is still reported,
					// but with null rather than an empty list; for example, zero ads loaded gives
					// notifyLoadSuccess(callback, null).
					List<FlowInfoItem> adItems = null;

					if (!Col.isEmpty(feedAds)) {
						adItems = new ArrayList<>();
						for (IFeedAd ad : feedAds) {
							adItems.add(new OnewayFeedAdItem(adConfig, source, appKey, placementId, ad));
						}
					}

					NativeAdCallbacks.notifyLoadSuccess(callback, adItems);
				}
			};

			feedAd.load(feedAdListener);
		} catch (Throwable th) {
			ExceptionReporter.report(th);
			NativeAdCallbacks.notifyLoadFail(callback, "", th.getMessage(), adConfig, source, placementId);
		}
	}


	public static void loadRewardVideoAd(final String placementId, String appKey, final Activity activity, final IRewardVideoAdListener listener) {
		try {
			initOneway(activity, appKey);
			// The one-element array lets the listener, which is built before the ad object exists,
			// reach the ad later; the slot is filled before loadAd, so it is set by the time
			// onAdReady fires.
			final OWRewardedAd rewardedAd[] = new OWRewardedAd[1];
			OWRewardedAdListener rewardedAdListener = new OWRewardedAdListener() {
				@Override
				public void onAdReady() {
					try {
						// The ad is shown as soon as it is ready. A show failure also reaches the
						// error callback.
						rewardedAd[0].show(activity);
					} catch (Throwable e) {
						ExceptionReporter.report(e);
						AdEventCallback.notifyFailed(listener, e.getMessage(), "");
					}
				}

				@Override
				public void onAdShow(String s) {
					AdEventCallback.notifyShow(listener);
				}

				@Override
				public void onAdClick(String s) {
					AdEventCallback.notifyClick(listener);
				}

				@Override
				public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
					// Closing and finishing are separate SDK events: close reports close, and
					// finish reports video completion.
					AdEventCallback.notifyClose(listener);
				}

				@Override
				public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {
					AdEventCallback.notifyVideoComplete(listener);
				}

				@Override
				public void onSdkError(OnewaySdkError onewaySdkError, String s) {
					AdEventCallback.notifyFailed(listener, s, "");
				}
			};
			rewardedAd[0] = new OWRewardedAd(activity, placementId, rewardedAdListener);
			rewardedAd[0].loadAd();
		} catch (Throwable e) {
			ExceptionReporter.report(e);
			AdEventCallback.notifyFailed(listener, e.getMessage(), "");
		}
	}

	public static void loadInterstitialAd(String appKey, String placementId, final Activity activity, final InterstitialAdCallback callback) {
		try {
			initOneway(activity, appKey);
			// Same holder technique as the rewarded path: the listener is created first and reads
			// the ad from the array slot once it is filled.
			final OWInterstitialImageAd[] interstitialAd = new OWInterstitialImageAd[1];
			OWInterstitialImageAdListener adListener = new OWInterstitialImageAdListener() {

				@Override
				public void onAdReady() {
					try {
						// Shown immediately when ready. As on the rewarded path, a show failure
						// also reaches the error callback.
						interstitialAd[0].show(activity);
					} catch (Throwable e) {
						ExceptionReporter.report(e);
						InterstitialCallbacks.notifyFailed(callback, e.getMessage(), "");
					}
				}

				@Override
				public void onAdShow(String s) {
					InterstitialCallbacks.notifyExposure(callback);
				}

				@Override
				public void onAdClick(String s) {
					InterstitialCallbacks.notifyClick(callback);
				}

				@Override
				public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
					InterstitialCallbacks.notifyDismissed(callback);
				}

				// For interstitials the finish event produces no callback; only close reports
				// dismissal.
				@Override
				public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {

				}

				@Override
				public void onSdkError(OnewaySdkError onewaySdkError, String s) {
					InterstitialCallbacks.notifyFailed(callback, s, "");
				}
			};

			interstitialAd[0] = new OWInterstitialImageAd(activity, placementId, adListener);
			interstitialAd[0].loadAd();
		} catch (Throwable th) {
			ExceptionReporter.report(th);
			InterstitialCallbacks.notifyFailed(callback, th.getMessage(), "");
		}
	}
}
