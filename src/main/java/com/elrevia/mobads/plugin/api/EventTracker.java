package com.elrevia.mobads.plugin.api;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Fires third-party notice URLs (impression, click, video progress, download...) with a GET
 * each, on worker threads. Responses are ignored; the methods return at once and never throw.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ad-sdk-event-tracker");
        t.setDaemon(true);
        return t;
    });

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Fires every non-empty string of urls. A null array does nothing.
     */
    public void report(JSONArray urls) {
        try {
            if (urls == null) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                list.add(urls.optString(i));
            }
            fire(list);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    /**
     * Same as report for a list. Null does nothing; raw lists are accepted and each element is
     * used through its string form.
     */
    public void reportList(List<String> urls) {
        try {
            if (urls == null) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (Object url : (List<?>) urls) {
                if (url != null) {
                    list.add(url.toString());
                }
            }
            fire(list);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    private void fire(List<String> urls) {
        for (final String url : urls) {
            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                continue;
            }
            executor.execute(() -> {
                try {
                    HttpUtils.get(url, null, null);
                } catch (Throwable t) {
                    ExceptionReporter.report(t);
                }
            });
        }
    }

}
