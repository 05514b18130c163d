package com.dalnera.unfollowers.ipa.p017b;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text helpers for the login form and the signed request bodies.
 */
public class StringUtils {

    /**
     * The login form's reject check: true for text that is blank once trimmed.
     */
    public static boolean isBlank(String text) {
        return text.trim().isEmpty();
    }

    /**
     * The map as a JSON object text, its keys in the map's own order (sorted for a TreeMap).
     */
    public static String toJson(Map<String, String> params) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(params);
    }

    /**
     * HMAC-SHA256 of data under key, as lowercase hex.
     */
    public static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL-encodes text as UTF-8.
     */
    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
