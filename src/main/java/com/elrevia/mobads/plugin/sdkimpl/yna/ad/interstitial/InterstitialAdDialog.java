/*
 * Shows one interstitial ad in a non-cancelable dialog and reports its exposure and clicks to an
 * AdEventListener. It passes notice URLs and click handling to AnalyticAdEventUtil. The content
 * view is inflated once in the constructor and reused: each show closes any open dialog, detaches
 * the view and builds a new dialog around it. A touch listener records the last down and up
 * coordinates, which the click handler and the exposure report read together with the three
 * timestamps. Only the close button dismisses the dialog, which then reports code 4.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAdDialog {

    private final String slotId;
    private final Activity activity;

    /**
     * Timestamps in epoch milliseconds: responseTime is taken when show starts, and readyTime and
     * showTime right after the dialog appears.
     */
    private long showTime;
    private long readyTime;
    private long responseTime;

    /**
     * Last touch positions, both view-relative and screen-relative; they stay 0 until the first
     * touch and keep their old values across shows.
     */
    private float downX, downY, upX, upY, rawDownX, rawDownY, rawUpX, rawUpY;

    private View contentView;
    private ImageView imageView;
    private View closeView;
    private AdLogoView logoView;
    private TextView titleView;
    /**
     * Set on each show, even to null, and read by the click handler; a null value makes clicks do
     * nothing.
     */
    private JSONObject adData;

    private AdEventListener listener;
    /**
     * Null whenever no dialog is showing; dismiss relies on this to report code 4 only once per
     * dialog.
     */
    private Dialog dialog;
    private final String appId;

    public InterstitialAdDialog(Activity activity, String appId, String slotId) {
        this.appId = appId;
        this.slotId = slotId;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(activity, R.layout.srsc_ad_sdk_interstitial_ad_ui, null);
        imageView = contentView.findViewById(R.id.imgView);
        closeView = contentView.findViewById(R.id.closeView);
        logoView = contentView.findViewById(R.id.adLogo);
        titleView = contentView.findViewById(R.id.titleView);
        // Hides the image inside the logo view.
        logoView.logoImage.setVisibility(View.GONE);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    // Code 1 is a click; the listener is told before the analytics calls run.
                    AdEventDispatcher.dispatchEvent(listener, new AdEvent(1));
                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(v.getWidth())
                            ._adviewH(v.getHeight())
                            ._downX(downX)
                            ._downY(downY)
                            ._upX(upX)
                            ._upY(upY)
                            ._downXraw(rawDownX)
                            ._downYraw(rawDownY)
                            ._upXraw(rawUpX)
                            ._upYraw(rawUpY)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)
                            ._responseTime(responseTime)
                            ._showTime(showTime);
                    // The click goes to AnalyticAdEventUtil with the landing page, and then the
                    // clicknotice URLs are reported with the same ext.
                    AnalyticAdEventUtil.handleAdClick(adData.optString("landingpage"), adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(adData.optJSONArray("clicknotice"), adData, ext);

                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        rawUpX = event.getRawX();
                        rawUpY = event.getRawY();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires after the coordinates are recorded.
                return false;
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Does nothing if no dialog is open. The field is cleared before dispatching, so repeated
     * calls send only one code-4 event. Any exception is reported, not thrown.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
                AdEventDispatcher.dispatchEvent(listener, new AdEvent(4));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }

    }

    public void show(Activity activity, JSONObject adData) {
        try {
            responseTime = System.currentTimeMillis();
            this.adData = adData;
            // adData is stored before this check, so a null ad also turns off clicks on a view
            // that is still attached.
            if (adData == null) return;
            if (activity.isFinishing()) return;
            // A dialog still open from an earlier show is closed, and the reused content view
            // leaves it, so the new dialog can take it.
            dismiss();
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog = new Dialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The dialog is 80% of the screen width, for example 864 px on a screen 1080 px wide.
            int width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
            Window window = dialog.getWindow();
            if (null != window) {
                // Android requires requestFeature to come before setContentView; setLayout after
                // the content sets the final window size.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(this.contentView);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            String imageUrl = "";
            JSONArray imgJsonArray = this.adData.optJSONArray("image");
            if (imgJsonArray != null && imgJsonArray.length() > 0) {
                // Only the first image URL is used.
                imageUrl = imgJsonArray.optString(0);
            }
            String logoUrl = "";
            JSONArray logoJsonArray = this.adData.optJSONArray("icon");
            if (logoJsonArray != null && logoJsonArray.length() > 0) {
                logoUrl = logoJsonArray.optString(0);

            }


            Float scale = null;

            int adW = this.adData.optInt("adw");
            int adH = this.adData.optInt("adh");

            // Height follows the ad's adh/adw ratio: adw 600 and adh 300 give 0.5, and so 432 px
            // on an 864 px width. If either value is missing or not positive, the image is square.
            if (adW > 0 && adH > 0) {
                scale = (float) adH / adW;
            }
            int height = width;
            if (scale != null) {
                height = (int) (width * scale);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            this.imageView.setLayoutParams(params);
            ImageLoadUtils.load(imageUrl, this.imageView);
            String title = this.adData.optString("title");
            if (TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }

            dialog.show();
            // Both times are taken after dialog.show returns, so they match to within a
            // millisecond.
            readyTime = System.currentTimeMillis();
            showTime = System.currentTimeMillis();
            // Code 2 reports exposure to the listener before the shownotice URLs are sent.
            AdEventDispatcher.dispatchEvent(listener, new AdEvent(2));

            // The exposure report reuses the touch fields from earlier touches and stamps the
            // current time as the click time.
            AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                    ._adviewW(contentView.getWidth())
                    ._adviewH(contentView.getHeight())
                    ._downX(downX)
                    ._downY(downY)
                    ._upX(upX)
                    ._upY(upY)
                    ._downXraw(rawDownX)
                    ._downYraw(rawDownY)
                    ._upXraw(rawUpX)
                    ._upYraw(rawUpY)
                    ._clickTime(System.currentTimeMillis())
                    ._readyTime(readyTime)
                    ._responseTime(responseTime)
                    ._showTime(showTime);
            AnalyticAdEventUtil.reportSomeEventUrls(adData.optJSONArray("shownotice"), adData, ext);

        } catch (Throwable e) {
            // Any failure while building or showing the dialog is reported and swallowed, so the
            // listener gets no failure event from here.
            ExceptionReporter.report(e);
        }
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
}
