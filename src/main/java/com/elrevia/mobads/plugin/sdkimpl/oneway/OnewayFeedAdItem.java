/*
 * Wraps one Oneway feed ad as a FlowInfoItem that draws itself into a host container. It reports
 * clicks, a single exposure and logo-triggered closes to the listener given through setListener.
 * render builds a small JSON description (title plus image URLs) and picks a grid or single-image
 * template by image count. It then attaches the template and registers the container with the SDK
 * for click and exposure tracking. The listener field is read only when events fire, so it may be
 * set before or after render.
 */
package com.elrevia.mobads.plugin.sdkimpl.oneway;

import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeTemplate;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import java.util.ArrayList;
import java.util.List;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;
import mobi.oneway.export.feed.IFeedAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnewayFeedAdItem implements FlowInfoItem {

	private final AdConfig adConfig;
	private final String source;
	private final String appKey;
	private final String placementId;
	private final IFeedAd feedAd;
	private UniversalCallback listener;
	/**
	 * Stays true until the first SDK exposure event, so exposure is dispatched at most once per
	 * item even if the SDK repeats the event or render runs again.
	 */
	private boolean exposurePending = true;

	public OnewayFeedAdItem(AdConfig adConfig, String source, String appKey, String placementId, IFeedAd feedAd) {
		this.adConfig = adConfig;
		this.source = source;
		this.appKey = appKey;
		this.placementId = placementId;
		this.feedAd = feedAd;
	}

	@Override
	public void clicked() {

	}

	@Override
	public UniversalCallback getListener() {
		return this.listener;
	}

	@Override
	public void render(final ViewGroup container) {
		try {
			// Without the ad, the config or a container, nothing is drawn and no callbacks are
			// wired.
			if (feedAd != null && adConfig != null && container != null) {
				List<String> images = feedAd.getImages();

				// When the ad has no image list, its icon becomes the only image. With no icon
				// either, the list stays empty and the single-image template loads an empty URL.
				if (Col.isEmpty(images)) {
					images = new ArrayList<>();
					if (feedAd.getIconImage() != null)
						images.add(feedAd.getIconImage());
				}

				JSONObject adData = new JSONObject();
				adData.put("title", feedAd.getTitle());

				JSONArray jImgList = new JSONArray();
				for (String url : images) {
					jImgList.put(url);
				}
				adData.put("image", jImgList);

				NativeTemplate template;
				// Two or more URLs choose the grid template; for example, three images give the
				// grid, while one image or the icon fallback gives the large-image layout.
				if (images.size() > 1)
					//多图模板
					template = new OnewayTPTemplate(container.getContext(), adData, container);
				else
					//大图模板
					template = new OnewayTBTemplate(container.getContext(), adData, container);

				template.setAdListener(new AdEventListener() {
					@Override
					public void onAdEvent(AdEvent event) {
						// Only code 6, which both templates send on a logo tap, is acted on; it is
						// reported as the ad being closed.
						if (event == null)
							return;
						// 6: logo 点击
						if (event.getCode() == 6)
							AdCallbackDispatcher.dispatchClosed(listener, adConfig, source);

					}
				});

				container.removeAllViews();
				container.addView((View) template);

				// Clicks are reported on every SDK click callback; exposure goes through the
				// exposurePending flag.
				feedAd.handleAdEvent(container, new OWFeedAdEventListener() {

					@Override
					public void onClicked(IFeedAd ifeedAd) {
						AdCallbackDispatcher.dispatchClick(listener, adConfig, source, placementId);
					}

					@Override
					public void onExposured(IFeedAd ifeedAd) {
						if (exposurePending) {
							exposurePending = false;
							AdCallbackDispatcher.dispatchExposure(listener, adConfig, source, placementId);
						}
					}
				});
				// The template moves itself into the container and sizes itself from the
				// container's current width; a width of 0 before layout makes it fall back to the
				// screen width.
				template.show(container.getWidth(), exposurePending);
			}
		} catch (Throwable th) {
			ExceptionReporter.report(th);
		}
	}

	@Override
	public void setListener(UniversalCallback listener) {
		this.listener = listener;
	}
}
