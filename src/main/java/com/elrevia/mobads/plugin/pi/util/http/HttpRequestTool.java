package com.elrevia.mobads.plugin.pi.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpRequestTool {

    private HttpRequestTool() {
    }

    /**
     * UTF-8 form encoding of s ("" for null).
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Appends params (values encoded; null values as "") to url's query, after "?" or "&" as
     * needed and before any "#fragment". Returns url unchanged for null or empty params.
     */
    public static String addParamToUrl(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(url);
        int q = url.indexOf('?');
        if (q < 0) {
            sb.append('?');
        } else if (q != url.length() - 1 && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
        }
        return sb.append(fragment).toString();
    }
}
