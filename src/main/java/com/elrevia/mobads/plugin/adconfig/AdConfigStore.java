/*
 * Persists ad configuration strings per slot in the "yna_ad_sdk_sp" SharedPreferences file through
 * SPUtils. Both read and write derive the same key from the slot id. Empty stored values read back
 * as a Result with no data.
 */
package com.elrevia.mobads.plugin.adconfig;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.api.ConfigStore;
import com.elrevia.mobads.plugin.pi.util.SPUtils;
import com.elrevia.mobads.plugin.pi.util.executor.Result;

/**
 * 本地SP存储广告配置
 */
public class AdConfigStore implements ConfigStore {

    private static final ConfigStore instance = new AdConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    /**
     * Prefixes the slot id, so slot "123" is stored under "key_ad_config_123".
     */
    private static String buildKey(String slotId) {
        return "key_ad_config_" + slotId;
    }

    @Override
    public Result<String> read(String slotId) {
        Result<String> result = new Result<>();
        SPUtils spUtils = SPUtils.getInstance("yna_ad_sdk_sp");
        String config = spUtils.getString(buildKey(slotId));
        // A missing or empty value yields a Result with neither data nor message.
        if (TextUtils.isEmpty(config)) {
            return result;
        }
        result.setData(config);
        return result;
    }

    @Override
    public void write(String slotId, String config) {
        // A null config is skipped, so the previous value stays; an empty string is stored but
        // reads back as missing.
        if (config == null) {
            return;
        }
        SPUtils spUtils = SPUtils.getInstance("yna_ad_sdk_sp");
        spUtils.put(buildKey(slotId), config);
    }

}
