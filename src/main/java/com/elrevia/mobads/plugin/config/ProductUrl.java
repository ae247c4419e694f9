/*
 * Builds the production endpoint URLs. Most of them are not fixed. Track, exception, ad and
 * content URLs read a base address from the "yna_ad_sdk_sp" preferences under TRACK_API_URL,
 * FETCH_AD_API_URL or CONTENT_AD_API_URL, then append a fixed path. Those bases must therefore be
 * stored before the URLs are built. The ad-config URL, the TMSDK host and the two task types are
 * constants. Each call reads preferences again, so a changed base takes effect on the next call.
 */
package com.elrevia.mobads.plugin.config;

import com.elrevia.mobads.plugin.pi.util.SPUtils;

/**
 * 线上接口地址
 */
public class ProductUrl implements Urls {

    @Override
    public String getTrackUrl() {
        // Track and exception URLs share the TRACK_API_URL base and differ only in path ("/log"
        // versus "/exception").
        return SPUtils.getInstance("yna_ad_sdk_sp")
            .getString("TRACK_API_URL", "") + "/log";
    }

    @Override
    public String getAdUrl() {
        return SPUtils.getInstance("yna_ad_sdk_sp")
            .getString("FETCH_AD_API_URL", "") + "/ssp/v1/ads";
    }

    @Override
    public String getExceptionLogUrl() {
        return SPUtils.getInstance("yna_ad_sdk_sp")
            .getString("TRACK_API_URL", "") + "/exception";
    }

    @Override
    public String getContentAdUrl() {
        return SPUtils.getInstance("yna_ad_sdk_sp")
            .getString("CONTENT_AD_API_URL", "") + "/news/list.html";
    }

    @Override
    public String getContentArticleDetailUrl(String articleId, String category) {
        // Category goes before article id, the reverse of the parameter order: base B, category
        // "tech" and id "42" give "B/article_sdk/tech/42.html".
        return String.format("%s/article_sdk/%s/%s.html",
            SPUtils.getInstance("yna_ad_sdk_sp")
                .getString("CONTENT_AD_API_URL", ""),
            category, articleId);
    }

    @Override
    public String getRecommendArticleUrl(String articleId, String category) {
        // Same base and order as the detail URL, with the id as a folder:
        // "B/article_sdk/tech/42/recommendlist.html".
        return String.format("%s/article_sdk/%s/%s/recommendlist.html",
            SPUtils.getInstance("yna_ad_sdk_sp")
                .getString("CONTENT_AD_API_URL", ""),
            category, articleId);
    }

    @Override
    public String getAdConfigUrl() {
        // Fixed address rather than a stored base; AdConfigFetcher posts here, so the config can
        // be fetched before any base is known.
        return "https://sdk.adconfig.example/ssp/getSlot.action";
    }

    @Override
    public String getTMSDKConfigHost() {
        return "mazu.3g.qq.com";
    }

    @Override
    public int getTMSDKDownloadTaskType() {
        return 103;
    }

    @Override
    public int getTMSDKVideoTaskType() {
        return 104;
    }

}
