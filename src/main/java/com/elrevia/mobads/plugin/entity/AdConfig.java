/*
 * Serializable model of one slot's ad configuration, parsed from a JSON string, plus constants for
 * status, platform, template, source, slot type and flag values. fromJson copies each key with
 * opt* lookups, so a missing key gets a default value instead of failing. A nested "next" object
 * becomes a NextData, and "campaigns" and "content" are kept as raw JSON. getDefAd picks the first
 * campaign as the default ad. DefaultData is a plain holder that fromJson never fills.
 */
package com.elrevia.mobads.plugin.entity;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.api.ExceptionReporter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告配置类
 */
public class AdConfig implements Serializable {

    /**
     * A config with no "status" key parses to 0, which equals this value.
     */
    public static final int STATUS_STOPPED = 0; // 停止

    public static final String PLATFORM_ANDROID = "android";

    public static final String TEMPLATE_XXL_ONE = "XXL_ONE";
    public static final String TEMPLATE_XXL_L_R = "XXL_L_R";
    public static final String TEMPLATE_XXL_R_L = "XXL_R_L";
    public static final String TEMPLATE_XXL_T_B = "XXL_T_B";
    public static final String TEMPLATE_XXL_B_T = "XXL_B_T";
    public static final String TEMPLATE_XXL_T_P = "XXL_T_P";

    /**
     * Several constant names differ from their values (SOURCE_MH is "kuaishou"), so match source
     * strings on the value.
     */
    public static final String SOURCE_MH = "kuaishou";
    public static final String SOURCE_BTM = "gongxing";
    public static final String SOURCE_KUAICHUAN = "kuaichuan";
    public static final String SOURCE_DK = "dianke";
    public static final String SOURCE_TT = "toutiao";
    public static final String SOURCE_BAIDU = "baidu";
    public static final String SOURCE_H5 = "h5";
    public static final String SOURCE_ONEWAY = "oneway";
    public static final String SOURCE_FACEBOOK = "facebook";
    public static final String SOURCE_HIPPO = "hippoad";
    public static final String SOURCE_SIGMOB = "sigmob";
    public static final String SOURCE_GDT = "gdt";
    public static final String SOURCE_FEIMA = "feima";
    public static final String SOURCE_ZH = "ZH";

    public static final String AD_TYPE_BANNER = "HF"; // banner 广告位
    public static final String AD_TYPE_FULL = "KP"; // 开屏广告
    public static final String AD_TYPE_POPUP = "CP"; // 弹窗广告
    public static final String AD_TYPE_J_VIDEO = "J_VIDEO"; // 激励视频广告
    public static final String AD_TYPE_NATIVE = "XXL"; // 自渲染
    public static final String AD_TYPE_CONTENT_UNION_NEWS = "CONTENT_UNION_NEWS";

    /**
     * These flags are compared as strings because their fields hold the raw JSON text.
     */
    public static final String SLIDERSHOW_TRUE = "true";
    public static final String PL_ENABLE_TRUE = "true";

    /**
     * Filled from the "slotType" key but exposed through getLocation and setLocation.
     */
    private String slotType; // 广告类型
    private String codeId;
    /**
     * fromJson never sets this; it stays null unless setCodeIdForTrack is called.
     */
    private String codeIdForTrack;
    private String appId;
    private int status;
    private long updatedTime;
    private String source;
    private String h5link;
    private String apiServer;
    private String logServer;
    private String plServer;
    private String platform;
    private String style;
    private String sliderShow;
    /**
     * The -1 default survives only on objects not built by fromJson, which stores 0 when
     * "sliderShowTime" is missing.
     */
    private int sliderShowTime = -1;
    private String template;
    /**
     * Null when the JSON has no "next" object.
     */
    private NextData next;
    private String accountId;
    private String loginKey;
    private int minSDK;
    /**
     * Raw campaign array; null when "campaigns" is absent or not an array.
     */
    private JSONArray campaigns;
    private String contentServer;
    /**
     * Null when "content" is absent or not an object.
     */
    private JSONObject content;
    /**
     * feimaSecret and sigmobAppKey are both read from the same "secret" key.
     */
    private String feimaSecret;
    private String sigmobAppKey;
    private String enableg;
    private String dkChannel;

