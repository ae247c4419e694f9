/*
 * Builds the values that API calls share: a form-encoded query of device and app facts for
 * tracking URLs, the User-Agent header, and the check of the ad API's success code. Package name
 * and app version come from ContextUtil's context and fall back to empty strings, so the query can
 * be built before the SDK is initialised.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.os.Build;

import com.elrevia.mobads.plugin.pi.util.http.HttpRequestTool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApiUtil {

    private static final String SDK_VERSION = "0.14";

    private ApiUtil() {
    }

    /**
     * Device and app parameters as an encoded query string (no leading "?"), e.g.
     * "os=android&osVersion=14&model=...&brand=...&packageName=...&appVersion=...&sdkVersion=0.14&imei=".
     */
    public static String getTrackUrlCommonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("packageName", packageName());
        params.put("appVersion", appVersion());
        params.put("sdkVersion", SDK_VERSION);
        params.put("imei", PhoneUtils.getIMEI());
        // addParamToUrl on an empty URL yields "?" followed by the pairs, so the leading "?" is
        // dropped below.
        String query = HttpRequestTool.addParamToUrl("", params);
        return query.startsWith("?") ? query.substring(1) : query;
    }

    /**
     * Headers sent with every API request.
     */
    public static Map<String, String> commonHeader() {
        Map<String, String> headers = new HashMap<>();
        String agent = System.getProperty("http.agent");
        // Falls back to "Android" when the system agent property is missing or empty.
        headers.put("User-Agent", agent == null || agent.isEmpty() ? "Android" : agent);
        return headers;
    }

    /**
     * The ad API's errcode "0" means success.
     */
    public static boolean isAdApiCodeSuccess(String errcode) {
        return "0".equals(errcode);
    }

    private static String packageName() {
        Context context = ContextUtil.getContext();
        return context == null ? "" : context.getPackageName();
    }

    private static String appVersion() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Throwable t) {
            return "";
        }
    }
}
