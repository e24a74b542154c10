/*
 * Takes the middle segment of a three-part, dot-separated JWT. It turns that segment's URL-safe
 * Base64 into padded standard Base64, decodes it, and maps the resulting JSON onto the requested
 * class with Gson.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.utils.Base64Coder;
import com.google.gson.Gson;

public class JwtUtils {

    private static final Gson GSON = new Gson();

    public static <T> T decodePayload(String jwt, Class<T> clazz) {
        // Split JWT parts (header.payload.signature)
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid JWT");
        }

        // Fix Base64 padding + alphabet (JWT uses URL-safe base64)
        StringBuilder sb = new StringBuilder(parts[1]);
        String fixed = sb.toString().replace('-', '+').replace('_', '/');
        StringBuilder padded = new StringBuilder(fixed);
        // Pads to a multiple of four characters. For example, a 10-character segment gets two '='
        // and becomes 12.
        while (padded.length() % 4 != 0) {
            padded.append("=");
        }

        byte[] decoded = Base64Coder.decode(padded.toString());
        String payload = new String(decoded);

        return GSON.fromJson(payload, clazz);
    }
}
