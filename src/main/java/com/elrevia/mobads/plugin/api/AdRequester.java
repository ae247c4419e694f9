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
 * Requests ads of a slot from the SDK's own ad server. Blocking; call it on a worker thread.
 */
public class AdRequester {

    private static final AdRequester INSTANCE = new AdRequester();

    private AdRequester() {
    }

    public static AdRequester getInstance() {
        return INSTANCE;
    }

    /**
     * GETs UrlConfig.getUrls().getAdUrl() with slotId and the common device params. The data is
     * the parsed response root {errcode, errmsg, ad[]}; the errcode is left to the caller. On a
     * transport or parse failure the Result has a message and the HTTP code, and no data. Never
     * returns null.
     */
    public Result<JSONObject> requestAd(String slotId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("slotId", slotId == null ? "" : slotId);
            String url = withCommonParams(UrlConfig.getUrls().getAdUrl());
            Result<JSONObject> result = HttpUtils.getJson(url, ApiUtil.commonHeader(), params);
            SCAdSdkImpl.LoggerHolder.getLogger().log("ad response, slotId=" + slotId + ":\n" + result.getData());
            return result;
        } catch (Throwable t) {
            ExceptionReporter.report(t);
            Result<JSONObject> result = new Result<>();
            result.setMsg(TextUtils.isEmpty(t.getMessage()) ? t.getClass().getName() : t.getMessage());
            return result;
        }
    }

    /**
     * Appends the common device params query string to url.
     */
    private static String withCommonParams(String url) {
        String common = ApiUtil.getTrackUrlCommonParams();
        if (TextUtils.isEmpty(common)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + common;
    }

}
