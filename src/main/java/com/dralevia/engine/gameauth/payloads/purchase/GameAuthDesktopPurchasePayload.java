/*
 * Desktop counterpart of the Android and iOS payload builders: createPayload tags a new
 * GameAuthPurchaseData with "desktop" and attaches an instance carrying the SKU and fakeToken.
 * getPurchaseTokenOrTransactionId returns that fakeToken, so callers read it the same way as a
 * store token.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.badlogic.gdx.utils.ObjectMap;
import lombok.Setter;

public class GameAuthDesktopPurchasePayload extends GameAuthPlatformPurchaseData {
    private String sku;
    private String fakeToken;
    /**
     * createPayload leaves this null; only the Lombok setter assigns it.
     */
    @Setter
    private String customSku;


    public static GameAuthPurchasePayload<GameAuthDesktopPurchasePayload> createPayload(String sku, String fakeToken, String orderId, ObjectMap<String, String> userParams) {
        GameAuthPurchasePayload<GameAuthDesktopPurchasePayload> result = new GameAuthPurchasePayload<>();
        result.data = new GameAuthPurchaseData<>(orderId, userParams);
        result.data.setPlatform("desktop");

        GameAuthDesktopPurchasePayload gameAuthDesktopPurchasePayload = new GameAuthDesktopPurchasePayload();
        gameAuthDesktopPurchasePayload.sku = sku;
        gameAuthDesktopPurchasePayload.fakeToken = fakeToken;

        result.data.setData(gameAuthDesktopPurchasePayload);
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
        return fakeToken;
    }
}
