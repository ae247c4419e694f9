package com.elrevia.mobads.plugin.api;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client of the content (news) server. The server answers {code, msg, data}, code 0 meaning
 * success. All calls block; run them on a worker thread. They never return null: a failing
 * request or a non-zero code gives a Result with a message and the HTTP or server code.
 */
public class NewsApi {

    private static final NewsApi INSTANCE = new NewsApi();

    private NewsApi() {
    }

    public static NewsApi getInstance() {
        return INSTANCE;
    }

    /**
     * One page of the news list of a slot.
     *
     * @param category  sent as "category" when non-empty (callers pass "")
     * @param sourceId  the content slot id, sent as "slotId"
     * @param timestamp the page position, sent as "offset": the offset of the previous page
     * @param channel   the news channel, sent as "channel" when non-empty
     * @return data = the inner {list, offset}
     */
    public Result<JSONObject> getNews(String category, String sourceId, long timestamp, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("slotId", sourceId == null ? "" : sourceId);
        params.put("offset", String.valueOf(timestamp));
        putIfNotEmpty(params, "category", category);
        putIfNotEmpty(params, "channel", channel);
        return unwrap(request(UrlConfig.getUrls().getContentAdUrl(), params));
    }

    /**
     * One page of the recommendations shown under an article. No article id reaches this call,
     * so the recommend URL is built with the slot id as its category segment and the channel as
     * its article segment; the offset goes in the query.
     *
     * @return data = the inner {list, offset}
     */
    public Result<JSONObject> getRecommendNews(String slotId, long offset, String channelId) {
        String url = UrlConfig.getUrls().getRecommendArticleUrl(
                channelId == null ? "" : channelId, slotId == null ? "" : slotId);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        return unwrap(request(url, params));
    }

    /**
     * The detail of one article, from the detail URL with slotId as its category segment.
     *
     * @return data = the whole answer {code, msg, data}; a non-zero code also sets message and
     *         code
     */
    public Result<JSONObject> getNewsDetail(String articleId, String slotId) {
        String url = UrlConfig.getUrls().getContentArticleDetailUrl(
                articleId == null ? "" : articleId, slotId == null ? "" : slotId);
        return request(url, null);
    }

    /**
     * Replaces the whole answer by its "data" object. A failed Result is passed on unchanged.
     */
    private static Result<JSONObject> unwrap(Result<JSONObject> response) {
        if (response.hasError()) {
            return response;
        }
        Result<JSONObject> result = new Result<>();
        result.setCode(response.getCode());
        JSONObject data = response.getData() == null ? null : response.getData().optJSONObject("data");
        if (data == null) {
            result.setMsg("news data is null.");
            return result;
        }
        result.setData(data);
        return result;
    }

    /**
     * GETs url with params and parses the answer. data = the whole answer when it parses; the
     * code is the HTTP code, or the server's code when it is not 0.
     */
    private static Result<JSONObject> request(String url, Map<String, String> params) {
        Result<JSONObject> result = HttpUtils.getJson(url, ApiUtil.commonHeader(), params);
        JSONObject root = result.getData();
        int code = root == null ? 0 : root.optInt("code", -1);
        if (code != 0) {
            String msg = root.optString("msg", "");
            result.setMsg(TextUtils.isEmpty(msg) ? "news server code " + code : msg);
            result.setCode(code);
            SCAdSdkImpl.LoggerHolder.getLogger().log("news request failed, url=" + url + ",code=" + code);
        }
        return result;
    }

    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

}
