/*
 * Pairs one sku with its token. It serves as an entry in the Android or desktop lists of
 * GameAuthMigrateSubsPayload.
 */
package com.dralevia.engine.gameauth.payloads.subs;

public class GameAuthMigrateSubPayload {

    private String sku;
    private String token;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
