/*
 * Platform data for a universal account request: it carries a discarded anonymous id and a custom
 * SKU. It returns empty strings rather than null for the SKU and token.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import lombok.Data;
import lombok.Setter;

@Data
public class GameAuthUniversalAccountPayload extends GameAuthPlatformPurchaseData {
    String discardedAnonymousId;
    @Setter
    private String customSku;

    @Override
    public String getSku() {
        return "";
    }

    @Override
    public String getCustomSku() {
        return customSku;
    }

    @Override
    public String getPurchaseTokenOrTransactionId() {
        return "";
    }
}
