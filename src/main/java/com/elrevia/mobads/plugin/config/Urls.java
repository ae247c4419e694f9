/*
 * Endpoint lookup handed out by UrlConfig. It supplies ad-config, ad, tracking, exception and
 * content URLs, plus a host and two integer task types for TMSDK.
 */
package com.elrevia.mobads.plugin.config;

/**
 * 接口地址
 */
public interface Urls {

    String getAdConfigUrl();

    String getAdUrl();

    String getTrackUrl();

    String getExceptionLogUrl();

    String getTMSDKConfigHost();

    int getTMSDKVideoTaskType();

    int getTMSDKDownloadTaskType();

    String getContentAdUrl();

    String getContentArticleDetailUrl(String articleId, String category);

    String getRecommendArticleUrl(String articleId, String category);

}
