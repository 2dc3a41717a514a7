/*
 * Computes an HMAC-SHA1 of a string and returns it Base64-encoded, or null if the algorithm or key
 * is rejected.
 */
package com.talletec.featurepoints.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HashGenerator {
    public static String hash_hmac(String content, String secret) {
        String hash;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
            Mac mac;
            mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);

            // The 20-byte digest encodes to 28 Base64 characters; DEFAULT adds a trailing newline,
            // which trim removes.
            hash = Base64.encodeToString(mac.doFinal(content.getBytes()), Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            hash = null;
        }
        return hash;
    }
}
