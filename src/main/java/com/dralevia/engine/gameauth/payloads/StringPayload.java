/*
 * Auth response whose single string result is read through getResponse; there is no setter.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class StringPayload extends GameAuthBaseResponse {

    private String response;

    public String getResponse() {
        return response;
    }
}
