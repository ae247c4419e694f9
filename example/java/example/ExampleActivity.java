/*
 * Builds a vertical screen of four ad containers and offers one load method per ad format, each
 * handing the SDK a callback that records every event in the shared RECEIVED list and on standard
 * output. Banner and splash ads draw into their FrameLayouts. Native and content loads return a
 * list of items, and each item is drawn into a new FrameLayout added to its LinearLayout, with its
 * own Printer attached first. Loads must come after onCreate, because the containers are null
 * until then, and ExampleRun reads RECEIVED to learn which callbacks have arrived.
 */
package example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdDatas;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.IContentAd;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A host screen: containers for the view formats, the SDK's public load calls, and every callback
 * printed with its arguments.
 */
public class ExampleActivity extends Activity {

    /** Every callback received so far, as "name.method(args)". */
    public static final List<String> RECEIVED = new ArrayList<>();

    public FrameLayout bannerContainer;
    public FrameLayout splashContainer;
    public LinearLayout nativeContainer;
    public LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        root.addView(bannerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        nativeContainer = new LinearLayout(this);
        nativeContainer.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the native, content and splash containers split the space
        // under the 300-pixel banner into equal thirds.
        root.addView(nativeContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        splashContainer = new FrameLayout(this);
        root.addView(splashContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void loadBanner(String slot) {
        // The Printer name prefixes every recorded line, for example "banner
        // banner-own.onAdClicked()", and waitFor matches on exactly this text.
        SCAdSDK.getINS().loadBannerAd(slot, bannerContainer, this, new Printer("banner " + slot));
    }

    public void loadInterstitial(String slot) {
        SCAdSDK.getINS().loadInterstitialAd(slot, this, new Printer("interstitial " + slot));
    }

    public void loadSplash(String slot) {
        SCAdSDK.getINS().loadSplashAd(slot, splashContainer, null, this, new Printer("splash " + slot));
    }

    public void loadReward(String slot) {
        // Orientation is fixed to portrait, and no container is passed; the runner finds the
        // reward video in a started RewardVideoActivity.
        SCAdSDK.getINS().loadRewardVideoAd(slot, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, this,
                new Printer("reward " + slot));
    }

    /** Loads the news list of a content slot; each item, news or ad, is rendered into contentContainer. */
    public void loadContent(final String slot, String channel) {
        // The content ad object only starts fetching when loadContentAd is called below; the
        // callbacks from that load come to this anonymous callback.
        IContentAd contentAd = SCAdSDK.getINS().newContentAd(slot, this, new ContentAdCallback() {
            @Override
            public void onLoadSuccess(ContentAdDatas datas) {
                // This records the item count and the offset, for example "content
                // content-own.onLoadSuccess(10 items, offset 0)".
                print("content " + slot, "onLoadSuccess", datas.datas.size() + " items", "offset " + datas.offset);
                for (int i = 0; i < datas.datas.size(); i++) {
                    FlowInfoItem item = datas.datas.get(i);
                    // Each item gets its own listener name, "content <slot> item <i>", so its
                    // exposure and clicks can be told apart from the load's own lines.
                    item.setListener(new Printer("content " + slot + " item " + i));
                    FrameLayout holder = new FrameLayout(ExampleActivity.this);
                    // The holder is attached to the container before render, so the item draws
                    // into a view that is already on screen.
                    contentContainer.addView(holder);
                    item.render(holder);
                }
            }

            @Override
            public void onLoadFail(String code, String message) {
                print("content " + slot, "onLoadFail", code, message);
            }
        });
        // The first argument is 0, and channel passes through unchanged; the runner gives an empty
        // string.
        contentAd.loadContentAd(0, channel);
    }

    public void loadNative(final String slot, int count) {
        // count is the number of items asked of the SDK, and the runner asks for 2. Items are
        // added after any that earlier loads left in nativeContainer.
        SCAdSDK.getINS().loadNativeExpressAd(slot, this, count, new NativeAdCallback() {
            @Override
            public void onLoadSuccess(List<FlowInfoItem> list) {
                print("native " + slot, "onLoadSuccess", list.size() + " items");
                for (int i = 0; i < list.size(); i++) {
                    FlowInfoItem item = list.get(i);
                    item.setListener(new Printer("native " + slot + " item " + i));
                    FrameLayout holder = new FrameLayout(ExampleActivity.this);
                    nativeContainer.addView(holder);
                    holder.setTag(item); // the item, for taps that its view does not take (FlowInfoItem.clicked())
                    item.render(holder);
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                // Unlike the content callback, the native failure code arrives as an int.
                print("native " + slot, "onLoadFail", errorCode, message);
            }
        });
    }

    static void print(String name, String method, Object... args) {
        // Arrays.toString gives "[a, b]", and the regex strips the leading "[" and the trailing
        // "]". So print("x", "onAdFailed", "no fill", 3) records "x.onAdFailed(no fill, 3)", and a
        // call with no args records "x.onAdExposure()".
        String line = name + "." + method + "(" + Arrays.toString(args).replaceAll("^\\[|\\]$", "") + ")";
        // waitFor scans the list under this same lock, so an add never overlaps a scan.
        synchronized (RECEIVED) {
            RECEIVED.add(line);
        }
        System.out.println("callback " + line);
    }

    /** Prints each callback of one load. */
    static class Printer implements UniversalCallback {

        /**
         * The prefix of every line this Printer records, such as "native gdt-native item 0".
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onAdExposure() {
            print(name, "onAdExposure");
        }

        @Override
        public void onAdClicked() {
            print(name, "onAdClicked");
        }

        @Override
        public void onAdClosed() {
            print(name, "onAdClosed");
        }

        @Override
        public void onAdFailed(String message, int errorCode) {
            // The message is recorded before the code, the reverse of the order in the native
            // onLoadFail line.
            print(name, "onAdFailed", message, errorCode);
        }

        @Override
        public void onVideoPlayComplete() {
            print(name, "onVideoPlayComplete");
        }
    }
}
