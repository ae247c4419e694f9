/*
 * Large-image native layout that inflates a title, a description, one image and an ad logo into a
 * FrameLayout and fills them from the JSON built by the feed item. The constructor routes logo
 * taps to the listener later set by setAdListener. show moves the view into the container, sizes
 * the image and binds the text. release does nothing.
 */
package com.elrevia.mobads.plugin.sdkimpl.oneway;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeTemplate;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnewayTBTemplate extends FrameLayout implements NativeTemplate {

	private final TextView titleView;
	private final TextView descView;
	private ImageView imageView;
	private AdLogoView logoView;
	private JSONObject adData;
	private AdEventListener adListener;

	private ViewGroup container;

	public OnewayTBTemplate(Context context, JSONObject adData, ViewGroup container) {
		super(context);

		this.adData = adData;
		this.container = container;

		inflate(context, R.layout.srsc_ad_sdk_feeds_temp_bt, this);

		titleView = findViewById(R.id.text1);
		descView = findViewById(R.id.text2);
		imageView = findViewById(R.id.img1);
		logoView = findViewById(R.id.adLogo);

		// logo 点击时向监听器派发事件码 6
		logoView.logoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so setAdListener may be called after
				// construction; taps are dropped when there is no ad data.
				if (OnewayTBTemplate.this.adData != null)
					AdEventDispatcher.dispatchEvent(adListener, new AdEvent(6));
			}
		});
	}

	@Override
	public void release() {
	}

	@Override
	public void show(int width, boolean exposed) {
		// show does nothing without data or a container.
		if (adData != null && container != null) {
			if (width <= 0) {
				width = ScreenUtils.getScreenWidth();
			}
			// A view may have only one parent, so it is detached first; addView on a view that
			// still has a parent throws IllegalStateException.
			if (this.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) this.getParent();
				parent.removeView(this);
			}
			// Clearing the container drops earlier content, including an older template, so only
			// this view remains.
			container.removeAllViews();
			container.addView(this);

			// The image spans the width minus 10dp on each side; for example, a width of 1080px
			// where 10dp is 30px gives 1020px, and the height follows the loaded image.
			int padding = DimenUtil.dp2px(10f);
			int imageWidth = width - padding * 2;

			LinearLayout.LayoutParams imageViewLayoutParams =
					(LinearLayout.LayoutParams) imageView.getLayoutParams();
			// The params normally come from the inflated layout, and the cast expects the image's
			// parent there to be a LinearLayout; new params are created only when none exist.
			if (imageViewLayoutParams == null) {
				imageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				imageViewLayoutParams.width = imageWidth;
				imageViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			imageViewLayoutParams.leftMargin = padding;
			imageViewLayoutParams.rightMargin = padding;
			imageView.setLayoutParams(imageViewLayoutParams);

			// Only the first URL is used; a missing or empty array passes an empty URL to the
			// loader.
			JSONArray images = adData.optJSONArray("image");
			String url = "";
			if (images != null && images.length() > 0) {
				url = images.optString(0);
			}
			ImageLoadUtils.load(url, imageView);

			this.titleView.setText(adData.optString("title"));
			// optString returns an empty string for an absent key, so a missing title or desc
			// clears the text rather than failing.
			this.descView.setText(adData.optString("desc"));
		}
	}

	@Override
	public void setAdListener(AdEventListener listener) {
		this.adListener = listener;
	}
}
