/*
 * Builds the iOS purchase payload: createPayload tags the wrapping GameAuthPurchaseData with "ios"
 * and stores the SKU and transaction id. getPurchaseTokenOrTransactionId returns that transaction
 * id.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.badlogic.gdx.utils.ObjectMap;
import lombok.Setter;

public class GameAuthIOSPurchasePayload extends GameAuthPlatformPurchaseData {
    private String sku;
    private String transactionId;
    /**
     * Stays null unless set through the Lombok setter, since createPayload has no parameter for
     * it.
     */
    @Setter
    private String customSku;


    public static GameAuthPurchasePayload<GameAuthIOSPurchasePayload> createPayload(String sku, String transactionId, String orderId, ObjectMap<String, String> userParams) {
        GameAuthPurchasePayload<GameAuthIOSPurchasePayload> result = new GameAuthPurchasePayload<>();
        result.data = new GameAuthPurchaseData<>(orderId, userParams);
        result.data.setPlatform("ios");

        GameAuthIOSPurchasePayload androidPurchasePayload = new GameAuthIOSPurchasePayload();
        androidPurchasePayload.sku = sku;
        androidPurchasePayload.transactionId = transactionId;

        // The platform instance goes into the data field, so payload.data.data holds the SKU and
        // transaction id.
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
        return transactionId;
    }
}
