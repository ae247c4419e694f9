/*
 * Wraps one content item's JSON as a FlowInfoItem and renders it into a given container. render
 * picks the three-image template when the item has at least three covers and the single-image text
 * template otherwise. It adds the template to the container and calls the template's render with
 * the container's current width. The read-article callback is handed to the template at
 * construction, so setReadArticleCallback must run before render for taps to use it. The
 * UniversalCallback passed to setListener is only stored and returned.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFlowInfoItem implements FlowInfoItem, Serializable {

    private UniversalCallback callback;
    private final JSONObject ad;
    private final JSONObject contentConfig;
    private final String adPosId;
    private final boolean isFromContentDetail;

    public NewsFlowInfoItem(JSONObject ad, JSONObject contentConfig, String adPosId, boolean isFromContentDetail) {
        this.ad = ad;
        this.contentConfig = contentConfig;
        this.adPosId = adPosId;
        this.isFromContentDetail = isFromContentDetail;

    }

    public static ContentAdState info ;

    private ReadArticleCallback readArticleCallback;


    public void setReadArticleCallback(ReadArticleCallback readArticleCallback) {
        this.readArticleCallback = readArticleCallback;
    }

    @Override
    public void render(ViewGroup adContainer) {
        try {

            // A null ad or a null container renders nothing; any Throwable raised while rendering
            // goes to ExceptionReporter.
            if (ad == null) return;
            if (adContainer == null) return;

            JSONArray pics = ad.optJSONArray("covers");
            // A missing covers array, or one with fewer entries (for example 2), falls through to
            // LtextTemplate.
            if (pics != null && pics.length() >= 3) {
                Pic3Template template = new Pic3Template(
                        adContainer.getContext(),
                        ad, adContainer, contentConfig, adPosId, readArticleCallback, isFromContentDetail
                       );
                adContainer.removeAllViews();
                adContainer.addView(template);
                // getWidth returns 0 if the container has not been laid out yet; Pic3Template then
                // uses the screen width instead.
                template.render(adContainer.getWidth());
            } else {
                LtextTemplate template = new LtextTemplate(
                        adContainer.getContext(),
                        ad, adContainer, contentConfig, adPosId, readArticleCallback, isFromContentDetail
                        );
                adContainer.removeAllViews();
                adContainer.addView(template);
                template.render(adContainer.getWidth());
            }

        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void clicked() {

    }

    @Override
    public void setListener(UniversalCallback cb) {
        callback = cb;
    }

    @Override
    public UniversalCallback getListener() {
        return callback;
    }

}
