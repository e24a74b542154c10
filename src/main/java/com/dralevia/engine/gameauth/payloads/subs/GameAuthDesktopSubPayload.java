/*
 * Builds the desktop subscription payload. It mirrors the Android builder, but tags the wrapper
 * with platform "desktop" and stores a fake token where Android stores a purchase token.
 * createPayload fills the sku and token, puts the instance into a new GameAuthPurchaseData with
 * the user id and optional properties, and returns it inside a GameAuthSubPayload.
 */
package com.dralevia.engine.gameauth.payloads.subs;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPlatformPurchaseData;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseData;

public class GameAuthDesktopSubPayload extends GameAuthPlatformPurchaseData {

    private String sku;
    private String fakeToken;
    private String customSku;

    /**
     * customSku is not set here and stays null until setCustomSku is called.
     */
    public static GameAuthSubPayload<GameAuthDesktopSubPayload> createPayload(String sku, String fakeToken, String userId,
                                                                  ObjectMap<String, String> optionalProperties) {
        GameAuthSubPayload<GameAuthDesktopSubPayload> payload = new GameAuthSubPayload<>();
        payload.data = new GameAuthPurchaseData<>(userId, optionalProperties);
        payload.data.setPlatform("desktop");

        GameAuthDesktopSubPayload androidSubPayload = new GameAuthDesktopSubPayload();
        androidSubPayload.sku = sku;
        androidSubPayload.fakeToken = fakeToken;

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
        // The fake token is what callers receive as the purchase token or transaction id on
        // desktop.
        return fakeToken;
    }
}
