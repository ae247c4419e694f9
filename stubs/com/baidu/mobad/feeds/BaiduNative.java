// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/**
 * Native ad loader. A request with an ad place id delivers one placeholder response: normal
 * material with a title and no pictures, since none can be fetched here.
 */
public class BaiduNative {
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(adPlaceId)) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(Collections.<NativeResponse>singletonList(new PlaceholderResponse()));
                }
            }
        }, 0);
    }

    /** Results of makeRequest. */
    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    /** The placeholder ad: a title only; impressions and clicks need no server here. */
    private static class PlaceholderResponse implements NativeResponse {
        @Override
        public MaterialType getMaterialType() {
            return MaterialType.NORMAL;
        }

        @Override
        public WebView getWebView() {
            return null;
        }

        @Override
        public void recordImpression(View view) {
        }

        @Override
        public void handleClick(View view) {
        }

        @Override
        public int getMainPicHeight() {
            return 0;
        }

        @Override
        public int getMainPicWidth() {
            return 0;
        }

        @Override
        public String getAdLogoUrl() {
            return null;
        }

        @Override
        public List<String> getMultiPicUrls() {
            return Collections.emptyList();
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public String getBaiduLogoUrl() {
            return null;
        }

        @Override
        public String getTitle() {
            return "Baidu native ad";
        }
    }
}
