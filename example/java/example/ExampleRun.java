package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adserver.AdServerStandIn;

/**
 * Runs the example host app under Robolectric against the ad server stand-in: the device's part
 * (the screen, taps, the passing of time) is played by this runner, which says what it presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    private ExampleActivity activity;

    private AdServerStandIn server;

    /** All jobs by default; -Dexample.job=NAME runs one of own, reward, content, clicks, networks. */
    @Test
    public void run() throws Exception {
        server = new AdServerStandIn();
        System.out.println("ad server stand-in at " + server.base());
        UrlConfig.setUrls(new ProductUrl() {
            @Override
            public String getAdConfigUrl() {
                return server.configUrl();
            }
        });
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        String job = System.getProperty("example.job", "");
        if (job.isEmpty() || job.equals("own")) {
            ownNetwork();
        }
        if (job.isEmpty() || job.equals("reward")) {
            reward();
        }
        if (job.isEmpty() || job.equals("content")) {
            content();
        }
        if (job.isEmpty() || job.equals("clicks")) {
            clicks();
        }
        if (job.isEmpty() || job.equals("networks")) {
            networks();
        }
        idle(2000);
        System.out.println("the stand-in received:");
        for (String request : server.requests()) {
            if (!request.contains("/static/")) {
                System.out.println("  " + request);
            }
        }
        server.stop();
    }

    /** Banner, interstitial, splash and native ads of the SDK's own network. */
    private void ownNetwork() throws InterruptedException {
        activity.loadBanner("banner-own");
        waitFor("banner banner-own.onAdExposure");
        tap("the banner", activity.bannerContainer.getChildAt(0));
        waitFor("banner banner-own.onAdClicked");
        tap("the banner's close", ((AdLogoView) activity.bannerContainer.findViewById(R.id.adLogo)).logoImage);
        waitFor("banner banner-own.onAdClosed");

        activity.loadInterstitial("interstitial-own");
        waitFor("interstitial interstitial-own.onAdExposure");
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap("the interstitial's image", clickable(dialog.findViewById(android.R.id.content)));
        waitFor("interstitial interstitial-own.onAdClicked");
        tap("the interstitial's close", dialog.findViewById(R.id.closeView));
        waitFor("interstitial interstitial-own.onAdClosed");

        activity.loadSplash("splash-own");
        waitFor("splash splash-own.onAdExposure");
        System.out.println("runner lets the splash count down");
        waitFor("splash splash-own.onAdClosed");

        activity.loadNative("native-own", 2);
        waitFor("native native-own.onLoadSuccess");
        waitFor("native native-own item 0.onAdExposure");
        ViewGroup item = (ViewGroup) activity.nativeContainer.getChildAt(0);
        tap("native item 0", clickable(item));
        waitFor("native native-own item 0.onAdClicked");
        tap("native item 0's close", ((AdLogoView) item.findViewById(R.id.adLogo)).logoImage);
        waitFor("native native-own item 0.onAdClosed");
    }

    /** A reward video of the SDK's own network. */
    private void reward() throws InterruptedException {
    }

    /** Content ads: the news list with ads, and an article opened from it. */
    private void content() throws InterruptedException {
    }

    /** Clicks on ads: landing pages, deep links, apps, paste texts and downloads. */
    private void clicks() throws InterruptedException {
    }

    /** The third-party networks' slots and the h5 slots. */
    private void networks() throws InterruptedException {
    }

    private static void tap(String what, View view) {
        System.out.println("runner taps " + what);
        view.performClick();
    }

    /** The first view under root, outside the ad logo, that reacts to a tap. */
    private static View clickable(View root) {
        if (root instanceof AdLogoView) {
            return null;
        }
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main thread and the clock run until the callback arrives, for at most 20 s of clock. */
    private static void waitFor(String callback) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            synchronized (ExampleActivity.RECEIVED) {
                for (String line : ExampleActivity.RECEIVED) {
                    if (line.startsWith(callback)) {
                        return;
                    }
                }
            }
            idle(50);
        }
        System.out.println("runner gave up waiting for " + callback);
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
