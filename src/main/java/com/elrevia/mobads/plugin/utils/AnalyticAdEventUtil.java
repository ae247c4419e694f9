/*
 * Turns ad tracking data into device actions and reports: it opens landing pages, deep links and
 * apps, starts app downloads, and sends tracking URL lists through EventTracker. Before a URL is
 * reported, its placeholder macros are filled from an EXT map of click coordinates, view size and
 * timestamps. The integer "macro" field of the ad's exp JSON chooses which set of macros is
 * filled. handleAdClick is the main entry: it substitutes macros, then branches on "interaction"
 * and "landingPageType" to open a page, a deep link or an app, or to start a download whose
 * listener reports lifecycle notice lists. Each replace helper catches its own failures and
 * returns the URL with whatever replacements were done before the throw.
 */
package com.elrevia.mobads.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.elrevia.mobads.plugin.api.EventTracker;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.ClipboardUtil;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.PhoneUtils;
import com.elrevia.mobads.plugin.pi.util.SystemLocationUtil;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.executor.UiHander;
import com.elrevia.mobads.plugin.pi.util.http.HttpRequestTool;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.stub.activity.ADViewActivity;
import com.elrevia.mobads.stub.activity.RawADViewActivity;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.util.AppDownloadManager;
import com.elrevia.mobads.stub.util.DownloadAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The exp macro code chooses the substitution: 1 uses replaceCoordMacros, 2 replaceTimeMacros, 3
 * replaceSzstMacros, 4 replaceEventTimeMacros and 5 replaceTsMacros, while 0 or a missing field
 * leaves URLs as they are. replaceGdtMacros is applied separately, only on the interaction 3
 * download path in handleAdClick.
 */
public class AnalyticAdEventUtil {

    /**
     * Opens a click target with no read callback and in the plain web view, because jsInterface is
     * passed as false. A URL that is not a web URL is tried as a deep link.
     */
    public static void openClickUrl(final String url, JSONObject exp, AnalyticAdEventUtil.EXT ext) {
        openLandingPageTracked(url, exp, null, false, ext);
    }

