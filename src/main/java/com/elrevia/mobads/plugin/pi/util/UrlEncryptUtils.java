package com.elrevia.mobads.plugin.pi.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UrlEncryptUtils {

    private UrlEncryptUtils() {
    }

    /**
     * AES/ECB/PKCS5Padding of text's UTF-8 bytes under key (its UTF-8 bytes zero-padded or cut to
     * 16), as Base64 without line breaks. Returns "" on any failure, never throws.
     */
    public static String encode(String text, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Throwable t) {
            return "";
        }
    }
}
