/*
 * Converts objects to JSON text and back through one shared Gson, turning Gson's parse errors into
 * ApiException so callers handle a single failure type.
 */
package com.dralevia.ghelpy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson conversion of the request and response models, by their SerializedName fields.
 */
public class JSON {
    private Gson gson = new GsonBuilder().create();

    public Gson getGson() {
        return gson;
    }

    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * @throws ApiException when the body is no JSON of the given type
     */
    public <T> T deserialize(String body, Type returnType) {
        try {
            // returnType may be a full generic Type, such as one from a TypeToken, so the body is
            // read into exactly that type.
            return gson.fromJson(body, returnType);
        } catch (com.google.gson.JsonParseException e) {
            throw new ApiException(e);
        }
    }
}
