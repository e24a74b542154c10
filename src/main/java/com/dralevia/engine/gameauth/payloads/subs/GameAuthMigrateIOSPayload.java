/*
 * Carries a base64-encoded receipt for the iOS part of a migration request. The field has a setter
 * and no getter.
 */
package com.dralevia.engine.gameauth.payloads.subs;

public class GameAuthMigrateIOSPayload {
    private String base64EncodedReceipt;

    public void setBase64EncodedReceipt(String base64EncodedReceipt) {
        this.base64EncodedReceipt = base64EncodedReceipt;
    }
}
