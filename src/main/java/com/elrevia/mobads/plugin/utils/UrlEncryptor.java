/*
 * Encodes a URL through UrlEncryptUtils using a fixed key constant.
 */
package com.elrevia.mobads.plugin.utils;

import com.elrevia.mobads.plugin.pi.util.UrlEncryptUtils;

public class UrlEncryptor {
    public static String encrypt(String url) {
        return UrlEncryptUtils.encode(url, "YOUR_ENCRYPT_KEY");
    }
}
