/*
 * Loads one page of news items for a content feed and, unless native ads are turned off, mixes
 * native express ads into that list before answering through the callback. loadAds reads the slot
 * id, ad interval and channel, then starts an AsnTask: doInBackground calls fetchAds, and doPost
 * passes fetchAds' Result to onResult. fetchAds turns the news response into a ContentAdDatas or
 * into a message and code. onResult sends every failure case to notifyFail and every successful
 * case to notifyLoaded, and asks for ads only when the list has items.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import android.app.Activity;
import android.text.TextUtils;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.api.NewsApi;
import com.elrevia.mobads.plugin.callback.CallbackNotifier;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentAdLoader {
    private final JSONObject config;
    private final String sourceId;
    private final Activity activity;
    private final ContentAdCallback callback;
    private final String channel;
    /**
     * When true, loaded news is delivered as it is and no native ad request is made; only the
     * constructor sets it.
     */
    private boolean disableNativeAd = false;

    public ContentAdLoader(JSONObject config, String sourceId, String channel, Activity activity, ContentAdCallback callback, boolean disNative) {
        this.config = config;
        this.sourceId = sourceId;
        this.activity = activity;
        this.callback = callback;
        this.channel = channel;
        this.disableNativeAd = disNative;
    }

    public void loadAds(final long timestamp) {
        // A null config gives an empty slot id and an interval of 5, and missing keys fall back to
        // the same defaults through optString and optInt.
        final String slotId = config == null ? "" : config.optString("listXXLSlotId", "");
        final int adInterval = config == null ? 5 : config.optInt("listXXLADInterval", 5);
        String configChannel = config == null ? "" : config.optString("channel", "");
        // The channel passed to the constructor wins; the config's "channel" is used only when
        // that one is null or empty, since TextUtils.isEmpty treats both alike.
        String resolvedChannel = !TextUtils.isEmpty(channel) ? channel : configChannel;

        new AsnTask() {
            protected Result<ContentAdDatas> fetchAds() {
                Result<ContentAdDatas> result = new Result<>();
                try {
                    // The loadAds timestamp is passed on unchanged; each failure branch below
                    // stores a message, and where there is one the response code, instead of data.
                    Result<JSONObject> newsResult = NewsApi.getInstance().getNews("", sourceId, timestamp, resolvedChannel);
                    if (newsResult == null) {
                        result.setMsg("result is null.");
                    } else if (newsResult.hasError()) {
                        result.setMsg(newsResult.getMsg());
                        result.setCode(newsResult.getCode());
                    } else {
                        JSONObject newsData = newsResult.getData();
                        if (newsData == null) {
                            result.setMsg("news data is null");
                            result.setCode(newsResult.getCode());
                        } else {
                            JSONArray newsList = newsData.optJSONArray("list");
                            if (newsList == null) {
                                result.setMsg("news data list is null");
                                result.setCode(newsResult.getCode());
                            } else {
                                List<FlowInfoItem> items = new ArrayList<>();
                                // optJSONObject returns null for entries that are not objects, and
                                // those are skipped, so items can be shorter than the array.
                                for (int i = 0; i < newsList.length(); i++) {
                                    JSONObject o = newsList.optJSONObject(i);
                                    if (o != null) {
                                        items.add(new NewsFlowInfoItem(o, config, sourceId, false));
                                    }
                                }
                                ContentAdDatas adDatas = new ContentAdDatas();
                                adDatas.datas = items;
                                // The offset is 0 when the response has no "offset" key.
                                adDatas.offset = newsData.optLong("offset", 0);
                                result.setData(adDatas);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable, parse errors included, is reported and its message kept, so
                    // fetchAds itself does not throw and the result carries no data.
                    result.setMsg(e.getMessage());
                    ExceptionReporter.report(e);
                }
                return result;
            }

            protected void onResult(Result<ContentAdDatas> result) {
                if (result == null) {
                    CallbackNotifier.notifyFail(callback, "result is null.", "");
                } else {
                    if (result.hasError()) {
                        CallbackNotifier.notifyFail(callback, result.getMsg(), result.getCode() + "");
                    } else {
                        final ContentAdDatas data = result.getData();
                        if (data == null) {
                            CallbackNotifier.notifyFail(callback, "content news data is null", result.getCode() + "");
                        } else if (data.datas == null) {
                            CallbackNotifier.notifyFail(callback, "content news data is Empty,first load.", result.getCode() + "");
                        } else if (data.datas.isEmpty()) {
                            CallbackNotifier.notifyLoaded(callback, data);
                        } else {
                            if (disableNativeAd) {
                                CallbackNotifier.notifyLoaded(callback, data);
                            } else {
                                SCAdSDK.getINS().loadNativeExpressAd(slotId, activity, 10, new NativeAdCallback() {
                                    @Override
                                    public void onLoadFail(int code, String msg) {
                                        // A failed ad load is only logged; the news is still
                                        // delivered as loaded, without ads.
                                        SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed:" + msg + ",code=" + code);
                                        CallbackNotifier.notifyLoaded(callback, data);
                                    }

                                    @Override
                                    public void onLoadSuccess(List<FlowInfoItem> datas) {
                                        // Example with interval 5: ads go where i + 1 is a
                                        // multiple of 6, so i = 5, 11 and so on. Each insert
                                        // shifts the later news one place right, so the list reads
                                        // five news items, one ad, five news items, one ad. With
                                        // 12 news items and 3 ads, ads land at indices 5 and 11
                                        // and the third ad is left out, because i stops at
                                        // originSize - 1.
                                        if (!Col.isEmpty(datas)) {
                                            int originSize = data.datas.size();
                                            int offset = 0;
                                            // A value of 0 would give a modulus of 1 and an ad at
                                            // every index, and -1 would give a modulus of 0 and
                                            // throw ArithmeticException, so values of 0 or less
                                            // fall back to 5.
                                            int interval = (adInterval > 0 ? adInterval : 5);
                                            // Interleave native ads into the news list at every (interval + 1)-th position
                                            for (int i = 0; i < originSize; i++) {
                                                // Stops once every returned ad has been placed.
                                                if (offset >= datas.size()) {
                                                    break;
                                                } else {
                                                    if ((i + 1) % (interval + 1) == 0) {
                                                        data.datas.add(i, datas.get(offset++));
                                                    }
                                                }
                                            }
                                        }
                                        // Reached whether or not ads came back, so an empty or
                                        // null ad list still delivers the news unchanged.
                                        CallbackNotifier.notifyLoaded(callback, data);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            protected Object doInBackground() {
                return fetchAds();
            }

            @Override
            protected void doPost(Object o) {
                // doInBackground hands fetchAds' Result over as a plain Object; it is cast back
                // here and routed to onResult.
                onResult((Result) o);
            }
        }.execute();
    }
}
