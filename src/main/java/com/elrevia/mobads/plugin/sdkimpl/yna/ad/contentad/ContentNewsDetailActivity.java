/*
 * Shows a news article in a list, then appends recommended news with ads and tracks how far the
 * reader has read. onCreate reads the extras written by launch, and resetAndLoad starts a chain:
 * fetchDetail runs in the background and builds header, text, image and ad rows, then handleResult
 * adds a related-reading marker and a floating banner. fetchNewsPage then loads recommendations,
 * and handlePage, insertAds or mergeItems pass them to appendItems, which hands the list to
 * ArticleAdapter. The background steps reach the activity only through a weak reference. Reading
 * progress lives in static ContentAdState fields and is advanced by progressCheckTask, which
 * scroll events start and onPause halts.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.api.NewsApi;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.activity.BaseMobADActivity;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentNewsDetailActivity extends BaseMobADActivity {
    /**
     * Holds each caller's ReadArticleCallback under the tag that launch puts into the intent,
     * since a callback object can't travel in an Intent. onCreate looks it up, getView reads it
     * again for news rows, and onDestroy removes it.
     */
    private static final Map<String, ReadArticleCallback> callbackMap = new HashMap<>(1);
    /**
     * Passed to the static loaders so background tasks and ad callbacks do nothing once the
     * activity has been collected.
     */
    private final WeakReference<ContentNewsDetailActivity> weakActivity = new WeakReference<>(this);
    /**
     * Master list of rows in display order. ArticleAdapter works on a copy of it with a load-more
     * row added at the end, so every change here needs adapter.setItems before it shows.
     */
    private final List<Object> items = new ArrayList<>();
    private final ArticleAdapter adapter = new ArticleAdapter();
    private String articleId;
    private String slotId;
    private String callbackTag;
    private String channelId;
    /**
     * Next offset for the recommendation request. fetchNewsPage replaces it with the offset the
     * server returns, or 0 when the response lacks one.
     */
    private long offset = 0;
    /**
     * Cleared by fetchNewsPage when the server returns an empty list; loadMore then only shows a
     * toast.
     */
    private boolean hasMore = true;
    private JSONObject contentConfig;
    private ListView listView;
    private FrameLayout progressContainer;
    private FrameLayout floatAdContainer;
    private ReadArticleCallback readCallback;
    private View articleProgressView;
    /**
     * Time of the last scroll event in milliseconds. progressCheckTask counts a tick only if this
     * is under one second old.
     */
    private long lastScrollTime = 0;
    /**
     * Set by the first scroll state change after creation or resume, so only that change starts
     * the check loop and later ones don't post extra copies of the task.
     */
    private boolean scrolled = false;
    /**
     * Gates scheduleProgressCheck; any scroll callback sets it and onPause clears it.
     */
    private boolean scrollActive = false;
    private boolean paused = false;
    /**
     * Runs on the main thread every 150 ms while the loop is alive and adds one percent of
     * progress per tick when the user scrolled in the last second. For example, steady scrolling
     * gives about 6 or 7 ticks per second, so going from 0 to 100 takes 100 ticks of 150 ms,
     * roughly 15 seconds. Progress is kept in static ContentAdState fields, so it carries over
     * into later instances of this screen.
     */
    private Runnable progressCheckTask = new Runnable() {
        public void run() {
            if (ContentAdState.finished) {
                return;
            }
            // Returning without rescheduling ends the loop while paused; the first scroll state
            // change after onResume starts it again.
            if (paused) {
                return;
            }
            long now = new Date().getTime();
            // Example: after a scroll at 10,000 ms, a tick at 10,600 ms counts and a tick at
            // 11,200 ms doesn't, though the loop still keeps polling.
            if ((now - lastScrollTime) < 1000) {
                ContentAdState.progress++;
                if (ContentAdState.progress > 100) {
                    ContentAdState.progress = 100;
                }
                if (readCallback != null) {
                    readCallback.onArticleReading(ContentAdState.progress);
                }
            }
            // The task reposts itself even on ticks that added nothing, so it polls until progress
            // reaches 100 or the screen pauses. While the finished flag stays set,
            // onArticleReadFinish is not called again.
            if (ContentAdState.progress < 100) {
                scheduleProgressCheck();
            } else if (!ContentAdState.finished) {
                ContentAdState.finished = true;
                ContentAdState.progress = 100;
                if (readCallback != null) {
                    readCallback.onArticleReadFinish();
                }
            }
        }
    };
    private TextView titleView;
    /**
     * Header row data built by fetchDetail; getView also copies its title into the title bar.
     */
    private static class ArticleInfo {
        private String title;
        private String author;
        private String publishTime;
    }
    private static class TextItem {
        private String content;
    }
    /**
     * Image size as the server reports it. optInt leaves 0 for missing values, which getView
     * treats as unknown and draws as a square.
     */
    private static class ImageItem {
        private String url;
        private int width;
        private int height;
    }
    /**
     * Ad row whose container is created and given its ad load in fetchDetail, before any row shows
     * it. getView moves that same container into whichever row displays it.
     */
    private static class AdItem {
        private String adSlotId;
        private String adType;
        private View container;
    }
    /**
     * Marker type with no data: getView tells rows apart by instanceof, so this one and
     * LoadMoreItem only select the related-reading label and the load-more button.
     */
    private static class RelatedReadItem {
    }
    private static class LoadMoreItem {
    }
    /**
     * Inflates the title layout into itself and keeps the three text views for getView to fill.
     */
    private static class ArticleHeaderView extends FrameLayout {
        private final TextView titleView;
        private final TextView authorView;
        private final TextView timeView;
        public ArticleHeaderView(Context ctx) {
            super(ctx);
            View.inflate(ctx, R.layout.srsc_ad_sdk_content_news_detail_title, this);
            titleView = findViewById(R.id.titleView);
            authorView = findViewById(R.id.authorView);
            timeView = findViewById(R.id.timeView);
        }
    }
    /**
     * Runs on the background thread from loadNextPage. It always returns a Result whose data is a
     * non-null list, empty on any failure, so handlePage can fall back to appending only the
     * carried rows. Each list entry becomes a NewsFlowInfoItem built with the ad config and slot
     * id.
     */
    private Result<List<Object>> fetchNewsPage(long off) {
        Result<List<Object>> res = new Result<>();
        List<Object> ret = new ArrayList<>();
        res.setData(ret);
        try {
            // channelId comes from the detail fetch, so this request has to follow fetchDetail.
            // handleResult ensures that by starting the first page only after the detail arrives.
            Result<JSONObject> recRes = NewsApi.getInstance().getRecommendNews(slotId, off, channelId);
            if (recRes.hasError()) {
                res.setMsg(recRes.getMsg());
                res.setCode(recRes.getCode());
                SCAdSdkImpl.LoggerHolder.getLogger().log("recRes.hasError():" + recRes.getMsg() + ",code=" + recRes.getCode());
                return res;
            }
            final JSONObject newsData = recRes.getData();
            if (newsData == null) {
                res.setMsg("response is null");
                SCAdSdkImpl.LoggerHolder.getLogger().log("response is null");
                return res;
            }
            final JSONArray contentDatas = newsData.optJSONArray("list");
            // An empty list ends paging without an error message, so handlePage treats it as an
            // empty page rather than a failure.
            if (Col.isEmpty(contentDatas)) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("recnews is null");
                hasMore = false;
                return res;
            }
            // Set only after a non-empty list, so an empty page keeps the previous offset.
            this.offset = newsData.optLong("offset", 0);
            final List<FlowInfoItem> tmp = new ArrayList<>();
            for (int i = 0; i < contentDatas.length(); i++) {
                JSONObject item = contentDatas.optJSONObject(i);
                if (item != null) {
                    tmp.add(new NewsFlowInfoItem(item, contentConfig, slotId, true));
                }
            }
            if (Col.isEmpty(tmp)) {
                return res;

            }
            ret.addAll(tmp);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            res.setMsg(e.getMessage());
        }
        return res;
    }
    /**
     * Entry point for other code. It returns without starting anything when contentConfig is null,
     * and it passes the config as a JSON string because a JSONObject can't go into an Intent.
     */
    public static void launch(Context context, String articleId, JSONObject contentConfig, String slotId, ReadArticleCallback callback) {
        if (contentConfig == null) {
            return;
        }
        Intent intent = new Intent(context, ContentNewsDetailActivity.class);
        // Required when context is not an activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("articleId", articleId);
        intent.putExtra("slotId", slotId);
        intent.putExtra("contentConfig", contentConfig.toString());
        // A random UUID plus the current time keeps tags distinct, so concurrent launches don't
        // overwrite each other's callback.
        String callbackTag = UUID.randomUUID().toString() + System.currentTimeMillis();
        callbackMap.put(callbackTag, callback);
        intent.putExtra("callbackTag", callbackTag);
        context.startActivity(intent);
    }
    /**
     * Black text at 16 sp (setTextSize uses sp by default), used for article text rows.
     */
    private TextView createTextView() {
        final TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(0xFF000000);
        tv.setTextSize(16);
        return tv;
    }
    /**
     * Full width and content height, for ad containers and image views.
     */
    private FrameLayout.LayoutParams createWrapParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads one inline ad into container. Types containing xxl ask for one native express ad and
     * render it; any other type loads a banner. It returns early when the slot id is empty, which
     * is what optString yields when the config lacks the key. On close, either kind removes its
     * AdItem from items and refreshes the list.
     */
    private void loadItemAd(final AdItem item, final ViewGroup container) {
        if (item == null || TextUtils.isEmpty(item.adSlotId) || TextUtils.isEmpty(item.adType)) {
            return;
        }
        final String type = item.adType;
        if (type.contains("xxl")) {
            SCAdSDK.getINS().loadNativeExpressAd(item.adSlotId, this, 1, new NativeAdCallback() {
                @Override
                public void onLoadSuccess(List<FlowInfoItem> list) {
                    if (Col.isEmpty(list)) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("List<FlowInfoItem> is null.");
                        return;
                    }
                    // Only the first entry is used, since one ad was requested.
                    final FlowInfoItem flowItem = list.get(0);
                    flowItem.setListener(new UniversalCallback() {
                        @Override
                        public void onAdExposure() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onVideoPlayComplete() {
                        }

                        @Override
                        public void onAdClosed() {
                            items.remove(item);
                            adapter.setItems(items);
                        }

                        @Override
                        public void onAdFailed(String s, int i) {
                        }
                    });
                    flowItem.render(container);
                }

                @Override
                public void onLoadFail(int i, String s) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("loadNativeExpressAd fail:" + s + ",code=" + i);
                }
            });
        } else {
            SCAdSDK.getINS().loadBannerAd(item.adSlotId, container, this, new UniversalCallback() {
                @Override
                public void onAdExposure() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onVideoPlayComplete() {
                }

                @Override
                public void onAdClosed() {
                    items.remove(item);
                    adapter.setItems(items);
                }

                @Override
                public void onAdFailed(String s, int i) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("loadBannerAd fail:" + s + ",code=" + i);
                }
            });
        }
    }

    /**
     * Static, so the pending ad request holds the activity only through weakActivity. Up to 10 ads
     * are requested, and if the load fails the page is still shown, only without ads.
     */
    private static void loadAdsForPage(final String xxlSlotId, final List<Object> newsItems, final List<Object> tmp, final WeakReference<ContentNewsDetailActivity> weakActivity, ContentNewsDetailActivity activity) {
        SCAdSDK.getINS().loadNativeExpressAd(xxlSlotId, activity, 10, new NativeAdCallback() {
            @Override
            public void onLoadSuccess(List<FlowInfoItem> list) {
                // The ad result can arrive after the activity is gone, so the activity is read
                // again from the weak reference and the page is dropped if it is null.
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return;
                }
                activity.insertAds(list, newsItems, tmp);
            }

            @Override
            public void onLoadFail(int code, String msg) {
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return;
                }
                SCAdSdkImpl.LoggerHolder.getLogger().log("onLoadFail:" + msg + ",code=" + code);
                // Without ads the page is still appended, so a failed ad request doesn't hold back
                // the article or the news.
                activity.mergeItems(newsItems, tmp);
            }
        });
    }

    /**
     * Static, with a weak reference, so the pending task doesn't keep the activity alive.
     * fetchDetail runs in doInBackground and its result goes to handleResult in doPost.
     */
    private static void loadFirstPage(final WeakReference<ContentNewsDetailActivity> weakActivity) {
        new AsnTask() {
            @Override
            protected Object doInBackground() {
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return null;
                }
                return activity.fetchDetail();
            }

            @Override
            protected void doPost(Object value) {
                Result<List<Object>> res = (Result<List<Object>>) value;
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return;
                }
                activity.handleResult(res);
            }
        }.execute();
    }


    /**
     * tmp carries the rows to put before the fetched page: the detail rows on the first load, an
     * empty list on load more. The offset is captured here and handed to handlePage, so handlePage
     * knows which page it got even though fetchNewsPage changes the field.
     */
    private static void loadNextPage(final List<Object> tmp, final long offset, final WeakReference<ContentNewsDetailActivity> weakActivity) {
        if (tmp == null) {
            return;
        }
        new AsnTask() {
            @Override
            protected Object doInBackground() {
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return null;
                }
                return activity.fetchNewsPage(offset);
            }

            @Override
            protected void doPost(Object val) {
                Result<List<Object>> res = (Result<List<Object>>) val;
                ContentNewsDetailActivity activity = weakActivity.get();
                if (activity == null) {
                    return;
                }
                activity.handlePage(res, tmp, offset);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back button is wired before the checks below. A missing article id, slot id or
        // config finishes the activity at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srsc_ad_sdk_activity_content_news_detail);
        listView = findViewById(R.id.listView);
        floatAdContainer = findViewById(R.id.floatAdContainerView);
        progressContainer = findViewById(R.id.readProgressContainerView);
        titleView = findViewById(R.id.title_tv);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        articleId = intent.getStringExtra("articleId");
        slotId = intent.getStringExtra("slotId");
        callbackTag = intent.getStringExtra("callbackTag");
        // readCallback is null when the tag is unknown, and every later use checks for that.
        readCallback = callbackMap.get(callbackTag);
        String jsonStr = intent.getStringExtra("contentConfig");
        try {
            // If parsing fails, contentConfig stays null and the check below finishes the
            // activity.
            contentConfig = new JSONObject(jsonStr);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        if (TextUtils.isEmpty(articleId) ||
                contentConfig == null ||
                TextUtils.isEmpty(slotId)) {
            finish();
            return;
        }
        if (readCallback != null) {
            // The host supplies the progress view; onResume attaches it and onStop detaches it.
            articleProgressView = readCallback.getArticleProgressView();
        }
        // Both callbacks refresh lastScrollTime and scrollActive, but only a state change can
        // start the check loop, and only once per resume.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                lastScrollTime = System.currentTimeMillis();
                scrollActive = true;
                if (!scrolled) {
                    scrolled = true;
                    scheduleProgressCheck();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                lastScrollTime = System.currentTimeMillis();
                scrollActive = true;
            }
        });

        listView.setAdapter(adapter);
        // onArticleReadStart fires only when ContentAdState.started is already set.
        if (ContentAdState.started) {
            if (readCallback != null)
                readCallback.onArticleReadStart();
        }
        resetAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's callback so the static map doesn't keep it after the screen ends.
        callbackMap.remove(callbackTag);
    }

    /**
     * Resets paging state and starts the detail fetch; the list stays empty until the first
     * appendItems.
     */
    private void resetAndLoad() {
        items.clear();
        offset = 0;
        hasMore = true;
        loadFirstPage(weakActivity);
    }

    /**
     * Triggered by the load-more row. A fresh empty tmp means only the fetched page is appended,
     * and ads go in only when the offset passed along is 0.
     */
    private void loadMore() {
        if (!hasMore) {
            Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG).show();
            return;
        }
        List<Object> tmp = new ArrayList<>();
        loadNextPage(tmp, offset, weakActivity);

    }

    /**
     * Runs on the background thread. The returned list starts with the ArticleInfo header,
     * followed by one row per known detailList entry in server order, and unknown types are
     * skipped. It also sets channelId for the later news request and starts ad loads for ad
     * entries.
     */
    private Result<List<Object>> fetchDetail() {
        Result<List<Object>> res = new Result<>();
        List<Object> ret = new ArrayList<>();
        res.setData(ret);
        try {
            final Result<JSONObject> response = NewsApi.getInstance().getNewsDetail(articleId, slotId);
            if (response.hasError()) {
                res.setMsg(response.getMsg());
                res.setCode(response.getCode());
                return res;
            }
            final JSONObject resp = response.getData();
            if (resp == null) {
                res.setMsg("response is null.");
                return res;
            }
            // The body carries its own status: a missing code becomes -1, and any value other than
            // 0 returns with the server's message.
            final int code = resp.optInt("code", -1);
            if (code != 0) {
                res.setMsg(resp.optString("msg", ""));
                return res;
            }
            final JSONObject data = resp.optJSONObject("data");
            if (data == null) {
                res.setMsg("response data is null.");
                return res;
            }
            final JSONObject baseInfo = data.optJSONObject("baseInfo");
            if (baseInfo == null) {
                res.setMsg("baseInfo is null.");
                return res;
            }
            final ArticleInfo titleInfo = new ArticleInfo();
            titleInfo.title = baseInfo.optString("title");
            titleInfo.author = baseInfo.optString("author");
            channelId = baseInfo.optString("channel_id");
            long time = baseInfo.optLong("publish_time", 0);
            // publish_time is in seconds, so it is multiplied by 1000 for Date. A missing value
            // gives 0, and the epoch is formatted in the device time zone.
            Date dt = new Date(time * 1000);
            titleInfo.publishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(dt);
            ret.add(titleInfo);

            final JSONArray detailList = data.optJSONArray("detailList");
            if (Col.isEmpty(detailList)) {
                return res;
            }
            for (int i = 0; i < detailList.length(); i++) {
                JSONObject item = detailList.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String type = item.optString("type", "");
                if (type.equals("text")) {
                    final TextItem textItem = new TextItem();
                    textItem.content = item.optString("content");
                    ret.add(textItem);
                } else if (type.equals("img")) {
                    final ImageItem imageItem = new ImageItem();
                    imageItem.url = item.optString("url");
                    imageItem.width = item.optInt("width");
                    imageItem.height = item.optInt("height");
                    ret.add(imageItem);
                } else if (type.startsWith("ad_bottom")) {
                    final AdItem adItem = new AdItem();
                    adItem.adSlotId = contentConfig.optString("detailBottomSlotId");
                    adItem.adType = type;
                    FrameLayout container = new FrameLayout(getApplicationContext());
                    container.setLayoutParams(createWrapParams());
                    loadItemAd(adItem, container);
                    adItem.container = container;
                    ret.add(adItem);
                } else if (type.startsWith("ad_middle")) {
                    final AdItem adItem = new AdItem();
                    adItem.adSlotId = contentConfig.optString("detailMiddleSlotId");
                    adItem.adType = type;
                    FrameLayout container = new FrameLayout(getApplicationContext());
                    container.setLayoutParams(createWrapParams());
                    loadItemAd(adItem, container);
                    adItem.container = container;
                    ret.add(adItem);
                } else if (type.startsWith("ad_top")) {
                    final AdItem adItem = new AdItem();
                    adItem.adSlotId = contentConfig.optString("detailTopSlotId");
                    adItem.adType = type;
                    FrameLayout container = new FrameLayout(getApplicationContext());
                    container.setLayoutParams(createWrapParams());
                    loadItemAd(adItem, container);
                    adItem.container = container;
                    ret.add(adItem);
                }
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            res.setMsg(e.getMessage());
        }
        return res;
    }

    /**
     * Draws each row inside its own FrameLayout, picking the content by the item's type.
     */
    private class ArticleAdapter extends BaseAdapter {
        private List<Object> items;

        /**
         * Copies the list and appends a LoadMoreItem, so the load-more row is always last and
         * later edits to the caller's list don't change what is shown until the next call.
         */
        private void setItems(List<Object> items) {
            ArrayList<Object> tmp = new ArrayList<>();
            this.items = tmp;
            if (items != null) {
                tmp.addAll(items);
            }
            this.items.add(new LoadMoreItem());
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setItems the list shows nothing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null) {
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {
            // A new FrameLayout row is made only when there is nothing to recycle. The row is then
            // emptied either way, since a recycled one still holds the children of its previous
            // item.
            if (convertView == null) {
                FrameLayout fl = new FrameLayout(viewGroup.getContext());
                fl.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView = fl;
            }
            ((FrameLayout) convertView).removeAllViews();
            try {
                final Object item = getItem(i);
                if (item == null) {
                    return convertView;
                }
                if (item instanceof ArticleInfo) {
                    ArticleHeaderView view = new ArticleHeaderView(viewGroup.getContext());
                    ((FrameLayout) convertView).addView(view);
                    view.titleView.setText(((ArticleInfo) item).title);
                    view.authorView.setText(((ArticleInfo) item).author);
                    view.timeView.setText(((ArticleInfo) item).publishTime);
                    // Also updates the title bar whenever the header row is drawn.
                    titleView.setText(((ArticleInfo) item).title);
                } else if (item instanceof AdItem) {
                    FrameLayout fl = (FrameLayout) convertView;
                    View view = ((AdItem) item).container;
                    // A View may have only one parent, so the ad container is detached from the
                    // row that showed it before.
                    ViewParent vp = view.getParent();
                    if (vp instanceof ViewGroup) {
                        ((ViewGroup) vp).removeView(view);
                    }
                    fl.addView(view);
                } else if (item instanceof TextItem) {
                    final TextView textView = createTextView();
                    ((FrameLayout) convertView).addView(textView);
                    textView.setText(((TextItem) item).content);
                } else if (item instanceof ImageItem) {
                    final ImageView imageView = new ImageView(getApplicationContext());
                    ((FrameLayout) convertView).addView(imageView, createWrapParams());
                    final Float ratio;
                    int w = ((ImageItem) item).width;
                    int h = ((ImageItem) item).height;
                    if (w <= 0 || h <= 0) {
                        ratio = null;
                    } else {
                        ratio = h * 1.0f / w;
                    }
                    // Images fill the screen width less 5 dp on each side and keep the server's
                    // aspect ratio. Example: a 1080 px screen at 3x density gives 1080 - 30 = 1050
                    // px, so an 800 by 600 image gets 1050 * 0.75 = 787 px of height; without a
                    // size it is drawn 1050 by 1050.
                    int width = ScreenUtils.getScreenWidth() - DimenUtil.dp2px(5) * 2;
                    int height = width;
                    if (ratio != null) {
                        height = (int) (width * ratio);
                    }
                    // addView above already set FrameLayout params, so the existing params are
                    // resized.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(width, height);
                    } else {
                        lp.width = width;
                        lp.height = height;
                    }
                    imageView.setLayoutParams(lp);
                    ImageLoadUtils.load(((ImageItem) item).url, imageView);
                } else if (item instanceof RelatedReadItem) {
                    TextView tv = new TextView(viewGroup.getContext());
                    ((FrameLayout) convertView).addView(tv);
                    tv.setText("相关阅读");
                } else if (item instanceof LoadMoreItem) {
                    final TextView loadmoreText = new TextView(viewGroup.getContext());
                    loadmoreText.setGravity(Gravity.CENTER);
                    FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout) convertView).addView(loadmoreText, frameLp);
                    loadmoreText.setText("加载更多");
                    loadmoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabling stops repeat requests. The button is rebuilt enabled only
                            // when the list redraws, so after the no-more-data toast it stays
                            // disabled.
                            loadmoreText.setEnabled(false);
                            loadMore();
                        }
                    });
                } else if (item instanceof FlowInfoItem) {
                    FlowInfoItem flowItem = (FlowInfoItem) item;
                    // The listener is set again on each draw; closing the ad removes it from items
                    // and refreshes.
                    flowItem.setListener(new UniversalCallback() {
                        @Override
                        public void onAdExposure() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onVideoPlayComplete() {
                        }

                        @Override
                        public void onAdClosed() {
                            ContentNewsDetailActivity.this.items.remove(item);
                            adapter.setItems(ContentNewsDetailActivity.this.items);
                        }

                        @Override
                        public void onAdFailed(String s, int i) {
                        }
                    });
                    // News entries get the caller's read callback from the static map.
                    if (flowItem instanceof NewsFlowInfoItem) {
                        ((NewsFlowInfoItem) flowItem).setReadArticleCallback(callbackMap.get(callbackTag));
                    }
                    flowItem.render((FrameLayout) convertView);
                }
                // Every row gets a click listener, but only FlowInfoItem rows react.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item instanceof FlowInfoItem) {
                            ((FlowInfoItem) item).clicked();
                        }
                    }
                });
            } catch (Throwable e) {
                // A failure while drawing is reported, and the row is returned as far as it was
                // built.
                ExceptionReporter.report(e);
            }
            return convertView;
        }
    }


    /**
     * Runs with the detail result. On null, an error or an empty list it shows a toast and stops,
     * leaving the list empty and skipping the recommendation load.
     */
    private void handleResult(Result<List<Object>> res) {
        if (res == null) {
            Toast.makeText(getApplicationContext(), "result is null", Toast.LENGTH_LONG).show();
            return;
        }
        if (res.hasError()) {
            Toast.makeText(getApplicationContext(), "" + res.getMsg(), Toast.LENGTH_LONG).show();
            return;
        }
        final List<Object> contentDatas = res.getData();
        if (Col.isEmpty(contentDatas)) {
            Toast.makeText(getApplicationContext(), "contentdatas is null", Toast.LENGTH_LONG).show();
            return;
        }
        // Marks the end of the article; the recommended news follows it.
        contentDatas.add(new RelatedReadItem());
        // The floating banner is optional: an empty slot id skips it, and closing it empties its
        // container.
        String floatSlotId = contentConfig.optString("detailBottomFloatSlotId");
        if (!TextUtils.isEmpty(floatSlotId)) {
            SCAdSDK.getINS().loadBannerAd(floatSlotId, floatAdContainer, this, new UniversalCallback() {
                @Override
                public void onAdExposure() {
                }

                @Override
                public void onAdFailed(String msg, int code) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("float loadBannerAd fail:" + msg + ",code=" + code);
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onVideoPlayComplete() {
                }

                @Override
                public void onAdClosed() {
                    floatAdContainer.removeAllViews();
                }
            });
        }
        // The detail rows travel as tmp, so they are appended together with the first news page in
        // a single refresh.
        loadNextPage(contentDatas, offset, weakActivity);
    }

    /**
     * Every path ends in appendItems, so the detail rows in tmp show even when the page fails or
     * is empty. Ads are inserted only into the page fetched at offset 0, and only when
     * detailXXLSlotId is set.
     */
    private void handlePage(Result<List<Object>> res, List<Object> tmp, long offset) {
        try {
            if (res == null) {
                appendItems(tmp);
                return;
            }
            if (res.hasError()) {
                SCAdSdkImpl.LoggerHolder.getLogger().log(res.getMsg());
                appendItems(tmp);
                return;
            }
            final List<Object> newsItems = res.getData();
            if (Col.isEmpty(newsItems)) {
                appendItems(tmp);
                return;
            }
            String xxlSlotId = contentConfig.optString("detailXXLSlotId");
            if (offset != 0 || TextUtils.isEmpty(xxlSlotId)) {
                tmp.addAll(newsItems);
                appendItems(tmp);
                return;
            }
            loadAdsForPage(xxlSlotId, newsItems, tmp, weakActivity, this);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Appends the page without ads after the ad request failed.
     */
    private void mergeItems(List<Object> newsItems, List<Object> tmp) {
        try {
            tmp.addAll(newsItems);
            appendItems(tmp);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Inserts ads into the fetched page, then appends it to tmp. With n = 5 and 12 news
     * items, ads go in at index 5 and then 11, giving 5 news, ad, 5 news, ad, 2 news. The loop
     * bound stays at the original size while inserts make the list grow, and it stops when the ads
     * run out. An interval of 0 or less falls back to 5.
     */
    private void insertAds(List<FlowInfoItem> ads, List<Object> newsItems, List<Object> tmp) {
        try {
            // optInt gives 0 when the key is missing or not a number.
            int interval = contentConfig.optInt("detailXXLADInterval");
            if (!Col.isEmpty(ads)) {
                final int size = newsItems.size();
                int n = interval <= 0 ? 5 : interval;
                int adIndex = 0;
                // one ad after every n news items
                for (int i = 0; i < size; ) {
                    // i counts positions in the list as it grows, so every (n+1)th position gets
                    // an ad at index i - 1.
                    if ((++i) % (n + 1) == 0) {
                        if (adIndex >= ads.size()) {
                            break;
                        } else {
                            newsItems.add(i - 1, ads.get(adIndex++));
                        }
                    }
                }
            }
            tmp.addAll(newsItems);
            appendItems(tmp);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Empty or null input still refreshes the adapter, which redraws the list with a fresh
     * load-more row.
     */
    private void appendItems(List<Object> newsItems) {
        if (!Col.isEmpty(newsItems)) {
            items.addAll(newsItems);
        }
        adapter.setItems(items);
    }

    /**
     * Clearing scrolled and scrollActive and setting paused stops the progress loop; it restarts
     * on the first scroll state change after resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        scrolled = false;
        scrollActive = false;
        paused = true;
    }

    /**
     * Detaches the host's progress view from any old parent before adding it, since a View can
     * belong to only one parent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (articleProgressView != null) {
            ViewParent vp = articleProgressView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(articleProgressView);
            }
            progressContainer.removeAllViews();
            progressContainer.addView(articleProgressView);
        }
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the progress view; onResume adds it again.
        progressContainer.removeAllViews();
    }

    /**
     * A new Handler on the calling thread posts the task after 150 ms, but only while scrolling
     * has been seen since the last pause. The task calls this again to keep the loop going.
     */
    private void scheduleProgressCheck() {
        final Handler handler = new Handler();
        if (scrollActive) {
            handler.postDelayed(progressCheckTask, 150);
        }
    }
}
