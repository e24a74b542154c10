/*
 * Builds the iOS subscription payload. It has the same shape as the Android and desktop builders,
 * but stores a transaction id and tags the wrapper with platform "ios". createPayload links the
 * new instance into a fresh GameAuthPurchaseData carrying the user id and optional properties.
 */
package com.dralevia.engine.gameauth.payloads.subs;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPlatformPurchaseData;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseData;

public class GameAuthIOSSubPayload extends GameAuthPlatformPurchaseData {

    private String sku;
    private String customSku;
    private String transactionId;

    /**
     * The second argument is stored as the transaction id. customSku starts null.
     */
    public static GameAuthSubPayload<GameAuthIOSSubPayload> createPayload(String sku, String transactionId, String userId,
                                                                       ObjectMap<String, String> optionalProperties) {
        GameAuthSubPayload<GameAuthIOSSubPayload> payload = new GameAuthSubPayload<>();
        payload.data = new GameAuthPurchaseData<>(userId, optionalProperties);
        payload.data.setPlatform("ios");

        GameAuthIOSSubPayload iosSubPayload = new GameAuthIOSSubPayload();
        iosSubPayload.sku = sku;
        iosSubPayload.transactionId = transactionId;

        payload.data.setData(iosSubPayload);

        return payload;

    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getCustomSku() {
        return customSku;
    }

    @Override
    public void setCustomSku(String sku) {
        this.customSku = sku;
    }

    @Override
    public String getPurchaseTokenOrTransactionId() {
        // On iOS the shared token accessor returns the transaction id.
        return transactionId;
    }
}
