/*
 * These tests drive the SDK's own-network banners and landing pages under Robolectric, and check
 * what each click leaves behind: the intents started on the shadowed application, the requests the
 * local test server logs, the clipboard, and the download and install steps. The helpers tap a
 * banner only after its exposure, take started intents off the application's queue one at a time,
 * poll the server's request list, register a launchable app, and finish a queued download by
 * writing its file and broadcasting completion. Intents are taken in the order they were started.
 * Download ids count up within one test, so the download test finishes ids 0, 1 and 2 in that
 * order.
 */
package com.elrevia.mobads.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.SdkTestBase;
import com.elrevia.mobads.ShadowDownloadManagerMime;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.activity.RawADViewActivity;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.jsinterface.TrackJsInterface;
import com.elrevia.mobads.stub.view.BaseRawWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Clicks on own-network banners: landing page, deep link, paste, app and download ads. */
@Config(shadows = ShadowDownloadManagerMime.class)
public class ClicksTest extends SdkTestBase {

    /**
     * Its shadow holds the queue of started activities that started() takes from, so every test
     * reads the same queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits for the exposure callback before clicking the container's first child, then for the
     * click callback. The returned view lets a test click the same banner again, as the paste case
     * does. Event names carry the slot, e.g. "click-paste.onAdClicked".
     */
    private View tapBanner(String slot) {
        FrameLayout container = container();
        SCAdSDK.getINS().loadBannerAd(slot, container, activity, callback(slot));
        waitFor(slot + ".onAdExposure");
        container.getChildAt(0).performClick();
        waitFor(slot + ".onAdClicked");
        return container.getChildAt(0);
    }

    private Intent started() {
        // peek leaves the intent queued while polling, and get below removes it. Each call
        // therefore takes one intent, and the next call gets the one started after it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean received(String request) {
        // Matches against the string of the whole request list, so any fragment counts, such as a
        // query that stops at "t=" before a timestamp. The result is whatever waitUntil reports
        // after up to 10 s.
        return waitUntil(() -> server.requests().toString().contains(request), 10000);
    }

    /**
     * Registers the package and a MAIN/LAUNCHER activity named pkg + ".Main", so the SDK can find
     * and open the app by its package. For example, "com.example.pasteapp" gets the component
     * "com.example.pasteapp.Main".
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Completes the download the SDK enqueued as the given id (ids start at 0); returns the install intent. */
    private Intent completeDownload(long id, String apkName) throws Exception {
        // Request id exists once more than id requests are queued, for example three requests for
        // id 2.
        waitUntil(() -> shadowOf(downloads()).getRequestCount() > id, 10000);
        Uri destination = shadowOf(shadowOf(downloads()).getRequest(id)).getDestination();
        // apkName is read as a regular expression, so the gdt3 case can pass a pattern for a
        // generated name, and a dot matches any character.
        assertTrue(destination.getPath(), destination.getPath().matches(".*/Download/apks/" + apkName));
        // One byte is enough for the file to exist at its destination before completion is
        // reported.
        Files.write(new File(destination.getPath()).toPath(), new byte[]{1});
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return started();
    }

