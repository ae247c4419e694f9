package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String access to one SharedPreferences file, opened through {@link ContextUtil#getContext()}.
 * Before the context is set, reads return the default and writes are dropped.
 */
public final class SPUtils {

    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    /**
     * The stored value, or "" when the key is unset.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getString(key, def);
    }

    public void put(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private SharedPreferences prefs() {
        Context context = ContextUtil.getContext();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
