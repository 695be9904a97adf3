/*
 * Computes request signatures with the platform Mac API; the key and the data are both UTF-8
 * encoded before hashing.
 */
package com.dorrerel.cryptoalert.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    /**
     * HMAC-SHA256 of data keyed by secretKey, as lowercase hex: the signature the exchange checks.
     */
    public static String encode(String secretKey, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            // %02x prints a byte as two unsigned hex digits, so -1 becomes "ff" and the 32-byte
            // digest gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