    /** A stand-in for the interface that adds the given argument of each call of the named method to seen. */
    private static <T> T recorder(Class<T> type, String method, int arg, List<Object> seen) {
        // The handler returns null for every method, so it suits only methods that return void or
        // an object. A method with a primitive return, such as hashCode, would fail on unboxing
        // null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        // args[arg] is the zero-based argument, for example 1 for the url of
                        // shouldOverrideUrlLoading.
                        seen.add(args[arg]);
                    }
                    return null;
                }));
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void urlAdOpensItsLandingPageWhoseMetasReachTheLog() {
        tapBanner("click-url");
        Intent intent = started();
        String url = server.base() + "/static/click-landing.html";
        assertEquals(RawADViewActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent itself, so it loads whatever url the click
        // put in it.
        Activity page = Robolectric.buildActivity(RawADViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's part: its title, and its script calling the bridge with its metas.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Click landing page");
        assertEquals("Click landing page", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        ((TrackJsInterface) shadowOf(web).getJavascriptInterface("srsc_track"))
                .track(new String[]{"Where a url ad's click lands", "click,landing", "Click landing page", url});
        // Each value must reach the log form-encoded, with spaces as +, the apostrophe as %27 and
        // the comma as %2C. The url instead appears as Uri.encode gives it.
        assertTrue(waitUntil(() -> server.requests("/log").stream().anyMatch(r -> r.contains("landingpage")
                && r.contains(Uri.encode(url)) && r.contains("=Click+landing+page")
                && r.contains("=Where+a+url+ad%27s+click+lands") && r.contains("=click%2Clanding")), 10000));
    }

    @Test
    public void deeplinkAndPasteAds() {
        tapBanner("click-deeplink");
        Intent deeplink = started();
        assertEquals(Intent.ACTION_VIEW, deeplink.getAction());
        assertEquals("clickdemo://item/42?from=banner", deeplink.getDataString());
        // Both notices carry a t= parameter; only the text up to it is checked.
        assertTrue(received("/notice/deeplinkclicknotice?ad=click-deeplink&t="));
        assertTrue(received("/notice/click?ad=click-deeplink&t="));
        // No request so far may hold the text SZST_, which the macro test below uses as a macro
        // prefix that is replaced.
        assertFalse(server.requests().toString().contains("SZST_"));

        // Without its app the paste ad opens its landing page; with it, the app.
        View paste = tapBanner("click-paste");
        // With the package not yet installed, the first click opens the landing page and copies
        // the code to the clipboard.
        assertEquals(RawADViewActivity.class.getName(), started().getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CLICK-PASTE-8842", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        install("com.example.pasteapp");
        // The same banner view is clicked again, this time with its app installed.
        paste.performClick();
        assertEquals("com.example.pasteapp", started().getComponent().getPackageName());
    }

    @Test
    public void downloadAppAndInteraction3AdsInstallThroughTheProvider() throws Exception {
        tapBanner("click-download");
        // This is the first download of the test, so its id is 0. The file name is the package
        // followed by "_.apk".
        Intent install = completeDownload(0, "com.example.clickdownload_.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at a content uri with read permission granted, rather than at
        // the file path checked above.
        assertEquals("content://com.elrevia.mobads.provider/apks/com.example.clickdownload_.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Each of these three notices must carry t=1.
        for (String notice : new String[]{"downloadstart", "downloadend", "installstart"}) {
            assertTrue(notice, received("/notice/" + notice + "?ad=click-download&t=1"));
        }

        // An app ad downloads its app, then opens it once installed.
        tapBanner("click-app");
        assertNotNull(completeDownload(1, "com.example.clickapp_.apk"));
        install("com.example.clickapp");
        // install() registers the package first, so that the launcher activity resolves when this
        // broadcast makes the SDK open the app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clickapp")));
        assertEquals("com.example.clickapp", started().getComponent().getPackageName());
        assertTrue(received("/notice/installend?ad=click-app"));
        assertTrue(received("/notice/active?ad=click-app"));

        // Interaction 3: the landing page's answer gives the APK's link and the click id.
        tapBanner("click-gdt3");
        // Id 2, and the file is named by a 36-character hex-and-dash pattern rather than a
        // package.
        assertNotNull(completeDownload(2, "[-0-9a-f]{36}_.apk"));
        // The download link, with its from=gdt3 query, is the one given in the landing page's
        // answer.
        assertEquals(server.base() + "/static/click-app.apk?from=gdt3",
                shadowOf(shadowOf(downloads()).getRequest(2)).getUri().toString());
        // The first request for the gdt3 answer carries the view size, dx=0.0 and rw=640.
        assertTrue(server.requests("/static/click-gdt3").get(0).matches(".*json\\?w=\\d+&h=\\d+&dx=0.0&rw=640"));
        assertTrue(received("/notice/downloadstart?ad=click-gdt3&click_id=clk-3003"));
    }

    @Test
    public void noticeMacrosAndTheInteraction3Answer() throws Exception {
        // Width 640, down x 11, up y 22 and click time 123 are the values the expected patterns
        // below look for.
        AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()._adviewW(640)._downX(11f)._upY(22f)._clickTime(123);
        String[] urls = {"/notice/m0?w=__WIDTH__", "/notice/m1?w=__WIDTH__&dx=${relative_down_x}",
                "/notice/m2?t=__CLICK_TIME__&dx=__DOWN_X__", "/notice/m3?dx=SZST_DX&uy=SZST_UY&t=SZST_MICSEC",
                "/notice/m4?t=__EVENT_TIME_START__&e=__EVENT_TIME_END__", "/notice/m5?dx=_DOWNX_&w=_WIDTH_&t=_TS_"};
        String[] expected = {"m0\\?w=__WIDTH__", "m1\\?w=640&dx=11.0", "m2\\?t=123&dx=11.0",
                "m3\\?dx=11.0&uy=22.0&t=\\d{13}", "m4\\?t=\\d{13}&e=\\d{13}", "m5\\?dx=11.0&w=640&t=\\d{10}"};
        for (int macro = 0; macro < urls.length; macro++) {
            // The index of each url is passed as its macro value. Macro 0 leaves __WIDTH__ as it
            // is, 1 and 5 give w=640 and dx=11.0, and 2 gives t=123 from the click time. Macros 3
            // and 4 give 13-digit times, while 5 gives a 10-digit one.
            AnalyticAdEventUtil.reportEventUrls(new JSONArray().put(server.base() + urls[macro]),
                    new JSONObject().put("macro", macro), ext);
        }
        for (String pattern : expected) {
            assertTrue(pattern, waitUntil(() -> server.requests("/notice/").stream()
                    .anyMatch(r -> r.matches("GET /notice/" + pattern)), 10000));
        }

        // An answer with ret != 0 starts no download.
        AnalyticAdEventUtil.handleAdClick(server.base() + "/static/click-gdt3-refused.json", new JSONObject()
                .put("interaction", 3).put("downloadstart", new JSONArray().put(server.base() + "/notice/refused")), ext);
        assertTrue(received("/static/click-gdt3-refused.json"));
        // Gives any download start time to send its notice before the check that none was sent.
        idle(500);
        assertFalse(server.requests().toString().contains("/notice/refused"));
    }

    @Test
    public void startPluginStartsOncePerProcess() throws Exception {
        // plugin.info sits in "adplugins" under the parent of the cache directory.
        File info = new File(new File(app.getCacheDir().getParentFile(), "adplugins"), "plugin.info");
        PluginStarter.startPlugin(app, false, "p1");
        assertTrue(new String(Files.readAllBytes(info.toPath())).contains("platformId=p1"));
        // Deleting the file shows whether the second call writes it again. It does not, so the
        // second start in this process did nothing.
        assertTrue(info.delete());
        PluginStarter.startPlugin(app, false, "p2");
        assertFalse(info.exists());
    }

    @Test
    public void landingPageDeniesLocationBlocksMixedContentAndGivesTheFollowedLink() {
        BaseRawWebview web = new BaseRawWebview(activity);
        web.initView();
        List<Object> seen = new ArrayList<>();
        // The callback records its allow flag, which must be false.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.base(), (origin, allow, retain) -> seen.add(allow));
        web.setListener(recorder(BaseRawWebview.BaseWebViewListener.class, "shouldOverrideUrlLoading", 1, seen));
        String next = server.base() + "/static/next.html";
        // The proxy answers every call with the Uri of next, so getUrl gives next. Seen must then
        // hold the geolocation flag and this url, in that order.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, m, args) -> Uri.parse(next)));
        assertEquals(Arrays.asList(false, next), seen);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void landingPageCountsOneTickPerIntervalAfterAPause() {
        List<Object> reading = new ArrayList<>();
        RawADViewActivity.openNewTask(app, server.base() + "/static/click-landing.html",
                recorder(ReadArticleCallback.class, "onArticleReading", 0, reading));
        // started() takes the intent that openNewTask started.
        ActivityController<RawADViewActivity> page = Robolectric.buildActivity(RawADViewActivity.class, started()).setup();
        WebView web = page.get().findViewById(R.id.webview);
        web.scrollTo(0, 10);
        idle(100);
        // Back from a pause, the user scrolls on while the tick from before it is still pending.
        page.pause().resume();
        web.scrollTo(0, 20);
        idle(900);
        // Each tick from 1 to 6 must appear exactly once and in order, so the tick pending from
        // before the pause and the one after resume are not both counted.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), reading);
    }
}
