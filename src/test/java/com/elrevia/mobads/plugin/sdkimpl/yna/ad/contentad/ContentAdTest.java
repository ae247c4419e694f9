/*
 * Tests the content-ad flow. A load asks the content server for news, mixes native ads in by the
 * slot's interval, and hands back a ContentAdDatas. Tapping a rendered news item starts
 * ContentNewsDetailActivity, which shows the article's text, images, ad slots and recommendations.
 * The last callback result is kept in a field, so each test loads first and then inspects what
 * came back. Other tests cover a missing config, a failing news request, and the article page's
 * tick counter and location policy.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.SdkTestBase;
import com.elrevia.mobads.plugin.pi.util.SPUtils;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.activity.ADViewActivity;
import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.util.SpConstants;
import com.elrevia.mobads.stub.view.BaseWebview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Content ads: the news list with native ads mixed in, the article screen, and the loader's rules. */
public class ContentAdTest extends SdkTestBase {

    /**
     * Holds the last ContentAdDatas that load delivered, and stays null until onLoadSuccess runs.
     */
    private ContentAdDatas loaded;

    /**
     * The first argument to loadContentAd is always 0 here. An empty channel leaves the choice to
     * the slot: content-own sends channel=tech, while content-none with "sports" sends sports.
     */
    private void load(String slot, String channel) {
        SCAdSDK.getINS().newContentAd(slot, activity, new ContentAdCallback() {
            @Override
            public void onLoadSuccess(ContentAdDatas datas) {
                loaded = datas;
                record("content.onLoadSuccess");
            }

            @Override
            public void onLoadFail(String code, String msg) {
                record("content.onLoadFail(" + code + ", " + msg + ")");
            }
        }).loadContentAd(0, channel);
    }

    /** The loaded items in order: n for news, A for an ad. */
    private String kinds() {
        StringBuilder kinds = new StringBuilder();
        // Anything that is not a NewsFlowInfoItem counts as an ad.
        for (FlowInfoItem item : loaded.datas) {
            kinds.append(item instanceof NewsFlowInfoItem ? "n" : "A");
        }
        return kinds.toString();
    }

    private static String row(ListAdapter adapter, int i, ListView list) {
        // Each row is built fresh with a null convertView, and only its first child is classified.
        View shown = ((ViewGroup) adapter.getView(i, null, list)).getChildAt(0);
        // The checks run in a fixed order. News templates come first, then the header (anything
        // holding a titleView), then plain text, image and bare ad containers, and everything left
        // is "ad".
        if (shown instanceof LtextTemplate || shown instanceof Pic3Template) {
            return "news";
        } else if (shown.findViewById(R.id.titleView) != null) {
            return "header";
        } else if (shown instanceof TextView) {
            return ((TextView) shown).getText().toString();
        } else if (shown instanceof ImageView) {
            return "img";
        } else if (shown.getClass() == FrameLayout.class) {
            return ((ViewGroup) shown).getChildCount() > 0 ? "slot" : "empty slot";
        }
        return "ad";
    }

