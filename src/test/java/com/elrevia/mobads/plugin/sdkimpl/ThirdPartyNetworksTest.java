/*
 * Runs each third-party network's banner, interstitial, splash, native and reward formats, plus
 * the h5 source, through the public SCAdSDK calls, then checks the callback events and server
 * notices that come back. Each format helper starts a load and passes show a deferred lookup for
 * the ad view. show waits for exposure, checks the label, taps, waits for any extra events, and
 * closes through the "×" text or the ad's own timer. Formats record events as "<slot>.<callback>"
 * and native items as "<slot> item <n>.<callback>", and the assertions match those exact strings.
 * The reward loader's static guard is cleared before each test because every reward load passes
 * through it.
 */
package com.elrevia.mobads.plugin.sdkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.SdkTestBase;
import com.elrevia.mobads.plugin.sdkimpl.ads.RewardVideoLoader;
import com.elrevia.mobads.plugin.sdkimpl.h5.BannerH5;
import com.elrevia.mobads.plugin.sdkimpl.h5.SplashH5;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward.RewardVideoActivity;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The third-party networks' formats through their adapters and the SDK stand-ins, and the h5
 * source, loaded as the host loads them (slots config/&lt;network&gt;-&lt;format&gt;.json).
 */
public class ThirdPartyNetworksTest extends SdkTestBase {

    /**
     * Native items in the order feed received them. An item's position here also names its
     * listener, so index 0 is always "item 0". feed clears the list on each call.
     */
    private final List<FlowInfoItem> items = new ArrayList<>();
    /**
     * Rebuilt by every feed call and set as the activity's content view, so the views shown before
     * it are no longer attached.
     */
    private LinearLayout list;

    @Before
    public void clearRewardGuard() throws Exception {
        // The reward loader's single-load guard is static and outlives the previous test.
        Field loading = RewardVideoLoader.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(null, false);
    }

