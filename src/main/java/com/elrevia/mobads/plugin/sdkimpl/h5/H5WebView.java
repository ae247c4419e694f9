/*
 * Configures a Tencent X5 web view to show HTML ad creatives. It hides scroll bars and
 * over-scroll, enables JavaScript, DOM storage and caching, accepts third-party cookies, blocks
 * mixed content and turns zoom off. Link navigations are never followed in place: each is handed
 * to RawADViewActivity, and the optional WebViewListener is told first so a container can count
 * clicks. Tracking is wired in two steps: a JS object is registered at construction, and
 * TrackJsInterface.evalTrackJs runs after each page finishes.
 */
package com.elrevia.mobads.plugin.sdkimpl.h5;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elrevia.mobads.stub.activity.RawADViewActivity;
import com.elrevia.mobads.stub.jsinterface.TrackJsInterface;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5WebView extends WebView {
	/**
	 * Optional; it is null until setListener is called and is null-checked before every use.
	 */
	private WebViewListener listener;

	public H5WebView(Context context) {
		super(context);
		configure(context);
	}

	public H5WebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		configure(context);
	}

	private void configure(Context context) {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setLoadsImagesAutomatically(true);
		this.getSettings().setBlockNetworkImage(false);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setAppCacheEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(this, true);
		}
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An HTTPS page may not pull in HTTP subresources. This is set only on API 21 and
			// later, as is third-party cookie acceptance above.
			this.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		this.getSettings().setSupportZoom(false);
		// Geolocation data lives in the app-private "database" directory. Geolocation is enabled,
		// but the chrome client below denies every prompt.
		final String dir = this.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		this.getSettings().setGeolocationDatabasePath(dir);
		this.getSettings().setGeolocationEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				TrackJsInterface.evalTrackJs(view);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Listener first, then on API 21 and later the URL opens in RawADViewActivity and
				// true stops in-place navigation. A null request URL is passed as an empty string,
				// and older APIs defer to the superclass.
				if (listener != null) {
					listener.onUrlOpened();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					RawADViewActivity.open(context, request.getUrl() != null ? request.getUrl().toString() : "");
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, request);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Opens every URL externally and consumes the navigation, with no API-level check.
				if (listener != null) {
					listener.onUrlOpened();
				}
				RawADViewActivity.open(context, url);
				return true;
			}
		});
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
				// Denied, and not passed on: X5's default grants every origin.
				callback.invoke(origin, false, false);
			}
		});

		// Registers the tracking object on this view; onPageFinished runs evalTrackJs on the same
		// view.
		TrackJsInterface.registerTrackJsObject(this);
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Called before each intercepted link navigation is handed to RawADViewActivity.
	 */
	public interface WebViewListener {
		void onUrlOpened();
	}
}
