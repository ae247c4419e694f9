package com.elrevia.mobads.stub;

/***
 * 上报与广告相关的业务数据
 *
 */
public interface ITrack {

    /**
     * These are the values for the action argument of track and trackWebView.
     */
    String ACTION_VIEW = "view";

    String ACTION_CLICK = "click";

    String ACTION_ERROR = "error";

    String ACTION_CLOSE = "close";

    String ACTION_LANDINGPAGE = "landingpage";

    /**
     * @param posid    广告位id
     * @param requestId 请求id
     * @param action   行为 view click error...
     * @param detail   详细描述
     * @param errorMsg 错误信息
     * @param landPage 是否在落地页
     * @param time 上报时间
     * @param src 广告调用来源
     */
    void track(String posid, String requestId, String action, String detail, String errorMsg, String landPage,
               String time, String src);

    /**
     * @param posid    广告位id
     * @param requestId 请求id
     * @param action   行为 view click error...
     * @param detail   详细描述
     * @param errorMsg 错误信息
     */
    void trackWebView(String posid, String requestId, String action, String detail, String errorMsg);

    /**
     * Same as the longer track, but without time and src.
     */
    void track(String posid, String requestId, String action, String detail, String errorMsg, String landPage);
}
