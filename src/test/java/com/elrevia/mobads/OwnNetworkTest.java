package com.elrevia.mobads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.interstitial.InterstitialAdDialog;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeAdItem;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.plugin.view.SplashView;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Init and the banner, interstitial, splash and native ads of the SDK's own network, with the loaders' rules. */
public class OwnNetworkTest extends SdkTestBase {

    private final List<FlowInfoItem> items = new ArrayList<>();

    @Test
    public void bannerShowsTheAdAndReportsExposureClickAndClose() {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd("banner-own", container, activity, callback("banner"));
        waitFor("banner.onAdExposure");
        assertEquals("Own banner ad", ((TextView) container.findViewById(R.id.text1)).getText().toString());
        container.getChildAt(0).performClick();
        waitFor("banner.onAdClicked");
        ((AdLogoView) container.findViewById(R.id.adLogo)).logoImage.performClick();
        waitFor("banner.onAdClosed");
        waitUntil(() -> server.requests("/notice/click?ad=banner").size() == 1, 2000);
        assertEquals(1, server.requests("/notice/show?ad=banner").size());
        assertTrack("posid=banner-own&requestId=&action=view&detail=ad-banner", "src=yna");
        assertTrack("action=click", "src=yna");
        assertTrack("action=close", "src=yna");
    }

    @Test
    public void bannerRefreshesAfterSliderShowTime() {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd("banner-refresh", container, activity, callback("banner"));
        waitFor("banner.onAdExposure");
        assertTrue(waitUntil(() -> server.requests("/ssp/getSlot.action").size() == 2, 8000));
        waitUntil(() -> events().size() == 2, 2000);
        assertEquals("[banner.onAdExposure, banner.onAdExposure]", events().toString());
    }

    @Test
    public void interstitialShowsTheAdAndReportsExposureClickAndClose() throws Exception {
        SCAdSDK.getINS().loadInterstitialAd("interstitial-own", activity, callback("interstitial"));
        waitFor("interstitial.onAdExposure");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Own interstitial ad", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor("interstitial.onAdClicked");
        dialog.findViewById(R.id.closeView).performClick();
        waitFor("interstitial.onAdClosed");
        assertTrue(!dialog.isShowing());
        // Shown again by the same dialog: the first one closes and the second shows.
        InterstitialAdDialog again = new InterstitialAdDialog(activity, "own-app", "ad-interstitial");
        again.show(activity, new JSONObject("{\"title\":\"T\"}"));
        Dialog first = ShadowDialog.getLatestDialog();
        again.show(activity, new JSONObject("{\"title\":\"T\"}"));
        assertTrue(first != ShadowDialog.getLatestDialog() && !first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashCountsDownThenCloses() {
        FrameLayout container = container();
        SCAdSDK.getINS().loadSplashAd("splash-own", container, null, activity, callback("splash"));
        waitFor("splash.onAdExposure");
        TextView skip = container.findViewById(R.id.jumpView);
        assertTrue(skip.getText().toString(), skip.getText().toString().startsWith("跳过 "));
        // A tap on the image: the click notice carries where it went down.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 30, 40, 0));
        waitFor("splash.onAdClicked");
        assertTrue(waitUntil(() -> server.requests().contains("GET /notice/click?ad=splash&down=30.0,40.0"), 3000));
        waitFor("splash.onAdClosed");
        assertEquals("[splash.onAdExposure, splash.onAdClicked, splash.onAdClosed]", events().toString());
        // The plain splash view counts down from 5 once it is shown.
        SplashView plain = new SplashView(activity);
        TextView label = new TextView(activity);
        plain.setSkipView(label);
        plain.setListener(new SplashView.SplashListener() {
            @Override
            public void onCountdownEnd() {
                record("plain.onCountdownEnd");
            }

            @Override
            public void onImageClick() {
            }
        });
        container().addView(plain);
        waitFor("plain.onCountdownEnd");
        assertEquals("点击跳过 0", label.getText().toString());
    }

    @Test
    public void nativeItemsRenderAndReportThroughTheirListener() {
        loadNative("native-own", 2);
        waitFor("native.onLoadSuccess(2)");
        FrameLayout holder = container();
        items.get(0).setListener(callback("item"));
        items.get(0).render(holder);
        waitFor("item.onAdExposure");
        assertEquals("Own native ad one", ((TextView) holder.findViewById(R.id.text1)).getText().toString());
        clickable(holder).performClick();
        waitFor("item.onAdClicked");
        ((AdLogoView) holder.findViewById(R.id.adLogo)).logoImage.performClick();
        waitFor("item.onAdClosed");
    }

    @Test
    public void eachNativeTemplateRendersTheAdAndReportsItsTap() throws Exception {
        JSONObject ad = new JSONObject("{\"title\":\"T\",\"desc\":\"D\",\"image\":[\"\",\"\",\"\"]}");
        for (String template : new String[]{"XXL_L_R", "XXL_R_L", "XXL_T_P", "XXL_T_B", "XXL_B_T", "XXL_ONE"}) {
            AdConfig config = AdConfig.fromJson("{\"template\":\"" + template + "\"}");
            NativeAdItem item = new NativeAdItem(config, "yna", "own-app", "ad-native", ad);
            item.setListener(callback(template));
            FrameLayout holder = container();
            item.render(holder);
            waitFor(template + ".onAdExposure");
            if (!template.equals("XXL_ONE")) {
                assertEquals(template, "T", ((TextView) holder.findViewById(R.id.text1)).getText().toString());
            }
            clickable(holder).performClick();
            waitFor(template + ".onAdClicked");
        }
    }

    @Test
    public void failingSourceFallsToNextThenToTheDefaultAd() {
        // next: the primary code id has no ad, the next source's has
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd("banner-next", container, activity, callback("next"));
        waitFor("next.onAdExposure");
        assertEquals("Own banner ad", ((TextView) container.findViewById(R.id.text1)).getText().toString());
        assertTrack("posid=banner-next&requestId=&action=view&detail=ad-banner", "src=yna");
        // default: no next, so campaigns[0]
        SCAdSDK.getINS().loadInterstitialAd("interstitial-default", activity, callback("default"));
        waitFor("default.onAdExposure");
        assertEquals("Default interstitial ad",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleView)).getText().toString());
        // native default: the campaigns, as many as there are
        loadNative("native-default", 2);
        waitFor("native.onLoadSuccess(1)");
        // isDefault false: the default ad at once, with no ad request
        int adRequests = server.requests("/ssp/v1/ads").size();
        SCAdSDK.getINS().loadSplashAd("splash-forced", container(), null, activity, callback("forced"));
        waitFor("forced.onAdExposure");
        assertEquals(adRequests, server.requests("/ssp/v1/ads").size());
        // nothing left: the primary's message and code
        SCAdSDK.getINS().loadBannerAd("banner-nothing", container(), activity, callback("nothing"));
        waitFor("nothing.onAdFailed(no ad for slot ad-missing, 404)");
        // native failures carry the code first; the own network gives "0"
        loadNative("native-nothing", 2);
        waitFor("native.onLoadFail(0, no ad for slot ad-missing)");
    }