    public static void openLandingPageTracked(final String url, final JSONObject exp, final ReadArticleCallback callback, boolean jsInterface, final AnalyticAdEventUtil.EXT ext) {
        // A null or empty URL is ignored, and no notice is reported for it.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // ADViewActivity is chosen only when the caller asks for a JS interface and the X5
                // dependency check passes. Otherwise RawADViewActivity handles the page, so
                // jsInterface alone is not enough.
                if (jsInterface && SdkDependencyChecker.isX5Available()) {
                    ADViewActivity.openNewTask(ContextUtil.getContext(), url, callback);
                } else {
                    RawADViewActivity.openNewTask(ContextUtil.getContext(), url, callback);
                }
            } else if (openDeepLink(url) && exp != null) {
                JSONArray deeplinkclicknotice = exp.optJSONArray("deeplinkclicknotice");
                if (deeplinkclicknotice != null) {
                    // Only macro 3 is applied to deep link notices; other macro codes report the
                    // array with its placeholders untouched.
                    if (exp.optInt("macro", 0) == 3) {
                        replaceArrayMacros(deeplinkclicknotice, new MacroReplacer() {
                            public String replace(String string) {
                                return AnalyticAdEventUtil.replaceSzstMacros(string, ext);
                            }
                        });
                    }

                    // The array was rewritten in place inside exp, so a later read of
                    // deeplinkclicknotice from the same exp sees the substituted URLs.
                    EventTracker.getInstance().report(deeplinkclicknotice);
                }
            }

        }
    }

    /**
     * Same as openLandingPageTracked with no EXT. The macro 3 path then substitutes from a fresh,
     * empty EXT, so coordinate placeholders become empty strings while SZST_MICSEC still gets the
     * current time.
     */
    public static void openLandingPage(String url, JSONObject exp, ReadArticleCallback callback, boolean jsInterface) {
        openLandingPageTracked(url, exp, callback, jsInterface, null);
    }

    /**
     * Fills the macros of every URL in urls according to exp "macro" and reports the whole array
     * once through EventTracker. The work runs inside an AsnTask whose doInBackground simply
     * delegates to work(). The array is changed in place, so its elements hold the substituted
     * text after the call. Any throwable escaping the branches goes to ExceptionReporter instead
     * of leaving the task.
     */
    public static void reportEventUrls(final JSONArray urls, final JSONObject exp, final AnalyticAdEventUtil.EXT ext) {
        (new AsnTask() {
            protected Void doInBackground() {
                return this.work();
            }

            protected Void work() {
                try {
                    // A null or empty array returns without reporting, whatever the macro code.
                    if (urls != null && urls.length() > 0) {
                        int macro = 0;
                        if (exp != null) {
                            macro = exp.optInt("macro", 0);
                        }

                        // Macro 0 is also the value when exp is null or lacks the field; it
                        // reports the URLs unchanged.
                        if (macro == 0) {
                            EventTracker.getInstance().report(urls);
                        } else {
                            int i;
                            String url;
                            if (macro == 1) {
                                for (i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);

                                    // Each index is replaced on its own. If put throws, that
                                    // element keeps its old text and the loop moves on to the next
                                    // one.
                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceCoordMacros(url, ext));
                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }

                                EventTracker.getInstance().report(urls);
                            } else if (macro == 2) {
                                // Same loop as the macro 1 branch, differing only in which replace
                                // helper is called; the later branches follow the same pattern.
                                for (i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);

                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceTimeMacros(url, ext));

                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }

                                EventTracker.getInstance().report(urls);
                            } else if (macro == 3) {
                                for (i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);

                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceSzstMacros(url, ext));
                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }

                                EventTracker.getInstance().report(urls);
                            } else if (macro == 4) {
                                for (i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);
                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceEventTimeMacros(url, ext));
                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }
                                EventTracker.getInstance().report(urls);
                            } else {
                                // Codes above 5 or below 0 land here and return without reporting
                                // anything, unlike code 0, which reports the raw URLs.
                                if (macro != 5) {
                                    return null;
                                }

                                for (i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);

                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceTsMacros(url, ext));
                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }
                                EventTracker.getInstance().report(urls);
                                return null;
                            }
                        }
                    }

                    return null;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }
        }).execute();
    }

    /**
     * Starts the launcher activity of pkgname and returns whether it started; handleAdClick's
     * paste flow uses false to fall back to the click URL. Any exception, such as one from a null
     * context, is sent to ExceptionReporter and yields false.
     */
    public static boolean openApp(String pkgname, Context ctx) {
        try {
            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(pkgname);
            // A null intent means the package manager found no launchable activity for that name,
            // for example when the package is not installed.
            if (i == null) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("openApp fail." + pkgname);
                return false;
            } else {
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-activity context such as the application context. setFlags here replaces any
                // flags the launch intent already carried.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
                SCAdSdkImpl.LoggerHolder.getLogger().log("openApp success.");
                return true;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            SCAdSdkImpl.LoggerHolder.getLogger().log("openApp fail.");
            return false;
        }
    }

    /**
     * Fills the request size from exp "adw" and "adh", the rendered view size from EXT, and the
     * touch coordinates, writing "-999" for any unset point. For example, with an empty EXT and
     * exp {"adw":"640"}, __REQ_WIDTH__ becomes 640, __WIDTH__ becomes empty and __DOWN_X__ becomes
     * -999.
     */
    private static String replaceGdtMacros(String url, AnalyticAdEventUtil.EXT ext, JSONObject exp) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // A null EXT is swapped for an empty one, so every getter returns an empty string
                // instead of throwing. The other replace helpers do the same.
                if (ext == null) {
                    ext = createExt();
                }

                // __REQ_WIDTH__ does not contain __WIDTH__, because only one underscore precedes
                // WIDTH there. Replacing the request sizes before the view sizes therefore cannot
                // corrupt either placeholder.
                url = url.replaceAll("__REQ_WIDTH__", exp != null ? exp.optString("adw", "") : "");
                url = url.replaceAll("__REQ_HEIGHT__", exp != null ? exp.optString("adh", "") : "");
                url = url.replaceAll("__WIDTH__", ext._adviewW());
                url = url.replaceAll("__HEIGHT__", ext._adviewH());
                // TextUtils.isEmpty is needed because EXT returns empty strings, never null, for
                // unset points. An unset coordinate becomes -999 rather than vanishing from the
                // query.
                url = url.replaceAll("__DOWN_X__", !TextUtils.isEmpty(ext._downX()) ? ext._downX() : "-999");
                url = url.replaceAll("__DOWN_Y__", !TextUtils.isEmpty(ext._downY()) ? ext._downY() : "-999");
                url = url.replaceAll("__UP_X__", !TextUtils.isEmpty(ext._upX()) ? ext._upX() : "-999");
                url = url.replaceAll("__UP_Y__", !TextUtils.isEmpty(ext._upY()) ? ext._upY() : "-999");
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrlGDT url:" + url);
            }
        } catch (Throwable e) {
            // On failure a stack trace is printed and url is returned with whatever replacements
            // were applied before the throw.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Rewrites each element of array in place with the replacer's output. A null array does
     * nothing, and an element whose replacement throws keeps its old value. Elements are read
     * through optString, so non-string values are written back as strings.
     */
    private static void replaceArrayMacros(JSONArray array, MacroReplacer replacer) {
        if (array == null) {
            return;
        }

        for(int i = 0; i < array.length(); ++i) {
            String value = array.optString(i);

            try {
                array.put(i, replacer.replace(value));
            } catch (Throwable ignored) {
                ;
            }
        }
    }

    /**
     * Copies the array into a new list of strings. Both a null and an empty array give null rather
     * than an empty list, and that null is what reportList receives for them.
     */
    private static List<String> toStringList(JSONArray array){
        if(array != null && array.length() > 0){
            ArrayList list = new ArrayList();

            for(int i = 0; i < array.length(); ++i) {
                list.add(array.optString(i));
            }

            return list;
        }
        return null;
    }

    /**
     * List counterpart of replaceArrayMacros. It is used for the click-id download start list,
     * which is built as a Java list rather than a JSONArray.
     */
    private static void replaceListMacros(List<String> list, MacroReplacer replacer) {
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            try {
                list.set(i, replacer.replace(value));
            } catch (Throwable ignored) {
                ;
            }
        }
    }

    /**
     * Like reportEventUrls, but it substitutes only for macro 2 (time macros) and macro 4 (event
     * times). Codes 0, 1, 3 and 5 report the array unchanged, and any other code reports nothing.
     * The array is rewritten in place, and errors go to ExceptionReporter.
     */
    public static void reportSomeEventUrls(final JSONArray urls, final JSONObject exp, final AnalyticAdEventUtil.EXT ext) {
        (new AsnTask() {
            protected Void doInBackground() {
                return this.work();
            }

            protected Void work() {
                try {
                    if (urls != null && urls.length() > 0) {
                        int macro = 0;
                        if (exp != null) {
                            macro = exp.optInt("macro", 0);
                        }

                        // This test is negated: the branch is taken for any code other than 0, 1,
                        // 3 and 5, so the raw-report path is in the else below.
                        if (macro != 0 && macro != 1 && macro != 5 && macro != 3) {
                            int i;
                            String url;
                            if (macro == 2) {
                                for(i = 0; i < urls.length(); ++i) {
                                    url = urls.optString(i);

                                    try {
                                        urls.put(i, AnalyticAdEventUtil.replaceTimeMacros(url, ext));
                                    } catch (Throwable ignored) {
                                        ;
                                    }
                                }

                                EventTracker.getInstance().report(urls);
                            } else {
                                // At this point the code is known not to be 0, 1, 2, 3 or 5, so
                                // anything but 4 returns without a report.
                                if (macro != 4) {
                                    return null;
                                }
                                // replaceArrayMacros runs the same per-element loop as the macro 2
                                // branch above and likewise swallows per-element failures.
                                replaceArrayMacros(urls, new MacroReplacer() {
                                    public String replace(String value) {
                                        return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                    }
                                });
                                EventTracker.getInstance().report(urls);
                            }
                        } else {
                            EventTracker.getInstance().report(urls);
                        }
                    }

                    return null;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }
        }).execute();
    }

    /**
     * Calls HttpUtils.get on url and returns the response's "data" object, expecting a body shaped
     * like {"ret":0,"data":{...}}. Every failure returns null after logging or reporting, so
     * callers need only a null check: an empty url, an HTTP error, a null body, a missing or
     * non-zero ret, an absent data object or unparsable JSON.
     */
    private static JSONObject requestRealDownloadUrl(String url) {
        try {
            JSONObject data = null;
            if (!TextUtils.isEmpty(url)) {
                Result result = HttpUtils.get(url, null, null);
                if (result.hasError()) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("requestRealDownloadUrl error:" + result.getMsg());
                } else if (result.getData() == null) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("requestRealDownloadUrl error,result data is null");
                } else {
                    // The body is cast to String. A body of another type, or text that is not
                    // valid JSON, throws and lands in the catch, which returns null.
                    JSONObject response = new JSONObject((String) result.getData());
                    JSONObject responseData;
                    // A missing ret counts as -1, so only an explicit 0 is accepted.
                    if (response.optInt("ret", -1) != 0) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("requestRealDownloadUrl error,ret!=0");
                    } else {
                        responseData = response.optJSONObject("data");
                        if (responseData == null) {
                            SCAdSdkImpl.LoggerHolder.getLogger().log("requestRealDownloadUrl error,data==null");
                        } else {
                            data = responseData;
                        }
                    }
                }

                return data;
            } else {
                return null;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Returns a fresh, empty map on each call. Callers fill it with the chained setters, and the
     * replace helpers also create one when they are handed null.
     */
    public static AnalyticAdEventUtil.EXT createExt() {
        return new AnalyticAdEventUtil.EXT();
    }

    /**
     * Sends an ACTION_VIEW intent for link from the ContextUtil context and reports whether
     * startActivity returned normally. When no activity can handle the URI, startActivity throws;
     * the exception is reported and turned into false. Callers use the result to decide between
     * reporting notices and opening a fallback URL.
     */
    private static boolean openDeepLink(String link) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtil.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * Macro 1 substitution builds two JSON strings of the touch points, one absolute (raw) and one
     * relative, and writes each either as-is or URL-encoded. It also fills the device id, last
     * known location, view size and individual coordinates under several placeholder spellings.
     * For example, with _downXraw 100.0 and nothing else set, __ABSOLUTE_COORD__ becomes
     * {"down_x":"100.0","down_y":"","up_x":"","up_y":""}.
     */
    private static String replaceCoordMacros(String url, AnalyticAdEventUtil.EXT ext) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ext == null) {
                    ext = createExt();
                }

                // Coordinates are put as strings taken from EXT, so the JSON holds quoted values
                // such as "100.0" rather than numbers, and unset points appear as empty strings.
                JSONObject absoluteJson = new JSONObject();
                absoluteJson.put("down_x", ext._downXraw());
                absoluteJson.put("down_y", ext._downYraw());
                absoluteJson.put("up_x", ext._upXraw());
                absoluteJson.put("up_y", ext._upYraw());
                String absoluteCoord = absoluteJson.toString();
                JSONObject relativeJson = new JSONObject();
                relativeJson.put("down_x", ext._downX());
                relativeJson.put("down_y", ext._downY());
                relativeJson.put("up_x", ext._upX());
                relativeJson.put("up_y", ext._upY());
                String relativeCoord = relativeJson.toString();
                // Without a last known location, latitude and longitude both stay empty, so their
                // placeholders are removed from the URL rather than filled.
                Location location = SystemLocationUtil.getLastLocation();
                String longitude = "";
                String latitude = "";
                if (location != null) {
                    // String concatenation uses Java's default double formatting, so a very small
                    // value can come out in exponent form, e.g. 0.0005 becomes 5.0E-4.
                    longitude = longitude + location.getLongitude();
                    latitude = latitude + location.getLatitude();
                }

                // The bare __..._COORD__ forms receive the raw JSON text, while the brace forms
                // below receive the URL-encoded text.
                url = url.replaceAll("__ABSOLUTE_COORD__", absoluteCoord);
                url = url.replaceAll("__RELATIVE_COORD__", relativeCoord);
                url = url.replaceAll("\\{ABSOLUTE_COORD\\}", HttpRequestTool.urlEncode(absoluteCoord));
                url = url.replaceAll("\\{RELATIVE_COORD\\}", HttpRequestTool.urlEncode(relativeCoord));
                // {UUID} is filled with PhoneUtils.getIMEI(), not with a generated UUID.
                url = url.replaceAll("\\{UUID\\}", PhoneUtils.getIMEI());
                url = url.replaceAll("\\{LATITUDE\\}", latitude);
                url = url.replaceAll("\\{LONGITUDE\\}", longitude);
                // The whole literal __AZMX_IT_CLK_PNT_DOWN_X${down_x} is a single placeholder. The
                // $, { and } are escaped because replaceAll takes a regular expression, and the
                // placeholder gets the raw coordinate, not the relative one.
                url = url.replaceAll("__AZMX_IT_CLK_PNT_DOWN_X\\$\\{down_x\\}", ext._downXraw());
                url = url.replaceAll("__AZMY_IT_CLK_PNT_DOWN_Y\\$\\{down_y\\}", ext._downYraw());
                url = url.replaceAll("__AZCX_IT_CLK_PNT_UP_X\\$\\{up_x\\}", ext._upXraw());
                url = url.replaceAll("__AZCY_IT_CLK_PNT_UP_Y\\$\\{up_y\\}", ext._upYraw());
                url = url.replaceAll("__WIDTH__", ext._adviewW());
                url = url.replaceAll("__HEIGHT__", ext._adviewH());
                // The ${relative_...} placeholders take the relative values, the same ones written
                // into the relative JSON above.
                url = url.replaceAll("\\$\\{relative_down_x\\}", ext._downX());
                url = url.replaceAll("\\$\\{relative_down_y\\}", ext._downY());
                url = url.replaceAll("\\$\\{relative_up_x\\}", ext._upX());
                url = url.replaceAll("\\$\\{relative_up_y\\}", ext._upY());
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrl1 url:" + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Macro 2 substitution fills the response, ready, show and click times, then the relative
     * touch points and the view size. Each is copied as the string stored in EXT, so an unset
     * value turns its placeholder into an empty string. For example, _clickTime(1234) makes
     * __CLICK_TIME__ read 1234.
     */
    private static String replaceTimeMacros(String url, AnalyticAdEventUtil.EXT ext) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ext == null) {
                    ext = createExt();
                }

                url = url.replaceAll("__RESPONSE_TIME__", ext._responseTime());
                url = url.replaceAll("__READY_TIME__", ext._readyTime());
                url = url.replaceAll("__SHOW_TIME__", ext._showTime());
                url = url.replaceAll("__CLICK_TIME__", ext._clickTime());
                url = url.replaceAll("__DOWN_X__", ext._downX());
                url = url.replaceAll("__DOWN_Y__", ext._downY());
                url = url.replaceAll("__UP_X__", ext._upX());
                url = url.replaceAll("__UP_Y__", ext._upY());
                url = url.replaceAll("__WIDTH__", ext._adviewW());
                url = url.replaceAll("__HEIGHT__", ext._adviewH());
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrl2 url:" + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Macro 3 substitution: SZST_MICSEC gets the current time in milliseconds, not the stored
     * click time, and SZST_DX, SZST_DY, SZST_UX and SZST_UY get the relative touch points.
     */
    private static String replaceSzstMacros(String url, AnalyticAdEventUtil.EXT ext) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ext == null) {
                    ext = createExt();
                }

                // The timestamp is read when this line runs, so URLs substituted in different
                // lifecycle callbacks carry different times.
                url = url.replaceAll("SZST_MICSEC", System.currentTimeMillis() + "");
                url = url.replaceAll("SZST_DX", ext._downX());
                url = url.replaceAll("SZST_DY", ext._downY());
                url = url.replaceAll("SZST_UX", ext._upX());
                url = url.replaceAll("SZST_UY", ext._upY());
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrl3 url:" + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Macro 4 substitution: both __EVENT_TIME_START__ and __EVENT_TIME_END__ become the current
     * millisecond time. EXT is never read here, so the value of ext does not affect the result.
     */
    private static String replaceEventTimeMacros(String url, AnalyticAdEventUtil.EXT ext) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ext == null) {
                    ext = createExt();
                }

                // Start and end come from two separate clock reads, so they can differ by a
                // millisecond if the clock ticks between them.
                url = url.replaceAll("__EVENT_TIME_START__", System.currentTimeMillis() + "");
                url = url.replaceAll("__EVENT_TIME_END__", System.currentTimeMillis() + "");
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrl4 url:" + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Macro 5 substitution: _TS_ gets whole seconds and _MTS_ gets milliseconds, each from its own
     * clock read. The relative touch points and view size use single-underscore names. For
     * example, a clock value of 123456789 ms gives _TS_ = 123456 and _MTS_ = 123456789.
     */
    private static String replaceTsMacros(String url, AnalyticAdEventUtil.EXT ext) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ext == null) {
                    ext = createExt();
                }

                // _TS_ does not match inside _MTS_, because there the TS follows an M rather than
                // an underscore. The two placeholders are therefore filled independently.
                url = url.replaceAll("_TS_", System.currentTimeMillis() / 1000L + "");
                url = url.replaceAll("_MTS_", System.currentTimeMillis() + "");
                url = url.replaceAll("_DOWNX_", ext._downX());
                url = url.replaceAll("_DOWNY_", ext._downY());
                url = url.replaceAll("_UPX_", ext._upX());
                url = url.replaceAll("_UPY_", ext._upY());
                url = url.replaceAll("_WIDTH_", ext._adviewW());
                url = url.replaceAll("_HEIGHT_", ext._adviewH());
                SCAdSdkImpl.LoggerHolder.getLogger().log("replaceUrl5 url:" + url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Handles one ad click in an AsnTask. It fills the click URL's macros according to exp
     * "macro", then picks an action from exp "interaction" and "landingPageType". Interaction 2 or
     * type "app" downloads the URL itself, and interaction 3 first fetches the real download link.
     * Type "deeplink" tries exp "dplink" before the click URL, "paste" copies text and tries to
     * launch an app, and "url" or any other type opens the click URL. Download listeners report
     * exp lifecycle notice lists, rewriting them only for macro 3 or 4.
     */
    public static void handleAdClick(final String url, final JSONObject exp, final AnalyticAdEventUtil.EXT ext) {
        (new AsnTask() {
            protected Void doInBackground() {
                return this.work();
            }

            protected Void work() {
                try {
                    // An empty click URL ends the task before any macro work, so nothing is opened
                    // or reported.
                    if (TextUtils.isEmpty(url)) {
                        return null;
                    }

                    // macro is final so the anonymous download listeners below can read it when
                    // their callbacks run.
                    final int macro;
                    if (exp != null) {
                        macro = exp.optInt("macro", 0);
                    } else {
                        macro = 0;
                    }

                    // Any code outside 1 to 5, including 0 and the value used for a null exp,
                    // leaves the URL as given.
                    String replaceUrl;
                    if (macro == 1) {
                        replaceUrl = AnalyticAdEventUtil.replaceCoordMacros(url, ext);
                    } else if (macro == 2) {
                        replaceUrl = AnalyticAdEventUtil.replaceTimeMacros(url, ext);
                    } else if (macro == 3) {
                        replaceUrl = AnalyticAdEventUtil.replaceSzstMacros(url, ext);
                    } else if (macro == 4) {
                        replaceUrl = AnalyticAdEventUtil.replaceEventTimeMacros(url, ext);
                    } else if (macro == 5) {
                        replaceUrl = AnalyticAdEventUtil.replaceTsMacros(url, ext);
                    } else {
                        replaceUrl = url;
                    }

                    // With a null exp, interaction stays -1 and landingPageType stays empty, so
                    // control reaches only the final openClickUrl call. Every branch that
                    // dereferences exp therefore runs with a non-null exp.
                    int interaction = -1;
                    String landingPageType = "";
                    if (exp != null) {
                        interaction = exp.optInt("interaction", -1);
                        landingPageType = exp.optString("landingPageType", "");
                    }

                    // Interaction 2 or type "app" skips this block and goes to the direct download
                    // in the outer else; for example, interaction 2 with type "url" still
                    // downloads.
                    if (interaction != 2 && !landingPageType.equals("app")) {
                        // Interaction 3 is checked before landingPageType, so its download flow
                        // runs even when the type is "url" or "deeplink".
                        if (interaction == 3) {
                            // the click url answers with the real download link and a click id
                            String realurl = AnalyticAdEventUtil.replaceGdtMacros(replaceUrl, ext, exp);

                            // A failed lookup ends the task silently: no download starts and no
                            // notice is reported.
                            final JSONObject replaceJson = requestRealDownloadUrl(realurl);
                            if (replaceJson == null) {
                                return null;
                            }

                            // A missing dstlink or clickid reads as an empty string rather than
                            // null.
                            String dstlink = replaceJson.optString("dstlink");
                            String replaceClickId = replaceJson.optString("clickid");
                            JSONArray downloadstart = exp.optJSONArray("downloadstart");

                            // The download start URLs are copied through
                            // HttpRequestTool.addParamToUrl with a click_id entry. The exp
                            // "downloadstart" array itself is never written, and the copies are
                            // what onDownloadStart reports.
                            final List downloadstartReplace = new ArrayList();
                            Map staticHashArgmap = new HashMap();
                            staticHashArgmap.put("click_id", replaceClickId);
                            int i;
                            String noticeUrl;
                            if (downloadstart != null && downloadstart.length() > 0) {
                                for(i = 0; i < downloadstart.length(); ++i) {
                                    noticeUrl = downloadstart.optString(i);
                                    // Empty entries are skipped, so the list can be shorter than
                                    // the array.
                                    if (!TextUtils.isEmpty(noticeUrl)) {
                                        downloadstartReplace.add(HttpRequestTool.addParamToUrl(noticeUrl, staticHashArgmap));
                                    }
                                }
                            }

                            DownloadAdInfo info = new DownloadAdInfo();
                            // The package name here is a random UUID rather than exp "pkgname",
                            // unlike the direct download branch below.
                            info.pkgname = UUID.randomUUID().toString();
                            info.downloadUrl = dstlink;
                            AppDownloadManager.DownloadLsn listener = new AppDownloadManager.DownloadLsn() {
                                // AppDownloadManager invokes these callbacks. They read the
                                // captured exp, ext and macro values, so those must stay as they
                                // were at click time.
                                public void onDownloadStart() {
                                    MacroReplacer replacer;
                                    if (downloadstartReplace == null) {
                                        return;
                                    } else {
                                        // Only macros 3 and 4 are applied to lifecycle notices;
                                        // other codes report them as stored.
                                        if (macro == 3) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                                }
                                            };
                                            replaceListMacros(downloadstartReplace, replacer);
                                        } else if (macro == 4) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                                }
                                            };
                                            replaceListMacros(downloadstartReplace, replacer);
                                        }

                                        // The click-id list is rewritten in place, so a second
                                        // onDownloadStart call would report URLs that are already
                                        // substituted.
                                        EventTracker.getInstance().reportList(downloadstartReplace);
                                    }
                                }

                                public void onDownloadEnd(String pkg) {
                                    // exp "downloadend" is read when the callback runs, and that
                                    // array is rewritten inside exp, so the substitution stays in
                                    // the exp object.
                                    JSONArray downloadend = exp.optJSONArray("downloadend");
                                    if (downloadend == null) {
                                        return;
                                    } else {
                                        MacroReplacer replacer;
                                        if (macro == 3) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(downloadend, replacer);
                                        } else if (macro == 4) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(downloadend, replacer);
                                        }
                                        EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(downloadend));
                                    }
                                }

                                public void onInstallStart() {
                                    JSONArray installstart = exp.optJSONArray("installstart");
                                    if (installstart == null) {
                                        return;
                                    } else {
                                        MacroReplacer replacer;
                                        if (macro == 3) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(installstart, replacer);
                                        } else if (macro == 4) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(installstart, replacer);
                                        }
                                        EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(installstart));
                                    }
                                }

                                public void onInstallEnd() {
                                    JSONArray installend = exp.optJSONArray("installend");
                                    if (installend == null) {
                                        return;
                                    } else {
                                        MacroReplacer replacer;
                                        if (macro == 3) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(installend, replacer);
                                        } else if (macro == 4) {
                                            replacer = new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                                }
                                            };
                                            replaceArrayMacros(installend, replacer);
                                        }
                                        EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(installend));
                                    }
                                }

                                public void onActiveApp() {
                                    JSONArray active = exp.optJSONArray("active");
                                    if (active == null) {
                                        return;
                                    } else {
                                        // Activation notices get only macro 3 substitution. Macro
                                        // 4 event times are not applied here, unlike in the other
                                        // callbacks.
                                        if (macro == 3) {
                                            replaceArrayMacros(active, new MacroReplacer() {
                                                public String replace(String value) {
                                                    return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                                }
                                            });
                                        }

                                        EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(active));
                                    }
                                }
                            };
                            info.listener = listener;
                            // Hands the download to the shared manager, which decides whether it
                            // starts and when the callbacks fire.
                            AppDownloadManager.getINS().downloadAd(info);
                        } else if (!landingPageType.equals("deeplink")) {
                            if (landingPageType.equals("url")) {
                                AnalyticAdEventUtil.openClickUrl(replaceUrl, exp, ext);
                            } else if (landingPageType.equals("paste")) {
                                // pasteTxt and pkgname default to empty strings when exp lacks
                                // them, and the copy still runs with an empty text.
                                final String pasteTxt = exp.optString("pasteTxt", "");
                                final String pkgname = exp.optString("pkgname", "");
                                final String clickUrl = replaceUrl;
                                // The clipboard copy and the app launch go to UiHander.run as one
                                // Runnable, which keeps their order: copy first, then launch.
                                com.elrevia.mobads.plugin.pi.util.executor.UiHander.run(new Runnable() {
                                    public void run() {
                                        ClipboardUtil.copyToBoard(ContextUtil.getContext(), pasteTxt);
                                        // If the app does not launch, the substituted click URL is
                                        // opened instead through openClickUrl, which also accepts
                                        // deep link schemes.
                                        if (!AnalyticAdEventUtil.openApp(pkgname, ContextUtil.getContext())) {
                                            AnalyticAdEventUtil.openClickUrl(clickUrl, exp, ext);
                                        }

                                    }
                                });
                            } else {
                                // Unknown or empty landing page types behave like "url".
                                AnalyticAdEventUtil.openClickUrl(replaceUrl, exp, ext);
                            }
                        } else {
                            // The deep link is exp "dplink", not the click URL; the click URL is
                            // only the fallback.
                            final String dplink = exp.optString("dplink", "");
                            // An empty dplink or a failed launch falls back to the click URL.
                            // Notices are reported only after a successful launch, and only macro
                            // 3 substitution is applied to them.
                            if (!TextUtils.isEmpty(dplink) && AnalyticAdEventUtil.openDeepLink(dplink)) {
                                JSONArray notices = exp.optJSONArray("deeplinkclicknotice");
                                if (notices != null) {
                                    if (macro == 3) {
                                        AnalyticAdEventUtil.replaceArrayMacros(notices, new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        });
                                    }

                                    EventTracker.getInstance().report(notices);
                                }
                            } else {
                                AnalyticAdEventUtil.openClickUrl(replaceUrl, exp, ext);
                            }
                        }
                    } else {
                        // Direct download of the substituted click URL under exp "pkgname". exp is
                        // non-null here, because a null exp can never give interaction 2 or type
                        // "app".
                        DownloadAdInfo info = new DownloadAdInfo();
                        info.pkgname = exp.optString("pkgname");
                        info.downloadUrl = replaceUrl;
                        // These callbacks mirror the interaction 3 ones, except that download
                        // start reads exp "downloadstart" directly instead of a click-id copy, so
                        // that array is also rewritten in place.
                        AppDownloadManager.DownloadLsn listener = new AppDownloadManager.DownloadLsn() {
                            public void onDownloadStart() {
                                JSONArray downloadstart = exp.optJSONArray("downloadstart");
                                if (downloadstart == null) {
                                    return;
                                } else {
                                    MacroReplacer replacer;
                                    if (macro == 3) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(downloadstart, replacer);
                                    } else if (macro == 4) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(downloadstart, replacer);
                                    }
                                    EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(downloadstart));
                                }
                            }

                            public void onDownloadEnd(String pkg) {
                                JSONArray downloadend = exp.optJSONArray("downloadend");

                                if (downloadend == null) {
                                    return;
                                }  else {
                                    MacroReplacer replacer;
                                    if (macro == 3) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        };

                                        replaceArrayMacros(downloadend, replacer);
                                    } else if (macro == 4) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(downloadend, replacer);
                                    }

                                    EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(downloadend));
                                }
                            }

                            public void onInstallStart() {
                                JSONArray installstart = exp.optJSONArray("installstart");
                                if (installstart == null) {
                                    return;
                                } else {
                                    MacroReplacer replacer;
                                    if (macro == 3) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(installstart, replacer);
                                    } else if (macro == 4) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(installstart, replacer);
                                    }
                                    EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(installstart));
                                }
                            }

                            public void onInstallEnd() {
                                JSONArray installend = exp.optJSONArray("installend");
                                if (installend == null) {
                                    return;
                                } else {
                                    MacroReplacer replacer;
                                    if (macro == 3) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(installend, replacer);
                                    } else if (macro == 4) {
                                        replacer = new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceEventTimeMacros(value, ext);
                                            }
                                        };
                                        replaceArrayMacros(installend, replacer);
                                    }
                                    EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(installend));
                                }
                            }

                            public void onActiveApp() {
                                JSONArray active = exp.optJSONArray("active");
                                if (active == null) {
                                    return;
                                } else {
                                    if (macro == 3) {
                                        replaceArrayMacros(active, new MacroReplacer() {
                                            public String replace(String value) {
                                                return AnalyticAdEventUtil.replaceSzstMacros(value, ext);
                                            }
                                        });
                                    }
                                    EventTracker.getInstance().reportList(AnalyticAdEventUtil.toStringList(active));
                                }
                            }
                        };
                        info.listener = listener;
                        AppDownloadManager.getINS().downloadAd(info);
                    }
                } catch (Throwable e) {
                    // Any throwable in the click handling is reported, including one from download
                    // setup, and the task then finishes with null.
                    ExceptionReporter.report(e);
                }

                return null;
            }
        }).execute();
    }

    /**
     * Single-method strategy that maps one URL to its substituted form, letting the array and list
     * helpers apply any of the replace methods.
     */
    private interface MacroReplacer {
        String replace(String value);
    }

    /**
     * String-to-string map that holds per-click values under fixed keys. Each setter stores the
     * value's decimal text and returns this so calls chain; for example,
     * createExt()._downX(12.5f)._adviewW(720) stores "12.5" and "720".
     */
    public static class EXT extends HashMap<String, String> {

        // missing keys read as an empty string
        public String get(Object key) {
            // Returning an empty string here is what lets the replace helpers pass any EXT value
            // straight to replaceAll, which does not accept a null replacement.
            String value = super.get(key);
            if (value == null) {
                value = "";
            }

            return value;
        }

        /**
         * View size is stored from ints, so it has no decimal point: 720 becomes "720". It is read
         * by the GDT, coordinate, time and TS helpers.
         */
        public AnalyticAdEventUtil.EXT _adviewW(int width) {
            this.put("_adviewW", width + "");
            return this;
        }

        public String _adviewW() {
            return this.get("_adviewW");
        }

        public AnalyticAdEventUtil.EXT _adviewH(int height) {
            this.put("_adviewH", height + "");
            return this;
        }

        public String _adviewH() {
            return this.get("_adviewH");
        }

        /**
         * Touch coordinates are stored from floats, so an integer-valued point gets a trailing .0;
         * for example, 12f becomes "12.0".
         */
        public AnalyticAdEventUtil.EXT _downX(float x) {
            this.put("_downX", x + "");
            return this;
        }

        public String _downX() {
            return this.get("_downX");
        }

        public AnalyticAdEventUtil.EXT _downY(float y) {
            this.put("_downY", y + "");
            return this;
        }

        public String _downY() {
            return this.get("_downY");
        }

        public AnalyticAdEventUtil.EXT _upX(float x) {
            this.put("_upX", x + "");
            return this;
        }

        public String _upX() {
            return this.get("_upX");
        }

        public AnalyticAdEventUtil.EXT _upY(float y) {
            this.put("_upY", y + "");
            return this;
        }

        public String _upY() {
            return this.get("_upY");
        }

        /**
         * The raw variants are a separate set of keys. They feed only the absolute JSON and the
         * AZM/AZC placeholders in replaceCoordMacros.
         */
        public AnalyticAdEventUtil.EXT _downXraw(float x) {
            this.put("_downXraw", x + "");
            return this;
        }

        public String _downXraw() {
            return this.get("_downXraw");
        }

        public AnalyticAdEventUtil.EXT _downYraw(float y) {
            this.put("_downYraw", y + "");
            return this;
        }

        public String _downYraw() {
            return this.get("_downYraw");
        }

        public AnalyticAdEventUtil.EXT _upXraw(float x) {
            this.put("_upXraw", x + "");
            return this;
        }

        public String _upXraw() {
            return this.get("_upXraw");
        }

        public AnalyticAdEventUtil.EXT _upYraw(float y) {
            this.put("_upYraw", y + "");
            return this;
        }

        public String _upYraw() {
            return this.get("_upYraw");
        }

        /**
         * Ready, show, click and response times are read only by replaceTimeMacros in this class,
         * so they matter only for macro 2 URLs.
         */
        public AnalyticAdEventUtil.EXT _readyTime(long time) {
            this.put("_readyTime", time + "");
            return this;
        }

        public String _readyTime() {
            return this.get("_readyTime");
        }

        public AnalyticAdEventUtil.EXT _showTime(long time) {
            this.put("_showTime", time + "");
            return this;
        }

        public String _showTime() {
            return this.get("_showTime");
        }

        public AnalyticAdEventUtil.EXT _clickTime(long time) {
            this.put("_clickTime", time + "");
            return this;
        }

        public String _clickTime() {
            return this.get("_clickTime");
        }

        /**
         * Parses the stored click time back into a number. Because get returns an empty string for
         * an unset key, the null test always passes. An unset or non-numeric value makes parseLong
         * throw; the exception is caught and 0 is returned.
         */
        public long _clickTimeLong() {
            try {
                String value = this.get("_clickTime");
                if (value != null) {
                    return Long.parseLong(value);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return 0L;
        }

        public AnalyticAdEventUtil.EXT _responseTime(long time) {
            this.put("_responseTime", time + "");
            return this;
        }

        public String _responseTime() {
            return this.get("_responseTime");
        }
    }
}
