/*
 * Runs the example host under Robolectric against a local ad server object. It points the SDK's
 * config URL at that server, creates ExampleActivity, and then runs one or all of five jobs; each
 * job loads ads, taps views and waits for callback lines in ExampleActivity.RECEIVED. Time passes
 * only through idle, which sleeps in real time and then moves the main looper's clock on by the
 * same amount, so both background work and scheduled UI work can run. waitFor prints a line
 * instead of failing when a callback never comes, so later steps still run. At the end the
 * requests the server received, except static files, are printed and the server is stopped.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentNewsDetailActivity;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.LtextTemplate;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.Pic3Template;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward.RewardVideoActivity;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.jsinterface.TrackJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adserver.AdServerStandIn;

/**
 * Runs the example host app under Robolectric against the ad server stand-in: the device's part
 * (the screen, taps, the passing of time) is played by this runner, which says what it presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    /**
     * A single activity serves every job, so its containers keep the views of earlier loads; feed
     * counts from the current child count for this reason.
     */
    private ExampleActivity activity;

    /**
     * Created at the start of run. The jobs use it for its base URL and for the requests it has
     * logged.
     */
    private AdServerStandIn server;

    /** All jobs by default; -Dexample.job=NAME runs one of own, reward, content, clicks, networks. */
    @Test
    public void run() throws Exception {
        server = new AdServerStandIn();
        System.out.println("ad server stand-in at " + server.base());
        // Only getAdConfigUrl is overridden, and it returns the server's config URL.
        UrlConfig.setUrls(new ProductUrl() {
            @Override
            public String getAdConfigUrl() {
                return server.configUrl();
            }
        });
        // setup() runs create, start and resume, so onCreate has built the containers before any
        // load.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // An unset property gives "", which runs every job in the fixed order below. An unknown
        // name matches no branch, leaving only the final idle and the request list.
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
        // Gives pending work 2 s of real and clock time to reach the server before its requests
        // are listed.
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
        // waitFor matches a prefix, so this text matches the recorded line "banner
        // banner-own.onAdExposure()".
        waitFor("banner banner-own.onAdExposure");
        tap("the banner", activity.bannerContainer.getChildAt(0));
        waitFor("banner banner-own.onAdClicked");
        // The close control is the image inside the AdLogoView with id adLogo.
        tap("the banner's close", ((AdLogoView) activity.bannerContainer.findViewById(R.id.adLogo)).logoImage);
        waitFor("banner banner-own.onAdClosed");

        activity.loadInterstitial("interstitial-own");
        waitFor("interstitial interstitial-own.onAdExposure");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // clickable skips the AdLogoView subtree, so the tap lands on the ad's content rather than
        // its logo.
        tap("the interstitial's image", clickable(dialog.findViewById(android.R.id.content)));
        waitFor("interstitial interstitial-own.onAdClicked");
        tap("the interstitial's close", dialog.findViewById(R.id.closeView));
        waitFor("interstitial interstitial-own.onAdClosed");

        activity.loadSplash("splash-own");
        waitFor("splash splash-own.onAdExposure");
        System.out.println("runner lets the splash count down");
        // No tap is made: the splash closes on its own as waitFor moves the clock on.
        waitFor("splash splash-own.onAdClosed");

        activity.loadNative("native-own", 2);
        waitFor("native native-own.onLoadSuccess");
        waitFor("native native-own item 0.onAdExposure");
        // Child 0 is the holder of the first item, provided no earlier job filled nativeContainer.
        ViewGroup item = (ViewGroup) activity.nativeContainer.getChildAt(0);
        tap("native item 0", clickable(item));
        waitFor("native native-own item 0.onAdClicked");
        tap("native item 0's close", ((AdLogoView) item.findViewById(R.id.adLogo)).logoImage);
        waitFor("native native-own item 0.onAdClosed");
    }

    /** A reward video of the SDK's own network. */
    private void reward() throws InterruptedException {
        activity.loadReward("reward-own");
        System.out.println("runner loads reward-own again while the first is loading");
        // Both loads use the same Printer name, so their recorded lines cannot be told apart.
        activity.loadReward("reward-own");
        Intent intent = null;
        // Polls for up to 400 × 50 ms = 20 s. The inner while drains every started intent, keeping
        // the one for RewardVideoActivity and dropping the rest.
        for (int i = 0; i < 400 && intent == null; i++) {
            idle(50);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(
                        RewardVideoActivity.class.getName())) {
                    intent = next;
                }
            }
        }
        // Without the intent, the rest of this job is skipped and run goes on to the next job.
        if (intent == null) {
            System.out.println("runner gave up waiting for RewardVideoActivity");
            return;
        }
        // The device's part: the stand-in's video is a 6 s clip that takes 300 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(activity,
                        Uri.parse(server.base() + "/static/reward-video.mp4")),
                new ShadowMediaPlayer.MediaInfo(6000, 300));
        // Frames come only as the clock moves, so the countdown's animation does not run the clock on.
        ShadowChoreographer.setPaused(true);
        System.out.println("runner opens RewardVideoActivity and gives the video view its surface");
        // Building the activity from the captured intent gives it the extras the SDK put there.
        Activity video = Robolectric.buildActivity(
                RewardVideoActivity.class, intent).setup().get();
        TextureView videoView = video.findViewById(R.id.videoView);
        // The runner calls the texture listener itself with a 1080×1920 surface so that video
        // playback can begin.
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        idle(1000);
        tap("the sound button (mute)", video.findViewById(R.id.videoVoice));
        idle(500);
        // Mute and then unmute, 500 ms of clock apart, with the video playing in between.
        tap("the sound button (unmute)", video.findViewById(R.id.videoVoice));
        System.out.println("runner lets the video play");
        // waitFor allows 20 s of clock, which is more than the 6 s clip plus its 300 ms
        // preparation.
        waitFor("reward reward-own.onVideoPlayComplete");
        tap("the end card's button", video.findViewById(R.id.adClickBt));
        waitFor("reward reward-own.onAdClicked");
        tap("the end card's close", video.findViewById(R.id.adClose));
        waitFor("reward reward-own.onAdClosed");
        // Frames are resumed so that animations in later jobs run normally.
        ShadowChoreographer.setPaused(false);
    }

    /** Content ads: the news list with ads, and an article opened from it. */
    private void content() throws InterruptedException {
        /** The first non-empty text under a view, for naming what a row shows. */
        class Texts {
            /**
             * A depth-first search that checks TextView before ViewGroup. An empty text counts as
             * null, so the search moves on to later siblings.
             */
            String first(View view) {
                if (view instanceof TextView) {
                    CharSequence text = ((TextView) view).getText();
                    return text == null || text.length() == 0 ? null : text.toString();
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        String found = first(((ViewGroup) view).getChildAt(i));
                        if (found != null) {
                            return found;
                        }
                    }
                }
                return null;
            }

            /**
             * Only these two template classes count as news; any other view in the list is
             * reported as an ad.
             */
            boolean isNews(View view) {
                return view instanceof LtextTemplate
                        || view instanceof Pic3Template;
            }
        }
        Texts texts = new Texts();
        activity.loadContent("content-own", "");
        waitFor("content content-own.onLoadSuccess");
        // Gives the items that were just added 500 ms to render before they are inspected.
        idle(500);
        for (int i = 0; i < activity.contentContainer.getChildCount(); i++) {
            // Child 0 of each holder is the view that item.render put there.
            View shown = ((ViewGroup) activity.contentContainer.getChildAt(i)).getChildAt(0);
            System.out.println("runner sees item " + i + ": " + (texts.isNews(shown) ? "news" : "ad") + " \""
                    + texts.first(shown) + "\"");
        }
        // Item 0's template is tapped, and the intent it starts is read from the application's
        // queue right after.
        tap("news item 0", ((ViewGroup) activity.contentContainer.getChildAt(0)).getChildAt(0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("runner opens the started " + intent.getComponent().getShortClassName()
                + " for article " + intent.getStringExtra("articleId"));
        ContentNewsDetailActivity detail = Robolectric.buildActivity(
                ContentNewsDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.listView);
        // Waits until the adapter has more than one row, for up to 200 × 50 ms = 10 s, then gives
        // 3 s more for later rows and ads.
        for (int i = 0; i < 200 && list.getAdapter().getCount() <= 1; i++) {
            idle(50);
        }
        idle(3000);
        String title = null;
        String author = null;
        String time = null;
        int images = 0;
        int adSlots = 0;
        int adSlotsFilled = 0;
        int recommendNews = 0;
        int recommendAds = 0;
        boolean related = false;
        // Rows are sorted in list order. A row with titleView holds the header. Once the marker
        // row is seen, rows count as recommended news or ads, and TextView rows are skipped.
        // Before the marker, rows count as images, article text, or ad slots.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so rows can be read even
            // though the ListView never lays them out.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            View shown = row.getChildAt(0);
            if (row.findViewById(R.id.titleView) != null) {
                title = ((TextView) row.findViewById(R.id.titleView)).getText().toString();
                author = ((TextView) row.findViewById(R.id.authorView)).getText().toString();
                time = ((TextView) row.findViewById(R.id.timeView)).getText().toString();
            } else if (related) {
                if (texts.isNews(shown)) {
                    recommendNews++;
                } else if (!(shown instanceof TextView)) {
                    recommendAds++;
                }
            } else if (shown instanceof ImageView) {
                images++;
            } else if (shown instanceof TextView) {
                String text = texts.first(shown);
                // Once related is true it stays true: every later row without a titleView takes
                // the branch above, so no later text row can reset it.
                related = "相关阅读".equals(text);
                if (!related) {
                    System.out.println("runner sees the article text \"" + text + "\"");
                }
            } else if (shown != null && shown.getClass() == FrameLayout.class) {
                adSlots++;
                if (((ViewGroup) shown).getChildCount() > 0) {
                    adSlotsFilled++;
                }
            }
        }
        System.out.println("runner sees the article \"" + title + "\" by " + author + " at " + time + ", "
                + images + " images, " + adSlotsFilled + " of " + adSlots + " ad slots filled, float ad "
                + (((ViewGroup) detail.findViewById(R.id.floatAdContainerView)).getChildCount() > 0 ? "shown" : "empty")
                + ", recommend list " + recommendNews + " news and " + recommendAds + " ads, toolbar title \""
                + ((TextView) detail.findViewById(R.id.title_tv)).getText() + "\"");
    }

    /** Clicks on ads: landing pages, deep links, apps, paste texts and downloads. */
    private void clicks() throws InterruptedException {
        // Captured once for Device, whose methods use the application's shadows for started
        // activities, packages and downloads.
        final Application app = RuntimeEnvironment.getApplication();
        final PackageManager packages = app.getPackageManager();
        final DownloadManager downloads =
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The device's part: the started activities, installed apps, the download manager's work.
        class Device {
            /**
             * Loads the banner, waits for exposure, clears any queued started intents and then
             * taps. This way, started() returns only what this click opened.
             */
            void tapBanner(String slot) throws InterruptedException {
                activity.loadBanner(slot);
                waitFor("banner " + slot + ".onAdExposure");
                shadowOf(app).clearNextStartedActivities();
                tap("the " + slot + " banner", activity.bannerContainer.getChildAt(0));
                waitFor("banner " + slot + ".onAdClicked");
            }

            Intent started() throws InterruptedException {
                // peekNextStartedActivity leaves the queue as it is. The loop waits up to 200 × 50
                // ms = 10 s, and getNextStartedActivity then takes the intent off the queue.
                for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    idle(50);
                }
                Intent intent = shadowOf(app).getNextStartedActivity();
                // toUri(0) prints the intent's action, data, component and extras on one line.
                System.out.println("  started: " + (intent == null ? "nothing" : intent.toUri(0)));
                return intent;
            }

            /**
             * Registers the package plus a MainActivity with a MAIN/LAUNCHER filter, so that a
             * launch-intent lookup for pkg finds an activity.
             */
            void install(String pkg) {
                System.out.println("runner installs " + pkg + " with a launcher activity");
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                shadowOf(packages).installPackage(info);
                ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
                shadowOf(packages).addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(packages).addIntentFilterForActivity(main, filter);
            }

            /** Waits for the SDK's next DownloadManager request; runner then fetches it and broadcasts completion. */
            void completeDownload(int count) throws InterruptedException {
                // count is the total number of requests expected once this ad has enqueued its
                // own. The loop waits up to 10 s for the shadow to reach it.
                for (int i = 0; i < 200 && shadowOf(downloads).getRequestCount() < count; i++) {
                    idle(50);
                }
                // With count requests the ids run from 0 to count − 1, so the latest is count − 1;
                // the first download gives count 1 and id 0.
                long id = shadowOf(downloads).getRequestCount() - 1; // the shadow's ids start at 0
                ShadowDownloadManager.ShadowRequest request =
                        shadowOf(shadowOf(downloads).getRequest(id));
                System.out.println("  download " + id + " enqueued: " + request.getUri() + " -> "
                        + request.getDestination() + " (" + request.getMimeType() + ")");
                System.out.println("runner completes download " + id);
                // Fetches the URI from the server and writes it to the requested destination,
                // replacing any earlier file. If this fails, the completion broadcast below is
                // still sent.
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, Paths.get(request.getDestination().getPath()),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    System.out.println("  download failed: " + e);
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                // After completion, this reports whatever activity the SDK starts next, for
                // example an install screen.
                started();
            }
        }
        Device device = new Device();

        // A url ad: its landing page in the activity the SDK picks; the runner plays the page.
        device.tapBanner("click-url");
        // The SDK chooses the landing activity, and the runner builds it from the intent's
        // component class name.
        Intent page = device.started();
        try {
            Activity landing = Robolectric.buildActivity(
                    Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page)
                    .setup().get();
            WebView web = landing.findViewById(R.id.webview);
            // The shadow WebView loads nothing itself; it only records the URL, so the runner
            // fetches the page's HTML on its own.
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("  " + landing.getClass().getSimpleName() + " loads " + url);
            String html;
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The "\A" delimiter makes the whole stream a single token.
                html = in.useDelimiter("\\A").next();
            }
            // Returns group 1 of the first match, or "" when the pattern is not found.
            Function<String, String> find = regex -> {
                Matcher m = Pattern.compile(regex).matcher(html);
                return m.find() ? m.group(1) : "";
            };
            String title = find.apply("<title>(.*?)</title>");
            // The order is description, keywords, title, url, the array that track receives in the
            // page's place.
            String[] metas = {find.apply("name=\"description\" content=\"(.*?)\""),
                    find.apply("name=\"keywords\" content=\"(.*?)\""), title, url};
            System.out.println("runner plays the page: its title, and its script's srsc_track.track("
                    + Arrays.toString(metas) + ")");
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
            ((TrackJsInterface) shadowOf(web).getJavascriptInterface("srsc_track"))
                    .track(metas);
            System.out.println("  title bar: " + ((TextView) landing.findViewById(R.id.title_tv)).getText());
            tap("the landing page's close", landing.findViewById(R.id.image_close_btn));
            // Prints true if the close tap finished the landing activity.
            System.out.println("  landing page finishing: " + landing.isFinishing());
        } catch (Exception e) {
            System.out.println("  landing page failed: " + e);
        }

        // A deeplink ad: the deep link's intent.
        device.tapBanner("click-deeplink");
        device.started();

        // A paste ad: its text on the clipboard, then its app opened.
        device.install("com.example.pasteapp");
        device.tapBanner("click-paste");
        device.started();
        System.out.println("  clipboard: " + ((ClipboardManager) app.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // A download ad (interaction 2): the APK enqueued, then its install through the provider.
        int enqueued = shadowOf(downloads).getRequestCount();
        device.tapBanner("click-download");
        device.completeDownload(++enqueued);

        // An app ad: downloaded and installed, then the installed app opened.
        device.tapBanner("click-app");
        device.completeDownload(++enqueued);
        device.install("com.example.clickapp");
        System.out.println("runner announces the install of com.example.clickapp; lets 5 s pass");
        // The data URI names the package that was just installed, and the ad's app is opened only
        // after this broadcast; started() then waits up to 10 s for the launch.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.clickapp")));
        device.started();

        // An interaction-3 ad: the landing page answers the real download link and a click id.
        device.tapBanner("click-gdt3");
        device.completeDownload(++enqueued);
        // Lists the requests the server logged for this ad's landing page.
        System.out.println("  the landing page was asked: " + server.requests("/static/click-gdt3"));
    }

    /** The third-party networks' slots and the h5 slots. */
    private void networks() throws InterruptedException {
        /** Loads each kind of slot from the host, finds the stand-in's ad on screen and plays the user's part. */
        class Slots {
            /** The first view under root showing text, or null. */
            View withText(View root, String text) {
                // Matches by text prefix and skips nothing, so hidden views can match too.
                return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text),
                        v -> false);
            }

            /** The first shown text under root other than the close mark: what the ad says. */
            String label(View root) {
                View text = find(root, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE
                        && !((TextView) v).getText().toString().matches("|\u00d7"), v -> false);
                return text == null ? null : ((TextView) text).getText().toString();
            }

            /** The first shown view under root that reacts to a tap, root included. */
            View tappable(View root) {
                // Subtrees that are not VISIBLE are skipped whole, and root itself is returned if
                // it has a click listener.
                return find(root, View::hasOnClickListeners, v -> v.getVisibility() != View.VISIBLE);
            }

            /** The view laid last over the activity: a full-screen ad. */
            View top() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The last child of android.R.id.content is the view added most recently over the
                // activity's own layout.
                return content.getChildAt(content.getChildCount() - 1);
            }

            /** The X5 web view of an h5 ad. */
            com.tencent.smtt.sdk.WebView web(View root) {
                return (com.tencent.smtt.sdk.WebView) find(root, v -> v instanceof com.tencent.smtt.sdk.WebView, v -> false);
            }

            /** The page an h5 ad loaded into its X5 web view (a platform WebView here). */
            String page(View root) {
                // The h5 web view's getView() is cast to the platform WebView, whose shadow has
                // recorded the URL it loaded.
                return shadowOf((WebView) web(root).getView()).getLastLoadedUrl();
            }

            /**
             * Load, wait for exposure, tap the ad root, wait for the click, tap the "×", wait for
             * the close. interstitial and reward follow the same order, with their views taken
             * from top().
             */
            void banner(String slot) throws InterruptedException {
                activity.loadBanner(slot);
                waitFor("banner " + slot + ".onAdExposure");
                View ad = activity.bannerContainer.getChildAt(0);
                System.out.println("runner sees \"" + label(ad) + "\" in the banner container");
                tap("the banner", ad);
                waitFor("banner " + slot + ".onAdClicked");
                tap("the banner's \u00d7", withText(ad, "\u00d7"));
                waitFor("banner " + slot + ".onAdClosed");
            }

            void interstitial(String slot) throws InterruptedException {
                activity.loadInterstitial(slot);
                waitFor("interstitial " + slot + ".onAdExposure");
                View ad = top();
                System.out.println("runner sees \"" + label(ad) + "\" over the screen");
                tap("the interstitial", ad);
                waitFor("interstitial " + slot + ".onAdClicked");
                tap("the interstitial's \u00d7", withText(ad, "\u00d7"));
                waitFor("interstitial " + slot + ".onAdClosed");
            }

            void splash(String slot) throws InterruptedException {
                activity.loadSplash(slot);
                waitFor("splash " + slot + ".onAdExposure");
                View ad = activity.splashContainer.getChildAt(0);
                System.out.println("runner sees \"" + label(ad) + "\" in the splash container");
                tap("the splash", ad);
                waitFor("splash " + slot + ".onAdClicked");
                // A splash with a "×" is closed by tapping it; otherwise waitFor's clock moves the
                // countdown on to its close.
                if (withText(ad, "\u00d7") != null) {
                    tap("the splash's \u00d7", withText(ad, "\u00d7"));
                } else {
                    System.out.println("runner lets the splash count down");
                }
                waitFor("splash " + slot + ".onAdClosed");
            }

            /** hostClick: the item's view takes no taps, so the host hands the tap to its clicked(). */
            void feed(String slot, boolean hostClick) throws InterruptedException {
                // The count before the load, so that `first` indexes this load's item 0 among the
                // items earlier loads left behind.
                int first = activity.nativeContainer.getChildCount();
                activity.loadNative(slot, 2);
                // Waits on item 0's exposure and not on onLoadSuccess, so item 0 has been drawn
                // before it is tapped.
                waitFor("native " + slot + " item 0.onAdExposure");
                ViewGroup item = (ViewGroup) activity.nativeContainer.getChildAt(first);
                System.out.println("runner sees " + (activity.nativeContainer.getChildCount() - first)
                        + " native items, item 0 \"" + label(item) + "\"");
                if (hostClick) {
                    System.out.println("runner taps native item 0 (the host calls its clicked())");
                    ((FlowInfoItem) item.getTag()).clicked();
                } else {
                    tap("native item 0", tappable(item));
                }
                waitFor("native " + slot + " item 0.onAdClicked");
                // Looks for the close control in three places, in order: a "×" text, then the
                // AdLogoView logo image, then any tappable view in the item.
                View close = withText(item, "\u00d7");
                if (close == null && item.findViewById(R.id.adLogo) != null) {
                    close = ((AdLogoView) item.findViewById(R.id.adLogo)).logoImage;
                }
                tap("native item 0's close", close != null ? close : tappable(item));
                waitFor("native " + slot + " item 0.onAdClosed");
            }

            void reward(String slot) throws InterruptedException {
                activity.loadReward(slot);
                waitFor("reward " + slot + ".onAdExposure");
                View ad = top();
                System.out.println("runner sees \"" + label(ad) + "\" over the screen");
                // The video is tapped while it plays, and then the runner waits for playback to
                // finish.
                tap("the video", ad);
                waitFor("reward " + slot + ".onAdClicked");
                System.out.println("runner lets the video play");
                waitFor("reward " + slot + ".onVideoPlayComplete");
                tap("the video's \u00d7", withText(ad, "\u00d7"));
                waitFor("reward " + slot + ".onAdClosed");
            }

            /** A slot whose code id is empty: its network fails, the next entry fails, the default ad shows. */
            void empty(String slot, String kind) throws InterruptedException {
                System.out.println("runner loads " + slot + " (empty code id, next entry empty too)");
                if (kind.equals("banner")) {
                    activity.loadBanner(slot);
                    waitFor("banner " + slot + ".onAdExposure");
                    System.out.println("runner sees the default ad \"" + label(activity.bannerContainer) + "\" in the banner container");
                } else if (kind.equals("splash")) {
                    activity.loadSplash(slot);
                    waitFor("splash " + slot + ".onAdExposure");
                    System.out.println("runner sees the default ad in the splash container: "
                            + activity.splashContainer.getChildAt(0).getClass().getSimpleName());
                    System.out.println("runner lets the splash count down");
                    waitFor("splash " + slot + ".onAdClosed");
                } else {
                    activity.loadReward(slot);
                    Intent started = null;
                    // Polls for up to 10 s. Each poll takes one intent off the queue, and the loop
                    // stops at the first one.
                    for (int i = 0; i < 200 && started == null; i++) {
                        idle(50);
                        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    }
                    System.out.println("runner sees the default ad start " + (started == null ? "nothing"
                            : started.getComponent().getShortClassName()));
                    System.out.println("runner leaves it unopened; the reward guard clears after 10 s");
                    idle(10000);
                }
            }
        }
        Slots slots = new Slots();
        // Each of the three networks goes through six slot kinds, with slot names built as network
        // + suffix. Only the first network's feed uses hostClick.
        for (String network : new String[]{"baidu", "gdt", "toutiao"}) {
            slots.banner(network + "-banner");
            slots.interstitial(network + "-interstitial");
            slots.splash(network + "-splash");
            slots.feed(network + "-native", network.equals("baidu"));
            slots.reward(network + "-reward");
            slots.empty(network + "-empty", "banner");
        }
        // The remaining networks run only the kinds listed for each.
        slots.splash("sigmob-splash");
        slots.reward("sigmob-reward");
        slots.empty("sigmob-empty", "splash");
        slots.splash("oneway-splash");
        slots.interstitial("oneway-interstitial");
        slots.feed("oneway-native", false);
        slots.reward("oneway-reward");
        slots.empty("oneway-empty", "splash");
        slots.reward("feima-reward");
        slots.empty("feima-empty", "reward");

        activity.loadBanner("h5-banner");
        waitFor("banner h5-banner.onAdExposure");
        System.out.println("runner sees the h5 banner page " + slots.page(activity.bannerContainer));
        WebView page = (WebView) slots.web(activity.bannerContainer).getView();
        System.out.println("runner taps the h5 banner page's link");
        // Calls the page's WebViewClient directly with the landing URL, as a tap on a link in the
        // page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/static/landing.html");
        waitFor("banner h5-banner.onAdClicked");
        activity.loadInterstitial("h5-interstitial");
        // No exposure is waited for here: after 1 s, the newest dialog is taken as the h5
        // interstitial.
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("runner sees the h5 interstitial page " + slots.page(dialog.getWindow().getDecorView()));
        // The web view's grandparent is the h5 layout that also holds the close image.
        ViewGroup h5 = (ViewGroup) slots.web(dialog.getWindow().getDecorView()).getParent().getParent();
        for (int i = 0; i < h5.getChildCount(); i++) {
            // Taps every ImageView child that has a click listener.
            if (h5.getChildAt(i) instanceof ImageView && h5.getChildAt(i).hasOnClickListeners()) {
                tap("the h5 interstitial's close", h5.getChildAt(i));
            }
        }
        waitFor("interstitial h5-interstitial.onAdClosed");
        activity.loadSplash("h5-splash");
        idle(1000);
        System.out.println("runner sees the h5 splash page " + slots.page(activity.splashContainer));
        // The skip control is found by the prefix of its text.
        tap("the h5 splash's skip", slots.withText(activity.splashContainer, "点击跳过"));
        waitFor("splash h5-splash.onAdClosed");
        // Gives 6 s of clock to anything the h5 splash still has scheduled.
        idle(6000);
    }

    private static void tap(String what, View view) {
        System.out.println("runner taps " + what);
        // performClick runs the view's click listener directly, with no touch events.
        view.performClick();
    }

    /** The first view under root, outside the ad logo, that reacts to a tap. */
    private static View clickable(View root) {
        return find(root, View::hasOnClickListeners, v -> v instanceof AdLogoView);
    }

    /** The first view under root, root included, that matches, passing over the subtrees to skip. */
    private static View find(View root, Predicate<View> match, Predicate<View> skip) {
        // Skip is tested before match, so a skipped root is never returned even if it matches; for
        // example, clickable never returns an AdLogoView.
        if (skip.test(root)) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        // For a view that is not a ViewGroup, the loop condition is false at once and the method
        // returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main thread and the clock run until the callback arrives, for at most 20 s of clock. */
    private static void waitFor(String callback) throws InterruptedException {
        // Checks up to 400 times, 50 ms of clock apart, which is 20 s in all. On timeout it only
        // prints and returns.
        for (int i = 0; i < 400; i++) {
            synchronized (ExampleActivity.RECEIVED) {
                for (String line : ExampleActivity.RECEIVED) {
                    // RECEIVED is never cleared, so a matching line from an earlier step ends the
                    // wait at once; the second reward-own load is one such case.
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
        // The real sleep lets the SDK's background threads make progress. idleFor then moves the
        // main looper's clock on and runs the tasks that fall due in that time.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
