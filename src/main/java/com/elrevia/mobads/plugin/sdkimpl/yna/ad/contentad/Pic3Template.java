/*
 * Shows a news item as a vertical block with its title, author, creation time and a grid of its
 * cover images, and opens the item when tapped. The constructor inflates the layout, sets the grid
 * to at most three columns, and wires the same tap and touch handling as the single-image
 * template, including the updates to the shared ContentAdState flags. render moves the view into
 * its container, fills the texts, and passes all cover URLs, the first cover's size and the row
 * width to the grid.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.ImageGridView;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pic3Template extends LinearLayout {

    private final TextView titleView;
    private final TextView timeView;
    private final TextView authorView;
    private ImageGridView gridView;
    private JSONObject data;
    private ViewGroup container;
    private long showTime;
    private long responseTime;
    private long bindTime;

    public Pic3Template(final Context context, JSONObject adinfo, ViewGroup adContainer, final JSONObject contentConfig, final String adPosId, final ReadArticleCallback readArticleCallback, final boolean isFromContentDetail) {
        super(context);
        data = adinfo;
        container = adContainer;
        inflate(context, R.layout.srsc_ad_sdk_news_temp_3pic, this);
        titleView = findViewById(R.id.text1);
        authorView = findViewById(R.id.text2);
        timeView = findViewById(R.id.text3);
        gridView = findViewById(R.id.img1);
        // Sets at most three columns, a 10dp margin and no horizontal padding, with each dp value
        // converted to pixels.
        gridView.setMaxColumn(3);
        gridView.setMargin(DimenUtil.dp2px(10f));
        gridView.setHpadding(DimenUtil.dp2px(0f));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( data != null ) {
                    String url = data.optString("link");
                    String newsId = data.optString("id");
                    // From the detail screen with reading unfinished, only started is cleared;
                    // otherwise the shared state is reset to progress 0, not finished and started.
                    if ( isFromContentDetail && !ContentAdState.finished ) {
                        ContentAdState.started = false;
                    } else {
                        ContentAdState.reset();
                    }
                    // An empty link opens the in-app detail activity by item id; any other link
                    // opens as a landing page with the read-article callback.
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
        // Returning false leaves the touch unconsumed, so the click listener still fires after the
        // coordinates are recorded.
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


    /**
     * Collects each cover object's url in order and skips entries that are not JSON objects; a
     * missing url becomes an empty string, so [{url:a}, 5, {}] gives [a, ""]. Returns null for a
     * null or empty array.
     */
    private List<String> parseImageUrls(JSONArray covers) {
        if ( covers == null ) {
            return null;
        }
        if ( covers.length() <= 0 ) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < covers.length(); i++) {
            JSONObject cover = covers.optJSONObject(i);
            if ( cover == null ) {
                continue;
            }
            ret.add(cover.optString("url"));
        }
        return ret;
    }

    public void render(int adRequestWidth) {
        // Stamped before the checks, so it is set even when render returns early.
        bindTime = System.currentTimeMillis();
        if ( data == null || container == null ) {
            return;
        }
        // A width of zero or less, such as from a container not yet laid out, becomes the screen
        // width.
        if ( adRequestWidth <= 0 ) {
            adRequestWidth = ScreenUtils.getScreenWidth();
        }
        // addView rejects a child that already has a parent, so this view is detached first, even
        // when that parent is the container itself.
        if ( getParent() instanceof ViewGroup ) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        titleView.setText(data.optString("title"));
        authorView.setText(data.optString("author"));
        timeView.setText(data.optString("create_time"));

        JSONArray covers = data.optJSONArray("covers");
        // With no covers, or a first cover that is not an object, the texts are shown but the grid
        // receives no images and responseTime and showTime stay unset.
        if ( Col.isEmpty(covers) ) {
            return;
        }
        JSONObject pic = covers.optJSONObject(0);
        if ( pic == null ) {
            return;
        }
        // Only the first cover's width and height are read; they go to the grid together with
        // every cover URL and the row width.
        int width = pic.optInt("width");
        int height = pic.optInt("height");

        gridView.setImages(
                parseImageUrls(covers),
                width,
                height,
                adRequestWidth
        );

        responseTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();
    }

}
