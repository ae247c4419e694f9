package com.elrevia.mobads.plugin.api;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.adconfig.AdConfigFetcher;
import com.elrevia.mobads.plugin.adconfig.AdConfigStore;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.SPUtils;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.util.SpConstants;

/**
 * Loads the config of an ad slot: from the server first, from the local cache when the server
 * gives nothing usable. Blocking; call it on a worker thread.
 */
public class AdConfigLoader {

    private static final AdConfigLoader INSTANCE = new AdConfigLoader();

    private AdConfigLoader() {
    }

    public static AdConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the parsed config as data, with codeIdForTrack set to slotId, and stores the
     * config's server bases for ProductUrl. A config read from the server is also written to the
     * cache. Without a usable config the Result has no data and carries a message: the server's
     * (e.g. "bodyString is null.") when neither store has data. Never returns null.
     */
    public Result<AdConfig> loadAdConfig(String slotId) {
        Result<AdConfig> result = new Result<>();
        try {
            ConfigStore server = AdConfigFetcher.getInstance();
            ConfigStore cache = AdConfigStore.getInstance();

            String msg = null;
            int code = 0;
            AdConfig config = null;

            Result<String> remote = server.read(slotId);
            if (remote != null) {
                msg = remote.getMsg();
                code = remote.getCode();
                String json = remote.getData();
                if (!TextUtils.isEmpty(json)) {
                    config = AdConfig.fromJson(json);
                    if (config != null) {
                        cache.write(slotId, json);
                    } else {
                        msg = "ad config parse failed.";
                    }
                }
            }

            if (config == null) {
                Result<String> local = cache.read(slotId);
                String json = local == null ? null : local.getData();
                if (!TextUtils.isEmpty(json)) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("use cached ad config, slotId=" + slotId);
                    config = AdConfig.fromJson(json);
                    if (config == null) {
                        msg = "cached ad config parse failed.";
                    }
                }
            }

            if (config == null) {
                result.setMsg(TextUtils.isEmpty(msg) ? "ad config is null." : msg);
                result.setCode(code);
                return result;
            }
            config.setCodeIdForTrack(slotId);
            saveServerUrls(config);
            result.setData(config);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
            result.setData(null);
            result.setMsg(TextUtils.isEmpty(t.getMessage()) ? t.getClass().getName() : t.getMessage());
        }
        return result;
    }

    /**
     * Writes the non-empty server bases into the preferences that ProductUrl builds its URLs from.
     */
    private static void saveServerUrls(AdConfig config) {
        SPUtils sp = SPUtils.getInstance(SpConstants.AD_SP);
        putIfNotEmpty(sp, SpConstants.TRACK_API_URL, config.getLogServer());
        putIfNotEmpty(sp, SpConstants.FETCH_AD_API_URL, config.getApiServer());
        putIfNotEmpty(sp, SpConstants.CONTENT_AD_API_URL, config.getContentServer());
    }

    private static void putIfNotEmpty(SPUtils sp, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sp.put(key, value);
        }
    }

}
