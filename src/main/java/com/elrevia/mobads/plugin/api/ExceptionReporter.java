package com.elrevia.mobads.plugin.api;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends caught exceptions to the exception log URL. Callable from any thread; never throws.
 */
public final class ExceptionReporter {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ad-sdk-exception-reporter");
        t.setDaemon(true);
        return t;
    });

    private ExceptionReporter() {
    }

    /**
     * Logs t and posts its class, message and stack trace as a form to
     * UrlConfig.getUrls().getExceptionLogUrl() on a worker thread. A null t is ignored.
     */
    public static void report(Throwable t) {
        if (t == null) {
            return;
        }
        try {
            StringWriter stackTrace = new StringWriter();
            t.printStackTrace(new PrintWriter(stackTrace));
            SCAdSdkImpl.LoggerHolder.getLogger().log("exception: " + stackTrace);
            final Map<String, String> params = new HashMap<>();
            params.put("className", t.getClass().getName());
            params.put("message", String.valueOf(t.getMessage()));
            params.put("stackTrace", stackTrace.toString());
            // HttpUtils answers a failed post with a message and never throws.
            EXECUTOR.execute(() -> HttpUtils.postForm(UrlConfig.getUrls().getExceptionLogUrl(),
                    ApiUtil.commonHeader(), params, 5000));
        } catch (Throwable ignored) {
            // Reporting must never fail the caller.
        }
    }

}
