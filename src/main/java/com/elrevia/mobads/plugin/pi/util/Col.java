/*
 * Null-safe emptiness and size checks for collections and JSON arrays, so callers can treat null
 * and empty alike.
 */
package com.elrevia.mobads.plugin.pi.util;

import org.json.JSONArray;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class Col {

    private Col() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * The size of c, 0 for null.
     */
    public static int size(Collection<?> c) {
        // Null counts as size 0.
        return c == null ? 0 : c.size();
    }
}
