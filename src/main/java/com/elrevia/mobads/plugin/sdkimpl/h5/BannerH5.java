/*
 * Builds a full-size frame with an H5 web view centred in a vertical column, an ad flag pinned
 * bottom-right and a close icon pinned top-right. Callers construct it, attach listeners with
 * setCloseListener and setWebViewListener, and then call loadAd, which shows or hides the web view
 * and the close icon. destroyWebView tears down the web view and reports any failure instead of
 * throwing it.
 */
package com.elrevia.mobads.plugin.sdkimpl.h5;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.sdkimpl.ResourceIds;
import com.elrevia.mobads.plugin.view.AdFlagView;

public class BannerH5 extends FrameLayout {
	private final H5WebView webView;
	private final AdFlagView flagView;
	private final ImageView closeButton;

	public BannerH5(Context context) {
		super(context);
		// Fills the parent, so the centred column and both corner views are placed relative to the
		// whole container or dialog.
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);
		webView = new H5WebView(context);
		webView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(webView);

		flagView = new AdFlagView(context);
		LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		flagView.setLayoutParams(frameLayoutParams);

		closeButton = new ImageView(context);
		closeButton.setImageResource(ResourceIds.getCloseDrawableId(context));
		// The close icon is a 20dp square inset 2dp from the top and right edges, with both sizes
		// converted to pixels through DimenUtil.dp2px.
		int size = DimenUtil.dp2px(20.0F);
		int margin = DimenUtil.dp2px(2.0F);
		LayoutParams closeParams = new LayoutParams(size, size);
		closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
		closeParams.topMargin = margin;
		closeParams.rightMargin = margin;
		closeButton.setLayoutParams(closeParams);

		// A FrameLayout draws later children on top, so this order puts the close icon above the
		// flag and the web content.
		this.addView(linearLayout);
		this.addView(flagView);
		this.addView(closeButton);
	}

	public void destroyWebView() {
		// Throwable is caught so that a teardown failure inside a close or dismiss handler is
		// reported and does not propagate.
		try {
			this.webView.destroy();
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}

	/**
	 * A null or empty h5 sets the web view to GONE, so it takes no space. The close icon shows
	 * only for interstitials: loadAd(url, null, null, false) leaves it hidden.
	 */
	public void loadAd(String h5, String pngUrl, String ldUrl, boolean isInterstitial) {
		if (TextUtils.isEmpty(h5)) {
			webView.setVisibility(GONE);
		} else {
			webView.setVisibility(VISIBLE);
			webView.loadUrl(h5);
		}

		flagView.setContent(pngUrl, ldUrl);
		closeButton.setVisibility(isInterstitial ? VISIBLE : GONE);
	}

	public void setCloseListener(OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setWebViewListener(H5WebView.WebViewListener listener) {
		this.webView.setListener(listener);
	}
}
