/*
 * Builds the Android form of a purchase payload: createPayload wraps the order id and user params
 * in a GameAuthPurchaseData tagged "android" and attaches an instance holding the SKU and purchase
 * token. The shared accessors then expose these as the SKU and the token.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.badlogic.gdx.utils.ObjectMap;
import lombok.Setter;

public class GameAuthAndroidPurchasePayload extends GameAuthPlatformPurchaseData {
    private String sku;
    private String purchaseToken;
    /**
     * createPayload does not take a custom SKU, so this stays null until the Lombok-generated
     * setter is called.
     */
    @Setter
    private String customSku;


    public static GameAuthPurchasePayload<GameAuthAndroidPurchasePayload> createPayload(String sku, String purchaseToken, String orderId, ObjectMap<String, String> userParams) {
        GameAuthPurchasePayload<GameAuthAndroidPurchasePayload> result = new GameAuthPurchasePayload<>();
        result.data = new GameAuthPurchaseData<>(orderId, userParams);
        result.data.setPlatform("android");

        GameAuthAndroidPurchasePayload androidPurchasePayload = new GameAuthAndroidPurchasePayload();
        androidPurchasePayload.sku = sku;
        androidPurchasePayload.purchaseToken = purchaseToken;

        result.data.setData(androidPurchasePayload);
        return result;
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
    public String getPurchaseTokenOrTransactionId() {
        return purchaseToken;
    }
}
