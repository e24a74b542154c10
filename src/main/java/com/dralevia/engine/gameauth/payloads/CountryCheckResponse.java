/*
 * Reads a country code from the nested data object of a JSON reply.
 */
package com.dralevia.engine.gameauth.payloads;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class CountryCheckResponse extends GameAuthBaseResponse implements Json.Serializable {

    private String countryCode;

    @Override
    public void write(Json json) {

    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Only countryCode is filled, from data.countryCode. Inherited fields are not read here. With
     * no data child the field keeps its prior value, and a missing key yields null.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {

        jsonData = jsonData.get("data");
        if (jsonData == null) {
            return;
        }

        countryCode = jsonData.getString("countryCode", null);
    }
}
