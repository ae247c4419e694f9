/*
 * Sends a loaded web page's metadata to the tracking API. registerTrackJsObject must first expose
 * an instance as srsc_track on the WebView; evalTrackJs then injects a script that gathers the
 * meta description and keywords, adds the title and URL read on the Java side, and passes the four
 * strings to track, which logs them and forwards them to ITrack.trackWebView. The register and
 * eval methods each have two overloads, one for the platform WebView and one for the
 * com.tencent.smtt.sdk WebView, with identical bodies. Each public method reports any Throwable to
 * ExceptionReporter instead of throwing it.
 */
package com.elrevia.mobads.stub.jsinterface;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.stub.ITrack;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.util.YNLog;

public class TrackJsInterface {

  /**
   * 转义后放入 JS 双引号字符串
   */
  private static String escapeJsString(String s) {
    // A null title or URL becomes the bare word null, which the caller wraps in quotes, so the
    // page receives the string "null", not a JS null.
    if (s == null) {
      return "null";
    }
    // Backslashes are escaped first; done later, they would double the backslashes the following
    // replacements add. Escaping quotes, CR, LF and U+2028/U+2029 keeps the value inside its
    // double-quoted literal, e.g. a title a"b becomes a\"b.
    return s.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029");
  }

  /**
   * WebView 执行 track js
   */
  public static void evalTrackJs(WebView webView) {
    if (webView == null) {
      return;
    }
    try {
      // The script is an immediately invoked function that walks every meta tag, keeping the
      // content of the last one named description and the last named keywords, empty strings when
      // none match, and returns [desc, keywords, title, url].
      String js = "(function (){"
              + "var metas = document.getElementsByTagName('meta'); \n\n  "
              + "var desc=\"\";var keywords=\"\";"
              + "for (var i=0; i<metas.length; i++) { \n      "
              + "if (metas[i].getAttribute(\"name\") == \"description\") { \n         desc=metas[i].getAttribute(\"content\");       "
              + "}else if(metas[i].getAttribute(\"name\") == \"keywords\"){ keywords=metas[i].getAttribute(\"content\");}"
              + " \n   } \n\n    "
              + "return [desc,keywords,\"" + escapeJsString(webView.getTitle()) + "\",\"" + escapeJsString(webView.getUrl()) + "\"];"
              + "})()";
      // Loading a javascript: URL runs the script in the current page and hands its array to
      // window.srsc_track.track, which requires registerTrackJsObject to have added that object.
      webView.loadUrl("javascript:window.srsc_track.track( " + js + " );");
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }

  /**
   * Same script and flow as the overload above, for the com.tencent.smtt.sdk WebView.
   */
  public static void evalTrackJs(com.tencent.smtt.sdk.WebView webView) {
    if (webView == null) {
      return;
    }
    try {
      String js = "(function (){"
              + "var metas = document.getElementsByTagName('meta'); \n\n  "
              + "var desc=\"\";var keywords=\"\";"
              + "for (var i=0; i<metas.length; i++) { \n      "
              + "if (metas[i].getAttribute(\"name\") == \"description\") { \n         desc=metas[i].getAttribute(\"content\");       "
              + "}else if(metas[i].getAttribute(\"name\") == \"keywords\"){ keywords=metas[i].getAttribute(\"content\");}"
              + " \n   } \n\n    "
              + "return [desc,keywords,\"" + escapeJsString(webView.getTitle()) + "\",\"" + escapeJsString(webView.getUrl()) + "\"];"
              + "})()";
      webView.loadUrl("javascript:window.srsc_track.track( " + js + " );");
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }


  /**
   * WebView 注册 track js 对象
   */
  public static void registerTrackJsObject(WebView webView) {
    if (webView == null) {
      return;
    }
    try {
      // A new instance is exposed under srsc_track, the exact name the injected script calls;
      // renaming one side alone breaks the link.
      webView.addJavascriptInterface(new TrackJsInterface(), "srsc_track");
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }

  /**
   * WebView 注册 track js 对象
   */
  public static void registerTrackJsObject(com.tencent.smtt.sdk.WebView webView) {
    if (webView == null) {
      return;
    }
    try {
      // Same registration for the com.tencent.smtt.sdk WebView, under the same name.
      webView.addJavascriptInterface(new TrackJsInterface(), "srsc_track");
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }

  /**
   * Only methods carrying this annotation are callable from page script; the array is expected in
   * the order desc, keywords, title, url.
   */
  @JavascriptInterface
  public void track(String[] metas) {
    try {
      // A null or shorter-than-four array throws here, the catch reports it, and no tracking call
      // is made.
      YNLog.debug("desc:" + metas[0]);
      YNLog.debug("keywords:" + metas[1]);
      YNLog.debug("title:" + metas[2]);
      YNLog.debug("url:" + metas[3]);
      final ITrack track = SCAdSDK.Internal.getTrackApi();
      if (track != null) {
        // Values are reordered to url, title, desc, keywords under the fixed type landingpage;
        // when no track API is available the call is skipped.
        track.trackWebView("landingpage", metas[3], metas[2], metas[0], metas[1]);
      }
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }
}
