/*
 * Multi-image native layout: a LinearLayout holding a title, a description, an image grid capped
 * at three columns and an ad logo, filled from the same JSON shape as the large-image template.
 * Logo taps go to the listener as event code 6. show re-parents the view into the container and
 * hands the URLs and width to the grid. release does nothing.
 */
package com.elrevia.mobads.plugin.sdkimpl.oneway;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeTemplate;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.plugin.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnewayTPTemplate extends LinearLayout implements NativeTemplate {


	private final TextView titleView;
	private final TextView descView;
	private ImageGridView imageGridView;
	private AdLogoView logoView;
	private JSONObject adData;
	private AdEventListener adListener;

	private ViewGroup container;

	public OnewayTPTemplate(Context context, JSONObject adData, ViewGroup container) {
		super(context);

		this.adData = adData;
		this.container = container;

		inflate(context, R.layout.srsc_ad_sdk_feeds_temp_3pic, this);

		titleView = findViewById(R.id.text1);
		descView = findViewById(R.id.text2);
		imageGridView = findViewById(R.id.img1);
		logoView = findViewById(R.id.adLogo);

		imageGridView.setMaxColumn(3);
		imageGridView.setMargin(DimenUtil.dp2px(5f));

		// logo 点击时向监听器派发事件码 6
		logoView.logoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it can be set after construction; taps
				// without ad data are ignored.
				if (OnewayTPTemplate.this.adData != null)
					AdEventDispatcher.dispatchEvent(adListener, new AdEvent(6));
			}
		});
	}

	@Override
	public void release() {
	}

	@Override
	public void show(int width, boolean exposed) {
		if (adData != null && container != null) {
			// A non-positive width, as from a container not yet laid out, falls back to the screen
			// width before it reaches the grid.
			if (width <= 0) {
				width = ScreenUtils.getScreenWidth();
			}
			// Detached from any earlier parent first, because a view may have only one parent and
			// addView would otherwise throw.
			if (this.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) this.getParent();
				parent.removeView(this);
			}
			container.removeAllViews();
			container.addView(this);

			// optInt yields 0 for absent keys; the feed item's JSON holds only title and image, so
			// both sizes are 0 there.
			int imgWidth = adData.optInt("adw");
			int imgHeight = adData.optInt("adh");
			List<String> imageUrls = parseImageUrls(adData.optJSONArray("image"));

			imageGridView.setImages(imageUrls, imgWidth, imgHeight, width);

			titleView.setText(adData.optString("title"));
			descView.setText(adData.optString("desc"));
		}
	}

	@Override
	public void setAdListener(AdEventListener listener) {
		this.adListener = listener;
	}

	/**
	 * Copies the entries in order as strings; a null or empty array returns null rather than an
	 * empty list.
	 */
	private List<String> parseImageUrls(JSONArray jArr) {
		List<String> result = null;
		if (jArr != null && jArr.length() > 0) {
			result = new ArrayList<>();
			for (int i = 0; i < jArr.length(); i++) {
				result.add(jArr.optString(i));
			}
		}
		return result;
	}
}
