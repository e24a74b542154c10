/*
 * Wraps a GameAuthPurchaseData whose platform-specific data has type T, and chooses the platform
 * builder at runtime. createPayload checks Gdx.app.getType() for Desktop, iOS and Android in that
 * order. It passes the token argument on as the fake token, transaction id or purchase token
 * respectively. Any other application type throws GdxRuntimeException.
 */
package com.dralevia.engine.gameauth.payloads.subs;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPlatformPurchaseData;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseData;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/**
 * Lombok generates accessors, equals, hashCode and toString. FieldDefaults keeps data
 * package-private, so the builders in this package assign it directly.
 */
@Data
@FieldDefaults(level = AccessLevel.PACKAGE)
public class GameAuthSubPayload<T extends GameAuthPlatformPurchaseData> {

    GameAuthPurchaseData<T> data;

    public static GameAuthSubPayload<?> createPayload(String sku, String purchaseToken, String userId,
                                               ObjectMap<String, String> optionalProperties) {

        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return GameAuthDesktopSubPayload.createPayload(sku, purchaseToken, userId, optionalProperties);
        }
        if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            return GameAuthIOSSubPayload.createPayload(sku, purchaseToken, userId, optionalProperties);
        }
        if(Gdx.app.getType() == Application.ApplicationType.Android) {
            return GameAuthAndroidSubPayload.createPayload(sku, purchaseToken, userId, optionalProperties);
        }

        throw new GdxRuntimeException("Platform not supported");
    }

}
