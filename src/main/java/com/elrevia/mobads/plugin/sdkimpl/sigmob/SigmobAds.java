/*
 * Shows Sigmob splash and rewarded-video ads and turns each SDK callback into the plugin's own
 * splash and reward callbacks. Both entry points first call initSigmob, which starts the shared
 * WindAds instance once per process, guarded by a static flag. They then build a request for the
 * given slot and give the SDK a listener. The splash path creates a WindSplashAD bound to the
 * container. The reward path registers a listener on the shared rewarded-video instance, starts a
 * load, and shows the video from whichever load-success callback finds it ready.
 */
package com.elrevia.mobads.plugin.sdkimpl.sigmob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

public class SigmobAds {
    /**
     * Set to true by the first initSigmob call before the SDK is started, so later calls return
     * early even if that first start threw.
     */
    private static boolean initialized;

    /**
     * 开屏广告。
     */
    public static void showSplash(final Activity context, final View skipContainer, final ViewGroup
            container, final String sigmobAppId, final String slot, final String sigmobAppKey, final SplashAdCallback
            callback) {
        try {
            {
                // Initialisation comes before the request is built so the SDK has the app id and
                // key before any ad object uses it; after the first call it returns at once.
                initSigmob(context, sigmobAppId, sigmobAppKey);
                WindSplashAdRequest request = new WindSplashAdRequest(slot, null, null);
                request.setDisableAutoHideAd(false); // 是否关闭SDK自动调用splash.hide();
                request.setFetchDelay(5); //开屏广告延迟拉取时间
                new WindSplashAD(context, container, request, new WindSplashADListener() {
                    @Override
                    public void onSplashAdSuccessPresentScreen() {
                        SplashCallbacks.notifyExposure(callback);
                    }

                    @Override
                    public void onSplashAdFailToPresent(WindAdError windAdError, String
                            placementId) {
                        // With a null error the failure goes out with code "0" and an empty
                        // message; otherwise a code such as 123 becomes the string "123" through
                        // errCode + "".
                        int errCode = 0;
                        String errMsg = "";
                        if (windAdError != null) {
                            errCode = windAdError.getErrorCode();
                            errMsg = windAdError.getMessage();
                        }
                        SplashCallbacks.notifyFailed(callback, errMsg, errCode + "");
                    }

                    @Override
                    public void onSplashAdClicked() {
                        SplashCallbacks.notifyClick(callback);
                    }

                    @Override
                    public void onSplashClosed() {
                        SplashCallbacks.notifyDismissed(callback);
                    }
                });
            }
        } catch (Throwable e) {
            // A throwable from initialisation or from building the splash is only reported here;
            // the splash callback gets no failure notification for it.
            ExceptionReporter.report(e);
        }
    }

    /**
     * Starts the shared WindAds with the app id and key at most once per process; a throwable from
     * the start is reported, and because the flag is already set it is not retried on a later
     * call.
     */
    private static void initSigmob(final Context context, final String sigmobAppId, String sigmobAppKey) {
        try {
            if (initialized) {
                return;
            }
            initialized = true;
            WindAdOptions options = new WindAdOptions(sigmobAppId, sigmobAppKey);
            WindAds ads = WindAds.sharedAds();
            ads.startWithOptions(context, options);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static void showRewardVideo(final String sigmobAppId, final String slot, final String
            sigmobAppKey, final Activity activity, final IRewardVideoAdListener callback) {
        try {
            {
                initSigmob(activity, sigmobAppId, sigmobAppKey);

                // The listener is registered on the shared instance before loadAd so the callbacks
                // for this request reach it; the anonymous listener keeps its per-call state in
                // its own fields.
                final WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
                final WindRewardAdRequest request = new WindRewardAdRequest(slot, null, null);
                windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

                    // Set when the preload path has already displayed the video, so
                    // onVideoAdLoadSuccess does not show it a second time.
                    boolean shown = false;
                    // Shared by the preload-fail, play-error and load-error callbacks so at most
                    // one of those three reports a failure per request; the failure paths in
                    // onVideoAdLoadSuccess do not check it.
                    boolean errorReported = false;

                    @Override
                    public void onVideoAdPreLoadFail(String placementId) {
                        if (!errorReported) {
                            AdEventCallback.notifyFailed(callback, "onVideoAdPreLoadFail", "");
                            errorReported = true;
                        }
                    }

                    @Override
                    public void onVideoAdPreLoadSuccess(String placementId) {
                        try {
                            // Shows only when the SDK reports the placement ready; if it is not
                            // ready nothing is reported here, and the full-load callback gets
                            // another chance to show.
                            if (windRewardedVideoAd.isReady(placementId)) {
                                windRewardedVideoAd.show(activity, request);
                                AdEventCallback.notifyShow(callback);
                                shown = true;
                            }
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                        }

                    }

                    @Override
                    public void onVideoAdLoadSuccess(String placementId) {
                        try {
                            // Reached when no earlier preload showed the video; if it is still not
                            // ready, a failure with the message "onVideoAdPreLoadFail:not ready."
                            // is sent.
                            if (!shown) {
                                if (windRewardedVideoAd.isReady(placementId)) {
                                    windRewardedVideoAd.show(activity, request);
                                    AdEventCallback.notifyShow(callback);// 展示AD
                                } else {
                                    AdEventCallback.notifyFailed(callback, "onVideoAdPreLoadFail:" + "not ready.", "");
                                }
                            }
                        } catch (Throwable e) {
                            // A throwable from isReady or show becomes a failure with the
                            // exception message appended, and is also passed to ExceptionReporter.
                            AdEventCallback.notifyFailed(callback, "onVideoAdPreLoadFail:" + e.getMessage(), "");
                            ExceptionReporter.report(e);
                        }

                    }

                    @Override
                    public void onVideoAdPlayStart(String placementId) {
                        AdEventCallback.notifyVideoStart(callback);
                    }

                    @Override
                    public void onVideoAdPlayError(WindAdError error, String placementId) {
                        if (!errorReported) {
                            int errCode = 0;
                            String errMsg = "";
                            if (error != null) {
                                errCode = error.getErrorCode();
                                errMsg = error.getMessage();
                            }
                            AdEventCallback.notifyFailed(callback, errMsg, errCode + "");
                            errorReported = true;
                        }
                    }

                    @Override
                    public void onVideoAdPlayEnd(String placementId) {
                        AdEventCallback.notifyVideoComplete(callback);
                    }

                    @Override
                    public void onVideoAdLoadError(WindAdError error, String placementId) {
                        if (!errorReported) {
                            int errCode = 0;
                            String errMsg = "";
                            if (error != null) {
                                errCode = error.getErrorCode();
                                errMsg = error.getMessage();
                            }
                            AdEventCallback.notifyFailed(callback, errMsg, errCode + "");
                            errorReported = true;
                        }

                    }

                    @Override
                    public void onVideoAdClosed(WindRewardInfo info, String placementId) {
                        AdEventCallback.notifyClose(callback);
                    }

                    @Override
                    public void onVideoAdClicked(String placementId) {
                        AdEventCallback.notifyClick(callback);
                    }
                });
                // Loading starts only after the listener is in place; the video is shown later
                // from a success callback, not from this method.
                windRewardedVideoAd.loadAd(request);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

}