    @Test
    public void newsListWithAdsOpensTheArticleWithItsTextImagesAdsAndRecommendations() {
        load("content-own", "");
        waitFor("content.onLoadSuccess");
        // Eight news items with an ad after every third, e.g. positions 4 and 8 in "nnnAnnnAnn".
        assertEquals("nnnAnnnAnn", kinds());
        // The same number times 1000 is the millisecond time the article header formats below.
        assertEquals(1714555800L, loaded.offset);
        assertTrue(server.requests("/news/list.html").get(0).contains("channel=tech"));

        FrameLayout holder = container();
        loaded.datas.get(0).render(holder);
        assertEquals("City opens its first solar bus line", ((TextView) holder.findViewById(R.id.text1)).getText().toString());
        // The tap only records a started intent, so the detail screen is built from that intent by
        // hand.
        holder.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContentNewsDetailActivity detail = Robolectric.buildActivity(ContentNewsDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.listView);
        // Sixteen rows match the expected row list. The three show notices match its three filled
        // "slot" rows, and six ad requests must have been made before the rows are read.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 16
                && server.requests("/notice/show?ad=content-banner").size() == 3
                && server.requests("/ssp/v1/ads").size() == 6, 15000));
        idle(1000);

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(row(list.getAdapter(), i, list));
        }
        assertEquals("header, slot, The city opened its first bus line run entirely on solar power this morning., img, "
                + "Twelve buses serve the line, charged at a depot with panels on its roof., slot, img, "
                + "Tickets cost the same as on the other lines., slot, 相关阅读, news, news, ad, news, news, 加载更多",
                rows.toString());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Metro Daily", ((TextView) header.findViewById(R.id.authorView)).getText().toString());
        // The expected time is formatted with the same pattern, Locale.ENGLISH, and the JVM's
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(1714555800000L)),
                ((TextView) header.findViewById(R.id.timeView)).getText().toString());
        assertEquals("City opens its first solar bus line", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        // The floating ad container must hold exactly one view.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.floatAdContainerView)).getChildCount());
        assertTrue(server.requests("/article_sdk/content-own/tech/recommendlist.html?offset=0").size() == 1);
    }

    @Test
    public void withoutAnIntervalAnAdFollowsEveryFifthNewsItemAndNoneGoesLast() {
        load("content-every5", "");
        waitFor("content.onLoadSuccess");
        // Eight news items with a single ad after the fifth.
        assertEquals("nnnnnAnnn", kinds());
    }

    @Test
    public void withoutAConfigTheNewsComeWithoutAdsAndOpenNoArticle() {
        // The content server's address as an earlier config left it.
        SPUtils.getInstance(SpConstants.AD_SP).put(SpConstants.CONTENT_AD_API_URL, server.base());
        load("content-none", "sports");
        waitFor("content.onLoadSuccess");
        assertEquals("nnnnnnnn", kinds());
        assertTrue(server.requests("/news/list.html").get(0).contains("channel=sports"));
        // No ad request is made without a config, and the tap below starts no activity.
        assertTrue(server.requests("/ssp/v1/ads").isEmpty());
        FrameLayout holder = container();
        loaded.datas.get(0).render(holder);
        holder.getChildAt(0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailingNewsRequestGivesTheCodeThenTheMessage() {
        load("content-down", "");
        // The callback gets the HTTP status as its code, followed by a message that repeats it.
        waitFor("content.onLoadFail(404, http status 404)");
        // The failure is also reported to the log endpoint with action=error.
        assertTrue(waitUntil(() -> server.requests("/log").stream().anyMatch(r -> r.contains("action=error")), 3000));
    }

    @Test
    public void theArticlePageCountsOneTickPerIntervalAfterAPauseAndDeniesLocation() {
        // ContentAdState is static, so it is reset before and after this test to keep progress
        // from leaking into other tests.
        ContentAdState.reset();
        // openNewTask only records the intent under Robolectric, so the page is built from it.
        ADViewActivity.openNewTask(RuntimeEnvironment.getApplication(), server.base() + "/static/click-landing.html");
        ActivityController<ADViewActivity> page = Robolectric.buildActivity(ADViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        BaseWebview web = page.get().findViewById(R.id.webview);
        web.getView().scrollTo(0, 10);
        idle(100);
        // Back from a pause, the user scrolls on while the tick from before it is still pending.
        page.pause().resume();
        web.getView().scrollTo(0, 20);
        idle(900);
        // The count is exact, so a tick counted twice across the pause and resume would change it.
        assertEquals(6, ContentAdState.progress);

        List<Boolean> allowed = new ArrayList<>();
        // The article web view must refuse geolocation exactly once, like the h5 splash does.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> allowed.add(allow));
        assertEquals(Collections.singletonList(false), allowed);
        ContentAdState.reset();
    }
}
