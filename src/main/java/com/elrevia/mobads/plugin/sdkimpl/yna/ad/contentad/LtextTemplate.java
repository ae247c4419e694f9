/*
 * Shows a news item as a row with its title, author, creation time and one cover image, and opens
 * the item when tapped. The constructor inflates the layout and stores the item JSON and the
 * target container. render then moves this view into that container, fills the texts, and sizes
 * and loads the first cover. A tap updates the shared ContentAdState flags and then opens either
 * the item's link or the in-app detail activity keyed by the item's id.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class LtextTemplate extends FrameLayout {

    private final TextView titleView;
    private final TextView timeView;
    private final TextView authorView;
    private ImageView imageView;
    private JSONObject data;
    private ViewGroup container;
    private long showTime;
    private long responseTime;
    private long bindTime;

    public LtextTemplate(final Context context, JSONObject adinfo, ViewGroup adContainer, final JSONObject contentConfig, final String adPosId, final ReadArticleCallback readArticleCallback, final boolean isFromContentDetail) {
        super(context);
        // data and container are set only here; render does nothing if either is null.
        data = adinfo;
        container = adContainer;
        inflate(context, R.layout.srsc_ad_sdk_news_temp_left_text, this);
        titleView = findViewById(R.id.text1);
        authorView = findViewById(R.id.text2);
        timeView = findViewById(R.id.text3);
        imageView = findViewById(R.id.img1);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( data != null ) {
                    String url = data.optString("link");
                    String newsId = data.optString("id");

                    // A tap from the detail screen while reading is unfinished only clears started
                    // and keeps progress; any other tap resets progress to 0, finished to false
                    // and started to true.
                    if ( isFromContentDetail && !ContentAdState.finished ) {
                        ContentAdState.started = false;
                    } else {
                        ContentAdState.reset();
                    }

                    // Items without a link open in ContentNewsDetailActivity by their id; items
                    // with a link open it as a landing page with the read-article callback.
                    if (TextUtils.isEmpty(url)) {
                        ContentNewsDetailActivity.launch(
                                context, newsId, contentConfig, adPosId, readArticleCallback
                        );
                    } else {
                        AnalyticAdEventUtil.openLandingPage(url, null, readArticleCallback, true);
                    }
                }
            }
        });
        // Records the down and up positions without consuming the event, so the click listener
        // still receives the tap.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downXRaw = event.getRawX();
                        downYRaw = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        upXRaw = event.getRawX();
                        upYRaw = event.getRawY();
                        break;
                }
                return false;
            }
        });
    }


    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float downXRaw;
    private float downYRaw;
    private float upXRaw;
    private float upYRaw;

    public void render(int adRequestWidth) {
        // bindTime is stamped before the null check, so it is set even when nothing is rendered.
        bindTime = System.currentTimeMillis();
        if ( data == null || container == null ) {
            return;
        }
        // addView throws if the child already has a parent, so this view is detached first; this
        // also covers a caller that has already added it to the same container.
        if ( getParent() instanceof ViewGroup ) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Afterwards the container holds only this view.
        container.removeAllViews();
        container.addView(this);

        titleView.setText(data.optString("title"));
        authorView.setText(data.optString("author"));
        timeView.setText(data.optString("create_time"));

        JSONArray covers = data.optJSONArray("covers");
        // With no covers, or a first cover that is not an object, the texts stay filled but no
        // image is loaded and responseTime and showTime stay unset.
        if ( Col.isEmpty(covers) ) {
            return;
        }
        JSONObject pic = covers.optJSONObject(0);
        if ( pic == null ) {
            return;
        }
        int width = pic.optInt("width");
        int height = pic.optInt("height");
        String url = pic.optString("url");
        Float ratio = null;
        if ( width > 0 && height > 0 ) {
            ratio = ((float)height) / width;
        }
        // The image is 100dp wide, and its height is 50dp by default or follows the first cover's
        // aspect; for example, a 300x200 cover with 100dp equal to 300px gives h = (int)(300 *
        // 0.6667) = 200.
        int w = DimenUtil.dp2px(100f);
        int h = DimenUtil.dp2px(50f);
        if ( ratio != null ) {
            h = (int)(w * ratio);
        }
        // Existing params from the layout are reused and resized; the cast requires the inflated
        // image's params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new LinearLayout.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        imageView.setLayoutParams(layoutParams);
        ImageLoadUtils.load(url, imageView);
        responseTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();
    }

}
