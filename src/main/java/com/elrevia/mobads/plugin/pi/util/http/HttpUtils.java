package com.elrevia.mobads.plugin.pi.util.http;

import com.elrevia.mobads.plugin.pi.util.executor.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection; call them off the main thread. They never throw:
 * the Result holds the response body as data and the HTTP status as code, and a message when
 * the status is not 2xx or the request failed (code 0 then).
 */
public final class HttpUtils {

    private static final int GET_TIMEOUT_MS = 10000;

    private HttpUtils() {
    }

    /**
     * POSTs params as application/x-www-form-urlencoded (UTF-8).
     */
    public static Result<String> postForm(String url, Map<String, String> headers,
                                          Map<String, String> params, int timeoutMs) {
        // The query that addParamToUrl builds for an empty URL is the form body.
        String body = HttpRequestTool.addParamToUrl("", params);
        if (body.startsWith("?")) {
            body = body.substring(1);
        }
        return request("POST", url, headers, body, timeoutMs);
    }

    /**
     * GETs url with params (may be null) appended to its query.
     */
    public static Result<String> get(String url, Map<String, String> headers, Map<String, String> params) {
        return request("GET", HttpRequestTool.addParamToUrl(url, params), headers, null, GET_TIMEOUT_MS);
    }

    /**
     * GETs like get and parses the body: data is the JSON object, code the HTTP status; a message
     * when the request fails or the body is not a JSON object.
     */
    public static Result<JSONObject> getJson(String url, Map<String, String> headers, Map<String, String> params) {
        Result<String> response = get(url, headers, params);
        Result<JSONObject> result = new Result<>();
        result.setCode(response.getCode());
        if (response.hasError()) {
            result.setMsg(response.getMsg());
            return result;
        }
        try {
            result.setData(new JSONObject(response.getData()));
        } catch (Exception e) {
            result.setMsg("response is not a JSON object: " + e.getMessage());
        }
        return result;
    }

    private static Result<String> request(String method, String url, Map<String, String> headers,
                                          String formBody, int timeoutMs) {
        Result<String> result = new Result<>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (formBody != null) {
                byte[] bytes = formBody.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            result.setCode(status);
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.setData(in == null ? null : readAll(in));
            if (status < 200 || status >= 300) {
                result.setMsg("http status " + status);
            }
        } catch (Throwable t) {
            result.setMsg("http request failed: " + t);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
