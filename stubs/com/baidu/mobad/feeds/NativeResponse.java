// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobad.feeds;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

/** One native ad, drawn by the app itself from these fields. */
public interface NativeResponse {
    MaterialType getMaterialType();

    /** The ready-made page of an HTML ad; null for other kinds. */
    WebView getWebView();

    void recordImpression(View view);

    void handleClick(View view);

    int getMainPicHeight();

    int getMainPicWidth();

    String getAdLogoUrl();

    List<String> getMultiPicUrls();

    String getImageUrl();

    String getBaiduLogoUrl();

    String getTitle();

    /** How the ad is to be drawn. */
    enum MaterialType {
        /** Pictures and text, drawn by the app. */
        NORMAL,
        /** A web page, given by getWebView(). */
        HTML
    }
}
