// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

/**
 * Ad loader. Every load reports, on the main thread, either one placeholder ad or, when the app
 * id or code id is empty, onError.
 */
public class TTAdNative {
    private static final int ERROR_EMPTY_IDS = 1;
    private static final String EMPTY_IDS = "app id or code id is empty";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** The placeholder comes at once, so the timeout never runs out. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        // timeoutMillis is ignored and onTimeout is never called in this stub, unlike the Toutiao
        // SDK, which reports onTimeout when a splash takes longer than that to load.
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(TTAdSdk.appId, slot.codeId)) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                } else {
                    listener.onError(ERROR_EMPTY_IDS, EMPTY_IDS);
                }
            }
        }, 0);
    }

    /** Delivers the slot's ad count of ads (at least one). */
    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(TTAdSdk.appId, slot.codeId)) {
                    listener.onError(ERROR_EMPTY_IDS, EMPTY_IDS);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                // This stub always delivers exactly max(1, adCount) ads, so an adCount of 3 gives
                // three ads; the Toutiao SDK may return fewer than asked.
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(context));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        }, 0);
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(TTAdSdk.appId, slot.codeId)) {
                    listener.onBannerAdLoad(new TTBannerAd(context));
                } else {
                    listener.onError(ERROR_EMPTY_IDS, EMPTY_IDS);
                }
            }
        }, 0);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(TTAdSdk.appId, slot.codeId)) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    listener.onRewardVideoCached();
                } else {
                    listener.onError(ERROR_EMPTY_IDS, EMPTY_IDS);
                }
            }
        }, 0);
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(TTAdSdk.appId, slot.codeId)) {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                } else {
                    listener.onError(ERROR_EMPTY_IDS, EMPTY_IDS);
                }
            }
        }, 0);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }
}
