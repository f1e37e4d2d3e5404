/*
 * Holds the GraphQL endpoint and JSON media type that the requests here use, and signs claims into
 * a compact HS256 token. getKey base64url-encodes a fixed header and the claims as JSON. It then
 * signs "header.payload" with HMAC-SHA256 using the kiosk.jwt_secret setting and appends the
 * encoded signature as the third part.
 */
package com.prilavik.its;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;

import org.json.JSONObject;

/** The GraphQL endpoint, and the signed token the login calls send as {@code secret_key}. */
public final class JwtGenerator {

    /**
     * Resolved once when the class loads, so kiosk.server must be set before this class is first
     * used.
     */
    public static final String URL = KioskSettings.url("https://graphql.example/graphql");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private JwtGenerator() {
    }

    /**
     * A compact HS256 JWT of the claims, signed with the {@code kiosk.jwt_secret} setting; null
     * when no secret is set or signing fails.
     */
    public static String getKey(Map<String, String> claims) {
        String secret = KioskSettings.get("jwt_secret");
        if (secret == null || secret.isEmpty()) return null;
        try {
            // The flags give unpadded, unwrapped base64url, the form each part of a compact token
            // uses.
            String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String payload = encode(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + encode(signature);
        } catch (Exception e) {
            // Any signing failure returns null, just as a missing secret does, so callers see the
            // same result for both.
            return null;
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
