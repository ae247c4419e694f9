/*
 * Holds the process-wide Urls implementation, starting as ProductUrl; setUrls ignores null, so
 * getUrls never returns null.
 */
package com.elrevia.mobads.plugin.config;

/**
 * 接口地址配置
 */
public final class UrlConfig {

    private static Urls urls = new ProductUrl();

    public static Urls getUrls() {
        return urls;
    }

    public static void setUrls(Urls urls) {
        if (urls == null) {
            return;
        }
        UrlConfig.urls = urls;
    }

}
