/*
 * Keeps a reply body as a raw JsonValue instead of mapping it to fields. It unwraps a response
 * member and parses that member again when it holds JSON text. getResponse and getResponseJson
 * return the same value, and getErrorMessage reads data.message from it.
 */
package com.dralevia.engine.gameauth.payloads;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GenericResponsePayload extends GameAuthBaseResponse implements Json.Serializable {

    private JsonValue response;

    public JsonValue getResponse() {
        return response;
    }

    /**
     * Writes no fields; only read fills this object.
     */
    @Override
    public void write(Json json) {
    }

    /**
     * Takes the response member when present and otherwise the whole document. Example: if
     * response is the text {"data":{}} and errorCode is 3, response becomes the parsed object and
     * the error code becomes 3. Unparseable text stays as the string value after the error is
     * printed.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        if (jsonData == null) {
            response = null;
            return;
        }

        JsonValue responseValue;
        if (jsonData.isObject() && jsonData.has("response")) {
            responseValue = jsonData.get("response");
        } else {
            responseValue = jsonData;
        }
        response = responseValue;

        // the response may arrive as a JSON document encoded in a string
        if (responseValue != null && responseValue.isString()) {
            String payload = response.asString();
            if (payload != null && !payload.isEmpty()) {
                try {
                    response = json.getReader().parse(payload);
                } catch (Exception e) {
                    System.err.println("Failed to parse response string as JSON: " + e.getMessage());
                }
            }
        }

        if (jsonData.has("errorCode")) {
            setErrorCode(jsonData.getInt("errorCode", -1));
        }
    }

    public JsonValue getResponseJson() {
        return response;
    }

    public String getErrorMessage() {
        JsonValue data = response.get("data");

        if (data == null) {
            return null;
        }

        return data.getString("message", null);
    }

}
