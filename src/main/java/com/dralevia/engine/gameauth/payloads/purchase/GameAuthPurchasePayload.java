/*
 * Top-level purchase payload wrapping a GameAuthPurchaseData together with a count. The static
 * createPayload picks the platform builder from the running libGDX application type, so callers
 * get the right platform tag and token field without branching themselves.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@Getter
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class GameAuthPurchasePayload<T extends GameAuthPlatformPurchaseData>{
    GameAuthPurchaseData<T> data;

    /**
     * Defaults to one; none of the createPayload paths change it.
     */
    int count = 1;

    /**
     * The token argument becomes fakeToken on desktop, transactionId on iOS and purchaseToken on
     * Android. Gdx.app must already be set, since its type is read on every branch.
     */
    public static GameAuthPurchasePayload createPayload(String sku, String fakeToken, String orderId, ObjectMap<String, String> userParams) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return GameAuthDesktopPurchasePayload.createPayload(sku, fakeToken, orderId, userParams);
        } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return GameAuthIOSPurchasePayload.createPayload(sku, fakeToken, orderId, userParams);
        } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
            return GameAuthAndroidPurchasePayload.createPayload(sku, fakeToken, orderId, userParams);
        } else {
            // Any other application type, such as WebGL or HeadlessDesktop, throws here instead of
            // returning null.
            throw new GdxRuntimeException("Platform not supported");
        }
    }
}
