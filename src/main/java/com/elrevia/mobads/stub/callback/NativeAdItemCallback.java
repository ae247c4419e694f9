/*
 * Events for one native ad item: click, close, exposure, and failure carrying only a message.
 */
package com.elrevia.mobads.stub.callback;

public interface NativeAdItemCallback {


    void onAdClick();

    void onClosed();

    void onADExposure();

    /**
     * 广告拉取失败时,回调onAdFailed(adId)
     */
    void onAdFailed(String message);


}
