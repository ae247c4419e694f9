/*
 * Loads content ads for one slot for an IContentAd caller: it fetches the slot config once and
 * builds an inner content ad loader from it. Every outcome of the fetch ends in createContentAd.
 * Only a config with android platform, status other than stopped, location CONTENT_UNION_NEWS and
 * a non-null content object runs with isDefault false; every other case, a failed fetch or an
 * exception included, uses true. Later calls reuse the built loader to request more ads.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.ContentAdCallbackDispatcher;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdDatas;
import com.elrevia.mobads.stub.IContentAd;
import com.elrevia.mobads.stub.callback.ContentAdCallback;

import org.json.JSONObject;

public class ContentAdLoader implements IContentAd {
    private final String codeId;
    private final Activity activity;
    private final ContentAdCallback callback;
    /**
     * Holds the inner loader once createContentAd has run; it is typed Object and cast where it is
     * used.
     */
    private Object contentAd;
    /**
     * Set on the first loadContentAd call past the x5 check and not cleared in this class, so each
     * later call takes the reuse path.
     */
    private boolean loading = false;

    public ContentAdLoader(String codeId, Activity activity, ContentAdCallback callback) {
        this.codeId = codeId;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Builds the inner loader from def, the slot codeId and the given requestId, then loads count
     * ads. Successes go straight to the caller. Failures carry the config, its source (empty when
     * data is null) and def's listXXLSlotId, which is empty when def is null or lacks the key.
     */
    private void createContentAd(AdConfig data, String requestId, long count, JSONObject def, boolean isDefault) {
        final String listXxlSlotId = def != null ? def.optString("listXXLSlotId", "") : "";
        ContentAdCallback adCallback = new ContentAdCallback() {
            @Override
            public void onLoadSuccess(ContentAdDatas datas) {
                ContentAdCallbackDispatcher.dispatchLoadSuccess(callback, datas);
            }

            @Override
            public void onLoadFail(String code, String err) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("content ad onAdFailed:" + err);
                ContentAdCallbackDispatcher.dispatchLoadFail(callback, code, err, data, data != null ? data.getSource() : "", listXxlSlotId);
            }

        };

        contentAd = new com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdLoader(def, codeId, requestId, activity, adCallback, isDefault);
        ((com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdLoader) contentAd).loadAds(count);

    }

    /**
     * Fails at once without touching state when the x5 SDK is unavailable, so a later call can
     * still start a load.
     */
    @Override
    public void loadContentAd(final long count, final String adCodeId) {
        if (!SdkDependencyChecker.isX5Available()) {
            ContentAdCallbackDispatcher.dispatchLoadFail(callback, "", "x5 sdk is not exists.", null, "", "");
            return;
        }

        //防止重入加载，已创建时直接复用
        if (loading) {
            // A repeat call made before the config arrives finds contentAd still null and fails
            // with "platform is unknown."; once the loader exists, it is reused with the new
            // count.
            if (contentAd instanceof com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdLoader) {
                ((com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdLoader) contentAd).loadAds(count);
            } else {
                ContentAdCallbackDispatcher.dispatchLoadFail(callback, "", "platform is unknown.", null, "", "");
            }
            return;
        }
        loading = true;
        /**
         * 异步加载广告配置
         */
        new AsnTask() {
            protected Result<AdConfig> loadConfig() {
                return AdConfigLoader.getInstance().loadAdConfig(codeId);
            }

            /**
             * 异步加载广告配置的回调
             */
            protected void onConfigLoaded(final Result<AdConfig> configResult) {
                try {
                    // case: no response
                    if (null == configResult) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("ad configResult is null.");
                        // adCodeId is passed on as createContentAd's requestId.
                        createContentAd(null, adCodeId, count, null, true);
                        return;
                    }

                    // case: error
                    if (configResult.hasError() || null == configResult.getData()) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log(configResult.getMsg());
                        createContentAd(null, adCodeId, count, null, true);
                        return;
                    }

                    //case: success
                    final AdConfig data2 = configResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + data2);
                    // Content is read before the checks, so each fallback below still hands it to
                    // the inner loader along with isDefault true.
                    JSONObject def = data2.getContent();
                    if (!"android".equalsIgnoreCase(data2.getPlatform())) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        createContentAd(data2, adCodeId, count, def, true);
                        return;
                    }
                    if (data2.getStatus() == AdConfig.STATUS_STOPPED) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("广告位：" + codeId + "已经停用，请先启用");
                        createContentAd(data2, adCodeId, count, def, true);
                        return;
                    }
                    if (!"CONTENT_UNION_NEWS".equalsIgnoreCase(data2.getLocation())) {
                        final String err = "广告位：" + codeId + "位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(err);

                        createContentAd(data2, adCodeId, count, def, true);
                        return;
                    }

                    if (null == def) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("内容广告缺少content配置字段。");
                        createContentAd(data2, adCodeId, count, def, true);
                        return;
                    }
                    createContentAd(data2, adCodeId, count, def, false);

                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    // After reporting, it still builds a loader with no config, so the caller gets
                    // a fallback load instead of no result.
                    createContentAd(null, adCodeId, count, null, true);
                }
            }


            @Override
            protected Object doInBackground() {
                return loadConfig();
            }

            @Override
            protected void doPost(Object result) {
                onConfigLoaded((Result<AdConfig>) result);
            }
        }.execute();
    }
}
