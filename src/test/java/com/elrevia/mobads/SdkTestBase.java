package com.elrevia.mobads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrevia.mobads.plugin.view.AdLogoView;

import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServerStandIn;

/**
 * Starts the ad server stand-in, points the SDK's config URL at it, starts the SDK afresh as a host
 * app does, and gives a host Activity and a callback that records what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected AdServerStandIn server;
    protected Activity activity;
    private FrameLayout root;
    /** The callbacks received, as "name.method" or "name.method(args)". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        server = new AdServerStandIn();
        final String configUrl = server.configUrl();
        UrlConfig.setUrls(new ProductUrl() {
            @Override
            public String getAdConfigUrl() {
                return configUrl;
            }
        });
        // Robolectric keeps static state between tests: forget the previous test's init.
        for (String name : new String[]{"mContext", "impl", "trackApi"}) {
            Field field = SCAdSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(SCAdSDK.getINS(), null);
        }
        SCAdSDK.getINS().init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        controller.start().resume().visible();
        // The window manager's part: the app's window is visible to the user.
        Object viewRoot = activity.getWindow().getDecorView().getParent();
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A container laid out in the host Activity. */
    protected FrameLayout container() {
        FrameLayout container = new FrameLayout(activity);
        root.removeAllViews();
        root.addView(container);
        idle(10);
        return container;
    }

    /** The first view under root, outside the ad logo, that reacts to a tap. */
    protected static View clickable(View root) {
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

    protected void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    protected List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    protected UniversalCallback callback(final String name) {
        return new UniversalCallback() {
            @Override
            public void onAdExposure() {
                record(name + ".onAdExposure");
            }

            @Override
            public void onAdClicked() {
                record(name + ".onAdClicked");
            }

            @Override
            public void onAdClosed() {
                record(name + ".onAdClosed");
            }

            @Override
            public void onAdFailed(String message, int errorCode) {
                record(name + ".onAdFailed(" + message + ", " + errorCode + ")");
            }

            @Override
            public void onVideoPlayComplete() {
                record(name + ".onVideoPlayComplete");
            }
        };
    }

    /** Runs the main thread and its clock until the event is recorded; fails after 20 s of clock. */
    protected void waitFor(final String event) {
        if (!waitUntil(() -> events().contains(event), 20000)) {
            fail("no " + event + " in " + events());
        }
    }

    /** Runs the main thread and its clock until the condition holds, for at most the given clock time. */
    protected boolean waitUntil(BooleanSupplier condition, long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets worker threads run for a moment, then runs the main thread with its clock moved on. */
    protected static void idle(long millis) {
        try {
            Thread.sleep(Math.min(millis, 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
