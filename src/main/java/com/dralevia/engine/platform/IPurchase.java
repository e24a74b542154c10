/*
 * Declares a store purchase's identifiers and which of the three PurchasePlatform stores it came
 * from.
 */
package com.dralevia.engine.platform;

public interface IPurchase {
    PurchasePlatform getPurchasePlatform();

    String getPackage();
    String getSKU();
    String getOrderID();

    String getPurchaseToken();
    String getDeveloperPayload();

    enum PurchasePlatform {
        GOOGLE_PLAY_STORE,
        IOS,
        DESKTOP
    }
}
