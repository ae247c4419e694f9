/*
 * Carries an ad event's numeric code plus optional string extras that hold error details under the
 * "_err" and "_code" keys.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad;

import java.util.Map;

/**
 * 广告事件以及携带的数据
 */

public class AdEvent {

    private final int code;
    private Map<String, String> extras;

    public AdEvent(int code) {
        this(code, null);
    }

    public AdEvent(int code, Map<String, String> extras) {
        this.code = code;
        this.extras = extras;
    }

    /**
     * 得到广告事件对应的编码：
     * 1 - 广告点击
     * 2 - 广告展示
     * 3 - 广告已接收
     * 4 - 广告关闭
     * 5 - 广告错误
     */
    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        // Without extras this returns an empty string; with extras but no "_err" key it returns
        // null.
        return extras != null ? extras.get("_err") : "";
    }

    public String getErrorCode() {
        return extras != null ? extras.get("_code") : "";
    }
}
