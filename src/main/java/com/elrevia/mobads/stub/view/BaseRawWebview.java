/*
 * Wraps the platform WebView so ad pages can be shown with their links, downloads and page events
 * handled in one place. Nothing is configured until initView is called. That call installs a page
 * client, a chrome client and a download listener, sets JavaScript, storage, cookie and
 * geolocation options, and registers the tracking JavaScript object. Web links reload in this
 * view, while any other scheme and any non-APK download is passed to the system as a VIEW intent;
 * APK downloads go to AppDownloadManager. Page, title, link and download events reach an optional
 * BaseWebViewListener, and scroll offsets reach an optional MyOnScrollChangeListener.
 */
package com.elrevia.mobads.stub.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.stub.jsinterface.TrackJsInterface;
import com.elrevia.mobads.stub.util.AppDownloadManager;
import com.elrevia.mobads.stub.util.YNLog;

import java.util.UUID;

public class BaseRawWebview extends WebView {

    /**
     * Context kept from the constructor and used to start VIEW intents; each intent carries
     * FLAG_ACTIVITY_NEW_TASK, which lets it launch even when this context is not an Activity.
     */
    private Context  context;
    private boolean  jumped;
    /**
     * Compared case-insensitively with the download MIME type; a null MIME type never matches, so
     * such downloads are opened as an intent.
     */
    private static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * Receives the new horizontal and vertical scroll offsets followed by the previous ones, as
     * passed to onScrollChanged.
     */
    public interface MyOnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Null until setListener is called; every callback checks it first, so events are dropped
     * quietly while it is unset.
     */
    private BaseWebViewListener listener;

    public BaseRawWebview(Context context) {
        super(context);
        this.context = context;
    }

    public BaseRawWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseRawWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private boolean doShouldOverrideUrlLoading(WebView view, String url) {
        if(url==null) {
            return false;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            openDeepLink(url);
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * Any failure, such as no installed app handling the scheme or an unparsable URI, is reported
     * through ExceptionReporter rather than thrown back into the WebView callback.
     */
    private void openDeepLink(String deeplink){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Falls back to a random UUID unless the header has a semicolon and the text after the first
     * one splits on '=' into exactly two parts whose key is filename in any case. For example,
     * attachment; filename="dl/app.apk" yields app.apk, while a second parameter such as ; size=3
     * makes three parts and returns the UUID.
     */
    private String parseApkName(String contentDisposition) {
        String defaultName = UUID.randomUUID().toString();
        try {
            if (TextUtils.isEmpty(contentDisposition)) {
                return defaultName;
            }
            int pos = contentDisposition.indexOf(";");
            if(pos >= 0) {
                contentDisposition = contentDisposition.substring(pos + 1);
                contentDisposition = contentDisposition.trim();
                String[] nameValues = contentDisposition.split("=");
                if (nameValues.length == 2 && nameValues[0].equalsIgnoreCase("filename")) {
                    String name = nameValues[1].replace("\"", "");
                    // lastIndexOf gives -1 when neither separator occurs, so +1 keeps the whole
                    // name; otherwise only the text after the last slash or backslash remains.
                    name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                    // An empty result, "." or ".." names no file, so the UUID is used instead.
                    if (!TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)) {
                        return name;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultName;
    }

    /**
     * Must be called once after construction and before content is loaded, because the
     * constructors configure nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        {
            BaseRawWebview.this.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                    // Runs after the listener hears of the finished load, so the tracking script
                    // is evaluated in the page that has just loaded.
                    TrackJsInterface.evalTrackJs(view);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (listener != null) {
                        listener.onLoadStart();
                    }
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (listener != null) {
                        // The listener sees every navigation, including those later handed to
                        // other apps, but its void method cannot change how the link is handled.
                        listener.shouldOverrideUrlLoading(view, request.getUrl()!=null?request.getUrl().toString():"");
                    }
                    // request.getUrl is used only from API 21; below that the superclass decides.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        return doShouldOverrideUrlLoading(view, request.getUrl()!=null?request.getUrl().toString():"");
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (listener != null) {
                        listener.shouldOverrideUrlLoading(view, url);
                    }
                    // The String entry point receives the same routing as the request-based one.
                    return doShouldOverrideUrlLoading(view, url);
                }
            });
            setWebChromeClient(new WebChromeClient(){
                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {   //需要先加上位置权限
                    // Denies the origin and, with retain set to false, stores no decision, so the
                    // page is asked again on its next request.
                    callback.invoke(origin, false, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (listener != null) {
                        listener.onReceivedTitle(title);
                    }
                }

            });
            setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String s1, String contentDisposition, String mimetype, long l) {
                    YNLog.debug("webview onDownloadStart url:" + url);
                    YNLog.debug("webview onDownloadStart userAgent:" + s1);
                    YNLog.debug("webview onDownloadStart contentDisposition:" + contentDisposition);
                    YNLog.debug("webview onDownloadStart mimetype:" + mimetype);
                    if (listener != null) {
                        listener.onDownloadStart();
                    }
                    // APK downloads are saved under the parsed or random name; every other
                    // download URL is opened through openDeepLink.
                    if (MIME_APK.equalsIgnoreCase(mimetype)) {
                       AppDownloadManager.getINS().download(url, parseApkName(contentDisposition));
                    } else {
                        openDeepLink(url);
                    }
                }
            });

            getSettings().setSupportZoom(false);
            getSettings().setUseWideViewPort(true);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setJavaScriptEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 this blocks HTTP subresources on HTTPS pages.
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // 开启Dom storage API功能 针对于WebView
            getSettings().setDomStorageEnabled(true);
            // 开启Database storage API功能
            getSettings().setDatabaseEnabled(true);
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 开启Application Cache功能
            getSettings().setAppCacheEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 third-party cookies are off by default and must be enabled for each
                // WebView.
                CookieManager.getInstance().setAcceptThirdPartyCookies(BaseRawWebview.this, true);
            }
            // 为定位设置持久化数据库路径
            final String databasePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
            // getDir creates the app-private "database" directory when it does not yet exist.
            getSettings().setGeolocationDatabasePath(databasePath);
            getSettings().setGeolocationEnabled(true);
            // Objects exposed to page JavaScript take effect from the next page load, so this must
            // happen before the first loadUrl.
            TrackJsInterface.registerTrackJsObject(this);
        }
    }

    /**
     * 重写onScrollChanged方法，实现方法回调
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's own scroll state is updated before the listener hears the
        // same offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (myOnScrollChangeListener != null) {
            myOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private MyOnScrollChangeListener myOnScrollChangeListener;

    /**
     * Passing null stops all page-event callbacks.
     */
    public void setListener(BaseWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置滚动回调
     * @param myOnScrollChangeListener 滚动监听
     */
    public void setMyOnScrollChangeListener(MyOnScrollChangeListener myOnScrollChangeListener) {
        this.myOnScrollChangeListener = myOnScrollChangeListener;
    }

    /**
     * WebView事件回调接口
     */
    public interface BaseWebViewListener {
        /**
         * Called before each intercepted URL is routed, with an empty string when a request
         * carries no URL.
         */
        void shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedTitle(String title);

        void onLoadStart();

        void onLoadFinished();

        void onDownloadStart();

        void onDestroy();
    }
}
