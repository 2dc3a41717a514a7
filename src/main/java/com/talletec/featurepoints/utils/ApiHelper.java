/*
 * Serializes an authentication request to URL-encoded JSON and signs strings with HMAC through
 * HashGenerator; both signing methods trim the result and return null when hashing fails.
 */
package com.talletec.featurepoints.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talletec.featurepoints.data.network.requests.AuthenticateRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiHelper {
    public static String gsonEncodeRequest(AuthenticateRequest request) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestJson = gson.toJson(request);
        try {
            requestJson = URLEncoder.encode(requestJson.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the caller gets an empty string rather than null.
            requestJson = "";
            e.printStackTrace();
        }
        return requestJson;
    }

    public static String generateSignature(String requestJson) {
        String private_key = "YOUR_SECRET_KEY";
        String signature = HashGenerator.hash_hmac(requestJson, private_key);
        if (signature != null) {
            signature = signature.trim();
        }
        return signature;
    }

    public static String hashURL(String requestJson, String private_key) {
        String signature = HashGenerator.hash_hmac(requestJson, private_key);
        if (signature != null) {
            signature = signature.trim();
        }
        return signature;
    }
}