    /** The first view under root (or root) that shows a text starting with prefix. */
    private static View text(View root, String prefix) {
        // Depth-first and root before children. startsWith lets a label match a longer text, e.g.
        // "Baidu banner ad" matches "Baidu banner ad 1". Returns null when nothing matches, which
        // the callers' assertNotNull turns into a readable failure.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view under root (or root) that takes taps. */
    private static View tappable(View root) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) cuts off its whole subtree, so a
        // listener under a hidden parent is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A parent with its own listener wins over every child, so the lookup stops at the
        // outermost tappable view.
        if (root.hasOnClickListeners()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tappable(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What lies on top of the activity: a full-screen ad. */
    private View top() {
        // Uses the last child of the content frame, i.e. the view added most recently. If the
        // frame is empty, getChildAt returns null, and show then fails on its "shown" assertion.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * The placeholder named label shows and is exposed; a tap on it is a click; after the events
     * before (a video's end), its "×" (or, without one, the time passing) closes it.
     */
    private void show(String slot, Supplier<View> ad, String label, String... before) {
        // Waiting for exposure first means ad.get() runs only once the ad view exists. That is why
        // the lookup is passed as a Supplier rather than as a view.
        waitFor(slot + ".onAdExposure");
        View view = ad.get();
        assertNotNull(label + " shown", text(view, label));
        // The tap goes to the ad's root view, so the adapter must handle clicks anywhere on the
        // ad.
        view.performClick();
        waitFor(slot + ".onAdClicked");
        // The extra events are awaited in the order given, and only after the click. For a reward
        // ad this means ".onVideoPlayComplete" must arrive before the close is tried.
        for (String event : before) {
            waitFor(slot + event);
        }
        View close = text(view, "\u00d7");
        if (close != null) {
            close.performClick();
        }
        waitFor(slot + ".onAdClosed");
    }

    private void banner(String slot, String label) {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd(slot, container, activity, callback(slot));
        show(slot, () -> container.getChildAt(0), label);
    }

    private void interstitial(String slot, String label) {
        SCAdSDK.getINS().loadInterstitialAd(slot, activity, callback(slot));
        show(slot, this::top, label);
    }

    private void splash(String slot, String label) {
        FrameLayout container = container();
        SCAdSDK.getINS().loadSplashAd(slot, container, null, activity, callback(slot));
        show(slot, () -> container.getChildAt(0), label);
    }

    private void reward(String slot, String label) {
        // Portrait orientation is passed on every reward load in this class.
        SCAdSDK.getINS().loadRewardVideoAd(slot, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity, callback(slot));
        show(slot, this::top, label, ".onVideoPlayComplete");
    }

    /** Loads count native items, each rendered into its own holder in list, as a host does. */
    private void feed(final String slot, int count) {
        // Replacing the content view detaches the earlier formats' views, and clearing items
        // restarts the listener numbering at 0 for each feed.
        list = new LinearLayout(activity);
        activity.setContentView(list);
        items.clear();
        SCAdSDK.getINS().loadNativeExpressAd(slot, activity, count, new NativeAdCallback() {
            @Override
            public void onLoadSuccess(List<FlowInfoItem> loaded) {
                // Records the number delivered, e.g. "gdt-native.onLoadSuccess(3)". Tests wait on
                // this string to check each network's count.
                record(slot + ".onLoadSuccess(" + loaded.size() + ")");
                for (FlowInfoItem item : loaded) {
                    // items.size() is read before the add below. Three loaded items are therefore
                    // named "item 0", "item 1" and "item 2".
                    item.setListener(callback(slot + " item " + items.size()));
                    FrameLayout holder = new FrameLayout(activity);
                    // The holder joins the list before render, so each item renders into a view
                    // that is already attached.
                    list.addView(holder);
                    item.render(holder);
                    items.add(item);
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                record(slot + ".onLoadFail(" + errorCode + ", " + message + ")");
            }
        });
    }

    /** Native item 0 of slot, shown and exposed. */
    private ViewGroup nativeItem(String slot, String label) {
        // Asks for a single item; the native tests then use only item 0.
        feed(slot, 1);
        waitFor(slot + " item 0.onAdExposure");
        ViewGroup holder = (ViewGroup) list.getChildAt(0);
        assertNotNull(label + " shown", text(holder, label));
        return holder;
    }

    private void tapNative(String slot, View click, View close) {
        click.performClick();
        waitFor(slot + " item 0.onAdClicked");
        close.performClick();
        waitFor(slot + " item 0.onAdClosed");
    }

    /** An empty code id fails at the network, then at the next entry (also empty), and the default ad shows. */
    private void fallsToDefault(String slot, String kind) {
        // A default reward shows in RewardVideoActivity, which Robolectric records as a started
        // intent without launching it. So this branch checks the intent's target and its
        // rewardAdJson extra instead of waiting for exposure.
        if (kind.equals("reward")) {
            SCAdSDK.getINS().loadRewardVideoAd(slot, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity, callback(slot));
            // A one-element array lets the polling lambda keep the intent it found; a plain local
            // variable could not be assigned inside the lambda.
            Intent[] started = new Intent[1];
            assertTrue(waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
            assertEquals(RewardVideoActivity.class.getName(), started[0].getComponent().getClassName());
            assertTrue(started[0].getStringExtra("rewardAdJson").contains(slot + "-default"));
            return;
        }
        if (kind.equals("banner")) {
            SCAdSDK.getINS().loadBannerAd(slot, container(), activity, callback(slot));
        } else {
            SCAdSDK.getINS().loadSplashAd(slot, container(), null, activity, callback(slot));
        }
        waitFor(slot + ".onAdExposure");
        // Exposure alone does not show which ad was served. The single show notice for
        // "<slot>-default" ties the exposure to the default ad.
        assertTrue(waitUntil(() -> server.requests("/notice/show?ad=" + slot + "-default").size() == 1, 2000));
    }

    @Test
    public void baidu() {
        banner("baidu-banner", "Baidu banner ad");
        interstitial("baidu-interstitial", "Baidu interstitial ad");
        splash("baidu-splash", "Baidu splash ad");
        ViewGroup item = nativeItem("baidu-native", "Baidu native ad");
        // The item's view takes no taps: the host reports them through clicked().
        items.get(0).clicked();
        waitFor("baidu-native item 0.onAdClicked");
        tappable(item).performClick();
        waitFor("baidu-native item 0.onAdClosed");
        reward("baidu-reward", "Baidu reward video ad");
        fallsToDefault("baidu-empty", "banner");
    }

    @Test
    public void gdt() {
        banner("gdt-banner", "GDT banner ad");
        interstitial("gdt-interstitial", "GDT interstitial ad");
        splash("gdt-splash", "GDT splash ad");
        ViewGroup item = nativeItem("gdt-native", "GDT native express ad");
        // GDT and Toutiao items take the click on the holder's first child and close through their
        // "×" text.
        tapNative("gdt-native", item.getChildAt(0), text(item, "\u00d7"));
        reward("gdt-reward", "GDT reward video ad");
        fallsToDefault("gdt-empty", "banner");
    }

    @Test
    public void toutiao() {
        banner("toutiao-banner", "Toutiao banner ad");
        interstitial("toutiao-interstitial", "Toutiao interstitial ad");
        splash("toutiao-splash", "Toutiao splash ad");
        ViewGroup item = nativeItem("toutiao-native", "Toutiao feed ad");
        tapNative("toutiao-native", item.getChildAt(0), text(item, "\u00d7"));
        reward("toutiao-reward", "Toutiao reward video ad");
        fallsToDefault("toutiao-empty", "banner");
    }

    @Test
    public void sigmob() {
        splash("sigmob-splash", "Sigmob splash ad");
        reward("sigmob-reward", "Sigmob reward video ad");
        // Preload and load success both arrive: the ad is shown once, with no failure and no fallback.
        idle(1000);
        assertEquals("[sigmob-reward.onAdExposure, sigmob-reward.onAdClicked, sigmob-reward.onVideoPlayComplete, "
                + "sigmob-reward.onAdClosed]", events().subList(3, events().size()).toString());
        // No started activity means the default reward, which would run in RewardVideoActivity,
        // was not launched.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        fallsToDefault("sigmob-empty", "splash");
    }

    @Test
    public void oneway() {
        splash("oneway-splash", "Oneway splash ad");
        interstitial("oneway-interstitial", "Oneway interstitial ad");
        ViewGroup item = nativeItem("oneway-native", "Oneway feed ad");
        // The Oneway item takes its click on the holder itself and closes through the image inside
        // its ad logo view.
        tapNative("oneway-native", item, ((AdLogoView) item.findViewById(R.id.adLogo)).logoImage);
        reward("oneway-reward", "Oneway reward video ad");
        fallsToDefault("oneway-empty", "splash");
    }

    @Test
    public void feima() {
        reward("feima-reward", "FeiMa reward video ad");
        fallsToDefault("feima-empty", "reward");
    }

    @Test
    @Config(shadows = ShadowSdkAbsent.class, instrumentedPackages = "com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker")
    public void networkWithoutItsSdkFallsToTheNextSourceAndTheDefaultAd() {
        // The source and the next entry both name an absent SDK.
        fallsToDefault("baidu-empty", "banner");
        fallsToDefault("oneway-empty", "splash");
        fallsToDefault("feima-empty", "reward");
        // The test only requires exposure for this slot, whichever source ends up serving it with
        // every probe returning false.
        SCAdSDK.getINS().loadInterstitialAd("toutiao-interstitial", activity, callback("toutiao-interstitial"));
        waitFor("toutiao-interstitial.onAdExposure");
        // The campaign falls short of 3, and the top-up source has no SDK either.
        feed("toutiao-native", 3);
        waitFor("toutiao-native.onLoadSuccess(1)");
    }

    @Test
    public void h5ShowsTheSlotsPage() {
        FrameLayout banner = container();
        SCAdSDK.getINS().loadBannerAd("h5-banner", banner, activity, callback("h5-banner"));
        waitFor("h5-banner.onAdExposure");
        // The banner's X5 view must have loaded the slot's own static page from the test server.
        assertEquals(server.base() + "/static/h5-banner.html", page(banner));

        SCAdSDK.getINS().loadInterstitialAd("h5-interstitial", activity, callback("h5-interstitial"));
        // The h5 interstitial appears in a Dialog rather than in the activity, so its view is
        // found under the dialog window's decor view.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        BannerH5 h5 = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), BannerH5.class);
        assertEquals(server.base() + "/static/h5-interstitial.html", page(h5));
        // Every clickable ImageView directly under the h5 view is tapped, and together these taps
        // must close the ad.
        for (int i = 0; i < h5.getChildCount(); i++) {
            if (h5.getChildAt(i) instanceof ImageView && h5.getChildAt(i).hasOnClickListeners()) {
                h5.getChildAt(i).performClick();
            }
        }
        waitFor("h5-interstitial.onAdClosed");

        FrameLayout splash = container();
        SCAdSDK.getINS().loadSplashAd("h5-splash", splash, null, activity, callback("h5-splash"));
        assertTrue(waitUntil(() -> splash.getChildCount() > 0, 5000));
        assertEquals(server.base() + "/static/h5-splash.html", page(splash));
        // The skip label is looked up by its exact leading text.
        text(splash, "点击跳过").performClick();
        waitFor("h5-splash.onAdClosed");
        // The countdown stops with the skip: no second close when it would have run out.
        idle(6000);
        assertEquals(1, Collections.frequency(events(), "h5-splash.onAdClosed"));
        // A splash loaded over another: the first one's countdown ends with it.
        SCAdSDK.getINS().loadSplashAd("h5-splash", splash, null, activity, callback("first"));
        assertTrue(waitUntil(() -> splash.getChildCount() > 0, 5000));
        View first = splash.getChildAt(0);
        idle(2000);
        SCAdSDK.getINS().loadSplashAd("h5-splash", splash, null, activity, callback("second"));
        // The wait checks that child 0 is a different view, so the second load must replace the
        // first view rather than reuse it.
        assertTrue(waitUntil(() -> splash.getChildCount() > 0 && splash.getChildAt(0) != first, 5000));
        idle(3500);
        assertEquals(Collections.emptyList(), events().stream().filter(e -> e.startsWith("first.")).collect(Collectors.toList()));
        assertEquals(1, splash.getChildCount());
        // The same splash view loads again; its page denies location and mixed content.
        SplashH5 again = new SplashH5(activity);
        // The same SplashH5 is loaded twice with two empty strings. The checks below then run on
        // the view after its reload.
        again.loadAd(server.base() + "/static/h5-splash.html", "", "");
        again.loadAd(server.base() + "/static/h5-splash.html", "", "");
        android.webkit.WebView web = (android.webkit.WebView) find(again, com.tencent.smtt.sdk.WebView.class).getView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        List<Boolean> allowed = new ArrayList<>();
        // The lambda is the GeolocationPermissions.Callback. It records the allow flag of each
        // invoke, so exactly one false means the page answered once and refused.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.base(), (origin, allow, retain) -> allowed.add(allow));
        assertEquals(Collections.singletonList(false), allowed);
    }

    /** The first view of that kind under root (or root). */
    private static <T> T find(View root, Class<T> kind) {
        // Same walk as text: the root is tested first, then its children depth-first, and the
        // first match is returned.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page an h5 ad loaded into its X5 web view (a platform WebView under Robolectric). */
    private static String page(View root) {
        // Throws NullPointerException when root holds no X5 WebView, so this helper is only used
        // on views that have already shown an h5 page.
        return shadowOf((android.webkit.WebView) find(root, com.tencent.smtt.sdk.WebView.class).getView()).getLastLoadedUrl();
    }

    @Test
    public void nativeItemsFollowEachNetworksCountAndAreExposedOnce() {
        // GDT and Toutiao deliver the count asked for; Baidu takes no count and Oneway drops it.
        String[][] cases = {{"gdt-native", "3"}, {"toutiao-native", "3"}, {"baidu-native", "1"}, {"oneway-native", "1"}};
        for (String[] c : cases) {
            feed(c[0], 3);
            waitFor(c[0] + ".onLoadSuccess(" + c[1] + ")");
            waitFor(c[0] + " item 0.onAdExposure");
            // Rendered again (a list recycling its rows): no second exposure.
            FrameLayout again = new FrameLayout(activity);
            list.addView(again);
            items.get(0).render(again);
            idle(500);
            assertEquals(c[0], 1, Collections.frequency(events(), c[0] + " item 0.onAdExposure"));
        }
    }
}