    /**
     * Returns null for null or empty input and when parsing throws; otherwise missing string keys
     * become "", and missing numbers become 0.
     */
    public static AdConfig fromJson(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            AdConfig adConfig = new AdConfig();
            // Malformed text or a top-level array makes this constructor throw, which ends in the
            // catch and a null return.
            JSONObject ret = new JSONObject(result);
            adConfig.setSource(ret.optString("source"));

            adConfig.setH5link(ret.optString("h5link"));
            adConfig.setAppId(ret.optString("appId"));
            adConfig.setCodeId(ret.optString("codeId"));
            adConfig.setStyle(ret.optString("style"));
            adConfig.setUpdatedTime(ret.optLong("updatedTime"));
            adConfig.setPlatform(ret.optString("platform"));
            adConfig.setStatus(ret.optInt("status"));
            adConfig.setLocation(ret.optString("slotType"));
            adConfig.setSliderShow(ret.optString("sliderShow"));
            // A missing key yields 0 here, replacing the field's -1 default.
            adConfig.setSliderShowTime(ret.optInt("sliderShowTime"));
            adConfig.setTemplate(ret.optString("template"));
            adConfig.setApiServer(ret.optString("apiServer"));
            adConfig.setLogServer(ret.optString("logServer"));
            adConfig.setPlServer(ret.optString("plServer"));
            adConfig.setEnableg(ret.optString("enableg"));
            adConfig.accountId = ret.optString("accountId");
            // The JSON key "gxLoKey" feeds loginKey, unlike the other fields whose keys match
            // their names.
            adConfig.loginKey = ret.optString("gxLoKey");
            adConfig.setMinSDK(ret.optInt("minSDK"));
            adConfig.contentServer = ret.optString("contentServer");
            adConfig.content = ret.optJSONObject("content");
            adConfig.feimaSecret = ret.optString("secret");
            adConfig.sigmobAppKey = ret.optString("secret");
            // dkChannel comes from the plain "channel" key.
            adConfig.dkChannel = ret.optString("channel");

            // optJSONObject gives null when "next" is absent or not an object; next then stays
            // null and callers must check it.
            JSONObject nextJson = ret.optJSONObject("next");
            if (nextJson != null) {
                NextData data = new NextData();
                data.setAppId(nextJson.optString("appId"));
                data.setCodeId(nextJson.optString("codeId"));
                data.setSource(nextJson.optString("source"));
                adConfig.setNext(data);
            }

            adConfig.setCampaigns(ret.optJSONArray("campaigns"));

            return adConfig;

        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public JSONArray getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(JSONArray campaigns) {
        this.campaigns = campaigns;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeIdForTrack() {
        return codeIdForTrack;
    }

    public void setCodeIdForTrack(String codeIdForTrack) {
        this.codeIdForTrack = codeIdForTrack;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getContentServer() {
        return contentServer;
    }

    public String getDkChannel() {
        return dkChannel;
    }

    public String getEnableg() {
        return enableg;
    }

    public void setEnableg(String enableg) {
        this.enableg = enableg;
    }

    public String getFeimaSecret() {
        return feimaSecret;
    }

    public String getH5link() {
        return h5link;
    }

    public void setH5link(String h5link) {
        this.h5link = h5link;
    }

    /**
     * Returns slotType; the location naming is only on the accessors.
     */
    public String getLocation() {
        return slotType;
    }

    public void setLocation(String location) {
        this.slotType = location;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public String getLoginKey() {
        return loginKey;
    }

    /**
     * 0 when the JSON had no "minSDK" key.
     */
    public int getMinSDK() {
        return minSDK;
    }

    public void setMinSDK(int minSDK) {
        this.minSDK = minSDK;
    }

    public NextData getNext() {
        return next;
    }

    public void setNext(NextData next) {
        this.next = next;
    }

    public String getPlServer() {
        return plServer;
    }

    public void setPlServer(String plServer) {
        this.plServer = plServer;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSigmobAppKey() {
        return sigmobAppKey;
    }

    /**
     * Returns the raw string rather than a boolean; a check means comparing it with a value such
     * as SLIDERSHOW_TRUE.
     */
    public String isSliderShow() {
        return sliderShow;
    }

    public void setSliderShow(String sliderShow) {
        this.sliderShow = sliderShow;
    }

    public int getSliderShowTime() {
        return sliderShowTime;
    }

    public void setSliderShowTime(int sliderShowTime) {
        this.sliderShowTime = sliderShowTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Null for a null config or a null or empty campaign list; otherwise the first element. For
     * campaigns [{"id":1},{"id":2}] it returns {"id":1}, and it returns null if that first element
     * is not an object.
     */
    public static JSONObject getDefAd(AdConfig config) {
        if (config == null) {
            return null;
        }

        JSONArray campaigns = config.getCampaigns();
        if (campaigns != null && campaigns.length() > 0) {
            return campaigns.optJSONObject(0);
        }
        return null;
    }

    /**
     * Secondary app, code id and source read from the "next" object; fields absent there become
     * "".
     */
    public static class NextData implements Serializable {
        private String codeId;
        private String appId;
        private String source;

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    /**
     * Plain holder for title, description, click URL, image and campaign id; only its setters fill
     * it.
     */
    public static class DefaultData implements Serializable {

        private String source;

        private String title;
        private String description;
        private String clickUrl;
        private String imgSrc;
        private String campaignId;

        public String getCampaignId() {
            return campaignId;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
