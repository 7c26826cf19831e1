package com.mirevio.antique.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encodings of what the app sends; the backend decodes both.
 */
public class EncryptionUtils {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of the password string.
     */
    public static String encryptionPwd(String pwd) {
        return new String(encode(pwd.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    /**
     * Base64 (no line breaks) of the bytes, as ASCII bytes.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

}
