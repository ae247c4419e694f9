/*
 * Fetches one slot's ad configuration from the network and returns the raw response body in a
 * Result. read builds a form from several parts: the encrypted common tracking parameters, the
 * slot id, fixed os and sdkVersion values, and whether X5 is available. It posts that form to the
 * config URL from UrlConfig and keeps the body as the Result's data. Failures never escape: an
 * empty body or any thrown Throwable sets only the message. write does nothing, so this store can
 * only be read from.
 */
package com.elrevia.mobads.plugin.adconfig;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.api.ConfigStore;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.utils.UrlEncryptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 从接口获取广告配置信息
 */
public class AdConfigFetcher implements ConfigStore {

    /**
     * One shared instance, handed out by getInstance; the class keeps no state of its own.
     */
    private static final ConfigStore instance = new AdConfigFetcher();

    public static ConfigStore getInstance() {
        return instance;
    }

    @Override
    public Result<String> read(String slotId) {
        Result<String> result = new Result<>();
        try {
            String url = UrlConfig.getUrls().getAdConfigUrl();

            // 拼接参数
            String encryptParam = UrlEncryptor.encrypt(ApiUtil.getTrackUrlCommonParams());
            Map<String, String> params = new HashMap<>();
            params.put("param", encryptParam);
            params.put("slotId", slotId);
            params.put("os", "android");
            params.put("sdkVersion", "0.14");
            params.put("x5",
                       SdkDependencyChecker.isX5Available() ? "true" : "false");

            // The 5000 is passed to HttpUtils as this request's limit; only the body of the
            // returned result is used.
            String bodyString = HttpUtils.postForm(
                    url, ApiUtil.commonHeader(), params, 5000).getData();
            SCAdSdkImpl.LoggerHolder.getLogger().log("config bodyString:\n" + bodyString);
            // A null or empty body gives a Result with no data and an explanatory message, so
            // callers can test for missing data.
            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("bodyString is null.");
                return result;
            }
            result.setData(bodyString);
            return result;
        } catch (Throwable t) {
            ExceptionReporter.report(t);
            result.setMsg(t.getMessage());
            return result;
        }
    }

    /**
     * Fetched configs are not saved here; persisting them has to go through another ConfigStore
     * such as AdConfigStore.
     */
    @Override
    public void write(String slotId, String config) {
        // ignore
    }

}
