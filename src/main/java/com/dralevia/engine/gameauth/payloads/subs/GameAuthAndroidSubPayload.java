/*
 * Builds the Android subscription payload. createPayload wraps a new instance that holds the sku
 * and purchase token inside a GameAuthPurchaseData. That wrapper is tagged with platform "android"
 * and carries the user id and optional properties. The getters expose these values through the
 * GameAuthPlatformPurchaseData contract.
 */
package com.dralevia.engine.gameauth.payloads.subs;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPlatformPurchaseData;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseData;

public class GameAuthAndroidSubPayload extends GameAuthPlatformPurchaseData {

    private String sku;
    private String customSku;
    private String purchaseToken;

    /**
     * The returned wrapper owns a fresh GameAuthPurchaseData whose data points at the new
     * instance. customSku stays null until setCustomSku is called.
     */
    public static GameAuthSubPayload<GameAuthAndroidSubPayload> createPayload(String sku, String purchaseToken, String userId,
                                                                   ObjectMap<String, String> optionalProperties) {
        GameAuthSubPayload<GameAuthAndroidSubPayload> payload = new GameAuthSubPayload<>();
        payload.data = new GameAuthPurchaseData<>(userId, optionalProperties);
        payload.data.setPlatform("android");

        GameAuthAndroidSubPayload androidSubPayload = new GameAuthAndroidSubPayload();
        androidSubPayload.sku = sku;
        androidSubPayload.purchaseToken = purchaseToken;

        payload.data.setData(androidSubPayload);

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
        // This purchase token fills the slot that the other platforms fill with a fake token or a
        // transaction id.
        return purchaseToken;
    }

}
