/*
 * Requests native ads for one placement on a background task and reports the outcome through the
 * stored callback. loadAds builds an AsnTask whose background step calls AdRequester and whose
 * post step hands the Result to handleResult. handleResult checks five failure layers in order: a
 * null result, a result error, null data, a non-success errcode and an empty ad array. The first
 * that applies triggers a load-fail with code "0". When none applies, buildItems wraps each ad
 * object in a NativeAdItem carrying this loader's config, source, app id and placement id.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.content.Context;

import com.elrevia.mobads.plugin.api.AdRequester;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Native ad loader.
 */
public class NativeAdLoader {
    private final String appId;
    private final String placementId;
    private final NativeAdCallback callback;
    private final Context context;
    private final AdConfig adConfig;
    private final String source;

    /**
     * Instantiates a new Native ad loader.
     *
     * @param context     the context
     * @param appId       the app id
     * @param placementId the placement id
     * @param callback    the callback
     * @param adConfig    the ad config
     * @param source      the ad source
     */
    public NativeAdLoader(Context context, String appId, String placementId, NativeAdCallback callback, AdConfig adConfig, String source) {
        this.appId = appId;
        this.placementId = placementId;
        this.callback = callback;
        this.context = context;
        this.adConfig = adConfig;
        this.source = source;
    }

    /**
     * Null entries in adlist are skipped, so the list can be shorter than adlist. Each kept object
     * gets adText and adLogo copied from ext. loadAds passes a fresh JSONObject, so both take
     * optString's default for a missing key.
     */
    private List<FlowInfoItem> buildItems(JSONArray adlist, JSONObject ext) {
        List<FlowInfoItem> items = new ArrayList<>();
        for (int i = 0; i < adlist.length(); i++) {
            JSONObject item = adlist.optJSONObject(i);
            if (item != null) {
                // A failed put is swallowed, so the item is still added without those fields.
                try {
                    item.put("adText", ext.optString("adText"));
                    item.put("adLogo", ext.optString("adLogo"));
                } catch (Exception e) {
                }
                items.add(new NativeAdItem(adConfig, source, appId, placementId, item));
            }
        }
        return items;
    }

    /**
     * Load ads.
     *
     * @param adCount the ad count
     */
    public void loadAds(final int adCount) {
        AsnTask task = new AsnTask() {
            protected Result<JSONObject> request() {
                return AdRequester.getInstance().requestAd(placementId);
            }

            protected void handleResult(Result<JSONObject> jsonObjectResult) {
                try {
                    if (jsonObjectResult == null) {
                        NativeAdCallbacks.notifyLoadFail(callback, "0", "dataResult is null.",
                                adConfig, source, placementId);
                        return;
                    }
                    if (jsonObjectResult.hasError()) {
                        NativeAdCallbacks.notifyLoadFail(callback, "0", jsonObjectResult.getMsg(),
                                adConfig, source, placementId);
                        return;
                    }
                    JSONObject adInfo = jsonObjectResult.getData();
                    if (adInfo == null) {
                        NativeAdCallbacks.notifyLoadFail(callback, "0", "data is null.",
                                adConfig, source, placementId);
                        return;
                    }
                    // errcode is read as a string, and ApiUtil decides which codes count as
                    // success. For any other code, errmsg becomes the failure message.
                    if (!ApiUtil.isAdApiCodeSuccess(adInfo.optString("errcode"))) {
                        NativeAdCallbacks.notifyLoadFail(callback, "0",
                                adInfo.optString("errmsg"), adConfig, source, placementId);
                        return;
                    }
                    JSONArray ads = adInfo.optJSONArray("ad");
                    // A missing or empty array fails here, so success is reported only when at
                    // least one raw ad entry exists, even if buildItems later drops null entries.
                    if (ads == null || ads.length() <= 0) {
                        NativeAdCallbacks.notifyLoadFail(callback, "0", "ads is null.",
                                adConfig, source, placementId);
                        return;
                    }
                    NativeAdCallbacks.notifyLoadSuccess(callback, buildItems(ads, new JSONObject()));
                } catch (Throwable e) {
                    // Any Throwable from the checks, from buildItems or from the callbacks is only
                    // reported, so the caller may receive no callback for this load.
                    ExceptionReporter.report(e);
                }
            }

            // The object returned here is what doPost receives, where it is cast back to Result
            // for handleResult.
            @Override
            protected Object doInBackground() {
                return request();
            }

            @Override
            protected void doPost(Object o) {
                handleResult((Result) o);
            }
        };
        task.execute();
    }

}
