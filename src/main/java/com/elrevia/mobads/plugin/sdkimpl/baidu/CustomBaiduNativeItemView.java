/*
 * Draws one Baidu native ad inside a FrameLayout, with the layout chosen by material type, and
 * reports impressions, clicks and closes through the NativeAdItemCallback given to setCallback.
 * setCallback must be called before renderAd, or the impression report will not reach that
 * callback. renderAd adds the SDK's WebView for HTML material or a FeedsMaterialTextIcon for
 * normal material. Other material types add nothing and record no impression.
 */
package com.elrevia.mobads.plugin.sdkimpl.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.mobad.feeds.NativeResponse;
import com.elrevia.mobads.plugin.callback.AdItemReporter;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.view.FeedsMaterialTextIcon;
import com.elrevia.mobads.stub.callback.NativeAdItemCallback;

import java.util.Arrays;
import java.util.List;

public class CustomBaiduNativeItemView extends FrameLayout {

    private NativeResponse nativeResponse;
    private NativeAdItemCallback callback;

    public CustomBaiduNativeItemView(Context context, NativeResponse nativeResponse) {
        super(context);
        this.nativeResponse = nativeResponse;
    }

    public void setCallback(NativeAdItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the SDK handle the click with this view as the clicked view, then reports the click.
     * Nothing happens when there is no response.
     */
    public void handleAdClick() {
        if (nativeResponse == null) {
            return;
        }
        nativeResponse.handleClick(this);
        AdItemReporter.reportClick(this.callback);
    }

    public void renderAd(int width) {
        if (nativeResponse == null) {
            return;
        }
        SCAdSdkImpl.LoggerHolder.getLogger().log("nativeResponse.getMaterialType():" + nativeResponse.getMaterialType());
        if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.HTML) {
            WebView webView = nativeResponse.getWebView();
            if (webView != null) {
                // Android lets a view have only one parent, so the SDK's WebView is detached from
                // any earlier holder before it is added here.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(webView);
                // The impression is recorded and reported only when the SDK supplies a WebView. A
                // null WebView leaves this view empty and reports nothing.
                nativeResponse.recordImpression(this);
                AdItemReporter.reportImpression(this.callback);
            }
            return;
        }

        if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.NORMAL) {

            int height = nativeResponse.getMainPicHeight();
            int imgWidth = nativeResponse.getMainPicWidth();
            String logoUrl = nativeResponse.getAdLogoUrl();
            List<String> urlList = nativeResponse.getMultiPicUrls();
            // When there is no multi-picture list, falls back to a one-element list that holds the
            // single main image URL.
            if (urlList == null || urlList.isEmpty()) {
                urlList = Arrays.asList(nativeResponse.getImageUrl());
            }
            Context context = getContext();
            FeedsMaterialTextIcon feedsMaterialTextIcon = new FeedsMaterialTextIcon(context);
            feedsMaterialTextIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            feedsMaterialTextIcon.setCloseListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close is only reported through the callback, and this view is not removed
                    // here.
                    AdItemReporter.reportClose(CustomBaiduNativeItemView.this.callback);
                }
            });
            addView(feedsMaterialTextIcon);
            // The host width given to renderAd is passed as the last argument, along with the main
            // picture's own width and height read above.
            feedsMaterialTextIcon.bindData(urlList, null,
                    logoUrl, nativeResponse.getBaiduLogoUrl(), nativeResponse.getTitle(), null, imgWidth, height, true, width);
            nativeResponse.recordImpression(this);
            AdItemReporter.reportImpression(this.callback);
        }

    }

}
