/*
 * Static entry points that turn ad slot requests into shown ads. Each load method runs
 * AdRequester.requestAd on an AsnTask and checks the reply in a fixed order. It takes only the
 * first entry of the "ad" array and hands it to the matching show method, which builds that
 * format's view or controller. A failure at any step goes to the caller's callback through the
 * format's callbacks helper, with a message and a code string. Views and contexts are held weakly
 * across the fetch, and a cleared reference is reported as a failure instead of being shown.
 * Native ads skip this flow and load through NativeAdLoader directly.
 */
package com.elrevia.mobads.plugin.sdkimpl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.AdRequester;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner.BannerAdFactory;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner.BannerAdFactoryImpl;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner.BannerView;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.interstitial.InterstitialAdController;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward.RewardAdHandler;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.splash.SplashAdLauncher;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDispatcher {

    /**
     * 展示开屏广告
     */
    public static void showSplash(Activity activity, ViewGroup container, View skipContainer, String appId, String slotId, JSONObject data, final SplashAdCallback callback) {
        // Clears the container first so the new splash does not stack on views left from an
        // earlier show; the launcher is not stored, so this method keeps no handle on it.
        container.removeAllViews();
        new SplashAdLauncher(activity, container, skipContainer, appId, slotId, data, callback);
    }


    /**
     * Creates the banner view from the factory holding the parsed ad, makes it the only child of
     * parentView and renders it at the parent's current width.
     */
    public static void showBanner(Context context, ViewGroup parentView, BannerAdFactory factory, final BannerAdCallback callback) {
        BannerView adView = factory.createView(context);
        parentView.removeAllViews();
        parentView.addView(adView);
        // getWidth returns 0 if the parent has not been laid out yet, and that 0 is what render
        // receives.
        int width = parentView.getWidth();
        adView.render(factory.getData(), width, callback);
    }

    /**
     * Hands the already fetched ad object to a new RewardAdHandler; no network request happens
     * here, because loadReward does the fetch.
     */
    public static void showReward(String appId, String slotId, int orientation, Context context, JSONObject data, final IRewardVideoAdListener listener) {
        RewardAdHandler handler = new RewardAdHandler(context, appId, slotId, orientation, listener);
        handler.handleRewardAd(data);
    }

    /**
     * Fetches the splash ad for slotId in an AsnTask and then shows it in the container. The
     * activity and container are held weakly so the pending task does not keep them alive while
     * the request runs.
     */
    public static void loadSplash(final Activity activity, final ViewGroup container, final View skipContainer, final String appId, final String slotId, final SplashAdCallback callback) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        final AsnTask asnTask = new AsnTask() {
            @Override
            protected Object doInBackground() {
                return fetchAd();
            }

            @Override
            protected void doPost(Object result) {
                // The cast matches the Result<JSONObject> that doInBackground returns from
                // requestAd.
                onResult((Result<JSONObject>) result);
            }

            private Result<JSONObject> fetchAd() {
                AdRequester requester = AdRequester.getInstance();
                return requester.requestAd(slotId);
            }

            // Checks run in this order and stop at the first failure: null result, transport
            // error, null payload, errcode rejected by ApiUtil, missing or empty ad array,
            // non-object first entry, cleared reference. For example, an empty "ad" array reports
            // "ad data is empty" with an empty code.
            private void onResult(Result<JSONObject> result) {
                if (result == null) {
                    SplashCallbacks.notifyFailed(callback, "result is null", "");
                    return;
                }
                if (result.hasError()) {
                    // The code is turned into a string by concatenation to fit the callback's
                    // string code parameter.
                    SplashCallbacks.notifyFailed(callback, result.getMsg(),"" + result.getCode());
                    return;
                }
                final JSONObject data = result.getData();
                if (data == null) {
                    SplashCallbacks.notifyFailed(callback, "ad data is null","" + result.getCode());
                    return;
                }
                String errCode = data.optString("errcode");
                if (!ApiUtil.isAdApiCodeSuccess(errCode)) {
                    // Server-side errors pass the payload's own errmsg and errcode through
                    // unchanged.
                    SplashCallbacks.notifyFailed(callback, data.optString("errmsg"), data.optString("errcode"));
                    return;
                }
                JSONArray adArray = data.optJSONArray("ad");

                if (adArray == null || adArray.length() <= 0) {
                    SplashCallbacks.notifyFailed(callback, "ad data is empty", "");
                    return;
                }
                // Only the first ad is used; any further entries are ignored.
                JSONObject ad = adArray.optJSONObject(0);
                if (ad == null) {
                    SplashCallbacks.notifyFailed(callback, "ad is null", "");
                    return;
                }
                // Either reference may have been cleared if the activity or container was
                // collected during the fetch; that case reports "ref is null" instead of showing.
                Activity activity = activityRef.get();
                ViewGroup container = containerRef.get();
                if (activity != null && container != null) {
                    showSplash(activity, container, skipContainer, appId, slotId, ad, callback);
                } else {
                    SplashCallbacks.notifyFailed(callback, "ref is null", "");
                }
            }
        };
        // Starts the task; this method returns before the request finishes, and every outcome
        // arrives through the callback.
        asnTask.execute();
    }




    /**
     * Same fetch-and-check flow as loadSplash, but keyed by placementId and reported through
     * AdEventCallback. Only the context is held weakly, since the reward ad needs no container.
     */
    public static void loadReward(final String appId, final String placementId, final int orientation, Context context, final IRewardVideoAdListener listener) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final AsnTask asnTask = new AsnTask() {
            @Override
            protected Object doInBackground() {
                return fetchAd();
            }

            @Override
            protected void doPost(Object result) {
                onResult((Result<JSONObject>) result);
            }

            private Result<JSONObject> fetchAd() {
                AdRequester requester = AdRequester.getInstance();
                return requester.requestAd(placementId);
            }

            // Mirrors the splash checks; a cleared context is reported with the message "Activity
            // is null".
            private void onResult(Result<JSONObject> result) {
                if (result == null) {
                    AdEventCallback.notifyFailed(listener, "result is null.", "");
                    return;
                }
                if (result.hasError()) {
                    AdEventCallback.notifyFailed(listener, result.getMsg(),  result.getCode() + "");
                    return;
                }
                final JSONObject data = result.getData();
                if (data == null) {
                    AdEventCallback.notifyFailed(listener, "ad data is null",  result.getCode() + "");
                    return;
                }
                String errCode = data.optString("errcode");
                if (!ApiUtil.isAdApiCodeSuccess(errCode)) {
                    AdEventCallback.notifyFailed(listener, data.optString("errmsg"), data.optString("errcode"));
                    return;
                }
                JSONArray adArray = data.optJSONArray("ad");
                if (adArray == null || adArray.length() <= 0) {
                    AdEventCallback.notifyFailed(listener, "ad data is empty", "");
                    return;
                }
                JSONObject ad = adArray.optJSONObject(0);
                if (ad == null) {
                    AdEventCallback.notifyFailed(listener, "ad is null", "");
                    return;
                }
                Context ctx = contextRef.get();
                if (ctx == null) {
                    AdEventCallback.notifyFailed(listener, "Activity is null", "");
                    return;
                }
                showReward(appId, placementId, orientation, ctx, ad, listener);
            }
        };
        asnTask.execute();
    }

    /**
     * Builds a controller for the fetched ad and installs a forwarding callback that passes each
     * event it reports to the caller's callback through InterstitialCallbacks. The callback is set
     * before show because show reports exposure right away.
     */
    public static void showInterstitial(String appId, String slotId, Activity activity, JSONObject data, final InterstitialAdCallback callback) {
        InterstitialAdController interstitialAd = new InterstitialAdController(activity, appId, slotId);
        interstitialAd.setCallback(new InterstitialAdCallback() {

            @Override
            public void onAdClicked() {
                InterstitialCallbacks.notifyClick(callback);
            }

            @Override
            public void onAdDismissed() {
                InterstitialCallbacks.notifyDismissed(callback);
            }

            @Override
            public void onAdExposure() {
                InterstitialCallbacks.notifyExposure(callback);
            }

            @Override
            public void onAdFailed(String message, String code) {
                InterstitialCallbacks.notifyFailed(callback, message, code);
            }

            @Override
            public void onAdReceive() {
                InterstitialCallbacks.notifyReceive(callback);
            }
        });
        interstitialAd.show(data);
    }


    /**
     * Fetch-and-check flow for interstitials; only the activity is held weakly, and a cleared
     * activity is reported as "Activity is null".
     */
    public static void loadInterstitial(final String appId, final String slotId, Activity activity, final InterstitialAdCallback callback) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final AsnTask asnTask = new AsnTask() {
            @Override
            protected Object doInBackground() {
                return fetchAd();
            }

            @Override
            protected void doPost(Object result) {
                onResult((Result<JSONObject>) result);
            }

            private Result<JSONObject> fetchAd() {
                AdRequester requester = AdRequester.getInstance();
                return requester.requestAd(slotId);
            }

            private void onResult(Result<JSONObject> result) {
                if (result == null) {
                    InterstitialCallbacks.notifyFailed(callback, "result is null.", "");
                    return;
                }
                if (result.hasError()) {
                    InterstitialCallbacks.notifyFailed(callback, result.getMsg(), result.getCode() + "");
                    return;
                }
                final JSONObject data = result.getData();
                if (data == null) {
                    InterstitialCallbacks.notifyFailed(callback, "ad data is null", result.getCode() + "");
                    return;
                }
                String errCode = data.optString("errcode");
                if (!ApiUtil.isAdApiCodeSuccess(errCode)) {
                    InterstitialCallbacks.notifyFailed(callback, data.optString("errmsg"), data.optString("errcode"));
                    return;
                }
                JSONArray adArray = data.optJSONArray("ad");
                if (adArray == null || adArray.length() <= 0) {
                    InterstitialCallbacks.notifyFailed(callback, "ad data is empty", "");
                    return;
                }
                JSONObject ad = adArray.optJSONObject(0);
                if (ad == null) {
                    InterstitialCallbacks.notifyFailed(callback, "ad is null", "");
                    return;
                }
                Activity activity = activityRef.get();
                if (activity == null) {
                    InterstitialCallbacks.notifyFailed(callback, "Activity is null", "");
                    return;
                }
                showInterstitial(appId, slotId, activity, ad, callback);
            }
        };
        asnTask.execute();
    }


    /**
     * Unlike the other formats, no AsnTask or response checks run here; NativeAdLoader gets the
     * callback, config and source and is asked for size ads.
     */
    public static void loadNative(String appId, String adCode, Context context, int size, NativeAdCallback callback, AdConfig config, String source) {
        NativeAdLoader nativeAd = new NativeAdLoader(context, appId, adCode, callback, config, source);
        nativeAd.loadAds(size);
    }


    /**
     * Fetches and parses the banner inside the task through fetchBannerAd, so onResult receives a
     * ready BannerAdFactory rather than raw JSON.
     */
    public static void loadBanner(final String appId, final String slotId, final Context context, final ViewGroup container, int bannerType, final BannerAdCallback callback) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        final AsnTask asnTask = new AsnTask() {
            @Override
            protected Object doInBackground() {
                return fetchAd();
            }

            @Override
            protected void doPost(Object result) {
                onResult((Result<BannerAdFactory>) result);
            }

            private Result<BannerAdFactory> fetchAd() {
                return fetchBannerAd(slotId);
            }

            // Only three checks remain here because fetchBannerAd already did the JSON ones. A
            // failed parse leaves no data, so it lands in either the error branch or the null-data
            // branch, depending on Result.hasError.
            private void onResult(Result<BannerAdFactory> result) {
                if (result == null) {
                    BannerCallbacks.notifyFailed(callback, "result is null.", "");
                    return;
                }
                if (result.hasError()) {
                    BannerCallbacks.notifyFailed(callback, result.getMsg(), "" + result.getCode());
                    return;
                }
                final BannerAdFactory data = result.getData();
                if (data == null) {
                    BannerCallbacks.notifyFailed(callback, "ad data is null", "" + result.getCode());
                    return;
                }
                Context ctx = contextRef.get();
                ViewGroup container = containerRef.get();
                if (ctx != null && container != null) {
                    showBanner(ctx, container, data, callback);
                } else {
                    BannerCallbacks.notifyFailed(callback, "ref is null", "");
                }
            }
        };
        asnTask.execute();
    }

    /**
     * Runs the request and the same JSON checks as the other loaders, but returns the outcome as a
     * Result instead of calling a callback. On failure it sets a message and sometimes a code; on
     * success it sets a BannerAdFactory holding the first ad.
     */
    private static Result<BannerAdFactory> fetchBannerAd(String slotId) {
        Result<BannerAdFactory> result = new Result<>();
        final AdRequester requester = AdRequester.getInstance();
        final Result<JSONObject> source = requester.requestAd(slotId);

        if (source.hasError()) {
            result.setMsg(source.getMsg());
            result.setCode(source.getCode());
            return result;
        }
        JSONObject data = source.getData();
        if (data == null) {
            result.setMsg("ad data is null");
            return result;
        }
        String errCode = data.optString("errcode");
        if (!ApiUtil.isAdApiCodeSuccess(errCode)) {
            result.setMsg(data.optString("errmsg"));
            // errcode is read again as an int for the Result, giving -1 when it is missing or not
            // numeric; for example, errcode "1002" gives code 1002.
            result.setCode(data.optInt("errcode", -1));
            return result;
        }
        JSONArray adArray = data.optJSONArray("ad");
        if (adArray == null || adArray.length() <= 0) {
            result.setMsg("ad data is empty");
            return result;
        }
        JSONObject ad = adArray.optJSONObject(0);
        if (ad == null) {
            result.setMsg("ad is null");
            return result;
        }
        // The factory carries the ad object to showBanner, which builds the view from it.
        BannerAdFactory factory = new BannerAdFactoryImpl();
        factory.setData(ad);
        result.setData(factory);
        return result;
    }


}
