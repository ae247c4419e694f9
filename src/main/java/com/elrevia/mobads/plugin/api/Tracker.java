/*
 * Builds and sends ITrack events as form posts. Each of the three track methods first fills a
 * fresh ordered map with the five shared fields through baseParams, then adds the extras its
 * signature carries: landPage, or landPage, time and src. post queues that map on one background
 * thread, which sends it to the track URL and only logs a failure. The caller never waits for the
 * network and never sees the result.
 */
package com.elrevia.mobads.plugin.api;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.ITrack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts ad and landing-page events as forms to UrlConfig.getUrls().getTrackUrl(), on a worker
 * thread. The methods return at once and never throw; null fields are sent as "".
 */
public class Tracker implements ITrack {

    /**
     * One daemon thread handles every post, so events go out one at a time in the order they were
     * queued. Being a daemon, it does not keep the JVM running at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ad-sdk-tracker");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void track(String posid, String requestId, String action, String detail, String errorMsg,
                      String landPage, String time, String src) {
        Map<String, String> params = baseParams(posid, requestId, action, detail, errorMsg);
        params.put("landPage", valueOf(landPage));
        params.put("time", valueOf(time));
        params.put("src", valueOf(src));
        post(params);
    }

    @Override
    public void trackWebView(String posid, String requestId, String action, String detail, String errorMsg) {
        post(baseParams(posid, requestId, action, detail, errorMsg));
    }

    @Override
    public void track(String posid, String requestId, String action, String detail, String errorMsg,
                      String landPage) {
        Map<String, String> params = baseParams(posid, requestId, action, detail, errorMsg);
        params.put("landPage", valueOf(landPage));
        post(params);
    }

    /**
     * LinkedHashMap keeps form fields in insertion order: posid, requestId, action, detail,
     * errorMsg, then any extras the caller appends.
     */
    private static Map<String, String> baseParams(String posid, String requestId, String action,
                                                  String detail, String errorMsg) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("posid", valueOf(posid));
        params.put("requestId", valueOf(requestId));
        params.put("action", valueOf(action));
        params.put("detail", valueOf(detail));
        params.put("errorMsg", valueOf(errorMsg));
        return params;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Each call builds a new map, so the queued task is its only user. The track URL and header
     * are read when the task runs, not when it is queued.
     */
    private static void post(final Map<String, String> params) {
        EXECUTOR.execute(() -> {
            Result<String> result = HttpUtils.postForm(UrlConfig.getUrls().getTrackUrl(),
                    ApiUtil.commonHeader(), params, 5000);
            // A failed post is logged and the event is dropped. Nothing here retries it.
            if (result.hasError()) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("track failed: " + result.getMsg());
            }
        });
    }

}
