/*
 * Holds the redirection URL returned from webshop authentication, read through getRedirectionUrl;
 * the class never sets it.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GameAuthWebshopAuthenticateResponse extends GameAuthBaseResponse {
    String redirectionUrl;

    public String getRedirectionUrl() {
        return redirectionUrl;
    }
}