    @Test
    public void configChecksFailWithTheLoadersMessages() {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd("banner-disabled", container, activity, callback("disabled"));
        SCAdSDK.getINS().loadBannerAd("banner-ios", container, activity, callback("ios"));
        SCAdSDK.getINS().loadBannerAd("interstitial-own", container, activity, callback("type"));
        SCAdSDK.getINS().loadInterstitialAd("no-such-slot", activity, callback("unknown"));
        waitFor("disabled.onAdFailed(广告位：banner-disabled已经停用，请先启用, -1)");
        waitFor("ios.onAdFailed(请配置Android代码位, -1)");
        waitFor("type.onAdFailed(广告位：interstitial-own位置不匹配, -1)");
        waitFor("unknown.onAdFailed(bodyString is null., -1)");
        assertTrack("posid=banner-disabled&requestId=&action=error&detail=ad-banner", "src=yna");
    }

    @Test
    public void serverDownUsesTheCachedConfig() {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd("banner-own", container, activity, callback("first"));
        waitFor("first.onAdExposure");
        server.stop();
        SCAdSDK.getINS().loadBannerAd("banner-own", container, activity, callback("cached"));
        // the ad server is down too, so the cached config's default ad shows
        waitFor("cached.onAdExposure");
        assertEquals("Default banner ad", ((TextView) container.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void initOnceAndNoCallbackBeforeIt() throws Exception {
        Object impl = field("impl").get(SCAdSDK.getINS());
        SCAdSDK.getINS().init(RuntimeEnvironment.getApplication());
        assertTrue(impl == field("impl").get(SCAdSDK.getINS()));
        assertNotNull(SCAdSDK.Internal.getTrackApi());
        field("mContext").set(SCAdSDK.getINS(), null);
        field("impl").set(SCAdSDK.getINS(), null);
        SCAdSDK.getINS().loadInterstitialAd("interstitial-own", activity, callback("early"));
        idle(2000);
        assertEquals(0, events().size());
        assertEquals(0, server.requests().size());
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = SCAdSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void loadNative(String slot, int count) {
        SCAdSDK.getINS().loadNativeExpressAd(slot, activity, count, new NativeAdCallback() {
            @Override
            public void onLoadSuccess(List<FlowInfoItem> list) {
                items.addAll(list);
                record("native.onLoadSuccess(" + list.size() + ")");
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                record("native.onLoadFail(" + errorCode + ", " + message + ")");
            }
        });
    }

    /** A /log request with both parts arrives. */
    private void assertTrack(final String part, final String other) {
        boolean found = waitUntil(() -> {
            for (String request : server.requests("/log")) {
                if (request.contains(part) && request.contains(other)) {
                    return true;
                }
            }
            return false;
        }, 3000);
        assertTrue(part + " " + server.requests("/log"), found);
    }
}
