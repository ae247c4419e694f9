package com.elrevia.mobads.plugin.api;

import android.text.TextUtils;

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

    /**
     * Set on the worker thread while a report is being sent, so that an exception reported from
     * inside the sending code is only logged and cannot start an endless chain of reports.
     */
    private static final ThreadLocal<Boolean> SENDING = new ThreadLocal<>();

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
            final String className = t.getClass().getName();
            final String message = t.getMessage() == null ? "" : t.getMessage();
            final String stackTrace = stackTraceOf(t);
            log("exception: " + stackTrace);
            if (Boolean.TRUE.equals(SENDING.get())) {
                return;
            }
            EXECUTOR.execute(() -> send(className, message, stackTrace));
        } catch (Throwable ignored) {
            // Reporting must never fail the caller.
        }
    }

    private static void send(String className, String message, String stackTrace) {
        SENDING.set(Boolean.TRUE);
        try {
            String url = UrlConfig.getUrls().getExceptionLogUrl();
            // Before a config has set the log server base, the URL is only a path.
            if (!isAbsoluteUrl(url)) {
                log("exception log url has no host, skip: " + url);
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("className", className);
            params.put("message", message);
            params.put("stackTrace", stackTrace);
            Map<String, String> headers = null;
            try {
                headers = ApiUtil.commonHeader();
            } catch (Throwable ignored) {
                // e.g. no context yet: send without the common headers.
            }
            HttpUtils.postForm(url, headers, params, 5000);
        } catch (Throwable ignored) {
            // Nothing more can be done with a failed report.
        } finally {
            SENDING.remove();
        }
    }

    private static boolean isAbsoluteUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static String stackTraceOf(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        t.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    private static void log(String msg) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log(msg);
        } catch (Throwable ignored) {
            // Logging must not fail reporting.
        }
    }

}
