/*
 * Full-screen splash view: an H5 web view fills the layout, an ad flag sits bottom-right, and a
 * rounded black skip label with a five-second countdown sits top-right. loadAd builds the skip
 * label on first use, adds it and loads the URL. Only when loadAd built the label itself does it
 * start a main-thread Handler that rewrites the label each second and calls onCountdownEnd at
 * zero. Tapping the label cancels pending ticks and calls onSkipClick. destroyWebView also cancels
 * ticks, so the countdown cannot fire after teardown. Web view clicks and intercepted link opens
 * both call onAdClick.
 */
package com.elrevia.mobads.plugin.sdkimpl.h5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.view.AdFlagView;
import com.tencent.smtt.sdk.WebView;

public class SplashH5 extends RelativeLayout {
	private final WebView webView;
	private final AdFlagView flagView;
	private SplashListener listener;
	private View skipView;
	/**
	 * Seconds left; reset to 5 when a countdown starts and decremented once per tick.
	 */
	private int countdown = 5;
	// Ticks once per second, updating the skip label until the countdown reaches zero
	private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			((TextView) skipView).setText("点击跳过 " + countdown);
			// Trace from a start at t=0: the label shows 5, 4, 3, 2, 1 at one-second steps. At t=5
			// it shows 0, and because countdown is 0 it calls onCountdownEnd and posts nothing
			// more.
			if (countdown > 0) {
				countdown--;
				sendEmptyMessageDelayed(1, 1000L);
			} else {
				if (listener != null) {
					listener.onCountdownEnd();
				}
			}
		}
	};

	public SplashH5(Context context) {
		super(context);
		webView = new H5WebView(context);
		// A direct tap on the web view counts as an ad click, as does an intercepted link below.
		webView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onAdClick();
				}
			}
		});
		((H5WebView) webView).setListener(new H5WebView.WebViewListener() {
			@Override
			public void onUrlOpened() {
				if (listener != null) {
					listener.onAdClick();
				}
			}
		});
		this.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		flagView = new AdFlagView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		flagView.setLayoutParams(layoutParams);
		this.addView(flagView);
	}

	public void destroyWebView() {
		// Removing message 1 stops the countdown chain, so onCountdownEnd cannot fire after the
		// view is torn down.
		countdownHandler.removeMessages(1);
		try {
			this.webView.destroy();
		} catch (Throwable e) {
			ExceptionReporter.report(e);
		}
	}

	public void loadAd(String h5, String pngUrl, String ldUrl) {
		boolean notExist = false;
		if (this.skipView == null) {
			this.skipView = new TextView(getContext());
			int radius = DimenUtil.dp2px(2.0F);
			// Eight equal radii give all four corners the same 2dp rounding.
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
			shapeDrawable.getPaint().setColor(Color.BLACK);
			shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
			this.skipView.setBackground(shapeDrawable);
			((TextView) this.skipView).setText("点击跳过 5");
			((TextView) this.skipView).setTextColor(Color.WHITE);
			this.skipView.setPadding(DimenUtil.dp2px(4.0F), DimenUtil.dp2px(2.0F), DimenUtil.dp2px(4.0F), DimenUtil.dp2px(2.0F));
			notExist = true;
		}
		// The click listener is attached on every call, including to a view supplied through
		// setSkipView.
		this.skipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				countdownHandler.removeMessages(1);
				if (listener != null) {
					listener.onSkipClick();
				}
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = lp.rightMargin = DimenUtil.dp2px(10.0F);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Detaching from any current parent first lets loadAd run again without addView rejecting
		// a view that already has a parent.
		if (this.skipView.getParent() instanceof ViewGroup) {
			((ViewGroup) this.skipView.getParent()).removeView(this.skipView);
		}
		this.addView(this.skipView, lp);

		flagView.setContent(pngUrl, ldUrl);
		webView.loadUrl(h5);

		// Only a label built in this call starts the countdown, so a repeat loadAd does not start
		// a second chain of ticks.
		if (notExist) {
			countdown = 5;
			countdownHandler.sendEmptyMessage(1);
		}
	}

	public void setListener(SplashListener listener) {
		this.listener = listener;
	}

	/**
	 * A view set here before loadAd stops loadAd from building the default label and from starting
	 * the countdown. The handler's TextView cast is therefore never reached for that view.
	 */
	public void setSkipView(View skipView) {
		this.skipView = skipView;
	}

	public interface SplashListener {
		void onSkipClick();

		void onCountdownEnd();

		void onAdClick();
	}
}
